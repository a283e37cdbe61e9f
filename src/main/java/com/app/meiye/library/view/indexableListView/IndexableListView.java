/*
 * Draws the adapter's section labels in a column along the right edge and turns touches in that
 * column into jumps. draw, onInterceptTouchEvent and onTouchEvent ask the adapter for its sections
 * every time, so the strip follows adapter changes. Without a SectionIndexer adapter, the view
 * behaves as a plain ListView.
 */
package com.app.meiye.library.view.indexableListView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A ListView with a strip of section letters along its right edge. The adapter must be a
 * SectionIndexer; touching a letter jumps to getPositionForSection of it.
 */
public class IndexableListView extends ListView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float stripWidth;
    private boolean touchingStrip;

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // The strip is 20dp wide and the text is 11sp, each converted to pixels with the screen's
        // density factors.
        stripWidth = 20 * density;
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    private Object[] sections() {
        ListAdapter adapter = getAdapter();
        return adapter instanceof SectionIndexer ? ((SectionIndexer) adapter).getSections() : null;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Object[] sections = sections();
        if (sections == null || sections.length == 0) {
            return;
        }
        // Each label gets an equal slice of the full height, with its baseline half the text size
        // below the slice's middle. For example, 560px and 28 sections give 20px cells, so with
        // 16px text label i sits at 20·i + 18.
        float cell = (float) getHeight() / sections.length;
        float x = getWidth() - stripWidth / 2;
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(String.valueOf(sections[i]), x, cell * i + (cell + paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Rows are clickable, so a touch on the strip is taken before they see it.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && sections() != null
                && ev.getX() >= getWidth() - stripWidth) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Object[] sections = sections();
        if (sections == null || sections.length == 0) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Whether the touch is on the strip is decided once per gesture, at ACTION_DOWN. A
            // drag that starts on the strip keeps jumping even if the finger moves left, and one
            // that starts on the list keeps scrolling.
            touchingStrip = ev.getX() >= getWidth() - stripWidth;
        }
        if (!touchingStrip) {
            return super.onTouchEvent(ev);
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Reverses the draw layout and clamps the result, so a finger above or below the view
            // picks the first or last section. For example, y 130 with 28 sections over 560px
            // gives 6.
            int section = (int) (ev.getY() * sections.length / getHeight());
            section = Math.max(0, Math.min(sections.length - 1, section));
            setSelection(((SectionIndexer) getAdapter()).getPositionForSection(section));
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchingStrip = false;
        }
        return true;
    }
}
