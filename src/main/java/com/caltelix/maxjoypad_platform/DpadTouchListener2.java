/*
 * Turns touches on an on-screen direction pad into controller input sent over the activity's
 * connection, in one of three modes fixed at construction. Each DOWN or MOVE event becomes a
 * distance and angle from the pad centre. The angle picks one of eight sectors, and a small
 * central zone picks no direction. The result goes into a shared static report, which is written
 * only when its bytes change. Mode 0 swaps keys in the keyboard report and tracks them in the
 * activity's lastHatState, mode 1 sets byte 7 of the gamepad report, and other modes set bytes 3
 * and 4. Each change also replaces the activity's hatButton background with a pressed image or the
 * released drawable.
 */
package com.caltelix.maxjoypad_platform;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * Fields are fixed at construction and all touch state lives in the activity and the static
 * reports, so listeners sharing an activity also share that state and the same hatButton,
 * whichever view was touched.
 */
public final class DpadTouchListener2 implements View.OnTouchListener {
    // 0: hat keys, 1: stick hat byte, other: stick axes
    public final int listenerType;
    /**
     * Read on every event for its activity, so a connection set up after construction is picked up
     * by the next touch.
     */
    public final GamepadLayoutTask binding;
    /**
     * Shown on hatButton when no direction is held or on ACTION_UP; pressed images are decoded
     * from resources instead.
     */
    public final Drawable releasedDrawable;
    /**
     * Start of each pressed-image drawable name; a suffix such as _up_pressed is appended, so the
     * package needs a drawable for every prefix and suffix pair that can be chosen.
     */
    public final String resourcePrefix;

    /**
     * Builds a mode-0 listener, which sends directions as keyboard keys.
     */
    public DpadTouchListener2(GamepadLayoutTask layoutTask, BitmapDrawable drawable, String prefix) {
        this.listenerType = 0;
        this.binding = layoutTask;
        this.releasedDrawable = drawable;
        this.resourcePrefix = prefix;
    }

    /**
     * Builds a listener of any mode; a type other than 0 or 1 selects the stick-axis mode. The
     * prefix comes before the drawable here, the reverse of the other constructor.
     */
    public DpadTouchListener2(GamepadLayoutTask layoutTask, String prefix, BitmapDrawable drawable, int type) {
        this.listenerType = type;
        this.binding = layoutTask;
        this.resourcePrefix = prefix;
        this.releasedDrawable = drawable;
    }

