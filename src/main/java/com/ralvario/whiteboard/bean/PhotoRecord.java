package com.ralvario.whiteboard.bean;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * A photo placed on a whiteboard page.
 */
public class PhotoRecord {
    public Bitmap bitmap;
    public RectF photoRectSrc;
    public float scaleMax;
    public Matrix matrix;
}
