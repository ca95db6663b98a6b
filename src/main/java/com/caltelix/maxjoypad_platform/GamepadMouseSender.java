/*
 * Turns joystick position callbacks into writes of the whole shared report over the connection of
 * the activity reached through target, so each write also carries the other stick's last values;
 * move, release and purchase callbacks do nothing.
 */
package com.caltelix.maxjoypad_platform;

import java.util.List;

/**
 * Writes stick positions into the shared static gamepadReport. Id 0 fills bytes 5 and 6, and any
 * other id fills bytes 3 and 4, leaving the other stick's last values in place.
 */
public final class GamepadMouseSender implements JoystickListener, billing.PurchaseUpdateListener {

    public final int id;
    /**
     * Must be a GamepadLayoutTask, since onPosition casts it on every call and any other type
     * throws ClassCastException.
     */
    public final Object target;

    public GamepadMouseSender(final int id, final Object target) {
        this.id = id;
        this.target = target;
    }

    @Override
    public void onPosition(final int x, final int y) {
        switch (id) {
            case 0:
                // The connection is read on each call, and while it is null the position is
                // dropped without touching the report.
                final DeviceConnection connection = ((GamepadLayoutTask)target).activity.connection;
                if(connection != null) {
                    // The cast keeps only the low 8 bits, so 200 is sent as -56.
                    GamepadActivity3D.gamepadReport[5] = (byte)x;
                    GamepadActivity3D.gamepadReport[6] = (byte)y;
                    connection.write(GamepadActivity3D.gamepadReport);
                }
            break;
            default:
                final DeviceConnection c = ((GamepadLayoutTask)target).activity.connection;
                if(c != null) {
                    GamepadActivity3D.gamepadReport[3] = (byte)x;
                    GamepadActivity3D.gamepadReport[4] = (byte)y;
                    c.write(GamepadActivity3D.gamepadReport);
                }
        }
    }

    @Override
    public void onMoved() {
    }

    @Override
    public void onReleased() {
    }

    @Override
    public void onPurchasesUpdated(final billing.BillingResponse result, final List purchases) {
    }
}
