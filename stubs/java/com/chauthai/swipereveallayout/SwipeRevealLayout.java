// Stand-in for the SwipeRevealLayout library (not served): a simple swipe-to-reveal row.
package com.chauthai.swipereveallayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Holds two children: the first (secondary) lies behind, at the right edge; the last (main) lies on
 * top. Dragging the main view to the left reveals the secondary view; on release the row settles
 * open when more than half of the secondary view shows, closed otherwise.
 */
public class SwipeRevealLayout extends ViewGroup {

    public interface SwipeListener {
        void onClosed(SwipeRevealLayout view);

        void onOpened(SwipeRevealLayout view);

        /** slideOffset: 0 closed, 1 fully open. */
        void onSlide(SwipeRevealLayout view, float slideOffset);
    }

    private final int touchSlop;
    private SwipeListener swipeListener;
    /** Horizontal offset of the main view, from -(secondary width) (open) to 0 (closed). */
    private int offset;
    private boolean opened;
    private float downX, downY;
    private int downOffset;
    private boolean dragging;
    private ValueAnimator animator;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are passed on but none is read here, so the row always drags from the right
        // edge; the library reads its own attributes, such as its drag edge and mode.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    private View mainView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private View secondaryView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private int range() {
        View secondary = secondaryView();
        return secondary == null ? 0 : secondary.getMeasuredWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = Math.max(width, child.getMeasuredWidth());
            height = Math.max(height, child.getMeasuredHeight());
        }
        width = Math.max(width + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
        height = Math.max(height + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int right = r - l - getPaddingRight();
        int top = getPaddingTop();
        View secondary = secondaryView();
        if (secondary != null) {
            secondary.layout(right - secondary.getMeasuredWidth(), top, right, top + secondary.getMeasuredHeight());
        }
        offset = opened ? -range() : Math.max(-range(), Math.min(0, offset));
        View main = mainView();
        if (main != null) {
            int left = getPaddingLeft() + offset;
            main.layout(left, top, left + main.getMeasuredWidth(), top + main.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                return checkDragStart(ev);
            default:
                dragging = false;
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || checkDragStart(ev)) {
                    moveTo(downOffset + (int) (ev.getX() - downX));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Only the position decides the outcome here, while the library also opens or
                    // closes on a fast enough fling. With a 200-pixel secondary view, a release at
                    // -101 opens the row and a release at -100 closes it.
                    settle(offset < -range() / 2 ? -range() : 0);
                }
                return true;
            default:
                return true;
        }
    }

    private void startTouch(MotionEvent ev) {
        if (animator != null) animator.cancel();
        downX = ev.getX();
        downY = ev.getY();
        downOffset = offset;
        dragging = false;
    }

    /** A drag starts once the finger has moved further sideways than the slop, and more than vertically. */
    private boolean checkDragStart(MotionEvent ev) {
        float dx = ev.getX() - downX, dy = ev.getY() - downY;
        if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && range() > 0) {
            dragging = true;
            downX = ev.getX();
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    private void moveTo(int newOffset) {
        newOffset = Math.max(-range(), Math.min(0, newOffset));
        if (newOffset == offset) return;
        View main = mainView();
        if (main != null) main.offsetLeftAndRight(newOffset - offset);
        offset = newOffset;
        if (swipeListener != null && range() > 0) {
            swipeListener.onSlide(this, -offset / (float) range());
        }
    }

    private void settle(int target) {
        if (animator != null) animator.cancel();
        if (offset == target) {
            moveTo(target);
            setOpened(target != 0);
            return;
        }
        animator = ValueAnimator.ofInt(offset, target);
        animator.addUpdateListener(a -> moveTo((Integer) a.getAnimatedValue()));
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(android.animation.Animator a) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(android.animation.Animator a) {
                if (!cancelled) setOpened(target != 0);
            }
        });
        animator.start();
    }

    private void setOpened(boolean open) {
        if (open == opened) return;
        opened = open;
        if (swipeListener != null) {
            if (open) swipeListener.onOpened(this);
            else swipeListener.onClosed(this);
        }
    }
}
