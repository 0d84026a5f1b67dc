/*
 * Holds a triangle mesh and draws it in one translucent color through the GL canvas's render
 * queue. setVertices builds a matching color buffer under the object's lock, and draw queues a
 * LayerRenderable that reads the same buffers under that lock when it runs.
 */
package com.elrilia.nextlauncher.widget.contact;

import com.go.gl.graphics.ColorAttributeShader;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.RenderContext;
import com.go.gl.graphics.Renderable;

import java.nio.FloatBuffer;

public class ColorLayer {
	private Renderable renderable = new LayerRenderable(this);
	private ColorAttributeShader shader;
	
	FloatBuffer vertices;
	FloatBuffer colors;
	int vertexCount;
	
	public ColorLayer() {
		shader = ColorAttributeShader.getShader();
	}
	
	public void setVertices(FloatBuffer vertices) {
		synchronized (this) {
			this.vertices = vertices;
			if (this.vertices != null) {
				// Each vertex is three floats (x, y, z), so a 36-float buffer gives 12 vertices
				// and a 48-float color buffer.
				vertexCount = this.vertices.capacity() / 3;
				// one fixed RGBA color per vertex
				colors = BufferUtils.createFloatBuffer(vertexCount * 4);
				for (int i = 0; i < colors.capacity(); i += 4) {
					colors.put(0.0f);
					colors.put(0.5f);
					colors.put(1.0f);
					colors.put(0.4f);
				}
			}
		}
	}
	
	public void draw(GLCanvas canvas) {
		// Nothing is queued until vertices are set, and calling setVertices(null) stops drawing
		// while leaving the old colors in place.
		if (shader == null || vertices == null) return;
		
		RenderContext rc = RenderContext.acquire();
		rc.shader = shader;
		canvas.getFinalMatrix(rc);
		canvas.addRenderable(renderable, rc);
	}
}
