/*
 * Holds one contact's ids, display name, photo settings and phone list, and carries them across
 * processes as a Parcelable. The three bitmap loaders branch on photoSource: a named drawable, an
 * image file, or the contacts provider. Provider lookups fall back from the photo stream to the
 * DATA15 blob of photoDataId and then to the bundled "photo_sketch" drawable. A file that fails to
 * decode sets photoSource to 1, so later calls on the same object go straight to the provider.
 * writeToParcel and ContactBeanCreator.readContactBean must agree field by field.
 */
package com.elrilia.nextlauncher.widget.contact.bean;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.util.Log;

import com.elrilia.nextlauncher.widget.contact.business.ContactDataHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

public class ContactBean implements Parcelable {

	int contactId;
	int rawId;

	String displayName;

	// photoSource == 3 时，头像文件的路径
	String photoPath;
	// photoSource == 2 时，头像的 drawable 资源名
	String photoResName;

	int extra;

	int state;

	int rank;

	// photo source: 1 contact photo, 2 drawable named photoResName, 3 file at photoPath
	int photoSource;

	// id of the data row whose data15 column holds the contact photo
	int photoDataId;

	String lookupKey;

	// with photoSource 3: 1 for a square HD photo, 2 for a full-screen one, -1 unset
	int hdPhotoType = -1;

	public String getLookupKey() {
		return lookupKey;
	}

	public void setLookupKey(String lookupKey) {
		this.lookupKey = lookupKey;
	}

	/**
	 * Holds PhoneBean elements, which sharesPhoneWith and getPrimaryPhone cast each element to.
	 */
	List phones;

	/**
	 * ContactBeanCreator rebuilds instances by assigning these package-private fields directly.
	 */
	public static final Parcelable.Creator CREATOR = new ContactBeanCreator();
	// on API 19 and later the loader is asked for the photo as a further fallback
	public static final boolean isKitKatOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

	public ContactBean() {
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Values are read back by position, so this order must match readContactBean exactly;
		// adding a field on one side only shifts every later value.
		dest.writeInt(contactId);
		dest.writeInt(rawId);
		dest.writeString(displayName);
		dest.writeInt(photoSource);
		dest.writeInt(photoDataId);
		dest.writeString(photoPath);
		dest.writeString(photoResName);
		dest.writeInt(state);
		dest.writeInt(rank);
		dest.writeInt(extra);
		dest.writeString(lookupKey);
		// The typed list comes back through PhoneBean.CREATOR into a fresh ArrayList on the
		// reading side.
		dest.writeTypedList(phones);
		dest.writeInt(hdPhotoType);
	}

	public int getHdPhotoType() {
		return hdPhotoType;
	}

	public void setHdPhotoType(int hdPhotoType) {
		this.hdPhotoType = hdPhotoType;
	}

	public int getRawId() {
		return rawId;
	}

	public void setRawId(int id) {
		rawId = id;
	}

