/*
 * Lays out two pages one screen height apart and moves between them by scrolling this group
 * itself. onInterceptTouchEvent takes over a gesture only when the finger has passed the touch
 * slop towards the other page and the current page has reached that end. onTouchEvent then follows
 * the finger, and on release it snaps with the Scroller, which computeScroll drives frame by
 * frame. setSnapPages must be called first, or touches are ignored.
 */
package com.app.meiye.library.view.snapscrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Two full-size pages stacked vertically. Pulling up at the end of the top page snaps to the bottom
 * page; pulling down at the top of the bottom page snaps back.
 */
public class McoySnapPageLayout extends ViewGroup {

    /** A page: its view and whether that view is scrolled to an end. */
    public interface McoySnapPage {
        View getRootView();

        boolean isAtTop();

        boolean isAtBottom();
    }

    private McoySnapPage topPage, bottomPage;
    /**
     * 0 for the top page and 1 for the bottom page; onLayout and the snap target both scroll to
     * currentPage times the height.
     */
    private int currentPage;
    private final Scroller scroller;
    private final int touchSlop;
    private float downY, lastY;
    private boolean dragging;

    public McoySnapPageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSnapPages(McoySnapPage top, McoySnapPage bottom) {
        topPage = top;
        bottomPage = bottom;
        // Exactly two children are added, top first, because onLayout places child i at i times
        // the height.
        removeAllViews();
        addView(top.getRootView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(bottom.getRootView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Whether v or a descendant on screen can still scroll vertically in direction (-1 up, 1 down). */
    static boolean canScroll(View v, int direction) {
        // Checks the view itself first, then recurses into visible children that overlap the
        // group's horizontal scroll window. So for a horizontal pager, only the child currently
        // showing is asked.
        if (v.canScrollVertically(direction)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                boolean onScreen = child.getRight() > group.getScrollX()
                        && child.getLeft() < group.getScrollX() + group.getWidth();
                if (child.getVisibility() == VISIBLE && onScreen && canScroll(child, direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, i * height, r - l, (i + 1) * height);
        }
        // The page offset is applied again after every layout, so a size change keeps the current
        // page in view.
        scrollTo(0, currentPage * height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (topPage == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // && binds tighter than ||. One case is the top page with the finger pulled up
                // past the slop and nothing left to scroll down; the other is the mirror case on
                // the bottom page.
                if (currentPage == 0 && dy < -touchSlop && topPage.isAtBottom()
                        || currentPage == 1 && dy > touchSlop && bottomPage.isAtTop()) {
                    dragging = true;
                    // lastY restarts here, so the first move in onTouchEvent counts only motion
                    // after the takeover.
                    lastY = ev.getY();
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                // The scroll follows the finger: moving down 30px lowers scrollY by 30. The clamp
                // keeps scrollY between 0 (top page) and one height (bottom page).
                int y = getScrollY() - (int) (ev.getY() - lastY);
                scrollTo(0, Math.max(0, Math.min(getHeight(), y)));
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // A pull of more than a fifth of the height turns the page.
                int moved = Math.abs(getScrollY() - currentPage * getHeight());
                // For example, with height 1000, a release at scrollY 250 on page 0 has moved 250
                // > 200, so the page turns and the Scroller runs from 250 to 1000. A release at
                // 150 snaps back to 0.
                if (moved > getHeight() / 5) {
                    currentPage = 1 - currentPage;
                }
                scroller.startScroll(0, getScrollY(), 0, currentPage * getHeight() - getScrollY());
                invalidate();
                return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
        }
    }
}
