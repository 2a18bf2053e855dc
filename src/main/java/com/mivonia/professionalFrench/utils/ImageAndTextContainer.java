package com.mivonia.professionalFrench.utils;

import android.graphics.Bitmap;

/**
 * A screen that shows one picture with its text, and hands both out (the image detail).
 */
public interface ImageAndTextContainer {

    String getText();

    Bitmap getImage();
}
