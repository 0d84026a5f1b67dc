package com.elrilia.nextlauncher.widget.contact.item;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.go.gl.view.GLView;
import com.elrilia.nextlauncher.widget.component.AssetModelView;
import com.elrilia.nextlauncher.widget.component.CompletionCallback;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class SingleBitmapItem extends BaseItem implements CompletionCallback {

    /**
     * Shared by every instance and keyed by the autoboxed resId. Soft references let decoded
     * bitmaps be reclaimed under memory pressure.
     */
    private static Map bitmapCache = new HashMap();

    public SingleBitmapItem(GLView view, String assetName, int resId) {
        super(view, assetName, resId);
    }

    @Override
    public AssetModelView createComponent() {
        component = new AssetModelView(view, assetName, true);
        // The cached bitmap is shared by every widget, so freezing one must not recycle it.
        component.setFlags(new boolean[] { true });
        reload();
        component.setCallback(this);
        return component;
    }

    @Override
    public void onComplete() {
        Log.e("Jordan Vale", "FlowModelItem, onBitmapNeedLoaded");
        loadBitmap();
    }

    public void reload() {
        loadBitmap();
    }

    @Override
    public void loadBitmap() {
        if (component != null) {
            Bitmap bitmap = null;
            // Decode again when there is no entry or its soft reference has been cleared. It is
            // read once: the collector may clear it between two reads.
            Bitmap cached = bitmapCache.get(resId) == null ? null
                    : (Bitmap) ((SoftReference) bitmapCache.get(resId)).get();
            if (cached == null) {
                bitmap = BitmapFactory.decodeResource(view.getResources(), resId);
                bitmapCache.put(resId, new SoftReference(bitmap));
            } else {
                bitmap = cached;
            }
            component.setTexture(bitmap);
        }
    }
}
