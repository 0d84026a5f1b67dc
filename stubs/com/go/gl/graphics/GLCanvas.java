// Stand-in for the launcher's GL rendering framework, which no registry serves: the canvas keeps
// the current 4x4 matrix (column-major, android.opengl.Matrix) with a save/restore stack, hands
// it to a RenderContext, and runs each Renderable at once (GLES20 calls are no-ops off a device).
package com.go.gl.graphics;

import android.opengl.Matrix;
import android.os.SystemClock;

import java.util.ArrayList;

public class GLCanvas {

	private float[] matrix = new float[16];
	private final ArrayList<float[]> stack = new ArrayList<float[]>();
	private int alpha = 255;
	private boolean depthEnabled;
	private boolean cullFaceEnabled = true;

	public GLCanvas() {
		Matrix.setIdentityM(matrix, 0);
	}

	public void translate(float x, float y, float z) {
		Matrix.translateM(matrix, 0, x, y, z);
	}

	public void scale(float x, float y, float z) {
		Matrix.scaleM(matrix, 0, x, y, z);
	}

	/**
	 * Turns by angle degrees about the axis (x, y, z).
	 */
	public void rotate(float angle, float x, float y, float z) {
		Matrix.rotateM(matrix, 0, angle, x, y, z);
	}

	public void save() {
		stack.add(matrix.clone());
	}

	public void restore() {
		if (!stack.isEmpty()) {
			matrix = stack.remove(stack.size() - 1);
		}
	}

	/**
	 * Copies the current matrix into rc.matrix.
	 */
	public void getFinalMatrix(RenderContext rc) {
		System.arraycopy(matrix, 0, rc.matrix, 0, 16);
	}

	public void addRenderable(Renderable renderable, RenderContext rc) {
		renderable.run(SystemClock.uptimeMillis(), rc);
	}

	public void setDepthEnable(boolean enable) {
		depthEnabled = enable;
	}

	public void setCullFaceEnabled(boolean enable) {
		cullFaceEnabled = enable;
	}

	/**
	 * The canvas alpha, 0-255.
	 */
	public int getAlpha() {
		return alpha;
	}
}
