// Stand-in for the launcher's GL view framework, which no registry serves: the inflater that the
// host hands to a widget; here it only keeps its context.
package com.go.gl.view;

import android.content.Context;

public class GLLayoutInflater {

	private final Context context;

	private GLLayoutInflater(Context context) {
		this.context = context;
	}

	public static GLLayoutInflater from(Context context) {
		return new GLLayoutInflater(context);
	}
}
