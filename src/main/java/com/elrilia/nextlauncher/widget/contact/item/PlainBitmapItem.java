/*
 * Builds an AssetModelView for the model asset and textures it with the resource decoded afresh on
 * every loadBitmap call, with no cache. loadBitmap does nothing until createComponent has assigned
 * component.
 */
package com.elrilia.nextlauncher.widget.contact.item;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.go.gl.view.GLView;
import com.elrilia.nextlauncher.widget.component.AssetModelView;

public class PlainBitmapItem extends BaseItem {
    public PlainBitmapItem(GLView view, String assetName, int resId) {
        super(view, assetName, resId);
    }

    @Override
    public AssetModelView createComponent() {
        component = new AssetModelView(view, assetName, false);
        loadBitmap();
        return component;
    }

    @Override
    public void loadBitmap() {
        if (component != null) {
            // Each call decodes a new bitmap, so repeated loads never share one.
            Bitmap bitmap = BitmapFactory.decodeResource(view.getResources(), resId);
            component.setTexture(bitmap);
        }
    }


}
