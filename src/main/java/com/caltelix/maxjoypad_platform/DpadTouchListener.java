/*
 * Turns touches on an on-screen direction pad into eight-way direction reports sent over the
 * activity's connection, and swaps the pad's background to a matching pressed image. Each touch is
 * measured from the pad's centre: a distance test gives a dead zone, and the angle picks one of
 * eight sectors. The direction is encoded one of three ways by mode, written into the shared
 * gamepadState or wheelState array, added to the macro when recording is on, and then written out.
 * Every mode skips sending while the direction is unchanged. On release, mode 0 calls
 * resetStickState, while the other modes zero their bytes and send again.
 */
package com.caltelix.maxjoypad_platform;

import static com.caltelix.maxjoypad_platform.KeyTables.*;
import static com.caltelix.maxjoypad_platform.MacroRecordActivity3D.gamepadState;
import static com.caltelix.maxjoypad_platform.MacroRecordActivity3D.wheelState;
import static java.lang.Math.atan2;
import static java.lang.Math.sqrt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * One instance serves one pad. The mode is fixed at construction, so changing the encoding needs a
 * new listener.
 */
public final class DpadTouchListener implements View.OnTouchListener {

    // 0: hat sent as key pairs, 1: hat sent as a single state byte, other: hat sent as stick axes
    public final int mode;
    /**
     * Each touch goes through holder.activity to read or change the connection, pad size, profile,
     * hat button, recording flag and lastStickBytes.
     */
    public final LayoutRunnable holder;
    /**
     * Start of each pressed-image drawable name. A suffix such as _up_pressed is appended, and the
     * result is looked up in the app package.
     */
    public final String resourcePrefix;
    /**
     * Shown whenever no direction is held. It is set as it is, unlike the pressed images, which
     * are rescaled to the button each time.
     */
    public final Drawable idleBackground;

    /**
     * Always builds a mode 0 (key pair) listener. The background comes before the prefix here, the
     * reverse of the four-argument constructor's order.
     */
    public DpadTouchListener(LayoutRunnable holder, BitmapDrawable idleBackground, String resourcePrefix) {
        this.mode = 0;
        this.holder = holder;
        this.idleBackground = idleBackground;
        this.resourcePrefix = resourcePrefix;
    }

    /**
     * Lets the caller choose the mode. Any value other than 0 or 1 selects the stick-axis
     * encoding.
     */
    public DpadTouchListener(LayoutRunnable holder, String resourcePrefix, BitmapDrawable idleBackground, int mode) {
        this.mode = mode;
        this.holder = holder;
        this.resourcePrefix = resourcePrefix;
        this.idleBackground = idleBackground;
    }


