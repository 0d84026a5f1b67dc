// Stand-in for the launcher's GL rendering framework, which no registry serves: the shared
// per-vertex-colour shader; it keeps what it is given (there is no GL program off a device).
package com.go.gl.graphics;

import java.nio.FloatBuffer;

public class ColorAttributeShader {

	private static final ColorAttributeShader SHADER = new ColorAttributeShader();

	private final float[] matrix = new float[16];
	private float alpha = 1f;
	private FloatBuffer position;
	private FloatBuffer color;

	public static ColorAttributeShader getShader() {
		return SHADER;
	}

	public boolean bind() {
		return true;
	}

	public void setMatrix(float[] m, int offset) {
		System.arraycopy(m, offset, matrix, 0, 16);
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public void setPosition(FloatBuffer buffer, int size) {
		position = buffer;
	}

	public void setColor(FloatBuffer buffer, int size) {
		color = buffer;
	}
}
