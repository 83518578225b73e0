package com.belritra.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageButton;

import com.belritra.base.geometry.SbRectangle;

import java.util.HashMap;

/**
 * An image button with named states, each with its own image, shown turned by a fixed rotation.
 * Subclasses place themselves using mRect.
 */
public class SbRotatableImageButton extends ImageButton {
    protected SbRectangle mRect;
    /**
     * Every state's image is turned by these degrees; 0 shows images as they are.
     */
    private final int mRotation;
    private final HashMap<String, SbImageButtonState> mStates = new HashMap<String, SbImageButtonState>();
    private String mState = null;

    public SbRotatableImageButton(Context context, SbRectangle rect, int rotation) {
        super(context);
        mRect = rect;
        mRotation = rotation;
    }

    public void setRect(SbRectangle rect) {
        mRect = rect;
    }

    public void setResourceIdForState(String state, int resId) {
        putState(state, new SbImageButtonState(resId));
    }

    public void setBitmapForState(String state, Bitmap bitmap) {
        putState(state, new SbImageButtonState(bitmap));
    }

    // A new image for the state on screen is shown at once.
    private void putState(String state, SbImageButtonState imageState) {
        mStates.put(state, imageState);
        if (state.equals(mState)) {
            setState(state);
        }
    }

    /**
     * Shows the image of the state; a state without an image shows none.
     */
    public void setState(String state) {
        // The state is kept even when it has no image, so an image set for it later shows at once.
        mState = state;
        SbImageButtonState imageState = mStates.get(state);
        Bitmap bitmap = imageState == null ? null : imageState.getBitmap(getContext());
        if (bitmap != null && mRotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(mRotation);
            // Each call makes a new turned copy, and the stored bitmap stays unturned, so repeated
            // calls never add up turns.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        setImageBitmap(bitmap);
    }
}
