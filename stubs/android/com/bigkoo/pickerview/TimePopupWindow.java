// Stand-in for the app's variant of Android-PickerView's com.bigkoo.pickerview.TimePopupWindow (not served; its
// API is not upstream's): pick a day (the given date and the next 6) and a 2-hour slot from 08:00 to 22:00.
package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class TimePopupWindow extends PopupWindow {

    public enum Type {
        MONTH_DAY_HOUR
    }

    public interface OnTimeSelectListener {
        /** date and endDate: start and end of the slot as "yyyy-MM-dd HH:mm"; servTime: "M月d日 HH:mm-HH:mm". */
        void onTimeSelect(String date, String endDate, String servTime);
    }

    private static final int DAYS = 7, FIRST_HOUR = 8, SLOTS = 7;

    private final Context context;
    private final WheelView dayWheel, slotWheel;
    private OnTimeSelectListener listener;
    private Date baseDate = new Date();

    public TimePopupWindow(Context context, Type type) {
        super(context);
        this.context = context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xffffffff);

        LinearLayout bar = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button confirm = new Button(context);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        bar.addView(cancel);
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(confirm);
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(context);
        dayWheel = new WheelView(context);
        slotWheel = new WheelView(context);
        String[] slots = new String[SLOTS];
        for (int i = 0; i < SLOTS; i++) {
            int start = FIRST_HOUR + 2 * i;
            slots[i] = String.format(Locale.US, "%02d:00-%02d:00", start, start + 2);
        }
        slotWheel.setViewAdapter(new ArrayWheelAdapter<>(context, slots));
        wheels.addView(dayWheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(slotWheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(wheels);

        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    /** Shows the days from date on, with the first day and slot selected. */
    public void showAtLocation(View parent, int gravity, int x, int y, Date date) {
        baseDate = date == null ? new Date() : date;
        String[] days = new String[DAYS];
        SimpleDateFormat dayFormat = new SimpleDateFormat("M月d日 E", Locale.CHINA);
        for (int i = 0; i < DAYS; i++) {
            days[i] = dayFormat.format(day(i).getTime());
        }
        dayWheel.setViewAdapter(new ArrayWheelAdapter<>(context, days));
        dayWheel.setCurrentItem(0);
        slotWheel.setCurrentItem(0);
        super.showAtLocation(parent, gravity, x, y);
    }

    private Calendar day(int offset) {
        Calendar c = Calendar.getInstance();
        c.setTime(baseDate);
        c.add(Calendar.DAY_OF_MONTH, offset);
        return c;
    }

    private void confirm() {
        Calendar start = day(dayWheel.getCurrentItem());
        start.set(Calendar.HOUR_OF_DAY, FIRST_HOUR + 2 * slotWheel.getCurrentItem());
        start.set(Calendar.MINUTE, 0);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.HOUR_OF_DAY, 2);
        SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        SimpleDateFormat day = new SimpleDateFormat("M月d日 ", Locale.CHINA);
        SimpleDateFormat hour = new SimpleDateFormat("HH:mm", Locale.CHINA);
        String servTime = day.format(start.getTime()) + hour.format(start.getTime()) + "-" + hour.format(end.getTime());
        if (listener != null) {
            listener.onTimeSelect(full.format(start.getTime()), full.format(end.getTime()), servTime);
        }
        dismiss();
    }
}
