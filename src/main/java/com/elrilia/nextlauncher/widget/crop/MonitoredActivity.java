package com.elrilia.nextlauncher.widget.crop;

import android.app.Activity;

/**
 * Base of CropActivity; the progress dialog of a save is shown on it.
 */
public class MonitoredActivity extends Activity {
}
