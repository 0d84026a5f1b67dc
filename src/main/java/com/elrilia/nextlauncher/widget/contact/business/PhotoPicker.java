package com.elrilia.nextlauncher.widget.contact.business;

import android.content.Context;

import com.elrilia.nextlauncher.widget.contact.bean.ContactBean;

import java.security.SecureRandom;
import java.util.List;

public class PhotoPicker {

	public static final String[] photoNames = { "photo01", "photo02",
			"photo03", "photo04", "photo05", "photo06", "photo07", "photo08",
			"photo09", "photo10" };

	private Context context;

	public PhotoPicker(Context context) {
		this.context = context;
	}

	public String pickUnusedPhoto(List contacts) {
		int length = photoNames.length;
		int random = randomIndex();
		for (int i = 0; i < length; i++) {
			String photoName = photoNames[(i + random) % length];
			if (!isPhotoUsed(photoName, contacts)) {
				return photoName;
			}
		}
		// every photo is taken, fall back to a random one
		return photoNames[randomIndex()];
	}

	private boolean isPhotoUsed(String photoName, List contacts) {
		if (contacts != null) {
			int size = contacts.size();
			for (int j = 0; j < size; j++) {
				ContactBean bean = (ContactBean) contacts.get(j);
				if (bean.getPhotoSource() == 2
						&& photoName.equals(bean.getPhotoResName())) {
					return true;
				}
			}
		}
		return false;
	}

	private int randomIndex() {
		return new SecureRandom().nextInt(photoNames.length);
	}
}
