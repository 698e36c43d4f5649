/*
 * Tracks touches over the paged view and its items to decide when an item should start being
 * dragged. A child view's onTouch listener records which item was touched, and the intercept and
 * touch handlers clear that record on each new press. Move events then test whether the swipe is
 * long and steep enough to pick up the item, and a long press can start the same drag when the
 * launcher state allows it. Once set, the dragging flag stops the parent from starting a page
 * scroll until reset clears it.
 */
package net.obvolia.coldlauncher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A {@link PagedView} whose items can be picked up for dragging, either by a long press or by
 * a swipe that starts on an item and is steep enough.
 */
public abstract class PagedViewWithDraggableItems extends PagedView 
            implements View.OnLongClickListener, View.OnTouchListener {
	/**
	 * Taken from the constructor's context, which must be a Launcher or the cast throws.
	 */
	private Launcher launcher;
    private boolean touchActive;
    
    /**
     * Minimum ratio of vertical to horizontal movement for a swipe to count as a drag; it stays 0
     * until setDragSlopeThreshold is called.
     */
    private float dragSlopeThreshold;
    
    private boolean dragging;

    /**
     * Item under the current press, set by onTouch and cleared by reset; maybeStartDrag needs it
     * to be non-null.
     */
    private View touchedView;

    public PagedViewWithDraggableItems(Context context) {
        this(context, null);
    }

    public PagedViewWithDraggableItems(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedViewWithDraggableItems(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        launcher = (Launcher) context;
    }

    protected boolean startDrag(View v) {
        // Returns true only if no drag was in progress yet
        boolean alreadyDragging = dragging;
        dragging = true;
        return !alreadyDragging;
    }
    
    protected void reset() {
    	dragging = false;
    	touchedView = null;
        touchActive = false;
    }
    
    private void handleTouch(MotionEvent ev) {
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            // On ACTION_DOWN the parent's intercept runs before the child's onTouch listener, so
            // state is cleared here and the child then sets touchedView for this press.
            case MotionEvent.ACTION_DOWN:
            	reset();
                touchActive = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only tries to start a drag while no drag is running, a touch is active and
                // touchState is not 1.
                if (touchState != 1 && !dragging && touchActive) {
                	maybeStartDrag(ev);                	
                }
                break;
        }
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        handleTouch(ev);
        return super.onInterceptTouchEvent(ev);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        handleTouch(ev);
        return super.onTouchEvent(ev);
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
    	touchedView = v;
        touchActive = true;
    	return false;
    }

    @Override
    public boolean onLongClick(View v) {
        // The ternary binds after the whole && chain, so startDrag runs only when all hold: touch
        // mode, nextPage of -1, dragging enabled, workspace not switching, and all apps visible;
        // otherwise the result is false.
        return 
            v.isInTouchMode() &&
            nextPage == -1 && launcher.isDraggingEnabled() &&
            !launcher.getWorkspace().isSwitchingState() &&
            launcher.isAllAppsVisible() ? 
            	startDrag(v) :
            	false;
    }

    @Override
    protected void determineScrollingStart(MotionEvent ev) {
        // Once a drag has begun, skipping the superclass check keeps the same gesture from also
        // becoming a page scroll.
        if (!dragging)
            super.determineScrollingStart(ev);
    }

    protected void maybeStartDrag(MotionEvent ev) {
        final int pointerIndex = ev.findPointerIndex(activePointerId);
        final float x = ev.getX(pointerIndex);
        final float y = ev.getY(pointerIndex);
        // Distances are measured from the last recorded motion point and truncated to whole
        // pixels.
        final int xDiff = (int) Math.abs(x - lastMotionX);
        final int yDiff = (int) Math.abs(y - lastMotionY);
        final boolean yMoved = yDiff > touchSlop;
        // Float division, so a move of 10 across and 30 down gives 3.0 to compare with the
        // threshold; with no sideways move and some vertical move the ratio is infinity, which
        // counts as steep.
        final boolean steep = (float) yDiff / xDiff > dragSlopeThreshold;
        
        final boolean shouldDrag = steep && yMoved && touchedView != null;

        if (shouldDrag) {
            startDrag(touchedView);
            // Cancels the pending long press on the current page so it does not also fire for this
            // touch.
            if (allowLongPress) {
                allowLongPress = false;
                final View child = getPageAt(currentPage);
                if (child != null)
                    child.cancelLongPress();
            }
        }
    }

    public void setDragSlopeThreshold(float threshold) {
        dragSlopeThreshold = threshold;
    }
    
    @Override
    protected void onDetachedFromWindow() {
    	// Clears drag state so a later attach does not begin with a stale drag or touched item.
    	reset();
    	super.onDetachedFromWindow();
    }

}
