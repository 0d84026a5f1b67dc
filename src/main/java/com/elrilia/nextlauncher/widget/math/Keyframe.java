/*
 * An immutable time and value pair held in a joint's rotation or position key array.
 */
package com.elrilia.nextlauncher.widget.math;

/**
 * One key of a joint: its time in seconds and its value (Euler angles in radians, or a position).
 */
class Keyframe {
	final float time;
	final Vec3 value;

	Keyframe(float time, Vec3 value) {
		this.time = time;
		this.value = value;
	}
}
