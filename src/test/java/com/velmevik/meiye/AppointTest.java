/*
 * Drives the appointment flows end to end under Robolectric: booking from the main tab, from a
 * service, from a beautician or by purchase, then listing, cancelling, paying, rating and deleting
 * appointments in 我的预约. Each test signs in, starts a screen, and clicks views by id or by their
 * text. Every screen the app launches is followed through open(), which checks the class of the
 * next started intent and builds that activity from it. back() hands a finished child's result
 * code and intent to its parent, so picks made on child screens reach the form. Rows are found by
 * waiting for a laid-out child whose text contains a marker, so checks run only after the lists
 * have filled.
 */
package com.velmevik.meiye;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.model.AppointModel;
import com.app.meiye.library.view.SettingItem;
import com.velmevik.meiye.activity.AppointOrderActivity;
import com.velmevik.meiye.activity.AppointOrderDetailActivity;
import com.velmevik.meiye.activity.BuyServiceActivity;
import com.velmevik.meiye.activity.CancelAppointActivity;
import com.velmevik.meiye.activity.CommentActivity;
import com.velmevik.meiye.activity.CommentAppointOrderActivity;
import com.velmevik.meiye.activity.ListActivity;
import com.velmevik.meiye.activity.MainActivity;
import com.velmevik.meiye.activity.PayActivity;
import com.velmevik.meiye.activity.SearchActivity;
import com.velmevik.meiye.activity.SelectServiceActivity;
import com.velmevik.meiye.activity.ServiceActivity;
import com.velmevik.meiye.activity.ServiceDetailActivity;
import com.velmevik.meiye.activity.SiftListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Appointment jobs J31-J38. A tall screen, so every row of the lists is laid out. */
@Config(qualifiers = "h2000dp")
public class AppointTest extends AppTestBase {

    /** J31: the booking tab, each pick through its own screen, 上门 with the area popup; it shows in 我的预约. */
    @Test
    public void bookFromTab() throws Exception {
        login();
        MainActivity main = start(MainActivity.class, null);
        // R.id.order switches the main screen to the booking form, and settle() runs before any
        // form row is clicked.
        main.findViewById(R.id.order).performClick();
        settle();
        main.findViewById(R.id.select_meirongy).performClick();
        // The salon pick goes through a search first; the search term narrows the salon list
        // before a branch is chosen.
        SearchActivity search = open(SearchActivity.class);
        ((EditText) search.findViewById(R.id.search_edit)).setText("清颜");
        search.findViewById(R.id.search_button).performClick();
        ListActivity salons = open(ListActivity.class);
        // Picking a branch finishes the list screen. Its result must then be passed to search and
        // search's result to main, in that order, so the salon name lands on the form.
        clickRow(salons, R.id.list, "东直门店", null);
        back(salons, search);
        back(search, main);
        // The form shows only the salon name, while the booked row later shows it as name(branch).
        assertEquals("清颜SPA", item(main, R.id.select_meirongy).getContent());
        main.findViewById(R.id.select_meirongshi).performClick();
        ListActivity beauts = open(ListActivity.class);
        // The beautician is picked through the row's 预约 label rather than by a plain row click.
        clickRow(beauts, R.id.list, "张敏", "预约");
        back(beauts, main);
        assertEquals("张敏", item(main, R.id.select_meirongshi).getContent());
        // the salon's own 面部护理 services
        main.findViewById(R.id.select_service).performClick();
        SelectServiceActivity select = open(SelectServiceActivity.class);
        select.findViewById(R.id.face_care).performClick();
        ServiceActivity services = open(ServiceActivity.class);
        ViewGroup grid = services.findViewById(R.id.load_more_grid_view);
        // row() waits until the grid holds 美白祛斑, so the absence check on the next line runs on a
        // filled grid rather than one still loading.
        row(grid, "美白祛斑");
        assertFalse(texts(grid).contains("补水保湿"));
        clickRow(services, R.id.load_more_grid_view, "美白祛斑", null);
        back(services, select);
        back(select, main);
        assertEquals("美白祛斑", item(main, R.id.select_service).getContent());
        main.findViewById(R.id.select_time).performClick();
        // The time popup is confirmed with whatever it preselects; no time is picked by hand.
        clickText(popup().getContentView(), "确定");
        // goto_home chooses 上门, which needs an area from the popup plus a street and a detail
        // address before booking succeeds.
        main.findViewById(R.id.goto_home).performClick();
        main.findViewById(R.id.selelct_area).performClick();
        popup().getContentView().findViewById(R.id.confirm).performClick();
        edit(main, R.id.select_street, "望京街道");
        edit(main, R.id.select_detail_address, "望京SOHO");
        edit(main, R.id.contact, "13812345678");
        main.findViewById(R.id.confirm_appoint).performClick();
        assertToast("预约成功！");
        AppointOrderActivity orders = open(AppointOrderActivity.class);
        // The new booking is looked up in tab 0 by salon(branch). Its text must join the
        // beautician and the service type with a newline, and run street and detail address
        // together with no separator.
        String row = texts(row(list(orders, 0), "清颜SPA(东直门店)"));
        assertTrue(row, row.contains("张敏\n服务类型: 上门服务") && row.contains("美白祛斑") && row.contains("望京街道望京SOHO"));
        // the picks are cleared after booking
        assertEquals("", item(main, R.id.select_meirongy).getContent());
    }

