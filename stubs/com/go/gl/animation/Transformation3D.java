// Stand-in for the launcher's GL animation framework, which no registry serves: a 3D
// transformation held as one 4x4 matrix, column-major (translation in elements 12 to 14).
package com.go.gl.animation;

import android.opengl.Matrix;

public class Transformation3D {

	protected final float[] mMatrix = new float[16];

	public Transformation3D() {
		Matrix.setIdentityM(mMatrix, 0);
	}

	/**
	 * Loads 16 floats of m, from offset, as the matrix.
	 */
	public void setMatrix(float[] m, int offset) {
		System.arraycopy(m, offset, mMatrix, 0, 16);
	}
}
