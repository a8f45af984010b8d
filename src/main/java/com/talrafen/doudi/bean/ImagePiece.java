package com.talrafen.doudi.bean;

import android.graphics.Bitmap;

/** One strip of a split picture and its place in the order. */
public class ImagePiece {
    public int index = 0;
    public Bitmap bitmap = null;
}
