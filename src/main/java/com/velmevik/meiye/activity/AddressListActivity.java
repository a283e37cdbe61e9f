/*
 * Lists the user's shipping addresses in a swipe-menu list and lets the user delete, edit, add or
 * pick one. The list is fetched from the server in every onResume, so changes made in
 * ModifyAddressActivity show up on return. The adapter reads the shared models list directly.
 * Swiping a row reveals a delete item, which is blocked for the default address. Tapping a row's
 * address text returns that address as the result and closes the screen.
 */
package com.velmevik.meiye.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.AddressModel;
import com.app.meiye.library.view.TitleBar;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.velmevik.meiye.R;

import java.util.ArrayList;

public class AddressListActivity extends BaseActivity {

    private TitleBar titleBar;
    private SwipeMenuListView listView;
    /**
     * Reads the models field on every call and keeps no copy of its own, so replacing models and
     * calling notifyDataSetChanged is enough to refresh the list.
     */
    private AddressAdapter adapter = new AddressAdapter();
    /**
     * Starts empty, so getCount returns 0 until the first response arrives; a successful load
     * replaces the whole list.
     */
    private ArrayList<AddressModel> models = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_list_activity);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        listView = (SwipeMenuListView) findViewById(R.id.listView);
        // creator is a field initialised when the activity is constructed, so it is already set
        // when onCreate runs.
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // The creator adds a single menu item, the delete button, so index 0 is its only
                // case.
                switch (index) {
                    case 0:
                        // isDefault == 1 marks the default address, which can't be deleted here; a
                        // toast is shown instead.
                        if (adapter.getItem(position).isDefault == 1) {
                            Toast.makeText(AddressListActivity.this, "默认地址不能删除", Toast.LENGTH_SHORT).show();
                        } else {
                            // position is captured now; on success the row at that position is
                            // removed locally without a reload.
                            RequestInstance.deleteAddress(adapter.getItem(position).recAddrId, new RequestCallBack() {
                                @Override
                                public void onRequestSuccess(Object response, boolean hasMore) {
                                    models.remove(position);
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onRequestFailed(RequestUtils.ErrorType type, int errorCode, String
                                        errorMsg, boolean hasMore) {
                                    Toast.makeText(AddressListActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        break;
                }
                // Returning false lets SwipeMenuListView close the open menu after the click.
                return false;
            }
        });
        listView.setAdapter(adapter);

        titleBar.setBackEnable(this, true);
        titleBar.setTitle("收货地址");
        // Starts ModifyAddressActivity with no address extra; onResume fetches the list again on
        // return.
        titleBar.setRightBtnEnable(true, "新建", R.drawable.transpant, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddressListActivity.this, ModifyAddressActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so the list is fetched after onCreate and
        // after each return from the edit screen.
        requestAddress();
    }

    private void requestAddress() {
        RequestInstance.requestAddressList(new RequestCallBack() {
            @Override
            public void onRequestSuccess(Object response, boolean hasMore) {
                // An unchecked cast of the response; the new list replaces models, so the adapter
                // reads it from the next call on.
                models = (ArrayList<AddressModel>) response;
                adapter.notifyDataSetChanged();
            }

            // Failures are ignored, and the list already shown stays in place.
            @Override
            public void onRequestFailed(RequestUtils.ErrorType type, int errorCode, String errorMsg, boolean hasMore) {

            }
        });
    }

    private class AddressAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public AddressModel getItem(int position) {
            return models.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids carry no stable meaning across reloads.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates only when no recycled row is given; recycled rows are rebound below.
            if (convertView == null) {
                convertView = View.inflate(AddressListActivity.this, R.layout.address_list_item, null);
            }
            // A null entry returns the row without binding any of its fields.
            if (getItem(position) == null) {
                return convertView;
            }
            View select = convertView.findViewById(R.id.default_select);
            TextView name = (TextView) convertView.findViewById(R.id.name);
            TextView contact = (TextView) convertView.findViewById(R.id.contact);
            TextView detailAddress = (TextView) convertView.findViewById(R.id.detail_address);
            ImageButton editAddress = (ImageButton) convertView.findViewById(R.id.edit_address);
            AddressModel model = getItem(position);

            name.setText("联系人：" + getItem(position).personName);
            contact.setText(getItem(position).telNumber);
            // The three address parts are joined with no separator: area X, street Y and detail Z
            // show as XYZ after the label.
            detailAddress.setText("收货地址：" + model.areaAt + model.streetAt + model.addrDetail);
            editAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AddressListActivity.this, ModifyAddressActivity.class);
                    // Passes the chosen AddressModel as the 'address' extra, unlike the title-bar
                    // button, which starts the same screen with no extra.
                    intent.putExtra("address", getItem(position));
                    startActivity(intent);
                }
            });
            // Shows the default marker for isDefault 1 and hides it with GONE, taking no space,
            // for any other value; both branches set it because rows are recycled.
            if (getItem(position).isDefault == 1) {
                select.setVisibility(View.VISIBLE);
            } else {
                select.setVisibility(View.GONE);
            }

            // Tapping the address text hands the chosen address back to the caller with result
            // code 1 and closes the list, for callers that start it for a result.
            detailAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("address", getItem(position));
                    setResult(1, intent);
                    finish();
                }
            });
            return convertView;
        }
    }

    /**
     * Builds one purple delete item per row, its width taken from R.dimen.delete_item_width;
     * because it is the only item, it gets index 0, which the click listener handles.
     */
    SwipeMenuCreator creator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem openItem = new SwipeMenuItem(
                    getApplicationContext());
            openItem.setBackground(R.drawable.base_purple_color);
            openItem.setWidth(getResources().getDimensionPixelSize(R.dimen.delete_item_width));
            openItem.setTitle("删除");
            openItem.setTitleSize(18);
            openItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(openItem);
        }
    };

}
