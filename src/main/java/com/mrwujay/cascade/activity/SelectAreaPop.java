/*
 * Fills three wheels from ChinaCityUtil and chains them. Turning the province wheel reloads the
 * cities and then the districts; turning the city wheel reloads the districts. Each reload resets
 * the wheel to its first item. The current arrays are kept in fields, so confirm reads the same
 * names the wheels show. The popup spans the screen width, takes focus, and closes on cancel, on
 * confirm after the callback, or on a touch released above the panel.
 */
package com.mrwujay.cascade.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.app.meiye.library.utils.ChinaCityUtil;
import com.velmevik.meiye.R;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * A bottom popup with three linked wheels, province, city and district, over ChinaCityUtil's
 * data. Confirm hands the three names to the callback.
 */
public class SelectAreaPop extends PopupWindow {

    private final Context context;
    private final WheelView provinceWheel, cityWheel, districtWheel;
    private String[] provinces, cities, districts;

    public SelectAreaPop(Context context, final AreaSelectCallBack callBack) {
        super(context);
        this.context = context;
        final View view = View.inflate(context, R.layout.area_select_pop, null);
        provinceWheel = (WheelView) view.findViewById(R.id.id_province);
        cityWheel = (WheelView) view.findViewById(R.id.id_city);
        districtWheel = (WheelView) view.findViewById(R.id.id_district);
        Button confirm = (Button) view.findViewById(R.id.confirm);
        Button cancel = (Button) view.findViewById(R.id.cancel);

        provinces = ChinaCityUtil.findAreaStringArr(1, null, null);
        provinceWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, provinces));
        // Called before the listeners are attached, so the city and district wheels start filled
        // for the first province.
        updateCities();
        provinceWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateCities();
            }
        });
        cityWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDistricts();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A city without districts gives an empty array, and then "" is passed as the area
                // instead of reading districts at an index.
                String district = districts.length == 0 ? "" : districts[districtWheel.getCurrentItem()];
                callBack.areaSelect(provinces[provinceWheel.getCurrentItem()],
                        cities[cityWheel.getCurrentItem()], district);
                dismiss();
            }
        });

        setContentView(view);
        setWidth(android.view.WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(android.view.WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.pop_animation);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // A touch released above pop_layout, on the dimmed area, closes the popup.
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP
                        && event.getY() < view.findViewById(R.id.pop_layout).getTop()) {
                    dismiss();
                }
                return true;
            }
        });
    }

    private void updateCities() {
        cities = ChinaCityUtil.findAreaStringArr(2, provinces[provinceWheel.getCurrentItem()], null);
        cityWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, cities));
        // The new list may be shorter than the old one, so the position goes back to 0. This keeps
        // the cities index in range for updateDistricts and confirm.
        cityWheel.setCurrentItem(0);
        updateDistricts();
    }

    private void updateDistricts() {
        districts = ChinaCityUtil.findAreaStringArr(3, provinces[provinceWheel.getCurrentItem()],
                cities[cityWheel.getCurrentItem()]);
        districtWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, districts));
        // Reset for the same reason, so the district index that confirm reads stays inside
        // districts.
        districtWheel.setCurrentItem(0);
    }

    public interface AreaSelectCallBack {
        void areaSelect(String province, String city, String area);
    }
}
