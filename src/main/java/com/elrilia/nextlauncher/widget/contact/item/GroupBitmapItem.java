/*
 * Builds an animated group model and textures its frames. Every frame but the last comes from
 * numbered group drawables decoded on each load. The last frame comes from the drawable named
 * resName, kept in a class-wide cache of soft references. When the model signals completion
 * through the callback, loadLastBitmap puts back only that last frame. createComponent must run
 * first, because loadBitmaps does nothing until groupComponent is set.
 */
package com.elrilia.nextlauncher.widget.contact.item;

import android.graphics.Bitmap;
import android.util.Log;

import com.go.gl.view.GLView;
import com.elrilia.nextlauncher.widget.component.AnimatedModel;
import com.elrilia.nextlauncher.widget.component.CompletionCallback;
import com.elrilia.nextlauncher.widget.contact.util.BitmapUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class GroupBitmapItem extends BaseGroupItem implements CompletionCallback {
    /**
     * Shared by every instance and keyed by drawable name. Values are soft references, so the
     * collector may clear them under memory pressure, and the next load then decodes again. All
     * access is synchronized on the map itself.
     */
    private static Map bitmapCache = new HashMap();

    public GroupBitmapItem(GLView view, String assetName, String resName) {
        super(view, assetName, resName);
    }


    @Override
    public AnimatedModel createComponent() {
        // Must be assigned before loadBitmaps, which does nothing while groupComponent is null;
        // the callback is registered only after the textures are set.
        groupComponent = new AnimatedModel(view, assetName, true);
        loadBitmaps();
        groupComponent.setCallback(this);
        return groupComponent;
    }
    
    @Override
    public void onComplete() {
        Log.e("Jordan Vale", "ModelItem, onBitmapNeedLoaded");
        loadLastBitmap();
    }

    @Override
    public void loadBitmaps() {
        if (groupComponent != null) {
            int frameCount = groupComponent.getFrameCount();
            Bitmap[] bitmaps = new Bitmap[frameCount];
            boolean[] flags = new boolean[frameCount];
            // Fills every frame except the last from drawables named group plus a two-digit,
            // 1-based index. With frameCount 12, i runs 0 to 10 and loads group01 to group11;
            // index 11 comes from the cache below.
            for (int i = 0; i < frameCount-1; i++) {
                String value;
                if (i < 9) {
                    value = "0" + (i+1);
                } else {
                    value = String.valueOf(i+1);
                }
                bitmaps[i] = BitmapUtils.loadDrawableByName(view.getContext(), "group" + value);
                flags[i] = false;
            }
            synchronized (bitmapCache) {
            	// Read once: the collector may clear the soft reference between two reads.
            	Bitmap cached = bitmapCache.get(resName) == null ? null
            			: (Bitmap) ((SoftReference) bitmapCache.get(resName)).get();
            	// A cached bitmap that was recycled elsewhere is treated like a cleared entry and
            	// decoded again.
            	if (cached == null || cached.isRecycled()) {
            		bitmaps[frameCount - 1] = BitmapUtils.loadDrawableByName(view.getContext(), resName);
            		bitmapCache.put(resName, new SoftReference<Bitmap>(bitmaps[frameCount - 1]));
            	} else {
            		bitmaps[frameCount - 1] = cached;
            	}
            }
            // Only the final frame is flagged true; all the others stay false.
            flags[frameCount - 1] = true;
            groupComponent.setFlags(flags);
            groupComponent.setTextures(bitmaps);
        }
    }

    /**
     * Puts back the last frame's bitmap, reusing the cached copy unless it was cleared or
     * recycled, and sets it at index frameCount - 1 without touching the other frames.
     */
    public void loadLastBitmap() {
    	Bitmap bitmap = null;
    	synchronized (bitmapCache) {
    		Bitmap cached = bitmapCache.get(resName) == null ? null
    				: (Bitmap) ((SoftReference) bitmapCache.get(resName)).get();
    		if (cached == null || cached.isRecycled()) {
    			bitmap = BitmapUtils.loadDrawableByName(view.getContext(), resName);
    			bitmapCache.put(resName, new SoftReference<Bitmap>(bitmap));
    		} else {
    			bitmap = cached;
    		}
    	}
    	groupComponent.setTextureAt(groupComponent.getFrameCount() - 1, bitmap);
    }

}
