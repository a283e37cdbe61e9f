/*
 * Builds the app's home screen from a title bar with a location button and search, a two-page icon
 * menu, four promotion buttons and a list loaded from the server. When the view is created,
 * findViews looks up and wires the widgets, and locate asks the Tencent location service for a
 * fix. Only the first callback stores the city in LocalUserManager, notifies the host through
 * locationCallback and requests the list; after that, updates are removed. The location button
 * opens a popup of districts for the current city. Choosing a district rewrites the shared
 * AddressModel region and repeats the notification and the list request. Menu cells map one index
 * into three parallel static arrays.
 */
package com.velmevik.meiye.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.manager.AddressModel;
import com.app.meiye.library.logic.manager.LocalUserManager;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.MeiRongY;
import com.app.meiye.library.utils.ChinaCityUtil;
import com.app.meiye.library.view.FixactionGridView;
import com.app.meiye.library.view.FixactionListView;
import com.app.meiye.library.view.MDialog;
import com.app.meiye.library.view.SlideShowView;
import com.velmevik.meiye.R;
import com.velmevik.meiye.activity.IndustNewsActivity;
import com.velmevik.meiye.activity.LimitSaleActivity;
import com.velmevik.meiye.activity.ListActivity;
import com.velmevik.meiye.activity.ListWithGridActivity;
import com.velmevik.meiye.activity.SearchActivity;
import com.velmevik.meiye.activity.SelectCityActivity;
import com.velmevik.meiye.activity.ServiceActivity;
import com.velmevik.meiye.activity.SiftListActivity;
import com.velmevik.meiye.adapter.MeiRongYAdapter;
import com.velmevik.meiye.view.PopupWindowUtils;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.io.IOException;
import java.util.ArrayList;

public class MainFragment extends Fragment implements TencentLocationListener {

    private static final String TAG = MainFragment.class.getSimpleName();
    /**
     * Drawables for the 14 menu cells. This array, activitys and menuTexts are indexed in parallel
     * by the value getResourceID returns, so all three must keep the same length and order.
     */
    private static int[] imageResources = {R.drawable.item2, R.drawable.face_selector, R.drawable.body_selector,
            R.drawable.doctor_selecotr, R.drawable.finger_selector, R.drawable.item1, R.drawable.foot_selector,
            R.drawable.meirongyuan_selector,R.drawable.meirongshi_selector,
            R.drawable.meirongchanpin_selector, R.drawable.hangyezixun_selector, R.drawable.zaixiankecheng_selector,
            R.drawable.zhuanjiazixun_selector, R.drawable.zaixianzixun_selector};

    /**
     * Read only for menu indices 0 and 5, through index % 4, which selects entries 0 and 1.
     */
    private static final String[] urls = new String[] {
            "http://jp.store.example",
            "http://yt.store.example"
    };

    /**
     * GridClickListener starts an entry from this table only for indices 2 to 4 and 6 to 10. The
     * other indices open the browser or a notice dialog.
     */
    private static Class[] activitys = new Class[]{
            ListWithGridActivity.class,
            ListWithGridActivity.class,//面部护理
            ListWithGridActivity.class,
            ListWithGridActivity.class,
            ListWithGridActivity.class,
            ListWithGridActivity.class,
            ServiceActivity.class,
            SiftListActivity.class,
            SiftListActivity.class,
            SiftListActivity.class,
            IndustNewsActivity.class,
            SiftListActivity.class,
            SiftListActivity.class,
            SiftListActivity.class,
    };

    /**
     * Labels shown under each cell. Entries 2 to 4 are also sent to the target screen as the
     * "data" extra.
     */
    private static String[] menuTexts = new String[]{"精奢名品", "面部护理", "身体护理", "医疗美容", "美甲护理", "优淘诚品", "服务项目", "美容院",
            "美容师", "美容产品", "行业资讯", "在线课程", "专家咨询", "在线报名"};