    /**
     * Returns true for the down and move events it handles, so the listener consumes them.
     * Release, any other action, and a null connection all end in false, which leaves the event to
     * the view's own touch handling.
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (mode) {
            // Mode 0 picks the WASD or arrow tables by profile hat mode and places the two bytes
            // of each direction into slots of gamepadState.
            case 0:
                if (holder.activity.connection != null) {
                    if ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE)) {
                        double cx = event.getX() - 0.5 * holder.activity.hatWidth;
                        double cy = event.getY() - 0.5 * holder.activity.hatWidth;
                        double rawLength = sqrt(cx * cx + cy * cy);
                        // atan2 takes y first. Screen y grows downward, so positive angles point
                        // down and negative ones up: with hatWidth 400, a touch at (200, 100)
                        // gives cx 0, cy -100 and an angle near -1.57, which lands in the up
                        // sector.
                        double rawAngle = atan2(cy, cx);
                        byte[] key;
                        // The dead zone radius is a quarter of the half-size. With hatWidth 400,
                        // the centre is (200, 200) and touches within 50 px of it count as no
                        // direction. The centre uses hatWidth for both x and y, so the view is
                        // treated as a hatWidth square.
                        if (rawLength < (0.5 * holder.activity.hatWidth * 0.25)) {
                            key = noDirectionKeys;
                        } else {
                            // Sectors are open ranges in radians, so an angle exactly on a
                            // boundary such as 0.35 matches none and reaches the final else.
                            // Widths differ: right and the two right diagonals span 0.7, up, down
                            // and the two left diagonals 0.8, and left about 0.98.
                            if (rawAngle > -0.35 && rawAngle < 0.35) {
                                // Hat mode 3 selects the WASD tables and any other value the arrow
                                // tables. The same test repeats in every sector.
                                if (holder.activity.profileConfig.mHatMode == 3) {
                                    key = wasdRightKeys;
                                } else {
                                    key = arrowRightKeys;
                                }
                            } else if (rawAngle > 2.65 || rawAngle < -2.65) {
                                if (holder.activity.profileConfig.mHatMode == 3) {
                                    key = wasdLeftKeys;
                                } else {
                                    key = arrowLeftKeys;
                                }
                            } else if (rawAngle > 1.05 && rawAngle < 1.85) {
                                if (holder.activity.profileConfig.mHatMode == 3) {
                                    key = wasdDownKeys;
                                } else {
                                    key = arrowDownKeys;
                                }
                            } else if (rawAngle < -1.05 && rawAngle > -1.85) {
                                if (holder.activity.profileConfig.mHatMode == 3) {
                                    key = wasdUpKeys;
                                } else {
                                    key = arrowUpKeys;
                                }
                            } else if (rawAngle < -0.35 && rawAngle > -1.05) {
                                if (holder.activity.profileConfig.mHatMode == 3) {
                                    key = wasdUpRightKeys;
                                } else {
                                    key = arrowUpRightKeys;
                                }
                            } else if (rawAngle < -1.85 && rawAngle > -2.65) {
                                if (holder.activity.profileConfig.mHatMode == 3) {
                                    key = wasdUpLeftKeys;
                                } else {
                                    key = arrowUpLeftKeys;
                                }
                            } else if (rawAngle > 0.35 && rawAngle < 1.05) {
                                if (holder.activity.profileConfig.mHatMode == 3) {
                                    key = wasdDownRightKeys;
                                } else {
                                    key = arrowDownRightKeys;
                                }
                            } else if (rawAngle > 1.85 && rawAngle < 2.65) {
                                if (holder.activity.profileConfig.mHatMode == 3) {
                                    key = wasdDownLeftKeys;
                                } else {
                                    key = arrowDownLeftKeys;
                                }
                            } else {
                                // Reached only when the angle sits exactly on a sector boundary.
                                key = noDirectionKeys;
                            }
                        }
                        // Only the two key bytes are compared, so any pair equal to
                        // noDirectionKeys counts as no direction. Nothing is sent on this path. If
                        // a direction was held, resetStickState is called and the idle image
                        // returns; otherwise the event is just consumed.
                        if ((key[0] == noDirectionKeys[0]) && (key[1] == noDirectionKeys[1])) {
                            if ((holder.activity.lastStickBytes[0] != 0) || (holder.activity.lastStickBytes[1] != 0)) {
                                holder.activity.resetStickState();
                                holder.activity.hatButton.setBackground(idleBackground);
                                return true;
                            } else {
                                return true;
                            }
                        } else if ((key[0] != holder.activity.lastStickBytes[0]) || (key[1] != holder.activity.lastStickBytes[1])) {
                            if (key[0] != holder.activity.lastStickBytes[0]) {
                                // Searches slots 2 to 7 for the slot that holds the previous byte,
                                // overwrites it with the new byte, and updates lastStickBytes.
                                // When the previous byte is 0, the first slot holding 0 is taken.
                                // If no slot matches, this byte and lastStickBytes stay as they
                                // were.
                                for (int i = 2; i < 8; i++) {
                                    if (holder.activity.lastStickBytes[0] == gamepadState[i]) {
                                        holder.activity.lastStickBytes[0] = key[0];
                                        gamepadState[i] = key[0];
                                        break;
                                    }
                                }
                            }
                            if (key[1] != holder.activity.lastStickBytes[1]) {
                                for (int i = 2; i < 8; i++) {
                                    if (holder.activity.lastStickBytes[1] == gamepadState[i]) {
                                        holder.activity.lastStickBytes[1] = key[1];
                                        gamepadState[i] = key[1];
                                        break;
                                    }
                                }
                            }

                            // Recording and writing use the same array with no change in between,
                            // so the macro gets the bytes that go to the connection.
                            if (holder.activity.recording) {
                                holder.activity.macroRecorder.addGamepadState(gamepadState);
                            }
                            holder.activity.connection.write(gamepadState);
                        } else {
                            // Same pair as the last event, so nothing is sent and the image is
                            // left alone.
                            return true;
                        }

                        // Picks the pressed image by matching the first byte against the table
                        // chosen above. Cardinals also need a zero second byte, and diagonals need
                        // both bytes to match. With no match, resourceName stays null and the idle
                        // image is shown.
                        String resourceName = null;
                        if (holder.activity.profileConfig.mHatMode == 3) {
                            if (key[0] == wasdRightKeys[0] && key[1] == 0) {//RIGHT_PRESSED
                                resourceName = "_right_pressed";
                            } else if (key[0] == wasdLeftKeys[0] && key[1] == 0) {//LEFT_PRESSED
                                resourceName = "_left_pressed";
                            } else if (key[0] == wasdDownKeys[0] && key[1] == 0) {//DOWN_PRESSED
                                resourceName = "_down_pressed";
                            } else if (key[0] == wasdUpKeys[0] && key[1] == 0) {
                                resourceName = "_up_pressed";
                            } else if (key[0] == wasdDownRightKeys[0] && key[1] == wasdDownRightKeys[1]) {//DOWN_RIGHT_PRESSED
                                resourceName = "_downright_pressed";
                            } else if (key[0] == wasdDownLeftKeys[0] && key[1] == wasdDownLeftKeys[1]) {//DOWN_LEFT_PRESSED
                                resourceName = "_downleft_pressed";
                            } else if (key[0] == wasdUpRightKeys[0] && key[1] == wasdUpRightKeys[1]) {//UP_RIGHT_PRESSED
                                resourceName = "_upright_pressed";
                            } else if (key[0] == wasdUpLeftKeys[0] && key[1] == wasdUpLeftKeys[1]) {//UP_LEFT_PRESSED
                                resourceName = "_upleft_pressed";
                            }
                        } else {
                            if (key[0] == arrowRightKeys[0] && key[1] == 0) {//RIGHT_PRESSED
                                resourceName = "_right_pressed";
                            } else if (key[0] == arrowLeftKeys[0] && key[1] == 0) {//LEFT_PRESSED
                                resourceName = "_left_pressed";
                            } else if (key[0] == arrowDownKeys[0] && key[1] == 0) {//DOWN_PRESSED
                                resourceName = "_down_pressed";
                            } else if (key[0] == arrowUpKeys[0] && key[1] == 0) {
                                resourceName = "_up_pressed";
                            } else if (key[0] == arrowDownRightKeys[0] && key[1] == arrowDownRightKeys[1]) {//DOWN_RIGHT_PRESSED
                                resourceName = "_downright_pressed";
                            } else if (key[0] == arrowDownLeftKeys[0] && key[1] == arrowDownLeftKeys[1]) {//DOWN_LEFT_PRESSED
                                resourceName = "_downleft_pressed";
                            } else if (key[0] == arrowUpRightKeys[0] && key[1] == arrowUpRightKeys[1]) {//UP_RIGHT_PRESSED
                                resourceName = "_upright_pressed";
                            } else if (key[0] == arrowUpLeftKeys[0] && key[1] == arrowUpLeftKeys[1]) {//UP_LEFT_PRESSED
                                resourceName = "_upleft_pressed";
                            }
                        }

                        if (resourceName != null) {
                            // The drawable name is the prefix plus the suffix: a prefix p with the
                            // right sector gives p_right_pressed, looked up in the app package.
                            int resId = holder.activity.getResources().getIdentifier(resourcePrefix + resourceName, "drawable", "com.caltelix.maxjoypad_platform");
                            Bitmap bmp = BitmapFactory.decodeResource(holder.activity.getResources(), resId);
                            // The decoded image is scaled, with filtering, to the hat button's
                            // current width and height before it becomes the background.
                            Bitmap scaledbmp = Bitmap.createScaledBitmap(bmp, holder.activity.hatButton.getWidth(), holder.activity.hatButton.getHeight(), true);
                            holder.activity.hatButton.setBackground(new BitmapDrawable(holder.activity.getResources(), scaledbmp));
                        } else {
                            holder.activity.hatButton.setBackground(idleBackground);
                        }
                        return true;

                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        holder.activity.resetStickState();
                        holder.activity.hatButton.setBackground(idleBackground);
                    }
                }
                return false;
            // Mode 1 keeps the whole direction in wheelState[7] as one byte per sector, with 0 for
            // none. The byte starts at 0, so both the dead zone and boundary angles send 0.
            case 1:
                if (holder.activity.connection != null) {
                    if ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE)) {

                        double cx = event.getX() - 0.5 * holder.activity.hatWidth;
                        double cy = event.getY() - 0.5 * holder.activity.hatWidth;
                        double rawLength = sqrt(cx * cx + cy * cy);
                        double rawAngle = atan2(cy, cx);
                        byte key = 0;
                        // The same dead zone as mode 0: 12.5% of hatWidth from the centre.
                        if (rawLength < (0.5 * holder.activity.hatWidth * 0.25)) {
                            key = 0;
                        } else {
                            if (rawAngle > -0.35 && rawAngle < 0.35) {
                                key = 64;
                            } else if (rawAngle > 2.65 || rawAngle < -2.65) {
                                key = -64;
                            } else if (rawAngle > 1.05 && rawAngle < 1.85) {
                                key = -128;
                            } else if (rawAngle < -1.05 && rawAngle > -1.85) {
                                key = 2;
                            } else if (rawAngle < -0.35 && rawAngle > -1.05) {
                                key = 32;
                            } else if (rawAngle < -1.85 && rawAngle > -2.65) {
                                key = -32;
                            } else if (rawAngle > 0.35 && rawAngle < 1.05) {
                                key = 96;
                            } else if (rawAngle > 1.85 && rawAngle < 2.65) {
                                key = -96;
                            }
                        }
                        // Only a changed byte is recorded and sent. For example, sliding within
                        // the right sector keeps 64 and returns at once.
                        if (key != wheelState[7]) {
                            wheelState[7] = key;
                            if (holder.activity.recording)
                                holder.activity.macroRecorder.addGamepadState(wheelState);
                            holder.activity.connection.write(wheelState);
                        } else {
                            return true;
                        }

                        String resourceName = null;

                        // Maps the byte back to its image. 0 has no case, so resourceName stays
                        // null and the idle image is shown.
                        switch (key) {
                            case 64:
                                //RIGHT_PRESSED
                                resourceName = "_right_pressed";
                                break;
                            case -64:
                                //LEFT_PRESSED
                                resourceName = "_left_pressed";
                                break;
                            case -128:
                                //DOWN_PRESSED
                                resourceName = "_down_pressed";
                                break;
                            case 2:
                                //UP_PRESSED
                                resourceName = "_up_pressed";
                                break;
                            case 96:
                                //DOWN_RIGHT_PRESSED
                                resourceName = "_downright_pressed";
                                break;
                            case -96:
                                //DOWN_LEFT_PRESSED
                                resourceName = "_downleft_pressed";
                                break;
                            case 32:
                                //UP_RIGHT_PRESSED
                                resourceName = "_upright_pressed";
                                break;
                            case -32:
                                //UP_LEFT_PRESSED
                                resourceName = "_upleft_pressed";
                                break;
                        }

                        if (resourceName != null) {
                            // Same name lookup and scaling as mode 0.
                            int resId = holder.activity.getResources().getIdentifier(resourcePrefix + resourceName, "drawable", "com.caltelix.maxjoypad_platform");
                            Bitmap bmp = BitmapFactory.decodeResource(holder.activity.getResources(), resId);
                            Bitmap scaledbmp = Bitmap.createScaledBitmap(bmp, holder.activity.hatButton.getWidth(), holder.activity.hatButton.getHeight(), true);
                            holder.activity.hatButton.setBackground(new BitmapDrawable(holder.activity.getResources(), scaledbmp));
                        } else {
                            holder.activity.hatButton.setBackground(idleBackground);
                        }
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Release zeroes the byte, records it when recording, and sends it even if
                        // it was already 0.
                        wheelState[7] = 0;
                        if (holder.activity.recording)
                            holder.activity.macroRecorder.addGamepadState(wheelState);
                        holder.activity.connection.write(wheelState);
                        holder.activity.hatButton.setBackground(idleBackground);
                    }

                }
                return false;

            // Any other mode drives a stick. wheelState[3] and wheelState[4] take x and y at -127,
            // 0 or 127, and key[2] is an image index running clockwise from 1 for up-left to 8 for
            // left, with 0 for none.
            default:
                if (holder.activity.connection != null) {
                    if ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE)) {

                        double cx = event.getX() - 0.5 * holder.activity.hatWidth;
                        double cy = event.getY() - 0.5 * holder.activity.hatWidth;
                        double rawLength = sqrt(cx * cx + cy * cy);
                        double rawAngle = atan2(cy, cx);
                        // Holds x, y and the image index. A fresh array is made for every event.
                        byte[] key = new byte[3];

                        // The dead zone and the boundary angles both give all zeros: a centred
                        // stick and index 0.
                        if (rawLength < (0.5 * holder.activity.hatWidth * 0.25)) {
                            key[0] = 0;
                            key[1] = 0;
                            key[2] = 0;
                        } else {
                            if (rawAngle > -0.35 && rawAngle < 0.35) {
                                key[0] = 127;//Right
                                key[1] = 0;
                                key[2] = 4;
                            } else if (rawAngle > 2.65 || rawAngle < -2.65) {
                                key[0] = -127;//Left
                                key[1] = 0;
                                key[2] = 8;
                            } else if (rawAngle > 1.05 && rawAngle < 1.85) {
                                key[0] = 0;
                                key[1] = 127;//Down
                                key[2] = 6;
                            } else if (rawAngle < -1.05 && rawAngle > -1.85) {
                                key[0] = 0;
                                key[1] = -127;//Up
                                key[2] = 2;
                            } else if (rawAngle < -0.35 && rawAngle > -1.05) {
                                // Diagonals put both axes at full deflection instead of scaling
                                // each one down.
                                key[0] = 127;//UpRight
                                key[1] = -127;
                                key[2] = 3;
                            } else if (rawAngle < -1.85 && rawAngle > -2.65) {
                                key[0] = -127;//UpLeft
                                key[1] = -127;
                                key[2] = 1;
                            } else if (rawAngle > 0.35 && rawAngle < 1.05) {
                                key[0] = 127;//DownRight
                                key[1] = 127;
                                key[2] = 5;
                            } else if (rawAngle > 1.85 && rawAngle < 2.65) {
                                key[0] = -127;//DownLeft
                                key[1] = 127;
                                key[2] = 7;
                            } else {
                                key[0] = 0;
                                key[1] = 0;
                                key[2] = 0;
                            }
                        }
                        // Change is judged on the two axes alone. Each index has its own axis
                        // pair, so this test also catches every change of image.
                        if ((key[0] != wheelState[3]) || key[1] != wheelState[4]) {
                            wheelState[3] = key[0];
                            wheelState[4] = key[1];
                            if (holder.activity.recording) {
                                holder.activity.macroRecorder.addGamepadState(wheelState);
                            }
                            holder.activity.connection.write(wheelState);
                        } else {
                            return true;
                        }

                        String resourceName;
                        // Indexes 1 to 8 each map to one suffix. Any other value takes the default
                        // branch.
                        switch (key[2]) {
                            case 1:
                                //UP_LEFT_PRESSED
                                resourceName = "_upleft_pressed";
                                break;
                            case 2:
                                //UP_PRESSED
                                resourceName = "_up_pressed";
                                break;
                            case 3:
                                //UP_RIGHT_PRESSED
                                resourceName = "_upright_pressed";
                                break;
                            case 4:
                                //RIGHT_PRESSED
                                resourceName = "_right_pressed";
                                break;
                            case 5:
                                //DOWN_RIGHT_PRESSED
                                resourceName = "_downright_pressed";
                                break;
                            case 6:
                                //DOWN_PRESSED
                                resourceName = "_down_pressed";
                                break;
                            case 7:
                                //DOWN_LEFT_PRESSED
                                resourceName = "_downleft_pressed";
                                break;
                            case 8:
                                //LEFT_PRESSED
                                resourceName = "_left_pressed";
                                break;
                            // Index 0 shows the idle image and returns before any lookup, so
                            // resourceName is always set when the lookup below runs.
                            default:
                                holder.activity.hatButton.setBackground(idleBackground);
                                return true;
                        }

                        int resId = holder.activity.getResources().getIdentifier(resourcePrefix + resourceName, "drawable", "com.caltelix.maxjoypad_platform");
                        Bitmap bmp = BitmapFactory.decodeResource(holder.activity.getResources(), resId);
                        Bitmap scaledbmp = Bitmap.createScaledBitmap(bmp, holder.activity.hatButton.getWidth(), holder.activity.hatButton.getHeight(), true);
                        holder.activity.hatButton.setBackground(new BitmapDrawable(holder.activity.getResources(), scaledbmp));
                        return true;

                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Release centres both axes and sends even if they were already centred,
                        // then shows the idle image.
                        wheelState[3] = 0;
                        wheelState[4] = 0;
                        if (holder.activity.recording)
                            holder.activity.macroRecorder.addGamepadState(wheelState);
                        holder.activity.connection.write(wheelState);
                        holder.activity.hatButton.setBackground(idleBackground);
                    }
                }
                return false;
        }
    }
}
