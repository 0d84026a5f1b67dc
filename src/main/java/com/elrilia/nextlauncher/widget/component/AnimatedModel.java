package com.elrilia.nextlauncher.widget.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.animation.AnimationUtils;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLView;
import com.elrilia.nextlauncher.widget.math.FrameListener;
import com.elrilia.nextlauncher.widget.math.Mesh;
import com.elrilia.nextlauncher.widget.math.Model;
import com.elrilia.nextlauncher.widget.math.StopListener;
import com.elrilia.nextlauncher.widget.math.Vec3;

import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;

/**
 * Displays an animated {@link Model} in a {@link GLView}.
 */
public class AnimatedModel implements StopListener, FrameListener {

	protected Model model = null;
	private boolean playing = false;
	private GLView view;
	private int frameMillis;
	private long lastFrameTime;
	private int frameCounter;
	private int frame;
	protected String assetPath;
	private boolean animating;
	private int animStart;
	private int animEnd;
	private long animStartTime;
	private long animDuration;
	private CompletionCallback callback;
	private AnimationListener listener;

	/**
	 * Registers itself so stop() and onFrameDone() are called by the model, when one loaded.
	 */
	public AnimatedModel(GLView view, String name, boolean isJson) {
		this.view = view;
		this.assetPath = name;
		model = loadAsset(view.getContext(), name, isJson);
		if (model != null) {
			model.setStopListener(this);
			model.setFrameListener(this);
		}
	}

	public void setFlags(boolean[] flags) {
		if (model != null) {
			model.setFlags(flags);
		}
	}

	public void setTexture(Bitmap bitmap) {
		if (model != null) {
			Bitmap[] textures = new Bitmap[1];
			textures[0] = bitmap;
			model.setTextures(textures);
		}
	}

	public void setTextures(Bitmap[] textures) {
		if (model != null) {
			model.setTextures(textures);
		}
	}

	/**
	 * Recomputes on every eleventh call; 160 ms elapsed since the last update gives 16 ms a frame.
	 */
	private void updateFrameMillis() {
		long now = SystemClock.uptimeMillis();

		// Update the frame time periodically.
		if (frameCounter++ == 10) {

			frameCounter = 0;
			long elapsed = now - lastFrameTime;
			lastFrameTime = now;
			frameMillis = (int) (0.1f * elapsed);
		}
	}

	/**
	 * Set the current frame of animation.
	 * 
	 * @param frameNumber
	 *            The number of the desired frame.
	 */
	public void setFrame(int frameNumber) {
		// Only updates and redraws when the frame actually changes.
		if (frame != frameNumber) {
			frame = frameNumber;
			model.setFrame(frame);
			model.update();
			view.invalidate();
		}
	}

	/**
	 * Calculate the next frame of the animation.
	 */
	private void animateFrame() {
		// Calculate the progress of the animation.
		long animTimeMs = AnimationUtils.currentAnimationTimeMillis();
		// Clamped to 0..1; the animation ends once it reaches 1.
		float animFraction = Math.max(0f,
				Math.min((animTimeMs - animStartTime) * 1f
						/ animDuration, 1f));
		if (animFraction == 1f)
			animating = false;

		// Calculate the current frame.
		int frameRange = animEnd - animStart;
		// With animStart 0, animEnd 30 and half the duration gone, this gives frame 15.
		int frame = (int) (animFraction * frameRange + animStart);
		setFrame(frame);
	}

	/**
	 * Playing takes priority; the timed frame animation only advances when not playing.
	 */
	public void draw(GLCanvas canvas) {

		// Advance to the next frame if the animation is still playing.
		if (playing && model.isReady()) {

			// Advances by the frame time in seconds, so 16 ms gives 0.016.
			if (frameMillis > 0)
				model.advance(frameMillis * 0.001f);
			model.update();
			updateFrameMillis();
			view.invalidate();
		}
		// Advance to the next frame.
		else if (animating && model.isReady()) {
			animateFrame();
		} 
		if(model!=null&&model.visible){
			model.draw(canvas);
		}

	}

	/**
	 * Returns null if the asset cannot be opened or parsed.
	 */
	protected Model loadAsset(Context context, String name, boolean isJson) {
		Mesh mesh = null;
		InputStream stream = null;
		try {
			stream = context.getResources().getAssets().open(name);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			mesh = new Mesh(isJson, stream);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return mesh;
	}

	@Override
	public void stop() {
		playing = false;
		if (listener != null) {
			listener.onAnimationEnd();
		}
	}
	
	/**
	 * These getters return null or -1 when no model is loaded.
	 */
	public Vec3 getPosition(){
		return model!=null?model.getPosition():null;
	}
	
	public float getProgress(){
		return model!=null?model.getProgress():-1;
	}
	
	public float getWidth(){
		return model!=null?model.getWidth():-1;
	}
	
	public float getHeight(){
		return model!=null?model.getHeight():-1;
	}
	
	public int getFrameCount(){
		return model!=null?model.getFrameCount():-1;
	}
	
	public void setFrozen(boolean state){
		if(model!=null){
			model.setFrozen(state);
		}
	}

	public void setCallback(CompletionCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onFrameDone() {
		if(this.callback!=null){
			this.callback.onComplete();
		}
	}

	public FloatBuffer computeVertices(RayPicker picker,
			int[] partIndices, int[] outHitPart) {
		return model.computeVertices(picker, partIndices,
				outHitPart);
	}

	public void setTextureAt(int i, Bitmap bitmap) {
		model.setTextureAt(i, bitmap);
	}

}
