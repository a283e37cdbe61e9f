/*
 * Shows a catalogue of services picked by category and passes the chosen category to a
 * ServiceGridView, which does the loading. With a non-zero salonId in the intent, the category
 * buttons and grid are hidden and the category comes ready-made from the "data" extra. Otherwise
 * five buttons pick a first-level category and a grid lists that level's second-level categories
 * from ConfigManager.serviceMap. A tap on either updates firstLevel and secondLevel before
 * requestData runs. requestData always sends the current secondLevel, mapped through
 * ConfigManager.service_cate, together with salonId and forSeclect.
 */
package com.velmevik.meiye.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.logic.manager.ConfigManager;
import com.app.meiye.library.logic.request.model.MeiRongcp;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.R;
import com.velmevik.meiye.view.ServiceGridView;

import java.util.ArrayList;

public class ServiceActivity extends BaseActivity {
    private GridView gridView;
    private View buttonLayout, gridLayout;
    private Button button1, button2, button3, button4, button5;
    private ListWithGridActivity.CateGridAdapter gridAdapter;
    private ArrayList<String> cates = new ArrayList<String>();
    private ArrayList<MeiRongcp> meiRongcps = new ArrayList<MeiRongcp>();
    ServiceGridView serviceGridView;

    /**
     * Current first-level category; it stays null in the salon case, where only secondLevel is
     * used.
     */
    private String firstLevel;
    /**
     * Current second-level category, the key requestData looks up in ConfigManager.service_cate;
     * each button resets it to the first entry of its first level.
     */
    private String secondLevel;


    private String cateCode;
    private boolean forSeclect;
    private int salonId;

    TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_activity_layout);
        serviceGridView = (ServiceGridView) findViewById(R.id.service_grid);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        button1 = (Button) findViewById(R.id.face_care);
        button2 = (Button) findViewById(R.id.body_care);
        button3 = (Button) findViewById(R.id.medic_care);
        button4 = (Button) findViewById(R.id.finger_care);
        button5 = (Button) findViewById(R.id.other_care);
        buttonLayout = findViewById(R.id.button_layout);
        gridLayout = findViewById(R.id.grid_layout);
        // forSelect is passed through unchanged to the grid view on every request.
        forSeclect = getIntent().getBooleanExtra("forSelect", false);
        salonId = getIntent().getIntExtra("salonId", 0);
        // A salon-scoped launch skips all category selection, so the button listeners, gridView
        // and gridAdapter are never set up; reset, which needs gridAdapter, is only reachable from
        // those listeners.
        if (salonId != 0) {
            buttonLayout.setVisibility(View.GONE);
            gridLayout.setVisibility(View.GONE);
            secondLevel = getIntent().getStringExtra("data");
        } else {
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the category that is already selected does nothing, so the grid and
                    // data are not reloaded; each of the five listeners follows this pattern with
                    // its own label and button.
                    if (!TextUtils.equals(firstLevel, "面部护理")) {
                        firstLevel = "面部护理";
                        // Takes the first second-level entry of the new category, so switching
                        // category always starts on its first item; get(0) needs a non-empty list
                        // for that key in serviceMap.
                        secondLevel = ConfigManager.serviceMap.get(firstLevel).get(0);
                        setButtonSelect(button1);
                        reset();
                    }
                }
            });
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.equals(firstLevel, "身体护理")) {
                        firstLevel = "身体护理";
                        secondLevel = ConfigManager.serviceMap.get(firstLevel).get(0);
                        setButtonSelect(button2);
                        reset();
                    }
                }
            });
            button3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.equals(firstLevel, "医疗美容")) {
                        firstLevel = "医疗美容";
                        secondLevel = ConfigManager.serviceMap.get(firstLevel).get(0);
                        setButtonSelect(button3);
                        reset();
                    }
                }
            });
            button4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.equals(firstLevel, "美甲护理")) {
                        firstLevel = "美甲护理";
                        secondLevel = ConfigManager.serviceMap.get(firstLevel).get(0);
                        setButtonSelect(button4);
                        reset();
                    }
                }
            });
            button5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.equals(firstLevel, "其他项目")) {
                        firstLevel = "其他项目";
                        secondLevel = ConfigManager.serviceMap.get(firstLevel).get(0);
                        setButtonSelect(button5);
                        reset();
                    }
                }
            });

            // The initial state mirrors a tap on the first button but is set by hand, because
            // reset would use gridAdapter before it exists.
            setButtonSelect(button1);

            gridView = (GridView) findViewById(R.id.cate_grid);
            firstLevel = "面部护理";
            secondLevel = ConfigManager.serviceMap.get(firstLevel).get(0);
            // second-level categories of the selected first level
            cates.addAll(ConfigManager.serviceMap.get(firstLevel));
            // The adapter gets the category list and the entry to highlight as selected.
            gridAdapter = new ListWithGridActivity.CateGridAdapter(this, cates, secondLevel);
            gridView.setAdapter(gridAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A grid tap changes only secondLevel; firstLevel and the highlighted button
                    // stay as they are.
                    secondLevel = gridAdapter.getItem(position);
                    gridAdapter.setSelected(secondLevel);
                    gridAdapter.notifyDataSetChanged();
                    requestData();
                }
            });
        }
        // Runs in both branches, so the salon case loads straight from the "data" extra.
        initTitleBar();
        requestData();

    }

    private void initTitleBar() {
        titleBar.setBackEnable(this, true);
        titleBar.setTitle("服务项目");
        titleBar.setRightBtnEnable(false,"地图",R.drawable.transpant,new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });
    }


    /**
     * Clears all five, then selects one, so exactly one category button shows as selected.
     */
    private void setButtonSelect(Button selectBtn){
        button1.setSelected(false);
        button2.setSelected(false);
        button3.setSelected(false);
        button4.setSelected(false);
        button5.setSelected(false);
        selectBtn.setSelected(true);
    }

    // reset state
    private void reset() {
        // The list is refilled in place rather than replaced before notifyDataSetChanged, and
        // secondLevel must already hold the new first entry so the adapter highlights it.
        cates.clear();
        cates.addAll(ConfigManager.serviceMap.get(firstLevel));
        gridAdapter.setSelected(secondLevel);
        gridAdapter.notifyDataSetChanged();
        meiRongcps.clear();
        requestData();
    }

    private void requestData() {
        // Looks up the grid's category value by secondLevel; the third argument is always false
        // here.
        serviceGridView.setParams(salonId, ConfigManager.service_cate.get(secondLevel), false, forSeclect);

    }
}
