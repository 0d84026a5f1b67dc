/*
 * Loads a model's triangles, unindexed, into one Part per group and copies each part's corners
 * into a direct FloatBuffer, keeping a bounding box of them. Background tasks supply bitmaps
 * through setTextures or setTextureAt, and sharing flags through setFlags. The UI thread sets the
 * time with setFrame or advance, calls update to skin the bound corners from the posed joints, and
 * calls draw to queue the ModelRenderer. setFrozen recycles unshared bitmaps and stops drawing.
 * computeVertices serves ray picks against the current positions.
 */
package com.elrilia.nextlauncher.widget.math;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.RenderContext;
import com.go.gl.graphics.Texture;
import com.go.gl.graphics.TextureShader;
import com.go.gl.util.IBufferFactory;
import com.go.gl.util.Vector3f;
import com.go.gl.util.Vector4f;
import com.elrilia.nextlauncher.widget.component.RayPicker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

/**
 * A model read from a stream, in one of two forms:
 * <ul>
 * <li>JSON text, this project's own form, without animation:
 * {"parts":[{"v":[x,y,z, x,y,z, ...],"uv":[u,v, u,v, ...]}, ...]}, one object per part; "v" holds
 * three corners per triangle, "uv" one pair per corner, v counted from the bitmap's top.</li>
 * <li>MilkShape 3D binary, version 4 (little-endian): vertices, triangles with their texture
 * coordinates, groups (one part each), materials (skipped), then the animation (frames per
 * second, current time, frame count) and the joints with their Euler-angle rotation keys and
 * position keys, in seconds.</li>
 * </ul>
 * Setters and the renderer lock the mesh, since textures come from background tasks while the UI
 * thread draws.
 */
public class Mesh extends Model {

	private static final int MS3D_VERSION = 4;
	/** Bytes of a material: name, four colours, shininess, transparency, mode, two file names. */
	private static final int MS3D_MATERIAL_SIZE = 32 + 64 + 4 + 4 + 1 + 128 + 128;

	/**
	 * Index i names the same part in each array: its rest corners and joint bindings, its current
	 * positions for drawing, its texture coordinates, and its texture.
	 */
	Part[] parts;
	FloatBuffer[] positions;
	FloatBuffer[] texCoords;
	Texture[] textures;

	/**
	 * Stays empty for JSON models, which makes update do nothing.
	 */
	private Joint[] joints = new Joint[0];
	private float fps;
	private float totalTime;
	private float time;
	/**
	 * flags[i] true marks part i's bitmap as shared, so setFrozen does not recycle it.
	 */
	private boolean[] flags;
	private boolean frozen;
	private final float[] bounds = new float[6];
	private final ModelRenderer renderer = new ModelRenderer(this);

