/*
 * Lays its children side by side, each page as wide and high as the view, and shows one page by
 * scrolling to it. Touch handling follows a gesture from its down event. Once the finger has moved
 * more than touchSlop across, onInterceptTouchEvent takes the gesture from the children and
 * onTouchEvent moves the pages with the finger. On release, snapToPage animates to the next,
 * previous or same page. currentPage changes only when a snap ends.
 */
package net.obvolia.coldlauncher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A ViewGroup of horizontal pages, one child per page, each as large as the view. A horizontal
 * swipe past the touch slop scrolls the pages; on release a short animation snaps to a page.
 */
public abstract class PagedView extends ViewGroup {
    /** 0 at rest, 1 while the pages scroll under the finger. */
    protected int touchState;
    /** The page being snapped to while the snap animates, else -1. */
    protected int nextPage = -1;
    protected int currentPage;
    /**
     * Id of the pointer that went down; moves are skipped once that pointer is no longer in the
     * event.
     */
    protected int activePointerId = -1;
    /**
     * The x that distance is measured from: the down point until scrolling starts, then the last
     * move.
     */
    protected float lastMotionX;
    protected float lastMotionY;
    protected int touchSlop;
    /**
     * Set on each down and cleared once scrolling starts, so the long press is cancelled only once
     * per gesture.
     */
    protected boolean allowLongPress;

    public PagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public View getPageAt(int index) {
        return getChildAt(index);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every page is measured exactly to the view's own size.
        measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        for (int i = 0; i < getChildCount(); i++) {
            // Page i sits at x = i * width, to the right of the pages before it.
            getChildAt(i).layout(i * width, 0, (i + 1) * width, bottom - top);
        }
        if (nextPage == -1) {
            // Keeps currentPage in range after pages are removed, then scrolls to it. With 3 pages
            // of 1080 px and currentPage 5, it becomes 2 at scrollX 2160; with no pages it becomes
            // 0. This step is skipped during a snap so that layout does not fight the animation.
            currentPage = Math.max(0, Math.min(currentPage, getChildCount() - 1));
            scrollTo(currentPage * width, 0);
        }
    }

    /** Starts scrolling once the pointer has moved more than touchSlop across. */
    protected void determineScrollingStart(MotionEvent ev) {
        // Only the horizontal distance counts, so a vertical move never starts paging.
        final float x = ev.getX(ev.findPointerIndex(activePointerId));
        if (Math.abs(x - lastMotionX) > touchSlop) {
            touchState = 1;
            if (allowLongPress) {
                allowLongPress = false;
                // Cancels a pending long press on the page so that a swipe does not also trigger
                // it.
                final View page = getPageAt(currentPage);
                if (page != null)
                    page.cancelLongPress();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Records where the gesture starts; interception returns false until a move passes
                // the slop.
                activePointerId = ev.getPointerId(0);
                lastMotionX = ev.getX();
                lastMotionY = ev.getY();
                allowLongPress = true;
                touchState = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // lastMotionX is not updated here, so the slop is measured from the down point.
                if (touchState != 1 && ev.findPointerIndex(activePointerId) != -1)
                    determineScrollingStart(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchState = 0;
                break;
        }
        // Once this is true, the children get a cancel and the rest of the gesture goes to
        // onTouchEvent.
        return touchState == 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && ev.findPointerIndex(activePointerId) != -1) {
            if (touchState != 1)
                determineScrollingStart(ev);
            if (touchState == 1) {
                final float x = ev.getX(ev.findPointerIndex(activePointerId));
                // A finger moving left gives a positive scroll, which brings the next page in.
                scrollBy((int) (lastMotionX - x), 0);
                lastMotionX = x;
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (touchState == 1) {
                // Distance from the current page's place. With width 1080 on page 0, scrollX 150
                // is a move of 150, which past the slop snaps to page 1; -150 asks for page -1,
                // which is clamped to 0.
                final int moved = getScrollX() - currentPage * getWidth();
                snapToPage(currentPage + (moved > touchSlop ? 1 : moved < -touchSlop ? -1 : 0));
            }
            touchState = 0;
        }
        // Returns true for every event so that the view keeps getting the gesture, even after a
        // down that no child took.
        return true;
    }

    protected void snapToPage(int page) {
        // Clamped to the existing pages.
        nextPage = Math.max(0, Math.min(page, getChildCount() - 1));
        // Animates scrollX through setScrollX to the page's place over 250 ms.
        ObjectAnimator snap = ObjectAnimator.ofInt(this, "scrollX", nextPage * getWidth()).setDuration(250);
        snap.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also runs when the snap is cancelled, so currentPage always ends
                // on nextPage.
                currentPage = nextPage;
                nextPage = -1;
            }
        });
        snap.start();
    }
}
