/*
 * Exercises the detail screens reached from the salon list: salon, beautician, product and service
 * details, review lists, following, chat, dialing, sharing and the map. Screens are chained by
 * taking the intent the app last started and building the activity it names with open(). Checks
 * then read the window's full text through screen(). List rows are made by asking the adapter for
 * every item's view, so rows count even when they are not laid out. Several tests turn the network
 * off and on to check that failed loads say so, open nothing and can be retried from the list
 * footer.
 */
package com.velmevik.meiye;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.meiye.library.view.TitleBar;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;
import com.velmevik.meiye.activity.BuyServiceActivity;
import com.velmevik.meiye.activity.CollectionActivity;
import com.velmevik.meiye.activity.CommentActivity;
import com.velmevik.meiye.activity.ImageGridActivity;
import com.velmevik.meiye.activity.ImageListActivity;
import com.velmevik.meiye.activity.ListActivity;
import com.velmevik.meiye.activity.LoginActivity;
import com.velmevik.meiye.activity.MainActivity;
import com.velmevik.meiye.activity.MapActivity;
import com.velmevik.meiye.activity.MeiRongYDetailActivity;
import com.velmevik.meiye.activity.MeirongCPDetailActivity;
import com.velmevik.meiye.activity.MeirongShiDetailActivity;
import com.velmevik.meiye.activity.ServiceDetailActivity;
import com.velmevik.meiye.activity.SiftListActivity;
import com.velmevik.meiye.view.MeiRongShiListView;
import com.velmevik.meiye.view.MeiRongYDetailView;
import com.velmevik.meiye.view.MeiRongcpListView;
import com.velmevik.meiye.view.ServiceGridView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import io.rong.imkit.ConversationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** Detail screens J22–J30: salon, beautician, product, service, reviews, follow, chat, call, share, map. */
public class DetailTest extends AppTestBase {

    /** Builds the screen the app asked for, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        // Fails with "nothing started" when there is no intent. Otherwise it loads the class named
        // in the intent's component and starts it with that intent. The caller's declared type is
        // only checked when the result is assigned.
        assertNotNull("nothing started", intent);
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return start(cls, intent);
    }

    static String screen(Activity a) {
        // Collects all text in the window; the tests check it with contains.
        return texts(a.getWindow().getDecorView());
    }

    /** Waits for a list row showing the text and clicks it. */
    static void clickRow(AdapterView<?> list, String text) throws Exception {
        row(list, text).performClick();
    }

