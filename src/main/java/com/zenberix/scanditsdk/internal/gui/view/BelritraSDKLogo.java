/*
 * Draws a logo bitmap next to the bottom-right corner of the view finder, taking the anchor from
 * the finder's location and size. Separate offsets apply to the portrait and landscape display
 * rotations. In legacy mode the y coordinate is mirrored against the screen height, and drawBitmap
 * rotates the canvas 270 degrees around the image's corner. The bitmap is fetched from the image
 * state on each draw, and nothing is drawn when it is null.
 */
package com.zenberix.scanditsdk.internal.gui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.zenberix.scanditsdk.internal.gui.ViewFinder;
import com.belritra.base.system.SbResourceUtils;
import com.belritra.base.system.SbSystemUtils;
import com.belritra.base.view.SbImageButtonState;

public class BelritraSDKLogo {
    private boolean mIsLegacy = false;
    private boolean mIsTablet = false;

    private Point mOffsetPortrait = new Point();
    private Point mOffsetLandscape = new Point();

    private final SbImageButtonState mLogoState;

    public BelritraSDKLogo(Context context, boolean isLegacy, boolean isTablet) {
        mIsLegacy = isLegacy;
        mIsTablet = isTablet;
        mLogoState = new SbImageButtonState(SbResourceUtils.getResIdentifier(context,
                                                                             "poweredby2x",
                                                                             "raw"));
    }

    /**
     * The anchor is the finder's bottom-right corner. In legacy mode y is measured from the screen
     * bottom: with screen height 1920, centre y 900 and finder height 400, the bottom edge is 1100
     * and dY is 820 minus the portrait offset.
     */
    public void draw(Context context, Canvas canvas, ViewFinder viewFinder, int screenHeight) {
        Point viewFinderLocation = viewFinder.getLocation();
        Point viewFinderSize = viewFinder.getSize();
        int dX, dY;

        if (mIsLegacy) {
            dX = viewFinderLocation.x + viewFinderSize.x / 2 + mOffsetPortrait.x;
            dY = screenHeight -
                 (viewFinderLocation.y + viewFinderSize.y / 2) - mOffsetPortrait.y;
        } else {
            dX = viewFinderLocation.x + viewFinderSize.x / 2;
            dY = viewFinderLocation.y + viewFinderSize.y / 2;

            // A display rotation of 90 or 270 uses the portrait offset, and every other rotation
            // uses the landscape offset.
            if ((SbSystemUtils.getDisplayRotation(context) == 90) ||
                (SbSystemUtils.getDisplayRotation(context) == 270)) {
                dX += mOffsetPortrait.x;
                dY += mOffsetPortrait.y;
            } else {
                dX += mOffsetLandscape.x;
                dY += mOffsetLandscape.y;
            }
        }

        // The logo is 38 dp tall, and the compound multiply truncates the tablet value back to an
        // int. The width is always three times the height.
        int logoHeight = SbSystemUtils.pxFromDp(context, 38);
        if (mIsTablet) {
            logoHeight *= 1.5;
        }

        // The 5 dp shift moves the legacy anchor up and the normal anchor right.
        if (mIsLegacy) {
            dY -= SbSystemUtils.pxFromDp(context, 5);
        } else {
            dX += SbSystemUtils.pxFromDp(context, 5);
        }

        int logoWidth = (int)(3.00f * logoHeight);

        Bitmap logoBitmap = mLogoState.getBitmap(context);

        if (logoBitmap == null){
            return;
        }

        // In the normal case the logo's right edge sits at dX with its top at dY. In legacy mode,
        // the 270-degree rotation about (dX, dY + logoWidth) makes the image span x from dX to dX
        // + logoHeight and y from dY to dY + logoWidth.
        if (mIsLegacy) {
            drawBitmap(context, logoBitmap, dX, logoWidth + dY, logoWidth, logoHeight, false, canvas);
        } else {
            drawBitmap(context, logoBitmap, dX - logoWidth, dY, logoWidth, logoHeight, false, canvas);
        }
    }

    public void setOffsetPortrait(Point offsetPortrait) {
        mOffsetPortrait = offsetPortrait;
    }

    public void setOffsetLandscape(Point offsetLandscape) {
        mOffsetLandscape = offsetLandscape;
    }

    private void drawBitmap(Context context,
                            Bitmap bitmap,
                            int dX,
                            int dY,
                            int width,
                            int height,
                            boolean smooth,
                            Canvas canvas) {
        // save and restore limit the rotation to this one bitmap, so later drawing on the same
        // canvas is not rotated.
        Paint imagePaint = new Paint();
        imagePaint.setAntiAlias(smooth);

        if (mIsLegacy) {
            canvas.save();
            canvas.rotate(270.0f, dX, dY);
        }

        canvas.drawBitmap(bitmap,
                          null,
                          new Rect(dX, dY, dX + width, dY + height),
                          imagePaint);

        if (mIsLegacy) {
            canvas.restore();
        }
    }
}
