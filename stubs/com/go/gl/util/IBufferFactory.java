// Stand-in for the launcher's GL utilities, which no registry serves: makes the direct,
// native-order buffers that GL reads.
package com.go.gl.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class IBufferFactory {

	private IBufferFactory() {
	}

	public static FloatBuffer newFloatBuffer(int floats) {
		return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}
}
