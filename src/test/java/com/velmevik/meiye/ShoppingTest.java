/*
 * Drives shopping and order flows through real activities under Robolectric against the test
 * server: product detail to cart, the cart tab, checkout with coupons, points and delivery
 * choices, the order tabs, payment, after-sales and reviews. Server state is read back through the
 * app's own RequestInstance calls, which call() turns from callbacks into values by polling
 * waitUntil, so each test checks both what the screen shows and what the server kept. Screens are
 * started with start(), the intents they fire are drained with next() or waitStarted(), and picker
 * screens are answered by feeding their result intents back with receiveResult. capture() adds an
 * OkHttp interceptor to RequestUtils' static client to record posted form bodies.
 */
package com.velmevik.meiye;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;

import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.manager.LocalUserManager;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.*;
import com.app.meiye.library.utils.CommitOrderTask;
import com.squareup.okhttp.OkHttpClient;
import com.velmevik.meiye.Model.PayParams;
import com.velmevik.meiye.activity.*;
import com.velmevik.meiye.view.CartItem;

import cn.beecloud.BCPay;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shopping and orders (J39-J49) against the backend replacement, logged in as the seed user. */
public class ShoppingTest extends AppTestBase {

    @Test
    public void addToCartShowsItInTheCartTab() throws Exception {
        login();
        // The main screen is running before the add, so the MainActivity intent the product screen
        // fires afterwards reaches an existing instance through newIntent.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MeirongCPDetailActivity product = startProduct(1);
        product.findViewById(R.id.add_cart).performClick();
        // add_cart first asks for confirmation; dialogOk presses the dialog's ok button and
        // settles.
        dialogOk();
        waitUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // Delivers the intent the product screen started after adding to the running main screen,
        // which must then show the cart tab's list.
        main.newIntent(next(MainActivity.class));
        ListView list = cartList(main.get());
        assertEquals(1, count(list));
        String shown = texts(row(list, 0));
        // The row must show both the product name and its salon's name.
        assertTrue(shown, shown.contains("焕颜修护霜") && shown.contains("美丽时光(朝阳大悦城店)"));
        assertEquals(1, cart().size());
    }

    @Test
    public void buyNowOpensCheckoutWithThatItem() throws Exception {
        login();
        MeirongCPDetailActivity product = startProduct(4);
        product.findViewById(R.id.buy_now).performClick();
        dialogOk();
        // The order is generated asynchronously, so the test waits for its toast before taking the
        // checkout intent.
        waitUntil(() -> "正在生成订单".equals(ShadowToast.getTextOfLatestToast()));
        ConfirmCartActivity confirm = start(ConfirmCartActivity.class, next(ConfirmCartActivity.class));
        String shown = texts(confirm.getWindow().getDecorView());
        // 328.00 is product 4's price, the same figure that turns 336 into 664 in the cart test.
        assertTrue(shown, shown.contains("牛奶身体乳") && shown.contains("合计  ￥328.00"));
    }

    @Test
    public void cartSelectsCountsChecksOutAndDeletes() throws Exception {
        login();
        addToCart(1);
        addToCart(4);
        addToCart(2);
        View cartTab = cartTab();
        ListView list = (ListView) cartTab.findViewById(R.id.cart_list);
        TextView total = (TextView) ((View) cartTab.findViewById(R.id.operate_btn).getParent()).findViewById(R.id.price);
        assertTrue(texts(row(list, 1)).contains("丝绒哑光口红")); // grouped: salon 1's two, then salon 2's
        // Checking row 0 and pressing jia makes its count 2: 2 x 168.00 = 336.00, so product 1
        // costs 168.00.
        row(list, 0).findViewById(R.id.check).performClick();
        row(list, 0).findViewById(R.id.jia).performClick();
        assertEquals("2", text(row(list, 0), R.id.number));
        assertEquals("￥ 336.00", total.getText().toString());
        // salon_check on row 2 selects all of salon 2's rows, adding product 4's 328.00: 336 + 328
        // = 664.
        row(list, 2).findViewById(R.id.salon_check).performClick();
        assertEquals("￥ 664.00", total.getText().toString());
        ((View) total.getParent()).findViewById(R.id.check).performClick(); // select all
        // Select all adds the remaining row, product 2 at 228.00: 664 + 228 = 892.
        assertEquals("￥ 892.00", total.getText().toString());
        cartTab.findViewById(R.id.operate_btn).performClick();
        // Outside edit mode operate_btn checks out, passing all three selected rows under the list
        // extra.
        assertEquals(3, next(ConfirmCartActivity.class).getParcelableArrayListExtra("list").size());
        // The salon area opens the salon detail for salon 2 and the name opens the product detail
        // for product 4, both taken from row 2.
        row(list, 2).findViewById(R.id.salon_layout).performClick();
        assertEquals(2, ((MeiRongY) next(MeiRongYDetailActivity.class).getParcelableExtra("data")).salonId);
        row(list, 2).findViewById(R.id.name).performClick();
        assertEquals(4, ((MeiRongcp) next(MeirongCPDetailActivity.class).getParcelableExtra("meirongcp")).productId);
        // edit mode: delete one row, then the selected ones
        cartTab.findViewById(R.id.right_btn).performClick();
        // In edit mode operate_btn switches from checkout to delete.
        assertEquals("删除", text(cartTab, R.id.operate_btn));
        // Deleting a single row needs the dialog confirmed; the server cart then holds 2 rows.
        row(list, 2).findViewById(R.id.delete).performClick();
        dialogOk();
        waitUntil(() -> count(list) == 2);
        assertEquals(2, cart().size());
        // operate_btn now deletes every row still selected, emptying both the list and the server
        // cart.
        cartTab.findViewById(R.id.operate_btn).performClick();
        dialogOk();
        waitUntil(() -> count(list) == 0);
        assertTrue(cart().isEmpty());
        addToCart(1);
        // deleteCart by joinCartId removes the row on the server directly, and cart() reads the
        // list back to confirm.
        int joinCartId = cart().get(0).joinCartId;
        call(cb -> RequestInstance.deleteCart(joinCartId, cb));
        assertTrue(cart().isEmpty());
    }

