// Stand-in for the launcher's GL math utilities, which no registry serves: a 4-component float
// vector.
package com.go.gl.util;

public class Vector4f {

	public float x;
	public float y;
	public float z;
	public float w;

	public Vector4f() {
	}

	public Vector4f(float x, float y, float z, float w) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
	}

	/**
	 * Copies x, y, z of v; w stays.
	 */
	public void set(Vector3f v) {
		x = v.x;
		y = v.y;
		z = v.z;
	}

	public void add(float x, float y, float z) {
		this.x += x;
		this.y += y;
		this.z += z;
	}
}
