/*
 * Mutable quaternion built from Euler angles in radians or by spherical interpolation between two
 * others.
 */
package com.elrilia.nextlauncher.widget.math;

public class Quaternion {

	public float x, y, z, w;

	public final void fromEuler(Vec3 r) {

		// Uses half-angle sines and cosines; r=(0,0,0) gives the identity, with w=1 and x=y=z=0.
		float sz = (float) Math.sin(r.z * 0.5f);
		float cz = (float) Math.cos(r.z * 0.5f);

		float sy = (float) Math.sin(r.y * 0.5f);
		float cy = (float) Math.cos(r.y * 0.5f);

		float sx = (float) Math.sin(r.x * 0.5f);
		float cx = (float) Math.cos(r.x * 0.5f);

		x = sx * cy * cz - cx * sy * sz;
		y = cx * sy * cz + sx * cy * sz;
		z = cx * cy * sz - sx * sy * cz;
		w = sx * sy * sz + cx * cy * cz;

	}

	public final void slerp(Quaternion a, Quaternion b, float t) {

		double dot = b.x * a.x + b.y * a.y + b.z * a.z + b.w * a.w;

		// Negates a in place, so the caller's quaternion changes sign; the result then takes the
		// shorter arc.
		if (dot < 0.0) { // adjust signs if necessary //In essence, calculating
							// -dot
			a.x = -a.x;
			a.y = -a.y;
			a.z = -a.z;
			a.w = -a.w;
			dot = -dot;
		}

		double k0;
		double k1;

		// When 1 minus dot is at most 1e-6, sin(theta) is near zero, so linear weights are used
		// instead. With dot=0 and t=0.5, both weights are about 0.707.
		if ((1.0 - dot) > 0.000001f) {
			double theta = Math.acos(dot);
			double sintheta = Math.sin(theta);
			k0 = Math.sin((1.0 - t) * theta) / sintheta;
			k1 = Math.sin(t * theta) / sintheta;
		} else { // a and b are very close, so we can use LERP
			k0 = 1.0 - t;
			k1 = t;
		}
		// now, calculate the final quaternion
		w = (float) ((a.w * k0) + (b.w * k1));
		x = (float) ((a.x * k0) + (b.x * k1));
		y = (float) ((a.y * k0) + (b.y * k1));
		z = (float) ((a.z * k0) + (b.z * k1));

	}
}
