/*
 * Holds a game object's position, animation frame and collision box, and advances its animation or
 * tests it against another object. animate moves frame on a timer in one of four modes and returns
 * 1 when a cycle ends. collidesWith reports a hit when any of this box's four inset corners falls
 * inside the other object's box.
 */
package com.talnedex.game;

public final class Sprite {

    public byte mode = 0;
    public int x, y, frame, elapsed, frameIndex;
    /**
     * direction is the +1 or -1 step used by the back-and-forth mode; it persists between calls.
     */
    int ended, direction = 1;
    public int width, height;
    public byte[] frameList;
    public int offsetX, offsetY, hitMask;
    public int boxLeft, boxTop, boxRight, boxBottom;
    // collision rectangle
    public int state, cellWidth, cellHeight;
    public int param, param2, aux, facing, insideGap, slot;

    /**
     * returns 1 if the frame has been shifted till the end *
     */
    public final int animate(int frame1, int frame2, int step, int duration, int type) {

        // A frame outside frame1..frame2 is reset to frame1 before stepping, except in play-once
        // mode (type 2), where the frame is left as is.
        if (frame > frame2 || frame < frame1) {
            if (type != 2) {
                frame = frame1;
            }
        }

        // elapsed gathers step on each call and the frame changes only once it reaches duration;
        // with step 1 and duration 3 the frame advances every third call.
        elapsed += step;

        if (elapsed >= duration) {

            // normal loop from frame1 to frame2, and back to frame1
            if (type == 0) {
                elapsed = 0;
                frame++;
                ended = 0;
            }

            // play once and stop at frame2
            if (type == 2) {
                // On the last frame the sprite holds at frame2 and returns 1 without resetting
                // elapsed, so every later call returns 1 again.
                if (frame >= frame2) {
                    frame = frame2;
                    return 1;
                } else {
                    elapsed = 0;
                    frame++;
                }
            }

            // back and forth motion
            if (type == 1) {
                frame += direction;

                // The direction flips at each end, so frames 2..4 starting at 2 run 3, 4, 3, 2, 3.
                if (frame == frame2 && direction > 0) {
                    direction = -direction;
                }
                if (frame == frame1 && direction < 0) {
                    direction = -direction;
                }
                elapsed = 0;
            }

            // motion from frameList
            if (type == 3) {
                elapsed = 0;
                // frame2 serves as the length of frameList here; after the last entry frameIndex
                // wraps to 0 and 1 is returned, which skips the range check below.
                frame = frameList[frameIndex];
                frameIndex++;
                if (frameIndex >= frame2) {
                    frameIndex = 0;
                    ended = 1;
                    return 1;
                }
            }
        }

        // ended becomes 1 only when the loop mode passes frame2 and wraps to frame1, for example
        // frames 0..3 going 3, 4 and then 0, or when back-and-forth is clamped into range.
        ended = 0;
        if (frame > frame2 || frame < frame1) {
            if (type == 0) {
                frame = frame1;
                ended = 1;
            }
            if (type == 1) {

                if (frame > frame2) {
                    frame = frame2;
                }
                if (frame < frame1) {
                    frame = frame1;
                }
                ended = 1;
            }
        }
        
        return ended;
    }

    /**
     * checks the corners of this box, inset by offset, against the other sprite's box
     */
    public final boolean collidesWith(Sprite sprite, boolean fromFixed, int offset) {
        // Only this box's four corners are tested against the other box, and each corner is moved
        // inward by offset, so a positive offset shrinks this box on every side.
        int x1, y1, x2, y2;
        x1 = x;
        y1 = y;
        x2 = sprite.x;
        y2 = sprite.y;

        // convert from fixed point
        if (fromFixed) {
            // In fixed-point mode positions carry 13 fraction bits, so 40960 becomes 5; box edges
            // are added after the shift and stay in whole units.
            x1 >>= 13;
            y1 >>= 13;

            x2 >>= 13;
            y2 >>= 13;
        }

        // top-left
        if (collided(x1 + (boxLeft + offset), y1 + (boxTop + offset), x2 + sprite.boxLeft, y2 + sprite.boxTop, x2 + sprite.boxRight, y2 + sprite.boxBottom)) {
            return true;
        }

        // top-right
        if (collided(x1 + (boxRight - offset), y1 + (boxTop + offset), x2 + sprite.boxLeft, y2 + sprite.boxTop, x2 + sprite.boxRight, y2 + sprite.boxBottom)) {
            return true;
        }

        // bottom-right
        if (collided(x1 + (boxRight - offset), y1 + (boxBottom - offset), x2 + sprite.boxLeft, y2 + sprite.boxTop, x2 + sprite.boxRight, y2 + sprite.boxBottom)) {
            return true;
        }

        // bottom-left
        if (collided(x1 + (boxLeft + offset), y1 + (boxBottom - offset), x2 + sprite.boxLeft, y2 + sprite.boxTop, x2 + sprite.boxRight, y2 + sprite.boxBottom)) {
            return true;
        }
        // Reached only when none of the four corners lies inside the other box.
        return false;
    }

    /**
     * Tests whether point (px,py) lies in the box from (left,top) to (right,bottom); the edges count
     * as inside.
     */
    private static boolean collided(int px, int py, int left, int top, int right, int bottom) {

        return px >= left && py >= top && px <= right && py <= bottom;
    }
}
