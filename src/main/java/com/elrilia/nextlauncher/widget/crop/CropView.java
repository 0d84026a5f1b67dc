/*
 * Holds a list of crop highlights over the bitmap and draws each one after the image. A press
 * selects the first highlight whose hit test reports edges or MOVE. Each following move passes the
 * delta since the previous event to that highlight's handleMotion, and lifting or cancelling
 * releases it. Highlights must be added before setBitmap to be sized by it.
 */
package com.elrilia.nextlauncher.widget.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the bitmap fitted to the view and centred, with the crop highlights drawn over it.
 * getImageMatrix() maps bitmap pixels to view coordinates.
 */
public class CropView extends ImageView {
	private final List<CropHighlightView> highlightViews = new ArrayList<CropHighlightView>();
	// The highlight being dragged, the edges it was grabbed by, and the last touch point.
	private CropHighlightView motionHighlightView;
	private int motionEdges;
	private float lastX;
	private float lastY;

	public CropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}

	/**
	 * Shows bitmap and fits every highlight into its bounds.
	 */
	void setBitmap(Bitmap bitmap) {
		setImageBitmap(bitmap);
		for (int i = 0; i < highlightViews.size(); i++) {
			highlightViews.get(i).setImageSize(bitmap.getWidth(), bitmap.getHeight());
		}
	}

	/**
	 * Lets go of the bitmap and the highlights.
	 */
	void clear() {
		setImageBitmap(null);
		highlightViews.clear();
		motionHighlightView = null;
	}

	void addHighlightView(CropHighlightView hv) {
		highlightViews.add(hv);
		invalidate();
	}

	/**
	 * Returns null when there is no highlight at index.
	 */
	CropHighlightView getHighlightView(int index) {
		return index < highlightViews.size() ? highlightViews.get(index) : null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < highlightViews.size(); i++) {
			highlightViews.get(i).draw(canvas);
		}
	}

	/**
	 * A press on a highlight's edge or inside it picks that highlight; moves drag it until the
	 * finger is lifted.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Highlights are tried in the order they were added, and the first hit wins.
			for (int i = 0; i < highlightViews.size(); i++) {
				CropHighlightView hv = highlightViews.get(i);
				int edges = hv.getHit(x, y);
				if (edges != CropHighlightView.GROW_NONE) {
					motionHighlightView = hv;
					motionEdges = edges;
					break;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (motionHighlightView != null) {
				motionHighlightView.handleMotion(motionEdges, x - lastX, y - lastY);
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			motionHighlightView = null;
			break;
		}
		// The last point is stored on every event, including the press, so each move's delta is
		// measured from the previous event.
		lastX = x;
		lastY = y;
		// Returning true keeps the move and up events of the gesture coming to this view.
		return true;
	}
}
