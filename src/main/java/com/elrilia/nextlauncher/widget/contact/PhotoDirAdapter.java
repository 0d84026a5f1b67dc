/*
 * Grid adapter for ChangePhotoDirActivity: each cell shows a PhotoDirItem's bitmap and name, plus
 * a check mark when it is selected. Recycled cells are reused through a PhotoDirItemHolder kept in
 * the view's tag.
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

class PhotoDirAdapter extends ArrayAdapter {
	final ChangePhotoDirActivity activity;
	private LayoutInflater inflater;
	
	public PhotoDirAdapter(ChangePhotoDirActivity activity, Context context,
			int resource, List objects) {
		super(context, resource, objects);
		this.activity = activity;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoDirItem item = (PhotoDirItem) getItem(position);
		PhotoDirItemHolder holder;
		// A new cell inflates the layout and looks up its three views once; a recycled cell reuses
		// the holder stored in its tag.
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.change_photo_griditem, null);
			holder = new PhotoDirItemHolder(activity);
			holder.photoView = (ImageView) convertView.findViewById(R.id.photoImageView);
			holder.titleView = (TextView) convertView.findViewById(R.id.titleTextView);
			holder.checkView = (ImageView) convertView.findViewById(R.id.photoCheckImage);
		} else {
			holder = (PhotoDirItemHolder) convertView.getTag();
		}
		
		// The position is passed in so that item 0 loads the contact's own photo instead of a
		// file.
		holder.photoView.setImageBitmap(item.getBitmap(position));
		holder.titleView.setText(item.name);
		if (item.selected) {
			holder.checkView.setVisibility(View.VISIBLE);
		} else {
			holder.checkView.setVisibility(View.INVISIBLE);
		}
		
		convertView.setTag(holder);
		return convertView;
	}
}
