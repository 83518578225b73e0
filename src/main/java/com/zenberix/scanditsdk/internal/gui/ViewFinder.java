/*
 * Draws a rounded, stroked rectangle centred on a point, used as a scan-area outline. setLocation
 * and setSize both rebuild the cached rectangle through updateRect, so draw only has to paint it.
 * Colour and corner radius are read at draw time, so changes to them show on the next draw.
 * setVisible(false) makes draw do nothing without losing any geometry.
 */
package com.zenberix.scanditsdk.internal.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.belritra.base.system.SbSystemUtils;

public class ViewFinder {
    private RectF mBorderRect;
    private int mX;
    private int mY;
    private int mWidth;
    private int mHeight;
    private int mBorderColor;
    private int mCornerRadius;
    private boolean mVisible;
    private Paint mBorderPaint;

    public ViewFinder(Context context) {
        init(context);
    }
    
    public void setVisible(boolean visible) {
    	mVisible = visible;
    }

    private void init(Context context) {
        mWidth = 0;
        mHeight = 0;
        mVisible = true;

        mBorderColor = Color.WHITE;

        mCornerRadius = 10;

        mBorderPaint = new Paint();
        mBorderPaint.setColor(mBorderColor);
        // The default stroke is 2 dp converted to pixels, while setStrokeWidth later takes raw
        // pixels with no conversion.
        mBorderPaint.setStrokeWidth(SbSystemUtils.pxFromDp(context, 2));
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setFilterBitmap(true);
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setFilterBitmap(true);

        mBorderRect = new RectF();
        // Width, height and location all start at 0 here, so the initial rectangle is an empty
        // rectangle at the origin until setSize and setLocation are called.
        updateRect();
    }

    public void setStrokeWidth(int strokeWidth) {
        mBorderPaint.setStrokeWidth(strokeWidth);
    }

    public Point getLocation() {
        return new Point(mX, mY);
    }

    public void setLocation(int x, int y) {
        mX = x;
        mY = y;
        updateRect();
    }

    /**
     * Each half-extent uses integer division, so odd sizes lose a pixel: width 101 at x 200 gives
     * left 150 and right 250, a drawn width of 100.
     */
    private void updateRect() {
        mBorderRect.set(mX - mWidth / 2,
                        mY - mHeight / 2,
                        mX + mWidth / 2,
                        mY + mHeight / 2);
    }

    public void setCornerRadius(int cornerRadius) {
        mCornerRadius = cornerRadius;
    }

    public final void draw(Canvas canvas) {
        if (!mVisible) {
            return;
        }

        // The colour is copied into the paint on every draw, so setBorderColor only needs to store
        // the value.
        mBorderPaint.setColor(mBorderColor);

        canvas.drawRoundRect(mBorderRect, mCornerRadius, mCornerRadius, mBorderPaint);
    }

    public void setBorderColor(int borderColor) {
        mBorderColor = borderColor;
    }

    public Point getSize() {
        return new Point(mWidth, mHeight);
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        updateRect();
    }
}
