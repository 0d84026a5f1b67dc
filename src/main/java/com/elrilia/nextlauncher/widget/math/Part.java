/*
 * Holds one loaded mesh part as parallel arrays, read three corners at a time.
 */
package com.elrilia.nextlauncher.widget.math;

/**
 * One part (group) of a mesh as loaded: a triangle list with three corners per triangle.
 */
class Part {
	/** Rest positions, x, y, z per corner. */
	final float[] vertices;
	/** Texture coordinates, u, v per corner; v counts from the bitmap's top. */
	final float[] texCoords;
	/** The joint that moves each corner, -1 for none. */
	final int[] joints;

	Part(float[] vertices, float[] texCoords, int[] joints) {
		this.vertices = vertices;
		this.texCoords = texCoords;
		this.joints = joints;
	}

	int getTriangleCount() {
		// Each triangle takes 9 floats (3 corners × x, y, z), so 36 floats give 4 triangles;
		// integer division drops any leftover floats.
		return vertices.length / 9;
	}
}