    @Test
    public void cartRowDeletedAfterARefreshAndCartLeftWhileLoading() throws Exception {
        login();
        addToCart(1);
        addToCart(4);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.cart).performClick();
        ListView list = cartList(main.get());
        ((View) list.getParent().getParent()).findViewById(R.id.right_btn).performClick();
        row(list, 1).findViewById(R.id.delete).performClick(); // 牛奶身体乳
        addToCart(2); // the cart gains an item of salon 1; the screen refreshes under the dialog
        // Resuming reloads the cart while the delete dialog is still open; the new salon 1 item
        // shifts rows, so the clicked position no longer holds the product whose delete was asked
        // for.
        main.pause().resume();
        waitUntil(() -> count(list) == 3);
        dialogOk();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        List<CartModel> left = cart();
        assertEquals(2, left.size());
        // Product 4, the one clicked before the refresh, is gone and the two others remain, so the
        // delete acts on the chosen product rather than whatever now sits at row 1.
        assertTrue(left.stream().noneMatch(c -> c.productId == 4));
        // the screen goes away before the cart it asked for arrives
        main.pause().resume().pause().stop().destroy();
        settle();
    }

    @Test
    public void checkoutAppliesCouponAndPointsAndPaysTheRest() throws Exception {
        loginWithAddress();
        addToCart(1);
        addToCart(1);
        addToCart(4);
        ConfirmCartActivity confirm = checkout();
        View root = confirm.getWindow().getDecorView();
        assertTrue(texts(root).contains("望京SOHO T1 1201")); // the default address
        assertTotals(root, "30.00", "634.00"); // 336 of salon 1 is over 200: 30 off
        // The first CartItem in content is salon 1's block, the one the coupon and points apply
        // to.
        CartItem salon1 = (CartItem) ((ViewGroup) confirm.findViewById(R.id.content)).getChildAt(0);
        salon1.findViewById(R.id.select_coupon).performClick();
        Intent pick = next(CouponActivity.class);
        // The coupon picker is asked for salon 1 only, which is why salon 3's coupon is left out
        // below.
        assertEquals(1, pick.getIntExtra("salonId", 0));
        CouponActivity coupons = start(CouponActivity.class, pick);
        // The pager creates its pages on the first frame, so the coupon list does not exist before
        // it.
        frame();
        ListView couponList = (ListView) ((ViewPager) coupons.findViewById(R.id.viewPager)).getChildAt(0).findViewById(R.id.list);
        waitUntil(() -> count(couponList) > 0);
        settle();
        assertEquals(1, count(couponList)); // only salon 1's coupon, not salon 3's
        row(couponList, 0).performClick();
        // Clicking the coupon sets the picker's result; receiveResult hands that intent to
        // checkout with result code 1, as if the picker had returned.
        shadowOf(confirm).receiveResult(pick, 1, shadowOf(coupons).getResultIntent());
        View couponTick = salon1.findViewById(R.id.discharge_check), pointsTick = salon1.findViewById(R.id.jifen_check);
        couponTick.performClick();
        // The coupon adds 20.00 to the 30.00 already off: 664 - 50 = 614; unticking returns to
        // 30.00 off.
        assertTotals(root, "50.00", "614.00");
        couponTick.performClick();
        assertTotals(root, "30.00", "634.00");
        couponTick.performClick();
        pointsTick.performClick(); // clears the coupon; 336 points (the cap) = 3.36
        assertFalse(couponTick.isSelected());
        // 30.00 + 3.36 = 33.36 off, and 664.00 - 33.36 = 630.64 to pay.
        assertTotals(root, "33.36", "630.64");
        pointsTick.performClick();
        assertTotals(root, "30.00", "634.00");
        // Points are ticked again so the committed order carries the 630.64 total.
        pointsTick.performClick();
        confirm.findViewById(R.id.confirm_btn).performClick();
        // The order commit is asynchronous and the pay screen starts only after it, so the test
        // waits for the intent.
        Intent pay = waitStarted(PayActivity.class);
        // billTotalFee is in cents: 630.64 x 100 = 63064.
        assertEquals(63064, ((PayParams) pay.getParcelableExtra("params")).billTotalFee.intValue());
        assertTrue(texts(start(PayActivity.class, pay).getWindow().getDecorView()).contains("￥ 630.64"));
        double owed = 0;
        // Orders with id above 8 are taken as the ones this checkout created; their haveToPay
        // values must add up to the 630.64 charged across salons.
        for (OrderModel o : orders(1, -1)) if (o.orderId > 8) owed += detail(o.orderId).haveToPay;
        assertEquals(630.64, owed, 0.001);
        // A successful checkout leaves the server cart empty; the coupon query afterwards still
        // returns one entry.
        assertTrue(cart().isEmpty());
        assertEquals(1, ((List<?>) call(cb -> RequestInstance.requestCouponList(1, 1, 1, cb))).size());
    }

    @Test
    public void checkoutPaysTheCentsAndNothingWhenAnOrderIsRefused() throws Exception {
        loginWithAddress();
        addToCart(3);
        ConfirmCartActivity confirm = checkout();
        confirm.findViewById(R.id.jifen_check).performClick(); // 68 points, 0.68 off
        // 68 points, one per whole yuan of the 68.00 total at 0.01 each: 68.00 - 0.68 = 67.32.
        assertEquals("合计  ￥67.32", text(confirm.getWindow().getDecorView(), R.id.true_price));
        // the other address is picked, then deleted on another phone
        AddressModel other = LocalUserManager.getInstance().getAddressList().stream().filter(a -> a.isDefault == 0).findFirst().get();
        confirm.findViewById(R.id.address_layout).performClick();
        shadowOf(confirm).receiveResult(next(AddressListActivity.class), 1, new Intent().putExtra("address", other));
        // The picked address is removed on the server while the checkout screen still holds it.
        assertEquals("", call(cb -> RequestInstance.deleteAddress(other.recAddrId, cb)));
        confirm.findViewById(R.id.confirm_btn).performClick();
        // The commit is refused with the choose-an-address toast; no success toast and no started
        // screen follow, so no pay screen opens.
        waitUntil(() -> ShadowToast.showedToast("请选择收货地址"));
        settle();
        assertFalse(ShadowToast.showedToast("提交成功"));
        assertNull(nextStarted());
        // on the default address it goes through, charged to the cent
        confirm.findViewById(R.id.address_layout).performClick();
        Intent pick = next(AddressListActivity.class);
        // Choosing the default address again through the picker's result makes the same commit
        // succeed.
        shadowOf(confirm).receiveResult(pick, 1, new Intent().putExtra("address", LocalUserManager.getInstance().getDefaultAddress()));
        confirm.findViewById(R.id.confirm_btn).performClick();
        Intent pay = waitStarted(PayActivity.class);
        // 6732 is 67.32 in cents, after the 0.68 points discount.
        assertEquals(6732, ((PayParams) pay.getParcelableExtra("params")).billTotalFee.intValue());
    }

    @Test
    public void checkoutShowsEachTagAndTakesWholePoints() throws Exception {
        loginWithAddress();
        addToCart(6); // 满减
        addToCart(5); // no tag; 108 + 118 = 226 at salon 2
        ConfirmCartActivity confirm = checkout();
        View root = confirm.getWindow().getDecorView();
        // Both products belong to salon 2, so its CartItem is the only child of content.
        CartItem salon2 = (CartItem) ((ViewGroup) confirm.findViewById(R.id.content)).getChildAt(0);
        ListView items = (ListView) salon2.findViewById(R.id.list);
        String shown = texts(items.getChildAt(0)) + texts(items.getChildAt(1)); // the list reuses row views as it measures
        // The tagged product's row shows its tag next to its name; the untagged product shows only
        // its name.
        assertTrue(shown, shown.contains("氨基酸洁面乳") && shown.contains("满减") && shown.contains("薰衣草精油"));
        // 226 points, worth 2.26, are offered for the 226.00 total, so the user's larger balance
        // is cut to the order total.
        assertEquals("226 积分  - 2.26元", text(salon2, R.id.jifen_count) + text(salon2, R.id.jifen_discharge)); // at most the total
        View pointsTick = salon2.findViewById(R.id.jifen_check);
        pointsTick.performClick();
        // 226.00 - 2.26 = 223.74.
        assertEquals("共优惠  ￥2.26 合计  ￥223.74", text(root, R.id.discharge_price) + " " + text(root, R.id.true_price));
        pointsTick.performClick();
        // Ticking and unticking points leaves the local user's balance at 2000.
        assertEquals(2000, LocalUserManager.getInstance().getLocalUser().points);
    }

    @Test
    public void checkoutWithoutAddressIsRefused() throws Exception {
        loginWithAddress();
        // another user without addresses logs in on the same phone
        LocalUserManager lum = LocalUserManager.getInstance();
        User other = call(cb -> lum.requestLogin("13900000000", PASSWORD, cb));
        // The second user is saved as the local user, replacing the first, whose addresses must
        // then leave the local list.
        lum.saveLocalUser(RuntimeEnvironment.getApplication(), other, true);
        waitUntil(() -> lum.getAddressList().isEmpty());
        addToCart(5);
        ConfirmCartActivity confirm = checkout();
        // With no address the address row is hidden.
        assertEquals(View.GONE, confirm.findViewById(R.id.address_layout).getVisibility());
        // delivery to the home is chosen before any address
        confirm.findViewById(R.id.select_send_way).performClick();
        Intent way = next(SelectSendWayActivity.class);
        SelectSendWayActivity send = start(SelectSendWayActivity.class, way);
        send.findViewById(R.id.send_to_home).performClick();
        send.findViewById(R.id.right_btn).performClick();
        shadowOf(confirm).receiveResult(way, 1, shadowOf(send).getResultIntent());
        // The chosen delivery mode shows in the checkout content once the send-way result is
        // delivered.
        assertTrue(texts(confirm.findViewById(R.id.content)).contains("送货到家"));
        confirm.findViewById(R.id.confirm_btn).performClick();
        settle();
        // The commit is refused with the set-an-address toast, and the cart keeps its one row, so
        // no order was created.
        assertEquals("请设置收货地址", ShadowToast.getTextOfLatestToast());
        assertEquals(1, cart().size());
    }

    @Test
    public void selfPickupAtASalonOfTheBrand() throws Exception {
        loginWithAddress();
        addToCart(2);
        ConfirmCartActivity confirm = checkout();
        confirm.findViewById(R.id.select_send_way).performClick();
        Intent way = next(SelectSendWayActivity.class);
        SelectSendWayActivity send = start(SelectSendWayActivity.class, way);
        send.findViewById(R.id.send_self).performClick();
        send.findViewById(R.id.select_address).performClick();
        Intent salons = next(SelfSalonListActivity.class);
        SelfSalonListActivity list = start(SelfSalonListActivity.class, salons);
        ListView salonList = (ListView) list.findViewById(R.id.list);
        waitUntil(() -> count(salonList) == 3); // the brand's (salon 1's) salons in 北京市
        row(salonList, 1).findViewById(R.id.check).performClick(); // 美丽时光(三里屯店)
        // The salon picker's result goes to the send-way screen, not to checkout, since that
        // screen started the picker.
        shadowOf(send).receiveResult(salons, 1, shadowOf(list).getResultIntent());
        send.findViewById(R.id.right_btn).performClick();
        // A pickup salon without a time is refused with the pick-a-time toast and the screen stays
        // open.
        assertEquals("请选择自提时间", ShadowToast.getTextOfLatestToast());
        send.findViewById(R.id.select_time).performClick();
        // The time picker is a popup window; its first child is a bar whose third child confirms
        // the shown time.
        View bar = ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0);
        ((ViewGroup) bar).getChildAt(2).performClick(); // 确定
        ((EditText) send.findViewById(R.id.ziti_name).findViewById(R.id.content_edit)).setText("张小美");
        ((EditText) send.findViewById(R.id.ziti_tel).findViewById(R.id.content_edit)).setText("13800000000");
        send.findViewById(R.id.right_btn).performClick();
        // With salon, time, name and phone set, right_btn finishes the screen and leaves its
        // result for checkout.
        assertTrue(send.isFinishing());
        shadowOf(confirm).receiveResult(way, 1, shadowOf(send).getResultIntent());
        String shown = texts(confirm.findViewById(R.id.content));
        assertTrue(shown, shown.contains("到店自提") && shown.contains("美丽时光(三里屯店)"));
        confirm.findViewById(R.id.confirm_btn).performClick();
        waitStarted(PayActivity.class);
        // orders(8, 2) passes processSt 8 and recMode 2; its first entry is this order, whose
        // detail must carry mode 2, the chosen salon and a pickup time.
        OrderDetail d = detail(orders(8, 2).get(0).orderId);
        assertEquals("2 美丽时光(三里屯店)", d.recMode + " " + d.selSalonNm);
        assertFalse(d.selfTime.isEmpty());
    }

    @Test
    public void ordersByTabWithTheirButtonsAndDetail() throws Exception {
        login();
        AllOrderActivity all = myOrders();
        // Each row is one tab: the number of orders expected, then texts that must appear
        // somewhere in the concatenated rows, e.g. tab 1 holds one order showing its status with
        // the delete and pay buttons.
        String[][] tabs = {
                {"8", "待付款", "待发货", "待收货", "待评价", "交易成功", "已取消", "待自提"},
                {"1", "待付款\n", "删除订单\n付款"},
                {"2", "待发货\n", "申请退款", "待自提\n", "评价订单"},
                {"2", "￥ 168.00\n查看物流\n确认收货", "申请售后\n查看物流\n确认收货"}, // after-sales asked: no 申请售后
                {"1", "待评价\n", "删除订单\n申请售后\n查看物流\n评价订单"},
                {"1", "待自提\n"}};
        for (int t = 0; t < tabs.length; t++) {
            int n = Integer.parseInt(tabs[t][0]);
            // tab waits until the tab's list holds exactly n orders, so a wrong count times out
            // rather than failing on a partial list.
            ListView list = tab(all, t, n);
            StringBuilder shown = new StringBuilder();
            for (int i = 0; i < n; i++) shown.append(texts(row(list, i)));
            for (int k = 1; k < tabs[t].length; k++) assertTrue(shown.toString(), shown.toString().contains(tabs[t][k]));
        }
        // the 待付款 order opens its detail; with no network it does not load, and its phone and chat do nothing
        View toPay = row(tab(all, 1, 1), 0);
        offline();
        toPay.performClick();
        OrderDetailActivity failed = start(OrderDetailActivity.class, next(OrderDetailActivity.class));
        failed.findViewById(R.id.del_phone).performClick();
        failed.findViewById(R.id.online_service).performClick();
        // Offline, the detail does not load and its phone and chat buttons start no screen.
        assertNull(nextStarted());
        online();
        toPay.performClick();
        // Back online, the same click loads the detail with its number, total, contact, item count
        // and pay button.
        OrderDetailActivity detail = start(OrderDetailActivity.class, next(OrderDetailActivity.class));
        String shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("订单编号: 202405010001") && shown.contains("￥ 564.0")
                && shown.contains("联系人：张小美") && shown.contains("共3件商品") && shown.contains("付款"));
    }

    /** Commits an order of one product 5 at the price, as CommitOrderTask does for checkout. */
    private static void commitOrder(String price) {
        CommitOrder order = new CommitOrder();
        order.productId = "5";
        order.price = price;
        order.count = "1";
        order.recAddrId = 1;
        // Empty callbacks and a null hook; run() is called directly on this thread.
        new CommitOrderTask(new RequestCallBack() {
            public void onRequestSuccess(Object o, boolean more) {}
            public void onRequestFailed(RequestUtils.ErrorType e, int code, String msg, boolean more) {}
        }, order, null).run();
    }

    @Test
    public void nextOrderPageAddsOnlyItsOwnOrders() throws Exception {
        login();
        for (int i = 0; i < 3; i++) commitOrder("118"); // 11 orders: two pages
        // The first page shows 10 of the 11 orders.
        ListView list = tab(myOrders(), 0, 10);
        // Position 10 is past the 10 orders, so the adapter returns the load-more footer there.
        list.getAdapter().getView(10, null, list).performClick(); // the load-more footer
        waitUntil(() -> count(list) == 11);
        String first = texts(row(list, 0));
        // The newest order, one product at 118.00, is first, and its nested list holds exactly one
        // item, so loading the second page added no items into orders already shown.
        assertTrue(first, first.contains("共1件商品") && first.contains("￥ 118.00"));
        assertEquals(1, ((ListView) row(list, 0).findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void ordersLoadAgainAfterFailuresAndRefreshOnce() throws Exception {
        login();
        offline();
        // The screen is built offline so the first page load fails.
        ActivityController<AllOrderActivity> all = Robolectric.buildActivity(AllOrderActivity.class).setup();
        frame();
        View page = ((ViewPager) all.get().findViewById(R.id.viewPager)).getChildAt(0);
        ListView list = (ListView) page.findViewById(R.id.list);
        // The footer is the adapter's last item; its text shows the load state.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        waitUntil(() -> texts(footer).contains("加载失败"));
        online();
        footer.performClick(); // the retry loads the first page
        // The load has ended once no loading or failed text remains; tab 0 then holds the 8
        // orders.
        waitUntil(() -> !texts(footer).contains("加载"));
        assertEquals(8, count(list));
        // the session has expired when the screen comes back, so its refresh is refused; logged in
        // again, the retry shows the first page, not the second
        server.reset();
        // Resuming triggers the refresh, which the server refuses after reset, so the footer shows
        // failure again.
        all.pause().resume();
        waitUntil(() -> texts(footer).contains("加载失败"));
        login();
        footer.performClick();
        waitUntil(() -> !texts(footer).contains("加载"));
        // Still 8 after re-login and retry: the retry loaded page one again rather than appending
        // the next page.
        assertEquals(8, count(list));
        // a pull, and the screen comes back before its reply: one refresh
        PtrFrameLayout pull = (PtrFrameLayout) page.findViewById(R.id.load_more_list_view_ptr_frame);
        // Starts a pull refresh at once, and the screen is paused and resumed while its reply is
        // pending.
        pull.autoRefresh(true, 0);
        all.pause().resume();
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the header shows at least 1 s
            return !pull.isRefreshing();
        });
        settle();
        // Still 8 after everything settles, so the pull and the resume produced only one refresh
        // of the list.
        assertEquals(8, count(list));
    }

    @Test
    public void payAnOrderThroughTheBillingStandIn() throws Exception {
        login();
        // Pay on the one unpaid order in tab 1.
        button(row(tab(myOrders(), 1, 1), 0), "付款").performClick();
        Intent bill = waitStarted(PayActivity.class);
        // 564.00 in cents.
        assertEquals(56400, ((PayParams) bill.getParcelableExtra("params")).billTotalFee.intValue());
        PayActivity pay = start(PayActivity.class, bill);
        assertEquals("￥ 564.00", text(pay.getWindow().getDecorView(), R.id.total_price));
        pay.findViewById(R.id.check_wechat).performClick();
        pay.findViewById(R.id.confirm_pay).performClick();
        // With no test result set the payment fails with a toast and the screen stays open.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("支付失败"));
        assertFalse(pay.isFinishing());
        try {
            // setTestResult is static, so the finally block clears it and later tests pay without
            // a preset result.
            BCPay.setTestResult("SUCCESS");
            pay.findViewById(R.id.confirm_pay).performClick();
            waitUntil(pay::isFinishing);
        } finally {
            BCPay.setTestResult(null);
        }
        // A successful payment finishes the screen with result code 1.
        assertEquals(1, shadowOf(pay).getResultCode());
        commitOrder("19.99"); // billed 1999 fen
        // Tab 1 now holds two unpaid orders and the new one is row 0, billed at its exact cents.
        button(row(tab(myOrders(), 1, 2), 0), "付款").performClick();
        assertEquals(1999, ((PayParams) waitStarted(PayActivity.class).getParcelableExtra("params")).billTotalFee.intValue());
    }

    @Test
    public void deleteAndConfirmReceiptFromTheList() throws Exception {
        login();
        AllOrderActivity all = myOrders();
        // Tab 1 holds one order and tab 3 two; both lists are bound before either action.
        ListView toPay = tab(all, 1, 1), toReceive = tab(all, 3, 2);
        button(row(toPay, 0), "删除订单").performClick();
        dialogOk();
        // Waits for both the success toast and the emptied list, so the list was refreshed after
        // the delete.
        waitUntil(() -> "删除订单成功".equals(ShadowToast.getTextOfLatestToast()) && count(toPay) == 0);
        // The server has no processSt 1 orders left.
        assertTrue(orders(1, -1).isEmpty());
        View order3 = row(toReceive, 1);
        assertTrue(texts(order3).contains("悦容坊(国贸店)"));
        button(order3, "确认收货").performClick();
        dialogOk();
        waitUntil(() -> "确认收货成功".equals(ShadowToast.getTextOfLatestToast()) && count(toReceive) == 1);
        // After confirming receipt, order 3 is among the processSt 4 orders and tab 3 keeps one
        // row.
        assertTrue(orders(4, -1).stream().anyMatch(o -> o.orderId == 3));
    }

    @Test
    public void afterSalesNeedsAReasonAndSendsUploadedPhotos() throws Exception {
        login();
        ListView list = tab(myOrders(), 3, 2);
        // Row 1 of tab 3 is order 3, the order checked at the end.
        button(row(list, 1), "申请售后").performClick();
        ApplyServiceActivity apply = start(ApplyServiceActivity.class, next(ApplyServiceActivity.class));
        apply.findViewById(R.id.tuihuo).performClick();
        AfterSaleActivity sale = start(AfterSaleActivity.class, next(AfterSaleActivity.class));
        assertTrue(texts(sale.findViewById(R.id.item1)).contains("退货退款"));
        assertTrue(texts(sale.findViewById(R.id.price)).contains("￥ 624.00"));
        // Capturing starts before the first submit so every body posted to that path is recorded.
        List<String> sent = capture("/order/applyMaintain");
        sale.findViewById(R.id.confirm).performClick();
        waitUntil(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
        // Submitting without a reason fails with a toast and leaves the screen open.
        assertFalse(sale.isFinishing());
        sale.findViewById(R.id.reason).performClick();
        // Confirming the reason popup without changing it sets the reason that appears in the
        // posted body.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.confirm).performClick();
        ((EditText) sale.findViewById(R.id.service_content)).setText("瓶身有裂痕");
        // A missing gallery picture is refused first, then a real photo is added; only the latter
        // is uploaded.
        pickGonePhoto(sale);
        addPhoto(sale);
        sale.findViewById(R.id.confirm).performClick();
        waitUntil(sale::isFinishing);
        // The last captured body is the successful submit.
        String body = sent.get(sent.size() - 1);
        // The form carries the reason, the uploaded photo's server path as a JSON array, and the
        // description.
        assertTrue(body, body.contains("reason=与描述不符") && body.contains("picUrls=[\"/upload/u1.png\"]")
                && body.contains("descripe=瓶身有裂痕"));
        // Order 3 now appears among the processSt 30 orders with maintMode 1.
        assertTrue(orders(30, -1).stream().anyMatch(o -> o.orderId == 3 && o.maintMode == 1));
    }

    @Test
    public void trackAndReviewAReceivedOrder() throws Exception {
        login();
        ListView list = tab(myOrders(), 4, 1);
        button(row(list, 0), "查看物流").performClick();
        WuliuActivity wuliu = start(WuliuActivity.class, next(WuliuActivity.class));
        // The tracking page loads with the order's courier code and tracking number as the type
        // and postid query parameters.
        assertEquals("http://m.kuaidi100.com/index_all.html?type=yuantong&postid=YT9876543210",
                shadowOf((WebView) wuliu.findViewById(R.id.web_view)).getLastLoadedUrl());
        button(row(list, 0), "评价订单").performClick();
        CommentProductActivity comment = start(CommentProductActivity.class, next(CommentProductActivity.class));
        comment.findViewById(R.id.star4).performClick();
        // Four stars reveal the check layout with its quality option.
        assertEquals(View.VISIBLE, comment.findViewById(R.id.check_layout).getVisibility());
        comment.findViewById(R.id.zhiliang_check).performClick();
        ((EditText) comment.findViewById(R.id.edit_text)).setText("很滋润");
        pickGonePhoto(comment);
        addPhoto(comment);
        comment.findViewById(R.id.confirm).performClick();
        waitUntil(comment::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        // The newest review for these request arguments must be this one, carrying the text and
        // the uploaded photo path first.
        List<Apprise> reviews = call(cb -> RequestInstance.requestAppriseList(10, 3, 1, 1, cb));
        Apprise mine = reviews.get(0);
        assertEquals("很滋润", mine.content);
        assertTrue(mine.picUrls, mine.picUrls.startsWith("/upload/u1.png"));
        // Order 4 is now marked reviewed, appriseSt 1.
        assertTrue(orders(5, -1).stream().anyMatch(o -> o.orderId == 4 && o.appriseSt == 1));
    }

    // ---- helpers

    static MeirongCPDetailActivity startProduct(int productId) throws Exception {
        // Only productId is set; the meirongcp extra key is the one the cart's name click uses, as
        // asserted in cartSelectsCountsChecksOutAndDeletes.
        MeiRongcp cp = new MeiRongcp();
        cp.productId = productId;
        cp.productName = "";
        return start(MeirongCPDetailActivity.class, new Intent().putExtra("meirongcp", cp));
    }

    /** Lets the first frame run (pagers make their pages then). */
    static void frame() {
        // Advances the paused main looper by 100 ms so queued layout and pager work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static AllOrderActivity myOrders() throws Exception {
        // Started with a null intent, then one frame so the ViewPager has its pages.
        AllOrderActivity all = start(AllOrderActivity.class, null);
        frame();
        return all;
    }

    /** The decoded form bodies the app posts to this path from now on. */
    static List<String> capture(String path) throws Exception {
        List<String> bodies = new ArrayList<>();
        // client is a private static field on RequestUtils, read by reflection; the interceptor
        // stays on that shared client for the rest of the run.
        Field client = RequestUtils.class.getDeclaredField("client");
        client.setAccessible(true);
        ((OkHttpClient) client.get(null)).interceptors().add(chain -> {
            if (chain.request().urlString().endsWith(path)) {
                Buffer b = new Buffer();
                chain.request().body().writeTo(b);
                // Form bodies encode spaces as +; replacing + before Uri.decode gives readable
                // text, e.g. a+b becomes a b while an encoded %2B still decodes to +.
                bodies.add(Uri.decode(b.readUtf8().replace('+', ' ')));
            }
            // Every request, captured or not, proceeds unchanged.
            return chain.proceed(chain.request());
        });
        return bodies;
    }

    static void loginWithAddress() throws Exception {
        login();
        // The default address arrives after login, so checkout tests wait for it before starting.
        waitUntil(() -> LocalUserManager.getInstance().getDefaultAddress() != null);
    }

    /** The cart tab's list, once it holds the cart. */
    static ListView cartList(MainActivity main) throws Exception {
        // The tab's list is created lazily and filled by a request, so both its existence and a
        // non-empty count are waited for.
        waitUntil(() -> main.findViewById(R.id.cart_list) != null
                && count((ListView) main.findViewById(R.id.cart_list)) > 0);
        return (ListView) main.findViewById(R.id.cart_list);
    }

    static View cartTab() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.cart).performClick();
        // Two parents above the list is the tab root, which holds operate_btn and right_btn.
        return (View) cartList(main).getParent().getParent();
    }

    /** ConfirmCartActivity with the whole cart, as the cart's 结算 starts it. */
    static ConfirmCartActivity checkout() throws Exception {
        // The whole server cart, copied into an ArrayList under the list extra, the same key the
        // cart's checkout puts on its intent.
        return start(ConfirmCartActivity.class, new Intent().putExtra("list", new ArrayList<>(cart())));
    }

    static void assertTotals(View root, String off, String pay) {
        // The total is fixed at 664.00, the 2 x 168 + 328 cart of the coupon test; only discount
        // and pay amount vary.
        assertEquals("总价  ￥664.00 共优惠  ￥" + off + " 合计  ￥" + pay, text(root, R.id.total_price) + " "
                + text(root, R.id.discharge_price) + " " + text(root, R.id.true_price));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list of tab t of 我的订单, once it holds n orders. */
    static ListView tab(AllOrderActivity all, int t, int n) throws Exception {
        ListView list = (ListView) ((ViewPager) all.findViewById(R.id.viewPager)).getChildAt(t).findViewById(R.id.list);
        waitUntil(() -> count(list) == n);
        return list;
    }

    static int count(ListView list) {
        ListAdapter a = list.getAdapter();
        // HeaderViewListAdapter wraps lists with a header or footer, such as the load-more footer;
        // counting the wrapped adapter gives orders only, e.g. 10 rather than 11.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
    }

    /** Row i as the list binds it. */
    static View row(ListView list, int i) {
        // Binding with a null convertView makes a fresh view for position i, independent of what
        // the ListView has laid out.
        return list.getAdapter().getView(i, null, list);
    }

    static Button button(View row, String text) {
        // Searches the four button slots for a visible one with this exact text; hidden slots keep
        // stale text and are skipped.
        for (int id : new int[]{R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4}) {
            Button b = (Button) row.findViewById(id);
            if (b.getVisibility() == View.VISIBLE && b.getText().toString().equals(text)) return b;
        }
        throw new AssertionError("no " + text + " in " + texts(row));
    }

    /** Picks a photo through the grid's add cell, as the gallery answers. */
    static void addPhoto(Activity screen) throws Exception {
        File photo = File.createTempFile("photo", ".png");
        // The file holds the first four bytes of the PNG signature.
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        GridView grid = (GridView) screen.findViewById(R.id.image_grid);
        // Position 0 of the grid is the add cell that launches the gallery picker.
        grid.getAdapter().getView(0, null, grid).performClick();
        shadowOf(screen).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Two grid cells now: the photo and the add cell.
        assertEquals(2, grid.getAdapter().getCount());
    }

    /** Picks a gallery picture that is gone: the media store has no row for its Uri. */
    static void pickGonePhoto(Activity screen) throws Exception {
        GridView grid = (GridView) screen.findViewById(R.id.image_grid);
        grid.getAdapter().getView(0, null, grid).performClick();
        // Id 999 names an image row the media store does not have.
        Uri gone = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 999);
        shadowOf(screen).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(gone));
        assertEquals("未找到图片", ShadowToast.getTextOfLatestToast());
        // The missing image adds nothing: only the add cell remains.
        assertEquals(1, grid.getAdapter().getCount());
    }

    static void dialogOk() throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        settle();
    }

    /** The next started screen of this class (others on the way are skipped). */
    static Intent next(Class<?> cls) {
        // Every intent drained on the way is consumed, so a later next or nextStarted starts after
        // the match.
        for (Intent i = nextStarted(); i != null; i = nextStarted()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        throw new AssertionError("not started: " + cls.getSimpleName());
    }

    static Intent waitStarted(Class<?> cls) throws Exception {
        // Unlike next, this takes the very first started intent after waiting and requires it to
        // be of cls rather than skipping others.
        Intent[] found = new Intent[1];
        waitUntil(() -> (found[0] = nextStarted()) != null);
        assertEquals(cls.getName(), found[0].getComponent().getClassName());
        return found[0];
    }

    /** Runs one of the app's requests; its answer or failure message. */
    @SuppressWarnings("unchecked")
    static <T> T call(Consumer<RequestCallBack> request) throws Exception {
        // One-element arrays act as mutable holders the anonymous callback can write; done marks
        // that either branch ran.
        Object[] out = new Object[1];
        boolean[] done = new boolean[1];
        request.accept(new RequestCallBack() {
            public void onRequestSuccess(Object data, boolean more) { out[0] = data; done[0] = true; }
            // A failure returns its message string in place of data, so callers expecting a model
            // fail on the cast or type check.
            public void onRequestFailed(RequestUtils.ErrorType t, int code, String msg, boolean more) { out[0] = msg; done[0] = true; }
        });
        waitUntil(() -> done[0]);
        return (T) out[0];
    }

    static List<CartModel> cart() throws Exception {
        return call(RequestInstance::requestCartList);
    }

    static List<OrderModel> orders(int processSt, int recMode) throws Exception {
        // Page 1 of orders for the given processSt and recMode, with -1 as the last filter.
        return call(cb -> RequestInstance.requestOrderList(1, processSt, recMode, -1, cb));
    }

    static OrderDetail detail(int orderId) throws Exception {
        return call(cb -> RequestInstance.requestOrderDetail(orderId, cb));
    }

    static void addToCart(int productId) throws Exception {
        // Only productId is set on the detail; the server's answer must be a CartModel for the add
        // to count.
        MeirongProductDetail d = new MeirongProductDetail();
        d.productId = productId;
        assertTrue(call(cb -> RequestInstance.addToCart(d, cb)) instanceof CartModel);
    }
}
