// Stand-in for the launcher's GL view framework, which no registry serves: a GL view is an
// ordinary Android View here (size, context, invalidation, posting, clicks and touches come from
// View), and a plain View draw pass draws its GL content into a GLCanvas.
package com.go.gl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.go.gl.graphics.GLCanvas;

public class GLView extends View {

	public GLView(Context context) {
		super(context);
	}

	public GLView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GLView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Draws the GL content; the base draws nothing.
	 */
	protected void onDraw(GLCanvas canvas) {
	}

	public void draw(GLCanvas canvas) {
		onDraw(canvas);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		draw(new GLCanvas());
	}

	/**
	 * Releases what the view holds; the base holds nothing.
	 */
	public void cleanup() {
	}
}
