/*
 * Binds MeiRongcp products to meirongcp_list_item rows. Each row shows an image, the product name
 * with an optional highlighted type label, a two-decimal price and at most one promotion label.
 * Each bind stores the product id under the R.id.tag key and attaches a click listener for the
 * current position. In select mode a click returns that id to the calling Activity; otherwise it
 * opens the product detail screen with both the id and the whole item.
 */
package com.velmevik.meiye.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.meiye.library.logic.request.model.MeiRongcp;
import com.app.meiye.library.view.MeiyeImageView;
import com.velmevik.meiye.R;
import com.velmevik.meiye.activity.MeirongCPDetailActivity;

import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

public class MeiRongcpAdapter extends BaseAdapter {

    ArrayList<MeiRongcp> list = new ArrayList<MeiRongcp>();
    /**
     * Always prints two decimals, so 12.5 shows as 12.50 after the ￥ sign.
     */
    DecimalFormat df = new DecimalFormat("0.00");
    private Context context;
    private ImageLoader imageLoader;
    /**
     * False unless the three-argument constructor sets it.
     */
    private boolean forSelect;

    @Override
    public int getCount() {
        return list.size();
    }

    public MeiRongcpAdapter(Context context, ArrayList<MeiRongcp> list) {
        this.context = context;
        this.list = list;
        
        imageLoader = ImageLoaderFactory.create(context);
    }
    
    public MeiRongcpAdapter(Context context, ArrayList<MeiRongcp> list, boolean forSelect) {
        this.context = context;
        this.list = list;
        imageLoader = ImageLoaderFactory.create(context);
        this.forSelect = forSelect;
    }

    @Override
    public MeiRongcp getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        MeirongcpItemHolder holder;
        if (view == null) {
            holder = new MeirongcpItemHolder();
            view = View.inflate(context, R.layout.meirongcp_list_item, null);
            holder.findViews(view);
            view.setTag(holder);
        } else {
            holder = (MeirongcpItemHolder) view.getTag();
        }

        if (getItem(i) != null) {
            MeiRongcp m = getItem(i);

            holder.imageView.loadImage(imageLoader, m.headerImg);
            if (!TextUtils.isEmpty(m.proTypeName)) {
                // The spans start at the productName length, so they also cover the space before
                // the type name; e.g. name "AB" and type "X" give "AB X ", styled from index 2 to
                // 5.
                SpannableString spannableString = new SpannableString(m.productName + " " + m.proTypeName + " ");
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.white)), m.productName.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.base_purple_color)), m.productName.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // With true, 13 is taken in dip, independent of the title's own text size.
                spannableString.setSpan(new AbsoluteSizeSpan(13, true), m.productName.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.title.setText(spannableString);
            } else {
                holder.title.setText(m.productName);
            }
            holder.price.setText("￥ " + df.format(m.price));
            
            // The reduction rule wins over the gift rule, so at most one label shows. A rule
            // counts only when its threshold is nonzero and differs from its amount, e.g.
            // reduceFull 100 with reduceMount 20. When neither rule counts, the label is hidden so
            // a recycled row drops its old label.
            if (m.reduceFull != m.reduceMount && m.reduceFull != 0) {
                holder.activityTag.setText(String.format(Locale.getDefault(), "满%s减%s", m.reduceFull, m.reduceMount));
                holder.activityTag.setVisibility(View.VISIBLE);
            } else if (m.largessFull != m.largessVant && m.largessFull != 0) {
                holder.activityTag.setText(String.format(Locale.getDefault(), "满%s赠%s", m.largessFull, m.largessVant));
                holder.activityTag.setVisibility(View.VISIBLE);
            } else {
                holder.activityTag.setVisibility(View.GONE);
            }
            // Overwritten on each bind so the select branch reads the id of the product now shown.
            view.setTag(R.id.tag, m.productId);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (forSelect) {
                        Activity activity = (Activity) context;
                        // Returns result code 2 with the product id as an Integer extra under key
                        // data; the context must be an Activity.
                        activity.setResult(2, new Intent().putExtra("data", (Integer) v.getTag(R.id.tag)));
                        activity.finish();
                    } else {
                        Intent intent = new Intent(context, MeirongCPDetailActivity.class);
                        intent.putExtra("data", getItem(i).productId);
                        // The id and the full item are sent under separate keys.
                        intent.putExtra("meirongcp", getItem(i));
                        context.startActivity(intent);
                    }
                }
            });
        }
        return view;
    }

    /**
     * Holds one row's child views, filled once by findViews when the row is inflated.
     */
    public static class MeirongcpItemHolder {
        public MeiyeImageView imageView;
        public TextView title;
        public TextView price;
        public TextView activityTag;

        public void findViews(View view) {
            imageView = (MeiyeImageView) view.findViewById(R.id.image);
            title = (TextView) view.findViewById(R.id.title);
            price = (TextView) view.findViewById(R.id.price);
            activityTag = (TextView) view.findViewById(R.id.activity_tag);
        }
    }
}
