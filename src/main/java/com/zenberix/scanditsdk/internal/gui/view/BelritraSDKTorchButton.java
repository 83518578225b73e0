/*
 * A torch toggle button with four images: on or off, each in a normal and a pressed form. switchOn
 * and switchOff record the on state and show the matching normal image. updateEnabled enables the
 * button only when the camera reports the torch as ON or OFF. While disabled it shows the pressed
 * image for the recorded state. It starts hidden and off, and adjustPlacement places it like the
 * camera button but anchored on the left.
 */
package com.zenberix.scanditsdk.internal.gui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belritra.base.camera.SbCamera;
import com.belritra.base.geometry.SbRectangle;
import com.belritra.base.system.SbResourceUtils;
import com.belritra.base.system.SbSystemUtils;
import com.belritra.base.view.SbRotatableImageButton;

public class BelritraSDKTorchButton extends SbRotatableImageButton {
    /**
     * This flag is only stored and returned here; nothing in this class acts on it.
     */
    private boolean mVisibleIfTorchAvailable = true;
    private boolean mSwitchedOn = false;
    private boolean mIsLegacy = false;

    private final static SbRectangle DEFAULT_RECT = new SbRectangle(0.05f, 0.01f,67, 33);
    public static final String STATE_ON = "on";
    public static final String STATE_ON_PRESSED = "on_pressed";
    public static final String STATE_OFF = "off";
    public static final String STATE_OFF_PRESSED = "off_pressed";

    public BelritraSDKTorchButton(Context context, boolean isLegacy) {
        super(context,
              DEFAULT_RECT,
              isLegacy ? 270 : 0);
        mIsLegacy = isLegacy;

        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        setBackgroundColor(Color.TRANSPARENT);
        // Each state shows the icon for the opposite action: the off states use the turn-on images
        // and the on states use the turn-off images.
        setResourceIdForState(STATE_OFF,
                              SbResourceUtils.getResIdentifier(context,
                                                               "flashlight_turn_on_icon",
                                                               "raw"));
        setResourceIdForState(STATE_OFF_PRESSED,
                              SbResourceUtils.getResIdentifier(context,
                                                               "flashlight_turn_on_icon_pressed",
                                                               "raw"));
        setResourceIdForState(STATE_ON,
                              SbResourceUtils.getResIdentifier(context,
                                                               "flashlight_turn_off_icon",
                                                               "raw"));
        setResourceIdForState(STATE_ON_PRESSED,
                              SbResourceUtils.getResIdentifier(context,
                                                               "flashlight_turn_off_icon_pressed",
                                                               "raw"));
        setVisibility(View.GONE);
        // The initial switchOff runs after all four states have resource ids, and it sets both the
        // recorded flag and the shown image to off.
        switchOff();
    }

    public void switchOn() {
        mSwitchedOn = true;
        setState(STATE_ON);
    }

    public void switchOff() {
        mSwitchedOn = false;
        setState(STATE_OFF);
    }

    public void setVisibleIfTorchAvailable(boolean visibility) {
        mVisibleIfTorchAvailable = visibility;
    }

    public boolean isVisibleIfTorchAvailable() {
        return mVisibleIfTorchAvailable;
    }

    /**
     * With width 1080 and height 1920, dX is 54 and dY is 19 plus the status bar height. The
     * normal layout is top-left with dY as the top margin and dX as the left margin. Legacy mode
     * anchors bottom-left, using dY as the left margin and dX as the bottom margin to follow the
     * 270-degree rotation.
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
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.leftMargin = dY;
            params.bottomMargin = dX;
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.topMargin = dY;
            params.leftMargin = dX;
        }

        setPadding(0, 0, 0, 0);
        setLayoutParams(params);
    }

    /**
     * Any torch state other than ON or OFF, including null, disables the button. The image is
     * resynced only when the enabled flag actually changes. For example, with the torch on, moving
     * to a state that is neither ON nor OFF shows STATE_ON_PRESSED, and a later ON or OFF restores
     * STATE_ON.
     */
    public void updateEnabled(SbCamera.TorchState possibleTorchState) {
        boolean enabled = (possibleTorchState == SbCamera.TorchState.ON) ||
                          (possibleTorchState == SbCamera.TorchState.OFF);
        if (isEnabled() == enabled) {
            return;
        }

        setEnabled(enabled);

        // isEnabled now returns the value just set, so it picks the branch for the new state.
        if (isEnabled()) {
            if (mSwitchedOn) {
                setState(STATE_ON);
            } else {
                setState(STATE_OFF);
            }
        } else if (mSwitchedOn) {
            setState(STATE_ON_PRESSED);
        } else {
            setState(STATE_OFF_PRESSED);
        }
    }
}
