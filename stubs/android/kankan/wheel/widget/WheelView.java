// Stand-in for android-wheel's kankan.wheel.widget.WheelView (not served by any registry): a plain View that
// draws the adapter's texts, scrolls and flings with touch, snaps to an item and reports the current one.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends View {

    private WheelViewAdapter adapter;
    private final List<OnWheelChangedListener> listeners = new ArrayList<>();
    private int currentItem;
    private int visibleItems = 5;
    // Distance scrolled past the current item, in pixels; kept within half an item.
    private int offset;
    private final int itemHeight;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final GestureDetector gestures;
    private final Scroller scroller;
    private int lastScrollY;
    // Set while a fling runs; when it ends the wheel snaps to the nearest item.
    private boolean flinging;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = dp(40);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17,
                getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xffcccccc);
        linePaint.setStrokeWidth(dp(1));
        scroller = new Scroller(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                flinging = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                scrollPixels((int) dy);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                lastScrollY = 0;
                flinging = true;
                scroller.fling(0, 0, 0, (int) -vy, 0, 0, -100000, 100000);
                removeCallbacks(step);
                postOnAnimation(step);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap on a row above or below the middle one scrolls to it.
                int rows = Math.round((e.getY() - getHeight() / 2f) / itemHeight);
                if (rows != 0) {
                    animateBy(rows * itemHeight - offset);
                }
                return true;
            }
        });
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        this.adapter = adapter;
        int count = getCount();
        currentItem = Math.max(0, Math.min(currentItem, count - 1));
        offset = 0;
        scroller.forceFinished(true);
        flinging = false;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        listeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (getCount() == 0) {
            return;
        }
        index = Math.max(0, Math.min(index, getCount() - 1));
        scroller.forceFinished(true);
        flinging = false;
        offset = 0;
        changeItem(index);
        invalidate();
    }

    private int getCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private void changeItem(int index) {
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener l : new ArrayList<>(listeners)) {
            l.onChanged(this, old, index);
        }
    }

    // Moves the wheel by dy pixels (positive: toward later items), stopping at the first and last item.
    private void scrollPixels(int dy) {
        int count = getCount();
        if (count == 0) {
            return;
        }
        int total = currentItem * itemHeight + offset + dy;
        total = Math.max(0, Math.min(total, (count - 1) * itemHeight));
        int index = (total + itemHeight / 2) / itemHeight;
        offset = total - index * itemHeight;
        changeItem(index);
        invalidate();
    }

    private void animateBy(int dy) {
        lastScrollY = 0;
        flinging = false;
        scroller.startScroll(0, 0, 0, dy, 300);
        removeCallbacks(step);
        postOnAnimation(step);
    }

    // Runs the scroller frame by frame (not from draw, so it also runs where nothing is drawn).
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int y = scroller.getCurrY();
                scrollPixels(y - lastScrollY);
                lastScrollY = y;
                postOnAnimation(this);
            } else if (flinging) {
                flinging = false;
                if (offset != 0) {
                    animateBy(-offset);
                }
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getCount() == 0) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && scroller.isFinished() && offset != 0) {
            animateBy(-offset);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? dp(120) : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(itemHeight * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // Marks the middle row, which holds the current item.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        int count = getCount();
        int half = visibleItems / 2 + 1;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = -(fm.ascent + fm.descent) / 2f;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            if (i < 0 || i >= count) {
                continue;
            }
            float y = centerY + (i - currentItem) * itemHeight - offset;
            float distance = Math.abs(y - centerY) / itemHeight;
            textPaint.setColor(i == currentItem && offset == 0 ? 0xff222222 : 0xff888888);
            textPaint.setAlpha((int) (255 * Math.max(0.2f, 1f - distance * 0.3f)));
            canvas.drawText(adapter.getItemText(i).toString(), centerX, y + baseline, textPaint);
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
