/*
 * Render-side half of ColorLayer: under the layer's lock it binds the color shader, feeds in the
 * layer's position and color buffers, and draws them as triangles with additive blending.
 */
package com.elrilia.nextlauncher.widget.contact;

import android.opengl.GLES20;

import com.go.gl.graphics.ColorAttributeShader;
import com.go.gl.graphics.RenderContext;
import com.go.gl.graphics.Renderable;

class LayerRenderable implements Renderable {
	final ColorLayer owner;
	
	LayerRenderable(ColorLayer owner) {
		this.owner = owner;
	}

	@Override
	public void run(long drawingTime, RenderContext rc) {
		synchronized (owner) {
			// Vertices may have been cleared after draw queued this renderable, and the lock stops
			// setVertices from swapping buffers in the middle of a draw.
			if (owner.vertices == null) return;
			ColorAttributeShader shader = (ColorAttributeShader) rc.shader;
			if (shader == null || !shader.bind()) return;
			
			shader.setMatrix(rc.matrix, 0);
			
			// Rewinding both buffers makes every frame read from the first vertex, whatever
			// position earlier use left behind.
			owner.vertices.position(0);
			owner.colors.position(0);
			
			shader.setPosition(owner.vertices, 3);
			shader.setColor(owner.colors, 4);
			
			// additive blending for the layer, then back to the default blend mode
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
			
			GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, owner.vertexCount);
			
			GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		}
	}
}
