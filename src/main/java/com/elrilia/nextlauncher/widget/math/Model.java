/*
 * Defines the contract for a textured model made of parts, each part with its own texture and
 * frame, plus an optional keyframe animation. Callers supply bitmaps with setTextures or
 * setTextureAt and mark shared ones with setFlags. Each frame they move the clock with advance,
 * pose with update, then draw. setFrozen releases the bitmaps that are not shared. computeVertices
 * hit-tests a picker's ray against chosen parts. The two listeners are held here for subclasses to
 * call.
 */
package com.elrilia.nextlauncher.widget.math;

import android.graphics.Bitmap;

import com.go.gl.graphics.GLCanvas;
import com.elrilia.nextlauncher.widget.component.RayPicker;

import java.nio.FloatBuffer;

/**
 * A textured model of parts, one texture and one frame per part, with an optional keyframe
 * animation.
 */
public abstract class Model {

	/**
	 * A hidden model draws nothing.
	 */
	public boolean visible = true;

	/**
	 * Set by setStopListener; subclasses call it from advance when the animation reaches its end.
	 */
	protected StopListener stopListener;
	/**
	 * Set by setFrameListener and kept for subclasses; this class never calls it.
	 */
	protected FrameListener frameListener;

	public void setStopListener(StopListener listener) {
		stopListener = listener;
	}

	public void setFrameListener(FrameListener listener) {
		frameListener = listener;
	}

	/**
	 * Marks the parts whose bitmap is shared; the model never recycles those.
	 */
	public abstract void setFlags(boolean[] flags);

	/**
	 * One bitmap per part; a shorter array repeats over the parts. Null entries leave the part
	 * untextured.
	 */
	public abstract void setTextures(Bitmap[] bitmaps);

	/**
	 * Replaces the bitmap of the single part at index, unlike setTextures, which covers every
	 * part.
	 */
	public abstract void setTextureAt(int index, Bitmap bitmap);

	/**
	 * Moves the animation to the given frame; update() poses it.
	 */
	public abstract void setFrame(int frame);

	/**
	 * Poses the vertices at the current time of the animation.
	 */
	public abstract void update();

	/**
	 * Moves the animation on by seconds and tells the StopListener once it is at its end.
	 */
	public abstract void advance(float seconds);

	public abstract boolean isReady();

	public abstract void draw(GLCanvas canvas);

	/**
	 * The centre of the bounding box.
	 */
	public abstract Vec3 getPosition();

	/**
	 * How far the animation has played, 0 to 1 (1 without an animation).
	 */
	public abstract float getProgress();

	public abstract float getWidth();

	public abstract float getHeight();

	/**
	 * The number of parts.
	 */
	public abstract int getFrameCount();

	/**
	 * Freezing recycles the bitmaps that are not shared and drops their textures; a frozen model
	 * draws nothing.
	 */
	public abstract void setFrozen(boolean state);

	/**
	 * Of the parts listed, the nearest one that the picker's ray (in model space) hits: its part
	 * index goes to outHitPart[0] (-1 for none) and its triangles come back as x, y, z
	 * floats; null when nothing is hit.
	 */
	public abstract FloatBuffer computeVertices(RayPicker picker, int[] partIndices,
			int[] outHitPart);
}
