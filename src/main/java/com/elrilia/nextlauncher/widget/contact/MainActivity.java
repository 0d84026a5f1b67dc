/*
 * Hosts the contact widget view in a plain activity: a GL content view fills the top layer, uses
 * the overlay frame for regular views and holds one Contact42View. create3DWidget is the static
 * entry that builds the same view for a host, after first storing the host's resident memory flag.
 */
package com.elrilia.nextlauncher.widget.contact;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.go.gl.GLActivity;
import com.go.gl.view.GLContentView;
import com.go.gl.view.GLLayoutInflater;
import com.go.gowidget.core.IGoWidget3D;

public class MainActivity extends GLActivity {

	private GLLayoutInflater layoutInflater;
	private GLContentView contentView;
	Contact42View contact42View;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.activity_main);
		
		FrameLayout topLayer = (FrameLayout)findViewById(R.id.topLayer);
		contentView = new GLContentView(this, true);
		// Added at index 0 so it sits behind the layout's other children.
		topLayer.addView(contentView, 0, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		FrameLayout overlayedView = (FrameLayout)findViewById(R.id.overlayedView);
		contentView.setOverlayedViewGroup(overlayedView);
		this.setSurfaceView(contentView, false);
		layoutInflater = GLLayoutInflater.from(this);
		
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		params.gravity = Gravity.CENTER;
		
		contact42View = new Contact42View(this, null);
		contentView.addContentView(contact42View, params);
	
		// Posted with zero delay so StartRunnable runs on a later pass of the main thread's queue,
		// after onCreate has returned.
		overlayedView.postDelayed(new StartRunnable(this), 0);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The view is told it was removed and then deleted, after the activity itself is torn
		// down.
		contact42View.onRemove();
		contact42View.onDelete();
	}

	public static IGoWidget3D create3DWidget(final Context context, GLLayoutInflater inflater,
			final Bundle initialProperties) {
		// Stored in a static field before the view is constructed; initialProperties must not be
		// null.
		ResidentMemoryConfig.residentMemory = initialProperties.getBoolean("gowidget_pemanent_memory", false);
		Log.e("Alex Doe", "sResidentMemory = " + ResidentMemoryConfig.residentMemory );
		
		return new Contact42View(context, null);
	}
}
