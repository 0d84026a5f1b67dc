package com.elrilia.nextlauncher.widget.component;

/**
 * the handler for the model frame callback,
 * accompanying with {@link AnimatedModel}
 * 
 */
public abstract interface CompletionCallback {

	/**
	 * Called from AnimatedModel.onFrameDone() when a callback is set.
	 */
	public abstract void onComplete();
}
