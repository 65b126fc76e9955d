/*
 * Turns Android gesture callbacks into tap, long-press and pan events for native code. Listener
 * methods, driven by a GestureDetector and by onTouchEvent, append events to a static list shared
 * by all instances. pollEvents later replays them in arrival order to the static native methods
 * and then empties the list. Both sides lock the list, so events can be produced and drained on
 * different threads. Two flags track whether a pan or long press is open, so its end can be
 * reported when the finger lifts.
 */
package com.mimevia.lib;

import android.content.ContextWrapper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The game controls interface logic.
 *
 **/

public class Controls implements GestureDetector.OnGestureListener {

    private static class Event {

        enum Type {
            TAP, LONG_PRESS, PAN
        };

        Type type;
        GestureStatus status;
        int x, y;

        /**
         * Coordinates are truncated to whole pixels, so an x of 12.7 becomes 12.
         */
        Event(Type type, GestureStatus status, float x, float y) {
            this.type = type;
            this.status = status;
            this.x = (int)x;
            this.y = (int)y;
        }
    };

    /**
     * Gesture status; its ordinal is passed to the native side.
     */
    private enum GestureStatus {
        /**
         * Since ordinals are sent, reordering these constants changes the numbers the native side
         * receives; for example, BEGAN is 1 and RECOGNIZED is 4.
         */
        NONE,
        BEGAN,
        CHANGED,
        CANCELLED,
        RECOGNIZED,
        FAILED,
        POSSIBLE
    };

	public Controls(ContextWrapper ctx, View target){
        this.context = ctx;
		this.view = target;
        isScrolling = false;
        isLongPressing = false;
	}

    private static void dispatch(Event e) {
        synchronized (Controls.events) {
            Controls.events.add(e);
        }
    }

    static native void onTap(int x, int y);

    static native void onLongPress(int x, int y, int status);
    static native void onScroll(int x, int y, int status);

    public static void pollEvents() {
        synchronized (Controls.events) {
            // Native calls are made while holding the lock, so producers block until the whole
            // batch is delivered.
            for (Event event : Controls.events) {
                switch (event.type) {
                    case TAP:
                        // A tap carries no status to the native side.
                        onTap(event.x, event.y);
                        break;
                    case LONG_PRESS:
                        onLongPress(event.x, event.y, event.status.ordinal());
                        break;
                    case PAN:
                        onScroll(event.x, event.y, event.status.ordinal());
                        break;
                }
            }
            Controls.events.clear();
        }
    }

    /*
        Gesture handling
     */

    public boolean onDown(MotionEvent event) { return true; } // always true
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) { return true; } // always true
    public void onLongPress(MotionEvent event) {
        dispatch(new Event(Event.Type.LONG_PRESS, GestureStatus.BEGAN, event.getX(), event.getY()));
        // The flag lets onTouchEvent send the matching end event.
        isLongPressing = true;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Only the first scroll callback of a gesture reports BEGAN. Later ones report CHANGED at
        // the current finger position from e2, until onTouchEvent resets the flag.
        GestureStatus status = GestureStatus.CHANGED;
        if (!isScrolling) {
            isScrolling = true;
            status = GestureStatus.BEGAN;
        }
        dispatch(new Event(Event.Type.PAN, status, e2.getX(), e2.getY()));
        return true; //always true, consume event
    }
    public void onShowPress(MotionEvent event) {
        //nothing
    }
    public boolean onSingleTapUp(MotionEvent event) {
        dispatch(new Event(Event.Type.TAP, GestureStatus.RECOGNIZED, event.getX(), event.getY()));
        return true;
    }

	/**
	 * Must get every touch event, because the end of a pan or long press is only detected here on
	 * ACTION_UP, or ACTION_CANCEL when the gesture is cancelled. A pan takes precedence when both
	 * flags are set.
	 */
	public void onTouchEvent(final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            GestureStatus status = event.getAction() == MotionEvent.ACTION_UP ? GestureStatus.RECOGNIZED : GestureStatus.CANCELLED;
            // An UP after a pan sends PAN RECOGNIZED at the lift point and a CANCEL sends PAN
            // CANCELLED; the long-press flag is left untouched in that case.
            if (isScrolling) {
                dispatch(new Event(Event.Type.PAN, status, event.getX(), event.getY()));
                isScrolling = false;
            }
            else if (isLongPressing) {
                dispatch(new Event(Event.Type.LONG_PRESS, status, event.getX(), event.getY()));
                isLongPressing = false;
            }
        }
    }

	/*=======================
	 * Private Members
	 ========================*/

    private static final List<Event> events = new ArrayList<Event>();
    private final ContextWrapper context;
	private final View view;
    private boolean isScrolling, isLongPressing;
}
