/*
 * Binds MeiRongY salons to main_list_item rows showing an image, salon and branch names, a
 * distance label, promotion tags and a map button. The holder and the row's position are stored
 * under separate view tag keys, R.id.title and R.id.tag, so one shared click listener can find the
 * item a row shows. That listener either returns the salon to the calling Activity in select mode
 * or opens its detail screen. The map button opens the map at the salon's address and coordinates.
 */
package com.velmevik.meiye.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.app.meiye.library.logic.request.model.MeiRongY;
import com.app.meiye.library.view.MeiyeImageView;
import com.velmevik.meiye.R;
import com.velmevik.meiye.activity.MapActivity;
import com.velmevik.meiye.activity.MeiRongYDetailActivity;
import com.velmevik.meiye.activity.MeiYeMapActivity;

import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;

import java.util.ArrayList;
import java.util.Locale;

public class MeiRongYAdapter extends BaseAdapter {

    /**
     * Replaced by the list passed to either constructor; the adapter keeps that list reference, so
     * later changes to it appear after notifyDataSetChanged.
     */
    ArrayList<MeiRongY> list = new ArrayList<MeiRongY>();
    private Context context;
    /**
     * False unless the three-argument constructor sets it.
     */
    private boolean forSelect;
    private ImageLoader imageLoader;
    @Override
    public int getCount() {
        return list.size();
    }

    public MeiRongYAdapter(Context context, ArrayList<MeiRongY> list) {
        this.context = context;
        this.list = list;
        
        imageLoader = ImageLoaderFactory.create(context);
    }
    
    public MeiRongYAdapter(Context context, ArrayList<MeiRongY> list, boolean forSelect) {
        this.context = context;
        this.list = list;
        imageLoader = ImageLoaderFactory.create(context);
        this.forSelect = forSelect;
    }

    @Override
    public MeiRongY getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ItemHolder holder;
        if (view == null) {
            view = View.inflate(context, R.layout.main_list_item, null);
            holder = new ItemHolder();
            holder.image = (MeiyeImageView) view.findViewById(R.id.image);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.subTitle = (TextView) view.findViewById(R.id.sub_title);
            holder.tag = (TextView) view.findViewById(R.id.tag);
            holder.distance = (TextView) view.findViewById(R.id.distance);
            holder.location = (ImageButton) view.findViewById(R.id.location);
            // A keyed tag is used because the same view also carries the position under R.id.tag.
            view.setTag(R.id.title, holder);
        } else {
            holder = (ItemHolder) view.getTag(R.id.title);
        }

        final MeiRongY m = getItem(position);

        holder.image.loadImage(imageLoader, m.headerImg);

        holder.title.setText(m.salonName);
        String distanceString = "";
        // Distances below 1 are shown in whole metres, e.g. 0.35 shows "< 350 m"; others are
        // truncated to whole kilometres, so 2.7 shows "< 2 km".
        if (m.distance < 1) {
            distanceString = String.format(Locale.getDefault(), "< %s m", (int) (m.distance * 1000));
        } else {
            distanceString = String.format(Locale.getDefault(), "< %s km", (int) m.distance);
        }
        holder.distance.setText(distanceString);

        holder.subTitle.setText(m.branchName);

        // Tags are joined in a fixed order and the later ones start with a space; the label is
        // hidden only when no flag equals 1.
        String tag = "";
        if (m.isReduce == 1) {
            tag += "满减";
        }
        if (m.isLargess == 1) {
            tag += " 满赠";
        }
        if (m.isFree == 1) {
            tag += " 免费";
        }

        holder.tag.setText(tag);
        if (TextUtils.isEmpty(tag)) {
            holder.tag.setVisibility(View.GONE);
        } else {
            holder.tag.setVisibility(View.VISIBLE);
        }

        // Rebound on every bind so a recycled button opens the map for the salon now shown.
        holder.location.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MapActivity.startMapActivity(context,
                        new MeiYeMapActivity.MapParams(
                                m.address,
                                m.latitude,
                                m.longitude,
                                m.salonName
                        )
                );

            }
        });
        // Refreshed on every bind because a recycled row would otherwise report its old position
        // to the shared listener.
        view.setTag(R.id.tag, position);
        view.setOnClickListener(onClickListener);
        
        return view;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Select mode requires an Activity context; it returns the tapped salon under key data
            // with RESULT_CANCELED and closes the screen.
            if (forSelect) {
                Activity activity = (Activity) context;
                activity.setResult(Activity.RESULT_CANCELED, new Intent().putExtra("data", getItem((Integer) v.getTag(R.id.tag))));
                activity.finish();
            } else {
                Intent i = new Intent(context, MeiRongYDetailActivity.class);
                // NEW_TASK lets the start succeed even when the context is not an Activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("data", getItem((Integer)v.getTag(R.id.tag)));
                context.startActivity(i);
            }
        }
    };

    private class ItemHolder {

        MeiyeImageView image;
        TextView title;
        TextView subTitle;
        TextView tag;
        ImageButton location;
        TextView distance;
    }
}
