/*
 * Carries a bitmap with its file name and a flag telling whether the change adds it.
 */
package com.zentaro.maginonSmartLED.control.event;

import android.graphics.Bitmap;

public class BitmapChange {
    public Bitmap bitmap;
    public String fileName;
    public boolean isAdd;
    public BitmapChange(Bitmap b,String Filename,boolean ifAdd){
        bitmap = b;
        fileName = Filename;
        isAdd = ifAdd;
    }
}
