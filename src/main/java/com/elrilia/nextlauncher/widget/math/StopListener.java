/*
 * Callback interface through which a model reports that its animation has finished.
 */
package com.elrilia.nextlauncher.widget.math;

/**
 * Told by a {@link Model} when its animation has played to its end.
 */
public interface StopListener {

	public void stop();
}
