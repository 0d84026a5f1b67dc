/*
 * Builds an AnimatedModel and textures every frame from drawables named group01, group02 and so
 * on. Each one is decoded on every call, with no cache and no callback, and only the last frame is
 * flagged true.
 */
package com.elrilia.nextlauncher.widget.contact.item;

import android.graphics.Bitmap;

import com.go.gl.view.GLView;
import com.elrilia.nextlauncher.widget.component.AnimatedModel;
import com.elrilia.nextlauncher.widget.contact.util.BitmapUtils;

public class PlainGroupItem extends BaseGroupItem {

    public PlainGroupItem(GLView view, String assetName, String resName) {
        super(view, assetName, resName);
    }

    @Override
    public AnimatedModel createComponent() {
        groupComponent = new AnimatedModel(view, assetName, false);
        loadBitmaps();
        return groupComponent;
    }

    @Override
    public void loadBitmaps() {
        if (groupComponent != null) {
            int frameCount = groupComponent.getFrameCount();
            Bitmap[] bitmaps = new Bitmap[frameCount];
            boolean[] flags = new boolean[frameCount];
            // Unlike GroupBitmapItem, the last frame also comes from the numbered group drawables,
            // and resName is never read. For example, frameCount 3 loads group01, group02 and
            // group03, with flags false, false and true.
            for (int i = 0; i < frameCount; i++) {
                String value;
                // Pads to two digits only below ten: i = 8 gives "09", while i = 9 gives "10".
                if (i < 9) {
                    value = "0" + (i+1);
                } else {
                    value = String.valueOf(i+1);
                }
                bitmaps[i] = BitmapUtils.loadDrawableByName(view.getContext(), "group" + value);
                if (i < frameCount-1) {
                    flags[i] = false;
                } else {
                    flags[i] = true;
                }
            }
            groupComponent.setFlags(flags);
            groupComponent.setTextures(bitmaps);
        }
    }
}
