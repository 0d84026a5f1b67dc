/*
 * Computes a joint's rest matrices once, and its posed and skinning matrices for each frame. Mesh
 * sets parent, calls setup on every joint after loading, and calls pose before each update,
 * parents first in both cases. All matrices are 16-float column-major arrays, as
 * android.opengl.Matrix uses them. The scratch quaternions, vector and matrices are reused by each
 * call, so posing allocates nothing.
 */
package com.elrilia.nextlauncher.widget.math;

import android.opengl.Matrix;

/**
 * A joint of a MilkShape 3D skeleton: its rest rotation (Euler angles) and position relative to
 * its parent, and its keys, which are relative to that rest pose.
 */
class Joint {
	final String name;
	final String parentName;
	/**
	 * Index of the parent in Mesh's joint array; -1 marks a root.
	 */
	int parent = -1;
	final Vec3 rotation;
	final Vec3 position;
	final Keyframe[] rotationKeys;
	final Keyframe[] positionKeys;

	/** Rest pose relative to the parent, and in model space, column-major. */
	final float[] relative = new float[16];
	final float[] absolute = new float[16];
	final float[] inverseAbsolute = new float[16];
	/** Posed joint in model space, and the matrix that moves a rest vertex to its pose. */
	final float[] posed = new float[16];
	final float[] skin = new float[16];

	private final Quaternion from = new Quaternion();
	private final Quaternion to = new Quaternion();
	private final Quaternion turn = new Quaternion();
	private final Vec3 shift = new Vec3();
	private final float[] key = new float[16];
	private final float[] local = new float[16];

	Joint(String name, String parentName, Vec3 rotation, Vec3 position, Keyframe[] rotationKeys,
			Keyframe[] positionKeys) {
		this.name = name;
		this.parentName = parentName;
		this.rotation = rotation;
		this.position = position;
		this.rotationKeys = rotationKeys;
		this.positionKeys = positionKeys;
	}

	/**
	 * Sets the rest matrices; the parent's must be set already.
	 */
	void setup(Joint parentJoint) {
		turn.fromEuler(rotation);
		setMatrix(relative, turn, position);
		if (parentJoint != null) {
			Matrix.multiplyMM(absolute, 0, parentJoint.absolute, 0, relative, 0);
		} else {
			System.arraycopy(relative, 0, absolute, 0, 16);
		}
		Matrix.invertM(inverseAbsolute, 0, absolute, 0);
		System.arraycopy(absolute, 0, posed, 0, 16);
		// skin starts as the identity, so a rest vertex stays put until the first pose.
		Matrix.setIdentityM(skin, 0);
	}

	/**
	 * Poses the joint at time (seconds) from its keys; the parent's pose must be set already.
	 */
	void pose(Joint parentJoint, float time) {
		// Before the first key, findKey gives 0 and time is not past it, so the first key holds.
		// After the last key there is no k + 1, so the last key holds. Without keys, the rotation
		// is the identity.
		int k = findKey(rotationKeys, time);
		if (k < 0) {
			turn.x = turn.y = turn.z = 0f;
			turn.w = 1f;
		} else if (k + 1 < rotationKeys.length && time > rotationKeys[k].time) {
			from.fromEuler(rotationKeys[k].value);
			to.fromEuler(rotationKeys[k + 1].value);
			turn.slerp(from, to, fraction(rotationKeys, k, time));
		} else {
			turn.fromEuler(rotationKeys[k].value);
		}
		k = findKey(positionKeys, time);
		if (k < 0) {
			shift.reset();
		} else if (k + 1 < positionKeys.length && time > positionKeys[k].time) {
			shift.lerp(positionKeys[k].value, positionKeys[k + 1].value,
					fraction(positionKeys, k, time));
		} else {
			shift.copy(positionKeys[k].value);
		}
		setMatrix(key, turn, shift);
		// key sits to the right of relative, so its rotation and shift act inside the joint's rest
		// frame, as offsets from the rest pose.
		Matrix.multiplyMM(local, 0, relative, 0, key, 0);
		if (parentJoint != null) {
			Matrix.multiplyMM(posed, 0, parentJoint.posed, 0, local, 0);
		} else {
			System.arraycopy(local, 0, posed, 0, 16);
		}
		// When the pose equals the rest pose, posed equals absolute and skin is the identity.
		Matrix.multiplyMM(skin, 0, posed, 0, inverseAbsolute, 0);
	}

	/**
	 * The last key at or before time, the first key when time is before it, -1 without keys.
	 */
	private static int findKey(Keyframe[] keys, float time) {
		if (keys.length == 0) {
			return -1;
		}
		int k = 0;
		// Keys must be sorted by time. For example, with times 0, 0.5 and 1, time 0.7 gives 1 and
		// time 1 gives 2.
		while (k + 1 < keys.length && keys[k + 1].time <= time) {
			k++;
		}
		return k;
	}

	private static float fraction(Keyframe[] keys, int k, float time) {
		float span = keys[k + 1].time - keys[k].time;
		// For example, keys at 1.0 and 2.0 with time 1.25 give 0.25. A zero span gives 1, which
		// jumps to the later key instead of dividing by zero.
		return span > 0 ? (time - keys[k].time) / span : 1f;
	}

	/**
	 * Column-major rotation of q followed by translation t.
	 */
	static void setMatrix(float[] m, Quaternion q, Vec3 t) {
		// The upper 3×3 is a pure rotation only for a unit quaternion. The translation fills
		// elements 12 to 14, the fourth column.
		float xx = q.x * q.x, yy = q.y * q.y, zz = q.z * q.z;
		float xy = q.x * q.y, xz = q.x * q.z, yz = q.y * q.z;
		float wx = q.w * q.x, wy = q.w * q.y, wz = q.w * q.z;
		m[0] = 1 - 2 * (yy + zz);
		m[1] = 2 * (xy + wz);
		m[2] = 2 * (xz - wy);
		m[3] = 0;
		m[4] = 2 * (xy - wz);
		m[5] = 1 - 2 * (xx + zz);
		m[6] = 2 * (yz + wx);
		m[7] = 0;
		m[8] = 2 * (xz + wy);
		m[9] = 2 * (yz - wx);
		m[10] = 1 - 2 * (xx + yy);
		m[11] = 0;
		m[12] = t.x;
		m[13] = t.y;
		m[14] = t.z;
		m[15] = 1;
	}
}
