// Stand-in for the launcher's GL rendering framework, which no registry serves: a texture made
// from a bitmap; it binds while its bitmap is usable (not recycled).
package com.go.gl.graphics;

import android.graphics.Bitmap;

public class Texture {

	private final Bitmap bitmap;

	public Texture(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public boolean bind() {
		return bitmap != null && !bitmap.isRecycled();
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
