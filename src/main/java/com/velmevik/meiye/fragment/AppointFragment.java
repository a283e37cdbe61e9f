/*
 * Drives an appointment-booking form in which the user picks a salon, a beautician, a service, a
 * time, a visit mode and a contact number, then submits them through RequestInstance.addAppoint.
 * Picker screens are opened with startActivityForResult and report back through onActivityResult,
 * where the result code decides which field the returned parcelable fills. Arguments read in
 * onViewCreated set subsType and may prefill the salon and service (via setData) or the salon and
 * beautician (subsType 3). confirmAppoint checks the fields in a fixed order and uses the locked
 * flag to block repeat submits. On success, subsType 2 goes on to create an order and open
 * payment, while the other types clear the picks and open the order list.
 */
package com.velmevik.meiye.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.MeiRongShi;
import com.app.meiye.library.logic.request.model.MeiRongY;
import com.app.meiye.library.logic.request.model.MeiRongYDetail;
import com.app.meiye.library.logic.request.model.MeirongService;
import com.app.meiye.library.logic.request.model.ServiceDetail;
import com.app.meiye.library.utils.PhoneUtils;
import com.app.meiye.library.view.SettingItem;
import com.app.meiye.library.view.TitleBar;
import com.bigkoo.pickerview.TimePopupWindow;
import com.velmevik.meiye.Model.PayParams;
import com.velmevik.meiye.R;
import com.velmevik.meiye.activity.AppointOrderActivity;
import com.velmevik.meiye.activity.ListActivity;
import com.velmevik.meiye.activity.PayActivity;
import com.velmevik.meiye.activity.SearchActivity;
import com.velmevik.meiye.activity.SelectServiceActivity;
import com.mrwujay.cascade.activity.SelectAreaPop;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointFragment extends Fragment {

    /**
     * Parcelable taken from the arguments under "data". Its price is used later for the order and
     * payment amount when subsType is 2.
     */
    private ServiceDetail detail;
    /**
     * Currently chosen salon. While it is null, the beautician picker refuses to open and
     * confirmAppoint stops with a toast.
     */
    private MeiRongY meiRongY;

    private View topLayout;
    private View areaLayout;

    private SettingItem selectMeirongY;//选择美容院（必填）
    private SettingItem selectTime;//选择服务时间（必填）
    private SettingItem selectAddress;//选择省市区(上门接送)
    private SettingItem selectStreet;//选择街道（上门接送）
    private SettingItem addressDetail;//具体地址（上门接送）
    private SettingItem selectMeirongshi;//选择美容师
    private SettingItem selectService;//选择服务项目
    private SettingItem contactNum;//联系电话（必填）
    private Button confirm;

    private Button gotoShop;
    private Button gotoHome;
    private Button pickUp;

    /**
     * Visit mode sent with the appointment. The gotoShop, gotoHome and pickUp buttons set it to 1,
     * 2 and 3, and any value above 1 makes the three address fields mandatory.
     */
    private int serviceType = 2;
    /**
     * True while an addAppoint request is pending. Both request callbacks and onResume clear it.
     */
    private boolean locked;

    /**
     * The time picker fills these three together. serviceTime is the displayed text and must be
     * non-empty to submit; startTime and endTime are sent unchanged alongside it.
     */
    private String serviceTime = "";
    private String startTime = "";
    private String endTime = "";
    private MeiRongShi meiRongShi;
    private MeirongService service;
    TimePopupWindow pwTime;

    /**
     * Booking flavour from the arguments, 1 when absent. Values 2 and 3 make a service mandatory
     * and hide the title bar. Value 2 continues to payment, and value 3 prefills the salon and
     * beautician and finishes the host activity after success.
     */
    private int subsType = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.appiont_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // setData runs before the views below are looked up. Its request callback writes to those
        // views, so it relies on the response arriving after this method has assigned them.
        if(getArguments() != null){
            subsType = getArguments().getInt("subsType",1);
            setData(getArguments());
        }
        topLayout = view.findViewById(R.id.top_layout);
        TitleBar titleBar = view.findViewById(R.id.title_bar);
        titleBar.setBackEnable(getActivity(),false);

        titleBar.setTitle("预约服务");
        // The listener opens SearchActivity in selection mode with type 1, and its result returns
        // through onActivityResult like the salon picker's.
        titleBar.setRightBtnEnable(false, "", 0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("forSelect", true);
                intent.putExtra("type", 1);
                startActivityForResult(intent, 0);
            }
        });

        confirm = view.findViewById(R.id.confirm_appoint);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmAppoint();
            }
        });

        pwTime = new TimePopupWindow(getActivity(), TimePopupWindow.Type.MONTH_DAY_HOUR);
        // The picker hands back a start, an end and a display string. The display string fills the
        // time item and is what confirmAppoint checks.
        pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(String date, String endDate,String servTime) {
                selectTime.setContent(servTime);
                serviceTime = servTime;
                startTime = date;
                endTime = endDate;
            }
        });

        gotoHome = view.findViewById(R.id.goto_home);
        pickUp = view.findViewById(R.id.goto_pickup);
        gotoShop = view.findViewById(R.id.goto_shop);
        gotoShop.setSelected(true);
        areaLayout = view.findViewById(R.id.area_layout);

        // Each mode button sets serviceType, marks only itself selected and shows the area layout,
        // except the shop button, which hides it.
        gotoHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                serviceType = 2;
                gotoHome.setSelected(true);
                pickUp.setSelected(false);
                gotoShop.setSelected(false);
                areaLayout.setVisibility(View.VISIBLE);
            }
        });

        pickUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                serviceType = 3;
                gotoHome.setSelected(false);
                pickUp.setSelected(true);
                gotoShop.setSelected(false);
                areaLayout.setVisibility(View.VISIBLE);
            }
        });

        gotoShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                serviceType = 1;
                gotoHome.setSelected(false);
                pickUp.setSelected(false);
                gotoShop.setSelected(true);
                areaLayout.setVisibility(View.GONE);
            }
        });

        selectMeirongY = view.findViewById(R.id.select_meirongy);
        selectTime = view.findViewById(R.id.select_time);
        selectAddress = view.findViewById(R.id.selelct_area);
        selectStreet = view.findViewById(R.id.select_street);
        addressDetail = view.findViewById(R.id.select_detail_address);
        selectMeirongshi = view.findViewById(R.id.select_meirongshi);
        selectService = view.findViewById(R.id.select_service);
        contactNum = view.findViewById(R.id.contact);

        // Salon search returns the chosen MeiRongY with result code 0.
        selectMeirongY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("forSelect", true);
                startActivityForResult(intent, 0);
            }
        });

        selectAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback fills only the area item, joining province, city and region with no
                // separator. Street and detail address are separate items that confirmAppoint
                // checks on their own.
                SelectAreaPop pop = new SelectAreaPop(getActivity(), new SelectAreaPop.AreaSelectCallBack() {
                    @Override
                    public void areaSelect(String province, String city, String region) {
                        Log.i("select",province + "   " + city + "  " +region);
                        selectAddress.setContent(province + city + region);
                    }
                });

                // The host activity must contain a view with id root to anchor the popup. The time
                // picker below uses the same anchor.
                pop.showAtLocation((View) getActivity().findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
            }
        });

        selectTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens at the current moment.
                pwTime.showAtLocation(getActivity().findViewById(R.id.root), Gravity.BOTTOM, 0, 0, new Date());
            }
        });

        selectMeirongshi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The beautician list is scoped by salonId, so a salon must be chosen first. Its
                // result comes back with code 1.
                if(meiRongY == null){
                    Toast.makeText(getActivity(),"请先选择美容院",Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent(getActivity(), ListActivity.class);
                    intent.putExtra("type", ListActivity.TYPE_MEIRONGSHI);
                    intent.putExtra("salonId", meiRongY.salonId);
                    intent.putExtra("forSelect", true);
                    startActivityForResult(intent, 0);
                }
            }
        });

        selectService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SelectServiceActivity.class);
                // Unlike the beautician picker, this one also opens without a salon and then
                // passes 0 as the salonId. Its result comes back with code 2.
                intent.putExtra("salonId", meiRongY == null ? 0 : meiRongY.salonId);
                startActivityForResult(intent, 0);
            }
        });

        if(subsType == 2) {
            selectService.setImport(true);
            titleBar.setVisibility(View.GONE);
            confirm.setText("立即支付");
        }

        // Builds the salon and beautician from the argument ids and names instead of waiting for
        // picker results, so the form can be submitted without opening either picker.
        if(subsType == 3){
            selectService.setImport(true);
            titleBar.setVisibility(View.GONE);
            confirm.setText("立即预约");
            meiRongY = new MeiRongY();
            meiRongY.salonId = getArguments().getInt("salonId");
            meiRongY.salonName = getArguments().getString("salonName");
            meiRongShi = new MeiRongShi();
            meiRongShi.beautId = getArguments().getInt("beautyId");
            meiRongShi.nickName = getArguments().getString("beautyName");
            selectMeirongY.setContent(meiRongY.salonName);
            selectMeirongshi.setContent(meiRongShi.nickName);
        }

        // Forces shop mode after every setup path, so the screen always starts with serviceType 1
        // and the address block hidden.
        serviceType = 1;
        gotoHome.setSelected(false);
        pickUp.setSelected(false);
        gotoShop.setSelected(true);
        areaLayout.setVisibility(View.GONE);
    }

    /**
     * Reads the "data" parcelable and, when present, seeds the salon id and service id at once. It
     * then fetches the salon details only to show the salon name. A failed fetch leaves the ids
     * set but the labels empty, so submission can still proceed.
     */
    public void setData(Bundle bundle){
        //param from other module
        detail = bundle.getParcelable("data");
        if(detail != null) {
            meiRongY = new MeiRongY();
            meiRongY.salonId = detail.salonId;
            service = new MeirongService();
            service.serviceId = detail.serviceId;
            RequestInstance.requestMeiRongYDetail(detail.salonId, new RequestCallBack() {
                @Override
                public void onRequestSuccess(Object model, boolean hasMore) {
                    MeiRongYDetail moreDetail = (MeiRongYDetail) model;
                    selectMeirongY.setContent(moreDetail.salonName);
                    selectService.setContent(detail.servName);
                    gotoShop.setSelected(true);
                    serviceType = 1;
                    gotoHome.setSelected(false);
                    pickUp.setSelected(false);
                    gotoShop.setSelected(true);
                    areaLayout.setVisibility(View.GONE);
                }

                @Override
                public void onRequestFailed(RequestUtils.ErrorType errorType, int errorStatusCode, String errorString, boolean hasMore) {

                }
            });
        }
    }

    /**
     * Formats with the default locale as a four-digit year, then month and day, then a 24-hour
     * hour and minute, with no seconds.
     */
    public static String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);
    }


    /**
     * The picker activities signal which field they answer through resultCode rather than
     * requestCode: 0 for salon, 1 for beautician and 2 for service. Every picker is started with
     * request code 0. A missing intent or missing "data" extra is ignored, which keeps the
     * previous pick.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if(data != null && data.getParcelableExtra("data") != null){
            if(resultCode == 0){
                meiRongY = data.getParcelableExtra("data");
                selectMeirongY.setContent(meiRongY.salonName);
            }

            if(resultCode == 1){
                meiRongShi = data.getParcelableExtra("data");
                selectMeirongshi.setContent(meiRongShi.nickName);
            }

            if(resultCode == 2){
                service = data.getParcelableExtra("data");
                selectService.setContent(service.servName);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables submitting whenever the fragment returns to the foreground, for example when
        // coming back from PayActivity.
        locked = false;
    }

    /**
     * The checks run in order and stop at the first failure with a toast: lock, salon, phone
     * present, phone format, time, address for non-shop modes, then service for subsType 2 or 3.
     * With subsType 1 a missing service is allowed and sent as 0.
     */
    private void confirmAppoint(){
        if(locked){
            return;
        }

        if(meiRongY == null){
            Toast.makeText(getActivity(),"请选择美容院",Toast.LENGTH_SHORT).show();
            return;
        }

        if(TextUtils.isEmpty(contactNum.getContent())){
            Toast.makeText(getActivity(),"请输入手机号码",Toast.LENGTH_SHORT).show();
            return;
        }

        if(!PhoneUtils.isMobileNO(contactNum.getContent())){
            Toast.makeText(getActivity(),"请输入正确的手机号码",Toast.LENGTH_SHORT).show();
            return;
        }

        if(TextUtils.isEmpty(serviceTime) ){
            Toast.makeText(getActivity(),"请选择服务时间",Toast.LENGTH_SHORT).show();
            return;
        }

        // Only modes 2 and 3 need the area, street and detail items, all three of them non-empty.
        if (serviceType > 1 && (TextUtils.isEmpty(selectAddress.getContent()) || TextUtils.isEmpty(selectStreet.getContent()) || TextUtils.isEmpty(addressDetail.getContent()))) {
            Toast.makeText(getActivity(), "必填信息不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if(subsType > 1 && service == null){
            Toast.makeText(getActivity(), "请选择服务项目", Toast.LENGTH_SHORT).show();
            return;
        }

        // block repeated submits until the request returns
        locked = true;
        // Picks that are still null are sent as 0. In shop mode the three address values are sent
        // as empty strings, even if the user typed them earlier in another mode.
        RequestInstance.addAppoint(subsType,meiRongY == null ? 0 : meiRongY.salonId,meiRongShi == null ? 0 : meiRongShi.beautId,service == null ? 0 : service.serviceId,serviceTime,startTime,endTime,serviceType,serviceType == 1 ? "" : selectAddress.getContent(),serviceType==1 ? "":selectStreet.getContent(),
                serviceType == 1 ? "" : addressDetail.getContent(),contactNum.getContent(),new RequestCallBack() {
            @Override
            public void onRequestSuccess(Object model, boolean hasMore) {
                locked = false;
                if(subsType == 2){
                    try {
                        // The success model is read as a JSON string. optString returns an empty
                        // string when "subsNumber" is absent, and in that case no order is created
                        // and nothing further happens.
                        final JSONObject o = new JSONObject((String) model);
                        final String subsNumber = o.optString("subsNumber");
                        if(!TextUtils.isEmpty(subsNumber)){
                            ArrayList<String> list = new ArrayList<>();
                            list.add(subsNumber);
                            // Creates an order from the single subscription number, priced from
                            // detail, so this path expects setData to have received a "data"
                            // parcelable. The success model is then used as the bill number.
                            RequestInstance.commitOrderList(0, list, detail.price, new RequestCallBack() {
                                @Override
                                public void onRequestSuccess(Object model, boolean hasMore) {
                                    PayParams params = new PayParams();
                                    params.billTitle = "订单" + model;
                                    // Price converted to fen for payment, rounded to the nearest
                                    // fen. For example, 12.5 becomes 1250.
                                    params.billTotalFee = (int) Math.round(detail.price*100.0);
                                    params.billNum = (String) model;
                                    Intent intent = new Intent(getActivity(),PayActivity.class);
                                    intent.putExtra("params",params);
                                    // Request code 4 is not checked in onActivityResult, and only
                                    // a result carrying a "data" extra would change a field there.
                                    startActivityForResult(intent, 4);
                                }

                                @Override
                                public void onRequestFailed(RequestUtils.ErrorType errorType, int errorStatusCode, String errorString, boolean hasMore) {
                                    Toast.makeText(getActivity(),errorString,Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (JSONException e) {

                    }
                }else {
                    // Clears the three picks and their labels so the next booking starts empty.
                    // The time, phone and address values are kept.
                    meiRongY = null;
                    selectMeirongY.setContent("");
                    meiRongShi = null;
                    selectMeirongshi.setContent("");
                    service = null;
                    selectService.setContent("");

                    Toast.makeText(getActivity(),"预约成功！",Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivity(), AppointOrderActivity.class);
                    getActivity().startActivity(intent);
                    // For subsType 3 the host activity is closed after AppointOrderActivity is
                    // launched, so going back does not return to the prefilled form.
                    if(subsType == 3){
                        getActivity().finish();
                    }
                }

            }

            @Override
            public void onRequestFailed(RequestUtils.ErrorType errorType, int errorStatusCode, String errorString, boolean hasMore) {
                locked = false;
                // Only failures reported with status 200 show the server's message to the user.
                // Any other status is only logged.
                if(errorStatusCode == 200){
                    Toast.makeText(getActivity(),errorString,Toast.LENGTH_SHORT).show();
                }else {
                    Log.i("request", "error is " + errorStatusCode + "  " + errorString);
                }
            }
        });
    }
}
