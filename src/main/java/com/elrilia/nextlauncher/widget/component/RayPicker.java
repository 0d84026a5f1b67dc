/*
 * Holds a ray as an origin and a direction and tests it against triangles and spheres. transformBy
 * writes into another picker this ray mapped through a MatrixTransform's inverse, so geometry can
 * be tested in its local space. The direction is not renormalized after that mapping.
 */
package com.elrilia.nextlauncher.widget.component;

import com.go.gl.util.IBufferFactory;
import com.go.gl.util.Vector3f;
import com.go.gl.util.Vector4f;

import java.nio.FloatBuffer;

public class RayPicker {
	public Vector3f origin = new Vector3f();

	public Vector3f direction = new Vector3f();

	public void setOrigin(float x, float y, float z) {

		origin.x = x;
		origin.y = y;
		origin.z = z;
	}

	public void setDirection(float dx, float dy, float dz) {

		// Normalize direction if necessary.

		final float lengthSquared = dx * dx + dy * dy + dz * dz;
		// Normalizes only when the squared length is more than 1e-6 away from 1, so (3,0,4) gives
		// scale 0.2 and (0.6,0,0.8). A zero vector gives an infinite scale and NaN components.
		if (Math.abs(lengthSquared - 1f) > 1e-6f) {
			final float scale = (float) (1.0 / Math.sqrt(lengthSquared));
			dx *= scale;
			dy *= scale;
			dz *= scale;
		}

		direction.x = dx;
		direction.y = dy;
		direction.z = dz;
	}

	public void setTarget(float x, float y, float z) {

		// Reads the current origin, so setOrigin must come first.
		setDirection(x - origin.x, y - origin.y, z - origin.z);
	}

	public void transformBy(MatrixTransform m, RayPicker result) {

		// Origin uses w 1 so translation applies; direction uses w 0 so it does not.
		m.inverseTransform(origin, 0, result.origin, 0, 1);
		m.inverseTransform(direction, 0, result.direction, 0, 0);
	}

	public boolean intersectTriangle(Vector3f a, Vector3f b, Vector3f c,
			Vector4f hit) {

		return testTriangle(a, b, c, hit);
	}

	/**
	 * These static scratch objects are shared by every instance, so calls using them must not
	 * overlap across threads.
	 */
	private static FloatBuffer buffer = IBufferFactory.newFloatBuffer(2 * 3);
	private static Vector3f tempA = new Vector3f();
	private static Vector3f tempB = new Vector3f();
	private static Vector3f tempC = new Vector3f();
	private static Vector3f tempD = new Vector3f();
	private static Vector3f tempE = new Vector3f();
	private static Vector3f tempF = new Vector3f();
	private static Vector3f tempG = new Vector3f();

	private boolean testTriangle(Vector3f v0, Vector3f v1, Vector3f v2,
			Vector4f hit) {

		Vector3f p = tempA;
		Vector3f e1 = tempB;
		Vector3f e2 = tempC;
		Vector3f n = tempD;
		Vector3f t = tempE;

		float scaledT, u, v, f;

		p.sub(origin, v0);
		e1.sub(v1, v0);
		e2.sub(v2, v0);

		n.cross(e1, e2);

		// b is the unnormalized determinant. f flips signs so b is positive, which means both
		// faces of the triangle are hit.
		float b = direction.dot(n);
		if (b > 1e-6f) {
			f = 1;
		} else if (b < -1e-6f) {
			f = -1;
			b = -b;
		} else {
			return false;
		}

		t.cross(p, e2);

		u = direction.dot(t) * f;

		if (!(u >= 0)) {
			return false;
		}

		t.cross(e1, p);

		v = direction.dot(t) * f;

		if (!(v >= 0) || !((u + v) <= b)) {
			return false;
		}

		// Example: origin (0.25,0.25,1), direction (0,0,-1), triangle (0,0,0),(1,0,0),(0,1,0)
		// gives b=1, u=v=0.25, scaledT=1, so the hit is (0.25,0.25,0) with w=1, the distance along
		// direction.
		scaledT = -p.dot(n) * f;
		if (!(scaledT >= 0)) {
			return false;
		}

		if (hit != null) {
			f = scaledT * (1f / b);
			hit.set(origin);
			hit.add(direction.x * f, direction.y * f, direction.z * f);
			hit.w = f;
		}
		return true;
	}

	public boolean intersectsSphere(Vector3f center, float radius) {
		Vector3f l = RayPicker.tempA;
		l.sub(origin, center);
		float m = l.dot(l) - radius * radius;
		if (m <= 0) {
			// the ray starts inside the sphere
			return true;
		}
		float s = direction.dot(l);
		if (s >= 0) {
			return false;
		}
		// Assumes a unit direction. Origin (0,0,5), radius 1, direction (0,0,-1) gives m=24 and
		// s=-5, and 25>=24, so it hits.
		return s * s >= m;
	}
}
