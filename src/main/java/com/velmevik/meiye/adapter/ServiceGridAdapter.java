/*
 * Fills grid cells with a service's image, name and price, formatted to two decimals. When isFree
 * is set, the normal price is struck through and recoloured and the free price and free tag are
 * shown; otherwise both are hidden. Each cell stores its position under the R.id.image tag key so
 * one shared click listener can find the service. In selection mode a click returns the service to
 * the calling activity and finishes it; otherwise it opens the service detail screen.
 */
package com.velmevik.meiye.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.meiye.library.logic.request.model.MeirongService;
import com.app.meiye.library.view.MeiyeImageView;
import com.velmevik.meiye.R;
import com.velmevik.meiye.activity.ServiceDetailActivity;

import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Use to show the service grid items.
 */
public class ServiceGridAdapter extends BaseAdapter {

    ArrayList<MeirongService> list = new ArrayList<MeirongService>();

    /**
     * Read on every bind; changing it through the setter affects only cells bound afterwards.
     */
    private boolean isFree;

    /**
     * When true, clicking a cell returns the service as an activity result instead of opening its
     * detail screen.
     */
    private boolean forSelect;

    private ImageLoader imageLoader;

    DecimalFormat df = new DecimalFormat("0.00");

    private Context context;

    /**
     * Leaves forSelect false, so cells open the detail screen.
     */
    public ServiceGridAdapter(Context context, ArrayList<MeirongService> list, boolean isFree) {
        this.context = context;
        this.list = list;
        this.isFree = isFree;
        imageLoader = ImageLoaderFactory.create(context);
    }

    public ServiceGridAdapter(Context context, ArrayList<MeirongService> list, boolean isFree,
            boolean forSelect) {
        this.context = context;
        this.list = list;
        this.isFree = isFree;
        this.forSelect = forSelect;
        imageLoader = ImageLoaderFactory.create(context);
    }

    public void setIsFree(boolean isFree) {
        this.isFree = isFree;
    }

    public void setForSelect(boolean forSelect) {
        this.forSelect = forSelect;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MeirongService getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServiceGridItemHolder holder = null;
        if (convertView == null) {
            holder = new ServiceGridItemHolder();
            convertView = View.inflate(context, R.layout.grid_item_layout, null);
            holder.findViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ServiceGridItemHolder) convertView.getTag();
        }

        // A null entry skips binding, so a recycled cell keeps the previous service's content and
        // click setup.
        if (getItem(position) != null) {
            holder.imageView.loadImage(imageLoader, getItem(position).headerImg);
            holder.name.setText(getItem(position).servName);
            if (isFree) {
                holder.freePrice.setVisibility(View.VISIBLE);
                // The strike and colour spans cover the whole string, e.g. "￥ 25.00", from index 0
                // to its length.
                SpannableString price = new SpannableString("￥ "
                        + df.format(getItem(position).price));
                price.setSpan(new StrikethroughSpan(), 0, price.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                price.setSpan(new ForegroundColorSpan(context.getResources().getColor(
                        R.color.base_text_color)), 0, price.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.price.setText(price);
                holder.freeTag.setVisibility(View.VISIBLE);

            } else {
                holder.freeTag.setVisibility(View.GONE);
                holder.price.setText("￥ " + df.format(getItem(position).price));
                holder.freePrice.setVisibility(View.GONE);
            }

            // The plain tag already holds the holder, so the position goes under a separate key.
            convertView.setTag(R.id.image, position);
            convertView.setOnClickListener(gridItemOnclickListener);
        }
        return convertView;
    }

    public static class ServiceGridItemHolder {
        public MeiyeImageView imageView;
        public TextView name;
        public TextView price;
        public TextView freePrice;
        public TextView freeTag;

        public void findViews(View convertView) {
            imageView = (MeiyeImageView) convertView.findViewById(R.id.image);
            name = (TextView) convertView.findViewById(R.id.title);
            price = (TextView) convertView.findViewById(R.id.price);
            freePrice = (TextView) convertView.findViewById(R.id.free_price);
            freeTag = (TextView) convertView.findViewById(R.id.free_tag);
        }

    }

    View.OnClickListener gridItemOnclickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The position is read when the click happens, so it indexes the list as it is then.
            int position = (Integer) v.getTag(R.id.image);
            if (forSelect) {
                Activity activity = (Activity) context;
                // The context must be an Activity; the caller receives result code 2 with the
                // service under "data".
                activity.setResult(
                        2,
                        new Intent().putExtra("data", getItem(position)));
                activity.finish();
            } else {
                Intent intent = new Intent(context, ServiceDetailActivity.class);
                intent.putExtra("serviceId", getItem(position).serviceId);
                context.startActivity(intent);
            }
        }
    };
}
