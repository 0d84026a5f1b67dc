// Stand-in for the launcher's GL math utilities, which no registry serves: a 3-component float
// vector.
package com.go.gl.util;

public class Vector3f {

	public float x;
	public float y;
	public float z;

	public Vector3f() {
	}

	public Vector3f(float x, float y, float z) {
		set(x, y, z);
	}

	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void set(Vector3f v) {
		set(v.x, v.y, v.z);
	}

	public void add(float x, float y, float z) {
		this.x += x;
		this.y += y;
		this.z += z;
	}

	/**
	 * this = a - b
	 */
	public void sub(Vector3f a, Vector3f b) {
		set(a.x - b.x, a.y - b.y, a.z - b.z);
	}

	/**
	 * this = a x b (a or b may be this)
	 */
	public void cross(Vector3f a, Vector3f b) {
		set(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
	}

	public float dot(Vector3f v) {
		return x * v.x + y * v.y + z * v.z;
	}
}
