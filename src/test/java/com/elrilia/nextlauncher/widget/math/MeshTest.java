/*
 * Robolectric tests of the ms3d mesh code. AnimatedModel and AssetModelView load assets and report
 * their frame counts and sizes. A hand-built little-endian ms3d stream checks that Mesh poses a
 * vertex by its joint's keyframes, and that advance stops at progress 1 and fires the stop
 * listener once. A ray carried through MatrixTransform and RayPicker checks slot picking by
 * computeVertices, and repeated draw calls check when a model asks its callback for bitmaps.
 */
package com.elrilia.nextlauncher.widget.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.elrilia.nextlauncher.widget.component.AnimatedModel;
import com.elrilia.nextlauncher.widget.component.AssetModelView;
import com.elrilia.nextlauncher.widget.component.MatrixTransform;
import com.elrilia.nextlauncher.widget.component.RayPicker;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

@RunWith(RobolectricTestRunner.class)
public class MeshTest {

	/**
	 * One GLView on the application context, shared by every model a test builds.
	 */
	private final GLView view = new GLView(RuntimeEnvironment.getApplication());
	/**
	 * Slot indices 0 to 7, for calls that need no slot order of their own.
	 */
	private static final int[] SLOTS = { 0, 1, 2, 3, 4, 5, 6, 7 };

	@Test
	public void assetsLoadWithTheirParts() {
		AnimatedModel model = new AnimatedModel(view, "model.ms3d", true);
		assertEquals(21, model.getFrameCount());
		assertEquals(480f, model.getWidth(), 0.01f);
		assertEquals(0f, model.getPosition().x, 0.01f);
		assertEquals(2, new AnimatedModel(view, "tips.ms3d", false).getFrameCount());
		assertEquals(8, new AnimatedModel(view, "names.ms3d", true).getFrameCount());
		assertEquals(1, new AssetModelView(view, "face_light.ms3d", true).getFrameCount());
		// a missing asset leaves no model, and nothing to draw
		AnimatedModel missing = new AnimatedModel(view, "missing.ms3d", false);
		// A missing asset reports -1 frames; the draw call passes as long as it returns without
		// throwing.
		assertEquals(-1, missing.getFrameCount());
		missing.draw(new GLCanvas());
	}

	@Test
	public void jointPosesTheVerticesAndTheAnimationStopsAtItsEnd() throws Exception {
		// 512 bytes is enough for the whole stream, and the Mesh reads only up to the final
		// position. The layout follows the MilkShape ms3d format: a header with version 4, then 3
		// vertices.
		ByteBuffer b = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);
		b.put("MS3D000000".getBytes("US-ASCII")).putInt(4).putShort((short) 3);
		float[][] vertices = { { 10, 0, 0 }, { 0, 1, 0 }, { 0, 0, 1 } };
		for (float[] v : vertices) {
			// Each vertex is written as a flags byte, x, y and z, bone 0 and a reference count of
			// 1, so every vertex follows joint 0.
			b.put((byte) 0).putFloat(v[0]).putFloat(v[1]).putFloat(v[2]).put((byte) 0).put((byte) 1);
		}
		// One triangle, with flags 0 and vertex indices 0, 1 and 2.
		b.putShort((short) 1).putShort((short) 0).putShort((short) 0).putShort((short) 1).putShort((short) 2);
		// Skips the triangle's three normals (36 bytes), its s and t coordinates (24 bytes), its
		// smoothing group and its group index (2 bytes).
		b.position(b.position() + 36 + 24 + 2);
		// One group with flags 0 and a 32-byte name.
		b.putShort((short) 1).put((byte) 0).position(b.position() + 32);
		// The group holds triangle 0 and has no material (-1).
		b.putShort((short) 1).putShort((short) 0).put((byte) -1);
		// No materials, 10 frames per second, a current time of 0, 10 total frames and one joint.
		b.putShort((short) 0).putFloat(10f).putFloat(0f).putInt(10).putShort((short) 1);
		// The joint's flags, its name and parent name (64 bytes), and its rest rotation 0, 0, 0.
		b.put((byte) 0).put(new byte[64]).putFloat(0).putFloat(0).putFloat(0);
		// Rest position (2, 0, 0), followed by two rotation keys and two translation keys.
		b.putFloat(2).putFloat(0).putFloat(0).putShort((short) 2).putShort((short) 2);
		b.putFloat(0f).putFloat(0).putFloat(0).putFloat(0);
		// At time 1 s, which is frame 10 at 10 frames per second, the joint is turned π/2 about z.
		b.putFloat(1f).putFloat(0).putFloat(0).putFloat((float) (Math.PI / 2));
		b.putFloat(0f).putFloat(0).putFloat(0).putFloat(0);
		// At time 1 s the joint is translated 5 along z.
		b.putFloat(1f).putFloat(0).putFloat(0).putFloat(5);
		Mesh mesh = new Mesh(false, new ByteArrayInputStream(b.array(), 0, b.position()));

