/*
 * Mutable 3D float vector; all operations except distance change the receiver.
 */
package com.elrilia.nextlauncher.widget.math;

/**
 * Holds a three dimensional vector.
 */
public class Vec3 {
	public float x, y, z;

	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vec3() {
	}

	public Vec3(float x, float y, float z) {
		set(x, y, z);
	}

	public void copy(Vec3 srcVec) {
		set(srcVec.x, srcVec.y, srcVec.z);
	}

	public void lerp(Vec3 a, Vec3 b, float s) {
		// Example: a=(0,0,0), b=(4,8,0), s=0.25 gives (1,2,0).
		x = (1f - s) * a.x + s * b.x;
		y = (1f - s) * a.y + s * b.y;
		z = (1f - s) * a.z + s * b.z;
	}

	public final void add(Vec3 v) {
		x += v.x;
		y += v.y;
		z += v.z;
	}

	public final void scale(float scale) {
		x *= scale;
		y *= scale;
		z *= scale;
	}

	public void reset() {
		z = 0f;
		y = 0f;
		x = 0f;
	}

	public static float distance(Vec3 v0, Vec3 v1) {
		float xSquared = (v0.x - v1.x) * (v0.x - v1.x);
		float ySquared = (v0.y - v1.y) * (v0.y - v1.y);
		float zSquared = (v0.z - v1.z) * (v0.z - v1.z);
		// Example: (0,0,0) and (3,4,0) gives 5.
		return (float) Math.sqrt(xSquared + ySquared + zSquared);
	}

}
