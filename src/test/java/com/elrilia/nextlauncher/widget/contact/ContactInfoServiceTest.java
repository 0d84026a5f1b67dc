package com.elrilia.nextlauncher.widget.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.provider.ContactsContract.Contacts;
import android.util.Base64;

import com.android.providers.contacts.StandInContactsProvider;
import com.elrilia.nextlauncher.widget.contact.business.ContactDataHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactInfoServiceTest {
	// a 1x1 PNG
	static final byte[] png = Base64.decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0);

	Application app;
	StandInContactsProvider system;
	IBinder binder;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		system = Robolectric.setupContentProvider(StandInContactsProvider.class, "com.android.contacts");
		// The binder comes from a service that was only created, not bound, and the tests share
		// it.
		binder = Robolectric.buildService(ContactInfoService.class).create().get().onBind(new Intent());
	}

	Uri contact(long id) {
		// A contact's content URI is built from the id that addContact returns.
		return ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
	}

	@Test
	public void photoCrossesTheBinderThroughTheProxy() throws Exception {
		long ann = system.addContact("Ann", png, "111");
		long bob = system.addContact("Bob", null, "222");
		IContactInfoService proxy = new ContactInfoServiceProxy(binder);
		Bitmap photo = proxy.getBitmap(contact(ann));
		// The photo comes back decoded, as a bitmap one pixel wide.
		assertEquals(1, photo.getWidth());
		// A contact without a photo and a null URI both give null, not an exception.
		assertNull(proxy.getBitmap(contact(bob)));
		assertNull(proxy.getBitmap(null));
	}

	@Test
	public void dataHandlerLoadsPhotosFromTheBoundService() {
		long ann = system.addContact("Ann", png, "111");
		Intent intent = new Intent(app, ContactInfoService.class);
		// Any bindService for this intent now connects to the service's own binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, ContactInfoService.class), binder);
		ContactDataHandler handler = new ContactDataHandler(app, 41, null);
		// Idling lets the connection callback run, so the handler is bound before loadPhoto.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(handler.loadPhoto(contact(ann)));
	}
}
