// Stand-in for baoyz SwipeMenuListView (not served by any registry): a ListView whose rows slide left on a
// sideways swipe to show the menu built by the SwipeMenuCreator; a tap on a menu item calls the listener.
package com.baoyz.swipemenulistview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /** Returning false closes the menu. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private static final int NONE = 0, SWIPING = 1, BLOCKED = 2;

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private final int touchSlop;
    private int state = NONE;
    private float downX, downY;
    private int startScrollX;
    private MenuRow touchRow, openRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                state = NONE;
                downX = ev.getX();
                downY = ev.getY();
                touchRow = rowAt(ev.getX(), ev.getY());
                // While a menu is open, a touch anywhere but on its items just closes it.
                if (openRow != null && (touchRow != openRow
                        || ev.getX() < openRow.getWidth() - openRow.getScrollX())) {
                    close(openRow);
                    state = BLOCKED;
                    return true;
                }
                startScrollX = touchRow == null ? 0 : touchRow.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (startSwipe(ev)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (state == BLOCKED) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                state = NONE;
            }
            return true;
        }
        if (state == NONE && action == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
            // The list stops its own press or scroll handling once the swipe starts.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (state == SWIPING) {
            int menuWidth = touchRow.menuWidth;
            if (action == MotionEvent.ACTION_MOVE) {
                int x = startScrollX + (int) (downX - ev.getX());
                touchRow.setScrollX(Math.max(0, Math.min(x, menuWidth)));
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                state = NONE;
                if (touchRow.getScrollX() > menuWidth / 2) {
                    open(touchRow);
                } else {
                    close(touchRow);
                }
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private boolean startSwipe(MotionEvent ev) {
        if (state != NONE || touchRow == null || touchRow.menuWidth == 0) {
            return false;
        }
        float dx = Math.abs(ev.getX() - downX), dy = Math.abs(ev.getY() - downY);
        if (dx > touchSlop && dx > dy) {
            state = SWIPING;
            return true;
        }
        return false;
    }

    private MenuRow rowAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof MenuRow ? (MenuRow) child : null;
    }

    private void open(MenuRow row) {
        if (openRow != null && openRow != row) {
            close(openRow);
        }
        openRow = row;
        ObjectAnimator.ofInt(row, "scrollX", row.menuWidth).setDuration(200).start();
    }

    private void close(MenuRow row) {
        if (openRow == row) {
            openRow = null;
        }
        ObjectAnimator.ofInt(row, "scrollX", 0).setDuration(200).start();
    }

    /** One row: the adapter's view, with its menu laid out just right of it. */
    private class MenuRow extends ViewGroup {
        final SwipeMenu menu = new SwipeMenu();
        final LinearLayout menuView;
        int menuWidth;
        int position;

        MenuRow(View content) {
            super(SwipeMenuListView.this.getContext());
            addView(content);
            menuView = new LinearLayout(getContext());
            if (menuCreator != null) {
                // The creator gets an empty menu once for each new row. Unlike the library's
                // SwipeMenu, this one has no view type, so the creator cannot pick a menu by row
                // type.
                menuCreator.create(menu);
            }
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                // Each item becomes a plain centred TextView with a title and background only; the
                // library's menu items can also carry an icon, which nothing here can set.
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setBackground(item.background);
                button.setText(item.title);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
                button.setTextColor(item.titleColor);
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuItemClickListener == null
                                || !menuItemClickListener.onMenuItemClick(position, menu, index)) {
                            close(MenuRow.this);
                        }
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.width,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                menuWidth += item.width;
            }
            addView(menuView);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            View content = getChildAt(0);
            int width = MeasureSpec.getSize(widthMeasureSpec);
            LayoutParams lp = content.getLayoutParams();
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
            int height = content.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            getChildAt(0).layout(0, 0, width, b - t);
            menuView.layout(width, 0, width + menuWidth, b - t);
        }
    }

    /** Wraps each of the caller's rows in a MenuRow; everything else goes to the caller's adapter. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = (MenuRow) convertView;
            View old = row == null ? null : row.getChildAt(0);
            View content = adapter.getView(position, old, parent);
            if (row == null) {
                row = new MenuRow(content);
            } else if (content != old) {
                row.removeViewAt(0);
                row.addView(content, 0);
            }
            // A reused row starts closed.
            row.position = position;
            row.setScrollX(0);
            if (openRow == row) {
                openRow = null;
            }
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
