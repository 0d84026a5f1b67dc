/*
 * Draws the contact widget's 3D frame with its overlays, and turns touches into slot actions.
 * Loading runs in async tasks started from initModel. Once both the model and the host's widget id
 * are known, initServices reads the settings, wires the contact, call-log and restore sources, and
 * reloads the contacts. Their callbacks return through ContactCallback and CountListener to
 * refresh photos, names and badges. A touch is ray-picked against slot parts 0-7 through the
 * transform used for drawing, highlighted through colorLayer, and turned by tap, long-press and
 * double-tap timing into a configured action that starts an activity.
 */
package com.elrilia.nextlauncher.widget.contact;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.elrilia.nextlauncher.widget.component.AbsMs3dView;
import com.elrilia.nextlauncher.widget.component.AnimatedModel;
import com.elrilia.nextlauncher.widget.component.AssetModelView;
import com.elrilia.nextlauncher.widget.component.MatrixTransform;
import com.elrilia.nextlauncher.widget.component.RayPicker;
import com.elrilia.nextlauncher.widget.contact.bean.ContactBean;
import com.elrilia.nextlauncher.widget.contact.business.CallLogMonitor;
import com.elrilia.nextlauncher.widget.contact.business.ContactCallback;
import com.elrilia.nextlauncher.widget.contact.business.ContactDataHandler;
import com.elrilia.nextlauncher.widget.contact.business.CountListener;
import com.elrilia.nextlauncher.widget.contact.business.SettingPrefs;
import com.elrilia.nextlauncher.widget.contact.data.WidgetContactStore;
import com.elrilia.nextlauncher.widget.contact.data.WidgetInitStore;
import com.elrilia.nextlauncher.widget.contact.item.BaseGroupItem;
import com.elrilia.nextlauncher.widget.contact.item.BaseItem;
import com.elrilia.nextlauncher.widget.contact.util.BitmapUtils;
import com.elrilia.nextlauncher.widget.contact.util.TextBitmapUtils;
import com.go.gl.graphics.GLCanvas;
import com.go.gowidget.core.IGoWidget3D;

import java.nio.FloatBuffer;

/**
 * The contacts widget: eight contact slots on a 3D frame (parts 0-7 of the model), a light, a
 * ring of names under the slots and a ring of badges for the missed calls and unread messages.
 * 
 * initModel runs from the super constructor, before the field initialisers of this class, so
 * the fields that it or its tasks set have no initialisers.
 */
