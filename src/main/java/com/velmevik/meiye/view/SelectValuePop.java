/*
 * Slide-in popup that lets the user pick one string from values on a single wheel and reports the
 * chosen index and string to a ReasonSelected callback. The constructor inflates a three-wheel
 * layout and hides the second and third wheels. It then sets sizing, animation and a translucent
 * background, and wires cancel, confirm and outside-tap dismissal.
 */
package com.velmevik.meiye.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.PopupWindow;

import com.velmevik.meiye.R;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class SelectValuePop extends PopupWindow {

	private WheelView wheelView1, wheelView2, wheelView3;
	private Button mBtnConfirm,cancelButton;

	private ReasonSelected callBack;

	private String[] values;

	private Context context;

	public SelectValuePop(ReasonSelected callBack, Context context,
			String[] values) {
		super(context);
		this.callBack = callBack;
		this.context = context;
		this.values = values;
		final View mMenuView = View.inflate(context, R.layout.area_select_pop,
				null);
		wheelView1 = (WheelView) mMenuView.findViewById(R.id.id_province);
		wheelView2 = (WheelView) mMenuView.findViewById(R.id.id_city);
		wheelView3 = (WheelView) mMenuView.findViewById(R.id.id_district);
		mBtnConfirm = (Button) mMenuView.findViewById(R.id.confirm);
		cancelButton = (Button) mMenuView.findViewById(R.id.cancel);
		wheelView2.setVisibility(View.GONE);
		wheelView3.setVisibility(View.GONE);
		cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SelectValuePop.this.dismiss();
				
			}
		});
		this.setContentView(mMenuView);
		this.setWidth(android.view.WindowManager.LayoutParams.MATCH_PARENT);
		this.setHeight(android.view.WindowManager.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.pop_animation);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		// Every touch is consumed. An ACTION_UP above the top of pop_layout dismisses the popup.
		// For example, with pop_layout's top at 300px, lifting at y 120 closes it and lifting at y
		// 400 does not.
		mMenuView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

		wheelView1.setViewAdapter(new ArrayWheelAdapter<String>(context,
				this.values));

		wheelView1.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

			}

		});
		mBtnConfirm.setOnClickListener(new OnClickListener() {// 添加按钮监听

					@Override
					public void onClick(View v) {
						// The callback is optional, and without one confirm only dismisses. The
						// wheel's current item indexes the same values array that feeds the
						// adapter.
						if (SelectValuePop.this.callBack != null) {
							SelectValuePop.this.callBack.selectReason(
									wheelView1.getCurrentItem(),
									SelectValuePop.this.values[wheelView1
											.getCurrentItem()]);
						}
						dismiss();
					}
				});
	}

	/**
	 * Receives the confirmed wheel position and the string at that position.
	 */
	public interface ReasonSelected {
		public void selectReason(int position, String value);
	}

}
