/*
 * One screen both creates and edits an address: a non-null AddressModel in the "address" extra
 * selects edit mode, sets the title, and seeds each field's hint with the stored value. The area
 * field is filled from a popup picker, the toggle marks the default address, and confirm checks
 * the phone number before sending either an update or an add request. The lock flag allows one
 * confirm at a time: it is set at the start of confirm and cleared on each failed check and in
 * both callbacks of both requests.
 */
package com.velmevik.meiye.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.AddressModel;
import com.app.meiye.library.utils.PhoneUtils;
import com.app.meiye.library.view.SettingItem;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.R;
import com.mrwujay.cascade.activity.SelectAreaPop;

public class ModifyAddressActivity extends BaseActivity {
    private SettingItem name,contactPhone,slectArea,selectStreet,addressDetail;
    private ImageView toggle;
    private Button confirm;
    private TitleBar titleBar;//头部的标题区域
    private AddressModel addressModel;
    /**
     * True while a confirm is being checked or sent; further taps return at once.
     */
    private boolean lock;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_address_layout);
        addressModel = getIntent().getParcelableExtra("address");
        name = (SettingItem)findViewById(R.id.name);
        contactPhone = (SettingItem)findViewById(R.id.contact_phone);
        slectArea = (SettingItem)findViewById(R.id.select_area);
        selectStreet = (SettingItem)findViewById(R.id.select_street);
        addressDetail = (SettingItem)findViewById(R.id.detail_address);

        toggle = (ImageView)findViewById(R.id.toggle);
        confirm = (Button)findViewById(R.id.confirm);
        titleBar = (TitleBar)findViewById(R.id.title_bar);
        titleBar.setBackEnable(this,true);
        titleBar.setTitle(addressModel == null?"新建地址":"修改地址");
        titleBar.setRightBtnEnable(false, "", 0, null);
        slectArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectAreaPop selectAreaPop = new SelectAreaPop(ModifyAddressActivity.this,new SelectAreaPop.AreaSelectCallBack() {
                    @Override
                    public void areaSelect(String province, String city, String area) {
                        Log.i("select", province + "   " + city + "  " + area);
                        // Province, city and area are joined with no separator, as received.
                        slectArea.setContent(province+city+area);
                    }
                });
                // Popup anchored at the bottom centre of the root view.
                selectAreaPop.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
            }
        });
        // New addresses start with the default toggle on; edit mode overrides this from isDefault
        // below.
        toggle.setSelected(true);
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image follows the selected state, which both requests read as the default
                // flag.
                toggle.setSelected(!toggle.isSelected());
                toggle.setImageResource(toggle.isSelected()?R.drawable.toggle_on:R.drawable.toggle_off);
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    confirm();
            }
        });

        if(addressModel != null)
        {
            // Stored values are set with setEditHint, as hints, not as field content.
            name.setEditHint(addressModel.personName);
            contactPhone.setEditHint(addressModel.telNumber);
            selectStreet.setEditHint(addressModel.streetAt);
            slectArea.setEditHint(addressModel.areaAt);
            addressDetail.setEditHint(addressModel.addrDetail);
            toggle.setSelected(addressModel.isDefault == 1);
            toggle.setImageResource(toggle.isSelected()?R.drawable.toggle_on:R.drawable.toggle_off);
        }



    }

    private void confirm()
    {
        // Drop the tap while an earlier one is still in flight.
        if(lock)return;
        lock = true;
        String telephone = contactPhone.getContent();
        // In edit mode an empty field keeps the stored value, the phone too.
        if (addressModel != null && TextUtils.isEmpty(telephone)) telephone = addressModel.telNumber;
        // Each failed check clears the lock so the user can correct the number and retry.
        if(TextUtils.isEmpty(telephone)){
            lock = false;
            Toast.makeText(this,"请输入手机号码",Toast.LENGTH_SHORT).show();
        }else if(!PhoneUtils.isMobileNO(telephone)){
            lock = false;
            Toast.makeText(this,"请输入正确的手机号码",Toast.LENGTH_SHORT).show();
        }else if(addressModel != null)
        {
            // The request reads every field again, the phone included, rather than the telephone
            // value checked above.
            RequestInstance.updateAddress(addressModel, name.getContent(), contactPhone.getContent(), slectArea.getContent(), selectStreet.getContent(), addressDetail.getContent(), toggle.isSelected(), new RequestCallBack() {
                @Override
                public void onRequestSuccess(Object result, boolean hasMore) {
                    lock = false;
                    Toast.makeText(ModifyAddressActivity.this,"修改成功",Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void onRequestFailed(RequestUtils.ErrorType errorType, int code, String msg, boolean hasMore) {
                    lock = false;
                    Toast.makeText(ModifyAddressActivity.this,msg,Toast.LENGTH_SHORT).show();
                }
            });
        }
        else{
            // The add failure shows a fixed text, while the update failure shows the server's
            // message.
            RequestInstance.addAddress(name.getContent(), contactPhone.getContent(), slectArea.getContent(), selectStreet.getContent(), addressDetail.getContent(), toggle.isSelected(), new RequestCallBack() {
                @Override
                public void onRequestSuccess(Object result, boolean hasMore) {
                    lock = false;
                    Toast.makeText(ModifyAddressActivity.this,"添加成功",Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void onRequestFailed(RequestUtils.ErrorType errorType, int code, String msg, boolean hasMore) {
                    lock = false;
                    Toast.makeText(ModifyAddressActivity.this,"添加失败",Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

}
