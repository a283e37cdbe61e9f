/*
 * Hosts five tabs whose BottomTabButtons map by their text labels to fragments in fragmentMap.
 * Only the main fragment is added at start; setToFragment adds the others on first visit and
 * afterwards hides and shows them, so each fragment keeps its state. Tabs at index 2 and higher
 * open the login screen instead while login is needed. onNewIntent routes a service or product
 * detail parcel to the appointment or cart tab, and back must be pressed twice within 2000 ms to
 * finish every activity.
 */
package com.velmevik.meiye.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.logic.manager.LocalUserManager;
import com.app.meiye.library.logic.request.model.MeirongProductDetail;
import com.app.meiye.library.logic.request.model.ServiceDetail;
import com.app.meiye.library.view.BottomTabButton;
import com.velmevik.meiye.R;
import com.velmevik.meiye.fragment.ActivityFragment;
import com.velmevik.meiye.fragment.AppointFragment;
import com.velmevik.meiye.fragment.CartFragment;
import com.velmevik.meiye.fragment.MainFragment;
import com.velmevik.meiye.fragment.MineFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends FragmentActivity implements MainFragment.onLocation {
    private static final String TAG = MainActivity.class.getSimpleName();
    private FrameLayout container;
    private FragmentManager fragmentManager;
    private MainFragment mainFragment;
    private ActivityFragment activityFragment;
    private AppointFragment appointFragment;
    private CartFragment cartFragment;
    private MineFragment mineFragment;
    private long time;

    public int noRead;
    private ArrayList<BottomTabButton> tabs = new ArrayList<BottomTabButton>();
    private HashMap<String, Fragment> fragmentMap = new HashMap<String, Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_page_layout);
        fragmentManager = getSupportFragmentManager();
        initViews();
        initFragments();
    }

    private void initViews() {
        tabs.add((BottomTabButton) findViewById(R.id.main));
        tabs.add((BottomTabButton) findViewById(R.id.activity));
        tabs.add((BottomTabButton) findViewById(R.id.order));
        tabs.add((BottomTabButton) findViewById(R.id.cart));
        tabs.add((BottomTabButton) findViewById(R.id.mine));
        View.OnClickListener tabClick = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The tag is the tab's index, set in the loop below before any click can arrive.
                int index = (Integer) view.getTag();
                setToFragment(index);

            }
        };
        for (int i = 0; i < tabs.size(); i++) {
            BottomTabButton tab = tabs.get(i);
            tab.setTag(i);
            tab.setOnClickListener(tabClick);
        }
        container = (FrameLayout) findViewById(R.id.container);
    }

    private void initFragments() {
        mainFragment = new MainFragment();
        mainFragment.locationCallback = this;
        // Fragments are keyed by tab text, so tab labels must differ; a repeated label would
        // overwrite the earlier fragment.
        fragmentMap.put(tabs.get(0).getText(), mainFragment);
        activityFragment = new ActivityFragment();
        fragmentMap.put(tabs.get(1).getText(), activityFragment);
        appointFragment = new AppointFragment();
        fragmentMap.put(tabs.get(2).getText(), appointFragment);
        cartFragment = new CartFragment();
        fragmentMap.put(tabs.get(3).getText(), cartFragment);
        mineFragment = new MineFragment();
        fragmentMap.put(tabs.get(4).getText(), mineFragment);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The tag is the same tab text used as the map key.
        fragmentTransaction.add(R.id.container, mainFragment, tabs.get(0).getText());
        fragmentTransaction.show(mainFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reads the "data" extra of the new intent; a parcel of either type selects which tab to
        // open.
        Parcelable p = intent.getParcelableExtra("data");
        if (p instanceof ServiceDetail) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("data", p);
            // The bundle is handed to the appointment fragment before switching, so the data is
            // already in place when it is shown.
            appointFragment.setData(bundle);
            setToFragment(2);
        } else if (p instanceof MeirongProductDetail) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("data", p);
            setToFragment(3);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setToFragment(int index) {
        // Indexes 0 and 1 are open to everyone; for 2 to 4 it opens login and returns, leaving the
        // current selection and fragment unchanged.
        if (LocalUserManager.getInstance().needLogin() && index > 1) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            return;
        }
        // Falls back to the first tab's fragment as the one to hide when no tab reports being
        // selected.
        String formerTag = tabs.get(0).getText();
        for (BottomTabButton tab : tabs) {
            if (tab.isSelected()) {
                formerTag = tab.getText();
            }
            tab.setSelected(false);
        }
        tabs.get(index).setSelected(true);
        String toFragmentTag = tabs.get(index).getText();
        Fragment fromFragment = fragmentMap.get(formerTag);
        Fragment toFragment = fragmentMap.get(toFragmentTag);
        if (toFragment == null || fromFragment == null) {
            return;
        }
        // A fragment already added is only shown, keeping its state; the first visit adds it under
        // its tab-text tag.
        if (toFragment.isAdded()) {
            fragmentManager.beginTransaction().hide(fromFragment).show(toFragment).commit();
        } else {
            fragmentManager.beginTransaction().hide(fromFragment).add(R.id.container, toFragment, toFragmentTag)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // time starts at 0, so the first press always gives a large difference. Example: presses
        // at t and t+1500 exit; at t+2500 the second press only resets time and shows the toast
        // again.
        long currentTime = System.currentTimeMillis();
        Log.i("request", "-----------time offset is " + (currentTime - time));
        if (currentTime - time < 2000) {
            for (Activity activity : BaseActivity.activities) {
                activity.finish();
            }
            // Ends the user manager's session data before the activity itself is closed.
            LocalUserManager.getInstance().destory();
            super.onBackPressed();
        } else {
            time = currentTime;
            Toast.makeText(this, "再次点击返回键退出", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void locationEnd() {
        try {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 2000);

        } catch (Exception e) {

        }
    }
}