	public int getContactId() {
		return contactId;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public List getPhones() {
		return phones;
	}

	/**
	 * The reference is dropped after clearing, so getPhones returns null afterwards and
	 * getPrimaryPhone returns null.
	 */
	public void clearPhones() {
		if (phones != null) {
			phones.clear();
			phones = null;
		}
	}

	public void setPhones(List phones) {
		this.phones = phones;
	}

	public int getPhotoSource() {
		return photoSource;
	}

	public void setPhotoSource(int photoSource) {
		this.photoSource = photoSource;
	}

	public int getPhotoDataId() {
		return photoDataId;
	}

	public void setPhotoDataId(int photoDataId) {
		this.photoDataId = photoDataId;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getPhotoResName() {
		return photoResName;
	}

	public void setPhotoResName(String photoResName) {
		this.photoResName = photoResName;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	// reportedSource[0] receives where the photo came from: 1 drawable, 2 contact photo, 3 file
	public Bitmap loadPhotoReportingSource(Context context, int[] reportedSource) {
		Bitmap photoBmp = null;
		// Without exactly one slot there is nowhere to report the source, so nothing is loaded.
		if (reportedSource == null || reportedSource.length != 1) {
			return photoBmp;
		}

		switch (this.photoSource) {
		// Source 1 breaks out of the switch and falls through to the provider lookup below it.
		case 1:
			break;

		case 2:
			Resources r = context.getResources();
			photoBmp = BitmapFactory.decodeResource(r,
					r.getIdentifier(photoResName, "drawable", context.getPackageName()));
			reportedSource[0] = 1;
			return photoBmp;

		case 3:
			photoBmp = decodePhotoFile(context, photoPath);
			if (photoBmp != null) {
				reportedSource[0] = 3;
				return photoBmp;
			}
			// Once the file fails, the object is switched to the contact photo for this and every
			// later load, and the new value is written on the next parcel.
			this.photoSource = 1;
			break;

		default:
			return photoBmp;
		}

		Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(
				context.getContentResolver(), contactUri);
		// openContactPhotoInputStream returns null when the contact has no photo, and decodeStream
		// then returns null, which sends control to the next fallback.
		photoBmp = BitmapFactory.decodeStream(is);
		reportedSource[0] = 2;
		if (photoBmp == null) {
			// Reads the photo bytes stored in the DATA15 column of the data row photoDataId.
			photoBmp = loadPhotoByDataId(context, photoDataId);
			reportedSource[0] = 2;
		}
		if (photoBmp == null) {
			Resources r = context.getResources();
			// Last resort is the bundled sketch drawable, reported as 1 like any other drawable.
			photoBmp = BitmapFactory.decodeResource(r,
					r.getIdentifier("photo_sketch", "drawable", context.getPackageName()));
			reportedSource[0] = 1;
		}
		return photoBmp;
	}

	public Bitmap loadThumbnail(Context context) {
		Bitmap photoBmp = null;
		switch (photoSource) {
		case 1:
			break;

		case 2:
			Resources res = context.getResources();
			int photoResId = res.getIdentifier(photoResName, "drawable", context.getPackageName());
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// Requests a subsampled decode of the drawable, giving a smaller bitmap than the
			// full-size path in loadPhotoReportingSource.
			opt.inSampleSize = 3;
			return BitmapFactory.decodeResource(res, photoResId, opt);

		case 3:
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 4; // 按原始图像1/4的边长解码
			// For example, a 400x300 file decodes at 100x75 with inSampleSize 4.
			Bitmap srcBmp = BitmapFactory.decodeFile(photoPath, opts);
			if (srcBmp != null) {
				int width = srcBmp.getWidth();
				int height = srcBmp.getHeight();
				// Crops a square from the top-left corner using the shorter side, so 100x75
				// becomes 75x75 at (0,0).
				if (width > height) {
					photoBmp = Bitmap.createBitmap(srcBmp, 0, 0, height, height);
				} else {
					photoBmp = Bitmap.createBitmap(srcBmp, 0, 0, width, width);
				}
			}

			if (photoBmp == null) {
				// A missing or undecodable file switches this object to the contact photo, as in
				// loadPhotoReportingSource.
				photoSource = 1;
			} else {
				return photoBmp;
			}
			break;

		default:
			// An unrecognised photoSource returns null without trying the provider.
			return photoBmp;
		}

		Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(
				context.getContentResolver(), contactUri);
		photoBmp = BitmapFactory.decodeStream(is);
		if (photoBmp == null) {
			photoBmp = loadPhotoByDataId(context, photoDataId);
		}
		if (photoBmp == null) {
			Resources res = context.getResources();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 3;
			photoBmp = BitmapFactory.decodeResource(res,
					res.getIdentifier("photo_sketch", "drawable", context.getPackageName()), opts);
		}
		return photoBmp;
	}

	public Bitmap loadPhotoWithLoader(Context context, ContactDataHandler loader) {
		Bitmap photoBmp = null;
		switch (photoSource) {
		case 1:
			break;

		case 2:
			Resources res = context.getResources();
			int photoResId = res.getIdentifier(photoResName, "drawable", context.getPackageName());
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inSampleSize = 3;
			return BitmapFactory.decodeResource(res, photoResId, opt);

		case 3:
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 4; // 按原始图像1/4的边长解码
			Bitmap srcBmp = BitmapFactory.decodeFile(photoPath, opts);
			if (srcBmp != null) {
				int width = srcBmp.getWidth();
				int height = srcBmp.getHeight();
				if (width > height) {
					photoBmp = Bitmap.createBitmap(srcBmp, 0, 0, height, height);
				} else {
					photoBmp = Bitmap.createBitmap(srcBmp, 0, 0, width, width);
				}
			}

			if (photoBmp == null) {
				photoSource = 1;
			} else {
				return photoBmp;
			}
			break;

		default:
			return null;
		}

		Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		InputStream is = null;
		// Here exceptions from opening or decoding are caught and logged, and the stream is closed
		// in every case.
		try {
			is = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
					contactUri);
			photoBmp = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// ignored
				}
			}
		}
		// The loader is used only on API 19 and later, and only when the stream gave no bitmap; it
		// gets the same contact URI before the DATA15 lookup is tried.
		if (photoBmp == null && isKitKatOrLater) {
			photoBmp = loader.loadPhoto(contactUri);
		}
		if (photoBmp == null) {
			photoBmp = loadPhotoByDataId(context, photoDataId);

		}
		if (photoBmp == null) {
			Resources res = context.getResources();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 3;
			photoBmp = BitmapFactory.decodeResource(res,
					res.getIdentifier("photo_sketch", "drawable", context.getPackageName()), opts);
		}
		return photoBmp;
	}

