package com.elrilia.nextlauncher.widget.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.contacts.StandInContactsProvider;
import com.elrilia.nextlauncher.widget.component.AbsMs3dView;
import com.elrilia.nextlauncher.widget.component.AnimatedModel;
import com.elrilia.nextlauncher.widget.contact.bean.ContactBean;
import com.elrilia.nextlauncher.widget.contact.business.SettingPrefs;
import com.elrilia.nextlauncher.widget.contact.data.WidgetContactStore;
import com.elrilia.nextlauncher.widget.contact.util.TextBitmapUtils;
import com.elrilia.nextlauncher.widget.math.Mesh;
import com.go.gl.graphics.Texture;
import com.go.gl.view.GLLayoutInflater;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class Contact42ViewTest {
	/**
	 * The only colour in Anna's photo; it is checked both as a texture and as drawn pixels.
	 */
	static final int ANNA_RED = 0xFFD02020;
	ActivityController<MainActivity> controller;
	MainActivity activity;
	Contact42View widget;

	@Before
	public void setUp() throws Exception {
		StandInContactsProvider system = Robolectric.setupContentProvider(StandInContactsProvider.class,
				"com.android.contacts");
		// The same provider also serves call_log, so call-log queries reach these contacts.
		ShadowContentResolver.registerProviderInternal("call_log", system);
		// The odd width of 37 makes slot 0's texture width enough to prove it is Anna's own photo.
		BufferedImage image = new BufferedImage(37, 29, BufferedImage.TYPE_INT_RGB);
		Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), ANNA_RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		system.addContact("Anna", png.toByteArray(), "555-0101");
		// Ben has two numbers; numberChosenOnTheContactScreenIsTheOneATapCalls picks the second
		// one.
		system.addContact("Ben", null, "555-0102", "555-0199");
		system.addContact("Cleo", null, "555-0103");
		system.addContact("Dora", null, "555-0104");
		// AsyncTasks run on the calling thread, so loading finishes during the looper idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		// One second of looper time lets delayed loading and drawing work run before the widget is
		// read.
		idle(Duration.ofSeconds(1));
		activity = controller.get();
		widget = activity.contact42View;
	}

	@After
	public void tearDown() {
		// the widget's stored rows outlive the test otherwise
		controller.destroy();
	}

	@Test
	public void firstSystemContactsFillTheirSlotsWithPhotosAndNames() throws Exception {
		// Anna's own photo, built-in photos for the two without one, the frame's own texture beyond
		assertEquals(37, texture(widget.model, 0).getWidth());
		// Robolectric shadows record the resource a bitmap was decoded from, which is what
		// identifies built-in images here.
		assertTrue(description(texture(widget.model, 1)).contains("drawable/photo"));
		assertTrue(description(texture(widget.model, 2)).contains("drawable/photo"));
		assertTrue(description(texture(widget.model, 3)).contains("drawable/group04"));
		// Only three slots are filled, even though four contacts exist.
		for (int slot = 0; slot < 3; slot++) {
			assertNotNull(texture(widget.nameRing, slot));
		}
		assertNull(texture(widget.nameRing, 3));
	}

	@Test
	public void tapRunsTheSingleClickActionAndDoubleTapTheDoubleClickOne() {
		// Under the default single-click action, a tap on Anna's slot calls her first number.
		tap(0);
		idle(Duration.ofSeconds(1));
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:555-0101", call.getDataString());

		// Two quick taps on the same slot count as a double tap. The default double-click action
		// opens SettingActivity for widget id -100.
		tap(1);
		tap(1);
		idle(Duration.ofSeconds(1));
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals(-100, settings.getIntExtra("from_widget_id", 0));
		// The double tap starts only the settings screen, not the single-click call as well.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void changedSingleClickSettingChangesWhatATapDoes() {
		// Single-click value "2" turns a tap into an SMS to the slot's number; slot 2 holds Cleo.
		Intent message = tapUnder("2", 2);
		assertEquals(Intent.ACTION_SENDTO, message.getAction());
		assertEquals("smsto:555-0103", message.getDataString());
	}

	@Test
	public void contactRemovedFromTheWidgetEmptiesItsSlotAndATapThereStartsThePick() throws Exception {
		// Asks to remove Ben, in group 1, from widget -100; the positive button confirms.
		Intent remove = new Intent(activity, RemoveContactDialog.class).putExtra("from_widget_id", -100)
				.putExtra("from_group_index", 1);
		RemoveContactDialog dialog = Robolectric.buildActivity(RemoveContactDialog.class, remove).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(Duration.ofSeconds(1));
		assertTrue(dialog.isFinishing());
		// The emptied slot falls back to the frame's own texture and loses its name; slot 2 keeps
		// its name.
		assertTrue(description(texture(widget.model, 1)).contains("drawable/group02"));
		assertNull(texture(widget.nameRing, 1));
		assertNotNull(texture(widget.nameRing, 2));

		// A tap on an empty slot starts the contact pick for that widget and slot.
		tap(1);
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(FakePickContactActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals(-100, pick.getIntExtra("from_widget_id", 0));
		assertEquals(1, pick.getIntExtra("from_group_index", 0));
	}

	@Test
	public void launcherStartedWidgetTakesTheFirstSystemContactsForItsId() {
		Contact42View started = launch(4711);
		try {
			// The init bundle's memory flag turns this static on; finally turns it off because it
			// would outlive the test.
			assertTrue(ResidentMemoryConfig.residentMemory);
			List names = new ArrayList();
			for (int slot = 0; slot < 4; slot++) {
				ContactBean bean = started.contactService.getContactBySlot(slot);
				names.add(bean == null ? null : bean.getDisplayName());
			}
			assertEquals(Arrays.asList("Anna", "Ben", "Cleo", null), names);
		} finally {
			ResidentMemoryConfig.residentMemory = false;
			// onRemove followed by onDelete drops the widget's stored rows.
			started.onRemove();
			started.onDelete();
		}
	}

	@Test
	public void removedLauncherWidgetLeavesTheOthersTheirLight() throws Exception {
		// Launch, remove, launch: removing one widget must not recycle the light texture that the
		// kept widget and the newly added widget use.
		Contact42View kept = launch(4712);
		Contact42View removed = launch(4711);
		removed.onRemove();
		removed.onDelete();
		Contact42View added = launch(4713);
		try {
			assertFalse(texture(kept.lightModel, 0).isRecycled());
			assertFalse(texture(added.lightModel, 0).isRecycled());
		} finally {
			ResidentMemoryConfig.residentMemory = false;
			for (Contact42View started : new Contact42View[] { kept, added }) {
				started.onRemove();
				started.onDelete();
			}
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void contactScreenShowsTheContactsOwnPhotoFramedByItsBlurredCopy() {
		// Single-click value "3" makes a tap open ContactInfoActivity for slot 0, which is Anna.
		View frame = Robolectric.buildActivity(ContactInfoActivity.class, tapUnder("3", 0)).setup().get()
				.findViewById(R.id.photoLayout);
		// Duration.ZERO runs only work that is already due, without moving the clock.
		idle(Duration.ZERO);
		View screen = frame.getRootView();
		Bitmap drawn = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(drawn));
		int[] at = new int[2];
		frame.getLocationInWindow(at);
		// Window y of the frame's vertical middle, shared by both pixel probes.
		int middle = at[1] + frame.getHeight() / 2;
		// the photo itself in the middle, its blurred copy at the frame's edge
		assertEquals(ANNA_RED, drawn.getPixel(at[0] + frame.getWidth() / 2, middle));
		// Two pixels in from the frame's left edge, where the blurred copy shows.
		int edge = drawn.getPixel(at[0] + 2, middle);
		assertNotEquals(ANNA_RED, edge);
		// blurring a plain colour keeps it, up to the copy's 16-bit colours
		assertEquals(Color.red(ANNA_RED), Color.red(edge), 8);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void textTooWideAtSize21ButNotAt20IsDrawnWholeAndCentred() {
		String text = "Alexandria Montgomery, Bartholomew Fitzgerald";
		Paint paint = new Paint();
		paint.setTextSize(20);
		// The box is set midway between the text's widths at sizes 20 and 21, so the text fits at
		// 20 but not at 21.
		float box = paint.measureText(text);
		paint.setTextSize(21);
		box = (box + paint.measureText(text)) / 2;
		Bitmap drawn = TextBitmapUtils.renderTextInBox(activity, text, box, 30);
		// Both start at the width, as a value no real column can reach.
		int left = drawn.getWidth();
		int right = drawn.getWidth();
		for (int x = 0; x < drawn.getWidth(); x++) {
			for (int y = 0; y < drawn.getHeight(); y++) {
				// the text is white, its shadow black
				if (Color.red(drawn.getPixel(x, y)) > 200 && Color.alpha(drawn.getPixel(x, y)) > 200) {
					left = Math.min(left, x);
					// x only grows, so the last hit sets right to the gap after the rightmost
					// bright column. On a 200 px bitmap with bright columns 5 to 193, left is 5
					// and right is 6.
					right = drawn.getWidth() - 1 - x;
				}
			}
		}
		// A small left gap shows the text was not clipped. right >= left - 1 keeps the right gap
		// from falling below the left one by more than one pixel.
		assertTrue(left + " " + right, left < 10 && right >= left - 1);
	}

	@Test
	public void changePhotoScreenOfAnHdContactChecksItsItemAndBackClosesIt() throws Exception {
		// The first HD photo is square, the second is not.
		int[][] sides = { { 40, 40 }, { 30, 50 } };
		for (int hd = 0; hd < 2; hd++) {
			// the saved HD photo, as ChangePhotoDirActivity tells the widget of it
			File file = new File(activity.getFilesDir(), "hd" + hd + ".png");
			ImageIO.write(new BufferedImage(sides[hd][0], sides[hd][1], BufferedImage.TYPE_INT_RGB), "png", file);
			ContactBean changed = new ContactBean();
			changed.setRawId(0);
			// Source 3 marks the photo as a saved HD photo, and its path goes with it.
			changed.setPhotoSource(3);
			changed.setPhotoPath(file.getPath());
			activity.sendBroadcast(new Intent("com.elrilia.nextlauncher.widget.contact.ACTION_CHANGE_PHOTO_RESULT")
					.putExtra("from_widget_id", -100).putExtra("change_contact_photo_bean", changed));
			idle(Duration.ofSeconds(1));

			ChangePhotoDirActivity dir = Robolectric.buildActivity(ChangePhotoDirActivity.class, tapUnder("5", 0))
					.setup().get();
			// The first file is expected to check item 2, the second item 3.
			assertTrue(((PhotoDirItem) dir.items.get(2 + hd)).selected);
			dir.onBackPressed();
			assertTrue(dir.isFinishing());
		}
		// a contact of no known photo source has no item checked
		ContactBean unknown = new ContactBean();
		// This bean carries only a contact id and no photo source, and it comes without a widget
		// id; the screen must still open and close.
		unknown.setContactId(widget.contactService.getContactBySlot(0).getContactId());
		ChangePhotoDirActivity dir = Robolectric.buildActivity(ChangePhotoDirActivity.class,
				new Intent().putExtra("pick_contact_bean", unknown)).setup().get();
		dir.onBackPressed();
		assertTrue(dir.isFinishing());
	}

	@Test
	public void builtInPhotoChosenForAContactIsStoredAndShownOnItsSlot() throws Exception {
		// Anna shows her own photo until a built-in one is chosen
		ContactBean anna = widget.contactService.getContactBySlot(0);
		ChangePhotoDirActivity dir = Robolectric.buildActivity(ChangePhotoDirActivity.class,
				new Intent(activity, ChangePhotoDirActivity.class).putExtra("from_widget_id", -100)
						.putExtra("pick_contact_bean", anna)).setup().get();
		((GridView) dir.findViewById(R.id.photoGridView)).performItemClick(null, 1, 1);
		IntentForResult toPhotos = shadowOf(dir).getNextStartedActivityForResult();
		ChangePhotoActivity photos = Robolectric.buildActivity(ChangePhotoActivity.class, toPhotos.intent)
				.setup().get();
		((GridView) photos.findViewById(R.id.photoGridView)).performItemClick(null, 4, 4);
		photos.onBackPressed();
		shadowOf(dir).receiveResult(toPhotos.intent, shadowOf(photos).getResultCode(),
				shadowOf(photos).getResultIntent());
		idle(Duration.ofSeconds(1));

		List rows = new ArrayList();
		Cursor c = new WidgetContactStore(activity, -100).queryByWidget();
		while (c.moveToNext())
			rows.add(Arrays.asList(c.getInt(2), c.getInt(3), c.getString(4)));
		c.close();
		assertTrue(rows.toString(), rows.contains(Arrays.asList(0, 2, "photo05")));
		assertEquals(2, anna.getPhotoSource());
		assertEquals("photo05", anna.getPhotoResName());
		assertTrue(description(texture(widget.model, 0)).contains("drawable/photo05"));
	}

	@Test
	public void numberChosenOnTheContactScreenIsTheOneATapCalls() {
		ActivityController<ContactInfoActivity> info = Robolectric.buildActivity(ContactInfoActivity.class,
				new Intent(activity, ContactInfoActivity.class).putExtra("from_widget_id", -100)
						.putExtra("pick_contact_bean", widget.contactService.getContactBySlot(1))).setup();
		idle(Duration.ZERO);
		ListView numbers = (ListView) info.get().findViewById(R.id.numberListView);
		assertEquals(2, numbers.getChildCount());
		TextView second = (TextView) numbers.getChildAt(1).findViewById(R.id.numberTextView);
		assertEquals("555-0102", ((TextView) numbers.getChildAt(0).findViewById(R.id.numberTextView)).getText()
				.toString());
		assertEquals("555-0199", second.getText().toString());
		second.performClick();
		// The screen is paused and stopped before the widget is tapped, as when the user leaves
		// it.
		info.pause().stop();
		idle(Duration.ZERO);

		tap(1);
		idle(Duration.ofSeconds(1));
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:555-0199", call.getDataString());
	}

	/**
	 * Creates a widget the way a launcher does: create3DWidget with the init bundle, then onStart
	 * with its id, then one second of looper time.
	 */
	private Contact42View launch(int widgetId) {
		Bundle init = new Bundle();
		init.putBoolean("gowidget_pemanent_memory", true);
		Contact42View started = (Contact42View) MainActivity.create3DWidget(activity.getApplicationContext(),
				GLLayoutInflater.from(activity), init);
		Bundle start = new Bundle();
		start.putInt("gowidget_Id", widgetId);
		started.onStart(start);
		idle(Duration.ofSeconds(1));
		return started;
	}

	/**
	 * What a tap on the slot starts under the given single-click action.
	 */
	private Intent tapUnder(String singleClick, int slot) {
		// Stores the value, then broadcasts setting type 3 so the widget rereads its single-click
		// action before the tap.
		new SettingPrefs(activity, "common_setting").putString("setting_single_click_value", singleClick);
		activity.sendBroadcast(new Intent("com.elrilia.nextlauncher.widget.contact.ACTION_SETTING_CHANGE")
				.putExtra("setting_type", 3));
		idle(Duration.ZERO);
		tap(slot);
		idle(Duration.ofSeconds(1));
		// Null when the tap started nothing.
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * A tap at the centre of a slot: slots 0-3 are the top row of the model, 4-7 the bottom one,
	 * 116 model units apart.
	 */
	private void tap(int slot) {
		float scale = AbsMs3dView.MODEL_SCALE;
		// For example, slot 5 gives 5 % 4 = 1, so x = centre + scale × (-174 + 116) = centre - 58
		// × scale. Being in the bottom row, its y = centre + 58 × scale.
		float x = widget.getWidth() / 2f + scale * (-174 + 116 * (slot % 4));
		// Screen y grows downward, so the top row lies above the centre.
		float y = widget.getHeight() / 2f - scale * (slot < 4 ? 86 : -58);
		long now = SystemClock.uptimeMillis();
		widget.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// A DOWN and an UP 50 ms apart at the same point form a short tap.
		widget.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(Duration.ZERO);
	}

	private static void idle(Duration duration) {
		// Runs the main-looper tasks that fall due within the duration, moving the clock forward
		// by it.
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	private static String description(Bitmap bitmap) {
		return shadowOf(bitmap).getDescription();
	}

	/**
	 * Reads the private AnimatedModel.model, then Mesh.textures on it. Returns null when there is
	 * no texture array or no texture at that part.
	 */
	private static Bitmap texture(AnimatedModel component, int part) throws Exception {
		Field model = AnimatedModel.class.getDeclaredField("model");
		model.setAccessible(true);
		Field textures = Mesh.class.getDeclaredField("textures");
		textures.setAccessible(true);
		Texture[] all = (Texture[]) textures.get(model.get(component));
		return all == null || all[part] == null ? null : all[part].getBitmap();
	}
}
