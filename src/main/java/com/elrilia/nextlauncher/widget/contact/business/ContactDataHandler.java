/*
 * Keeps one widget's list of chosen contacts in step with the system contacts provider and the
 * widget's own store. The constructor registers a content observer and broadcast receivers and, on
 * KitKat and later, binds the photo service; release undoes all of these and is the only place
 * they are undone. syncContacts rebuilds the in-memory list from stored rows and drops rows whose
 * system contact is gone. On first run it instead seeds three contacts from the provider. Phone
 * selection writes the chosen number back to the store through updateActivationNumber and mirrors
 * it in the bean's lookup key. Changes reach the widget through ContactCallback and through
 * broadcasts tagged with the widget id, and delayed updates are debounced on the handler.
 */
package com.elrilia.nextlauncher.widget.contact.business;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import com.elrilia.nextlauncher.widget.contact.ContactInfoService;
import com.elrilia.nextlauncher.widget.contact.IContactInfoService;
import com.elrilia.nextlauncher.widget.contact.bean.ContactBean;
import com.elrilia.nextlauncher.widget.contact.bean.PhoneBean;
import com.elrilia.nextlauncher.widget.contact.data.SystemContactProvider;
import com.elrilia.nextlauncher.widget.contact.data.WidgetContactStore;
import com.elrilia.nextlauncher.widget.contact.data.WidgetInitStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContactDataHandler {
	/**
	 * Gates binding of ContactInfoService; below KitKat photoLoader is never bound here, so
	 * loadPhoto returns null.
	 */
	public static final boolean supportsKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	/**
	 * Read by index in loadContactDetails: 0 display name, 1 has-phone flag, 2 photo id.
	 */
	private static final String[] basicProjection = new String[] { ContactsContract.Data.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.PHOTO_ID };
	/**
	 * loadSystemContacts reads this by index (0 id, 1 name, 2 has-phone flag, 3 photo id), while
	 * buildContact looks the same columns up by name.
	 */
	private static final String[] contactProjection = new String[] { ContactsContract.Data._ID,ContactsContract.Data.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.PHOTO_ID };
	private static final String[] versionProjection = new String[] { RawContacts.CONTACT_ID,RawContacts.VERSION };
	/**
	 * buildPhones reads these by column name; loadPhones uses its own two-column projection
	 * instead.
	 */
	private static final String[] phoneProjection = new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE};
	int widgetId;
	/**
	 * Raw list of ContactBean holding the widget's current contacts; the writers in this class
	 * change it inside synchronized(this).
	 */
	List contacts;
	Context context;
	ContactCallback listener;
	private ContactActionReceiver actionReceiver;
	private PackageReceiver packageReceiver;
	/**
	 * Built during field initialisation with a Handler for the constructing thread, so that thread
	 * needs a Looper.
	 */
	public ContentObserver contactObserver = new ContactChangeObserver(this,
			new Handler());
	/**
	 * Receives the debounced messages 1 (provider change), 2 (uri update) and 3 (contact update);
	 * they are handled by ContactMessageHandler.
	 */
	Handler handler;
	/**
	 * Stays null until assigned outside this class; loadPhoto checks for null before every call.
	 */
	IContactInfoService photoLoader;
	private ServiceConnection serviceConnection;
	private PhotoPicker photoPicker;
	/**
	 * Per-widget persisted rows; add and remove change the in-memory list only after the matching
	 * store call succeeds.
	 */
	WidgetContactStore contactStore;
	public ContactDataHandler(Context context,int widgetId,ContactCallback listener){
		// Assigned before the observer is registered below, so an early onChange never finds
		// owner.handler null.
		this.handler = new ContactMessageHandler(this);
		this.context = context;
		this.widgetId = widgetId;
		this.listener = listener;
		contacts = new ArrayList();
		photoPicker = new PhotoPicker(this.context);
		contactStore = new WidgetContactStore(context,widgetId);
		// notifyForDescendants is true, so a change to any URI under the contacts URI also
		// triggers onChange.
		context.getContentResolver().registerContentObserver(
				ContactsContract.Contacts.CONTENT_URI, true,
				contactObserver);
		registerReceivers();
		if(supportsKitKat){
			serviceConnection = new ContactServiceConnection(this);
			Intent intent = new Intent(context, ContactInfoService.class);
			context.bindService(intent, serviceConnection,Context.BIND_AUTO_CREATE);
		}
		Log.e("GWJ", "DataHandler init");
	}
	/**
	 * Every widget action goes to one ContactActionReceiver; the package-cleared filter needs the
	 * "package" data scheme because that broadcast carries a package URI, and without it the
	 * filter would not match.
	 */
	private void registerReceivers() {
		actionReceiver = new ContactActionReceiver(this);
		IntentFilter widgetFilter = new IntentFilter();
		widgetFilter.addAction("com.elrilia.nextlauncher.widget.contact.ACTION_PICK_CONTACT_RESULT");
		widgetFilter.addAction("com.elrilia.nextlauncher.widget.contact.ACTION_PICK_CONTACT_RESULT_BEAN");
		widgetFilter.addAction("com.elrilia.nextlauncher.widget.contact.ACTION_CHANGE_PHOTO_RESULT");
		widgetFilter.addAction("com.elrilia.nextlauncher.widget.contact.ACTION_MISSED_CALL_CHANGE");
		widgetFilter.addAction("com.elrilia.nextlauncher.widget.contact.ACTION_UNREAD_MESSAGE_CHANGE");
		widgetFilter.addAction("com.elrilia.nextlauncher.widget.contact.ACTION_SETTING_CHANGE");
		widgetFilter.addAction("com.elrilia.nextlauncher.widget.contact.ACTION_DELETE_CONTACT_RESULT");
		widgetFilter.addAction("com.elrilia.nextlauncher.widget.contact.ACTION_ACTIVATION_NUMBER_CHANGE");
		widgetFilter.addAction("com.elrilia.nextlauncher.widget.contact.ACTION_RESTORE_DATA");
		widgetFilter.addAction("com.elrilia.nextlauncher.widget.contact.ACTION_CLEAR_CONTACTS");
		context.registerReceiver(actionReceiver, widgetFilter);
		packageReceiver = new PackageReceiver(this);
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
        packageFilter.addDataScheme("package");
        context.registerReceiver(packageReceiver, packageFilter);
	}
	
	
	/**
	 * Each call starts a new ReloadContactsTask for this handler; calls are not coalesced.
	 */
	public void reloadContacts() {
		new ReloadContactsTask(this).execute();
	}
	
	/**
	 * Returns null when the service is not bound or the remote call throws.
	 */
	public Bitmap loadPhoto(Uri uri){
		if(photoLoader != null){
			try {
				return photoLoader.getBitmap(uri);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Holds the handler's lock for the whole run. Store cursor columns used: 1 contact id, 2 slot
	 * (kept as raw id), 3 photo source, 4 photo resource name, 5 selected phone number, 6 photo
	 * path.
	 */
	final void syncContacts(){
		synchronized (this) {
			WidgetInitStore initStore = new WidgetInitStore(context,widgetId);
			Cursor cursor = null;
			try {
				cursor = contactStore.queryByWidget();
				if (cursor != null && cursor.getCount() > 0) {
					String[] contactIds = new String[cursor.getCount()];
					cursor.moveToFirst();
					int index = 0;
					while (!cursor.isAfterLast()) {
						// First pass collects every stored id so all system data comes from one
						// batch of queries, not one query per row.
						contactIds[index] = String.valueOf(cursor.getInt(1));
						cursor.moveToNext();
						index++;
					}
					// 同步系统联系人；
					List contacts = loadContactsByIds(contactIds);
					// Second pass walks the same rows again, now able to check each one against
					// the fresh system data.
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						int contactId = cursor.getInt(1);
						int groupId = cursor.getInt(2);
						// 如果系统联系人中仍存在此联系人；
						if (containsContact(contacts, contactId)) {
							int photoSource = cursor.getInt(3);
							String photoResName = cursor.getString(4);
							String phoneNumber = cursor.getString(5);
							String photoPath = cursor.getString(6);
							ContactBean bean = new ContactBean();
							bean.setContactId(contactId);
							// The stored slot becomes the raw id, which getContactBySlot matches
							// against.
							bean.setRawId(groupId);
							bean.setPhotoSource(photoSource);
							bean.setPhotoResName(photoResName);
							bean.setPhotoPath(photoPath);
							// Phones are copied before selection, so selectPhoneNumber works on
							// the fresh system numbers; if the stored number is gone, the first
							// phone is chosen and written back.
							copyContactInfo(contacts, bean);
							selectPhoneNumber(bean,phoneNumber);
							// Appends to the field list, not the local contacts list of fresh
							// system data.
							this.contacts.add(bean);
							if(listener != null){
								listener.onContactChanged(bean, true);
							}
						} else {
							// Rows whose system contact vanished are deleted from the store and
							// never listed.
							contactStore.deleteByContactAndGroup(contactId,groupId);
						}
						cursor.moveToNext();
					}
					// Marks the widget initialised so a later empty store does not trigger seeding
					// again.
					if(!initStore.isInitialized())
						initStore.setInitialized(true);
				}else{
					// Seeding happens only the first time the store is empty; once the flag is
					// set, an empty store leaves the widget empty.
					if(!initStore.isInitialized()){
						loadSystemContacts();
						initStore.setInitialized(true);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}finally{
				if(cursor != null)
					cursor.close();
			}
		}
	}
	//同步系统联系人；
	private void loadSystemContacts(){
		// Sorted by the primary sort key ascending, so the seeded contacts are the first named
		// ones in the provider's order.
		Cursor cursor = context.getContentResolver().query(SystemContactProvider.contactsUri, contactProjection, null, null, ContactsContract.Data.SORT_KEY_PRIMARY + " asc");
		try {
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				int count = 0;
				// Stops after three successful adds or, at the bottom of the loop, when the cursor
				// runs out.
				while (count < 3) {
					int contactId = cursor.getInt(0);
					String displayName = cursor.getString(1);
					int hasPhone = cursor.getInt(2);
					int photoId = cursor.getInt(3);
					ContactBean bean = new ContactBean();
					bean.setContactId(contactId);
					// The slot is the count of successful adds, so seeded contacts take slots 0, 1
					// and 2 in order.
					bean.setRawId(count);
					// Unnamed contacts are skipped without using a slot.
					if (TextUtils.isEmpty(displayName)) {
						cursor.moveToNext();
						continue;
					}
					bean.setDisplayName(displayName.trim());
					// 没有头像时使用默认头像；
					int photoSource;
					// Source 1 when the contact has a photo row; otherwise source 2 with a default
					// picture not yet used by another contact.
					if (photoId > 0)
						photoSource = 1;
					else
						photoSource = 2;
					bean.setPhotoSource(photoSource);
					if (photoSource == 2) {
						String photoResName = pickUnusedPhoto();
						bean.setPhotoResName(photoResName);
					}
					// Phones, version and the slot count apply only after the store insert
					// succeeds; if the first insert fails, the next contact is built again with
					// raw id 0.
					if(addContact(bean)){
						if(hasPhone > 0){
							bean.setPhones(loadPhones(contactId));
							selectDefaultPhone(bean);
						}
						bean.setPhotoDataId(photoId);
						// The raw-contact version is kept in the bean's state.
						loadVersion(bean);
						count++;
						if (listener != null) {
							listener.onContactChanged(bean, true);
						}
					}
					if (!cursor.moveToNext()) {
						break;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("GWJ", ex.getLocalizedMessage(), ex);
		}finally{
			if(cursor != null)
				cursor.close();
		}
	}
	
	/**
	 * Marks every phone whose number equals phoneNumber exactly as selected, without writing to
	 * the store. If none match or the number is empty, it falls back to the first phone and writes
	 * it through updateActivationNumber, marking it only if the write succeeds. Example: stored
	 * "5551234" with phones ["555 1234", "5551234"] selects the second; stored "999" selects the
	 * first, after a store write.
	 */
	public void selectPhoneNumber(ContactBean bean,String phoneNumber){
		List phones = bean.getPhones();
		if(phones != null && phones.size() > 0){
			boolean hasSelected = false;
			if(!TextUtils.isEmpty(phoneNumber)){
				for(Iterator iterator = phones.iterator();iterator.hasNext();){
					PhoneBean phone = (PhoneBean)iterator.next();
					if(phone.getNumber().equals(phoneNumber)){
						phone.setSelected(true);
						bean.setLookupKey(phoneNumber);
						hasSelected = true;
						// Skips the deselect below for the matching phone.
						continue;
					}
					phone.setSelected(false);
				}
			} 
			if (!hasSelected) {
				PhoneBean phone = (PhoneBean)phones.get(0);
				if(contactStore.updateActivationNumber(bean, phone.getNumber())){
					phone.setSelected(true);
					bean.setLookupKey(phone.getNumber());
				}
				for (int i = 1; i < phones.size(); i++)
					((PhoneBean)phones.get(i)).setSelected(false);
			}
		}
	}
	/**
	 * Always chooses the first phone; if the store write fails, no phone is marked, the lookup key
	 * is unchanged, and the rest are still cleared.
	 */
	public void selectDefaultPhone(ContactBean bean){
		List phones = bean.getPhones();
		if(phones != null && phones.size() > 0){
			PhoneBean phone = (PhoneBean)phones.get(0);
			if(contactStore.updateActivationNumber(bean, phone.getNumber())){
				phone.setSelected(true);
				bean.setLookupKey(phone.getNumber());
			}
			for (int i = 1; i < phones.size(); i++)
				((PhoneBean)phones.get(i)).setSelected(false);
		}
	}
	
	/**
	 * Unlike selectPhoneNumber, the match is also written to the store; if that write fails, the
	 * first phone is tried instead.
	 */
	final void selectPhoneNumberChecked(ContactBean bean,String phoneNumber){
		List phones = bean.getPhones();
		if(phones != null && phones.size() > 0){
			boolean hasSelected = false;
			if(!TextUtils.isEmpty(phoneNumber)){
				for(Iterator iterator = phones.iterator();iterator.hasNext();){
					PhoneBean phone = (PhoneBean)iterator.next();
					if(phone.getNumber().equals(phoneNumber)){
						if(contactStore.updateActivationNumber(bean, phoneNumber)){
							phone.setSelected(true);
							bean.setLookupKey(phoneNumber);
							hasSelected = true;
						}
						continue;
					}
					phone.setSelected(false);
				}
			} 
			if (!hasSelected) {
				PhoneBean phone = (PhoneBean)phones.get(0);
				if(contactStore.updateActivationNumber(bean, phone.getNumber())){
					phone.setSelected(true);
					bean.setLookupKey(phone.getNumber());
				}
				for (int i = 1; i < phones.size(); i++)
					((PhoneBean)phones.get(i)).setSelected(false);
			}
		}
	}
	
	/**
	 * Copies name, phones, photo id and version from every entry with the same contact id, so with
	 * duplicates the last one wins; null or empty phones clear the bean's phones.
	 */
	public void copyContactInfo(List contacts, ContactBean bean){
		int contactId = bean.getContactId();
		for (Iterator iterator = contacts.iterator(); iterator.hasNext();) {
			ContactBean other = (ContactBean) iterator.next();
			if (other.getContactId() == contactId) {
				bean.setDisplayName(other.getDisplayName());
				List phones = other.getPhones();
				if (phones != null && phones.size() > 0)
					bean.setPhones(phones);
				else
					bean.clearPhones();
				bean.setPhotoDataId(other.getPhotoDataId());
				bean.setState(other.getState());
			}
		}
	}
	
	/**
	 * Queries the single contact by its id URI; when no row comes back the bean is left unchanged.
	 */
	public void loadContactDetails(ContactBean bean){
		int contactId = bean.getContactId();
		Cursor cursor = context
			.getContentResolver()
			.query(ContentUris.withAppendedId(
					SystemContactProvider.contactsUri,
					contactId),
					basicProjection, null, null,
					null);
		try {
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					String displayName = cursor.getString(0);
					int hasPhone = cursor.getInt(1);
					int photoId = cursor.getInt(2);
					if (displayName != null)
						bean.setDisplayName(displayName.trim());
					else
						bean.setDisplayName(null);
					// loadPhones can return null when no rows come back, and that null is passed
					// to setPhones.
					if (hasPhone > 0) {
						List phones = loadPhones(contactId);
						bean.setPhones(phones);
					}
					else
						bean.clearPhones();
					bean.setPhotoDataId(photoId);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			if(cursor != null)
				cursor.close();
		}
	}
	
	/**
	 * Returns null, not an empty list, when the cursor is null or empty; blank numbers are
	 * skipped. Any exception is swallowed and the partial list returned.
	 */
	private List loadPhones(int contactId){
		List phones = null;
		String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId;
		Cursor cursor = context
				.getContentResolver()
				.query(SystemContactProvider.phonesUri,
						new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE },
						selection, null, null);
		
		try {
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					phones = new ArrayList();
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						String phoneNumber = cursor.getString(0);
						int phoneType = cursor.getInt(1);
						if(TextUtils.isEmpty(phoneNumber)){
							cursor.moveToNext();
							continue;
						}
						PhoneBean bean = new PhoneBean(phoneNumber,phoneType);
						phones.add(bean);
						cursor.moveToNext();
					}
				} 
			} 
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			if(cursor != null)
				cursor.close();
		}
		return phones;
	}
	
	/**
	 * Uses the version of the first raw-contact row only; a contact with several raw contacts gets
	 * whichever row the provider returns first.
	 */
	public void loadVersion(ContactBean bean){
		Cursor cursor = context.getContentResolver().query(
					SystemContactProvider.rawContactsUri,
					new String[] { RawContacts.VERSION }, RawContacts.CONTACT_ID + "=?",
					new String[] { String.valueOf(bean.getContactId()) }, null);
		try {
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					int version = cursor.getInt(0);
					bean.setState(version);
				} 
			} 
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			if(cursor != null)
				cursor.close();
		}
	}
	
	/**
	 * Builds one "in(?,...)" placeholder per id, e.g. 3 ids give "_id in(?,?,?)", and runs three
	 * batch queries with the same ids as arguments. ids must be non-empty; syncContacts only calls
	 * it with at least one.
	 */
	public List loadContactsByIds(String[] ids){
		Cursor contactCursor = null;
		Cursor phoneCursor = null;
		Cursor rawCursor = null;
		ContentResolver resolver = context.getContentResolver();
		List contacts = new ArrayList();
		String contactSelection = ContactsContract.Data._ID + " in(";
		String phoneSelection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " in(";
		for(int i = 0;i < ids.length;i++){
			if (i < ids.length - 1) {
				contactSelection += "?,";
				phoneSelection += "?,";
			} else {
				contactSelection += "?)";
				phoneSelection += "?)";
			}
		}
		try{
			contactCursor = resolver.query(SystemContactProvider.contactsUri, contactProjection,
					contactSelection, ids, null);
			phoneCursor = resolver.query(SystemContactProvider.phonesUri, phoneProjection,
					phoneSelection, ids, null);
			// Reuses phoneSelection because the raw-contacts table names its contact id column the
			// same as the phone table.
			rawCursor = resolver.query(SystemContactProvider.rawContactsUri, versionProjection,
					phoneSelection, ids, null);
			// Keeps the order of ids and skips ids with no contact row; a failing parseInt jumps
			// to the catch, which returns the contacts built so far.
			for(int i = 0;i < ids.length;i++){
				ContactBean contact = buildContact(contactCursor,phoneCursor,Integer.parseInt(ids[i]));
				if(contact != null){
					applyVersion(rawCursor,contact);
					contacts.add(contact);
				}
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (contactCursor != null)
				contactCursor.close();
			if (phoneCursor != null)
				phoneCursor.close();
			if(rawCursor != null)
				rawCursor.close();
		}
		return contacts;
	}
	/**
	 * Rescans the cursor from the start on every call and takes the first matching raw row's
	 * version; with no match the state is left as is.
	 */
	public void applyVersion(Cursor cursor,ContactBean bean){
		try{
			if(cursor != null && cursor.getCount() > 0){
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					int contactId = cursor.getInt(cursor.getColumnIndex(RawContacts.CONTACT_ID));
					if(contactId == bean.getContactId()){
						int version = cursor.getInt(cursor.getColumnIndex(RawContacts.VERSION));
						bean.setState(version);
						break;
					}
					cursor.moveToNext();
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * Rescans the whole cursor for each id; null means the id has no contact row, which callers
	 * treat as deleted.
	 */
	private ContactBean buildContact(Cursor contactCursor,Cursor phoneCursor,int contactId){
		if(contactCursor != null && contactCursor.getCount() > 0){
			contactCursor.moveToFirst();
			while (!contactCursor.isAfterLast()) {
				int id = contactCursor.getInt(contactCursor.getColumnIndex(ContactsContract.Data._ID));
				if(id == contactId){
					ContactBean bean = new ContactBean();
					bean.setContactId(contactId);
					String displayName = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
					int hasPhone = contactCursor.getInt(contactCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					int photoId = contactCursor.getInt(contactCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
					if (displayName != null)
						bean.setDisplayName(displayName.trim());
					else
						bean.setDisplayName(null);
					if(hasPhone > 0){
						List phones = buildPhones(phoneCursor,contactId);
						bean.setPhones(phones);
					}
					else
						bean.clearPhones();
					bean.setPhotoDataId(photoId);
					return bean;
				}
				contactCursor.moveToNext();
			}
		}
		return null;
	}
	
	/**
	 * Never returns null: an empty list when nothing matches, and blank numbers are skipped.
	 */
	private List buildPhones(Cursor phoneCursor,int contactId){
		List phones = new ArrayList();
		if(phoneCursor != null && phoneCursor.getCount() > 0){
			phoneCursor.moveToFirst();
			while(!phoneCursor.isAfterLast()){
				int phoneContactId = phoneCursor.getInt(phoneCursor.getColumnIndex(Phone.CONTACT_ID));
				if(phoneContactId == contactId){
					String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(Phone.NUMBER));
					int phoneType = phoneCursor.getInt(phoneCursor.getColumnIndex(Phone.TYPE));
					if (TextUtils.isEmpty(phoneNumber)) {
						phoneCursor.moveToNext();
						continue;
					}
					PhoneBean bean = new PhoneBean(phoneNumber, phoneType);
					phones.add(bean);
				}
				phoneCursor.moveToNext();
			}
		}
		return phones;
	}
	/**
	 * Linear search by contact id only.
	 */
	public boolean containsContact(List contacts, int contactId) {
		boolean exists = false;
		for (Iterator iterator = contacts.iterator(); iterator.hasNext();) {
			ContactBean bean = (ContactBean) iterator.next();
			if (bean.getContactId() == contactId) {
				exists = true;
				break;
			}
		}
		return exists;
	}
	/**
	 * The store insert comes first; the in-memory list grows only when it succeeds.
	 */
	public boolean addContact(ContactBean bean){
		boolean result = false;
		if(contactStore.insertContact(bean)){
			synchronized (this) {
				this.contacts.add(bean);
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Returns true whenever the store delete succeeds, even if the bean was not in the list;
	 * membership uses ContactBean's equals.
	 */
	public boolean removeContact(ContactBean bean){
		boolean result = false;
		if(this.contactStore.deleteContact(bean)){
			synchronized (this) {
				if (this.contacts != null) {
					if (this.contacts.contains(bean)) {
						this.contacts.remove(bean);
					}
				}
			}
			result = true;
		}
		return result;
	}
	
	/**
	 * Any pending message 2 is dropped, so only the latest slot and uri reach the handler: calls
	 * for slots 0 then 1 within 300 ms deliver only slot 1.
	 */
	public synchronized void scheduleUriUpdate(int slot,Uri changedUri){
		handler.removeMessages(2);
		Message message = new Message();
		message.what = 2;
		message.arg1 = slot;
		message.obj = changedUri;
		handler.sendMessageDelayed(message, 300L);
	}
	/**
	 * Same debounce for message 3, keyed by what only: a newer bean for any slot replaces a
	 * pending one.
	 */
	public synchronized void scheduleContactUpdate(int slot,ContactBean bean){
		handler.removeMessages(3);
		Message message = new Message();
		message.what = 3;
		message.arg1 = slot;
		message.obj = bean;
		handler.sendMessageDelayed(message, 300L);
	}
	
	/**
	 * Tags the broadcast with this widget's id alongside the new bean.
	 */
	final void notifyContactAdded(ContactBean bean){
		Intent intent = new Intent("com.elrilia.nextlauncher.widget.contact.ACTION_NOTIFY_CONTACT_CHANGE");
		intent.putExtra("from_widget_id", widgetId);
		intent.putExtra("change_contact_new_bean", bean);
		context.sendBroadcast(intent);
	}
	
	// 按名字查找系统联系人，找到且号码相同时更新联系人ID，否则删除；
	void checkContactRemoval(Iterator iterator,ContactBean bean){
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					SystemContactProvider.contactsUri,
					new String[] { ContactsContract.Data._ID,
							ContactsContract.Contacts.HAS_PHONE_NUMBER,
							ContactsContract.Contacts.PHOTO_ID },
					ContactsContract.Data.DISPLAY_NAME + "=?",
					new String[] { bean.getDisplayName() }, null);
			boolean updated = false;
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				int contactId = cursor.getInt(0);
				int hasPhone = cursor.getInt(1);
				int photoId = cursor.getInt(2);
				if (hasPhone > 0) {
					List phones = loadPhones(contactId);
					if (bean.sharesPhoneWith(phones)) {
						if (contactStore.updateContactId(bean, contactId)) {
							bean.setContactId(contactId);
							bean.setPhones(phones);
							// Reselects the previously chosen number, kept as the lookup key,
							// among the new contact's phones.
							selectPhoneNumber(bean,bean.getLookupKey());
							bean.setPhotoDataId(photoId);
							updated = true;
						}
					}
				}
			}
			// Any failed step above (no name match, no phones, no shared number, store update
			// failed) ends in deletion.
			if (!updated) {
				if (contactStore.deleteContact(bean)) {
					synchronized (this) {
						iterator.remove();
						if (listener != null)
							listener.onContactRemoved(bean);
						notifyContactDeleted(bean.getContactId());
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}
	
	final void notifyContactUpdated(ContactBean bean){
		Intent intent = new Intent("com.elrilia.nextlauncher.widget.contact.ACTION_NOTIFY_CONTACT_UPDATE");
		intent.putExtra("from_widget_id", widgetId);
		intent.putExtra("update_contact_bean", bean);
		context.sendBroadcast(intent);
	}
	private void notifyContactDeleted(int contactId){
		Intent intent = new Intent("com.elrilia.nextlauncher.widget.contact.ACTION_NOTIFY_CONTACT_DELETE");
		intent.putExtra("contact_id", contactId);
		context.sendBroadcast(intent);
	}
	
	/**
	 * Returns the live list itself, which this class's writers change while holding the handler's
	 * lock.
	 */
	public List getContacts(){
		return this.contacts;
	}
	
	/**
	 * Matches the slot against each bean's raw id and returns null when no contact holds that
	 * slot.
	 */
	public ContactBean getContactBySlot(int slot){
		ContactBean bean = null;
		synchronized (this) {
			for(Iterator iterator = contacts.iterator();iterator.hasNext();){
				bean = (ContactBean)iterator.next();
				if(bean.getRawId() == slot)
					return bean;
			}
			bean = null;
		}
		return bean;
	}
	
	/**
	 * Hands the live list to PhotoPicker so it can avoid pictures already in use.
	 */
	public String pickUnusedPhoto(){
		return photoPicker.pickUnusedPhoto(this.contacts);
	}
	
	/**
	 * Receivers and the service connection are nulled after unregistering, so a second call skips
	 * them; the listener is cleared so later callbacks reach no widget.
	 */
	public void release(){
		if (actionReceiver != null) {
			context.unregisterReceiver(actionReceiver);
			actionReceiver = null;
		}
		if (packageReceiver != null) {
			context.unregisterReceiver(packageReceiver);
			packageReceiver = null;
		}
		context.getContentResolver().unregisterContentObserver(contactObserver);
		this.listener = null;
		if(supportsKitKat){
			if(serviceConnection != null){
				context.unbindService(serviceConnection);
				serviceConnection = null;
			}
		}
	}
}
