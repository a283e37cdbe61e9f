/*
 * Collects a search keyword and a category, then opens ListActivity with them and relays its
 * result to the caller. The category starts as ListActivity.TYPE_SEARCH_MEIRONG_YUAN and can be
 * changed through a popup whose items carry the type as an Integer tag. Any result that comes back
 * with data is passed straight up to this activity's caller, and the search screen then closes.
 */
package com.velmevik.meiye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.app.meiye.library.activity.BaseActivity;
import com.velmevik.meiye.R;
import com.velmevik.meiye.view.PopupWindowUtils;

public class SearchActivity extends BaseActivity {
    private EditText editText;
    private Button searchButton;
    private Button selectCategory;
    private View searchLayout;

    /**
     * The code indexes titles with serachType - 1, so category types must lie in 1..3 to pick a
     * label.
     */
    private int serachType = ListActivity.TYPE_SEARCH_MEIRONG_YUAN;
    private String[] titles = new String[] {
            "美容院", "美容师", "产品"
    };
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        editText = (EditText) findViewById(R.id.search_edit);
        searchButton = (Button) findViewById(R.id.search_button);
        selectCategory = (Button) findViewById(R.id.select_category);
        selectCategory.setText(titles[serachType - 1]);
        type = getIntent().getIntExtra("type", 0);
        // When the caller passes type 1, the category button is hidden, and searches keep the
        // initial category.
        if (type == 1) {
            selectCategory.setVisibility(View.GONE);
        }
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String keyinfo = editText.getText().toString();
                if (!TextUtils.isEmpty(keyinfo)) {
                    Intent intent = new Intent(SearchActivity.this, ListActivity.class);
                    intent.putExtra("keyinfo", keyinfo);
                    intent.putExtra("type", serachType);
                    // The caller's forSelect flag is forwarded unchanged, so ListActivity knows
                    // whether it is picking an item for the caller.
                    intent.putExtra("forSelect", getIntent().getBooleanExtra("forSelect", false));
                    startActivityForResult(intent, 0);
                }
            }
        });
        selectCategory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PopupWindowUtils.showCategroySelect(SearchActivity.this, selectCategory,
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The tapped popup item's tag holds the new category type, and the
                                // button label follows it.
                                serachType  = (Integer) v.getTag();
                                selectCategory.setText(titles[serachType - 1]);
                            }
                        });
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result that carries data is relayed with the same result code and this screen closes.
        // A result without data leaves the search open.
        if (data != null) {
            setResult(resultCode, data);
            finish();
        }
    }
}
