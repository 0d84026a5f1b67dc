/*
 * Loads a Model2 from an asset and lets callers rotate it. The inherited constructor calls
 * loadAsset, which is overridden here to go through loadModel, so the model field already holds a
 * Model2 when the cast in this constructor runs.
 */
package com.elrilia.nextlauncher.widget.component;

import android.content.Context;

import com.go.gl.view.GLView;
import com.elrilia.nextlauncher.widget.math.Model;
import com.elrilia.nextlauncher.widget.math.Model2;

import java.io.IOException;
import java.io.InputStream;

/**
 * 从assets载入{@link Model2}模型，并可转动该模型。
 */
public class AssetModelView extends AnimatedModel {

	private Model2 model2;

	public AssetModelView(GLView parent, String name, boolean isJson) {
		super(parent, name, isJson);
		// Holds null when loading failed, because the cast passes null through.
		model2 = (Model2) model;
	}

	/**
	 * 转动现有的模型。
	 * 
	 * @param xangle
	 * @param yangle
	 */
	public void rotate(float xangle, float yangle) {
		model2.rotate(xangle, yangle);
	}

	/**
	 * 从assets载入模型。
	 * 
	 * @param context
	 *            用于打开assets的Context
	 * @param name
	 * @param isJson
	 * @return 载入的模型，失败时为null
	 */
	protected Model2 loadModel(Context context, String name, boolean isJson) {
		Model2 model = null;
		InputStream stream = null;
		// If opening the asset fails, stream stays null and is still passed on. Any exception from
		// the Model2 constructor is printed and null is returned. The stream is closed in finally
		// once parsing ends.
		try {
			stream = context.getResources().getAssets().open(name);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			model = new Model2(isJson, stream);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return model;
	}

	@Override
	protected Model loadAsset(Context context, String name, boolean isJson) {
		// Returning a Model2 here is what makes the cast in the constructor valid.
		return loadModel(context, name, isJson);
	}

}
