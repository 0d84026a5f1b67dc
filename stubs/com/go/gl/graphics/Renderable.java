// Stand-in for the launcher's GL rendering framework, which no registry serves: a piece of
// drawing that the canvas runs with a RenderContext.
package com.go.gl.graphics;

public interface Renderable {

	void run(long time, RenderContext rc);
}
