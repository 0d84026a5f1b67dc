/*
 * Holds one static helper that logs a warning tagged MemoryUtil and then asks the VM to collect
 * garbage.
 */
package com.elrilia.nextlauncher.widget.crop;

import android.util.Log;

class MemoryUtil {
	/**
	 * Called after an OutOfMemoryError was caught: asks for a collection so the caller's next
	 * allocation, or the one after it finishes, has room.
	 */
	static void handleOutOfMemory() {
		Log.w("MemoryUtil", "out of memory, running gc");
		System.gc();
	}
}