    static View row(final AdapterView<?> list, final String text) throws Exception {
        final View[] row = new View[1];
        waitUntil(() -> {
            // Builds every adapter item's view with no recycled view, so rows beyond the visible
            // area are found too. A null adapter just keeps the wait going.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View v = list.getAdapter().getView(i, null, list);
                if (texts(v).contains(text)) {
                    // The first match is kept and ends the wait. It is a newly built view, not the
                    // one attached to the list.
                    row[0] = v;
                    return true;
                }
            }
            return false;
        });
        return row[0];
    }

    /** 美容院 list row -> the salon's detail screen. */
    static MeiRongYDetailActivity openSalon(String branch) throws Exception {
        SiftListActivity list = start(SiftListActivity.class, null);
        // The list is started with no extras. After the branch row is clicked, the detail is built
        // from the started intent.
        clickRow((ListView) list.findViewById(R.id.list), branch);
        final MeiRongYDetailActivity salon = open(nextStarted());
        // The salon counts as loaded once its phone number shows.
        waitUntil(() -> screen(salon).contains("010-65000001"));
        return salon;
    }

    /** Taps the salon's tab and returns the page it shows. */
    static View page(Activity a, int tab) throws Exception {
        // pages[tab] is the view class expected for that tab. The loop below picks the pager child
        // of that class rather than relying on child order.
        Class<?>[] pages = {MeiRongYDetailView.class, MeiRongShiListView.class, MeiRongcpListView.class, ServiceGridView.class};
        // The tab strip's first child holds one view per tab. Clicking one must move the pager to
        // the same index.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.tab)).getChildAt(0);
        tabs.getChildAt(tab).performClick();
        settle();
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
        assertEquals(tab, pager.getCurrentItem());
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pages[tab].isInstance(pager.getChildAt(i))) return pager.getChildAt(i);
        throw new AssertionError("page " + tab + " not shown");
    }

    static TitleBar titleBar(Activity a) {
        return (TitleBar) a.findViewById(R.id.title_bar);
    }

    static int heart(Activity a) {
        // The resource id the heart drawable was created from tells followed (heart_c) from not
        // followed (heart).
        return shadowOf(titleBar(a).getLike().getDrawable()).getCreatedFromResId();
    }

    /** Taps the title heart and waits for the app's toast. */
    static void tapHeart(Activity a, String toast) throws Exception {
        // The toast is reset first, so an earlier toast with the same text cannot end the wait.
        ShadowToast.reset();
        titleBar(a).getLike().performClick();
        waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void salonShowsDetailPagesLicencesBranchesAndPromotions() throws Exception {
        MeiRongYDetailActivity salon = openSalon("朝阳大悦城店");
        String detail = screen(salon);
        for (String s : new String[]{"美丽时光", "专业美容护理机构", "10:00-22:00", "北京市朝阳区朝阳北路101号"})
            assertTrue(s, detail.contains(s));
        final View beauts = page(salon, 1);
        waitUntil(() -> texts(beauts).contains("刘静"));
        // The names that must be absent show that each page lists only this salon's items.
        assertTrue(texts(beauts).contains("李敏") && texts(beauts).contains("张芳") && !texts(beauts).contains("陈洁"));
        final View products = page(salon, 2);
        waitUntil(() -> texts(products).contains("遮瑕气垫"));
        assertTrue(texts(products).contains("焕颜修护霜") && !texts(products).contains("牛奶身体乳"));
        final View services = page(salon, 3);
        waitUntil(() -> texts(services).contains("美白祛斑"));
        assertTrue(texts(services).contains("补水保湿") && !texts(services).contains("全身按摩"));
        // The detail page is shown again before the salon's own buttons are used.
        page(salon, 0);

        salon.findViewById(R.id.zizhi).performClick();
        final ImageGridActivity licences = open(nextStarted());
        final AdapterView<?> grid = (AdapterView<?>) licences.findViewById(R.id.image_grid);
        // Six licence images are expected, and the adapter's first item is the image path as a
        // string.
        waitUntil(() -> grid.getAdapter().getCount() == 6);
        assertEquals("/img/lic_busi.png", grid.getAdapter().getItem(0));

        salon.findViewById(R.id.other_shop).performClick();
        final ListActivity branches = open(nextStarted());
        waitUntil(() -> screen(branches).contains("五道口店"));
        // The branch list leaves out the current branch, and 国贸店 must not appear either.
        assertTrue(screen(branches).contains("三里屯店") && !screen(branches).contains("朝阳大悦城店")
                && !screen(branches).contains("国贸店"));

        salon.findViewById(R.id.manjian).performClick();
        Intent promotions = nextStarted();
        assertEquals(ListActivity.class.getName(), promotions.getComponent().getClassName());
        // Promotions reuse ListActivity; type 6 picks them and salonId 1 limits them to this
        // salon.
        assertEquals(1, promotions.getIntExtra("salonId", 0));
        assertEquals(6, promotions.getIntExtra("type", 0));

        salon.findViewById(R.id.pingjia).performClick();
        Intent reviews = nextStarted();
        assertEquals(CommentActivity.class.getName(), reviews.getComponent().getClassName());
        assertEquals(1, reviews.getIntExtra("objId", 0));
        // A salon's reviews use objType 1; the beautician's reviews below use objId 2.
        assertEquals(1, reviews.getIntExtra("objType", 0));
    }

    @Test
    public void followAndUnfollowReachTheServerAndFavourites() throws Exception {
        login();
        MeiRongYDetailActivity salon = openSalon("朝阳大悦城店");
        // The signed-in user already follows this salon, so the heart starts filled and the first
        // tap unfollows.
        assertEquals(R.drawable.heart_c, heart(salon));
        tapHeart(salon, "取消关注成功");
        assertEquals(R.drawable.heart, heart(salon));

        clickRow((ListView) page(salon, 1).findViewById(R.id.list), "李敏");
        MeirongShiDetailActivity beaut = open(nextStarted());
        tapHeart(beaut, "关注成功");
        assertEquals(R.drawable.heart_c, heart(beaut));

        clickRow((ListView) page(salon, 2).findViewById(R.id.list), "焕颜修护霜");
        MeirongCPDetailActivity product = open(nextStarted());
        tapHeart(product, "关注成功");

        Intent serviceIntent = new Intent().putExtra("serviceId", 1);
        ServiceDetailActivity service = start(ServiceDetailActivity.class, serviceIntent);
        assertEquals(R.drawable.heart, heart(service));
        tapHeart(service, "关注成功");
        // A newly started service screen shows the filled heart, so the follow holds beyond the
        // screen where it was tapped.
        assertEquals(R.drawable.heart_c, heart(start(ServiceDetailActivity.class, serviceIntent)));

        final CollectionActivity favourites = start(CollectionActivity.class, null);
        waitUntil(() -> screen(favourites).contains("中关村店") && screen(favourites).contains("李敏")
                && screen(favourites).contains("焕颜修护霜"));
        // The unfollowed salon is missing from favourites; following it again from the same salon
        // screen brings it back.
        assertFalse(screen(favourites).contains("朝阳大悦城店"));
        tapHeart(salon, "关注成功");
        final CollectionActivity again = start(CollectionActivity.class, null);
        waitUntil(() -> screen(again).contains("朝阳大悦城店"));
    }

    @Test
    public void followChatAndBookingSendAGuestToLogin() throws Exception {
        // Nobody is signed in, so follow, chat and booking each start LoginActivity instead of
        // acting.
        MeiRongYDetailActivity salon = openSalon("朝阳大悦城店");
        titleBar(salon).getLike().performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        salon.findViewById(R.id.online_service).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        ServiceDetailActivity service = start(ServiceDetailActivity.class, new Intent().putExtra("serviceId", 1));
        service.findViewById(R.id.make_apoint).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void beauticianShowsProfileAndItsOwnReviews() throws Exception {
        MeiRongYDetailActivity salon = openSalon("朝阳大悦城店");
        clickRow((ListView) page(salon, 1).findViewById(R.id.list), "张芳");
        final MeirongShiDetailActivity beaut = open(nextStarted());
        waitUntil(() -> screen(beaut).contains("温柔细心"));
        String s = screen(beaut);
        for (String t : new String[]{"张芳", "美容师", "美丽时光", "从业多年", "让每位顾客更美丽", "瑜伽、阅读", "北京市朝阳区朝阳北路101号"})
            assertTrue(t, s.contains(t));
        for (int id : new int[]{R.id.image1, R.id.image2, R.id.image3})
            assertEquals(View.VISIBLE, beaut.findViewById(id).getVisibility());

        beaut.findViewById(R.id.pingjia).performClick();
        Intent intent = nextStarted();
        // The review screen for this beautician gets objId 2 and must show zero reviews, with none
        // from another object.
        assertEquals(2, intent.getIntExtra("objId", 0));
        final CommentActivity reviews = open(intent);
        waitUntil(() -> screen(reviews).contains("全部(0)"));
        assertFalse(screen(reviews).contains("王老师很耐心"));
    }

    @Test
    public void productShowsPricesTagsDetailImagesAndReviews() throws Exception {
        MeiRongYDetailActivity salon = openSalon("朝阳大悦城店");
        clickRow((ListView) page(salon, 2).findViewById(R.id.list), "焕颜修护霜");
        final MeirongCPDetailActivity product = open(nextStarted());
        waitUntil(() -> screen(product).contains("￥ 168.00"));
        String s = screen(product);
        for (String t : new String[]{"焕颜修护霜 面霜", "市场价 ￥ 198.00", "美丽时光", "朝阳大悦城店", "满减", "评价(2)", "用着很舒服，会回购。", "补水效果不错。"})
            assertTrue(t, s.contains(t));
        Spanned origin = (Spanned) ((TextView) product.findViewById(R.id.origin_price)).getText();
        // The market price carries exactly one StrikethroughSpan.
        assertEquals(1, origin.getSpans(0, origin.length(), StrikethroughSpan.class).length);

        product.findViewById(R.id.text).performClick();
        Intent images = nextStarted();
        assertEquals(ImageListActivity.class.getName(), images.getComponent().getClassName());
        // The detail text passes the qualification image paths, in order, as the urls string list.
        assertEquals(java.util.Arrays.asList("/img/qual1.png", "/img/qual2.png"), images.getStringArrayListExtra("urls"));
        ImageListActivity list = open(images);
        assertEquals(2, ((ListView) list.findViewById(R.id.list_view)).getAdapter().getCount());
    }

    @Test
    // Tall enough for all four review rows, whatever height their avatars give them.
    @Config(qualifiers = "h2000dp")
    public void reviewsCountAndFilterByKind() throws Exception {
        final CommentActivity reviews = start(CommentActivity.class, new Intent().putExtra("objId", 1).putExtra("objType", 1));
        // Waiting for both the total and the last review means all four rows are in before the
        // labels are read.
        waitUntil(() -> screen(reviews).contains("全部(4)") && screen(reviews).contains("价格偏贵。"));
        String s = screen(reviews);
        for (String t : new String[]{"好评(2)", "中评(1)", "差评(1)", "晒单(1)", "环境很好，服务周到。", "技师手法专业。", "一般，等待时间有点长。"})
            assertTrue(t, s.contains(t));
        // low_comment keeps only the 差评 review, and pic_comment keeps only the review with
        // pictures.
        reviews.findViewById(R.id.low_comment).performClick();
        waitUntil(() -> !screen(reviews).contains("技师手法专业。"));
        assertTrue(screen(reviews).contains("价格偏贵。") && !screen(reviews).contains("环境很好"));
        reviews.findViewById(R.id.pic_comment).performClick();
        waitUntil(() -> screen(reviews).contains("环境很好，服务周到。"));
        assertFalse(screen(reviews).contains("价格偏贵。"));
    }

    /** The load-more footer of a list; a tap on it loads more, or again after a failure. */
    static View footer(ListView list) throws Exception {
        // The footer is the adapter's last item, built with getView. It is returned once it shows
        // the failure text, when a tap retries.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        waitUntil(() -> texts(footer).contains("加载失败，点击加载更多"));
        return footer;
    }

    @Test
    public void reviewsLoadAgainAfterAFailureAndAfterAPull() throws Exception {
        offline();
        CommentActivity reviews = start(CommentActivity.class, new Intent().putExtra("objId", 1).putExtra("objType", 1));
        ListView list = (ListView) reviews.findViewById(R.id.list);
        View retry = footer(list);
        online();
        retry.performClick();
        // Either closing text means loading has stopped.
        waitUntil(() -> texts(retry).contains("已无更多数据") || texts(retry).contains("暂无相关数据"));
        // Subtracting one from getCount() leaves out the footer, leaving the four reviews.
        assertEquals(4, list.getAdapter().getCount() - 1); // the first page, not the second
        PtrFrameLayout pull = (PtrFrameLayout) reviews.findViewById(R.id.load_more_list_view_ptr_frame);
        // autoRefresh with no delay starts a pull-to-refresh. The count must still be four
        // afterwards, so a refresh replaces the page rather than appending to it.
        pull.autoRefresh(true, 0);
        waitUntil(() -> {
            // Each poll moves the main looper on by 100 ms, so the header's timed close can run.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100)); // the header shows at least 1 s
            return !pull.isRefreshing();
        });
        assertEquals(4, list.getAdapter().getCount() - 1);
    }

    @Test
    public void salonListsLoadTheirFirstPageAfterAFailure() throws Exception {
        SiftListActivity list = start(SiftListActivity.class, null);
        clickRow((ListView) list.findViewById(R.id.list), "朝阳大悦城店");
        Intent intent = nextStarted();
        // The detail is built from the intent only after going offline, so both tab lists fail
        // their first load.
        offline();
        MeiRongYDetailActivity salon = open(intent);
        ListView beauts = (ListView) page(salon, 1).findViewById(R.id.list);
        ListView products = (ListView) page(salon, 2).findViewById(R.id.list);
        View retryBeauts = footer(beauts), retryProducts = footer(products);
        online();
        // Each tab is shown before its footer is tapped, and the retry must bring back that tab's
        // first rows.
        page(salon, 1);
        retryBeauts.performClick();
        row(beauts, "刘静");
        page(salon, 2);
        retryProducts.performClick();
        row(products, "遮瑕气垫");
    }

    @Test
    public void serviceThatFailedToLoadSaysSoAndOpensNothing() throws Exception {
        login();
        offline();
        ServiceDetailActivity service = start(ServiceDetailActivity.class, new Intent().putExtra("serviceId", 1));
        waitUntil(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
        // Offline, the service never loads, so neither booking nor buying may start a screen.
        service.findViewById(R.id.make_apoint).performClick();
        service.findViewById(R.id.buy_now).performClick();
        assertNull(nextStarted());
    }

    @Test
    public void serviceBooksOnTheMainTabAndBuys() throws Exception {
        login();
        // The home screen stays below the detail screens, stopped, as on a phone.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        MeiRongYDetailActivity salon = openSalon("朝阳大悦城店");
        View services = page(salon, 3);
        clickRow((AdapterView<?>) services.findViewById(R.id.load_more_grid_view), "补水保湿");
        final ServiceDetailActivity service = open(nextStarted());
        waitUntil(() -> screen(service).contains("45分钟"));
        // The service price shows one decimal here, while product prices show two.
        for (String t : new String[]{"补水保湿", "￥ 168.0", "专业手法，深层护理。", "清洁、按摩、敷膜、护理四步流程。", "所有肤质", "护理前请勿化浓妆。"})
            assertTrue(t, screen(service).contains(t));

        service.findViewById(R.id.make_apoint).performClick();
        Intent book = nextStarted();
        assertEquals(MainActivity.class.getName(), book.getComponent().getClassName());
        // singleTask with CLEAR_TOP: the stopped home screen gets the intent and comes back to the front.
        main.newIntent(book).restart().resume();
        final MainActivity home = main.get();
        // The main screen turns to its booking tab and fills salon and service from the delivered
        // intent.
        waitUntil(() -> screen(home).contains("预约服务") && screen(home).contains("美丽时光") && screen(home).contains("补水保湿"));

        service.findViewById(R.id.buy_now).performClick();
        final BuyServiceActivity buy = open(nextStarted());
        waitUntil(() -> screen(buy).contains("美丽时光") && screen(buy).contains("补水保湿"));
    }

    @Test
    public void chatSendsTheProductCardAndCallDialsTheSalon() throws Exception {
        login();
        MeiRongYDetailActivity salon = openSalon("朝阳大悦城店");
        salon.findViewById(R.id.del_phone).performClick();
        Intent dial = nextStarted();
        // The phone button dials rather than calls: ACTION_DIAL with the salon's number as a tel:
        // URI.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-65000001", dial.getDataString());

        salon.findViewById(R.id.online_service).performClick();
        ConversationActivity chat = open(nextStarted());
        assertTrue(screen(chat).contains("美丽时光"));

        clickRow((ListView) page(salon, 2).findViewById(R.id.list), "焕颜修护霜");
        final MeirongCPDetailActivity product = open(nextStarted());
        waitUntil(() -> screen(product).contains("￥ 168.00"));
        product.findViewById(R.id.online_service).performClick();
        Intent intent = nextStarted();
        // The product's chat targets the salon's phone number. Its screen shows a card with the
        // salon, the product and the ￥ 198.00 market price.
        assertEquals("010-65000001", intent.getStringExtra("targetId"));
        String card = screen(open(intent));
        assertTrue(card, card.contains("美丽时光") && card.contains("焕颜修护霜") && card.contains("￥ 198.00"));
    }

    @Test
    public void shareOpensTheSystemShareSheet() throws Exception {
        MeiRongYDetailActivity salon = openSalon("朝阳大悦城店");
        salon.findViewById(R.id.share).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing wraps a plain-text ACTION_SEND in a chooser; only the presence of the text is
        // checked.
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertNotNull(send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void mapShowsTheListedSalons() throws Exception {
        SiftListActivity list = start(SiftListActivity.class, null);
        final ListView rows = (ListView) list.findViewById(R.id.list);
        // More than six rows must have loaded, yet the map gets six markers, zoom 15, and a centre
        // at the first marker's latitude.
        waitUntil(() -> rows.getAdapter().getCount() > 6);
        list.findViewById(R.id.right_btn).performClick();
        MapActivity map = open(nextStarted());
        TencentMap tencentMap = ((MapView) map.findViewById(R.id.map_view)).getMap();
        assertEquals(6, tencentMap.getMarkers().size());
        assertEquals(15, tencentMap.getZoomLevel());
        assertEquals(tencentMap.getMarkers().get(0).getPosition().getLatitude(), tencentMap.getMapCenter().getLatitude(), 1e-9);

        // A row's location button maps only that salon: one marker, with its address on screen.
        row(rows, "朝阳大悦城店").findViewById(R.id.location).performClick();
        MapActivity one = open(nextStarted());
        assertTrue(screen(one).contains("北京市朝阳区朝阳北路101号"));
        assertEquals(1, ((MapView) one.findViewById(R.id.map_view)).getMap().getMarkers().size());
    }
}
