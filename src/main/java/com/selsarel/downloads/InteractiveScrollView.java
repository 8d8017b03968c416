/*
 * Detects when scrolling reaches the end of the content. Each scroll change compares the last
 * child's bottom edge with the bottom of the visible area and then calls the listener. It fires on
 * every qualifying scroll step, so the listener can be called repeatedly while the view rests at
 * the bottom.
 */
package com.selsarel.downloads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener when a scroll brings the bottom of its child into view.
 */
public class InteractiveScrollView extends ScrollView {

    private OnBottomReachedListener onBottomReachedListener;

    public InteractiveScrollView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View child = getChildAt(getChildCount() - 1);
        // Example: a child bottom of 1200, a height of 800 and a scrollY of 400 give 1200 <= 1200,
        // so the listener fires.
        if(onBottomReachedListener != null && child != null
                && child.getBottom() <= getHeight() + getScrollY()) {
            onBottomReachedListener.onBottomReached();
        }
    }

    public void setOnBottomReachedListener(OnBottomReachedListener onBottomReachedListener){
        this.onBottomReachedListener = onBottomReachedListener;
    }

    public interface OnBottomReachedListener {
        void onBottomReached();
    }
}
