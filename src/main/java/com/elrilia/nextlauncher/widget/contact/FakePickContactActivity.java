/*
 * Handles the pick result in two ways by platform version: from KitKat on it starts
 * FakeContactQueryThread with the contact URI, and before that it broadcasts the URI with the
 * widget id and group index. The saved haveIn flag keeps a recreated activity from opening a
 * second picker. When nothing usable comes back on KitKat or later, finishing is delayed:
 * onActivityResult sets pendingCheck, and onResume then posts FinishRunnable 500 ms later.
 */
package com.elrilia.nextlauncher.widget.contact;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;

/**
 * Launches the system contact picker and forwards the picked contact.
 */
public class FakePickContactActivity extends Activity {

    int fromWidgetId;
    int fromGroupIndex;
    /**
     * Set in every onCreate, so a saved state records haveIn as true once the activity has been
     * created.
     */
    private boolean pickStarted = false;
    public static final boolean isKitKatOrLater = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT;
    private boolean pendingCheck;
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        pickStarted = true;
        fromWidgetId = intent.getIntExtra("from_widget_id", -1000000);
        // Fall back to -1000000 and 1000000 when the extras are absent; both are only passed on in
        // the broadcast.
        fromGroupIndex = intent.getIntExtra("from_group_index", 1000000);
        if (savedInstanceState != null) {
            boolean haveIn = savedInstanceState.getBoolean("haveIn", false);
            // A recreated activity whose picker was already started does not start another; the
            // pending pick result still reaches onActivityResult.
            if (haveIn) {
                return;
            }
        } else {
            try {
                startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 1);
            } catch (Exception e) {
                e.printStackTrace();
                // With no picker available, the activity closes at once.
                finish();
            }
            Log.d("JDX", "FakePickContactActivity startActivityForResult");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingCheck) {
            pendingCheck = false;
            // Runs only on the first resume after a result that set pendingCheck.
            handler.postDelayed(new FinishRunnable(this), 500);
        }
    }
    
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        android.util.Log.e("JDX", "FakePickContactActivity onSaveInstanceState:"+ pickStarted);
        outState.putBoolean("haveIn", pickStarted);
        super.onSaveInstanceState(outState);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("JDX", "FakePickContactActivity onActivityResult");
        Log.d("JDX", "FakePickContactActivity " + "requestCode=" + requestCode + "   resultCode=" + resultCode);
        switch (requestCode) {
        case 1:
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = data.getData();
                // The break skips the default branch, so finishing is left to the query path.
                if (isKitKatOrLater) {
                    super.onActivityResult(requestCode, resultCode, data);
                    processPickedContact(resultUri);
                    break;
                } else {
                    // No break here: the pre-KitKat path falls through to default, which finishes
                    // right after the broadcast; cancelled picks and other request codes also land
                    // in default.
                    sendPickResult(resultUri);
                }
            }
        default:
            super.onActivityResult(requestCode, resultCode, data);
            if (isKitKatOrLater) {
                // On KitKat or later, a cancelled or failed pick finishes only after the next
                // resume, through the delayed FinishRunnable.
                pendingCheck = true;
            } else {
                finish();
            }
            break;
        }
    }
    
    private void sendPickResult(Uri uri) {
        Intent intent = new Intent("com.elrilia.nextlauncher.widget.contact.ACTION_PICK_CONTACT_RESULT");
        intent.putExtra("from_widget_id", fromWidgetId);
        intent.putExtra("from_group_index", fromGroupIndex);
        intent.putExtra("pick_contact_uri", uri);
        sendBroadcast(intent);
    }

    private void processPickedContact(Uri uri) {
        new FakeContactQueryThread(this, uri).start();
    }
    
    @Override
    protected void onDestroy() {
        Log.d("JDX", "FakePickContactActivity onDestroy");
        super.onDestroy();
    }
}
