/*
 * Single-method callback; AnimatedModel.stop calls onAnimationEnd right after it clears its
 * playing flag.
 */
package com.elrilia.nextlauncher.widget.component;

public interface AnimationListener {

	public void onAnimationEnd();
}
