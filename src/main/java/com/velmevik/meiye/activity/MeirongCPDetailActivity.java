/*
 * Shows one beauty product from the intent's "meirongcp" extra on a two-page snap layout. The top
 * page holds the product summary, and the bottom page holds a ViewPager with a details tab and a
 * reviews tab. onCreate attaches the pages, wires the views and listeners, and then asks the
 * server for the full product detail, which fills the summary when it arrives. The `detail` field
 * is shared by every listener and by the pager adapter. Chat, buy-now, add-to-cart and like first
 * send a user who needs to log in to LoginActivity. Otherwise they act on whatever `detail` holds
 * at click time.
 */
package com.velmevik.meiye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.manager.LocalUserManager;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.AppriseCount;
import com.app.meiye.library.logic.request.model.CartModel;
import com.app.meiye.library.logic.request.model.MeiRongcp;
import com.app.meiye.library.logic.request.model.MeirongProductDetail;
import com.app.meiye.library.utils.AddConcernUtils;
import com.app.meiye.library.utils.ShareUtil;
import com.app.meiye.library.view.MDialog;
import com.app.meiye.library.view.MeiyeImageView;
import com.app.meiye.library.view.TitleBar;
import com.app.meiye.library.view.snapscrollview.McoyProductContentPage;
import com.app.meiye.library.view.snapscrollview.McoyProductDetailInfoPage;
import com.app.meiye.library.view.snapscrollview.McoySnapPageLayout;
import com.velmevik.meiye.R;
import com.velmevik.meiye.activity.coversation.ProductMessageContentView;
import com.velmevik.meiye.view.CommentView;
import com.viewpagerindicator.TabPageIndicator;

import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;

import io.rong.imkit.RongIM;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

public class MeirongCPDetailActivity extends FragmentActivity implements CommentView.CommentCountCallBack {

    /**
     * Tab titles for the pager. Their count (two) is also the pager's page count, and index 1 is
     * the reviews tab that gets a count suffix.
     */
    private static String[] titles = {"详情", "评价"};

    private TitleBar titleBar;

    private MeiyeImageView headerImage;
    private MeiyeImageView salonImage;
    private TextView name;
    private TextView price;
    private TextView originPrice;
    private TextView jifen;
    private TextView salonName;
    private TextView subTitle;
    private TextView tag;
    private TextView addCart;
    private TextView buyNow;

    private Button onlineSevice;

    private TabPageIndicator indicator;
    private ViewPager pager;
    private MeiyeImageView detailImage;

    /**
     * Starts as an empty object so that clicks and the pager's first page can read fields before
     * the detail response arrives. requestData replaces it with the server's object.
     */
    private MeirongProductDetail detail = new MeirongProductDetail();
    private ImageLoader imageLoader;

    /**
     * Null until the reviews CommentView reports a count. Until then the reviews tab shows its
     * bare title.
     */
    private AppriseCount appriseCount;

    private McoySnapPageLayout mcoySnapPageLayout = null;
    private McoyProductContentPage bottomPage = null;
    private McoyProductDetailInfoPage topPage = null;

    private MeiRongcp meiRongcp;

