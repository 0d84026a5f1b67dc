/*
 * Keeps one crop rectangle in bitmap pixels and works through the owning CropView's image matrix.
 * It converts the rectangle to view pixels for drawing and hit tests, and converts touch drags
 * back to bitmap pixels. setImageSize must be called before any fitting takes place. After that,
 * getHit chooses the edges for a press and handleMotion moves or resizes the rectangle. Every
 * change goes through place, so the rectangle always stays inside the bitmap.
 */
package com.elrilia.nextlauncher.widget.crop;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elrilia.nextlauncher.widget.contact.util.DensityUtil;

/**
 * The crop rectangle over a CropView's bitmap. It is kept in bitmap pixels, inside the bitmap and,
 * when the intent's "aspectX" is not 0, at that width/height ratio.
 */
class CropHighlightView {
	/**
	 * Flags combine one horizontal and one vertical GROW value; for example, the top-left corner
	 * is GROW_LEFT | GROW_TOP = 5. MOVE (16) is above every such combination.
	 */
	static final int GROW_NONE = 0;
	static final int GROW_LEFT = 1;
	static final int GROW_RIGHT = 2;
	static final int GROW_TOP = 4;
	static final int GROW_BOTTOM = 8;
	static final int MOVE = 16;

	final CropView view;
	private final RectF cropRect = new RectF();
	private final RectF imageRect = new RectF();
	/**
	 * Width divided by height; 0 lets both sides change freely.
	 */
	private final float aspectRatio;
	// How near an edge, in view pixels, a touch grabs it. A resize keeps the sides at least
	// twice this, so the middle of the rect always moves it.
	private final float touchSlop;
	private final Paint outlinePaint = new Paint();
	private final Paint dimPaint = new Paint();

	CropHighlightView(CropView view) {
		this.view = view;
		// The view's context must be an Activity, or this cast throws.
		aspectRatio = ((Activity) view.getContext()).getIntent().getFloatExtra("aspectX", 0F);
		// 16 dp is 24 px at density 1.5.
		touchSlop = DensityUtil.dip2px(view.getContext(), 16F);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeWidth(DensityUtil.dip2px(view.getContext(), 2F));
		outlinePaint.setColor(0xFFFF8A00);
		outlinePaint.setAntiAlias(true);
		dimPaint.setColor(0x88000000);
	}

	/**
	 * rect is in bitmap pixels. Once the bitmap's size is known it is fitted: the side too long
	 * for the ratio is shortened, the rect is scaled down to fit the bitmap and shifted inside it.
	 */
	void setCropRect(RectF rect) {
		cropRect.set(rect);
		if (!imageRect.isEmpty()) {
			fit();
		}
	}

	void setImageSize(int width, int height) {
		imageRect.set(0, 0, width, height);
		fit();
	}

	private void fit() {
		float width = cropRect.width();
		float height = cropRect.height();
		if (aspectRatio != 0) {
			// For example, a 400×200 rect at ratio 1 becomes 200×200. On a 150×300 bitmap the
			// scale is min(1, 0.75, 1.5) = 0.75, which gives 150×150. The scale never enlarges the
			// rect.
			if (width > height * aspectRatio) {
				width = height * aspectRatio;
			} else {
				height = width / aspectRatio;
			}
		}
		float scale = Math.min(1F, Math.min(imageRect.width() / width, imageRect.height() / height));
		place(cropRect.left, cropRect.top, width * scale, height * scale);
	}

	/**
	 * Sets the rect to the given size at left/top, shifted as little as needed to lie inside the
	 * bitmap.
	 */
	private void place(float left, float top, float width, float height) {
		// For example, on a bitmap 100 wide, a 40-wide rect at left 80 is pulled back to 60, so
		// its right edge sits at 100.
		left = Math.max(imageRect.left, Math.min(left, imageRect.right - width));
		top = Math.max(imageRect.top, Math.min(top, imageRect.bottom - height));
		cropRect.set(left, top, left + width, top + height);
	}

	/**
	 * The crop rect in the view's coordinates, rounded to whole pixels.
	 */
	Rect getCropRect() {
		RectF r = new RectF(cropRect);
		view.getImageMatrix().mapRect(r);
		Rect result = new Rect();
		r.round(result);
		return result;
	}

	void draw(Canvas canvas) {
		Rect r = getCropRect();
		int width = view.getWidth();
		int height = view.getHeight();
		// Dims what lies outside the rect, then outlines it.
		canvas.drawRect(0, 0, width, r.top, dimPaint);
		canvas.drawRect(0, r.bottom, width, height, dimPaint);
		// The side bands run only between r.top and r.bottom, so no area is covered twice and
		// darkened further.
		canvas.drawRect(0, r.top, r.left, r.bottom, dimPaint);
		canvas.drawRect(r.right, r.top, width, r.bottom, dimPaint);
		canvas.drawRect(r, outlinePaint);
	}

