/*
 * Lets the user choose between home delivery and pickup at a salon; for pickup it collects the
 * salon, a pickup time, a name and a phone number before returning them. Two check images act as a
 * pair of radio buttons. The salon comes back from SelfSalonListActivity through onActivityResult,
 * and the time comes from a TimePopupWindow. The Done button checks the chosen way and the
 * collected fields, then finishes with result code 1 and an intent whose "way" extra is 1 for
 * delivery or 2 for pickup.
 */
package com.velmevik.meiye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.logic.request.model.SelfSalon;
import com.app.meiye.library.view.SettingItem;
import com.app.meiye.library.view.TitleBar;
import com.bigkoo.pickerview.TimePopupWindow;
import com.velmevik.meiye.R;

import java.util.Date;

public class SelectSendWayActivity extends BaseActivity{
    SettingItem zitiPhone;
    SettingItem zitiName;
    SettingItem selectTime;
    SettingItem selectSalon;
    private TitleBar titleBar;
    private ImageView sendToHome;
    ImageView selfSalonImage;
    TimePopupWindow pwTime;
    private String salon;
    private String time;
    private String name;
    private String tel;
    private SelfSalon selfSalon;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_send_way_activity);
        zitiPhone = (SettingItem) findViewById(R.id.ziti_tel);
        zitiName = (SettingItem) findViewById(R.id.ziti_name);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setBackEnable(this, true);
        titleBar.setTitle("选择配送方式");
        titleBar.setRightBtnEnable(true, "完成", 0, new View
                .OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Delivery is chosen only when its image is selected and the pickup image is not.
                // Every other state, including neither selected, goes to the pickup checks. These
                // stop at the first missing field, in the order salon, time, name, phone, and show
                // a toast for it without finishing.
                if (!selfSalonImage.isSelected() && sendToHome.isSelected()) {
                    intent.putExtra("way", 1);
                    setResult(1, intent);
                    finish();
                } else if (TextUtils.isEmpty(salon)) {
                    Toast.makeText(SelectSendWayActivity.this, "请选择自提地点", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(time)) {
                    Toast.makeText(SelectSendWayActivity.this, "请选择自提时间", Toast.LENGTH_SHORT).show();
                } else {
                    // Name and phone are read from their fields only at this point, so any edit
                    // made before the tap counts.
                    name = zitiName.getContent();
                    if (TextUtils.isEmpty(name)) {
                        Toast.makeText(SelectSendWayActivity.this, "请输入自提人姓名", Toast.LENGTH_SHORT).show();
                    } else {
                        tel = zitiPhone.getContent();
                        if (TextUtils.isEmpty(tel)) {
                            Toast.makeText(SelectSendWayActivity.this, "请输入自提人手机号码", Toast.LENGTH_SHORT).show();
                        } else {
                            // The selected SelfSalon parcelable goes under "data", alongside the
                            // time string, the name and the phone.
                            intent.putExtra("way", 2);
                            intent.putExtra("data", selfSalon);
                            intent.putExtra("time", time);
                            intent.putExtra("name", name);
                            intent.putExtra("tel", tel);
                            setResult(1, intent);
                            finish();
                        }
                    }
                }
            }
        });

        sendToHome = (ImageView) findViewById(R.id.send_to_home);
        sendToHome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Each click flips this image and sets the other to the opposite state, so after
                // any click exactly one is selected; tapping the selected one moves the choice to
                // the other. selfSalonImage is assigned further down, which works because the
                // listener only runs after onCreate.
                sendToHome.setSelected(!sendToHome.isSelected());
                sendToHome.setImageResource(sendToHome.isSelected() ? R.drawable.check_round_c : R.drawable.check_round);
                selfSalonImage.setSelected(!sendToHome.isSelected());
                selfSalonImage.setImageResource(selfSalonImage.isSelected() ? R.drawable.check_round_c : R.drawable.check_round);
            }
        });
        selfSalonImage = (ImageView) findViewById(R.id.send_self);
        selfSalonImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                selfSalonImage.setSelected(!selfSalonImage.isSelected());
                selfSalonImage.setImageResource(selfSalonImage.isSelected() ? R.drawable.check_round_c : R.drawable.check_round);
                sendToHome.setSelected(!selfSalonImage.isSelected());
                sendToHome.setImageResource(sendToHome.isSelected() ? R.drawable.check_round_c : R.drawable.check_round);

            }
        });

        selectSalon = (SettingItem) findViewById(R.id.select_address);
        selectSalon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The salon list opens only while pickup is selected. The incoming "id" extra,
                // which defaults to 0, is passed on, and request code 1 is the code
                // onActivityResult checks.
                if (selfSalonImage.isSelected()) {
                    Intent intent = new Intent(SelectSendWayActivity.this, SelfSalonListActivity.class);
                    intent.putExtra("id", getIntent().getIntExtra("id", 0));
                    startActivityForResult(intent, 1);
                }
            }
        });

        // The popup's listener refers to selectTime, which is assigned just below. This works
        // because the popup can only be opened by clicking selectTime.
        pwTime = new TimePopupWindow(this, TimePopupWindow.Type.MONTH_DAY_HOUR);
        pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(String date, String endDate, String serviceTime) {
                selectTime.setContent(date);
                // Only the date string is kept; the end date and service time arguments are not
                // used.
                time = date;
            }
        });
        selectTime = (SettingItem) findViewById(R.id.select_time);
        selectTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup opens at the bottom of the root view, starting from the current date.
                pwTime.showAtLocation(findViewById(R.id.root), Gravity.BOTTOM, 0, 0, new Date());
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 with result code 1, the code SelfSalonListActivity sets when a salon is
        // tapped, updates the salon. Backing out leaves the previous choice in place.
        if (requestCode == 1 && resultCode == 1) {
            if (data != null) {
                selfSalon = data.getParcelableExtra("data");
                selectSalon.setContent(selfSalon.salonName);
                salon = selfSalon.salonName;
            }

        }
    }
}
