/*
 * Holds the view finder's size and centre as fractions, plus its normal and recognised colours.
 * The size getter picks between two stored sizes based on orientation and scanner rotation. The
 * colour setters convert 0..1 float components into packed RGB ints.
 */
package com.zenberix.scanditsdk.internal.gui;

import android.graphics.Color;
import android.graphics.PointF;

public class ViewFinderUserSettings {
    private PointF mViewFinderSize = new PointF(0.7f, 0.3f);
    private PointF mViewFinderLandscapeSize = new PointF(0.5f, 0.4f);
    private PointF mViewFinderCenter = new PointF(0.5f, 0.5f);
    private int mViewFinderColor = Color.rgb(255, 255, 255);
    private int mViewFinderRecognizedColor = Color.rgb(57, 192, 204);

    /**
     * In portrait the stored size is returned as a new PointF with x and y swapped, so the default
     * (0.7, 0.3) becomes (0.3, 0.7). Otherwise a rotation of 90 or 270 returns the mViewFinderSize
     * field itself and any other rotation returns the landscape field, so callers that mutate the
     * result change these settings.
     */
    public PointF getViewFinderSize(int scannerRotation, boolean isPortrait) {
        if (isPortrait) {
            return new PointF(mViewFinderSize.y, mViewFinderSize.x);
        } else {
            if ((scannerRotation == 90) ||
                (scannerRotation == 270)) {
                return mViewFinderSize;
            } else {
                return mViewFinderLandscapeSize;
            }
        }
    }

    public void setViewFinderSize(PointF size, PointF sizeLandscape) {
        mViewFinderSize = size;
        mViewFinderLandscapeSize = sizeLandscape;
    }

    public PointF getViewFinderCenter() {
        return mViewFinderCenter;
    }

    public void setViewFinderCenter(PointF viewFinderCenter) {
        mViewFinderCenter = viewFinderCenter;
    }

    public int getViewFinderColor(boolean recognitionSuccessful) {
        return recognitionSuccessful ? mViewFinderRecognizedColor : mViewFinderColor;
    }

    /**
     * Each component is scaled by 255 and truncated, so 0.5 becomes 127 and 1.0 becomes 255.
     */
    public void setViewFinderColor(float red, float green, float blue) {
        mViewFinderColor = Color.rgb((int)(red * 255), (int)(green * 255), (int)(blue * 255));
    }

    public void setViewFinderDecodedColor(float red, float green, float blue) {
        mViewFinderRecognizedColor = Color.rgb((int)(red * 255),
                                               (int)(green * 255),
                                               (int)(blue * 255));
    }
}
