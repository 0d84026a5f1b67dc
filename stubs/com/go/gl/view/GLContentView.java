// Stand-in for the launcher's GL view framework, which no registry serves: the content view that
// hosts GL views is an ordinary FrameLayout here; it lays each GLView out at its own size, hands
// it the touches, and each GLView draws into a GLCanvas when the layout draws.
package com.go.gl.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class GLContentView extends FrameLayout {

	private final boolean translucent;
	private ViewGroup overlayedViewGroup;

	public GLContentView(Context context, boolean translucent) {
		super(context);
		this.translucent = translucent;
	}

	/**
	 * Keeps the plain views shown over the GL content.
	 */
	public void setOverlayedViewGroup(ViewGroup group) {
		overlayedViewGroup = group;
	}

	public void addContentView(GLView view, ViewGroup.LayoutParams params) {
		addView(view, params);
	}
}
