/*
 * Collects a review of an appointment with two independent parts and submits both in one request.
 * Each part has a 1–5 star rating, a text and three on/off checks. Star taps go through
 * starListener1 or starListener2 into setStars, which records the score and lights the stars.
 * Check taps toggle their button and store 0 or 1 in the matching int field. The confirm handler
 * reads all of these fields when tapped, so anything never set is sent as its default 0, alongside
 * the ids from the AppointModel.
 */
package com.velmevik.meiye.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.AppointModel;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.R;

import java.math.BigDecimal;

public class CommentAppointOrderActivity extends BaseActivity {

    EditText editText1;
    EditText editText2;
    ImageView[] stars1;
    ImageView[] stars2;
    Button confirm;
    TitleBar titleBar;
    /**
     * These hold the 0 or 1 flags of the three checks in each part; the suffix 1 or 2 picks the
     * part.
     */
    int service1, service2;
    int zhiliang1, zhiliang2;
    int miaoshu1, miaoshu2;
    ImageButton miaoshuCheck1;
    ImageButton zhiliangCheck1;
    ImageButton serviceCheck1;
    ImageButton miaoshuCheck2;
    ImageButton zhiliangCheck2;
    ImageButton serviceCheck2;
    /**
     * These hold the last tapped star values. setStars copies them into score1 and score2, which
     * are the values actually submitted.
     */
    private int scoreMeirongy;
    private int scoreMeirongshi;

