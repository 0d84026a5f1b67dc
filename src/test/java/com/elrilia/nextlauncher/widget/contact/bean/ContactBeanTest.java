/*
 * Checks that a ContactBean survives a real Parcel round trip inside an Intent extra, the way the
 * screens pass it between each other. parcel writes the Intent out and rewinds the parcel, so
 * Intent.CREATOR rebuilds a separate copy and ContactBean's own parcelling code is exercised.
 */
package com.elrilia.nextlauncher.widget.contact.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ContactBeanTest {

	@Test
	public void parcelKeepsTheSelectedPhone() {
		ContactBean bean = new ContactBean();
		bean.setContactId(5);
		bean.setRawId(2);
		bean.setDisplayName("Ann");
		bean.setPhotoSource(2);
		bean.setPhotoResName("photo03");
		PhoneBean home = new PhoneBean("111", Phone.TYPE_HOME);
		PhoneBean mobile = new PhoneBean("222", Phone.TYPE_MOBILE);
		// Only the second phone is selected; the copy must report it as primary ("222") and as
		// default, while the first stays non-default.
		mobile.setSelected(true);
		bean.setPhones(new ArrayList(Arrays.asList(home, mobile)));

		// through an Intent extra, as the screens pass it
		Intent intent = new Intent().putExtra("pick_contact_bean", bean);
		// Rebuilding from the parcel means the bean is a new object made by ContactBean's
		// unparcelling, not the instance put in.
		intent = Intent.CREATOR.createFromParcel(parcel(intent));
		// Without the app's class loader the extras could not resolve ContactBean when they are
		// unparcelled.
		intent.setExtrasClassLoader(ContactBean.class.getClassLoader());
		ContactBean copy = (ContactBean) intent.getParcelableExtra("pick_contact_bean");
		assertEquals(Arrays.asList(5, 2, "Ann", 2, "photo03"), Arrays.asList(copy.getContactId(), copy.getRawId(),
				copy.getDisplayName(), copy.getPhotoSource(), copy.getPhotoResName()));
		assertEquals("222", copy.getPrimaryPhone());
		PhoneBean first = (PhoneBean) copy.getPhones().get(0);
		assertEquals(Arrays.asList("111", Phone.TYPE_HOME), Arrays.asList(first.getNumber(), first.type));
		assertFalse(first.isDefault());
		assertTrue(((PhoneBean) copy.getPhones().get(1)).isDefault());
	}

	static android.os.Parcel parcel(Intent intent) {
		android.os.Parcel p = android.os.Parcel.obtain();
		intent.writeToParcel(p, 0);
		// Reading starts where the position points; without the rewind, createFromParcel would
		// start at the end of the written data.
		p.setDataPosition(0);
		return p;
	}
}
