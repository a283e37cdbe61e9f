/*
 * Binds a list of MeiRongShi entries to item_with_star rows. Each row shows a header image, a
 * nickname, a five-star score, a heart toggle and an appointment button. getView reuses a
 * MeiRongShiItem holder stored as the row's tag and rebinds every listener for the current
 * position, because a recycled row still carries the previous item's listeners and icon. A row
 * click opens the detail screen with beautId. The button either returns the entry to the calling
 * Activity when forSelect is set, or, after a login check, opens the purchase flow. The heart
 * sends a follow or unfollow request and flips isConcern locally only on success.
 */
package com.velmevik.meiye.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.manager.LocalUserManager;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.MeiRongShi;
import com.app.meiye.library.utils.AddConcernUtils;
import com.app.meiye.library.view.MeiyeImageView;
import com.velmevik.meiye.R;
import com.velmevik.meiye.activity.BuyServiceActivity;
import com.velmevik.meiye.activity.LoginActivity;
import com.velmevik.meiye.activity.MeirongShiDetailActivity;

import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;

import java.math.BigDecimal;
import java.util.List;

public class MeiRongShiAdapter extends BaseAdapter {
    private Context context;
    private List<MeiRongShi> meiRongShis;
    /**
     * Switches the appointment button from purchasing to handing the chosen entry back; the
     * two-argument constructor leaves it false.
     */
    private boolean forSelect;
    private ImageLoader imageLoader;

    public MeiRongShiAdapter(Context context, List<MeiRongShi> meiRongShis, boolean forSelect) {
        this.context = context;
        this.meiRongShis = meiRongShis;
        // One ImageLoader per adapter, passed to each row's image view on every bind.
        imageLoader = ImageLoaderFactory.create(context);
        this.forSelect = forSelect;
    }
    
    public MeiRongShiAdapter(Context context, List<MeiRongShi> meiRongShis) {
        this.context = context;
        this.meiRongShis = meiRongShis;
        imageLoader = ImageLoaderFactory.create(context);
    }

    @Override
    public int getCount() {
        return meiRongShis.size();
    }

