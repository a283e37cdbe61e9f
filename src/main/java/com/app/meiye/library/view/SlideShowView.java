/*
 * A ViewPager whose pages are the children the layout inflated into it, shown through an adapter
 * over that list. A Runnable moves to the next page every INTERVAL milliseconds. It starts when
 * the view is attached to a window and is removed when the view is detached.
 */
package com.app.meiye.library.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The home banner: the child views declared inside it in the layout (e.g. ImageViews) become its
 * pages, which advance by themselves every few seconds while it is on screen, wrapping around.
 */
public class SlideShowView extends ViewPager {

    private static final long INTERVAL = 4000;

    private final ArrayList<View> pages = new ArrayList<View>();

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (pages.size() > 1) {
                // The modulo wraps around: with 3 pages, item 2 becomes (2+1)%3 = 0, the first
                // page. With fewer than two pages nothing moves, but the Runnable still posts
                // itself again.
                setCurrentItem((getCurrentItem() + 1) % pages.size(), true);
            }
            postDelayed(this, INTERVAL);
        }
    };

    public SlideShowView(Context context) {
        super(context);
    }

    public SlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            pages.add(getChildAt(i));
        }
        // The children are removed before the adapter is set, because instantiateItem adds the
        // same View objects to the pager again and a view can have only one parent.
        removeAllViews();
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postDelayed(next, INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the pending step so the slideshow stops while the view is off screen; the next
        // attach starts it again.
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