    AppointModel appointModel;
    private int score1;
    private int score2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_appoint_order_activity);
        // The confirm handler later reads the subscription, salon, beautician and service ids from
        // this model.
        appointModel = getIntent().getParcelableExtra("data");
        findViews();
    }

    private View.OnClickListener starListener1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the star's value set in findViews, from 1 for the first star to 5 for the
            // last.
            scoreMeirongy = (Integer) v.getTag();
            setStars(scoreMeirongy, 1);
        }
    };

    private View.OnClickListener starListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            scoreMeirongshi = (Integer) v.getTag();
            setStars(scoreMeirongshi, 2);
        }
    };

    private void findViews() {
        ImageView[] stars = new ImageView[5];
        // Tags run from 1 to 5 in order, so a tapped star's tag equals the rating it stands for.
        stars[0] = (ImageView) findViewById(R.id.star11);
        stars[0].setTag(1);
        stars[1] = (ImageView) findViewById(R.id.star12);
        stars[1].setTag(2);
        stars[2] = (ImageView) findViewById(R.id.star13);
        stars[2].setTag(3);
        stars[3] = (ImageView) findViewById(R.id.star14);
        stars[3].setTag(4);
        stars[4] = (ImageView) findViewById(R.id.star15);
        stars[4].setTag(5);
        stars1 = stars;
        for (int i = 0; i < stars.length; i++)
            stars[i].setOnClickListener(starListener1);

        // The second group is tagged the same way but routed to starListener2, so it updates
        // scoreMeirongshi and score2.
        ImageView[] beautStars = new ImageView[5];
        beautStars[0] = (ImageView) findViewById(R.id.star21);
        beautStars[0].setTag(1);
        beautStars[1] = (ImageView) findViewById(R.id.star22);
        beautStars[1].setTag(2);
        beautStars[2] = (ImageView) findViewById(R.id.star23);
        beautStars[2].setTag(3);
        beautStars[3] = (ImageView) findViewById(R.id.star24);
        beautStars[3].setTag(4);
        beautStars[4] = (ImageView) findViewById(R.id.star25);
        beautStars[4].setTag(5);
        stars2 = beautStars;
        for (int i = 0; i < beautStars.length; i++)
            beautStars[i].setOnClickListener(starListener2);

        editText1 = (EditText) findViewById(R.id.edit_text1);
        editText2 = (EditText) findViewById(R.id.edit_text2);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setBackEnable(this, true);
        titleBar.setTitle("评价服务");
        titleBar.setRightBtnEnable(false, "", 0, null);

        serviceCheck1 = (ImageButton) findViewById(R.id.service_check1);
        miaoshuCheck1 = (ImageButton) findViewById(R.id.miaoshu_check1);
        zhiliangCheck1 = (ImageButton) findViewById(R.id.zhiliang_check1);

        serviceCheck1.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // All six checks share this pattern: flip the selected state, swap the icon to
                // match, then mirror the state as 1 or 0 in the field that is submitted.
                serviceCheck1.setSelected(!serviceCheck1.isSelected());
                serviceCheck1.setImageResource(serviceCheck1.isSelected() ? R.drawable.check_round_c : R.drawable.check_round);
                service1 = serviceCheck1.isSelected() ? 1 : 0;
            }
        });

        zhiliangCheck1.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                zhiliangCheck1.setSelected(!zhiliangCheck1.isSelected());
                zhiliangCheck1.setImageResource(zhiliangCheck1.isSelected() ? R.drawable.check_round_c : R.drawable.check_round);
                zhiliang1 = zhiliangCheck1.isSelected() ? 1 : 0;
            }
        });

        miaoshuCheck1.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                miaoshuCheck1.setSelected(!miaoshuCheck1.isSelected());
                miaoshuCheck1.setImageResource(miaoshuCheck1.isSelected() ? R.drawable.check_round_c : R.drawable.check_round);
                miaoshu1 = miaoshuCheck1.isSelected() ? 1 : 0;
            }
        });

        serviceCheck2 = (ImageButton) findViewById(R.id.service_check2);
        miaoshuCheck2 = (ImageButton) findViewById(R.id.miaoshu_check2);
        zhiliangCheck2 = (ImageButton) findViewById(R.id.zhiliang_check2);

        serviceCheck2.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                serviceCheck2.setSelected(!serviceCheck2.isSelected());
                serviceCheck2.setImageResource(serviceCheck2.isSelected() ? R.drawable.check_round_c : R.drawable.check_round);
                service2 = serviceCheck2.isSelected() ? 1 : 0;
            }
        });

        zhiliangCheck2.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                zhiliangCheck2.setSelected(!zhiliangCheck2.isSelected());
                zhiliangCheck2.setImageResource(zhiliangCheck2.isSelected() ? R.drawable.check_round_c : R.drawable.check_round);
                zhiliang2 = zhiliangCheck2.isSelected() ? 1 : 0;
            }
        });

        miaoshuCheck2.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                miaoshuCheck2.setSelected(!miaoshuCheck2.isSelected());
                miaoshuCheck2.setImageResource(miaoshuCheck2.isSelected() ? R.drawable.check_round_c : R.drawable.check_round);
                miaoshu2 = miaoshuCheck2.isSelected() ? 1 : 0;
            }
        });



        confirm = (Button) findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Both parts go in one call. Each part's three flags are joined with "|" in
                // service, zhiliang, miaoshu order, so checking only service and miaoshu gives
                // "1|0|1". Both texts are read from the edit fields at tap time.
                RequestInstance.commitService(appointModel.subsId, appointModel.salonId, appointModel.beautId, appointModel.serviceId,
                        score1, editText1.getEditableText().toString(), service1 + "|" + zhiliang1 + "|" + miaoshu1, score2,
                        editText2.getEditableText().toString(), service2 + "|" + zhiliang2 + "|" + miaoshu2, new RequestCallBack() {

                            @Override public void onRequestSuccess(Object response, boolean hasMore) {
                                Toast.makeText(CommentAppointOrderActivity.this, "评价成功", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onRequestFailed(RequestUtils.ErrorType errorType, int errorCode, String msg, boolean hasMore) {
                                // A failure callback that carries code 200 is still shown as a
                                // success; any other code shows the failure toast.
                                if (errorCode == 200) {
                                    Toast.makeText(CommentAppointOrderActivity.this, "评价成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(CommentAppointOrderActivity.this, "评价失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });
    }

    /**
     * Rounds the score half up to a whole number. It then selects that many leading stars in the
     * group picked by type (1 for the first group, any other value for the second) and clears the
     * rest. Example: score 3 rounds to 3, so indexes 0, 1 and 2 are selected and 3 and 4 are
     * cleared. The stored score is the value cast to int.
     */
    private void setStars(double score, int type) {
        // The BigDecimal is built from the double's string form, so 4.0 reads as "4.0" and 2.5
        // would round up to 3.
        int tem = new BigDecimal("" + score).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        ImageView[] temStarts;
        if (type == 1) {
            score1 = (int) score;
            temStarts = stars1;
        } else {
            score2 = (int) score;
            temStarts = stars2;
        }

        // The loop always walks five stars, matching the five-element arrays built in findViews.
        for (int i = 0; i < 5; i++)
            temStarts[i].setSelected(i <= tem - 1);
    }

}
