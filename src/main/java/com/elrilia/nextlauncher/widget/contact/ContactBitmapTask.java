/*
 * Loads a contact's photos off the main thread and then lays them out on the ContactInfoActivity.
 * doInBackground hands the first bean to the activity's loadPhotos. onPostExecute then runs
 * showBitmaps on the UI thread with the two-element result. showBitmaps swaps the activity's
 * photoBitmap and switches picImageView, photoImageView, fullHdPhotoView and photoLayout between
 * the two layouts. The task reads and writes the activity's fields directly, so it shares that
 * state with the activity.
 */
package com.elrilia.nextlauncher.widget.contact;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.elrilia.nextlauncher.widget.contact.bean.ContactBean;

class ContactBitmapTask extends AsyncTask<ContactBean, Void, Bitmap[]>{
	
final ContactInfoActivity activity;
	
	ContactBitmapTask(ContactInfoActivity activity){
		this.activity=activity;
	}
	
	@Override
    protected Bitmap[] doInBackground(ContactBean... params) {
	    return loadPhotos(params);
    }
	
	@Override
    protected void onPostExecute(Bitmap[] result) {
	    showBitmaps(result);
    }
	
	protected Bitmap[] loadPhotos(ContactBean... params){
		// Only the first bean is used; any further params are ignored.
		return activity.loadPhotos(params[0]);
	}
	
	protected void showBitmaps(Bitmap[] result){
		// The previous photoBitmap is recycled before it is replaced, so no view may still be
		// drawing it once this runs.
		if(activity.photoBitmap!=null && !activity.photoBitmap.isRecycled()){
			activity.photoBitmap.recycle();
			activity.photoBitmap=null;
		}
		
		activity.photoBitmap = result[1];
		// A square result[1] takes the regular layout, with the thumbnail and photo views. A
		// non-square one, such as 720x960, takes the full-size view instead.
		boolean isHdBitmap = activity.photoBitmap.getHeight()!=activity.photoBitmap.getWidth();
		
		if(!isHdBitmap){
			activity.picImageView.setImageBitmap(result[0]);
			if(result[0]==null){
				activity.picImageView.setVisibility(View.INVISIBLE);
			}else{
				activity.picImageView.setVisibility(View.VISIBLE);
			}
			activity.photoImageView.setImageBitmap(activity.photoBitmap);
			activity.photoImageView.setVisibility(View.VISIBLE);
			activity.fullHdPhotoView.setVisibility(View.INVISIBLE);
			activity.photoLayout.setVisibility(View.VISIBLE);
			// When the bean's photo source is 3, the layout chosen here is recorded on the bean as
			// HD photo type 1, and the other branch records 2.
			if(activity.contactBean!=null && activity.contactBean.getPhotoSource()==3){
				activity.contactBean.setHdPhotoType(1);
			}
		}else{
			activity.picImageView.setVisibility(View.INVISIBLE);
			activity.photoImageView.setVisibility(View.INVISIBLE);
			activity.fullHdPhotoView.setImageBitmap(activity.photoBitmap);
			activity.fullHdPhotoView.setVisibility(View.VISIBLE);
			activity.photoLayout.setVisibility(View.INVISIBLE);
			if(activity.contactBean!=null && activity.contactBean.getPhotoSource()==3){
				activity.contactBean.setHdPhotoType(2);
			}
		}
		super.onPostExecute(result);
	}

}
