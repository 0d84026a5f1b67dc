/*
 * Allocates direct float buffers in native byte order, the form that GL vertex attribute calls
 * read from.
 */
package com.elrilia.nextlauncher.widget.contact;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class BufferUtils {
	public static FloatBuffer createFloatBuffer(int count) {
		// Each float takes four bytes, so a count of 12 gives a 48-byte buffer that holds 12
		// floats.
		ByteBuffer buffer = ByteBuffer.allocateDirect(count * 4);
        buffer.order(ByteOrder.nativeOrder());
        FloatBuffer fb = buffer.asFloatBuffer();
        fb.position(0);
        return fb;
	}
}
