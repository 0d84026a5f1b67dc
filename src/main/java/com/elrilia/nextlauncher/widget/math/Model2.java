/*
 * Wraps a Mesh loaded from a stream, in JSON or the other format chosen by isJson, and adds two
 * rotation angles. rotate accumulates the angles and draw applies them around the mesh's own
 * drawing.
 */
package com.elrilia.nextlauncher.widget.math;

import com.go.gl.graphics.GLCanvas;

import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;

/**
 * A {@link Mesh} that can be turned about its x and y axes.
 */
public class Model2 extends Mesh {

	private float xangle;
	private float yangle;

	public Model2(boolean isJson, InputStream stream) throws IOException, JSONException {
		super(isJson, stream);
	}

	/**
	 * Turns the model further by these angles, in degrees, about its x then its y axis.
	 */
	public void rotate(float xangle, float yangle) {
		// Angles add up with no wrap, so two calls of (10, 0) leave xangle at 20.
		this.xangle += xangle;
		this.yangle += yangle;
	}

	@Override
	public void draw(GLCanvas canvas) {
		// The save/restore pair keeps both turns from carrying over into whatever the canvas draws
		// next.
		canvas.save();
		canvas.rotate(xangle, 1f, 0f, 0f);
		canvas.rotate(yangle, 0f, 1f, 0f);
		super.draw(canvas);
		canvas.restore();
	}
}
