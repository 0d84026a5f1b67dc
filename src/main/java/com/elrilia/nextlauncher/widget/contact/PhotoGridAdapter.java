/*
 * Adapter for the photo-choice grid. Each cell shows its item's bitmap, hides its title and shows
 * a check mark only when the item is selected. Cells are recycled through a holder stored as the
 * view's tag.
 */
package com.elrilia.nextlauncher.widget.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * 更换头像的GridView的Adapter
 */
class PhotoGridAdapter extends ArrayAdapter {
	final ChangePhotoActivity activity;

	public PhotoGridAdapter(ChangePhotoActivity activity, Context context,
	        int layoutId, List items) {
		super(context, layoutId, items);
		this.activity = activity;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ViewHolder用于表示Adapter的View
		PhotoItemHolder holder = null;
		// The list passed to the constructor must hold PhotoItem objects, or this cast fails.
		PhotoItem item = (PhotoItem) getItem(position);
		if (convertView == null) {
			// A new cell is inflated without a parent, and its three child views are looked up
			// once; a recycled cell reuses the holder from its tag instead.
			convertView = inflater.inflate(R.layout.change_photo_griditem, null);
			holder = new PhotoItemHolder(activity);
			holder.photoView = (ImageView) convertView
			        .findViewById(R.id.photoImageView);
			holder.nameView = (TextView) convertView
			        .findViewById(R.id.titleTextView);
			holder.checkView = (ImageView) convertView
		        .findViewById(R.id.photoCheckImage);
		} else {
			holder = (PhotoItemHolder) convertView.getTag();
		}

		holder.photoView.setImageBitmap(item.getBitmap(position));
		// INVISIBLE rather than GONE, so each cell keeps the title's space.
		holder.nameView.setVisibility(View.INVISIBLE);
		if (item.selected) {
			holder.checkView.setVisibility(View.VISIBLE);
		} else {
			holder.checkView.setVisibility(View.INVISIBLE);
		}
		// Setting the tag on every call is needed for new cells and repeats the same holder for
		// recycled ones.
		convertView.setTag(holder);
		return convertView;
	}

	private LayoutInflater inflater;

}
