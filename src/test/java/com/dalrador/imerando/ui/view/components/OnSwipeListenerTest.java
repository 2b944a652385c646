/*
 * Unit test of the geometry in OnSwipeListener: Direction.fromAngle maps degrees to a swipe
 * direction, and getAngle gives the angle of the movement from the first point to the second.
 */
package com.dalrador.imerando.ui.view.components;

import static org.junit.Assert.assertEquals;

import com.dalrador.imerando.ui.view.components.OnSwipeListener.Direction;

import org.junit.Test;

public class OnSwipeListenerTest {

    @Test
    public void anglesAndTheirDirections() {
        // Each tested angle is a sector boundary and falls to the direction counterclockwise of
        // it; 0 and 315 both give RIGHT.
        assertEquals(Direction.UP, Direction.fromAngle(45));
        assertEquals(Direction.LEFT, Direction.fromAngle(135));
        assertEquals(Direction.DOWN, Direction.fromAngle(225));
        assertEquals(Direction.RIGHT, Direction.fromAngle(315));
        assertEquals(Direction.RIGHT, Direction.fromAngle(0));

        OnSwipeListener listener = new OnSwipeListener() {
            @Override
            public boolean onSwipe(Direction direction) {
                return false;
            }
        };
        // screen y grows downwards
        assertEquals(90, listener.getAngle(0, 100, 0, 0), 1e-9);
        // Worked cases: moving from (100,0) to (0,0) goes left, 180; from (0,0) to (0,100) goes
        // down the screen, 270.
        assertEquals(180, listener.getAngle(100, 0, 0, 0), 1e-9);
        assertEquals(270, listener.getAngle(0, 0, 0, 100), 1e-9);
        assertEquals(0, listener.getAngle(0, 0, 100, 0), 1e-9);
    }
}
