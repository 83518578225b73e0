package com.belritra.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * The image of one button state: a bitmap given directly, or a resource decoded on first use.
 */
public class SbImageButtonState {
    private final int mResId;
    private Bitmap mBitmap;

    public SbImageButtonState(int resId) {
        mResId = resId;
    }

    public SbImageButtonState(Bitmap bitmap) {
        // Id 0 means no resource is ever decoded for this state.
        mResId = 0;
        mBitmap = bitmap;
    }

    /**
     * Null when the resource is missing (id 0) or cannot be decoded.
     */
    public Bitmap getBitmap(Context context) {
        // A failed decode leaves mBitmap null, so the next call tries to decode again.
        if (mBitmap == null && mResId != 0) {
            mBitmap = BitmapFactory.decodeResource(context.getResources(), mResId);
        }
        return mBitmap;
    }
}