	public Bitmap decodePhotoFile(Context context, String filepath) {
		// The Context argument is not read, and failures are logged and returned as null.
		Bitmap photo = BitmapFactory.decodeFile(filepath);
		if (photo == null) {
			Log.e("ContactBean", "getPhotoFromFilePath fail! filepath = " + filepath);
		}
		return photo;
	}

	public Bitmap loadContactPhoto(Context context) {
		// Ignores photoSource entirely and always goes through the provider chain, with the sketch
		// fallback decoded at full size.
		Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		ContentResolver resolver = context.getContentResolver();
		InputStream photoIs = ContactsContract.Contacts.openContactPhotoInputStream(resolver, contactUri);
		Bitmap photoBmp = BitmapFactory.decodeStream(photoIs);
		if (photoBmp == null) {
			photoBmp = loadPhotoByDataId(context, photoDataId);

		}
		if (photoBmp == null) {
			Resources res = context.getResources();
			photoBmp = BitmapFactory
					.decodeResource(res, res.getIdentifier("photo_sketch", "drawable", context.getPackageName()));

		}
		return photoBmp;
	}

	public Bitmap loadPhotoByDataId(Context context, int dataId) {
		byte[] rawPhotoData = null;
		String[] projection = { ContactsContract.Data.DATA15 };
		// The int id is concatenated into the selection, so no selection arguments are needed;
		// matching on _ID yields at most one row.
		String selection = ContactsContract.Data._ID + " = " + dataId;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection,
					selection, null, null);
			// rawPhotoData stays null when there is no row, when the query throws (logged above)
			// or when the blob is empty, and the method then returns null.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				rawPhotoData = cursor.getBlob(0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		Bitmap photo = null;
		if (rawPhotoData != null) {
			photo = BitmapFactory.decodeByteArray(rawPhotoData, 0, rawPhotoData.length);
		}
		return photo;
	}

	/**
	 * Compares every pair of numbers with exact string equality, so "+1 555" and "1555" do not
	 * match; it returns true on the first equal pair.
	 */
	public boolean sharesPhoneWith(List otherPhones) {
		List myPhones = phones;

		for (Iterator i = myPhones.iterator(); i.hasNext();) {
			PhoneBean n1 = (PhoneBean) i.next();
			for (Iterator j = otherPhones.iterator(); j.hasNext();) {
				PhoneBean n2 = (PhoneBean) j.next();
				if (n1.getNumber().equals(n2.getNumber())) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Returns the number of the first entry flagged primary, or else the first entry's number;
	 * with [A, B(primary)] it returns B, and with [A, B] neither primary it returns A.
	 */
	public String getPrimaryPhone() {
		if (phones == null || phones.size() <= 0) {
			return null;
		}

		String primaryPhone = null;
		PhoneBean pb = null;

		for (Iterator ite = phones.iterator(); ite.hasNext();) {
			pb = (PhoneBean) ite.next();
			if (pb.isPrimary()) {
				primaryPhone = pb.getNumber();
				break;
			}
		}

		if (primaryPhone == null) {
			primaryPhone = ((PhoneBean) phones.get(0)).getNumber();
		}

		return primaryPhone;
	}

}