    /**
     * Formats prices to exactly two decimals, e.g. 12.5 becomes "12.50" and 3 becomes "3.00".
     */
    DecimalFormat df = new DecimalFormat("0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The outer layout holds the snap container. The two inflated layouts below become its top
        // (summary) and bottom (tabs) pages.
        setContentView(R.layout.pull_to_next_layout);
        imageLoader = ImageLoaderFactory.create(this);
        mcoySnapPageLayout = (McoySnapPageLayout) findViewById(R.id.flipLayout);
        topPage = new McoyProductDetailInfoPage(this, getLayoutInflater().inflate(R.layout.meirongchanpin_detail_layout, null));
        bottomPage = new McoyProductContentPage(this, getLayoutInflater().inflate(R.layout.cp_detail_next_page, null));
        mcoySnapPageLayout.setSnapPages(topPage,bottomPage);
        // The order matters: initView sets meiRongcp from the intent, and requestData, run last,
        // reads meiRongcp.productId.
        initView();
        initTitleBar();
        requestData();
    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        indicator = (TabPageIndicator) findViewById(R.id.pageIndicator);
        pager = (ViewPager) findViewById(R.id.viewPager);

        // Setting the adapter creates the pages, so instantiateItem can run here before the
        // product detail has loaded.
        pager.setAdapter(new CPDetailAdapter());
        indicator.setViewPager(pager, 0);

        headerImage = (MeiyeImageView) findViewById(R.id.big_image);
        salonImage = (MeiyeImageView) findViewById(R.id.image);
        salonName = (TextView) findViewById(R.id.salon_title);
        name = (TextView) findViewById(R.id.product_name);
        price = (TextView) findViewById(R.id.price);
        originPrice = (TextView) findViewById(R.id.origin_price);
        jifen = (TextView) findViewById(R.id.jifen);
        tag = (TextView) findViewById(R.id.tag);
        subTitle = (TextView) findViewById(R.id.sub_title);

        onlineSevice = (Button) findViewById(R.id.online_service);
        addCart = (TextView) findViewById(R.id.add_cart);
        buyNow = (TextView) findViewById(R.id.buy_now);
        // This is the list-row model passed in by the caller. It supplies the product id for the
        // detail and concern requests and the name text used in the type label.
        meiRongcp = getIntent().getParcelableExtra("meirongcp");

        onlineSevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat flow runs only when LoginActivity.isLogin returns true. After that,
                // needLogin is still checked before chatting.
                if (LoginActivity.isLogin(MeirongCPDetailActivity.this)) {
                    if (LocalUserManager.getInstance().needLogin()) {
                        Intent intent = new Intent(MeirongCPDetailActivity.this, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        // Builds a product card from the header image URL (the base image URL plus
                        // headerImg), the product name and the two-decimal price. The card is sent
                        // to the salon's telephone, which also serves as the chat target id. The
                        // salon name becomes the chat title.
                        ProductMessageContentView message
                                =   ProductMessageContentView.getInstance(RequestUtils.BASE_IAMGE_URL + detail.headerImg,
                                                                detail.productName, df.format(detail.price));
                        message.sendTo(detail.telephone);
                        RongIM.getInstance().startPrivateChat(MeirongCPDetailActivity.this, detail.telephone, detail.salonName);
                    }
                }
            }
        });

        buyNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out user goes to login and gets no dialog.
                if(LocalUserManager.getInstance().needLogin()) {
                    Intent intent = new Intent(MeirongCPDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                }else {
                    final MDialog dialog = new MDialog(MeirongCPDetailActivity.this, "立即购买?");
                    dialog.setOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Buy-now uses the same add-to-cart request as the cart button. The
                            // cart row it returns is then taken straight to checkout.
                            RequestInstance.addToCart(detail, new RequestCallBack() {
                                @Override
                                public void onRequestSuccess(Object data, boolean isMore) {
                                    // This toast appears before the null check, so it shows in
                                    // both branches.
                                    Toast.makeText(MeirongCPDetailActivity.this, "正在生成订单", Toast.LENGTH_SHORT).show();
                                    if(data != null) {
                                        CartModel model = (CartModel) data;
                                        // ConfirmCartActivity takes a list of cart rows, so the
                                        // single returned row is wrapped in a one-element list.
                                        ArrayList<CartModel> modelArrayList = new ArrayList<>();
                                        modelArrayList.add(model);
                                        Intent intent = new Intent(MeirongCPDetailActivity.this, ConfirmCartActivity.class);
                                        intent.putExtra("list", modelArrayList);
                                        startActivity(intent);
                                    }else {
                                        Toast.makeText(MeirongCPDetailActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onRequestFailed(RequestUtils.ErrorType errorType, int code, String errorMsg, boolean isMore) {
                                    // Server or network errors show the server's message text as
                                    // given.
                                    Toast.makeText(MeirongCPDetailActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                    dialog.show();
                }
            }
        });
        addCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(LocalUserManager.getInstance().needLogin()) {
                    Intent intent = new Intent(MeirongCPDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                }else {
                    final MDialog dialog = new MDialog(MeirongCPDetailActivity.this, "确认加入购物车?");
                    dialog.setOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The whole `detail` object is posted, so the result depends on
                            // whether the detail response has already replaced the empty initial
                            // object.
                            RequestInstance.addToCart(detail, new RequestCallBack() {
                                @Override
                                public void onRequestSuccess(Object data, boolean isMore) {
                                    if (data != null) {
                                        Toast.makeText(MeirongCPDetailActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                                        // The detail is passed to MainActivity as "data".
                                        // CLEAR_TOP finishes the activities above an existing
                                        // MainActivity in the task, including this one, so the
                                        // user lands back on the main screen.
                                        Intent intent = new Intent(MeirongCPDetailActivity.this, MainActivity.class);
                                        intent.putExtra("data", detail);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        startActivity(intent);
                                    } else {
                                        Toast.makeText(MeirongCPDetailActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onRequestFailed(RequestUtils.ErrorType errorType, int code, String errorMsg, boolean isMore) {
                                    Toast.makeText(MeirongCPDetailActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                    dialog.show();
                }
            }
        });


    }

    private void initTitleBar() {
        // This looks up the same view as the field again, but as a final local so the like
        // callback can capture it.
        final TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeirongCPDetailActivity.this.finish();
            }
        });
        titleBar.setTitle("美容产品");
        titleBar.setRightBtnEnable(false, "", 0, null);
        titleBar.setLikeBtnEnable(true, R.drawable.heart, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LocalUserManager.getInstance().needLogin()) {
                    Intent intent = new Intent(MeirongCPDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                }else {
                    AddConcernUtils concernUtils = new AddConcernUtils(MeirongCPDetailActivity.this);
                    // The first argument tells the utility whether the product is currently
                    // followed, so one button both follows and unfollows. The product id comes
                    // from the intent model, not from `detail`.
                    concernUtils.addConcern(detail.isConcern == 1, meiRongcp.productId, 3, new RequestCallBack() {
                        @Override
                        public void onRequestSuccess(Object data, boolean isMore) {
                            // The local follow state flips only after the server confirms. The
                            // icon and the toast then follow the new value, e.g. 0 becomes 1,
                            // showing heart_c and "关注成功".
                            if (detail.isConcern == 1) {
                                detail.isConcern = 0;
                            } else {
                                detail.isConcern = 1;
                            }
                            Log.i("concern", "log result " + titleBar.getLike().isSelected());
                            titleBar.getLike().setImageResource(detail.isConcern == 1 ? R.drawable.heart_c : R.drawable.heart);
                            Toast.makeText(MeirongCPDetailActivity.this, detail.isConcern == 1 ? "关注成功" : "取消关注成功", Toast.LENGTH_SHORT).show();
                        }

                        // On failure the follow state and the icon stay unchanged, and no message
                        // is shown.
                        @Override
                        public void onRequestFailed(RequestUtils.ErrorType errorType, int code, String errorMsg, boolean isMore) {

                        }
                    });
                }
            }
        });
        titleBar.setShareBtnEnable(true, R.drawable.share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing passes fixed literal strings rather than fields of `detail`, so the
                // shared content does not vary by product.
                ShareUtil.shareToWeiXin(MeirongCPDetailActivity.this, "title", "内容", "img", "url", 2);
            }
        });
    }

    private void requestData() {
        RequestInstance.requestProductDetail(meiRongcp.productId, new RequestCallBack() {
            @Override
            public void onRequestSuccess(Object data, boolean isMore) {
                // From here on, every listener and the pager read this server object instead of
                // the empty initial one.
                detail = (MeirongProductDetail) data;

                // The like icon is synced to the server's follow state. It starts as the plain
                // heart set in initTitleBar.
                titleBar.getLike().setImageResource(detail.isConcern == 1 ? R.drawable.heart_c : R.drawable.heart);

                headerImage.loadImage(imageLoader,detail.headerImg);
                salonImage.loadImage(imageLoader,detail.salonHeader);
                name.setText(detail.productName);
                if(!TextUtils.isEmpty(detail.proTypeName)) {
                    // product type is shown as a highlighted label after the name
                    SpannableString spannableString = new SpannableString(meiRongcp.productName + " " + meiRongcp.proTypeName + " ");
                    spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)),
                            meiRongcp.productName.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.base_purple_color)), meiRongcp.productName.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The true flag makes the size 13 in dp rather than pixels.
                    spannableString.setSpan(new AbsoluteSizeSpan(13, true), meiRongcp.productName.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    name.setText(spannableString);
                }else {
                    name.setText(detail.productName);
                }
                price.setText("￥ " + df.format(detail.realPrice));

                SpannableString spannableString = new SpannableString("市场价 ￥ " + df.format(detail.price));
                // Index 4 skips "市场价 " (three characters plus a space), so only "￥ 12.50" is
                // struck through when the price is 12.5.
                spannableString.setSpan(new StrikethroughSpan(), 4, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                originPrice.setText(spannableString);
                // The points line appears only when the detail carries a points value. The text
                // reads like "200 积分可以兑换".
                if(!TextUtils.isEmpty(detail.vantages)) {
                    jifen.setVisibility(View.VISIBLE);
                    jifen.setText(detail.vantages + " 积分可以兑换");
                }else {
                    jifen.setVisibility(View.GONE);
                }

                salonName.setText(detail.salonName);
                subTitle.setText(detail.branchName);
                String tagText = "";
                // A typical result is "满减 满赠 免费" when all three flags are 1. When isReduce is 0,
                // the text starts with a space: " 满赠".
                if(detail.isReduce == 1) {
                    tagText += "满减";
                }
                if(detail.isLargess == 1) {
                    tagText += " 满赠";
                }
                if(detail.isFree == 1) {
                    tagText +=" 免费";
                }
                tag.setText(tagText);
                // The tag is hidden only when no flag is set. Nothing here makes it visible again.
                if(TextUtils.isEmpty(tagText)) {
                    tag.setVisibility(View.GONE);
                }
                // detailImage is assigned only when the pager creates page 0, which may come later.
                if (detailImage != null) detailImage.loadImage(imageLoader, detail.authBigImg);
            }

            @Override
            public void onRequestFailed(RequestUtils.ErrorType errorType, int code, String errorMsg, boolean isMore) {

            }
        });
    }

    @Override
    public void getCommentCount(AppriseCount appriseCount) {
        this.appriseCount = appriseCount;
        // The tabs are rebuilt so the review tab title picks up the new count.
        indicator.notifyDataSetChanged();
    }

    /**
     * Builds the two bottom-page tabs: a qualification page with an image and a link to more
     * pictures, and a CommentView for reviews. Each page's object is its own root view.
     */
    private class CPDetailAdapter extends PagerAdapter {

        @Override
        public CharSequence getPageTitle(int position) {
            // Only the reviews tab gets a count, e.g. a totalNum of 12 gives "评价(12)". Position 0,
            // or a missing count, returns the bare title.
            if(appriseCount != null && position == 1) {
                return titles[position] + String.format(Locale.getDefault(), "(%d)", appriseCount.totalNum);
            }
            return titles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            if(position == 0) {
                // Page 0 is built once the pager asks for it. Its image is kept in a field so that
                // requestData can reload it after the detail arrives.
                view = View.inflate(MeirongCPDetailActivity.this, R.layout.detail_zizhi, null);
                container.addView(view);
                detailImage = (MeiyeImageView) view.findViewById(R.id.image_view);
                // Before the detail response arrives, authBigImg comes from the empty initial
                // object. The request callback loads the image again once the real value exists.
                detailImage.loadImage(imageLoader, detail.authBigImg);
                TextView textView = (TextView) view.findViewById(R.id.text);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picture list opens only if there is at least one URL. Otherwise a
                        // toast says there are no more qualification pictures.
                        if (detail != null && detail.getPicUrls().size() >= 1) {
                            Intent intent = new Intent(MeirongCPDetailActivity.this, ImageListActivity.class);
                            intent.putStringArrayListExtra("urls", detail.getPicUrls());
                            startActivity(intent);
                        } else {
                            Toast.makeText(MeirongCPDetailActivity.this, "暂无更多资质图片", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }else {
                CommentView commentView = new CommentView(MeirongCPDetailActivity.this);
                commentView.setCallBack(MeirongCPDetailActivity.this);
                // The review list is keyed by the intent's int "data" extra, defaulting to 0,
                // together with the same type value 3 used by the follow request.
                commentView.setParams(getIntent().getIntExtra("data", 0), 3);
                container.addView(commentView);
                view = commentView;
            }
            return view;
        }

        @Override
        public int getCount() {
            // This is tied to the titles array, so adding a title adds a page. instantiateItem
            // treats every position other than 0 as a reviews page.
            return titles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself, so identity comparison is enough.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the page does not clear the detailImage field, which keeps pointing at the
            // detached page-0 image.
            container.removeView((View) object);
        }
    }

}