    /** J31b from a service's 预约, with the form's refusals: phone missing or wrong, no time, 接送 without address. */
    @Test
    public void bookServiceFromDetailAndRefusals() throws Exception {
        login();
        // The main screen is built by its own controller, so the intent that the service's 预约
        // starts can be delivered to it with newIntent, as a running main screen would receive it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ServiceDetailActivity service = start(ServiceDetailActivity.class, new Intent().putExtra("serviceId", 1));
        // 预约 is only clicked once the service has loaded, which the shown name signals.
        waitUntil(() -> ((TextView) service.findViewById(R.id.service_name)).getText().length() > 0);
        service.findViewById(R.id.make_apoint).performClick();
        controller.newIntent(nextStarted());
        // The service is set from the intent, while the salon comes from the service's salon; both
        // are awaited together.
        waitUntil(() -> "补水保湿".equals(item(main, R.id.select_service).getContent())
                && item(main, R.id.select_meirongy).getContent().startsWith("美丽时光"));
        View confirm = main.findViewById(R.id.confirm_appoint);
        // The refusals follow the form's order of checks: an empty phone first, then a 10-digit
        // one, then a missing time, then 接送 without an address. Each fix exposes the next refusal.
        confirm.performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        edit(main, R.id.contact, "1381234567");
        confirm.performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        edit(main, R.id.contact, "13812345678");
        confirm.performClick();
        assertEquals("请选择服务时间", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.select_time).performClick();
        clickText(popup().getContentView(), "确定");
        // goto_pickup (接送) needs address fields the test leaves empty; switching to goto_shop is
        // what lets the booking through.
        main.findViewById(R.id.goto_pickup).performClick();
        confirm.performClick();
        assertEquals("必填信息不能为空", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.goto_shop).performClick();
        confirm.performClick();
        assertToast("预约成功！");
        AppointOrderActivity orders = open(AppointOrderActivity.class);
        // A 到店 booking starts as 等待到店, unlike the purchase flow, whose row waits for payment.
        String row = texts(row(list(orders, 0), "补水保湿"));
        assertTrue(row, row.startsWith("美丽时光(朝阳大悦城店)\n等待到店") && row.contains("服务类型: 到店服务"));
    }

