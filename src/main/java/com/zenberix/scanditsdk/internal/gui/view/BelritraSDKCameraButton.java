/*
 * A rotatable image button for the camera-swap action, with a normal and a pressed image. It
 * starts hidden in the normal state, and disabling it switches it to the pressed image.
 * adjustPlacement turns the fractional offsets and dp size of its default rectangle into
 * RelativeLayout parameters. Legacy mode rotates the button 270 degrees and swaps the axes used
 * for the margins.
 */
package com.zenberix.scanditsdk.internal.gui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belritra.base.geometry.SbRectangle;
import com.belritra.base.system.SbResourceUtils;
import com.belritra.base.system.SbSystemUtils;
import com.belritra.base.view.SbRotatableImageButton;

public class BelritraSDKCameraButton extends SbRotatableImageButton {
    /**
     * This class only stores this value and hands it back; it never applies it itself.
     */
    private int mVisibleIfAvailable = View.VISIBLE;
    private boolean mIsLegacy = false;

    private final static SbRectangle DEFAULT_RECT = new SbRectangle(0.05f, 0.01f,67, 33);
    public static final String STATE_NORMAL = "normal";
    public static final String STATE_PRESSED = "pressed";

    public BelritraSDKCameraButton(Context context, boolean isLegacy) {
        super(context,
              DEFAULT_RECT,
              isLegacy ? 270 : 0);
        mIsLegacy = isLegacy;

        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        setBackgroundColor(Color.TRANSPARENT);
        setResourceIdForState(STATE_NORMAL,
                              SbResourceUtils.getResIdentifier(context,
                                                               "camera_swap_icon",
                                                               "raw"));
        setResourceIdForState(STATE_PRESSED,
                              SbResourceUtils.getResIdentifier(context,
                                                               "camera_swap_icon_pressed",
                                                               "raw"));
        // The button starts hidden, so it stays off screen until some caller makes it visible.
        setVisibility(View.GONE);
        setState(STATE_NORMAL);
    }

    public void setVisibilityIfAvailable(int visibility) {
        mVisibleIfAvailable = visibility;
    }

    public int getVisibilityIfAvailable() {
        return mVisibleIfAvailable;
    }

    /**
     * Margins come from fractions of the container: with width 1080, height 1920 and a 60 px
     * status bar, dX is 54 and dY is 19 + 60 = 79. Height is mRect.height dp in pixels, and width
     * keeps the mRect.width/mRect.height aspect ratio. Normally the button sits top-right with
     * those margins. In legacy mode it sits top-left with dY as the left margin and dX as the top
     * margin, matching the 270-degree rotation.
     */
    public void adjustPlacement(int width, int height, int statusBarHeight) {
        int dX = (int)(width * mRect.x);
        int dY = (int)(height * mRect.y) + statusBarHeight;
        int contentHeight = SbSystemUtils.pxFromDp(getContext(), mRect.height);
        int contentWidth = (int) (mRect.width / mRect.height * contentHeight);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(contentWidth,
                                                                             contentHeight);

        if (mIsLegacy) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.leftMargin = dY;
            params.topMargin = dX;
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.topMargin = dY;
            params.rightMargin = dX;
        }

        setPadding(0, 0, 0, 0);
        setLayoutParams(params);
    }

    /**
     * A disabled button shows the pressed image, so that state also serves as the disabled look.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setState(enabled ? STATE_NORMAL : STATE_PRESSED);
    }
}
