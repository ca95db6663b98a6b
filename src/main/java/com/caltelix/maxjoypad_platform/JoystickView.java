/*
 * Turns touches into a handle offset in pixels, clamps that offset in updatePosition, and reports
 * it scaled to the movement range. One pointer id owns the stick from the moment it touches down
 * until it lifts. On release, the return to the centre is handed to five delayed tasks, and a new
 * touch cancels any that are still pending. posX and posY are shared by touch handling, the posted
 * frames and onDraw, which all run on the main thread.
 */
package com.caltelix.maxjoypad_platform;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * On-screen stick. The handle follows one finger inside the view, and the listener gets
 * onPosition(x, y) in -range..range with y positive downwards. When the finger lifts, the
 * listener gets onReleased and the handle goes back to the centre in 5 frames (JoystickMoveTask);
 * each frame reports its position, so the last one reports (0, 0), and then calls onMoved.
 */
public class JoystickView extends View {
    // 0 keeps the handle inside a square, 1 inside a circle
    private int movementConstraint = 0;
    /**
     * Full deflection reports this value. The int cast in updatePosition truncates toward zero, so
     * with 127 a half deflection reports 63 (63.5 truncated).
     */
    private float movementRange = 127.0F;
    private boolean handleDisabled = false;
    /**
     * -1 means no finger owns the stick.
     */
    private int pointerId = -1;
    /**
     * Kept so that a new touch can remove every frame that is still pending.
     */
    private final JoystickMoveTask[] returnFrames = new JoystickMoveTask[5];
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // handle offset from the centre, in pixels
    public float posX;
    public float posY;
    public JoystickListener listener;

    public JoystickView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMovementConstraint(int constraint) {
        movementConstraint = constraint;
    }

    public void setMovementRange(float range) {
        movementRange = range;
    }

    public void setOnJoystickMovedListener(JoystickListener listener) {
        this.listener = listener;
    }

    // A disabled handle is drawn greyed out. Touches still reach the listener.
    public void setHandleDisabled(boolean disabled) {
        handleDisabled = disabled;
        invalidate();
    }

    private float handleRadius() {
        return Math.min(getWidth(), getHeight()) / 6.0F;
    }

    // How far the handle centre may move from the view centre, in pixels.
    private float movementRadius() {
        // For example, a 300 x 200 view gives a handle radius of 33.3 px and a movement radius of
        // 100 - 33.3 = 66.7 px.
        return Math.min(getWidth(), getHeight()) / 2.0F - handleRadius();
    }

    /**
     * Keeps the handle inside its area and reports its position, scaled from pixels to the
     * movement range.
     */
    public void updatePosition() {
        float radius = movementRadius();
        // min/2 - min/6 is at most 0 only when the view has no size yet. Setting radius to 1
        // avoids dividing by zero below, and the report is then (0, 0).
        if (radius <= 0) {
            posX = 0;
            posY = 0;
            radius = 1;
        }
        if (movementConstraint == 1) {
            double distance = Math.sqrt(posX * posX + posY * posY);
            if (distance > radius) {
                // Scales the vector back onto the circle and keeps its direction: (60, 80) with
                // radius 50 has distance 100 and becomes (30, 40).
                posX = (float) (posX * radius / distance);
                posY = (float) (posY * radius / distance);
            }
        } else {
            // Each axis is clamped on its own, so a diagonal can reach the radius on both axes,
            // about 1.41 times further than the circle allows.
            posX = Math.max(-radius, Math.min(radius, posX));
            posY = Math.max(-radius, Math.min(radius, posY));
        }
        if (listener != null) {
            listener.onPosition((int) (posX / radius * movementRange), (int) (posY / radius * movementRange));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // a second finger landing on a stick already held is ignored
                if (pointerId != -1 && event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)
                    return true;
                // ACTION_DOWN starts a new gesture and always takes ownership, even if an earlier
                // pointer id was left set.
                pointerId = event.getPointerId(index);
                // a new touch stops a return to the centre still under way
                for (int i = 0; i < returnFrames.length; i++) {
                    removeCallbacks(returnFrames[i]);
                    returnFrames[i] = null;
                }
                moveTo(event.getX(index), event.getY(index));
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pointerId == -1)
                    return true;
                // Move events carry every pointer, and indices shift as fingers come and go. The
                // owner is therefore looked up by its id, and the lookup gives -1 once the owner
                // is gone from the event.
                index = event.findPointerIndex(pointerId);
                if (index != -1)
                    moveTo(event.getX(index), event.getY(index));
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Only the owning finger lifting releases the stick; other fingers lifting are
                // ignored.
                if (event.getPointerId(index) != pointerId)
                    return true;
                release();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // ACTION_CANCEL is treated the same as lifting the owning finger.
                if (pointerId != -1)
                    release();
                return true;
        }
        return true;
    }

    private void moveTo(float x, float y) {
        // Touch coordinates are relative to the view, so subtracting half the size gives the
        // offset from the centre.
        posX = x - getWidth() / 2.0F;
        posY = y - getHeight() / 2.0F;
        updatePosition();
        invalidate();
    }

    private void release() {
        pointerId = -1;
        if (listener != null)
            listener.onReleased();
        for (int i = 0; i < returnFrames.length; i++) {
            // Each task gets its index and a fifth of the offset at release, negated. From (50,
            // -20), that is (-10, 4) for every frame.
            returnFrames[i] = new JoystickMoveTask(this, -posX / 5, -posY / 5, i);
            // The frames run at 0, 40, 80, 120 and 160 ms after release.
            postDelayed(returnFrames[i], i * 40L);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        handlePaint.setColor(handleDisabled ? Color.argb(96, 128, 128, 128) : Color.argb(200, 210, 210, 210));
        // Draws only the handle, at the view centre plus the current offset, with a radius of one
        // sixth of the smaller side.
        canvas.drawCircle(getWidth() / 2.0F + posX, getHeight() / 2.0F + posY, handleRadius(), handlePaint);
    }
}
