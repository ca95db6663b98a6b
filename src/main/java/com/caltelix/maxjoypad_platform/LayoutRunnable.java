/*
 * Lays out and wires the gamepad screen of MacroRecordActivity3D, doing one of three jobs picked
 * by the mode set at construction. Mode 1 walks the profile's button map, sizes and places each
 * widget against the root layout, and loads its skin bitmaps. It also stores the face-button
 * drawables, the hat width and the L2 view on the activity. Mode 0 walks the same map and attaches
 * touch or joystick listeners, reusing the face-button drawables and view sizes that mode 1 leaves
 * behind, so mode 1 has to run first. Any other mode checks whether the ad banner overlaps the L2
 * view recorded by mode 1 and disables it if so.
 */
package com.caltelix.maxjoypad_platform;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import state.PurchaseState;

import java.util.Map;

/**
 * All state lives in the activity; run() reads its profile and views and writes listeners,
 * drawables, layout values and remembered views back to its fields.
 */
public final class LayoutRunnable implements Runnable {
    /**
     * Selects the job: 0 attaches listeners, 1 lays out and skins, and any other value runs the
     * ad-overlap check.
     */
    public final int mode;
    /**
     * Activity whose profile, views and drawable fields every mode reads and writes.
     */
    public final MacroRecordActivity3D activity;

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // Attach the touch and joystick listeners to every enabled widget
                for (Map.Entry<String, ButtonConfig> entry : activity.profileConfig.mButtonsMap.entrySet()) {
                    ButtonConfig buttonConfig = entry.getValue();
                    // Type 1 entries and disabled entries are skipped before any view lookup, so
                    // neither gets a listener here.
                    if (buttonConfig.mType == 1 || !buttonConfig.mEnabled) {
                        continue;
                    }

                    // The view id comes from the widget's name, e.g. name "A" looks up id btA;
                    // getIdentifier returns 0 when no such id exists, which the next check
                    // catches.
                    int resID = activity.getResources().getIdentifier("bt" + buttonConfig.mName, "id", "com.caltelix.maxjoypad_platform");
                    if (resID == 0) {
                        Log.v("GamepadActivity", "viewID 0, " + buttonConfig.mName);
                        continue;
                    }

                    View bt = activity.findViewById(resID);
                    if (bt == null) {
                        Log.v("GamepadActivity", "bt 0, " + buttonConfig.mName);
                        continue;
                    }

                    // Types 0 and 7 break out to the shared listener code below the switch, types
                    // 2 to 6 install their own listener and move on to the next entry, and any
                    // other type is skipped.
                    switch (buttonConfig.mType) {
                        case 0:
                        case 7:
                            break;
                        case 2:
                            // A type 2 entry with any name other than PrimaryStick or
                            // SecondaryStick gets no listener.
                            if (buttonConfig.mName.equals("PrimaryStick")) {
                                activity.primaryStick.setMovementConstraint(1);
                                activity.primaryStick.setMovementRange(127.0F);
                                activity.primaryConfig = buttonConfig;
                                // MacroStateSender index 1 means the left-stick bytes, MacroRecordMouseSender
                                // index 0 the primary stick's config. A button mode other than 1, 3, 4, 6
                                // or 7 leaves primaryOverlay as it was, and that old value is attached.
                                switch (buttonConfig.mButtonMode) {
                                    case 1:
                                        activity.primaryOverlay = new MacroStateSender(this, 1);
                                        break;
                                    case 3:
                                    case 4:
                                        activity.primaryOverlay = new MacroRecordMouseSender(this, (byte) buttonConfig.mButtonMode, 0);
                                        break;
                                    case 6:
                                    case 7:
                                        activity.primaryOverlay = new ButtonStateListener(this, buttonConfig, 1);
                                        break;
                                }
                                activity.primaryStick.setOnJoystickMovedListener(activity.primaryOverlay);
                            } else if (buttonConfig.mName.equals("SecondaryStick")) {
                                activity.secondaryStick.setMovementConstraint(1);
                                activity.secondaryStick.setMovementRange(127.0F);
                                activity.secondaryConfig = buttonConfig;
                                // Same choice as the primary stick, with the other index. Other modes
                                // leave secondaryOverlay unchanged.
                                switch (buttonConfig.mButtonMode) {
                                    case 1:
                                        activity.secondaryOverlay = new MacroStateSender(this, 0);
                                        break;
                                    case 3:
                                    case 4:
                                        activity.secondaryOverlay = new MacroRecordMouseSender(this, (byte) buttonConfig.mButtonMode, 1);
                                        break;
                                    case 6:
                                    case 7:
                                        activity.secondaryOverlay = new ButtonStateListener(this, buttonConfig, 0);
                                        break;
                                }
                                activity.secondaryStick.setOnJoystickMovedListener(activity.secondaryOverlay);
                            }
                            continue;
                        case 3: {
                            // The hat bitmap is scaled to bt's current width and height, so bt
                            // must already have a nonzero size when this runs, because
                            // createScaledBitmap rejects zero sizes.
                            String resourcename = "skin3_" + buttonConfig.mName.toLowerCase();

                            int outImg = activity.getResources().getIdentifier(resourcename, "drawable", "com.caltelix.maxjoypad_platform");
                            Bitmap image = BitmapFactory.decodeResource(activity.getResources(), outImg);
                            BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), Bitmap.createScaledBitmap(image, bt.getWidth(), bt.getHeight(), true));

                            DpadTouchListener listener;
                            // Hat modes 1 and 2 use one constructor with the mode passed on, modes
                            // 3 and 4 share the other constructor, and any other hat mode installs
                            // nothing; the listener goes on activity.hatButton rather than on bt.
                            switch (activity.profileConfig.mHatMode) {
                                case 1:
                                    listener = new DpadTouchListener(this, resourcename, drawable, 1);
                                    break;
                                case 2:
                                    listener = new DpadTouchListener(this, resourcename, drawable, 2);
                                    break;
                                case 3:
                                case 4:
                                    listener = new DpadTouchListener(this, drawable, resourcename);
                                    break;
                                default:
                                    continue;
                            }
                            activity.hatButton.setOnTouchListener(listener);
                            continue;
                        }
                        case 4: {
                            // The connect, record and play buttons each get a
                            // BackgroundTouchListener with the pressed and idle skin ids, told
                            // apart by the last argument 0, 1 or 2.
                            int outImg = activity.getResources().getIdentifier("skin3_" + buttonConfig.mName.toLowerCase() + "_pressed", "drawable", "com.caltelix.maxjoypad_platform");
                            int inImg = activity.getResources().getIdentifier("skin3_" + buttonConfig.mName.toLowerCase(), "drawable", "com.caltelix.maxjoypad_platform");

                            activity.connectButton.setOnTouchListener(new BackgroundTouchListener(this, outImg, inImg, 0));
                            continue;
                        }
                        case 5: {
                            int outImg = activity.getResources().getIdentifier("skin3_" + buttonConfig.mName.toLowerCase() + "_pressed", "drawable", "com.caltelix.maxjoypad_platform");
                            int inImg = activity.getResources().getIdentifier("skin3_" + buttonConfig.mName.toLowerCase(), "drawable", "com.caltelix.maxjoypad_platform");

                            activity.recordButton.setOnTouchListener(new BackgroundTouchListener(this, outImg, inImg, 1));
                            continue;
                        }
                        case 6: {
                            int outImg = activity.getResources().getIdentifier("skin3_" + buttonConfig.mName.toLowerCase() + "_pressed", "drawable", "com.caltelix.maxjoypad_platform");
                            int inImg = activity.getResources().getIdentifier("skin3_" + buttonConfig.mName.toLowerCase(), "drawable", "com.caltelix.maxjoypad_platform");

                            activity.playButton.setOnTouchListener(new BackgroundTouchListener(this, outImg, inImg, 2));
                            continue;
                        }
                        default:
                            continue;
                    }

                    // Precondition: every enabled type 0 or 7 name must be a key in buttonCodes,
                    // since a missing key unboxes null and throws NullPointerException.
                    int buttonCode = (Integer) MacroRecordActivity3D.buttonCodes.get(buttonConfig.mName);
                    int mouseFlag;
                    // Codes below 8 get flag 1 and the rest flag 2, e.g. code 3 gives 1 and code 8
                    // gives 2.
                    if (buttonCode < 8) {
                        mouseFlag = 1;
                    } else {
                        mouseFlag = 2;
                    }

                    byte mouseButton = buttonConfig.mMouseButton;
                    byte keyCode = buttonConfig.mKeyboardKey;
                    byte keyModifier = buttonConfig.mKeyboardKeyModifier;
                    String buttonName = buttonConfig.mName;

                    int pressedRes;
                    Drawable pressed;
                    int idleRes;
                    Drawable idle;
                    // Each listener gets either ready drawables with both resource ids set to -1,
                    // or resource ids with both drawables null; A, B, X and Y take the first form
                    // and everything else the second.
                    if (buttonConfig.mType == 0) {
                        // Face buttons reuse the drawables prepared by the layout pass
                        switch (buttonName) {
                            case "A":
                                idle = activity.aIdleDrawable;
                                pressed = activity.aPressedDrawable;
                                pressedRes = -1;
                                idleRes = -1;
                                break;
                            case "B":
                                idle = activity.bIdleDrawable;
                                pressed = activity.bPressedDrawable;
                                pressedRes = -1;
                                idleRes = -1;
                                break;
                            case "X":
                                idle = activity.xIdleDrawable;
                                pressed = activity.xPressedDrawable;
                                pressedRes = -1;
                                idleRes = -1;
                                break;
                            case "Y":
                                idle = activity.yIdleDrawable;
                                pressed = activity.yPressedDrawable;
                                pressedRes = -1;
                                idleRes = -1;
                                break;
                            default:
                                // Any other type 0 name looks up its two skins by name, e.g. "L1"
                                // gives skin3_l1_pressed and skin3_l1.
                                pressedRes = activity.getResources().getIdentifier("skin3_" + buttonConfig.mName.toLowerCase() + "_pressed", "drawable", "com.caltelix.maxjoypad_platform");
                                idleRes = activity.getResources().getIdentifier("skin3_" + buttonConfig.mName.toLowerCase(), "drawable", "com.caltelix.maxjoypad_platform");
                                idle = null;
                                pressed = null;
                        }
                    } else {
                        pressedRes = activity.getResources().getIdentifier("skin3_" + buttonConfig.mName.toLowerCase() + "_pressed", "drawable", "com.caltelix.maxjoypad_platform");
                        idleRes = activity.getResources().getIdentifier("skin3_" + buttonConfig.mName.toLowerCase(), "drawable", "com.caltelix.maxjoypad_platform");
                        pressed = null;
                        idle = null;
                    }

                    View.OnTouchListener listener;
                    // Press-and-hold passes 0 as the last argument and the other path passes 1;
                    // only button modes 1, 2 and 5 get a listener, and any other mode leaves bt
                    // without one.
                    if (buttonConfig.mPressAndHold) {
                        switch (buttonConfig.mButtonMode) {
                            case 1:
                                listener = new MacroButtonListener(this, buttonCode, mouseFlag, pressed, pressedRes, bt, idle, idleRes, 0);
                                break;
                            case 2:
                                listener = new MacroHatListener(this, mouseButton, pressed, pressedRes, bt, idle, idleRes, 0);
                                break;
                            case 5:
                                // The two MacroRecordButtonListener calls take the name, modifier
                                // and key in different orders, which selects different
                                // constructors, so swapping the argument order changes which
                                // listener is built.
                                listener = new MacroRecordButtonListener(this, buttonName, keyModifier, keyCode, pressed, pressedRes, bt, idle, idleRes);
                                break;
                            default:
                                continue;
                        }
                    } else {
                        switch (buttonConfig.mButtonMode) {
                            case 1:
                                Log.v("GamepadActivity", buttonConfig.mName);
                                listener = new MacroButtonListener(this, buttonCode, mouseFlag, pressed, pressedRes, bt, idle, idleRes, 1);
                                break;
                            case 2:
                                listener = new MacroHatListener(this, mouseButton, pressed, pressedRes, bt, idle, idleRes, 1);
                                break;
                            case 5:
                                listener = new MacroRecordButtonListener(this, keyModifier, keyCode, buttonName, pressed, pressedRes, bt, idle, idleRes);
                                break;
                            default:
                                continue;
                        }
                    }
                    bt.setOnTouchListener(listener);
                }
                return;
            case 1: {
                // Size, place and skin every widget relative to the root layout
                int buttons_width = Math.round(activity.rootLayout.getWidth() / activity.displayDensity);
                int buttons_height = Math.round(activity.rootLayout.getHeight() / activity.displayDensity);

                for (Map.Entry<String, ButtonConfig> entry : activity.profileConfig.mButtonsMap.entrySet()) {
                    ButtonConfig buttonConfig = entry.getValue();
                    if (buttonConfig.mType == 1) {
                        continue;
                    }

                    View bt;
                    switch (buttonConfig.mType) {
                        case 2:
                            if (buttonConfig.mName.equals("PrimaryStick")) {
                                bt = activity.primaryStick;
                            } else if (buttonConfig.mName.equals("SecondaryStick")) {
                                bt = activity.secondaryStick;
                            } else {
                                continue;
                            }
                            break;
                        case 3:
                            bt = activity.hatButton;
                            break;
                        case 4:
                            bt = activity.connectButton;
                            break;
                        case 5:
                            bt = activity.recordButton;
                            break;
                        case 6:
                            bt = activity.playButton;
                            break;
                        case 0:
                        case 7: {
                            int resID = activity.getResources().getIdentifier("bt" + buttonConfig.mName, "id", "com.caltelix.maxjoypad_platform");
                            if (resID == 0) {
                                continue;
                            }
                            bt = activity.findViewById(resID);
                            if (bt == null) {
                                continue;
                            }
                            break;
                        }
                        default:
                            continue;
                    }

                    // The cast needs each widget's layout params to be FrameLayout.LayoutParams;
                    // the params object is edited in place.
                    FrameLayout.LayoutParams btnParams = (FrameLayout.LayoutParams) bt.getLayoutParams();
                    // Sizes scale from a 598 dp wide reference and are turned back into pixels:
                    // with buttons_width 598 and mBaseSize 60 the widget is 60 dp, which is 120 px
                    // at density 2.0.
                    int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Math.round(buttonConfig.mBaseSize * buttons_width / 598), activity.getResources().getDisplayMetrics());
                    // Height uses the width scale too, so every widget comes out square.
                    int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Math.round(buttonConfig.mBaseSize * buttons_width / 598), activity.getResources().getDisplayMetrics());
                    btnParams.width = width;
                    btnParams.height = height;
                    // The left margin scales by width over 598 and the top margin by height over
                    // 360, e.g. mBaseDistanceFromTop 180 on a 360 dp tall root gives 180 dp; right
                    // and bottom margins are 0, so widgets are placed from the top-left corner.
                    btnParams.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Math.round(buttonConfig.mBaseDistanceFromLeft * buttons_width / 598), activity.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Math.round(buttonConfig.mBaseDistanceFromTop * buttons_height / 360), activity.getResources().getDisplayMetrics()), 0, 0);
                    // The L2 view is remembered for the ad-overlap check in the default mode.
                    if (buttonConfig.mName.equals("L2")) {
                        activity.overlayView = bt;
                    }

                    String resourcename;
                    // Both sticks share one base skin; other widgets use their lowercased name
                    // with _dis added when disabled, e.g. a disabled "L2" gives skin3_l2_dis.
                    if (buttonConfig.mType == 2)
                        resourcename = "skin3_stick_base";
                    else
                        resourcename = "skin3_" + buttonConfig.mName.toLowerCase() + (buttonConfig.mEnabled ? "" : "_dis");

                    int outImg = activity.getResources().getIdentifier(resourcename, "drawable", "com.caltelix.maxjoypad_platform");

                    Bitmap image;
                    BitmapDrawable buttonDrawable;
                    // On OutOfMemoryError the decode is tried once more after System.gc(); a
                    // second failure shows a toast, finishes the activity and sets a null
                    // background, and the loop still goes on to the next entry.
                    try {
                        image = BitmapFactory.decodeResource(activity.getResources(), outImg);
                        buttonDrawable = new BitmapDrawable(activity.getResources(), Bitmap.createScaledBitmap(image, width, height, true));
                    }
                    catch (OutOfMemoryError e) {
                        System.gc();
                        try {
                            image = BitmapFactory.decodeResource(activity.getResources(), outImg);
                            buttonDrawable = new BitmapDrawable(activity.getResources(), Bitmap.createScaledBitmap(image, width, height, true));
                        }
                        catch (OutOfMemoryError ee)
                        {
                            Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.out_of_memory_msg), Toast.LENGTH_SHORT).show();
                            activity.finish();
                            buttonDrawable = null;
                        }
                    }

                    bt.setBackground(buttonDrawable);

                    // Enabled A, B, X and Y keep this idle drawable and also get a pressed skin
                    // decoded at the same size, which mode 0 hands to their listeners in place of
                    // resource ids.
                    if (buttonConfig.mType == 0 && buttonConfig.mEnabled) {
                        switch (buttonConfig.mName) {
                            case "A":
                                activity.aIdleDrawable = buttonDrawable;
                                resourcename = "skin3_" + buttonConfig.mName.toLowerCase() + "_pressed";
                                outImg = activity.getResources().getIdentifier(resourcename, "drawable", "com.caltelix.maxjoypad_platform");
                                image = BitmapFactory.decodeResource(activity.getResources(), outImg);
                                activity.aPressedDrawable = new BitmapDrawable(activity.getResources(), Bitmap.createScaledBitmap(image, width, height, true));
                                break;

                            case "B":
                                activity.bIdleDrawable = buttonDrawable;
                                resourcename = "skin3_" + buttonConfig.mName.toLowerCase() + "_pressed";
                                outImg = activity.getResources().getIdentifier(resourcename, "drawable", "com.caltelix.maxjoypad_platform");
                                image = BitmapFactory.decodeResource(activity.getResources(), outImg);
                                activity.bPressedDrawable = new BitmapDrawable(activity.getResources(), Bitmap.createScaledBitmap(image, width, height, true));
                                break;

                            case "X":
                                activity.xIdleDrawable = buttonDrawable;
                                resourcename = "skin3_" + buttonConfig.mName.toLowerCase() + "_pressed";
                                outImg = activity.getResources().getIdentifier(resourcename, "drawable", "com.caltelix.maxjoypad_platform");
                                image = BitmapFactory.decodeResource(activity.getResources(), outImg);
                                activity.xPressedDrawable = new BitmapDrawable(activity.getResources(), Bitmap.createScaledBitmap(image, width, height, true));
                                break;

                            case "Y":
                                activity.yIdleDrawable = buttonDrawable;
                                resourcename = "skin3_" + buttonConfig.mName.toLowerCase() + "_pressed";
                                outImg = activity.getResources().getIdentifier(resourcename, "drawable", "com.caltelix.maxjoypad_platform");
                                image = BitmapFactory.decodeResource(activity.getResources(), outImg);
                                activity.yPressedDrawable = new BitmapDrawable(activity.getResources(), Bitmap.createScaledBitmap(image, width, height, true));
                                break;
                        }
                    }

                    // hatWidth records the hat's pixel width computed in this pass.
                    if (buttonConfig.mType == 3) {
                        activity.hatWidth = width;
                    }
                }

                // Once every entry is done, the loading panel is hidden and the two sticks and the
                // hat are made visible; no other widget's visibility changes here.
                activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                activity.findViewById(R.id.btPrimaryStick).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.btSecondaryStick).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.btHat).setVisibility(View.VISIBLE);
                return;
            }
            default:
                // Disable the L2 button when the ad banner covers it
                if (!PurchaseState.hasFullPack && !PurchaseState.hasNoAds) {
                    View adView = (AdView) activity.findViewById(R.id.adView);
                    // overlayView stays null unless mode 1 met an L2 entry, and the banner may be
                    // missing from the layout; either case skips the check.
                    if (adView != null && activity.overlayView != null) {
                        Rect adRect = new Rect();
                        adView.getGlobalVisibleRect(adRect);
                        Rect buttonRect = new Rect();
                        activity.overlayView.getGlobalVisibleRect(buttonRect);
                        // Rect.intersects needs a real overlap, so rectangles that only share an
                        // edge do not count; on overlap L2 is disabled and its skin is replaced by
                        // one scaled to its current size.
                        if (Rect.intersects(adRect, buttonRect)) {
                            activity.overlayView.setEnabled(false);
                            int outImg = activity.getResources().getIdentifier("skin3_l2_disdis", "drawable", "com.caltelix.maxjoypad_platform");
                            Bitmap image = BitmapFactory.decodeResource(activity.getResources(), outImg);
                            activity.overlayView.setBackground(new BitmapDrawable(activity.getResources(), Bitmap.createScaledBitmap(image, activity.overlayView.getWidth(), activity.overlayView.getHeight(), true)));
                        }
                    }
                }
                return;
        }
    }

    /**
     * Only stores the mode and activity; all work happens later in run().
     */
    public LayoutRunnable(MacroRecordActivity3D activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
}
