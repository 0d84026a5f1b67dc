// Stand-in for the launcher's GL view framework, which no registry serves: the activity base
// class of a GL screen; here a plain Activity that keeps its GL content view.
package com.go.gl;

import android.app.Activity;

import com.go.gl.view.GLContentView;

public class GLActivity extends Activity {

	private GLContentView surfaceView;

	public void setSurfaceView(GLContentView view, boolean translucent) {
		surfaceView = view;
	}
}
