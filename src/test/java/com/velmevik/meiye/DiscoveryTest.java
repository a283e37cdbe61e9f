/*
 * Robolectric tests drive the home tab and the discovery screens by tapping real views, then check
 * which ids the resulting lists hold and in what order. Each test starts at home() or start(...),
 * follows every tap into the next screen through nextStarted() and open(), and waits for
 * asynchronous loads with waitUntil or expectIds instead of asserting at once. The helpers at the
 * bottom walk view trees, the latest popup and adapters. ids() turns each known model item into
 * its own id field, so one assertion style serves salons, beauticians, products, services and
 * activities. offline() and online() bracket a request meant to fail, after which loadMore or
 * retry must bring that page back.
 */
package com.velmevik.meiye;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.ActivityModel;
import com.app.meiye.library.logic.request.model.MeiRongShi;
import com.app.meiye.library.logic.request.model.MeiRongY;
import com.app.meiye.library.logic.request.model.MeiRongcp;
import com.app.meiye.library.logic.request.model.MeirongService;
import com.app.meiye.library.view.SlideShowView;
import com.velmevik.meiye.activity.FreeProductActivity;
import com.velmevik.meiye.activity.IndustNewsActivity;
import com.velmevik.meiye.activity.IndustNewsDetailActivity;
import com.velmevik.meiye.activity.LimitSaleActivity;
import com.velmevik.meiye.activity.ListActivity;
import com.velmevik.meiye.activity.ListWithGridActivity;
import com.velmevik.meiye.activity.MainActivity;
import com.velmevik.meiye.activity.MapActivity;
import com.velmevik.meiye.activity.MeiRongYDetailActivity;
import com.velmevik.meiye.activity.SearchActivity;
import com.velmevik.meiye.activity.SelectCityActivity;
import com.velmevik.meiye.activity.ServiceActivity;
import com.velmevik.meiye.activity.ServiceDetailActivity;
import com.velmevik.meiye.activity.SiftListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Home and discovery jobs J08–J21: home tab, place, search, category and sift lists, sales, news, activities. */
public class DiscoveryTest extends AppTestBase {

    @Test
    public void homeLocatesAndListsNearbySalons() throws Exception {
        // home() returns only after main_list has an adapter, so the location text and nearby rows
        // below are read after the first load.
        MainActivity main = home();
        assertEquals("北京市朝阳区", ((TextView) main.findViewById(R.id.location)).getText().toString());
        assertTrue(main.findViewById(R.id.slideshowView) instanceof SlideShowView);
        String home = texts(main.getWindow().getDecorView());
        // The five menu labels must appear one after another in the joined texts, which checks
        // their order as well as their presence.
        assertTrue(home, home.contains("美容院\n美容师\n美容产品\n行业资讯\n在线课程"));
        // the 5 Beijing salons nearest to the fix, nearest first
        ListView list = (ListView) main.findViewById(R.id.main_list);
        assertEquals(Arrays.asList(10, 5, 11, 1, 2), ids(list));
        assertTrue(row(list, 0).startsWith("雅韵美容\n王府井店\n满减\n< 3 km\n"));
        // Position 3 of the ids above, 10, 5, 11, 1, 2, is salon 1, so the started detail screen
        // must carry salon 1 as its parcelable "data" extra.
        list.getAdapter().getView(3, null, list).performClick();
        Intent salon = nextStarted();
        assertEquals(MeiRongYDetailActivity.class.getName(), salon.getComponent().getClassName());
        assertEquals(1, ((MeiRongY) salon.getParcelableExtra("data")).salonId);
    }