public class Contact42View extends AbsMs3dView implements IGoWidget3D, ContactCallback,
		CountListener {

	/**
	 * The model parts that count as slots for picking; index i is slot i, the same number that
	 * getContactBySlot and ContactBean.getRawId use.
	 */
	private static final int[] slotParts = { 0, 1, 2, 3, 4, 5, 6, 7 };

	BaseGroupItem modelItem;
	BaseItem lightItem;
	AssetModelView lightModel;
	AnimatedModel nameRing;
	AnimatedModel badgeRing;
	ContactDataHandler contactService;
	Context mContext;
	/**
	 * Integer.MAX_VALUE until onStart reads the host's id; no services start while it holds that
	 * value.
	 */
	int widgetId;
	float density;
	float modelPadding;
	/**
	 * Touch bits: 0x02000000 marks a press still inside the tap timeout; the 0x4000 bit is tested
	 * and cleared alongside it.
	 */
	int stateFlags;
	boolean pendingLongPress;
	/**
	 * Set by the first tap on a held contact while a second tap is awaited.
	 */
	boolean pendingDoubleTap;
	ContactHandler handler;

	private CallLogMonitor callLogMonitor;
	private RestoreReceiver restoreReceiver;
	private boolean showLight;
	private boolean showName;
	private String singleClickValue;
	private String doubleClickValue;
	private int missedCallCount;
	private int unreadMessageCount;

	private final MatrixTransform transform = new MatrixTransform();
	private final ColorLayer colorLayer = new ColorLayer();
	private final Runnable pressRunnable = new PressRunnable(this);
	private final Runnable longPressRunnable = new LongPressRunnable(this);
	private final Runnable clickRunnable = new ClickRunnable(this);
	private final Runnable refreshRunnable = new RefreshRunnable(this);
	// the slot under the last press and its triangles
	private int pickedIndex = -1;
	private FloatBuffer pickedBuffer;
	// the slot that waits for a second tap
	private int clickedIndex;

	public Contact42View(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initModel() {
		mContext = getContext();
		// Marks the id as unknown until onStart supplies it.
		widgetId = Integer.MAX_VALUE;
		handler = new ContactHandler(this);
		// These tasks fill the models in the background, so draw and refresh code null-checks each
		// one.
		new LoadModelTask(this).execute();
		new LoadFaceModelTask(this).execute();
		new LoadNameRingTask(this).execute();
	}

	@Override
	public void onStart(Bundle properties) {
		widgetId = properties.getInt("gowidget_Id", Integer.MAX_VALUE);
		// Until the model is loaded, LoadModelTask starts the services.
		if (model != null && contactService == null && widgetId != Integer.MAX_VALUE) {
			initServices();
		}
	}

	void initServices() {
		// Settings are read first, so the click values and overlay flags are in place before any
		// contact arrives.
		readSettings();
		contactService = new ContactDataHandler(mContext, widgetId, this);
		callLogMonitor = new CallLogMonitor(mContext, this);
		callLogMonitor.refreshCount();
		restoreReceiver = new RestoreReceiver(this);
		// Registered here and unregistered in onRemove, which nulls the field so the unregister
		// happens once.
		mContext.registerReceiver(restoreReceiver, new IntentFilter(
				"com.elrilia.nextlauncher.widget.contact.ACTION_RESTORE_DATA"));
		// The reload runs last, after the monitor and the receiver exist.
		contactService.reloadContacts();
	}

	private void readSettings() {
		SettingPrefs prefs = new SettingPrefs(mContext, "common_setting");
		showLight = prefs.getBoolean("setting_show_light", true);
		showName = prefs.getBoolean("setting_show_contact_name", true);
		// Defaults: a single click "1" places a call; a double click "7" opens the settings (see
		// runAction).
		singleClickValue = prefs.getString("setting_single_click_value", "1");
		doubleClickValue = prefs.getString("setting_double_click_value", "7");
	}

	/**
	 * The picking transform: the same matrix as drawModel's, for a view of width x height.
	 */
	void updateScale(int width, int height) {
		float[] matrix = new float[16];
		Matrix.setIdentityM(matrix, 0);
		// For a 400 x 300 view, the model origin moves to (200, -150), the view's centre in the
		// y-up canvas space, and is then scaled by MODEL_SCALE.
		Matrix.translateM(matrix, 0, width * 0.5f, height * -0.5f, 0f);
		Matrix.scaleM(matrix, 0, MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);
		transform.setMatrix(matrix, 0);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Keeps picking in step with the drawn size.
		updateScale(w, h);
	}

	@Override
	protected void drawModel(GLCanvas canvas) {
		canvas.save();
		// The frame draws first, then the overlays; colorLayer comes last, so the highlight lies
		// on top.
		super.drawModel(canvas);
		if (model != null) {
			// Light and names follow the settings; badges always draw, and show nothing for zero
			// counts.
			if (showLight && lightModel != null) {
				lightModel.draw(canvas);
			}
			if (showName && nameRing != null) {
				nameRing.draw(canvas);
			}
			if (badgeRing != null) {
				badgeRing.draw(canvas);
			}
			colorLayer.draw(canvas);
		}
		canvas.restore();
	}

	/**
	 * Badge 0 shows the missed calls, badge 1 the unread messages; a zero count shows nothing.
	 */
	void resetBadgeBitmaps() {
		// Counts that arrive before the ring loads stay in the fields and show on a later call.
		if (badgeRing == null) return;
		Bitmap[] bitmaps = new Bitmap[2];
		bitmaps[0] = renderCount(missedCallCount);
		bitmaps[1] = renderCount(unreadMessageCount);
		badgeRing.setTextures(bitmaps);
		// postInvalidate works from any thread.
		postInvalidate();
	}

	private Bitmap renderCount(int count) {
		// Zero or a negative count gives null, an empty badge; a count of 5 renders the text "5".
		if (count <= 0) return null;
		return TextBitmapUtils.renderTextInBox(mContext, String.valueOf(count), 40, 30);
	}

	/**
	 * Names the slots again on the name ring.
	 */
	void refreshData() {
		// Needs both the service and the ring; nothing is queued when either is missing.
		if (contactService != null && nameRing != null) {
			new LoadBitmapsTask(this).execute();
		}
	}

	void loadAllPhotos() {
		if (contactService == null) return;
		// One task per held slot; empty slots keep their frame texture.
		for (int i = 0; i < slotParts.length; i++) {
			ContactBean contact = contactService.getContactBySlot(i);
			if (contact != null) {
				new LoadPhotoTask(this, contact).execute();
			}
		}
	}

	void showBuffer() {
		// pickedBuffer holds the triangles of the last picked slot, and is null after a miss.
		colorLayer.setVertices(pickedBuffer);
		invalidate();
	}

	void hideBuffer() {
		colorLayer.setVertices(null);
		invalidate();
	}

	void postLongPress(int delayOffset) {
		pendingLongPress = false;
		// With a 500 ms timeout and an offset of 100, the long press runs 400 ms after this call,
		// so a caller that has already waited 100 ms keeps the total at the timeout.
		postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout() - delayOffset);
	}

	/**
	 * The slot under view point (x, y), or -1; its triangles go to pickedBuffer.
	 */
	private void pickSlot(float x, float y) {
		// Reset first, so a miss or an unloaded model leaves -1 and no highlight.
		pickedIndex = -1;
		pickedBuffer = null;
		if (model == null) return;
		// GL canvas coordinates have y up, so the point is at (x, -y); the ray looks into the
		// screen.
		RayPicker picker = new RayPicker();
		picker.setOrigin(x, -y, 1000f);
		picker.setDirection(0f, 0f, -1f);
		RayPicker local = new RayPicker();
		// The ray is carried through the pick transform into local, the space that computeVertices
		// tests in.
		picker.transformBy(transform, local);
		int[] out = new int[] { -1 };
		// computeVertices writes the hit slot into out[0], which stays -1 on a miss.
		FloatBuffer buffer = model.computeVertices(local, slotParts, out);
		if (out[0] >= 0) {
			pickedIndex = out[0];
			pickedBuffer = buffer;
		}
	}

	/**
	 * As View.onTouchEvent does it: a press shows the slot's highlight after the tap timeout, a
	 * long press goes to performLongClick, and a release posts the click.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new gesture clears the long-press flag and picks the slot under the finger.
			pendingLongPress = false;
			pickSlot(event.getX(), event.getY());
			stateFlags |= 0x02000000;
			// pressRunnable runs only if the finger stays down past the tap timeout.
			postDelayed(pressRunnable, ViewConfiguration.getTapTimeout());
			break;
		case MotionEvent.ACTION_UP:
			boolean prepressed = (stateFlags & 0x02000000) != 0;
			// A press, or a release still inside the tap timeout, counts as a tap.
			if ((stateFlags & 0x4000) != 0 || prepressed) {
				if (prepressed) {
					// A quick tap never reached pressRunnable, so the highlight is shown here for
					// it to flash.
					showBuffer();
				}
				if (!pendingLongPress) {
					// The pending long press is dropped and the click is posted; if posting fails,
					// the click runs at once.
					removeCallbacks(longPressRunnable);
					if (!post(clickRunnable)) {
						performClick();
					}
				}
				// A quick tap keeps the highlight for the pressed-state duration; otherwise
				// refreshRunnable is posted at once, and hideBuffer runs directly if posting
				// fails.
				if (prepressed) {
					postDelayed(refreshRunnable, ViewConfiguration.getPressedStateDuration());
				} else if (!post(refreshRunnable)) {
					hideBuffer();
				}
				removeCallbacks(pressRunnable);
			}
			// Both bits are cleared on every release, tap or not.
			stateFlags &= ~(0x4000 | 0x02000000);
			break;
		case MotionEvent.ACTION_CANCEL:
			stateFlags &= ~(0x4000 | 0x02000000);
			// A cancel drops both pending runnables and the highlight, with no click.
			removeCallbacks(pressRunnable);
			removeCallbacks(longPressRunnable);
			hideBuffer();
			break;
		case MotionEvent.ACTION_MOVE:
			// Leaving the view cancels the press.
			if (event.getX() < 0 || event.getY() < 0 || event.getX() >= getWidth()
					|| event.getY() >= getHeight()) {
				removeCallbacks(pressRunnable);
				// Only with the 0x4000 bit set is a long press pending and the highlight shown.
				if ((stateFlags & 0x4000) != 0) {
					removeCallbacks(longPressRunnable);
					hideBuffer();
				}
				stateFlags &= ~(0x4000 | 0x02000000);
			}
			break;
		}
		// Always true, so the view receives the whole gesture.
		return true;
	}

	/**
	 * An empty slot starts the pick for it; a contact waits for a second tap.
	 */
	@Override
	public boolean performClick() {
		// With no slot under the press, or services not started, the click is not handled.
		if (pickedIndex < 0 || contactService == null) return false;
		ContactBean contact = contactService.getContactBySlot(pickedIndex);
		if (contact == null) {
			// For an empty slot, the pick activity gets the widget id and the slot number.
			Intent intent = new Intent(mContext, FakePickContactActivity.class);
			intent.putExtra("from_widget_id", widgetId);
			intent.putExtra("from_group_index", pickedIndex);
			startActivity(intent);
		} else if (!pendingDoubleTap) {
			// First tap: slot 3 with a contact sets clickedIndex to 3 and queues message 1 for the
			// double-tap timeout; a tap while pendingDoubleTap is set but message 1 is gone runs
			// nothing.
			pendingDoubleTap = true;
			clickedIndex = pickedIndex;
			handler.sendEmptyMessageDelayed(1, ViewConfiguration.getDoubleTapTimeout());
		} else if (handler.hasMessages(1)) {
			// the second tap: the single click is not run
			handler.removeMessages(1);
			// The double action acts on clickedIndex, the first tap's slot, whichever held slot
			// the second tap hit.
			runAction(doubleClickValue, contactService.getContactBySlot(clickedIndex));
			handler.sendEmptyMessageDelayed(2, 200);
		}
		return true;
	}

	void runClickAction() {
		if (contactService != null) {
			// Uses clickedIndex, the slot of the first tap, not the latest pick.
			runAction(singleClickValue, contactService.getContactBySlot(clickedIndex));
		}
	}

	/**
	 * The values of the click-action lists of xml/setting.xml.
	 */
	private void runAction(String action, ContactBean contact) {
		if (contact == null) return;
		Intent intent = null;
		String number = contact.getPrimaryPhone();
		// action must be a decimal string, or parseInt throws NumberFormatException; values
		// outside 1-7 start nothing.
		switch (Integer.parseInt(action)) {
		case 1:
			// Calling and messaging need the primary phone; without one, nothing starts.
			if (number != null) {
				intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
			}
			break;
		case 2:
			if (number != null) {
				intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
			}
			break;
		case 3:
			intent = new Intent(mContext, ContactInfoActivity.class);
			intent.putExtra("from_widget_id", widgetId);
			intent.putExtra("pick_contact_bean", contact);
			break;
		case 4:
			intent = new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, contact.getContactId()));
			break;
		case 5:
			intent = new Intent(mContext, ChangePhotoDirActivity.class);
			intent.putExtra("from_widget_id", widgetId);
			intent.putExtra("pick_contact_bean", contact);
			break;
		case 6:
			intent = new Intent(mContext, RemoveContactDialog.class);
			intent.putExtra("from_widget_id", widgetId);
			// The slot is sent as from_group_index, since rawId is the slot number.
			intent.putExtra("from_group_index", contact.getRawId());
			break;
		case 7:
			intent = new Intent(mContext, SettingActivity.class);
			intent.putExtra("from_widget_id", widgetId);
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	private void startActivity(Intent intent) {
		// NEW_TASK lets a non-Activity context start the activity; a failed start is printed and
		// ignored.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onContactChanged(ContactBean bean, boolean loadPhoto) {
		// Photos reload only when asked; names always refresh.
		if (loadPhoto) {
			new LoadPhotoTask(this, bean).execute();
		}
		refreshData();
	}

	/**
	 * The slot gets back its own frame texture.
	 */
	@Override
	public void onContactRemoved(ContactBean bean) {
		int slot = bean.getRawId();
		// Slot 0 gets the drawable "group01", and slot 7 gets "group08".
		model.setTextureAt(slot, BitmapUtils.loadDrawableByName(mContext,
				String.format("group%02d", slot + 1)));
		refreshData();
		invalidate();
	}

	@Override
	public void onSettingChanged(int settingType) {
		// Every setting is read again, whatever settingType says.
		readSettings();
		invalidate();
	}

	@Override
	public void onMissedCallChanged() {
		if (callLogMonitor != null) {
			// Before initServices there is no monitor, and the change is ignored.
			callLogMonitor.refreshCount();
		}
	}

	@Override
	public void onUnreadMessageChanged(int count) {
		unreadMessageCount = count;
		resetBadgeBitmaps();
	}

	@Override
	public void onCountChanged(int count) {
		missedCallCount = count;
		resetBadgeBitmaps();
	}

	@Override
	public void onRemove() {
		// Undoes initServices; each part is null-checked, since the services may never have
		// started.
		if (contactService != null) {
			contactService.release();
		}
		if (callLogMonitor != null) {
			callLogMonitor.unregisterObserver();
		}
		if (restoreReceiver != null) {
			mContext.unregisterReceiver(restoreReceiver);
			restoreReceiver = null;
		}
		// Drops any queued double-tap messages, so no click action runs after removal.
		handler.removeCallbacksAndMessages(null);
		cleanup();
	}

	@Override
	public void onDelete() {
		// Deletes the widget's stored contacts and its init record, both keyed by the widget id.
		new WidgetContactStore(mContext, widgetId).deleteAll();
		new WidgetInitStore(mContext, widgetId).deleteRecord();
	}

	@Override
	public void cleanup() {
		if (lightModel != null) {
			// The overlay models are frozen before the base cleanup runs.
			lightModel.setFrozen(true);
		}
		if (nameRing != null) {
			nameRing.setFrozen(true);
		}
		if (badgeRing != null) {
			badgeRing.setFrozen(true);
		}
		super.cleanup();
	}
}