	/**
	 * Which edges a touch at view point x/y grabs: GROW_* flags (two on a corner), MOVE inside the
	 * rect away from the edges, GROW_NONE outside.
	 */
	int getHit(float x, float y) {
		Rect r = getCropRect();
		// Left is tested before right, and top before bottom. When the rect is narrower than twice
		// the slop, the left or top edge wins.
		boolean besideRows = y > r.top - touchSlop && y < r.bottom + touchSlop;
		boolean besideColumns = x > r.left - touchSlop && x < r.right + touchSlop;
		int edges = GROW_NONE;
		if (besideRows && Math.abs(x - r.left) < touchSlop) {
			edges |= GROW_LEFT;
		} else if (besideRows && Math.abs(x - r.right) < touchSlop) {
			edges |= GROW_RIGHT;
		}
		if (besideColumns && Math.abs(y - r.top) < touchSlop) {
			edges |= GROW_TOP;
		} else if (besideColumns && Math.abs(y - r.bottom) < touchSlop) {
			edges |= GROW_BOTTOM;
		}
		if (edges == GROW_NONE && r.contains((int) x, (int) y)) {
			edges = MOVE;
		}
		return edges;
	}

	/**
	 * Moves the rect, or drags the grabbed edges, by dx/dy view pixels.
	 */
	void handleMotion(int edges, float dx, float dy) {
		// The inverse matrix turns a view drag into bitmap pixels, and mapVectors ignores
		// translation. At scale 2, a 10 px drag becomes 5 bitmap px. minSide of 48 view px (slop
		// 24) becomes 24 bitmap px.
		Matrix inverse = new Matrix();
		view.getImageMatrix().invert(inverse);
		float[] delta = { dx, dy };
		inverse.mapVectors(delta);
		if (edges == MOVE) {
			place(cropRect.left + delta[0], cropRect.top + delta[1], cropRect.width(), cropRect.height());
		} else {
			resize(edges, delta[0], delta[1], inverse.mapRadius(2 * touchSlop));
		}
	}

	/**
	 * The edges opposite the grabbed ones stay put; on an axis with no grabbed edge the rect grows
	 * about its centre, shifted back inside the bitmap where it meets an end. With a ratio the
	 * dragged side sets the other (on a corner, the larger change wins), and the size is scaled
	 * down as a whole where the bitmap ends.
	 */
	private void resize(int edges, float dx, float dy, float minSide) {
		boolean left = (edges & GROW_LEFT) != 0;
		boolean right = (edges & GROW_RIGHT) != 0;
		boolean top = (edges & GROW_TOP) != 0;
		boolean bottom = (edges & GROW_BOTTOM) != 0;
		// For example, with no ratio, dragging the right edge of a rect spanning 100 to 200 by 30
		// anchors at 100. The width becomes 130, capped at imageRect.right - 100, and the new left
		// is 100.
		float anchorX = left ? cropRect.right : right ? cropRect.left : cropRect.centerX();
		float anchorY = top ? cropRect.bottom : bottom ? cropRect.top : cropRect.centerY();
		float maxWidth = left ? anchorX - imageRect.left : right ? imageRect.right - anchorX
				: imageRect.width();
		float maxHeight = top ? anchorY - imageRect.top : bottom ? imageRect.bottom - anchorY
				: imageRect.height();
		float dw = left ? -dx : right ? dx : 0;
		float dh = top ? -dy : bottom ? dy : 0;
		float width = Math.max(minSide, cropRect.width() + dw);
		float height = Math.max(minSide, cropRect.height() + dh);
		if (aspectRatio != 0) {
			// Width drives on a side edge alone, or on a corner when the width change is at least
			// the height change times the ratio. Otherwise height drives.
			if ((left || right) && (!(top || bottom) || Math.abs(dw) >= Math.abs(dh) * aspectRatio)) {
				height = width / aspectRatio;
			} else {
				width = height * aspectRatio;
			}
			// First the scale lifts the smaller side to minSide, then the room left in the bitmap
			// caps it. For example, at ratio 2, 100×50 with minSide 60 scales by 1.2 to 120×60.
			float scale = Math.max(1F, Math.max(minSide / width, minSide / height));
			scale = Math.min(scale, Math.min(maxWidth / width, maxHeight / height));
			width *= scale;
			height *= scale;
		} else {
			width = Math.min(width, maxWidth);
			height = Math.min(height, maxHeight);
		}
		float newLeft = left ? anchorX - width : right ? anchorX : anchorX - width / 2;
		float newTop = top ? anchorY - height : bottom ? anchorY : anchorY - height / 2;
		place(newLeft, newTop, width, height);
	}
}