		mesh.setFrame(0);
		mesh.update();
		assertVertex(mesh, 10, 0, 0);
		// a quarter turn about z round the joint at (2, 0, 0), then 5 along z
		mesh.setFrame(10);
		mesh.update();
		// Vertex (10, 0, 0) lies (8, 0, 0) from the joint. A quarter turn about z gives (0, 8, 0);
		// adding the joint's (2, 0, 0) gives (2, 8, 0); the translation then makes it (2, 8, 5).
		assertVertex(mesh, 2, 8, 5);

		int[] stops = { 0 };
		mesh.setStopListener(() -> stops[0]++);
		mesh.setFrame(0);
		// Progress is a fraction of the animation; 0.6 from frame 0 is not yet the end, so the
		// listener has not run.
		mesh.advance(0.6f);
		assertEquals(0.6f, mesh.getProgress(), 0.001f);
		assertEquals(0, stops[0]);
		mesh.advance(0.6f);
		// A second 0.6 would make 1.2, but progress stays at 1, and the listener runs once, on the
		// call that reaches the end.
		assertEquals(1f, mesh.getProgress(), 0.001f);
		assertEquals(1, stops[0]);
	}

	private static void assertVertex(Mesh mesh, float x, float y, float z) {
		// Reads the first three floats of positions[0] by absolute index, so the buffer's own
		// position does not matter.
		assertEquals(x, mesh.positions[0].get(0), 0.001f);
		assertEquals(y, mesh.positions[0].get(1), 0.001f);
		assertEquals(z, mesh.positions[0].get(2), 0.001f);
	}

	@Test
	public void pickHitsTheNearestSlotAndMissesBesideIt() {
		AnimatedModel model = new AnimatedModel(view, "model.ms3d", true);
		// the view draws the model scaled by 2; the ray comes from in front
		float[] m = new float[16];
		Matrix.setIdentityM(m, 0);
		Matrix.scaleM(m, 0, 2, 2, 2);
		MatrixTransform transform = new MatrixTransform();
		transform.setMatrix(m, 0);
		int[] out = new int[1];

		// Screen point (116, -116), with the scale of 2 undone, is (58, -58): the centre of the 10
		// to 106 square that the hit slot's vertices must lie in.
		FloatBuffer hit = model.computeVertices(pickAt(transform, 116, -116), new int[] { 20, 0, 1,
				2, 3, 4, 5, 6, 7 }, out);
		// out[0] receives the slot that was hit, 6, even though 20 is listed first.
		assertEquals(6, out[0]);
		// 18 floats are six vertices of x, y and z, that is two triangles.
		assertEquals(18, hit.capacity());
		for (int i = 0; i < 18; i += 3) {
			assertTrue(hit.get(i) >= 10 && hit.get(i) <= 106);
			assertTrue(hit.get(i + 1) >= -106 && hit.get(i + 1) <= -10);
		}
		// the gap between the second and third columns
		assertNull(model.computeVertices(pickAt(transform, 0, -116), SLOTS, out));
		// A miss gives a null buffer and sets out[0] to -1.
		assertEquals(-1, out[0]);
	}

	private static RayPicker pickAt(MatrixTransform transform, float x, float y) {
		// The ray starts 400 in front of the screen plane and points along -z; transformBy carries
		// it from screen space into the model's space through the view's matrix.
		RayPicker screen = new RayPicker();
		screen.setOrigin(x, y, 400);
		screen.setDirection(0, 0, -1);
		RayPicker local = new RayPicker();
		screen.transformBy(transform, local);
		return local;
	}

	@Test
	public void recycledBitmapMakesTheModelAskForItsBitmaps() {
		AnimatedModel model = new AnimatedModel(view, "model.ms3d", true);
		Bitmap[] bitmaps = new Bitmap[21];
		for (int i = 0; i < bitmaps.length; i++) {
			bitmaps[i] = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		}
		boolean[] shared = new boolean[21];
		// Only bitmap 20 is flagged shared; the freeze step below checks that it alone survives.
		shared[20] = true;
		model.setFlags(shared);
		model.setTextures(bitmaps);
		int[] asked = { 0 };
		model.setCallback(() -> asked[0]++);
		GLCanvas canvas = new GLCanvas();
		// Every bitmap is usable, so drawing asks for nothing.
		model.draw(canvas);
		assertEquals(0, asked[0]);

		// In the stub framework a Texture over a recycled bitmap does not bind; after this
		// recycle, draw must ask the callback for bitmaps.
		bitmaps[3].recycle();
		model.draw(canvas);
		assertTrue(asked[0] > 0);
		model.setTextureAt(3, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
		// Reset so that only draws made after the replacement are counted.
		asked[0] = 0;
		model.draw(canvas);
		assertEquals(0, asked[0]);

		// freezing recycles all but the shared bitmap and draws nothing until thawed
		model.setFrozen(true);
		assertTrue(bitmaps[0].isRecycled());
		assertFalse(bitmaps[20].isRecycled());
		model.draw(canvas);
		assertEquals(0, asked[0]);
		model.setFrozen(false);
		// Thawing leaves the recycled bitmaps in place, so the next draw asks for bitmaps again.
		model.draw(canvas);
		assertTrue(asked[0] > 0);
	}
}
