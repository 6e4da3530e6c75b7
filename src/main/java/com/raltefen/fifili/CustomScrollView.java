/*
 * ScrollView whose scrolling comes only from touch events its children leave unhandled.
 */
package com.raltefen.fifili;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

// Scroll view that tracks down and cancel events itself but never intercepts touches
// meant for its children.
public class CustomScrollView extends ScrollView {

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Down and cancel are passed to the scroll handling so its touch tracking starts and resets
     * with each gesture, yet returning false means a move is never taken from a child that is
     * handling it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            super.onTouchEvent(ev);
        } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
            super.onTouchEvent(ev);
        }
        return false;
    }

    /**
     * Returns true for every event routed here so the view keeps receiving the rest of the
     * gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);
        return true;
    }
}
