/*
 * Abstract GL view that holds one AnimatedModel in the public model field and draws it after the
 * base view's own drawing. Subclasses fill model in initModel, which the three-argument
 * constructor calls right after the GLView superclass is built. cleanup freezes a non-null model
 * before the base cleanup runs.
 */
package com.elrilia.nextlauncher.widget.component;

import android.content.Context;
import android.util.AttributeSet;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLView;

/**
 * 3D模型视图基类，编写GoWidget时用于实现其余GLView的基类。
 */
public abstract class AbsMs3dView extends GLView {

	/**
	 * 初始化模型，由构造方法调用。
	 */
	protected abstract void initModel();

	/**
	 * 模型，所有Onglview实现本基类用于的绘制模型的指针。
	 */
	public AnimatedModel model;

	/**
	 * 模型缩放比例，默认为-1.0F。
	 */
	public static float MODEL_SCALE = -1;

	/**
	 * 生成本3D模型视图。
	 * 
	 * @param context
	 * @param attrs
	 */
	public AbsMs3dView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * 生成本3D模型视图。
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public AbsMs3dView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// This runs while a subclass is still being constructed, so that subclass's own field
		// initializers have not run yet.
		initModel();
	}

	@Override
	protected void onDraw(GLCanvas canvas) {
		super.onDraw(canvas);
		drawModel(canvas);
	}

	protected void drawModel(GLCanvas canvas) {
		if (model != null) {
			// Depth testing is on and face culling is off only around model.draw; after it, depth
			// is set off and culling on.
			canvas.setDepthEnable(true);
			canvas.setCullFaceEnabled(false);
			// Moves the origin to half the width and minus half the height, then scales every axis
			// by the shared static MODEL_SCALE, which is -1 unless changed.
			canvas.translate(getWidth() * 0.5f, getHeight() * -0.5f, 0f);
			canvas.scale(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);
			model.draw(canvas);
			canvas.setDepthEnable(false);
			canvas.setCullFaceEnabled(true);
		}
	}

	@Override
	public void cleanup() {
		if (model != null) {
			model.setFrozen(true);
		}
		super.cleanup();
	}

}
