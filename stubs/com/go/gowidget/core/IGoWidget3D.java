// Stand-in for the launcher's 3D widget interface, which no registry serves: what the host calls
// on a widget it shows.
package com.go.gowidget.core;

import android.os.Bundle;

public interface IGoWidget3D {

	void onStart(Bundle properties);

	void onRemove();

	void onDelete();
}
