/*
 * Each run adds the stored offset to the view's knob position, then updates and redraws the view;
 * the listener's onMoved fires only for direction 4.
 */
package com.caltelix.maxjoypad_platform;

public final class JoystickMoveTask implements Runnable
{
    public final JoystickView view;
    public final double dx;
    public final double dy;
    public final int direction;

    public JoystickMoveTask(JoystickView view, double dx, double dy, int dir) {
        this.view = view;
        this.dx = dx;
        this.dy = dy;
        this.direction = dir;
    }

    @Override
    public void run()
    {
        JoystickView view = this.view;

        // Offsets accumulate: two runs with dx 2.5 starting from posX 10 leave posX at 15.
        view.posX = (float) (view.posX + this.dx);
        view.posY = (float) (view.posY + this.dy);

        view.updatePosition();
        view.invalidate();

        JoystickListener listener = view.listener;

        if ((listener != null) && (this.direction == 4)) {
            listener.onMoved();
        }
    }
}