    /** J32: a service's 购买 books and goes to payment; unpaid, the appointment waits for payment. */
    @Test
    public void buyService() throws Exception {
        login();
        ServiceDetailActivity service = start(ServiceDetailActivity.class, new Intent().putExtra("serviceId", 2));
        waitUntil(() -> ((TextView) service.findViewById(R.id.service_name)).getText().length() > 0);
        service.findViewById(R.id.buy_now).performClick();
        BuyServiceActivity buy = open(BuyServiceActivity.class);
        // The salon is filled in from the service after the form opens, hence the wait before the
        // time and phone are set.
        waitUntil(() -> item(buy, R.id.select_meirongy).getContent().startsWith("美丽时光"));
        buy.findViewById(R.id.select_time).performClick();
        clickText(popup().getContentView(), "确定");
        edit(buy, R.id.contact, "13812345678");
        buy.findViewById(R.id.confirm_appoint).performClick();
        PayActivity pay = open(PayActivity.class);
        // The total is service 2's price, shown with a full-width yen sign, a space and two
        // decimals.
        assertEquals("￥ 298.00", ((TextView) pay.findViewById(R.id.total_price)).getText().toString());
        // Payment is expected to fail here. The pay screen must stay open for another try, and the
        // appointment remains 待付款 with 付款 and 取消订单.
        pay.findViewById(R.id.confirm_pay).performClick();
        assertToast("支付失败");
        assertFalse(pay.isFinishing());
        // A fresh list screen is started, so it shows the current server state rather than an
        // earlier load.
        AppointOrderActivity orders = start(AppointOrderActivity.class, null);
        String row = texts(row(list(orders, 0), "美白祛斑"));
        assertTrue(row, row.contains("待付款") && row.contains("付款\n取消订单"));
    }

    /** J33: a beautician's 预约 opens the form with salon and beautician set; a service is required. */
    @Test
    public void bookBeautician() throws Exception {
        login();
        // With type 2 the list shows beauticians; the 预约 label in 李敏's row opens the booking form.
        SiftListActivity beauts = start(SiftListActivity.class, new Intent().putExtra("type", 2));
        clickRow(beauts, R.id.list, "李敏", "预约");
        BuyServiceActivity buy = open(BuyServiceActivity.class);
        waitUntil(() -> buy.findViewById(R.id.select_meirongy) != null);
        // The salon name is not in the beautician row; it is filled from the beautician's salon.
        assertEquals("美丽时光", item(buy, R.id.select_meirongy).getContent());
        assertEquals("李敏", item(buy, R.id.select_meirongshi).getContent());
        buy.findViewById(R.id.select_time).performClick();
        clickText(popup().getContentView(), "确定");
        edit(buy, R.id.contact, "13812345678");
        buy.findViewById(R.id.confirm_appoint).performClick();
        // Salon, beautician, time and phone are all set but no service, so the form refuses and
        // stays open.
        assertEquals("请选择服务项目", ShadowToast.getTextOfLatestToast());
        buy.findViewById(R.id.select_service).performClick();
        SelectServiceActivity select = open(SelectServiceActivity.class);
        select.findViewById(R.id.face_care).performClick();
        ServiceActivity services = open(ServiceActivity.class);
        clickRow(services, R.id.load_more_grid_view, "补水保湿", null);
        back(services, select);
        back(select, buy);
        buy.findViewById(R.id.confirm_appoint).performClick();
        assertToast("预约成功！");
        // Unlike the main-tab form, a successful booking finishes BuyServiceActivity.
        assertTrue(buy.isFinishing());
        AppointOrderActivity orders = open(AppointOrderActivity.class);
        String row = texts(row(list(orders, 0), "等待到店"));
        // The row text begins with salon(branch), status, service and beautician, each on its own
        // line.
        assertTrue(row, row.startsWith("美丽时光(朝阳大悦城店)\n等待到店\n补水保湿\n李敏"));
    }

    /** J33: the form needs the beautician's salon: when that fails it says so; when it comes after the screen went to the background, the form is there on return. */
    @Test
    public void beauticianFormWhenTheSalonFailsOrComesLate() throws Exception {
        login();
        SiftListActivity beauts = start(SiftListActivity.class, new Intent().putExtra("type", 2));
        clickRow(beauts, R.id.list, "李敏", "预约");
        // The form's intent is kept rather than opened, so the same intent can start the form
        // twice: once offline and once online.
        Intent form = nextStarted();
        offline();
        // Offline, the salon lookup fails and the form reports 加载失败 instead of filling its rows.
        start(BuyServiceActivity.class, form);
        assertToast("加载失败");
        online();
        // The activity is built step by step rather than with setup(), so its lifecycle can be
        // moved on between the request and the reply.
        ActivityController<BuyServiceActivity> later = Robolectric.buildActivity(BuyServiceActivity.class, form).create().start().resume();
        later.pause().saveInstanceState(new Bundle()).stop(); // before the reply is handled
        // The reply is handled here, while the form is stopped and its state already saved.
        settle();
        // Back in front, the fields must hold the salon and beautician that the reply delivered.
        later.restart().start().resume();
        settle();
        assertEquals("美丽时光", item(later.get(), R.id.select_meirongy).getContent());
        assertEquals("李敏", item(later.get(), R.id.select_meirongshi).getContent());
    }

