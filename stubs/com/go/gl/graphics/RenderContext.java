// Stand-in for the launcher's GL rendering framework, which no registry serves: what a Renderable
// draws with (the shader, the final matrix, the alpha 0-1).
package com.go.gl.graphics;

public class RenderContext {

	public Object shader;
	public final float[] matrix = new float[16];
	public float alpha = 1f;

	public static RenderContext acquire() {
		return new RenderContext();
	}
}
