/*
 * Shows a letter-indexed list of every city from ChinaCityUtil, plus the city currently located,
 * and lets the user pick one. The cities are wrapped in CitySortData and sorted by NameSortUtils
 * into one list that mixes index header rows with city rows. FriendListAdapter serves that list:
 * the IndexableListView uses its sections for fast scrolling, and its Filter narrows the rows
 * shown. Tapping either the located-city label or a city row goes through selectCity, which stores
 * a changed location and closes the screen.
 */
package com.velmevik.meiye.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.app.meiye.library.logic.manager.LocalUserManager;
import com.app.meiye.library.utils.ChinaCityUtil;
import com.app.meiye.library.utils.CitySortData;
import com.app.meiye.library.utils.NameSortUtils;
import com.app.meiye.library.utils.PinYinUtils;
import com.app.meiye.library.utils.SortData;
import com.app.meiye.library.view.TitleBar;
import com.app.meiye.library.view.indexableListView.IndexableListView;
import com.velmevik.meiye.R;

import java.util.ArrayList;
import java.util.Locale;

public class SelectCityActivity extends Activity {
    private IndexableListView listView;
    private TitleBar titleBar;
    private TextView currentCity;
    private ArrayList<String> cities;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_city_layout);
        listView = (IndexableListView) findViewById(R.id.list);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        currentCity = (TextView) findViewById(R.id.current_city);
        cities = ChinaCityUtil.getAllCity();
        // The label shows the city located by LocalUserManager, or a fixed failure text when that
        // is empty. The click handler below reads the stored value again, so the placeholder text
        // is never passed to selectCity.
        String city = LocalUserManager.getInstance().getTencentCity();
        if (TextUtils.isEmpty(city)) {
            city = "定位失败";
        }
        currentCity.setText(city);
        currentCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(LocalUserManager.getInstance().getTencentCity())) {
                    selectCity(LocalUserManager.getInstance().getTencentCity());
                }
            }
        });
        // The adapter builds and sorts its rows in its constructor, so the list is ready before it
        // is attached.
        FriendListAdapter adapter = new FriendListAdapter(this, cities);
        listView.setAdapter(adapter);
        titleBar.setTitle("选择地区");
        titleBar.setBackEnable(this, true);
    }

    private void selectCity(String city) {
        // Result code 2 and markLocation only happen when the picked city differs from the stored
        // location's city; picking the same city just closes without setting a result. The
        // province is looked up from the city name through ChinaCityUtil.
        if (!TextUtils.equals(LocalUserManager.getInstance().getLocation().city, city)) {
            setResult(2);
            LocalUserManager.getInstance().markLocation(ChinaCityUtil.getProvince(city), city);
        }
        finish();
    }


    /**
     * Holds two lists: mOriData, the full sorted list, and mData, the rows currently shown. Both
     * start as the same list; the filter later replaces mData with a new list and leaves mOriData
     * intact.
     */
    public class FriendListAdapter extends BaseAdapter implements Filterable,
            SectionIndexer {
        public static final int VIEW_TYPE_INDEX = 0;
        public static final int VIEW_TYPE_FRIEND = 1;
        private Context mContext;
        private ArrayList<CitySortData> mData;

        private ArrayList<CitySortData> mOriData;
        private Filter mFilter = new MyFilter();

        public FriendListAdapter(Context context, ArrayList<String> checkList) {
            ArrayList<CitySortData> temList = new ArrayList<CitySortData>();
            for (String data : checkList
                    ) {
                CitySortData sortData = new CitySortData();
                sortData.name = data;
                temList.add(sortData);
            }
            // If sorting throws, both lists stay null, so getCount returns 0 and the list is
            // empty.
            try {
                mData = NameSortUtils.sortToList(temList, CitySortData.class);
                mOriData = mData;
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Both row types inflate the same item layout; only city rows get a click listener.
            // Because getViewTypeCount returns 2 and getItemViewType tells the rows apart, a
            // recycled convertView always comes from the same row type.
            switch (getItemViewType(position)) {

                case VIEW_TYPE_FRIEND:
                    if (convertView == null) {
                        convertView = View.inflate(SelectCityActivity.this,R.layout.select_city_item, null);

                    }
                    TextView city = (TextView) convertView.findViewById(R.id.text);
                    city.setText(getItem(position).name);
                    // The position is stored as the view's tag so that the one shared
                    // onClickListener can find the row again. It is set on every bind because
                    // recycled views move to new positions.
                    city.setTag(position);
                    city.setOnClickListener(onClickListener);
                    break;
                case VIEW_TYPE_INDEX:
                    if (convertView == null) {
                        convertView = View.inflate(mContext, R.layout.select_city_item, null);
                    }
                    TextView index = (TextView) convertView.findViewById(R.id.text);
                    index.setText(getItem(position).name);
                    break;
            }
            return convertView;
        }

        @Override
        public int getCount() {
            return mData != null ? mData.size() : 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {

            // Rows whose SortData type is the index type are headers; every other row is treated
            // as a city.
            return getItem(position).type == SortData.ITEM_TYPE_INDEX ? VIEW_TYPE_INDEX
                    : VIEW_TYPE_FRIEND;
        }

        @Override
        public CitySortData getItem(int position) {
            return mData != null ? mData.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads back the position tag set in getView and passes that row's name to
                // selectCity. Positions index mData, so they match the rows shown after filtering.
                selectCity(getItem((int) view.getTag()).name);
            }

        };

        @Override
        public Filter getFilter() {
            return mFilter;
        }

        @Override
        public Object[] getSections() {
            // There is one section per entry of NameSortUtils.alphatableb, each being that entry's
            // character as a string. getPositionForSection indexes the same table, so the two stay
            // aligned.
            int length = NameSortUtils.alphatableb.length;
            String[] sections = new String[length];
            for (int i = 0; i < length; i++)
                sections[i] = String.valueOf(NameSortUtils.alphatableb[i]);
            return sections;
        }

        @Override
        public int getPositionForSection(int section) {

            // Scans the rows in order and returns the first one whose first name character, mapped
            // by Char2Alpha, is at or after the section's character. For example, if the section's
            // character is C and the mapped letters run A, B, C, position 2 is returned. With no
            // such row it returns 0, and the section equal to table entry 27 returns getCount().
            char section_b = NameSortUtils.alphatableb[section];
            if (section_b != NameSortUtils.alphatableb[27]) {
                for (int j = 0; j < getCount(); j++) {
                    CitySortData friend = getItem(j);

                    if (section_b
                            - NameSortUtils.Char2Alpha(friend.name.charAt(0), "b") <= 0) {
                        return j;
                    }
                }
                return 0;
            } else {
                return getCount();
            }
        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }

        private class MyFilter extends Filter {

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Swaps in the filtered list and redraws; mOriData is untouched, so a later query
                // can widen the list again.
                mData = (ArrayList<CitySortData>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();
                ArrayList<CitySortData> datas = null;
                // A null or empty query restores a copy of every row in mOriData, index headers
                // included.
                if (prefix == null || prefix.length() == 0) {
                    datas = new ArrayList<CitySortData>();
                    results.count = mOriData.size();
                    results.values = datas;
                    for (CitySortData friend : mOriData) {
                        datas.add(friend);
                    }

                } else {
                    datas = new ArrayList<CitySortData>();
                    String s = prefix.toString().toLowerCase(Locale.getDefault());

                    // Searches mOriData, the full list, so each query starts from all cities.
                    for (CitySortData friend : mOriData) {
                        String name = friend.name;
                        // A row matches if the pinyin of its name's first character, cut to its
                        // first letter, contains the lower-cased query, or if the name itself
                        // contains it. Since the pinyin part is at most one character, "b" can
                        // match by initial, but a longer query only matches through the name test.
                        // Header rows are tested the same way as cities.
                        String py = PinYinUtils.getPingYin(name.trim()
                                .substring(0, 1));
                        if (!TextUtils.isEmpty(py)) {
                            py = py.substring(0, 1);
                        }

                        if (py.toLowerCase(Locale.getDefault()).contains(s)) {
                            datas.add(friend);
                        } else if (name.toLowerCase(Locale.getDefault())
                                .contains(s)) {
                            datas.add(friend);
                        }
                    }
                    results.count = datas.size();
                    results.values = datas;
                }
                return results;
            }
        }
    }
}