    @Override
    public MeiRongShi getItem(int position) {
        return meiRongShis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final MeiRongShiItem holder;
        // A null view means there is no row to recycle, so one is inflated and its child lookups
        // are cached in a holder kept as the view's tag; later binds then skip findViewById.
        if (view == null) {
            view = View.inflate(context, R.layout.item_with_star, null);
            holder = new MeiRongShiItem(view);
            view.setTag(holder);
        } else {
            holder = (MeiRongShiItem) view.getTag();
        }
        
        if (getItem(i) != null) {
            holder.meirongYImage.loadImage(imageLoader, getItem(i).headerImg);
            holder.name.setText(getItem(i).nickName);
            
            // setStars rounds the score and sets all five star states. The loop after it also
            // selects the first getScore() stars, stopping at the holder's five, so it can only
            // add highlights.
            holder.setStars(getItem(i).score);
            for (int j = 0; j < getItem(i).getScore() && j < holder.stars.length; j++) {
                holder.stars[j].setSelected(true);
            }
            
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MeirongShiDetailActivity.class);
                    intent.putExtra("data", getItem(i).beautId);
                    context.startActivity(intent);
                }
            });
            
            // The entry rides on the button's tag so the select branch hands back exactly the
            // bound item.
            holder.makeAppoint.setTag(getItem(i));
            holder.makeAppoint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (forSelect) {
                        // Select mode requires the context to be an Activity; the entry is
                        // returned under key data with RESULT_FIRST_USER and the screen closes.
                        Activity activity = (Activity) context;
                        activity.setResult(Activity.RESULT_FIRST_USER, new Intent().putExtra("data", (MeiRongShi) view.getTag()));
                        activity.finish();
                    } else {
                        // Without a logged-in user only the login screen opens and no purchase
                        // starts; the user has to tap again after logging in.
                        if (LocalUserManager.getInstance().needLogin()) {
                            Intent loginIntent = new Intent(context, LoginActivity.class);
                            context.startActivity(loginIntent);
                            return;
                        } else {
                            MeiRongShi meiRongShi = getItem(i);
                            BuyServiceActivity.startBuyServiceActivity(context, meiRongShi.salonId, meiRongShi.beautId, meiRongShi.nickName);
                        }
                    }
                }
            });
            
            // isConcern equal to 1 shows the filled heart and any other value the empty one;
            // resetting it here matters because a recycled row keeps its last icon.
            holder.concern.setImageResource(getItem(i).isConcern==1?R.drawable.heart_c : R.drawable.heart);
            holder.concern.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LocalUserManager.getInstance().needLogin()) {
                        Intent loginIntent = new Intent(context, LoginActivity.class);
                        context.startActivity(loginIntent);
                        return;
                    }
                    AddConcernUtils utils = new AddConcernUtils(context);
                    // The first argument is the state before the tap, so 1 asks to unfollow and
                    // anything else to follow; beautId and 2 are passed through as given.
                    utils.addConcern(getItem(i).isConcern== 1, getItem(i).beautId, 2, new RequestCallBack() {
                        @Override
                        public void onRequestSuccess(Object object, boolean hasMore) {
                            // The state flips only after the request succeeds; the empty failure
                            // callback leaves isConcern and the icon as they were.
                            if (getItem(i).isConcern == 1) {
                                getItem(i).isConcern = 0;
                            } else {
                                getItem(i).isConcern = 1;
                            }
                            Log.i("concern", "log result " + holder.concern.isSelected());
                            holder.concern.setImageResource(getItem(i).isConcern== 1? R.drawable.heart_c : R.drawable.heart);
                            Toast.makeText(context, getItem(i).isConcern==1? "关注成功" : "取消关注成功", Toast.LENGTH_SHORT).show();
                            // Rebinding the visible rows makes every row bound to this entry show
                            // the new heart.
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onRequestFailed(RequestUtils.ErrorType errorType, int reasonCode, String reasonDesc, boolean hasMore) {

                        }
                    });
                }
            });
        } 
        return view;
    }

    /**
     * Holds one row's child views; the five stars are kept in display order, tagged 1 to 5.
     */
    public static class MeiRongShiItem {
        public MeiyeImageView meirongYImage;
        public TextView name;
        public ImageView[] stars;
        public ImageView concern;
        private Button makeAppoint;

        public MeiRongShiItem(View view) {
            meirongYImage = (MeiyeImageView) view.findViewById(R.id.image);
            name = (TextView) view.findViewById(R.id.name);
            ImageView star1 = (ImageView) view.findViewById(R.id.star1);
            star1.setTag(1);
            ImageView star2 = (ImageView) view.findViewById(R.id.star2);
            star2.setTag(2);
            ImageView star3 = (ImageView) view.findViewById(R.id.star3);
            star3.setTag(3);
            ImageView star4 = (ImageView) view.findViewById(R.id.star4);
            star4.setTag(4);
            ImageView star5 = (ImageView) view.findViewById(R.id.star5);
            star5.setTag(5);

            stars = new ImageView[]{star1, star2, star3, star4, star5};
            concern = (ImageView) view.findViewById(R.id.apoint);
            makeAppoint = (Button) view.findViewById(R.id.make_apoint);

        }

        /**
         * A tapped star reads its tag and highlights that many stars, e.g. tag 3 lights stars one
         * to three.
         */
        private View.OnClickListener starListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int num = (Integer) view.getTag();
                setStars(num);
            }
        };
        
        /**
         * Building the BigDecimal from the score's decimal text keeps halves exact, so 3.5 gives 4
         * stars and 2.4 gives 2; a count above 5 lights all five and zero or less lights none.
         */
        public void setStars(double score) {
            // Round the score half up to the number of highlighted stars
            BigDecimal decimal = new BigDecimal("" + score);
            int starCount = decimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            for (int i = 0; i < 5; i++) {
                stars[i].setSelected(i <= (starCount-1));
            }
        }
    }
}
