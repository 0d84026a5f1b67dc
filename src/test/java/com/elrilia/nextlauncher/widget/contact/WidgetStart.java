package com.elrilia.nextlauncher.widget.contact;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.providers.contacts.StandInContactsProvider;
import com.elrilia.nextlauncher.widget.contact.bean.ContactBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

/**
 * Starts the widget as a launcher does, over a few stand-in device contacts, and prints what each
 * of its eight slots shows. Not a test: run it with
 * mvn -B test -Dtest=WidgetStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetStart {

	@Test
	public void start() throws Exception {
		StandInContactsProvider contacts = Robolectric.setupContentProvider(StandInContactsProvider.class,
				"com.android.contacts");
		// The same provider also answers the call_log authority, so call-log queries reach it
		// instead of failing.
		ShadowContentResolver.registerProviderInternal("call_log", contacts);
		contacts.addContact("Alice Martin", photo(0xE53935), "555-0101");
		// Bob has two numbers and no photo, and Carol has one number and no photo, so the slots
		// show different photo cases.
		contacts.addContact("Bob Chen", null, "555-0102", "555-0199");
		contacts.addContact("Carol Diaz", null, "555-0103");

		// AsyncTasks queue here and run only on runAll, which lets each round finish background
		// work before the looper handles its results.
		PausedExecutorService executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Twenty rounds give 10 s of simulated looper time, plus 50 ms of real sleep each for any
		// plain threads to catch up.
		for (int i = 0; i < 20; i++) {
			executor.runAll();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(50);
		}

		Contact42View widget = activity.contact42View;
		System.out.println("Widget " + widget.widgetId + " shows:");
		for (int slot = 0; slot < 8; slot++) {
			// With no contactService every slot prints as empty rather than throwing.
			ContactBean bean = widget.contactService == null ? null : widget.contactService.getContactBySlot(slot);
			if (bean == null) {
				System.out.println("  slot " + slot + ": empty");
			} else {
				System.out.println("  slot " + slot + ": " + bean.getDisplayName() + ", " + bean.getPrimaryPhone()
						+ ", photo " + photoSource(bean));
			}
		}
	}

	private static String photoSource(ContactBean bean) {
		switch (bean.getPhotoSource()) {
		case 1:
			// A photo data id of 0 means the system has no photo for the contact, so the label
			// names the sketch fallback.
			return bean.getPhotoDataId() != 0 ? "the system's contact photo" : "photo_sketch (no system photo)";
		case 2:
			return "built-in " + bean.getPhotoResName();
		case 3:
			return "HD file " + bean.getPhotoPath();
		default:
			return "none";
		}
	}

	/**
	 * Fills a 48x48 image pixel by pixel with one colour and returns it encoded as PNG bytes, the
	 * form addContact accepts as a photo.
	 */
	private static byte[] photo(int rgb) throws Exception {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 48; y++) {
			for (int x = 0; x < 48; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
