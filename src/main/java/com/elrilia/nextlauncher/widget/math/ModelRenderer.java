/*
 * Draws a Mesh with the context's TextureShader, making one glDrawArrays call per part. It holds
 * the mesh's monitor throughout, so code that also synchronizes on the mesh cannot change it
 * mid-pass.
 */
package com.elrilia.nextlauncher.widget.math;

import android.opengl.GLES20;

import com.go.gl.graphics.RenderContext;
import com.go.gl.graphics.Renderable;
import com.go.gl.graphics.Texture;
import com.go.gl.graphics.TextureShader;

class ModelRenderer implements Renderable {
	final Mesh mesh;

	ModelRenderer(Mesh mesh) {
		this.mesh = mesh;
	}

	@Override
	public void run(long time, RenderContext c) {
		synchronized (mesh) {
			TextureShader shader = (TextureShader) c.shader;
			if (shader == null || !shader.bind() || mesh.textures == null) {
				return;
			}
			// 设置变化矩阵
			shader.setMatrix(c.matrix, 0);
			// 设置alpha
			shader.setAlpha(c.alpha);

			for (int i = 0; i < mesh.parts.length; i++) {
				// 如果mesh没有顶点,那么不需要绘。
				if (mesh.parts[i].getTriangleCount() == 0) {
					continue;
				}
				// 设置纹理
				Texture texture = mesh.textures[i % mesh.textures.length];
				if (texture == null) {
					continue;
				}
				// A failed bind ends the whole pass, not just this part.
				if (!texture.bind()) {
					return;
				}
				// 设置position 和 texCoord的值
				mesh.positions[i].position(0);
				// Buffers are rewound before use: three floats per position, two per texture
				// coordinate, three vertices per triangle.
				mesh.texCoords[i].position(0);
				shader.setPosition(mesh.positions[i], 3);
				shader.setTexCoord(mesh.texCoords[i], 2);
				// 绘制
				mesh.beginDraw();
				GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0,
						mesh.parts[i].getTriangleCount() * 3);
			}
			mesh.endDraw();
		}
	}
}
