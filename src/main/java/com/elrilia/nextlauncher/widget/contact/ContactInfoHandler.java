/*
 * Drives the activation-number tip popup and the list scrolling through the activity's handler.
 * Message 1 builds the PopupWindow sized to its measured content, then schedules message 2 after
 * 200 ms, giving the list time to lay out its rows. Message 2 anchors the popup under a number
 * row, and message 3 scrolls back to the top unless a refresh is pending. Message 2 depends on
 * message 1 having set activity.popupWindow.
 */
package com.elrilia.nextlauncher.widget.contact;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

class ContactInfoHandler extends Handler{
	
	final ContactInfoActivity activity;
	
	ContactInfoHandler(ContactInfoActivity activity){
		this.activity=activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch(msg.what){
		case 1:{
			// build the activation number tip popup, then show it shortly after
			activity.popupWindow = new PopupWindow(activity);
			View contentView = LayoutInflater.from(activity).inflate(R.layout.dlg_activation_number_tip, null);
			// Measuring with 0, 0 (unspecified) lets the content report its natural size, which
			// becomes the popup's width and height.
			contentView.measure(0, 0);
			int width = contentView.getMeasuredWidth();
			int height = contentView.getMeasuredHeight();
			Drawable backgroundDrawable = activity.getResources().getDrawable(R.drawable.float_dialog_bg);
			activity.popupWindow.setBackgroundDrawable(backgroundDrawable);
			activity.popupWindow.setContentView(contentView);
			activity.popupWindow.setWidth(width);
			activity.popupWindow.setHeight(height);
			activity.popupWindow.setOutsideTouchable(true);
			activity.popupWindow.setOnDismissListener(activity);
			if(activity.numberList.getChildCount() > 1){
                activity.numberList.setSelection(1);
            }
			sendEmptyMessageDelayed(2, 200);
			break;
		}
		case 2:{
			// show the popup below the first number row
			int[] firstNumberCoors = new int[2];
			View numberView = null;
			// Row 1 is preferred, then row 0, then the list itself when there are no rows, so
			// there is always a view to anchor to.
			if(activity.numberList.getChildCount() > 1){
                numberView = activity.numberList.getChildAt(1);
            }else{
			    numberView = activity.numberList.getChildAt(0);
			}
			if(numberView == null){
			    numberView = activity.numberList;
			}
			numberView.getLocationInWindow(firstNumberCoors);
			activity.popupWindow.showAtLocation(
					activity.numberList, Gravity.TOP, 0,
					firstNumberCoors[1]+numberView.getHeight());
			break;
		}
		case 3: {
            if (!activity.pendingRefresh) {
                activity.numberList.smoothScrollToPosition(0);
            }
            break;
        }
		}
	}
}