    /** J34: both tabs with their buttons by state; a closed one's detail. */
    @Test
    public void listsAndDetail() throws Exception {
        login();
        AppointOrderActivity orders = start(AppointOrderActivity.class, null);
        // Tab 0 holds ongoing appointments and tab 1 finished ones. The checks pin the buttons for
        // each state: 待付款 gets 付款 and 取消订单, 等待到店 gets 联系美容院 and 取消订单, and 已关闭 gets only 删除订单.
        ListView going = list(orders, 0), done = list(orders, 1);
        assertTrue(texts(row(going, "朝阳大悦城店")).contains("待付款\n补水保湿\n李敏\n服务类型: 到店服务\n预约服务时间: 2024-06-01 14:00\n付款\n取消订单"));
        assertTrue(texts(row(going, "三里屯店")).contains("等待到店") && texts(row(going, "三里屯店")).endsWith("联系美容院\n取消订单\n"));
        // The row text ends with its buttons, each followed by a newline, so endsWith checks both
        // the last line before them and that no further button follows.
        assertTrue(texts(row(going, "望京店")).endsWith("望京SOHO T1 1201\n联系美容院\n"));
        assertTrue(texts(row(done, "朝阳公园店")).endsWith("评价订单\n联系美容院\n"));
        assertTrue(texts(row(done, "五道口店")).contains("已取消"));
        View closed = row(done, "公主坟店");
        assertTrue(texts(closed).contains("已关闭"));
        assertTrue(texts(closed).endsWith("删除订单\n"));
        // with no network the detail does not load, and its service row opens nothing
        offline();
        closed.performClick();
        // Offline, the detail screen opens but loads nothing, so its service row has no service to
        // open and no intent is started.
        open(AppointOrderDetailActivity.class).findViewById(R.id.service_layout).performClick();
        assertNull(nextStarted());
        online();
        // Online, the same row opens a detail that loads. Its service row then starts a screen
        // with serviceId 12, the service of the closed appointment.
        closed.performClick();
        AppointOrderDetailActivity detail = open(AppointOrderDetailActivity.class);
        waitUntil(() -> texts(detail.getWindow().getDecorView()).contains("已关闭"));
        String shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("到店服务") && shown.contains("清颜SPA(公主坟店)") && shown.contains("黄芳")
                && shown.contains("基础护理") && shown.contains("删除订单"));
        detail.findViewById(R.id.service_layout).performClick();
        assertEquals(12, nextStarted().getIntExtra("serviceId", 0));
    }

    /** J35/J36: cancelled on another phone while this one pays: the stale 取消订单 says why not, and back from paying the buttons follow the reloaded state. */
    @Test
    public void detailOfAnAppointmentCancelledElsewhere() throws Exception {
        login();
        AppointOrderActivity orders = start(AppointOrderActivity.class, null);
        row(list(orders, 0), "朝阳大悦城店").performClick();
        AppointOrderDetailActivity detail = open(AppointOrderDetailActivity.class);
        View root = detail.getWindow().getDecorView();
        waitUntil(() -> texts(root).contains("等待付款"));
        clickText(root, "付款");
        // The pay intent is kept so that a result can be handed back after the appointment has
        // been cancelled from outside.
        Intent pay = ShoppingTest.waitStarted(PayActivity.class);
        AppointModel model = detail.getIntent().getParcelableExtra("data");
        // The cancel goes straight through the request layer with the appointment's subsId, as
        // another phone would send it, while the detail still shows the old state.
        ShoppingTest.call(cb -> RequestInstance.cancelAppoint(model.subsId, "行程有变", cb));
        // The stale 取消订单 still opens the reason screen. Confirming a reason must be refused with
        // 当前预约不能取消, and the screen stays open.
        clickText(root, "取消订单");
        CancelAppointActivity cancel = open(CancelAppointActivity.class);
        clickRow(cancel, R.id.list, "其它", null);
        cancel.findViewById(R.id.right_btn).performClick();
        assertToast("当前预约不能取消");
        assertFalse(cancel.isFinishing());
        // Returning from payment with result code 1 makes the detail reload. Its buttons then
        // follow the cancelled state: only 删除订单, and the second button is gone.
        shadowOf(detail).receiveResult(pay, 1, null);
        waitUntil(() -> texts(root).contains("已取消"));
        assertEquals("删除订单", ((TextView) detail.findViewById(R.id.detail_button_1)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.detail_button_2).getVisibility());
    }

    /** J35: cancel with a reason; the appointment leaves 进行中 and shows as 已取消. */
    @Test
    public void cancel() throws Exception {
        login();
        AppointOrderActivity orders = start(AppointOrderActivity.class, null);
        // 三里屯店 is 等待到店 in tab 0, so its row carries 取消订单.
        clickText(row(list(orders, 0), "三里屯店"), "取消订单");
        CancelAppointActivity cancel = open(CancelAppointActivity.class);
        // Confirming before any reason is chosen is refused, and the screen stays.
        cancel.findViewById(R.id.right_btn).performClick();
        assertEquals("请选择取消原因", ShadowToast.getTextOfLatestToast());
        clickRow(cancel, R.id.list, "我临时有事", null);
        cancel.findViewById(R.id.right_btn).performClick();
        assertToast("取消订单成功");
        // The chosen reason is returned to the caller in the reason extra of the result intent.
        assertEquals("我临时有事", shadowOf(cancel).getResultIntent().getStringExtra("reason"));
        // A new list screen shows the move: the appointment is in tab 1 as 已取消 and no longer in
        // tab 0.
        AppointOrderActivity again = start(AppointOrderActivity.class, null);
        assertTrue(texts(row(list(again, 1), "三里屯店")).contains("已取消"));
        assertFalse(texts(list(again, 0)).contains("三里屯店"));
    }

    /** J36: 付款 goes to PayActivity with the service price; unpaid, the screen stays for another try. */
    @Test
    public void pay() throws Exception {
        login();
        AppointOrderActivity orders = start(AppointOrderActivity.class, null);
        clickText(row(list(orders, 0), "朝阳大悦城店"), "付款");
        PayActivity pay = open(PayActivity.class);
        // 168.00 is the price of the 补水保湿 service booked at 朝阳大悦城店, shown with two decimals.
        assertEquals("￥ 168.00", ((TextView) pay.findViewById(R.id.total_price)).getText().toString());
        pay.findViewById(R.id.confirm_pay).performClick();
        assertToast("支付失败");
        assertFalse(pay.isFinishing());
    }

    /** J37: rating counts in the salon's and the beautician's reviews. */
    @Test
    public void rate() throws Exception {
        login();
        AppointOrderActivity orders = start(AppointOrderActivity.class, null);
        clickText(row(list(orders, 1), "朝阳公园店"), "评价订单");
        CommentAppointOrderActivity comment = open(CommentAppointOrderActivity.class);
        comment.findViewById(R.id.star14).performClick();
        comment.findViewById(R.id.star25).performClick();
        ((EditText) comment.findViewById(R.id.edit_text1)).setText("环境很好");
        ((EditText) comment.findViewById(R.id.edit_text2)).setText("手法专业");
        comment.findViewById(R.id.service_check1).performClick();
        comment.findViewById(R.id.confirm).performClick();
        assertToast("评价成功");
        // The salon's list (objId 5, objType 1) and the beautician's list (objId 11, objType 2)
        // must each show their text, so one rating reaches both.
        CommentActivity salon = start(CommentActivity.class, new Intent().putExtra("objId", 5).putExtra("objType", 1));
        waitUntil(() -> texts(salon.getWindow().getDecorView()).contains("环境很好"));
        CommentActivity beaut = start(CommentActivity.class, new Intent().putExtra("objId", 11).putExtra("objType", 2));
        waitUntil(() -> texts(beaut.getWindow().getDecorView()).contains("手法专业"));
    }

    /** J38: deleting a closed appointment removes it from the list. */
    @Test
    public void delete() throws Exception {
        login();
        AppointOrderActivity orders = start(AppointOrderActivity.class, null);
        ListView done = list(orders, 1);
        clickText(row(done, "公主坟店"), "删除订单");
        // Deleting asks for confirmation first; the dialog's ok button sends the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertToast("删除订单成功");
        // The list refreshes in place: 五道口店 stays and 公主坟店 goes.
        waitUntil(() -> texts(done).contains("五道口店") && !texts(done).contains("公主坟店"));
    }

    /** J34: after a failed first load, the footer's retry loads the first page. */
    @Test
    public void retryLoadsTheFirstPage() throws Exception {
        login();
        // The screen starts offline, so the first page fails and the footer offers a retry.
        offline();
        AppointOrderActivity orders = start(AppointOrderActivity.class, null);
        ListView list = list(orders, 0);
        // The footer is the adapter's last item, built fresh with getView. Tapping it once online
        // must load page one, as shown when the 三里屯店 row appears.
        View retry = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        waitUntil(() -> texts(retry).contains("加载失败，点击加载更多"));
        online();
        retry.performClick();
        row(list, "三里屯店");
    }

    // --- helpers

    private static SettingItem item(Activity a, int id) {
        return (SettingItem) a.findViewById(id);
    }

    /**
     * Each form field is a SettingItem row whose editable part has the id content_edit; the text
     * is set there, not on the row.
     */
    private static void edit(Activity a, int id, String text) {
        ((EditText) a.findViewById(id).findViewById(R.id.content_edit)).setText(text);
    }

    /** Waits for the toast; on a time-out, shows the latest toast instead. */
    private static void assertToast(String text) throws Exception {
        try {
            // startsWith also accepts a toast that adds words after the expected text.
            // String.valueOf turns a missing toast into "null", so the check itself never throws.
            waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(text));
        } catch (AssertionError e) {
            // This runs when the wait gives up with an AssertionError, so the failure names both
            // the expected toast and the latest one.
            assertEquals(text, ShadowToast.getTextOfLatestToast());
        }
    }

    /** Builds the screen the app just started, as the system would. */
    private static <T extends Activity> T open(Class<T> cls) throws Exception {
        // peek leaves the intent queued for nextStarted() to take. The class check then fails the
        // test if the app started a different screen.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = nextStarted();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return start(cls, next);
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private static void back(Activity child, Activity parent) throws Exception {
        // The child must have called finish. Its own starting intent, result code and result
        // intent go to the parent as the system would deliver them, and settle() lets the parent
        // act on them.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }

    /** The list of a tab of 我的预约. */
    private static ListView list(AppointOrderActivity a, int tab) {
        ViewGroup pager = a.findViewById(R.id.viewPager);
        // The tab index selects the pager's child directly, so both pages must be attached as
        // children.
        return (ListView) pager.getChildAt(tab).findViewById(R.id.list);
    }

    /** Waits for the row (or grid cell) that shows the text. */
    private static View row(ViewGroup list, String text) throws Exception {
        View[] found = new View[1];
        waitUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                // Only children already laid out are scanned, which is why the class asks for a
                // tall screen. The found[0] guard keeps the first match across polls.
                if (found[0] == null && texts(list.getChildAt(i)).contains(text)) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Clicks the row that shows text, or the view with the label in it. */
    private static void clickRow(Activity a, int listId, String text, String label) throws Exception {
        View row = row(a.findViewById(listId), text);
        // A null label clicks the whole row; otherwise the view inside the row whose text equals
        // the label, such as a 预约 button, is clicked.
        if (label == null) row.performClick();
        else clickText(row, label);
        settle();
    }

    private static PopupWindow popup() {
        PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup most recently shown by the app must still be showing before its content is
        // used.
        assertTrue(pw.isShowing());
        return pw;
    }

    private static void clickText(View root, String text) {
        View v = find(root, text);
        assertNotNull(text, v);
        v.performClick();
    }

    private static View find(View v, String text) {
        // Matches only a TextView whose whole text equals the target, styled text included. The
        // search is depth-first, so the first match in child order wins.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
