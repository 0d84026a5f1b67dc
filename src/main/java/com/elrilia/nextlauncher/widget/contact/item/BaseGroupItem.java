/*
 * Base for items that pair a view with a model asset and a drawable name; subclasses build an
 * AnimatedModel in createComponent, keep it in groupComponent and texture it in loadBitmaps.
 */
package com.elrilia.nextlauncher.widget.contact.item;

import com.go.gl.view.GLView;
import com.elrilia.nextlauncher.widget.component.AnimatedModel;

public abstract class BaseGroupItem {
	protected GLView view;
	protected String assetName;
	protected String resName;
	protected AnimatedModel groupComponent;

	public BaseGroupItem(GLView view, String assetName, String resName) {
		this.view = view;
		this.assetName = assetName;
		this.resName = resName;
	}


	public abstract AnimatedModel createComponent();

	public abstract void loadBitmaps();
}
