/*
 * Draws a rounded-rectangle outline centred on a point, optionally rotated about that point, to
 * mark a barcode on a canvas. Size and location feed a cached rectangle that updateRect
 * recomputes, while colour, corner radius and rotation are read at each draw.
 */
package com.zenberix.scanditsdk.internal.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.belritra.base.system.SbSystemUtils;

class BarcodeIndicator {
    private RectF mBorderRect;
    private Paint mBorderPaint;

    private float mWidth;
    private float mHeight;
    private float mRotation;
    private int mX;
    private int mY;
    private boolean mVisible;

    private int mBorderColor;
    private int mCornerRadius;

    public BarcodeIndicator(Context ctx) {
        init(ctx);
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    private void init(Context ctx) {
        mWidth = 0;
        mHeight = 0;
        mRotation = 0;
        mVisible = true;
        mBorderColor = Color.WHITE;
        mCornerRadius = 10;

        // Init the paint with the default values below
        mBorderPaint = new Paint();
        mBorderPaint.setColor(mBorderColor);
        // The default stroke is 2 dp converted to pixels, whereas setStrokeWidth applies its
        // argument directly as pixels.
        mBorderPaint.setStrokeWidth(SbSystemUtils.pxFromDp(ctx, 2));
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setFilterBitmap(true);

        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setFilterBitmap(true);

        // Create the initial rectangle
        mBorderRect = new RectF();
        // With zero size and location the rectangle collapses to a point at the origin until
        // setSize and setLocation are called.
        updateRect();
    }

    public void setStrokeWidth(int width) {
        mBorderPaint.setStrokeWidth(width);
    }

    public void setRotation(float degrees) {
        mRotation = degrees;
    }

    public void setLocation(int x, int y) {
        mX = x;
        mY = y;

        updateRect();
    }

    /**
     * Centres the rectangle on (mX, mY): location (100, 50) with size 40×20 gives left 80, top 40,
     * right 120, bottom 60.
     */
    private void updateRect() {
        mBorderRect.set(mX - (mWidth / 2.0f), mY - (mHeight / 2.0f),
                mX + (mWidth / 2.0f), mY + (mHeight / 2.0f));
    }

    public void setCornerRadius(int cornerRadius) {
        mCornerRadius = cornerRadius;
    }

    public final void draw(Canvas canvas) {
        if (!mVisible) {
            return;
        }

        // Rotation pivots on the indicator's centre and is applied to the canvas passed in.
        canvas.rotate(mRotation, mX, mY);
        // The colour is copied into the paint here, so setBorderColor takes effect on the next
        // draw.
        mBorderPaint.setColor(mBorderColor);
        canvas.drawRoundRect(mBorderRect, mCornerRadius, mCornerRadius, mBorderPaint);
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;

        updateRect();
    }
}