	public Mesh(boolean isJson, InputStream stream) throws IOException, JSONException {
		byte[] data = readAll(stream);
		if (isJson) {
			readJson(new String(data, "UTF-8"));
		} else {
			readMs3d(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN));
		}
		// Positions start as a copy of the rest vertices. update overwrites only the bound
		// corners, using absolute puts, so each buffer's position stays 0.
		positions = new FloatBuffer[parts.length];
		texCoords = new FloatBuffer[parts.length];
		for (int i = 0; i < parts.length; i++) {
			positions[i] = IBufferFactory.newFloatBuffer(parts[i].vertices.length);
			positions[i].put(parts[i].vertices).position(0);
			texCoords[i] = IBufferFactory.newFloatBuffer(parts[i].texCoords.length);
			texCoords[i].put(parts[i].texCoords).position(0);
		}
		computeBounds();
	}

	/**
	 * Reads the whole stream into memory and leaves closing it to the caller.
	 */
	private static byte[] readAll(InputStream stream) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = stream.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}

	private void readJson(String text) throws JSONException {
		JSONArray array = new JSONObject(text).getJSONArray("parts");
		parts = new Part[array.length()];
		for (int i = 0; i < parts.length; i++) {
			JSONObject part = array.getJSONObject(i);
			float[] vertices = toFloats(part.getJSONArray("v"));
			float[] uvs = toFloats(part.getJSONArray("uv"));
			// JSON corners are all bound to -1, which update skips.
			int[] none = new int[vertices.length / 3];
			Arrays.fill(none, -1);
			parts[i] = new Part(vertices, uvs, none);
		}
	}

	private static float[] toFloats(JSONArray array) throws JSONException {
		float[] result = new float[array.length()];
		for (int i = 0; i < result.length; i++) {
			result[i] = (float) array.getDouble(i);
		}
		return result;
	}

	private void readMs3d(ByteBuffer b) throws IOException {
		byte[] id = new byte[10];
		b.get(id);
		// A file must start with the 10-byte id followed by version 4, or it is rejected.
		if (!"MS3D000000".equals(new String(id, "US-ASCII")) || b.getInt() != MS3D_VERSION) {
			throw new IOException("not a MilkShape 3D version 4 file");
		}
		// Counts are unsigned shorts, so a stored 0xFFFF reads as 65535 rather than -1.
		int vertexCount = b.getShort() & 0xffff;
		float[] vertices = new float[vertexCount * 3];
		int[] vertexJoints = new int[vertexCount];
		for (int i = 0; i < vertexCount; i++) {
			b.get(); // flags
			vertices[i * 3] = b.getFloat();
			vertices[i * 3 + 1] = b.getFloat();
			vertices[i * 3 + 2] = b.getFloat();
			// The joint byte is read signed, so -1 (no joint) stays -1.
			vertexJoints[i] = b.get();
			b.get(); // reference count
		}
		int triangleCount = b.getShort() & 0xffff;
		int[] corners = new int[triangleCount * 3];
		float[] s = new float[triangleCount * 3];
		float[] t = new float[triangleCount * 3];
		for (int i = 0; i < triangleCount; i++) {
			b.getShort(); // flags
			for (int c = 0; c < 3; c++) {
				corners[i * 3 + c] = b.getShort() & 0xffff;
			}
			// Skips three corner normals of three floats each.
			b.position(b.position() + 36); // normals
			for (int c = 0; c < 3; c++) {
				s[i * 3 + c] = b.getFloat();
			}
			for (int c = 0; c < 3; c++) {
				t[i * 3 + c] = b.getFloat();
			}
			b.get(); // smoothing group
			b.get(); // group index
		}
		int groupCount = b.getShort() & 0xffff;
		parts = new Part[groupCount];
		for (int g = 0; g < groupCount; g++) {
			b.get(); // flags
			readName(b);
			int count = b.getShort() & 0xffff;
			// Each triangle becomes three separate corners, taking nine position floats, six
			// texture floats and three joint indices. For example, 2 triangles give 18, 12 and 6.
			float[] partVertices = new float[count * 9];
			float[] uvs = new float[count * 6];
			int[] partJoints = new int[count * 3];
			for (int k = 0; k < count; k++) {
				int triangle = b.getShort() & 0xffff;
				for (int c = 0; c < 3; c++) {
					int corner = k * 3 + c;
					int vertex = corners[triangle * 3 + c];
					System.arraycopy(vertices, vertex * 3, partVertices, corner * 3, 3);
					uvs[corner * 2] = s[triangle * 3 + c];
					uvs[corner * 2 + 1] = t[triangle * 3 + c];
					partJoints[corner] = vertexJoints[vertex];
				}
			}
			b.get(); // material index
			parts[g] = new Part(partVertices, uvs, partJoints);
		}
		int materialCount = b.getShort() & 0xffff;
		// Each material takes 361 bytes, so 2 materials skip 722 bytes.
		b.position(b.position() + materialCount * MS3D_MATERIAL_SIZE);
		fps = b.getFloat();
		b.getFloat(); // the editor's current time; playing starts at 0
		int frameCount = b.getInt();
		// For example, 30 frames at 24 fps give 1.25 s; an fps of 0 gives no animation time.
		totalTime = fps > 0 ? frameCount / fps : 0;
		joints = new Joint[b.getShort() & 0xffff];
		for (int j = 0; j < joints.length; j++) {
			b.get(); // flags
			String name = readName(b);
			String parentName = readName(b);
			Vec3 rotation = readVec3(b);
			Vec3 position = readVec3(b);
			Keyframe[] rotationKeys = new Keyframe[b.getShort() & 0xffff];
			Keyframe[] positionKeys = new Keyframe[b.getShort() & 0xffff];
			for (int k = 0; k < rotationKeys.length; k++) {
				rotationKeys[k] = new Keyframe(b.getFloat(), readVec3(b));
			}
			for (int k = 0; k < positionKeys.length; k++) {
				positionKeys[k] = new Keyframe(b.getFloat(), readVec3(b));
			}
			joints[j] = new Joint(name, parentName, rotation, position, rotationKeys, positionKeys);
		}
		// Parents are matched by name, the last match wins, and a joint never becomes its own
		// parent. setup runs in file order, so each parent must come before its children.
		for (Joint joint : joints) {
			for (int p = 0; p < joints.length; p++) {
				if (joints[p] != joint && joints[p].name.equals(joint.parentName)) {
					joint.parent = p;
				}
			}
			joint.setup(joint.parent >= 0 ? joints[joint.parent] : null);
		}
		// corners bound to no joint, or to one the file lacks, stay where they are
		for (Part part : parts) {
			for (int c = 0; c < part.joints.length; c++) {
				if (part.joints[c] >= joints.length) {
					part.joints[c] = -1;
				}
			}
		}
	}

	/**
	 * A 32-byte name, up to its first zero byte.
	 */
	private static String readName(ByteBuffer b) throws IOException {
		byte[] name = new byte[32];
		b.get(name);
		int length = 0;
		while (length < name.length && name[length] != 0) {
			length++;
		}
		return new String(name, 0, length, "US-ASCII");
	}

	private static Vec3 readVec3(ByteBuffer b) {
		float x = b.getFloat();
		float y = b.getFloat();
		return new Vec3(x, y, b.getFloat());
	}

	@Override
	public synchronized void setFlags(boolean[] flags) {
		this.flags = flags;
	}

	@Override
	public synchronized void setTextures(Bitmap[] bitmaps) {
		if (bitmaps == null) {
			textures = null;
			return;
		}
		// A new array is filled and then swapped in. textureFor reuses a texture whose bitmap has
		// not changed, and a null bitmap leaves its slot empty.
		Texture[] result = new Texture[bitmaps.length];
		for (int i = 0; i < bitmaps.length; i++) {
			result[i] = textureFor(i, bitmaps[i]);
		}
		textures = result;
	}

	@Override
	public synchronized void setTextureAt(int index, Bitmap bitmap) {
		if (textures == null || textures.length <= index) {
			// For example, with 3 parts and index 5 the array grows to 6 slots, and the old slots
			// keep their textures.
			Texture[] grown = new Texture[Math.max(parts.length, index + 1)];
			if (textures != null) {
				System.arraycopy(textures, 0, grown, 0, textures.length);
			}
			textures = grown;
		}
		textures[index] = textureFor(index, bitmap);
	}

	/**
	 * Keeps the part's texture when it already holds this bitmap.
	 */
	private Texture textureFor(int index, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		if (textures != null && index < textures.length && textures[index] != null
				&& textures[index].getBitmap() == bitmap) {
			return textures[index];
		}
		return new Texture(bitmap);
	}

	private boolean isShared(int index) {
		return flags != null && index < flags.length && flags[index];
	}

	@Override
	public synchronized void setFrame(int frame) {
		// For example, at 24 fps frame 48 gives 2 s, which is cut to 1.25 s when the animation is
		// that long.
		time = Math.max(0f, Math.min(fps > 0 ? frame / fps : 0f, totalTime));
	}

	@Override
	public synchronized void update() {
		if (joints.length == 0) {
			return;
		}
		// Joints are posed in array order, each one against the pose its parent got in this same
		// call.
		for (Joint joint : joints) {
			joint.pose(joint.parent >= 0 ? joints[joint.parent] : null, time);
		}
		float[] corner = new float[4];
		float[] moved = new float[4];
		// w = 1 makes the skin matrix's translation apply to the corner.
		corner[3] = 1f;
		for (int i = 0; i < parts.length; i++) {
			float[] rest = parts[i].vertices;
			int[] bound = parts[i].joints;
			for (int c = 0; c < bound.length; c++) {
				if (bound[c] < 0) {
					continue;
				}
				System.arraycopy(rest, c * 3, corner, 0, 3);
				Matrix.multiplyMV(moved, 0, joints[bound[c]].skin, 0, corner, 0);
				positions[i].put(c * 3, moved[0]);
				positions[i].put(c * 3 + 1, moved[1]);
				positions[i].put(c * 3 + 2, moved[2]);
			}
		}
		// The bounds follow the skinned positions, so the position, width and height track the
		// animation.
		computeBounds();
	}

	@Override
	public void advance(float seconds) {
		boolean ended;
		synchronized (this) {
			// time stops at totalTime. From then on, every advance call tells the stop listener
			// again, after the lock is released.
			time = Math.min(time + seconds, totalTime);
			ended = time >= totalTime;
		}
		if (ended && stopListener != null) {
			stopListener.stop();
		}
	}

	@Override
	public synchronized boolean isReady() {
		// Slots inside the texture array may still be null when this returns true.
		return parts.length > 0 && textures != null && !frozen;
	}

	@Override
	public void draw(GLCanvas canvas) {
		boolean needBitmaps;
		synchronized (this) {
			if (!visible || frozen) {
				return;
			}
			needBitmaps = lacksBitmaps();
		}
		// A missing or recycled bitmap only triggers the request; the mesh is still queued this
		// frame.
		if (needBitmaps && frameListener != null) {
			frameListener.onFrameDone();
		}
		// The canvas alpha is scaled from 0 to 255 down to 0 to 1; for example, 128 gives about
		// 0.5.
		RenderContext rc = RenderContext.acquire();
		rc.shader = TextureShader.getShader();
		rc.alpha = canvas.getAlpha() / 255f;
		canvas.getFinalMatrix(rc);
		canvas.addRenderable(renderer, rc);
	}

	/**
	 * True when a texture is missing or its bitmap was recycled.
	 */
	private boolean lacksBitmaps() {
		if (textures == null) {
			return true;
		}
		for (Texture texture : textures) {
			if (texture == null || texture.getBitmap() == null
					|| texture.getBitmap().isRecycled()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Called by the renderer before each part's triangles: the textures carry alpha
	 * (premultiplied, as bitmaps are uploaded).
	 */
	void beginDraw() {
		GLES20.glEnable(GLES20.GL_BLEND);
		// Premultiplied colours are already scaled by alpha, so the source factor is GL_ONE;
		// scaling them again would darken their edges.
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}

	/**
	 * Called by the renderer after the last part: leaves no texture of the mesh bound, since it
	 * may be recycled.
	 */
	void endDraw() {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	}

	@Override
	public synchronized Vec3 getPosition() {
		return new Vec3((bounds[0] + bounds[3]) * 0.5f, (bounds[1] + bounds[4]) * 0.5f,
				(bounds[2] + bounds[5]) * 0.5f);
	}

	@Override
	public synchronized float getProgress() {
		// Without animation the result is 1, so such a model reads as finished.
		return totalTime > 0 ? time / totalTime : 1f;
	}

	@Override
	public synchronized float getWidth() {
		return bounds[3] - bounds[0];
	}

	@Override
	public synchronized float getHeight() {
		return bounds[4] - bounds[1];
	}

	@Override
	public int getFrameCount() {
		return parts.length;
	}

	@Override
	public synchronized void setFrozen(boolean state) {
		frozen = state;
		// Unfreezing clears only the flag. Slots emptied by the freeze stay null, so the next draw
		// asks the frame listener for bitmaps.
		if (!state || textures == null) {
			return;
		}
		for (int i = 0; i < textures.length; i++) {
			// Shared bitmaps and empty slots are skipped. Every other bitmap is recycled once and
			// its slot cleared.
			if (textures[i] == null || isShared(i)) {
				continue;
			}
			Bitmap bitmap = textures[i].getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			textures[i] = null;
		}
	}

	/**
	 * Min x, y, z then max x, y, z of the current positions.
	 */
	private void computeBounds() {
		// The first corner seeds both the minimum and the maximum. With no corners at all, the
		// bounds keep their previous values, which are zeros at first.
		boolean first = true;
		for (FloatBuffer buffer : positions) {
			// i + 2 < capacity leaves out a trailing partial corner.
			for (int i = 0; i + 2 < buffer.capacity(); i += 3) {
				for (int axis = 0; axis < 3; axis++) {
					float value = buffer.get(i + axis);
					if (first || value < bounds[axis]) {
						bounds[axis] = value;
					}
					if (first || value > bounds[axis + 3]) {
						bounds[axis + 3] = value;
					}
				}
				first = false;
			}
		}
	}

	@Override
	public synchronized FloatBuffer computeVertices(RayPicker picker,
			int[] partIndices, int[] outHitPart) {
		Vector3f a = new Vector3f();
		Vector3f b = new Vector3f();
		Vector3f c = new Vector3f();
		Vector4f hit = new Vector4f();
		int nearest = -1;
		// Parts outside the range are ignored. Every triangle of each listed part is tested
		// against the picker, and the smallest hit.w seen across all parts wins.
		float distance = Float.MAX_VALUE;
		for (int index : partIndices) {
			if (index < 0 || index >= parts.length) {
				continue;
			}
			FloatBuffer buffer = positions[index];
			for (int i = 0; i < parts[index].getTriangleCount() * 9; i += 9) {
				a.set(buffer.get(i), buffer.get(i + 1), buffer.get(i + 2));
				b.set(buffer.get(i + 3), buffer.get(i + 4), buffer.get(i + 5));
				c.set(buffer.get(i + 6), buffer.get(i + 7), buffer.get(i + 8));
				if (picker.intersectTriangle(a, b, c, hit) && hit.w < distance) {
					distance = hit.w;
					nearest = index;
				}
			}
		}
		// outHitPart[0] gets the winning part or -1. The return value is a new buffer holding a
		// copy of that part's current positions, or null when nothing was hit.
		outHitPart[0] = nearest;
		if (nearest < 0) {
			return null;
		}
		FloatBuffer result = IBufferFactory.newFloatBuffer(parts[nearest].vertices.length);
		for (int i = 0; i < result.capacity(); i++) {
			result.put(i, positions[nearest].get(i));
		}
		result.position(0);
		return result;
	}
}
