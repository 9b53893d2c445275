/*
 * Adds drag-to-reorder on top of ListView. onInterceptTouchEvent decides on the down event whether
 * the touch hit a visible rearrange handle. If it did, it records the row and the start y and
 * takes the gesture. onTouchEvent then moves that row with the finger and reports the move on
 * lift. mDragPos is the only switch between drag mode and normal ListView handling.
 */
package com.melrolia.appwidget.worldclock;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * The city list. A row pressed on its rearrange handle follows the finger, and when the finger
 * lifts the DropListener gets the rows under the start and the end of the drag.
 */
public class TouchInterceptor extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener mDropListener;
    /**
     * INVALID_POSITION means no drag is in progress. onTouchEvent then passes events to ListView.
     */
    private int mDragPos = INVALID_POSITION;
    private View mDragView;
    /**
     * The y of the down event in list coordinates. Move offsets are measured from it.
     */
    private int mDownY;

    public TouchInterceptor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener l) {
        mDropListener = l;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A drag can start only on a down event and only when a listener is set. Without a
        // listener the list behaves as a plain ListView.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mDropListener != null) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int pos = pointToPosition(x, y);
            if (pos != INVALID_POSITION) {
                // pointToPosition gives an adapter position, and child views are counted from the
                // first visible one. Position 7 with 5 first visible is child 2.
                View row = getChildAt(pos - getFirstVisiblePosition());
                View handle = row.findViewById(R.id.rearrage_city_imageview);
                if (handle != null && handle.getVisibility() == VISIBLE) {
                    // The handle's bounds are turned into list coordinates so they can be compared
                    // with the touch point.
                    Rect r = new Rect(0, 0, handle.getWidth(), handle.getHeight());
                    offsetDescendantRectToMyCoords(handle, r);
                    if (r.contains(x, y)) {
                        mDragPos = pos;
                        mDragView = row;
                        mDownY = y;
                        // Returning true takes the gesture away from the children, so the
                        // following events reach onTouchEvent.
                        return true;
                    }
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragPos == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        int y = (int) ev.getY();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
            // Only the row view is shifted. The adapter order stays the same until the listener
            // handles the drop.
            mDragView.setTranslationY(y - mDownY);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mDragView.setTranslationY(0);
            int to = pointToPosition((int) ev.getX(), y);
            if (to == INVALID_POSITION) {
                // Lifting outside every row means above the list (y < 0) maps to the first visible
                // row. Anything else, such as below the rows or on a divider, maps to the last
                // visible row.
                to = y < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
            }
            // A cancel puts the row back and ends the drag without telling the listener.
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                mDropListener.drop(mDragPos, to);
            }
            mDragPos = INVALID_POSITION;
            mDragView = null;
            break;
        }
        return true;
    }
}
