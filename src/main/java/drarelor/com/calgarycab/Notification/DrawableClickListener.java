/*
 * Detects a tap that ends on a compound drawable of a TextView. onTouch calls onDrawableClick on
 * an ACTION_UP inside the drawable's strip, and RightDrawableClickListener fixes the index to the
 * right-hand drawable.
 */
package drarelor.com.calgarycab.Notification;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Touch listeners that react to a touch ending on one compound drawable of a TextView.
 */
public abstract class DrawableClickListener implements View.OnTouchListener {
    /**
     * Index into getCompoundDrawables, which returns left, top, right and bottom in that order.
     */
    private static final int DRAWABLE_RIGHT = 2;

    private final TextView view;
    private final int drawableIndex;

    protected DrawableClickListener(TextView view, int drawableIndex) {
        this.view = view;
        this.drawableIndex = drawableIndex;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Drawable drawable = view.getCompoundDrawables()[drawableIndex];
        if (event.getAction() == MotionEvent.ACTION_UP && drawable != null
                && event.getX() >= view.getWidth() - view.getPaddingRight() - drawable.getBounds().width()) {
            return onDrawableClick();
        }
        // Other events and misses return false, so the view goes on handling the touch as usual.
        return false;
    }

    public abstract boolean onDrawableClick();

    public static abstract class RightDrawableClickListener extends DrawableClickListener {
        public RightDrawableClickListener(TextView view) {
            super(view, DRAWABLE_RIGHT);
        }
    }
}
