/*
 * Shows the user's account screen: a title bar, a profile header with avatar, nickname, ID,
 * balance and points, and seven setting rows that each open another activity. The view is inflated
 * in onCreateView, wired in onViewCreated through initViews, and filled in onResume. onResume uses
 * the profile held by LocalUserManager and asks the server only when none is held. All taps on
 * rows, balance and points go through the single onClick, and the host can push an unread count
 * through setMsgNum.
 */
package com.velmevik.meiye.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.manager.LocalUserManager;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.UserProfile;
import com.app.meiye.library.view.SettingItem;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.R;
import com.velmevik.meiye.activity.AllOrderActivity;
import com.velmevik.meiye.activity.AppointOrderActivity;
import com.velmevik.meiye.activity.CollectionActivity;
import com.velmevik.meiye.activity.CouponActivity;
import com.velmevik.meiye.activity.JifenActivity;
import com.velmevik.meiye.activity.MainActivity;
import com.velmevik.meiye.activity.MessageActivity;
import com.velmevik.meiye.activity.ProfileActivity;
import com.velmevik.meiye.activity.SetValueNameActivity;
import com.velmevik.meiye.activity.SettingActivity;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import de.hdodenhof.circleimageview.CircleImageView;

public class MineFragment extends Fragment implements View.OnClickListener{


    /**
     * Same singleton that onViewCreated configures; that init has to run before setViews calls
     * displayImage, which the onViewCreated-then-onResume order provides.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    private TitleBar titleBar;
    private View profileLayout;
    private CircleImageView headImage;
    private TextView name;
    private TextView profileId;


    private TextView yue;
    private TextView jifen;

    /**
     * onClick matches rows by reference, so each field must hold the exact view found in
     * initViews; item4 carries the unread badge and item7 shows the referrer.
     */
    private SettingItem item1;
    private SettingItem item2;
    private SettingItem item3;
    private SettingItem item4;
    private SettingItem item5;
    private SettingItem item6;
    private SettingItem item7;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mine_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleBar = (TitleBar) view.findViewById(R.id.title_bar);
        titleBar.setBackEnable(getActivity(), false);
        titleBar.setTitle("我的");

        profileLayout = view.findViewById(R.id.profile_layout);
        
        // Threads run at priority 3 (NORM_PRIORITY 5 minus 2), the newest queued image is served
        // first, one size per image is kept in memory, and disk cache files are named by the MD5
        // of the URL. The init call repeats each time the view is recreated.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);

        initViews(view);

    }

    /**
     * Null until onResume gets one from the manager or the request succeeds; onClick relies on
     * that null to ignore referrer taps.
     */
    private UserProfile profile;

    @Override
    public void onResume() {
        super.onResume();

        // Assumes the host is MainActivity, otherwise this cast throws ClassCastException. The
        // value is only provisional, since setViews replaces it with profile.newsCnt once a
        // profile is known.
        item4.setBadge(((MainActivity)getActivity()).noRead);

        profile = LocalUserManager.getInstance().getUserProfile();
        if (profile == null) {
            requestData();
        } else {
            setViews();
        }
    }

    private void initViews(View view) {
        item1 = (SettingItem) view.findViewById(R.id.my_orders);
        item2 = (SettingItem) view.findViewById(R.id.my_appoints);
        item3 = (SettingItem) view.findViewById(R.id.my_youhui);
        item4 = (SettingItem) view.findViewById(R.id.my_messages);
        item5 = (SettingItem) view.findViewById(R.id.my_collects);
        item6 = (SettingItem) view.findViewById(R.id.settings);
        item7 = (SettingItem) view.findViewById(R.id.my_recommander);

        item1.setOnClickListener(this);
        item2.setOnClickListener(this);
        item3.setOnClickListener(this);
        item4.setOnClickListener(this);
        item5.setOnClickListener(this);
        item6.setOnClickListener(this);
        item7.setOnClickListener(this);

        headImage = (CircleImageView) view.findViewById(R.id.head_image);
        name = (TextView) view.findViewById(R.id.name);
        profileId = (TextView) view.findViewById(R.id.profile_id);

        yue = (TextView) view.findViewById(R.id.yue);
        jifen = (TextView) view.findViewById(R.id.jifen);

        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                startActivity(intent);
            }
        });
        jifen.setOnClickListener(this);
        yue.setOnClickListener(this);

    }

    private void setViews() {
        if (profile != null) {
            imageLoader.displayImage(RequestUtils.formatImageUrl(profile.headerImg), headImage);
            name.setText(profile.nickName);

            yue.setText("余额：" + profile.balance);
            jifen.setText("积分：" + profile.points);

            profileId.setText("ID：" + profile.userNo);

            item4.setBadge(profile.newsCnt);

            if (!TextUtils.isEmpty(profile.referrer)) {
                item7.setContent(profile.referrer);
            }
        }
    }

    private void requestData() {
        // On success the header is redrawn from the response; a failure changes nothing, and the
        // next onResume asks again if the manager still holds no profile.
        LocalUserManager.getInstance().requestUserProfile(new RequestCallBack() {
            @Override
            public void onRequestSuccess(Object response, boolean hasMore) {
                profile = (UserProfile) response;
                setViews();
            }

            @Override
            public void onRequestFailed(RequestUtils.ErrorType errorType, int code, String errorMsg, boolean hasMore) {

            }
        });
    }


    @Override
    public void onClick(View view) {
        // Tapped views are compared by identity with the stored fields; a view not listed here
        // falls through with no action.
        if (view == item1) {
            startActivity(new Intent(getActivity(), AllOrderActivity.class));
        } else if (view == item3) {
            startActivity(new Intent(getActivity(), CouponActivity.class));
        } else if (view == item2) {
            startActivity(new Intent(getActivity(), AppointOrderActivity.class));
        } else if (view == item4) {
            startActivity(new Intent(getActivity(), MessageActivity.class));
        } else if (view == item5) {
            startActivity(new Intent(getActivity(), CollectionActivity.class));
        } else if (view == jifen) {
            Intent intent = new Intent(getActivity(), JifenActivity.class);
            intent.putExtra("type", 0);
            startActivity(intent);
        } else if (view == yue) {
            Intent intent = new Intent(getActivity(), JifenActivity.class);
            intent.putExtra("type", 1);
            startActivity(intent);
        } else if (view == item6) {
            startActivity(new Intent(getActivity(), SettingActivity.class));
        } else if (view == item7) {
            // The tap is ignored without a loaded profile, and also when a referrer is already
            // set, so the referrer can only be entered from here while it is empty.
            if (profile == null) return;
            if (TextUtils.isEmpty(profile.referrer)) {
                Intent intent = new Intent(getActivity(), SetValueNameActivity.class);
                intent.putExtra("type", 1); //输入推荐人姓名
                startActivity(intent);
            }
        }
    }
    
    /**
     * item4 stays null until onViewCreated has run, so an earlier call is dropped rather than
     * throwing.
     */
    public void setMsgNum(int num) {
        if (item4 != null) {
            item4.setBadge(num);
        }
    }
}
