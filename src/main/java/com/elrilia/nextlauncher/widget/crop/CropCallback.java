package com.elrilia.nextlauncher.widget.crop;

/**
 * The type of CropActivity's cropCallback field, which is never set or called.
 */
interface CropCallback {
}