    private Button location ;
    private ImageButton search ;
    private TextView  title;
    private SlideShowView slideShowView;
    private ViewPager menuPager;

    //猜你想去列表
    private FixactionListView listView;

    //精彩促销
    private Button newSale; //新品促销
    private Button hotSale; //火爆促销
    private Button recSale; //精品推荐
    private Button limitSale;   //限时抢购

    /**
     * Page indicators for menuPager. onPageSelected keeps exactly one of them selected.
     */
    private ImageView dot1;
    private ImageView dot2;

    /**
     * Assigned by the host. sendLocationChangedBroadcast calls it and swallows anything thrown,
     * including the NullPointerException raised while it is still unset.
     */
    public onLocation locationCallback;
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.main_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
      // findViews reads through getView(), which returns the inflated layout only from this
      // callback on. It must also run before locate(), which writes into the location button.
      findViews();
        locate();
        // ViewPager does not call onPageSelected for the page it starts on, so the first dot is
        // marked selected here after a 100 ms delay.
        new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                dot1.setSelected(true);
                return false;
            }
        }).sendEmptyMessageDelayed(0, 100);
        super.onViewCreated(view, savedInstanceState);
    }

    private void findViews() {
        location = (Button) getView().findViewById(R.id.location);
        title = (TextView) getView().findViewById(R.id.title);
        title.setText(R.string.app_name);
        search = (ImageButton) getView().findViewById(R.id.right_btn);
        slideShowView = (SlideShowView) getView().findViewById(R.id.slideshowView);
        menuPager = (ViewPager) getView().findViewById(R.id.main_menu);
        listView = (FixactionListView) getView().findViewById(R.id.main_list);
        newSale = (Button) getView().findViewById(R.id.new_sale);
        hotSale = (Button) getView().findViewById(R.id.hot_sale);
        recSale = (Button) getView().findViewById(R.id.rec_sale);
        limitSale = (Button) getView().findViewById(R.id.limit_sale);
        dot1 = (ImageView) getView().findViewById(R.id.dot1);
        dot2 = (ImageView) getView().findViewById(R.id.dot2);

        // Two pages of menu icons, built by MenuAdapter and MenuGridAdapter below.
        MenuAdapter adapter = new MenuAdapter();
        menuPager.setAdapter(adapter);
        menuPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only two pages exist, so any position other than 0 means the second dot.
                if(position == 0){
                    dot1.setSelected(true);
                    dot2.setSelected(false);
                }else{
                    dot1.setSelected(false);
                    dot2.setSelected(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While no valid location is stored and no failure text is shown, the fix is still
                // pending, so the click only shows a toast.
                if(!LocalUserManager.getInstance().getLocation().valide() && !location.getText().toString().contains("定位失败")){
                    Toast.makeText(getActivity(), "正在定位当前位置，请稍后", Toast.LENGTH_SHORT).show();
                    return;
                }
                // After a failed fix, the user picks a city by hand. The result comes back to
                // onActivityResult under request code 1.
                if(location.getText().toString().contains("定位失败")) {
                    Intent intent = new Intent(getActivity(), SelectCityActivity.class);
                    startActivityForResult(intent, 1);
                }
                // Runs on the normal path and also right after the failure branch starts
                // SelectCityActivity, so the district popup opens under the button in both cases.
                selectLocation();
            }
        });

        search.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Intent intent = new Intent(getActivity(), SearchActivity.class);
               startActivity(intent);
            }
        });
        newSale.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Intent intent = new Intent(getActivity(), ListActivity.class);
                // The three ListActivity buttons differ only in this type constant.
                intent.putExtra("type", ListActivity.TYPE_NEW_SALE);
                startActivity(intent);
            }
        });
        hotSale.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Intent intent = new Intent(getActivity(), ListActivity.class);
                intent.putExtra("type", ListActivity.TYPE_HOT_SALE);
                startActivity(intent);
            }
        });
        recSale.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Intent intent = new Intent(getActivity(), ListActivity.class);
                intent.putExtra("type", ListActivity.TYPE_RECOMMEND_SAL);
                startActivity(intent);
            }
        });

        limitSale.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Intent intent = new Intent(getActivity(), LimitSaleActivity.class);
                startActivity(intent);
            }
        });
    }

    private void locate() {
        TencentLocationRequest request = TencentLocationRequest.create();
        // The callback reads only city and district names, which this request level supplies.
        request.setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA);
        TencentLocationManager mLocationManager = TencentLocationManager.getInstance(getActivity());
        // Cleared so that the next callback is handled as the first one.
        isRequested = false;
        // A non-zero code means the request was not registered, so the failure text is shown at
        // once and no callback is awaited.
        int error = mLocationManager.requestLocationUpdates(request, this);
        Log.i(TAG, "request location result code is " + error);
        if(error == 0)
            location.setText("定位中...");
        else
            location.setText("定位失败...");
    }

    private boolean isRequested;

    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
        if (error == TencentLocation.ERROR_OK) {
            // Only the first successful fix updates the button text and the stored location.
            if(!isRequested) {
                location.setText(tencentLocation.getCity() + tencentLocation.getDistrict());
                LocalUserManager.shareInstance(getActivity()).setLocation(tencentLocation);
                LocalUserManager.shareInstance(getActivity()).setTencentCity(tencentLocation.getCity());
            }
        }else{
                // The failure text is written even after the first callback has been handled.
                location.setText("定位失败...");
        }
        // One-shot block: the first callback, whether it succeeded or failed, notifies the host
        // and loads the list. With a failed fix, the request uses whatever location
        // LocalUserManager already held.
        if(!isRequested){
            // 0.通知定位结束
            sendLocationChangedBroadcast();
            // 1.请求接口更新数据
            requestMeirongyuan();
            isRequested = true;
            // getActivity() is null once the fragment is detached, and TencentLocationManager
            // needs a context.
            if(null != getActivity())
                TencentLocationManager.getInstance(getActivity()).removeUpdates(this);
        }
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {

    }

    PopupWindow popupWindow;

    private void requestMeirongyuan() {
        // Asks for the first page (pageNum 0) of 5 items, using the city and coordinates currently
        // stored in LocalUserManager.
        RequestBody body = new FormEncodingBuilder().add("getType", "4")
                .add("city", LocalUserManager.getInstance().getLocation().city)
                .add("longitude", LocalUserManager.getInstance().getLocation().lon + "")
                .add("latitude", LocalUserManager.getInstance().getLocation().lat + "")
                .add("distanceOrd", "0")
                .add("pageSize", "5")
                .add("pageNum", "0").build();
        try {
            RequestUtils.doRequest(RequestUtils.formatUrl("getStartCus"), body, MeiRongY.class, new RequestCallBack() {
                @Override
                public void onRequestSuccess(Object response, boolean hasMore) {
                    // 请求成功
                    ArrayList<MeiRongY> meirongYs = (ArrayList<MeiRongY>) response;
                    Log.i(TAG, "get Meirongyuan  " + meirongYs);
                    // Each successful reply replaces the list adapter, so a district change fully
                    // refreshes the list.
                    listView.setAdapter(new MeiRongYAdapter(getActivity(), meirongYs));
                }

                @Override
                public void onRequestFailed(RequestUtils.ErrorType type, int errorCode, String errorMsg, boolean hasMore) {
                    // 请求失败
                }
            });
        } catch (IOException e) {
            //请求异常
        }
    }

    private void selectLocation() {
        View view = View.inflate(getActivity(), R.layout.pop_layout, null);

        GridView areaGrid = (GridView) view.findViewById(R.id.area_grid);
        // AreaGridAdapter reads the stored province and city in its constructor. That is why the
        // popup has to be rebuilt after a city change.
        areaGrid.setAdapter(new AreaGridAdapter());

        View selectCity = view.findViewById(R.id.select_city);
        TextView currentCity = (TextView) view.findViewById(R.id.current_city);
        currentCity.setText("当前城市: " + LocalUserManager.getInstance().getLocation().city);
        selectCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), SelectCityActivity.class), 1);
            }
        });

        // The last argument makes the popup focusable, so it takes key and touch input away from
        // the screen behind it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        // PopupWindow needs a background drawable for touches outside it and the back key to
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(location);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PopupWindowUtils.backgroundAlpha(getActivity(), 1f);
            }
        });
        // Dims the activity to half opacity while the popup is open. The dismiss listener above
        // restores full opacity.
        PopupWindowUtils.backgroundAlpha(getActivity(), 0.5f);
    }

    /**
     * 切换了区域
     */
    private class AreaGridAdapter extends BaseAdapter {
        private String[] areas;

        public AreaGridAdapter() {
            // Without a valid location, the grid shows "全部" followed by two blank cells.
            if (!LocalUserManager.getInstance().getLocation().valide()) {
                areas = new String[]{"", ""};
            } else {
                areas = ChinaCityUtil.findAreaStringArr(3, LocalUserManager.getInstance().getLocation().provice, LocalUserManager.getInstance().getLocation().city);
            }
        }

        @Override
        public int getCount() {
            // One extra cell for "全部" at position 0. For example, 6 districts give 7 cells, and
            // position 3 shows areas[2].
            return areas.length + 1;
        }

        @Override
        public String getItem(int position) {
            return position == 0 ? "全部" : areas[position - 1];
        }

        @Override
        public long getItemId(int id) {
            // Shifted by one so that district ids start at 0 after the "全部" cell.
            return id - 1;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = View.inflate(getActivity(), R.layout.area_grid_text, null);
            }

            TextView textView = (TextView) view.findViewById(R.id.text);
            textView.setText(getItem(position));
            // Highlights the cell whose text equals the stored region. The highlight is recomputed
            // on every bind because grid views are recycled.
            if (TextUtils.equals(getItem(position), LocalUserManager.getInstance().getLocation().region)) {
                textView.setSelected(true);
            } else {
                textView.setSelected(false);
            }

            // The position is stored on the view so that the single shared itemClickListener can
            // tell which cell was tapped.
            textView.setTag(position);
            textView.setOnClickListener(itemClickListener);
            return view;
        }

        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (Integer) v.getTag();
                v.setSelected(true);
                AddressModel addressModel = LocalUserManager.getInstance().getLocation();
                if (pos == 0) {
                    // An empty region stands for the whole city, so the button then shows only the
                    // city name.
                    addressModel.region = "";
                } else {
                    addressModel.region = getItem(pos);
                }
                // Dismissing first also restores the background alpha before the list is
                // refreshed.
                popupWindow.dismiss();
                location.setText(addressModel.city + addressModel.region);
                sendLocationChangedBroadcast();
                requestMeirongyuan();
            }
        };
    }
    /**切换城市回调**/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // Request code 1 is used by both SelectCityActivity launches. Result code 2 reopens
            // the popup so that its grid is rebuilt for the newly chosen city.
            case 1:
                if(resultCode == 2){
                    //切换城市
                    popupWindow.dismiss();
                    selectLocation();
                }
                break;
        }
    }
    /**
     * 菜单ViewPager的adapter
     */
    private class MenuAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FixactionGridView grid = new FixactionGridView(getActivity());
            // Five columns: page 0 holds 10 cells in two rows, and page 1 holds the remaining 4.
            grid.setNumColumns(5);
            MenuGridAdapter menuGridAdapter = new MenuGridAdapter(position);
            grid.setAdapter(menuGridAdapter);
            container.addView(grid);
            return grid;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Fixed at two pages because 14 menu entries exceed the 10 cells of one page.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * 菜单 grid 的adapter
     */
    private class MenuGridAdapter extends BaseAdapter {
        int position;

        MenuGridAdapter(int position) {
            this.position = position;
        }

        @Override
        public int getCount() {
            // The second page shows the remainder, 14 % 10 = 4 cells, which are indices 10 to 13.
            return position == 0 ? 10 : menuTexts.length % 10;
        }

        @Override
        public Object getItem(int cellPosition) {
            return menuTexts[(int) getItemId(cellPosition)];
        }

        @Override
        public long getItemId(int cellPosition) {
            return cellPosition == 0 ? cellPosition : (cellPosition - 10 + 1);
        }

        @Override
        public View getView(int cellPosition, View view, ViewGroup viewGroup) {
            ItemHolder holder;
            // Holder pattern: a recycled cell keeps its looked-up children in its tag, so
            // findViewById runs only once per inflated view.
            if (view == null) {
                holder = new ItemHolder();
                view = View.inflate(getActivity(), R.layout.main_menu_item, null);
                holder.image = (Button) view.findViewById(R.id.item_image);
                holder.text = (TextView) view.findViewById(R.id.item_text);
                view.setTag(holder);
            } else {
                holder = (ItemHolder) view.getTag();
            }
            // Example: page 1, cell 2 gives index 12, which selects the third-to-last drawable and
            // the label "专家咨询".
            int resourceId = getResourceID(cellPosition);
            holder.image.setBackgroundResource(imageResources[resourceId]);
            holder.text.setText(menuTexts[resourceId]);

            // A new listener is set on every bind so that a recycled cell always carries its
            // current index.
            holder.image.setOnClickListener(new GridClickListener(resourceId));
            return view;
        }

        private int getResourceID(int cellPosition) {
            return position == 0 ? cellPosition : cellPosition + 10;
        }

        private class GridClickListener implements View.OnClickListener {
            /**
             * Global menu index from getResourceID, 0 to 13.
             */
            int index;

            public GridClickListener(int index) {
                this.index = index;
            }

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), activitys[index]);
                // Indices 0 and 5 open the browser at urls[0] and urls[1] (0 % 4 = 0, 5 % 4 = 1)
                // instead of an app screen.
                if(index == 0 || index == 5){
                    Uri webpage = Uri.parse(urls[index % 4]);
                    Intent intentScan = new Intent(Intent.ACTION_VIEW, webpage);
                    startActivity(intentScan);
                }else if(index > 6 && index < 10) {
                    // Indices 7, 8 and 9 open SiftListActivity with type 1, 2 and 3.
                    intent.putExtra("type", index - 6);
                    startActivity(intent);
                }else if(index > 1 && index <= 4){
                    // Indices 2 to 4 pass their own label. For example, index 3 sends "医疗美容" to
                    // ListWithGridActivity.
                    intent.putExtra("data",menuTexts[index]);
                    startActivity(intent);
                }else if(index == 10 || index == 6){
                    startActivity(intent);
                }else {
                    // The remaining indices, 1 and 11 to 13, show a one-button notice dialog that
                    // the OK button closes.
                    final MDialog dialog = new MDialog(getActivity(), "暂未开放，敬请期待");
                    dialog.setOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setButtonCount(1);
                    dialog.show();
                }
            }
        }

        private class ItemHolder {
            Button image;

            TextView text;


        }
    }
    /**
     * Despite its name, sends no broadcast. It calls locationCallback directly, and any exception
     * it throws is dropped so that the caller always goes on to request the list.
     */
    private void sendLocationChangedBroadcast() {
        try{
            locationCallback.locationEnd();
        }catch(Exception e){

        }
    }
    /**
     * Implemented by the host to hear when the first location attempt ends, whether it succeeded
     * or failed, and again each time a district is chosen.
     */
    public interface onLocation{
        public void locationEnd();
    }
}
