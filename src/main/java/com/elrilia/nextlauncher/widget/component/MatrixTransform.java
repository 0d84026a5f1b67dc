/*
 * Extends Transformation3D with two ways of applying its mMatrix, read in column-major order:
 * mapVector multiplies by the matrix and inverseTransform by its inverse. The w argument is the
 * fourth component, so 1 applies the translation and 0 ignores it.
 */
package com.elrilia.nextlauncher.widget.component;

import android.opengl.Matrix;

import com.go.gl.animation.Transformation3D;
import com.go.gl.util.Vector3f;

public class MatrixTransform extends Transformation3D {

	public MatrixTransform() {
	}

	public void mapVector(float[] mat, int offset, Vector3f vector, int w) {
		float x = mat[offset];
		float y = mat[offset + 1];
		float z = mat[offset + 2];
		// Only the first three rows are computed; the resulting w is dropped.
		vector.x = mMatrix[0] * x + mMatrix[4] * y + mMatrix[8] * z + mMatrix[12] * w;
		vector.y = mMatrix[1] * x + mMatrix[5] * y + mMatrix[9] * z + mMatrix[13] * w;
		vector.z = mMatrix[2] * x + mMatrix[6] * y + mMatrix[10] * z + mMatrix[14] * w;
	}

	public void inverseTransform(Vector3f source, int sourceOffset, Vector3f result,
			int resultOffset, int w) {
		float[] inverse = new float[16];
		// The inverse is recomputed and new arrays are allocated on every call.
		Matrix.invertM(inverse, 0, mMatrix, 0);
		float[] position = { source.x, source.y, source.z, w };
		float[] ret = new float[4];
		Matrix.multiplyMV(ret, 0, inverse, 0, position, 0);
		result.x = ret[0];
		result.y = ret[1];
		result.z = ret[2];
	}

}