    /**
     * Returns true only for ACTION_DOWN and ACTION_MOVE while a connection exists; returning true
     * on DOWN keeps the view receiving the rest of the gesture. UP and other actions return false,
     * and with no connection nothing is sent and every event returns false.
     */
    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        String prefix = this.resourcePrefix;
        boolean handled = false;
        Drawable released = this.releasedDrawable;
        GamepadLayoutTask layoutTask = this.binding;
        // All three modes share the same centre, dead zone and sector bounds and the same image
        // names; they differ only in which report bytes they write.
        switch (this.listenerType) {
            case 0:
                // With no connection the event is ignored, so neither the report nor the image
                // changes.
                if (layoutTask.activity.connection != null) {
                    GamepadActivity3D activity = layoutTask.activity;
                    // getAction is compared unmasked, so only single-pointer DOWN, MOVE and UP
                    // match; ACTION_CANCEL and pointer-up or pointer-down actions reach this
                    // branch and change nothing.
                    if (motionEvent.getAction() != MotionEvent.ACTION_DOWN && motionEvent.getAction() != MotionEvent.ACTION_MOVE) {
                        // Release runs only when lastHatState holds a non-zero key, so lifting
                        // with nothing held sends nothing.
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP && (activity.lastHatState[0] != 0 || activity.lastHatState[1] != 0)) {
                            activity.releaseHatButtons();
                            // The background is restored only together with the release, so an UP
                            // with nothing held leaves it as it is.
                            activity.hatButton.setBackground(released);
                        }
                    } else {
                        // Touch coordinates are relative to the view, and hatWidth (the pad width) is used for
                        // both axes, so the centre only matches a square pad.
                        double dx = motionEvent.getX() - activity.hatWidth * 0.5;
                        double dy = motionEvent.getY() - activity.hatWidth * 0.5;
                        // The distance decides the dead zone. atan2 gives radians from -pi to pi,
                        // with 0 pointing right and, because screen y grows downward, positive
                        // angles pointing down.
                        double distance = Math.sqrt((dy * dy) + (dx * dx));
                        double angle = Math.atan2(dy, dx);
                        byte[] directionKeys;
                        // Mode 3 maps sectors to the wasd tables and any other mode to the arrow
                        // tables.
                        if (activity.currentConfig.mHatMode == 3) {
                            // The dead zone is a quarter of the radius. With hatWidth 400 the
                            // centre is (200, 200), and touches within 50 px of it select no
                            // direction.
                            if (distance < activity.hatWidth * 0.5 * 0.25) {
                                directionKeys = KeyTables.noDirectionKeys;
                            } else if (angle > -0.35 && angle < 0.35) {
                                directionKeys = KeyTables.wasdRightKeys;
                            } else if (angle < -2.65 || angle > 2.65) {
                                directionKeys = KeyTables.wasdLeftKeys;
                            } else if (angle > 1.05 && angle < 1.85) {
                                directionKeys = KeyTables.wasdDownKeys;
                            } else if (angle < -1.05 && angle > -1.85) {
                                directionKeys = KeyTables.wasdUpKeys;
                            } else if (angle < -0.35 && angle > -1.05) {
                                directionKeys = KeyTables.wasdUpRightKeys;
                            } else if (angle < -1.85 && angle > -2.65) {
                                directionKeys = KeyTables.wasdUpLeftKeys;
                            } else if (angle > 0.35 && angle < 1.05) {
                                directionKeys = KeyTables.wasdDownRightKeys;
                            } else if (angle > 1.85 && angle < 2.65) {
                                directionKeys = KeyTables.wasdDownLeftKeys;
                            } else {
                                // Reached only when the angle sits exactly on a bound such as 0.35
                                // or 1.05, since every range excludes its ends; such a touch
                                // selects no direction.
                                directionKeys = KeyTables.noDirectionKeys;
                            }
                        } else {
                            // Same dead zone and bounds as the mode 3 ladder, picking from the
                            // arrow tables.
                            if (distance < activity.hatWidth * 0.5 * 0.25) {
                                directionKeys = KeyTables.noDirectionKeys;
                            } else if (angle > -0.35 && angle < 0.35) {
                                directionKeys = KeyTables.arrowRightKeys;
                            } else if (angle < -2.65 || angle > 2.65) {
                                directionKeys = KeyTables.arrowLeftKeys;
                            } else if (angle > 1.05 && angle < 1.85) {
                                directionKeys = KeyTables.arrowDownKeys;
                            } else if (angle < -1.05 && angle > -1.85) {
                                directionKeys = KeyTables.arrowUpKeys;
                            } else if (angle < -0.35 && angle > -1.05) {
                                directionKeys = KeyTables.arrowUpRightKeys;
                            } else if (angle < -1.85 && angle > -2.65) {
                                directionKeys = KeyTables.arrowUpLeftKeys;
                            } else if (angle > 0.35 && angle < 1.05) {
                                directionKeys = KeyTables.arrowDownRightKeys;
                            } else if (angle > 1.85 && angle < 2.65) {
                                directionKeys = KeyTables.arrowDownLeftKeys;
                            } else {
                                directionKeys = KeyTables.noDirectionKeys;
                            }
                        }
                        // Stays null when the chosen pair matches no table entry, which leads to
                        // the released image below.
                        String suffix = null;
                        // An alias of the array, so writes through hatKeyValues update the
                        // activity's lastHatState directly.
                        byte[] hatKeyValues = activity.lastHatState;
                        // A direction counts as chosen when either key differs from the
                        // no-direction table; otherwise the else branch below releases whatever is
                        // held.
                        if (directionKeys[0] != KeyTables.noDirectionKeys[0] || directionKeys[1] != KeyTables.noDirectionKeys[1]) {
                            // Nothing is sent when the same pair is already held, so MOVE events
                            // inside one sector produce a single report.
                            if (directionKeys[0] != hatKeyValues[0] || directionKeys[1] != hatKeyValues[1]) {
                                // Swap the previously held key for the new one in the report's key slots
                                if (directionKeys[0] != hatKeyValues[0]) {
                                    for (int slot = 2; slot < 8; slot++) {
                                        if (hatKeyValues[0] == GamepadActivity3D.keyboardReport[slot]) {
                                            hatKeyValues[0] = directionKeys[0];
                                            GamepadActivity3D.keyboardReport[slot] = directionKeys[0];
                                            break;
                                        }
                                    }
                                }
                                // The second key is swapped the same way after the first,
                                // searching again from slot 2.
                                if (directionKeys[1] != hatKeyValues[1]) {
                                    for (int slot = 2; slot < 8; slot++) {
                                        if (hatKeyValues[1] == GamepadActivity3D.keyboardReport[slot]) {
                                            hatKeyValues[1] = directionKeys[1];
                                            GamepadActivity3D.keyboardReport[slot] = directionKeys[1];
                                            break;
                                        }
                                    }
                                }
                                // The whole keyboard report is written once after both swaps, so
                                // one event sends at most one report.
                                activity.connection.write(GamepadActivity3D.keyboardReport);
                                // The image suffix comes from matching the chosen pair back
                                // against the same tables. A single direction matches only when
                                // its second key is 0, and a diagonal must match both keys.
                                if (activity.currentConfig.mHatMode == 3) {
                                    if (directionKeys[0] == KeyTables.wasdRightKeys[0] && directionKeys[1] == 0) {
                                        suffix = "_right_pressed";
                                    } else if (directionKeys[0] == KeyTables.wasdLeftKeys[0] && directionKeys[1] == 0) {
                                        suffix = "_left_pressed";
                                    } else if (directionKeys[0] == KeyTables.wasdDownKeys[0] && directionKeys[1] == 0) {
                                        suffix = "_down_pressed";
                                    } else if (directionKeys[0] == KeyTables.wasdUpKeys[0] && directionKeys[1] == 0) {
                                        suffix = "_up_pressed";
                                    } else if (directionKeys[0] == KeyTables.wasdDownRightKeys[0] && directionKeys[1] == KeyTables.wasdDownRightKeys[1]) {
                                        suffix = "_downright_pressed";
                                    } else if (directionKeys[0] == KeyTables.wasdDownLeftKeys[0] && directionKeys[1] == KeyTables.wasdDownLeftKeys[1]) {
                                        suffix = "_downleft_pressed";
                                    } else if (directionKeys[0] == KeyTables.wasdUpRightKeys[0] && directionKeys[1] == KeyTables.wasdUpRightKeys[1]) {
                                        suffix = "_upright_pressed";
                                    } else if (directionKeys[0] == KeyTables.wasdUpLeftKeys[0] && directionKeys[1] == KeyTables.wasdUpLeftKeys[1]) {
                                        suffix = "_upleft_pressed";
                                    }
                                } else {
                                    if (directionKeys[0] == KeyTables.arrowRightKeys[0] && directionKeys[1] == 0) {
                                        suffix = "_right_pressed";
                                    } else if (directionKeys[0] == KeyTables.arrowLeftKeys[0] && directionKeys[1] == 0) {
                                        suffix = "_left_pressed";
                                    } else if (directionKeys[0] == KeyTables.arrowDownKeys[0] && directionKeys[1] == 0) {
                                        suffix = "_down_pressed";
                                    } else if (directionKeys[0] == KeyTables.arrowUpKeys[0] && directionKeys[1] == 0) {
                                        suffix = "_up_pressed";
                                    } else if (directionKeys[0] == KeyTables.arrowDownRightKeys[0] && directionKeys[1] == KeyTables.arrowDownRightKeys[1]) {
                                        suffix = "_downright_pressed";
                                    } else if (directionKeys[0] == KeyTables.arrowDownLeftKeys[0] && directionKeys[1] == KeyTables.arrowDownLeftKeys[1]) {
                                        suffix = "_downleft_pressed";
                                    } else if (directionKeys[0] == KeyTables.arrowUpRightKeys[0] && directionKeys[1] == KeyTables.arrowUpRightKeys[1]) {
                                        suffix = "_upright_pressed";
                                    } else if (directionKeys[0] == KeyTables.arrowUpLeftKeys[0] && directionKeys[1] == KeyTables.arrowUpLeftKeys[1]) {
                                        suffix = "_upleft_pressed";
                                    }
                                }
                                // The pressed image is decoded from the drawable named prefix plus
                                // suffix and scaled with filtering to the button's current size;
                                // this decode runs on every direction change.
                                if (suffix != null) {
                                    activity.hatButton.setBackground(new BitmapDrawable(activity.getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), activity.getResources().getIdentifier(prefix + suffix, "drawable", "com.caltelix.maxjoypad_platform")), activity.hatButton.getWidth(), activity.hatButton.getHeight(), true)));
                                } else {
                                    // A pair with no matching suffix shows the released image.
                                    activity.hatButton.setBackground(released);
                                }
                            }
                        } else if (hatKeyValues[0] != 0 || hatKeyValues[1] != 0) {
                            activity.releaseHatButtons();
                            activity.hatButton.setBackground(released);
                        }
                        // Any DOWN or MOVE with a connection is consumed, whether or not a report
                        // was sent.
                        handled = true;
                    }
                }
                // handled is still false here for UP, other actions, or no connection.
                return handled;
            // Mode 1 encodes the direction as one value in byte 7 of the shared gamepad report.
            case 1:
                if (layoutTask.activity.connection != null) {
                    GamepadActivity3D activity = layoutTask.activity;
                    if (motionEvent.getAction() != MotionEvent.ACTION_DOWN && motionEvent.getAction() != MotionEvent.ACTION_MOVE) {
                        // UP zeroes byte 7 and sends even when it was already 0, then shows the
                        // released image.
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            byte[] gamepadReport = GamepadActivity3D.gamepadReport;
                            gamepadReport[7] = 0;
                            activity.connection.write(gamepadReport);
                            activity.hatButton.setBackground(released);
                        }
                    } else {
                        // Same centre, dead zone and sector bounds as mode 0.
                        double dx = motionEvent.getX() - activity.hatWidth * 0.5;
                        double dy = motionEvent.getY() - activity.hatWidth * 0.5;
                        double distance = Math.sqrt((dy * dy) + (dx * dx));
                        double angle = Math.atan2(dy, dx);
                        int hatValue;
                        // With hatWidth 400, a touch at (200, 100) gives dx 0 and dy -100. The
                        // distance of 100 is beyond the 50 dead zone, and the angle of about
                        // -1.571 lies between -1.85 and -1.05, so the value is 2.
                        if (distance < activity.hatWidth * 0.5 * 0.25) {
                            hatValue = 0;
                        } else if (angle > -0.35 && angle < 0.35) {
                            hatValue = 64;
                        } else if (angle < -2.65 || angle > 2.65) {
                            hatValue = -64;
                        } else if (angle > 1.05 && angle < 1.85) {
                            hatValue = -128;
                        } else if (angle < -1.05 && angle > -1.85) {
                            hatValue = 2;
                        } else if (angle < -0.35 && angle > -1.05) {
                            hatValue = 32;
                        } else if (angle < -1.85 && angle > -2.65) {
                            hatValue = -32;
                        } else if (angle > 0.35 && angle < 1.05) {
                            hatValue = 96;
                        } else if (angle > 1.85 && angle < 2.65) {
                            hatValue = -96;
                        } else {
                            hatValue = 0;
                        }
                        // The report byte is sign-extended before the compare. Every value here
                        // lies in -128 to 127, so a stored -128 equals -128 and repeated MOVEs in
                        // one sector send nothing.
                        if (hatValue != GamepadActivity3D.gamepadReport[7]) {
                            GamepadActivity3D.gamepadReport[7] = (byte) hatValue;
                            activity.connection.write(GamepadActivity3D.gamepadReport);
                            // Each value picks its pressed image. A value of 0 falls to the != 96
                            // branch and shows the released drawable, and 96 takes the final else.
                            if (hatValue == -128) {
                                activity.hatButton.setBackground(new BitmapDrawable(activity.getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), activity.getResources().getIdentifier(prefix + "_down_pressed", "drawable", "com.caltelix.maxjoypad_platform")), activity.hatButton.getWidth(), activity.hatButton.getHeight(), true)));
                            } else if (hatValue == -96) {
                                activity.hatButton.setBackground(new BitmapDrawable(activity.getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), activity.getResources().getIdentifier(prefix + "_downleft_pressed", "drawable", "com.caltelix.maxjoypad_platform")), activity.hatButton.getWidth(), activity.hatButton.getHeight(), true)));
                            } else if (hatValue == -64) {
                                activity.hatButton.setBackground(new BitmapDrawable(activity.getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), activity.getResources().getIdentifier(prefix + "_left_pressed", "drawable", "com.caltelix.maxjoypad_platform")), activity.hatButton.getWidth(), activity.hatButton.getHeight(), true)));
                            } else if (hatValue == -32) {
                                activity.hatButton.setBackground(new BitmapDrawable(activity.getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), activity.getResources().getIdentifier(prefix + "_upleft_pressed", "drawable", "com.caltelix.maxjoypad_platform")), activity.hatButton.getWidth(), activity.hatButton.getHeight(), true)));
                            } else if (hatValue == 2) {
                                activity.hatButton.setBackground(new BitmapDrawable(activity.getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), activity.getResources().getIdentifier(prefix + "_up_pressed", "drawable", "com.caltelix.maxjoypad_platform")), activity.hatButton.getWidth(), activity.hatButton.getHeight(), true)));
                            } else if (hatValue == 32) {
                                activity.hatButton.setBackground(new BitmapDrawable(activity.getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), activity.getResources().getIdentifier(prefix + "_upright_pressed", "drawable", "com.caltelix.maxjoypad_platform")), activity.hatButton.getWidth(), activity.hatButton.getHeight(), true)));
                            } else if (hatValue == 64) {
                                activity.hatButton.setBackground(new BitmapDrawable(activity.getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), activity.getResources().getIdentifier(prefix + "_right_pressed", "drawable", "com.caltelix.maxjoypad_platform")), activity.hatButton.getWidth(), activity.hatButton.getHeight(), true)));
                            } else if (hatValue != 96) {
                                activity.hatButton.setBackground(released);
                            } else {
                                activity.hatButton.setBackground(new BitmapDrawable(activity.getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), activity.getResources().getIdentifier(prefix + "_downright_pressed", "drawable", "com.caltelix.maxjoypad_platform")), activity.hatButton.getWidth(), activity.hatButton.getHeight(), true)));
                            }
                        }
                        // Consumed whenever DOWN or MOVE arrives with a connection.
                        handled = true;
                    }
                }
                return handled;
            // Any other type drives two axes, x in byte 3 and y in byte 4, each set to 127, -127
            // or 0 by sector.
            default:
                if (layoutTask.activity.connection != null) {
                    GamepadActivity3D activity = layoutTask.activity;
                    if (motionEvent.getAction() != MotionEvent.ACTION_DOWN && motionEvent.getAction() != MotionEvent.ACTION_MOVE) {
                        // UP centres both axes and sends even if they were already 0.
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            byte[] gamepadReport = GamepadActivity3D.gamepadReport;
                            gamepadReport[3] = 0;
                            gamepadReport[4] = 0;
                            activity.connection.write(gamepadReport);
                            activity.hatButton.setBackground(released);
                        }
                    } else {
                        double touchX = motionEvent.getX();
                        double touchY = motionEvent.getY();
                        // x axis, y axis and the index of the pressed image
                        int[] stick = new int[3];
                        double dx = touchX - activity.hatWidth * 0.5;
                        double dy = touchY - activity.hatWidth * 0.5;
                        double distance = Math.sqrt((dy * dy) + (dx * dx));
                        double angle = Math.atan2(dy, dx);
                        // The dead zone centres both axes and uses image index 0, which shows the
                        // released drawable.
                        if (distance < activity.hatWidth * 0.5 * 0.25) {
                            stick[0] = 0;
                            stick[1] = 0;
                            stick[2] = 0;
                        } else if (angle > -0.35 && angle < 0.35) {
                            stick[0] = 127;
                            stick[1] = 0;
                            stick[2] = 4;
                        } else if (!(angle < -2.65) && !(angle > 2.65)) {
                            if (angle > 1.05 && angle < 1.85) {
                                stick[0] = 0;
                                stick[1] = 127;
                                stick[2] = 6;
                            } else if (angle < -1.05 && angle > -1.85) {
                                stick[0] = 0;
                                stick[1] = -127;
                                stick[2] = 2;
                            } else if (angle < -0.35 && angle > -1.05) {
                                stick[0] = 127;
                                stick[1] = -127;
                                stick[2] = 3;
                            } else if (angle < -1.85 && angle > -2.65) {
                                stick[0] = -127;
                                stick[1] = -127;
                                stick[2] = 1;
                            } else if (angle > 0.35 && angle < 1.05) {
                                stick[0] = 127;
                                stick[1] = 127;
                                stick[2] = 5;
                            } else if (angle > 1.85 && angle < 2.65) {
                                stick[0] = -127;
                                stick[1] = 127;
                                stick[2] = 7;
                            } else {
                                // Exact-bound angles land here and centre the stick.
                                stick[0] = 0;
                                stick[1] = 0;
                                stick[2] = 0;
                            }
                        } else {
                            // Left sector, reached through the negated test above.
                            stick[0] = -127;
                            stick[1] = 0;
                            stick[2] = 8;
                        }
                        byte[] gamepadReport = GamepadActivity3D.gamepadReport;
                        // Report bytes are sign-extended, so a stored -127 equals stick value
                        // -127. A report is sent only when either axis changes, and moving from a
                        // diagonal to a pure direction counts as a change.
                        if (stick[0] != gamepadReport[3] || stick[1] != gamepadReport[4]) {
                            gamepadReport[3] = (byte) stick[0];
                            gamepadReport[4] = (byte) stick[1];
                            // The report is sent before any image is decoded, so input is not held
                            // up by bitmap work.
                            activity.connection.write(gamepadReport);
                            // Indexes 1 to 8 run clockwise from up-left to left; 0 shows the
                            // released drawable.
                            switch (stick[2]) {
                                case 1:
                                    activity.hatButton.setBackground(new BitmapDrawable(activity.getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), activity.getResources().getIdentifier(prefix + "_upleft_pressed", "drawable", "com.caltelix.maxjoypad_platform")), activity.hatButton.getWidth(), activity.hatButton.getHeight(), true)));
                                    break;
                                case 2:
                                    activity.hatButton.setBackground(new BitmapDrawable(activity.getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), activity.getResources().getIdentifier(prefix + "_up_pressed", "drawable", "com.caltelix.maxjoypad_platform")), activity.hatButton.getWidth(), activity.hatButton.getHeight(), true)));
                                    break;
                                case 3:
                                    activity.hatButton.setBackground(new BitmapDrawable(activity.getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), activity.getResources().getIdentifier(prefix + "_upright_pressed", "drawable", "com.caltelix.maxjoypad_platform")), activity.hatButton.getWidth(), activity.hatButton.getHeight(), true)));
                                    break;
                                case 4:
                                    activity.hatButton.setBackground(new BitmapDrawable(activity.getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), activity.getResources().getIdentifier(prefix + "_right_pressed", "drawable", "com.caltelix.maxjoypad_platform")), activity.hatButton.getWidth(), activity.hatButton.getHeight(), true)));
                                    break;
                                case 5:
                                    activity.hatButton.setBackground(new BitmapDrawable(activity.getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), activity.getResources().getIdentifier(prefix + "_downright_pressed", "drawable", "com.caltelix.maxjoypad_platform")), activity.hatButton.getWidth(), activity.hatButton.getHeight(), true)));
                                    break;
                                case 6:
                                    activity.hatButton.setBackground(new BitmapDrawable(activity.getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), activity.getResources().getIdentifier(prefix + "_down_pressed", "drawable", "com.caltelix.maxjoypad_platform")), activity.hatButton.getWidth(), activity.hatButton.getHeight(), true)));
                                    break;
                                case 7:
                                    activity.hatButton.setBackground(new BitmapDrawable(activity.getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), activity.getResources().getIdentifier(prefix + "_downleft_pressed", "drawable", "com.caltelix.maxjoypad_platform")), activity.hatButton.getWidth(), activity.hatButton.getHeight(), true)));
                                    break;
                                case 8:
                                    activity.hatButton.setBackground(new BitmapDrawable(activity.getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), activity.getResources().getIdentifier(prefix + "_left_pressed", "drawable", "com.caltelix.maxjoypad_platform")), activity.hatButton.getWidth(), activity.hatButton.getHeight(), true)));
                                    break;
                                default:
                                    activity.hatButton.setBackground(released);
                                    break;
                            }
                        }
                        // Consumed whenever DOWN or MOVE arrives with a connection.
                        handled = true;
                    }
                }
                // False for UP, other actions, or when no connection exists.
                return handled;
        }
    }
}
