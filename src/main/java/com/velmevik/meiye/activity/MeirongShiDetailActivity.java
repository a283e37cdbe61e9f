/*
 * Shows one beautician's profile, fetched by the integer id passed as the "data" intent extra, and
 * lets the user follow or unfollow them, share, or open their comments. onCreate inflates the
 * layout, wires the title bar and views, then starts the detail request; the request callback
 * replaces the detail field and fills every view from it. The follow button reads and flips that
 * same detail.isConcern value, so the heart icon and the toast reflect the last successful server
 * answer. The comment screen and the follow request both identify the target by meirongShiid with
 * object type 2.
 */
package com.velmevik.meiye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.manager.LocalUserManager;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.MeirongShiDetail;
import com.app.meiye.library.utils.AddConcernUtils;
import com.app.meiye.library.utils.ShareUtil;
import com.app.meiye.library.view.MeiyeImageView;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.R;
import com.velmevik.meiye.adapter.MeiRongShiAdapter;

import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;

import java.util.ArrayList;

public class MeirongShiDetailActivity extends BaseActivity {
    private ImageLoader imageLoader;
    /**
     * Row holder from the list adapter, bound to the detail layout, so the name, avatar and star
     * views are reached the same way as in a list row.
     */
    private MeiRongShiAdapter.MeiRongShiItem headItem;
    private TitleBar titleBar;
    private TextView subTitle,summary,summaryTitle,nature,interest,address, lifeWords;
    private MeiyeImageView image1,image2,image3;
    private View picLayout;
    private View userComment;
    /**
     * Read once in onCreate; it is 0 when the intent carries no "data" extra.
     */
    private int meirongShiid;
    /**
     * Starts as an empty model so the follow button can read isConcern before the request returns;
     * the server result replaces it wholesale.
     */
    private MeirongShiDetail detail = new MeirongShiDetail();
    /**
     * Ordered photo slots: index i shows the i-th picture URL, for up to three pictures.
     */
    private ArrayList<MeiyeImageView> imageViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = ImageLoaderFactory.create(this);
        meirongShiid = getIntent().getIntExtra("data", 0);

        View contentView = View.inflate(this,R.layout.meirongshi_detail_layout,null);
        setContentView(contentView);
        initTitleBar();
        initViews(contentView);
        // Runs last because its callback writes into the title bar and views set up by the two
        // calls above.
        requestDetail();
    }

    private void initViews(View contentView)
    {
        headItem = new MeiRongShiAdapter.MeiRongShiItem(contentView);
        subTitle = (TextView)findViewById(R.id.sub_title);
        lifeWords = (TextView)findViewById(R.id.life_words);
        nature = (TextView)findViewById(R.id.nature);
        interest =(TextView)findViewById(R.id.intrest);
        address = (TextView)findViewById(R.id.address);
        summary = (TextView)findViewById(R.id.summary);
        summaryTitle = (TextView)findViewById(R.id.summary_title);
        image1 = (MeiyeImageView)findViewById(R.id.image1);
        image2 = (MeiyeImageView)findViewById(R.id.image2);
        image3 = (MeiyeImageView)findViewById(R.id.image3);
        imageViews.add(image1);
        imageViews.add(image2);
        imageViews.add(image3);
        picLayout = findViewById(R.id.pic_layout);
        userComment = findViewById(R.id.pingjia);

        userComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeirongShiDetailActivity.this, CommentActivity.class);
                // The comment screen is keyed by the beautician id the page was opened with.
                intent.putExtra("objId", meirongShiid);
                // Object type 2 matches the type sent with the follow request for this beautician.
                intent.putExtra("objType", 2);
                startActivity(intent);
            }
        });

    }

    private void initTitleBar()
    {
        titleBar = (TitleBar)findViewById(R.id.title_bar);
        titleBar.setBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitle("美容师详情");
        // Hides the text button on the right; the like and share buttons are used instead.
        titleBar.setRightBtnEnable(false,"",0,null);
        titleBar.setLikeBtnEnable(true,R.drawable.heart,new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Guests are sent to the login screen and nothing is sent to the server.
                if(LocalUserManager.getInstance().needLogin())
                {
                    Intent intent = new Intent(MeirongShiDetailActivity.this,LoginActivity.class);
                    startActivity(intent);
                }else
                {
                    AddConcernUtils addConcernUtils = new AddConcernUtils(MeirongShiDetailActivity.this);
                    // The first argument tells the helper whether the beautician is followed now,
                    // so the same click either removes or adds the follow.
                    addConcernUtils.addConcern(detail.isConcern == 1,meirongShiid,2,new RequestCallBack() {
                        @Override
                        public void onRequestSuccess(Object result, boolean hasMore) {

                            // The local flag flips only after the server accepted the change; the
                            // icon and toast read the new value, e.g. 0 becomes 1, which shows
                            // heart_c and the follow success text.
                            if(detail.isConcern == 1)
                            {
                                detail.isConcern = 0;
                            }else{
                                detail.isConcern = 1;
                            }
                            Log.i("concern","log result "+titleBar.getLike().isSelected());
                            titleBar.getLike().setImageResource(detail.isConcern == 1?R.drawable.heart_c:R.drawable.heart);
                            Toast.makeText(MeirongShiDetailActivity.this,detail.isConcern == 1?"关注成功":"取消关注成功",Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onRequestFailed(RequestUtils.ErrorType errorType, int code, String msg, boolean hasMore) {

                        }
                    });
                }
            }
        });
        titleBar.setShareBtnEnable(true, R.drawable.share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtil.shareToWeiXin(MeirongShiDetailActivity.this, "title", "内容", "img", "url", 2);
            }
        });
    }


    private void requestDetail()
    {
            // Reads the id from the intent again, with the same key and default as meirongShiid.
            RequestInstance.requestMeirongshiDetail(getIntent().getIntExtra("data", 0),new RequestCallBack() {
                @Override
                public void onRequestSuccess(Object result, boolean hasMore) {
                    detail =(MeirongShiDetail) result;

                    // Icon and selected state are both set from isConcern so the heart starts in
                    // the server's state.
                    titleBar.getLike().setImageResource(detail.isConcern == 1?R.drawable.heart_c:R.drawable.heart);
                    headItem.name.setText(detail.nickName);
                    subTitle.setText(detail.salonName);
                    summary.setText(detail.summary);
                    summaryTitle.setText(detail.profesLevel);
                    lifeWords.setText(detail.lifeWords);
                    nature.setText(detail.nature);
                    interest.setText(detail.intrest);
                    address.setText(detail.address);
                    headItem.setStars(detail.score);
                    titleBar.getLike().setSelected(detail.isConcern == 1);
                    headItem.meirongYImage.loadImage(imageLoader,detail.headerImg);

                    ArrayList<String> urls = detail.getPicUrls();
                    // Walks all three slots: a slot with a non-empty URL loads it, any other slot
                    // is hidden. For URLs ["a", ""] slot 0 loads and slots 1 and 2 are hidden.
                    for(int i = 0;i <3;i++)
                    {
                        if(i <urls.size() && !TextUtils.isEmpty(urls.get(i)))
                        {
                            imageViews.get(i).loadImage(imageLoader,urls.get(i));
                        }else{
                            imageViews.get(i).setVisibility(View.GONE);
                        }
                    }
                    // The whole picture block is hidden only when the list itself is empty; a list
                    // holding only empty strings leaves the block visible with all three slots
                    // hidden.
                    if(urls.size()== 0)
                    {
                        picLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onRequestFailed(RequestUtils.ErrorType errorType, int code, String msg, boolean hasMore) {

                }
            });
    }

}