    @Test
    public void districtPopupAndCityPickerChangeThePlace() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.location).performClick();
        // Tapping the location opens the place popup, which names the current city before any area
        // is picked.
        assertTrue(texts(popup()).contains("当前城市: 北京市"));
        pickArea("海淀区");
        assertEquals("北京市海淀区", ((TextView) main.findViewById(R.id.location)).getText().toString());
        // the salon list now asks for the new district
        SiftListActivity salons = open(menu(main, "美容院"));
        expectIds(list(salons), 7, 6, 9, 8);
        assertEquals("海淀区", ((TextView) salons.findViewById(R.id.area_select)).getText().toString());

        main.findViewById(R.id.location).performClick();
        popup().findViewById(R.id.select_city).performClick();
        // The intent is kept because receiveResult below must hand the city picker's result back
        // to main against this same request.
        Intent pick = nextStarted();
        SelectCityActivity cities = open(pick);
        ListView cityList = (ListView) cities.findViewById(R.id.list);
        // Row 0 is a letter header and row 1 the first city under it, so names mix headers and
        // cities.
        assertEquals("B", name(cityList, 0));
        assertEquals("北京市", name(cityList, 1));
        // The unfiltered count is taken first so the wait below can tell when the asynchronous
        // filter has been applied.
        int all = cityList.getAdapter().getCount();
        // typing a pinyin initial keeps the cities under that letter
        cityList.setFilterText("s");
        waitUntil(() -> cityList.getAdapter().getCount() < all);
        for (int i = 0; i < cityList.getAdapter().getCount(); i++) {
            // Every remaining row must be the "S" header or a city whose first character is in the
            // given set.
            assertTrue(name(cityList, i), name(cityList, i).equals("S") || "上韶深汕绍苏宿".contains(name(cityList, i).substring(0, 1)));
        }
        // a changed query searches all cities again, not the ones shown
        cityList.setFilterText("广");
        waitUntil(() -> cityList.getAdapter().getCount() > 0 && name(cityList, 0).equals("广州市"));
        cityList.setFilterText("上");
        waitUntil(() -> cityList.getAdapter().getCount() > 0 && name(cityList, 0).equals("上海市"));
        clickRow(cityList, "上海市");
        // The picker finishes with result code 2; the test passes that code to main with null
        // data, and the popup must then show 上海市 and its districts.
        assertEquals(2, shadowOf(cities).getResultCode());
        shadowOf(main).receiveResult(pick, 2, null);
        assertTrue(texts(popup()).contains("当前城市: 上海市"));
        assertEquals("黄浦区", ((AdapterView<?>) popup().findViewById(R.id.area_grid)).getAdapter().getItem(1));
        pickArea("全部");
        assertEquals("上海市", ((TextView) main.findViewById(R.id.location)).getText().toString());
        // Picking 全部 leaves only the city name on the location button and relists nearby salons
        // for the whole city, here 12 and 13.
        expectIds((ListView) main.findViewById(R.id.main_list), 12, 13);
    }

    @Test
    public void withoutAFixTheLocationButtonOpensTheCityPicker() throws Exception {
        // With stub.location cleared there is no fix, so the location button shows the failure
        // text and a tap goes straight to the city picker.
        System.clearProperty("stub.location");
        MainActivity main = home();
        TextView location = main.findViewById(R.id.location);
        assertEquals("定位失败...", location.getText().toString());
        location.performClick();
        SelectCityActivity cities = open(nextStarted());
        assertEquals("定位失败", ((TextView) cities.findViewById(R.id.current_city)).getText().toString());
    }

    @Test
    public void searchFindsProductsBeauticiansAndSalonsWithPages() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.right_btn).performClick();
        SearchActivity search = open(nextStarted());
        // search() with R.id.type3 chooses the category from the popup before typing the keyword;
        // the first page holds 10 rows before loadMore asks for more.
        ListActivity products = search(search, R.id.type3, "美丽时光");
        waitUntil(() -> ids(list(products)).size() == 10);
        loadMore(list(products));
        // page 2 brings the last 2 of the 12 products of that brand's 4 salons, nearest first
        expectIds(list(products), 3, 2, 1, 6, 5, 4, 21, 20, 19, 36, 35, 34);
        ListActivity beauts = search(search, R.id.type2, "李");
        expectIds(list(beauts), 25, 13, 1);
        // Row 1 is beautician 13, whose drawn row begins with the name.
        assertTrue(row(list(beauts), 1).startsWith("李雪"));
        ListActivity salons = search(search, R.id.type1, "望京");
        expectIds(list(salons), 4);
    }

    @Test
    public void searchForSelectIgnoresEmptyKeywordAndReturnsThePick() throws Exception {
        home();
        SearchActivity search = start(SearchActivity.class,
                new Intent().putExtra("type", 1).putExtra("forSelect", true));
        // With a type given in the intent the category selector is hidden, which is why search()
        // is then called with category 0.
        assertEquals(View.GONE, search.findViewById(R.id.select_category).getVisibility());
        search.findViewById(R.id.search_button).performClick();
        // An empty keyword starts nothing, so nextStarted() returns null.
        assertNull(nextStarted());
        ListActivity salons = search(search, 0, "望京");
        ListView list = list(salons);
        expectIds(list, 4);
        list.getAdapter().getView(0, null, list).performClick();
        assertTrue(salons.isFinishing());
        // Robolectric does not deliver results between activities by itself, so the salon list's
        // result code and intent are handed to the search screen by hand, against the intent it
        // started for result.
        shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivityForResult().intent,
                shadowOf(salons).getResultCode(), shadowOf(salons).getResultIntent());
        assertTrue(search.isFinishing());
        // The search screen then finishes and passes the picked salon on as the parcelable "data"
        // extra, here salon 4.
        assertEquals(4, ((MeiRongY) shadowOf(search).getResultIntent().getParcelableExtra("data")).salonId);
        // opened without a type, as the booking's salon row does: a picked product hands back its id
        ListActivity products = search(start(SearchActivity.class, new Intent().putExtra("forSelect", true)), R.id.type3, "美丽时光");
        ListView found = list(products);
        waitUntil(() -> ids(found).size() == 10);
        found.getAdapter().getView(0, null, found).performClick();
        assertEquals(2, shadowOf(products).getResultCode());
        // For products the "data" extra is the product id itself, equal to the first listed id,
        // with result code 2.
        assertEquals(ids(found).get(0), shadowOf(products).getResultIntent().getExtras().get("data"));
    }

    @Test
    public void careCategoryListsTheSalonsOfferingIt() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.location).performClick();
        // Picking 全部 first widens the area to the whole city, so the category lists salons from
        // every district.
        pickArea("全部");
        ListWithGridActivity care = open(menu(main, "身体护理"));
        // The page text starts with the category heading followed by its sub-category names in
        // grid order.
        assertTrue(texts(care.getWindow().getDecorView()).startsWith("身体护理\n全身按摩\n肩颈理疗\n足部护理\n"));
        expectIds(list(care), 11, 2, 6);
        AdapterView<?> grid = care.findViewById(R.id.cate_grid);
        // Tapping the third grid cell narrows the salons to those offering that sub-category: 11,
        // 2, 6 become 2, 7.
        grid.performItemClick(null, 2, 2);
        expectIds(list(care), 2, 7);
    }

    @Test
    public void servicesByCategoryOpenTheirDetail() throws Exception {
        ServiceActivity services = open(menu(home(), "服务项目"));
        // The grid that holds the services is nested inside service_grid, so it is found in two
        // steps.
        AdapterView<?> grid = services.findViewById(R.id.service_grid).findViewById(R.id.load_more_grid_view);
        expectIds(grid, 12, 24);
        services.findViewById(R.id.body_care).performClick();
        expectIds(grid, 3, 15, 27);
        ((AdapterView<?>) services.findViewById(R.id.cate_grid)).performItemClick(null, 2, 2);
        // Each category lists three services 12 ids apart: 3, 15, 27 for body care, then 5, 17, 29
        // for the third sub-category.
        expectIds(grid, 5, 17, 29);
        assertTrue(row(grid, 0).startsWith("足部护理\n￥ 88.00\n"));
        grid.getAdapter().getView(1, null, grid).performClick();
        Intent detail = nextStarted();
        assertEquals(ServiceDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Tapping position 1 opens service 17, passed as the int extra serviceId.
        assertEquals(17, detail.getIntExtra("serviceId", 0));
    }

    @Test
    public void salonsSiftByDistanceSortAndAreaAndShowOnMap() throws Exception {
        SiftListActivity salons = open(menu(home(), "美容院"));
        ListView list = list(salons);
        // 朝阳区, cheapest first
        expectIds(list, 5, 2, 1, 4, 3);
        assertTrue(row(list, 3).startsWith("花漾美学\n望京店\n满减 免费\n"));
        salons.findViewById(R.id.distance_select).performClick();
        // pickRow uses the latest popup, so the distance selector must be tapped again before each
        // pick.
        pickRow(0); // 1 km: none
        // An empty range shows a toast and empties the list instead of keeping the old rows.
        waitUntil(() -> "没有相关地区数据".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ids(list).isEmpty());
        salons.findViewById(R.id.distance_select).performClick();
        pickRow(2); // 3~10 km: all of 朝阳区's
        expectIds(list, 5, 2, 1, 4, 3);
        salons.findViewById(R.id.sift).performClick();
        popup().findViewById(R.id.most_command).performClick();
        popup().findViewById(R.id.sift_ok).performClick();
        // Choosing most_command and confirming reorders the same five salons as 4, 1, 5, 2, 3.
        expectIds(list, 4, 1, 5, 2, 3);
        salons.findViewById(R.id.area_select).performClick();
        pickRow(0); // 全部
        // Widening the area to 全部 adds salons 11 and 9 and keeps the sort just chosen.
        expectIds(list, 4, 11, 1, 5, 2, 9, 3);
        clickText(salons.getWindow().getDecorView(), "地图");
        MapActivity map = open(nextStarted());
        String pins = texts(map.findViewById(R.id.map_view));
        // the first 6 salons are pinned
        for (MeiRongY y : DiscoveryTest.<MeiRongY>items(list).subList(0, 6)) assertTrue(pins, pins.contains(y.address));
        assertFalse(pins, pins.contains(DiscoveryTest.<MeiRongY>items(list).get(6).address));
    }

    @Test
    public void salonDistanceRangesListOnlyTheSalonsInThatRange() throws Exception {
        SiftListActivity salons = open(menu(home(), "美容院"));
        ListView list = list(salons);
        salons.findViewById(R.id.area_select).performClick();
        pickRow(0); // 全部: all of 北京市
        salons.findViewById(R.id.distance_select).performClick();
        pickRow(1); // 1~3 km: 王府井店
        expectIds(list, 10);
        salons.findViewById(R.id.distance_select).performClick();
        pickRow(3); // 10 km and more: the 海淀区 salons but 西二旗店 (9.3 km)
        // Salon 9 drops out of the four 海淀区 salons 7, 6, 9, 8, leaving 7, 6, 8.
        expectIds(list, 7, 6, 8);
    }

    @Test
    public void beauticianDistanceRangeListsOnlyTheBeauticiansOfSalonsInThatRange() throws Exception {
        SiftListActivity beauts = open(menu(home(), "美容师"));
        ListView list = list(beauts);
        beauts.findViewById(R.id.area_select).performClick();
        pickRow(0); // 全部
        beauts.findViewById(R.id.distance_select).performClick();
        pickRow(1); // 1~3 km: 王府井店's beauticians
        expectIds(list, 24, 25);
    }

    @Test
    public void beauticiansPageAndSortByRating() throws Exception {
        SiftListActivity beauts = open(menu(home(), "美容师"));
        ListView list = list(beauts);
        expectIds(list, 11, 12, 13, 1, 2, 3, 4, 5, 6, 7);
        loadMore(list);
        // The first page holds 10 beauticians; loadMore appends 8, 9 and 10 after them.
        expectIds(list, 11, 12, 13, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
        beauts.findViewById(R.id.sift).performClick();
        popup().findViewById(R.id.most_command).performClick();
        popup().findViewById(R.id.sift_ok).performClick();
        // Sorting by rating restarts from a first page of 10 in a new order, headed by beautician
        // 5.
        expectIds(list, 5, 10, 1, 6, 11, 4, 9, 2, 7, 12);
        assertTrue(row(list, 0).startsWith("杨雪"));
    }

    @Test
    public void productsSiftByCategoryAndPromotion() throws Exception {
        SiftListActivity products = open(menu(home(), "美容产品"));
        ListView list = list(products);
        // The first page must have arrived before the category popup is opened.
        waitUntil(() -> ids(list).size() == 10);
        products.findViewById(R.id.category_select).performClick();
        // The category popup has two lists: the left picks the category, the right its
        // sub-category.
        pickRow(R.id.left_list, 2);  // 彩妆
        pickRow(R.id.right_list, 1); // 口红
        expectIds(list, 14, 8, 2);
        products.findViewById(R.id.sift).performClick();
        popup().findViewById(R.id.manzeng).performClick();
        popup().findViewById(R.id.sift_ok).performClick();
        // The manzeng option narrows the three lipsticks 14, 8, 2 to product 2.
        expectIds(list, 2);
    }

    @Test
    public void newHotAndRecommendedProducts() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.new_sale).performClick();
        ListActivity fresh = open(nextStarted());
        assertTrue(texts(fresh.findViewById(R.id.title_bar)).contains("新品"));
        waitUntil(() -> ids(list(fresh)).size() == 10);
        loadMore(list(fresh));
        waitUntil(() -> ids(list(fresh)).size() == 11);
        // The ids are sorted because only the set is checked: new products are 1, 5, 9 and so on
        // in steps of 4, eleven of them over two pages.
        assertEquals(Arrays.asList(1, 5, 9, 13, 17, 21, 25, 29, 33, 37, 41), sorted(ids(list(fresh))));
        main.findViewById(R.id.hot_sale).performClick();
        ListActivity hot = open(nextStarted());
        waitUntil(() -> ids(list(hot)).size() == 10);
        // Hot products are the multiples of 4 up to 40, and only one page of 10 is awaited.
        assertEquals(Arrays.asList(4, 8, 12, 16, 20, 24, 28, 32, 36, 40), sorted(ids(list(hot))));
    }

    @Test
    public void flashSaleListsTheTappedSlot() throws Exception {
        home().findViewById(R.id.limit_sale).performClick();
        LimitSaleActivity sale = open(nextStarted());
        ListView list = list(sale);
        // The default slot must have loaded before tabs are tapped, so its reply cannot land after
        // a tab switch.
        waitUntil(() -> !ids(list).isEmpty());
        ViewGroup tabs = sale.findViewById(R.id.time_container);
        tab(tabs, "16:00").performClick();
        expectIds(list, 28, 10);
        tab(tabs, "6:00").performClick();
        expectIds(list, 18, 36);
        // Only the tapped tab is selected; tab() matches time plus a newline, so "6:00" never
        // picks the "16:00" tab.
        assertTrue(tab(tabs, "6:00").isSelected());
        assertFalse(tab(tabs, "16:00").isSelected());
        // a slot that failed to load comes with the retry tap
        offline();
        tab(tabs, "16:00").performClick();
        settle();
        online();
        // After the failed load the footer tap asks for the 16:00 slot again and lists 28 and 10.
        loadMore(list);
        expectIds(list, 28, 10);
    }

    @Test
    public void industryNewsPagesAndOpensDetail() throws Exception {
        IndustNewsActivity news = open(menu(home(), "行业资讯"));
        ListView list = list(news);
        // The adapter count includes a row that items() skips, a null or View item, so a count
        // above 10 means ten news items.
        waitUntil(() -> list.getAdapter().getCount() > 10);
        assertEquals(10, items(list).size());
        loadMore(list);
        waitUntil(() -> items(list).size() == 12);
        list.performItemClick(null, 0, 0);
        IndustNewsDetailActivity detail = open(nextStarted());
        waitUntil(() -> texts(detail.findViewById(R.id.content)).contains("正文"));
        // Row 0 opens its detail, which must show the body text, the title and a visible image.
        assertEquals("夏季防晒全攻略", ((TextView) detail.findViewById(R.id.news_title)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.image).getVisibility());
    }

    @Test
    public void menuOpensPartnerShopsAndSaysWhatIsNotOpen() throws Exception {
        MainActivity main = home();
        Intent jp = menu(main, "精奢名品");
        // Partner-shop cells start a VIEW intent carrying a web address instead of an app screen.
        assertEquals(Intent.ACTION_VIEW, jp.getAction());
        assertEquals("http://jp.store.example", jp.getDataString());
        assertEquals("http://yt.store.example", menu(main, "优淘诚品").getDataString());
        // 在线课程 starts nothing and instead shows a dialog saying the section is not open.
        assertNull(menu(main, "在线课程"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("暂未开放，敬请期待"));
    }

    @Test
    public void storeActivitiesSearchLoadMoreAndOpenFreeProducts() throws Exception {
        View page = activityPage();
        ListView list = page.findViewById(R.id.list);
        waitUntil(() -> ids(list).size() == 10);
        // the next page fails (the server answers 404); the retry asks for it again
        offline();
        loadMore(list);
        online();
        loadMore(list);
        // The 13 ids show that the retried page came back once, with no gap and no repeated row.
        expectIds(list, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13);
        // exactly 10 match: the extra page asked for keeps the keyword and brings nothing
        ((TextView) page.findViewById(R.id.search_edit)).setText("满");
        page.findViewById(R.id.search).performClick();
        expectIds(list, 1, 2, 4, 5, 7, 8, 10, 11, 12, 13);
        loadMore(list);
        // After the extra page is asked for, the list is compared once, since nothing new is
        // expected to arrive.
        assertEquals(Arrays.asList(1, 2, 4, 5, 7, 8, 10, 11, 12, 13), ids(list));
        ((TextView) page.findViewById(R.id.search_edit)).setText("免费");
        page.findViewById(R.id.search).performClick();
        // The keyword 免费 matches activities 3, 6 and 9; tapping row 0 opens the free products of
        // activity 3, here product 10.
        expectIds(list, 3, 6, 9);
        list.performItemClick(null, 0, 0);
        FreeProductActivity free = open(nextStarted());
        AdapterView<?> grid = free.findViewById(R.id.load_more_grid_view);
        expectIds(grid, 10);
        assertTrue(row(grid, 0).startsWith("牛奶身体乳"));
    }

    @Test
    public void storeActivityRowListsTheProductsOfItsKind() throws Exception {
        ListView list = activityPage().findViewById(R.id.list);
        waitUntil(() -> ids(list).size() == 10);
        list.performItemClick(null, 0, 0); // 满200减30 护肤专场, 美丽时光 朝阳大悦城店
        FreeProductActivity products = open(nextStarted());
        AdapterView<?> grid = products.findViewById(R.id.load_more_grid_view);
        expectIds(grid, 1);
        assertEquals("满减", ((TextView) products.findViewById(R.id.title)).getText().toString());
        // The product list of a 满减 activity is titled with that kind, and its rows hide the free
        // price.
        assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.free_price).getVisibility());
    }

    @Test
    public void salonPromotionListsShowTheirOwnKind() throws Exception {
        MainActivity main = home();
        ListView nearby = main.findViewById(R.id.main_list);
        // Position 3 of the nearby list is salon 1, as in the first test.
        nearby.getAdapter().getView(3, null, nearby).performClick();
        MeiRongYDetailActivity salon = open(nextStarted()); // 美丽时光 朝阳大悦城店
        salon.findViewById(R.id.manzeng).performClick();
        expectIds(list(open(nextStarted())), 2);
        salon.findViewById(R.id.manjian).performClick();
        expectIds(list(open(nextStarted())), 1);
        salon.findViewById(R.id.mianfeizengsong).performClick();
        FreeProductActivity free = open(nextStarted());
        // Each promotion button opens a list of that kind only: manzeng lists 2, manjian 1, and
        // free gifts list product 3.
        expectIds(free.findViewById(R.id.load_more_grid_view), 3);
    }

    @Test
    public void productListAsksForTheFailedPageAgain() throws Exception {
        home().findViewById(R.id.new_sale).performClick();
        ListView list = list(open(nextStarted()));
        waitUntil(() -> ids(list).size() == 10);
        offline();
        loadMore(list);
        online();
        retry(list);
        // After a failed loadMore, retry must ask for page 2 again and bring the eleventh product.
        waitUntil(() -> ids(list).size() == 11);
    }

    @Test
    public void listOfNoKnownTypeCanBePulledToRefresh() throws Exception {
        // TYPE_RECOMMAND matches no list kind, so a pull to refresh must leave the list empty
        // without failing.
        ListActivity list = start(ListActivity.class, new Intent().putExtra("type", ListActivity.TYPE_RECOMMAND));
        pullDown(list.findViewById(R.id.load_more_list_view_ptr_frame));
        settle();
        assertTrue(ids(list(list)).isEmpty());
    }

    @Test
    public void careCategoryListsOnlyTheLatestCategoryAndRetriesItsPage() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.location).performClick();
        pickArea("全部");
        ListWithGridActivity care = open(menu(main, "身体护理"));
        ListView list = list(care);
        AdapterView<?> grid = care.findViewById(R.id.cate_grid);
        expectIds(list, 11, 2, 6);
        // another category tapped before the pull's reply: the reply is not listed under it
        pullDown(care.findViewById(R.id.load_more_list_view_ptr_frame));
        grid.performItemClick(null, 2, 2);
        // The list is first awaited non-empty, then settled, so a late reply to the pull would
        // already be shown before the exact check.
        waitUntil(() -> !ids(list).isEmpty());
        settle();
        assertEquals(Arrays.asList(2, 7), ids(list));
        offline();
        grid.performItemClick(null, 0, 0);
        settle();
        online();
        retry(list);
        // Going back to the first category while offline fails; retry must then load that
        // category's page, 11, 2, 6.
        expectIds(list, 11, 2, 6);
    }

    @Test
    public void beauticiansAskForTheFailedPageAgainAndShowNoRowOfTheOldArea() throws Exception {
        SiftListActivity beauts = open(menu(home(), "美容师"));
        ListView list = list(beauts);
        expectIds(list, 11, 12, 13, 1, 2, 3, 4, 5, 6, 7);
        offline();
        loadMore(list);
        online();
        retry(list);
        expectIds(list, 11, 12, 13, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
        // the new area's reply is slow: until it comes, no row of the old area is left to tap
        try (ServerSocket slow = new ServerSocket(0)) {
            RequestUtils.BASE_URL = "http://127.0.0.1:" + slow.getLocalPort() + "/beauty";
            beauts.findViewById(R.id.area_select).performClick();
            pickRow(0);
            list.getChildAt(0).performClick();
            // Tapping while the reply is pending must not act on an old row: only one child view
            // is left.
            assertEquals(1, list.getChildCount());
        }
    }

    @Test
    public void industryNewsAsksForTheFailedPageAgain() throws Exception {
        ListView list = list(open(menu(home(), "行业资讯")));
        waitUntil(() -> items(list).size() == 10);
        offline();
        loadMore(list);
        online();
        retry(list);
        waitUntil(() -> items(list).size() == 12);
    }

    @Test
    public void freeProductsAskForTheFailedPageAgain() throws Exception {
        offline();
        FreeProductActivity free = start(FreeProductActivity.class,
                new Intent().putExtra("type", 7).putExtra("salonId", 1).putExtra("couponOrd", 3));
        online();
        retry(free.getWindow().getDecorView());
        expectIds(free.findViewById(R.id.load_more_grid_view), 3);
    }

    // ---- helpers

    private MainActivity home() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        // The nearby list gets its adapter only after loading, so a non-null adapter marks the
        // home screen as ready.
        waitUntil(() -> ((ListView) main.findViewById(R.id.main_list)).getAdapter() != null);
        return main;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) throws Exception {
        // T comes from the caller's assignment; if it names another class than the intent's
        // component, the cast fails where the result is used.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() runs the activity through create, start and resume with the intent, and settle()
        // then lets its first loads finish.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /** The 活动 tab's page of store activities. */
    private View activityPage() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.activity).performClick();
        settle();
        // Advancing the main looper by three seconds runs tasks posted with a delay up to then,
        // before page 0 of the view pager is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return ((ViewGroup) main.findViewById(R.id.viewPager)).getChildAt(0);
    }

    /** Taps the home menu cell with this label; returns what it started. */
    private static Intent menu(Activity main, String label) {
        // The label TextView is found by id and text; if no cell has that label, find returns null
        // and the next line throws.
        View text = find(main.getWindow().getDecorView(), v -> v.getId() == R.id.item_text
                && label.equals(((TextView) v).getText().toString()));
        ((View) text.getParent()).findViewById(R.id.item_image).performClick();
        return nextStarted();
    }

    private static ListActivity search(SearchActivity search, int category, String keyword) throws Exception {
        // Category 0 skips the category popup, for search screens whose type is already fixed.
        if (category != 0) {
            search.findViewById(R.id.select_category).performClick();
            popup().findViewById(category).performClick();
        }
        ((TextView) search.findViewById(R.id.search_edit)).setText(keyword);
        search.findViewById(R.id.search_button).performClick();
        return open(nextStarted());
    }

    private static View popup() {
        // Only the latest popup window is reachable, so each popup must be reopened before its
        // next use.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps the area cell with this name in the home place popup. */
    private static void pickArea(String area) throws Exception {
        AdapterView<?> grid = popup().findViewById(R.id.area_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Area items are compared with equals against the name, so the grid items are strings.
            if (area.equals(grid.getAdapter().getItem(i))) {
                // The click goes to the text view inside a freshly built cell view, not to
                // performItemClick; if no item matches, the test fails.
                grid.getAdapter().getView(i, null, grid).findViewById(R.id.text).performClick();
                settle();
                return;
            }
        }
        fail("no area " + area);
    }

    private static void pickRow(int position) throws Exception {
        pickRow(R.id.list, position);
    }

    private static void pickRow(int listId, int position) throws Exception {
        AdapterView<?> list = popup().findViewById(listId);
        // A fresh row view is built for the click, and the position doubles as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    private static String name(ListView list, int position) {
        // City rows are cast to TextView, so each row view itself holds the city or letter text.
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    private static void clickRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name(list, i).equals(text)) {
                // The click goes to a freshly built row view, so it reaches whatever click
                // listener the adapter sets on the row.
                list.getAdapter().getView(i, null, list).performClick();
                return;
            }
        }
        fail("no row " + text);
    }

    private static TextView tab(ViewGroup tabs, String time) {
        // Matching on time plus a newline keeps "6:00" from matching the "16:00" tab, whose text
        // starts with "16:00\n".
        return (TextView) find(tabs, v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith(time + "\n"));
    }

    private static void clickText(View root, String text) {
        // contentEquals compares the characters whatever CharSequence type the view holds; if no
        // view matches, find returns null and the click throws.
        find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText())).performClick();
    }

    private static View find(View view, java.util.function.Predicate<View> match) {
        // Depth-first search in child order that returns the first view matching, the root
        // included, or null.
        if (match.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static ListView list(Activity activity) {
        // The list screens share the view id R.id.list.
        return activity.findViewById(R.id.list);
    }

    /** Taps the list's load-more footer. */
    private static void loadMore(ListView list) throws Exception {
        ListAdapter adapter = list.getAdapter();
        // The footer is the last adapter position; getView builds it afresh, and its click asks
        // for the next page or repeats a failed one.
        adapter.getView(adapter.getCount() - 1, null, list).performClick();
        settle();
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> items(AdapterView<?> list) {
        List<T> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Null items and View items, such as footer rows, are skipped so only model items are
            // counted.
            if (item != null && !(item instanceof View)) out.add((T) item);
        }
        return out;
    }

    /** The ids of the listed salons, beauticians, products, services or activities, in order. */
    private static List<Integer> ids(AdapterView<?> list) {
        List<Integer> ids = new ArrayList<>();
        for (Object o : items(list)) {
            // Items of any other type add no id, so they never show up in comparisons.
            if (o instanceof MeiRongY) ids.add(((MeiRongY) o).salonId);
            else if (o instanceof MeiRongShi) ids.add(((MeiRongShi) o).beautId);
            else if (o instanceof MeiRongcp) ids.add(((MeiRongcp) o).productId);
            else if (o instanceof MeirongService) ids.add(((MeirongService) o).serviceId);
            else if (o instanceof ActivityModel) ids.add(((ActivityModel) o).activId);
        }
        return ids;
    }

    private static void expectIds(AdapterView<?> list, Integer... expected) throws Exception {
        try {
            // waitUntil ends with an AssertionError on timeout; the catch repeats the check as
            // assertEquals so a failure shows expected and actual ids.
            waitUntil(() -> ids(list).equals(Arrays.asList(expected)));
        } catch (AssertionError timedOut) {
            assertEquals(Arrays.asList(expected), ids(list));
        }
    }

    /** The texts of the row as the adapter draws it. */
    private static String row(AdapterView<?> list, int position) {
        // The row is built freshly by the adapter, so its text matches the item even when the row
        // is off screen.
        return texts(list.getAdapter().getView(position, null, list));
    }

    private static List<Integer> sorted(List<Integer> ids) {
        // Sorting in place in natural order is enough, because ids() builds a new list on each
        // call.
        ids.sort(null);
        return ids;
    }
}
