/*
 * A single-method callback that a model uses to ask for its bitmaps to be supplied again.
 */
package com.elrilia.nextlauncher.widget.math;

/**
 * Told by a {@link Model} when, at draw time, it needs its bitmaps again: a part's texture is
 * missing or its bitmap was recycled.
 */
public interface FrameListener {

	public void onFrameDone();
}
