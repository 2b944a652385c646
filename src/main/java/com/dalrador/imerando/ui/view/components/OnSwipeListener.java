package com.dalrador.imerando.ui.view.components;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Swipe gesture listener
 */
public abstract class OnSwipeListener extends GestureDetector.SimpleOnGestureListener {
    @Override
    public boolean onFling(MotionEvent from, MotionEvent to, float velocityX, float velocityY) {
        // Direction is taken only from the start and end points; velocities are ignored. The
        // result of onSwipe is returned as the consumed flag.
        return onSwipe(this.getDirection(from.getX(), from.getY(), to.getX(), to.getY()));
    }

    public abstract boolean onSwipe(Direction direction);

    public enum Direction {
        UP,
        DOWN,
        LEFT,
        RIGHT;

        /**
         * Returns a direction given an angle.
         * Directions are defined as follows:
         * <p>
         * Up: [45, 135)
         * Right: [0, 45) and [315, 360)
         * Down: [225, 315)
         * Left: otherwise
         *
         * @param angle an angle from 0 to 360
         * @return the direction of an angle
         */
        public static Direction fromAngle(double angle) {
            // Bounds are half-open: exactly 45 gives UP, 225 gives DOWN, 315 gives RIGHT, and 135
            // falls through to LEFT.
            if (OnSwipeListener.Direction.inRange(angle, 45, 135)) {
                return UP;
            } else if (OnSwipeListener.Direction.inRange(angle, 0, 45) || OnSwipeListener.Direction.inRange(angle, 315, 360)) {
                return RIGHT;
            } else if (OnSwipeListener.Direction.inRange(angle, 225, 315)) {
                return DOWN;
            } else {
                return LEFT;
            }

        }

        /**
         * @param angle an angle
         * @param init  the initial bound
         * @param end   the final bound
         * @return returns true if the given angle is in the interval [init, end).
         */
        private static boolean inRange(double angle, float init, float end) {
            return (angle >= init) && (angle < end);
        }
    }

    /**
     * Screen y grows downward, so y1 - y2 makes upward movement positive. Adding PI and then 180
     * degrees is one full turn, and % 360 maps the result into [0, 360). For example, (0,100) to
     * (0,0) gives 270 + 180 = 450, and 450 % 360 = 90, which is UP.
     */
    public double getAngle(float x1, float y1, float x2, float y2) {

        double rad = Math.atan2(y1 - y2, x2 - x1) + Math.PI;
        return (rad * 180 / Math.PI + 180) % 360;
    }

    public Direction getDirection(float x1, float y1, float x2, float y2) {
        double angle = getAngle(x1, y1, x2, y2);
        return Direction.fromAngle(angle);
    }
}
