package com.elrilia.nextlauncher.widget.contact.item;

import com.go.gl.view.GLView;
import com.elrilia.nextlauncher.widget.component.AssetModelView;

/**
 * Holds a view, model asset name and resource id; createComponent builds the component that
 * loadBitmap textures.
 */
public abstract class BaseItem {

	protected GLView view;
	protected String assetName;
	protected int resId;
	protected AssetModelView component;

	public BaseItem(GLView view, String assetName, int resId) {
		this.view = view;
		this.assetName = assetName;
		this.resId = resId;
	}
	

	/**
	 * Implementations store the result in component; loadBitmap does nothing while it is null.
	 */
	public abstract AssetModelView createComponent();

	public abstract void loadBitmap();

}
