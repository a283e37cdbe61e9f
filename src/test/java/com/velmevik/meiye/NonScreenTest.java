/*
 * Checks the app's non-screen pieces one per test under Robolectric: the push content provider,
 * the chat product message's encode and Parcel round trips and its display in a conversation,
 * image uploads, order commit on a dead connection, Volley image decoding, the local cart's
 * persistence, picture-list getters on four models, Parcel round trips of two models, and the MD5
 * helper. Each test leans on helpers inherited from AppTestBase, such as waitUntil, start,
 * nextStarted, texts, login and offline. The only state carried between steps is the CartManager
 * singleton, which the cart test clears by reflection so a fresh instance must reload the cart.
 */
package com.velmevik.meiye;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.Utils.Utils;
import com.app.meiye.library.logic.manager.CartManager;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.Apprise;
import com.app.meiye.library.logic.request.model.CommitOrder;
import com.app.meiye.library.logic.request.model.IndustDetail;
import com.app.meiye.library.logic.request.model.MeiRongcp;
import com.app.meiye.library.logic.request.model.MeirongProductDetail;
import com.app.meiye.library.logic.request.model.MeirongShiDetail;
import com.app.meiye.library.logic.request.model.OrderModel;
import com.app.meiye.library.logic.request.model.ServiceDetail;
import com.app.meiye.library.utils.CommitOrderTask;
import com.app.meiye.library.utils.UploadImageUtils;
import com.crossbow.volley.toolbox.NetworkImageLoader;
import com.squareup.okhttp.internal.Util;
import com.velmevik.meiye.JPush.PushProviderData;
import com.velmevik.meiye.activity.coversation.ProductMessageContentView;

import io.rong.imkit.ConversationActivity;
import io.rong.imkit.RongIM;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The parts that are not screens: push store, IM product message, image upload, order commit, Volley loader, local cart, models. */
public class NonScreenTest extends AppTestBase {

    @Test
    public void pushProviderStoresMessagesNewestFirst() throws Exception {
        // Going through the ContentResolver rather than the provider object means the provider has
        // to be reachable through CONTENT_URI's authority.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = PushProviderData.UserTableMetaData.CONTENT_URI;
        // Two rows are inserted in order; the query below must return the second one first, which
        // is how newest-first ordering is checked.
        for (String text : new String[]{"第一条", "第二条"}) {
            ContentValues values = new ContentValues();
            values.put(PushProviderData.UserTableMetaData.USER_NAME, PHONE);
            values.put(PushProviderData.UserTableMetaData.MESSAGE, text);
            values.put(PushProviderData.UserTableMetaData.DATE, System.currentTimeMillis());
            // Each insert must answer with a Uri under the table Uri, i.e. CONTENT_URI followed by
            // a slash and more path.
            assertTrue(resolver.insert(uri, values).toString().startsWith(uri + "/"));
        }
        // Null projection, selection and sort order leave the ordering to the provider's own
        // default, so the reversed order asserted below is the provider's choice.
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("第二条", c.getString(c.getColumnIndex(PushProviderData.UserTableMetaData.MESSAGE)));
            c.moveToNext();
            assertEquals("第一条", c.getString(c.getColumnIndex(PushProviderData.UserTableMetaData.MESSAGE)));
        }
    }

    @Test
    public void productMessageEncodesParcelsAndShowsInConversation() throws Exception {
        // The image sits under BASE_IAMGE_URL so the conversation view can later fetch it and show
        // a bitmap.
        String img = RequestUtils.BASE_IAMGE_URL + "/img/prod1.png";
        ProductMessageContentView message = ProductMessageContentView.getInstance(img, "玫瑰精油", "99.00");
        // The message is rebuilt from its encoded bytes first, and that copy is then sent through
        // a Parcel, so both serialisations must keep name, image and price.
        ProductMessageContentView decoded = new ProductMessageContentView(message.encode());
        assertEquals("玫瑰精油", decoded.getName());
        assertEquals(img, decoded.getImg());
        Parcel parcel = Parcel.obtain();
        decoded.writeToParcel(parcel, 0);
        // Rewinding to position 0 lets CREATOR read from the start what writeToParcel just wrote;
        // without it the read would begin past the data.
        parcel.setDataPosition(0);
        assertEquals("99.00", ProductMessageContentView.CREATOR.createFromParcel(parcel).getPrice());

        // The message goes to the same number the private chat is then opened with, so that
        // conversation holds it.
        message.sendTo("010-88886666");
        RongIM.getInstance().startPrivateChat(RuntimeEnvironment.getApplication(), "010-88886666", "美丽人生");
        // startPrivateChat only fires an intent; nextStarted takes it and start launches the
        // conversation screen from it.
        Activity chat = start(ConversationActivity.class, nextStarted());
        String shown = texts(chat.getWindow().getDecorView());
        // Title, product name and price must appear on consecutive lines in that order, the price
        // after a yen sign and a space.
        assertTrue(shown, shown.contains("美丽人生\n玫瑰精油\n￥ 99.00"));
        final ImageView image = (ImageView) chat.findViewById(R.id.icm_img);
        // The product icon loads asynchronously, so the test polls until the ImageView holds a
        // BitmapDrawable.
        waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void uploadImagesPostsEachFileInOrder() throws Exception {
        // The empty file is refused by the server: its URL is left out, the others keep their order.
        byte[][] files = {{1, 2, 3}, {}, {4, 5, 6, 7}};
        // paths keeps the array order, so below URL 0 maps to file 0 and URL 1 to file 2, since
        // the empty middle file produces no URL.
        ArrayList<String> paths = new ArrayList<>();
        for (byte[] bytes : files) {
            File f = File.createTempFile("pic", ".jpg");
            Files.write(f.toPath(), bytes);
            paths.add(f.getPath());
        }
        final List<String> urls = new CopyOnWriteArrayList<>();
        // The callback's list is appended whole; the wait for exactly two URLs shows the empty
        // file was dropped rather than failing the batch.
        new UploadImageUtils().uploadImages(paths, 3, 3, all -> urls.addAll(all));
        waitUntil(() -> urls.size() == 2);
        for (int i = 0; i < 2; i++) {
            // Downloading each returned path through formatImageUrl and comparing bytes proves the
            // server stored exactly what was sent: i = 0 checks files[0], i = 1 checks files[2].
            try (InputStream in = new URL(RequestUtils.formatImageUrl(urls.get(i))).openStream()) {
                assertArrayEquals(files[i * 2], readAll(in));
            }
        }
        // The list starts with one entry so retainAll against the callback's list can only empty
        // it if the callback runs, and it is asserted with no wait, so an empty path list must be
        // answered before uploadImages returns.
        final List<String> none = new ArrayList<>(Arrays.asList("x"));
        new UploadImageUtils().uploadImages(new ArrayList<String>(), 3, 3, all -> none.retainAll(all));
        assertTrue(none.isEmpty());
        // the server cannot be reached: the caller still hears back, with no URL
        offline();
        final List<List<String>> heard = new CopyOnWriteArrayList<>();
        // The one-file sub-list is copied into its own ArrayList; heard::add records each
        // delivery, and exactly one empty delivery is expected.
        new UploadImageUtils().uploadImages(new ArrayList<>(paths.subList(0, 1)), 3, 3, heard::add);
        waitUntil(() -> heard.size() == 1);
        assertTrue(heard.get(0).isEmpty());
    }

    @Test
    public void commitOrderReportsAFailedConnectionAndRunsItsHook() throws Exception {
        // Logging in before going offline leaves the connection as the only cause of the failure.
        login();
        offline();
        final List<Object> heard = new ArrayList<>();
        new CommitOrderTask(new RequestCallBack() {
            public void onRequestSuccess(Object o, boolean more) { heard.add(o); }
            public void onRequestFailed(RequestUtils.ErrorType e, int code, String msg, boolean more) { heard.add(e); }
        }, new CommitOrder(), () -> heard.add("done")).run();
        // A dead connection surfaces as PARSE_ERROR through onRequestFailed, and the hook runs
        // after that callback, not instead of it.
        assertEquals(Arrays.asList(RequestUtils.ErrorType.PARSE_ERROR, "done"), heard);
    }

    @Test
    public void networkImageLoaderDecodesRgb565() throws Exception {
        // A fresh queue for this test alone; it is stopped at the end so its dispatcher threads do
        // not outlive the test.
        RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
        final HashMap<String, Bitmap> cache = new HashMap<>();
        // A HashMap-backed ImageCache lets the test count what the loader stored after the fetch.
        NetworkImageLoader loader = new NetworkImageLoader(queue, new ImageLoader.ImageCache() {
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
        final ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        loader.get(RequestUtils.BASE_IAMGE_URL + "/img/prod1.png", ImageLoader.getImageListener(view, 0, 0));
        // ImageLoader hands out responses in batches, 100 ms after the first.
        waitUntil(() -> {
            // Each poll advances the paused main looper by 100 ms, so the loader's delayed
            // delivery to the listener can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return view.getDrawable() instanceof BitmapDrawable;
        });
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The bitmap must be decoded as RGB_565, at the served image's width of 120, and exactly
        // one entry must land in the cache.
        assertEquals(Bitmap.Config.RGB_565, bitmap.getConfig());
        assertEquals(120, bitmap.getWidth());
        assertEquals(1, cache.size());
        queue.stop();
    }

    @Test
    public void cartManagerKeepsCartAcrossRestart() throws Exception {
        // Products are told apart by productId alone: the reload below finds one built with only
        // id 7.
        MeiRongcp a = new MeiRongcp();
        a.productId = 7;
        a.productName = "玫瑰精油";
        MeiRongcp b = new MeiRongcp();
        b.productId = 8;
        CartManager cart = CartManager.getInstance();
        cart.setContext(RuntimeEnvironment.getApplication());
        cart.addCart(a);
        cart.addCart(b);
        // b is removed before the instance is dropped, so only a may be found after the reload.
        cart.remove(b);
        assertTrue(cart.contains(a));
        assertFalse(cart.contains(b));
        cart.destory();

        // Clearing the private static manager field makes the next getInstance build a new
        // instance, which must reload the cart rather than reuse memory.
        Field manager = CartManager.class.getDeclaredField("manager");
        manager.setAccessible(true);
        manager.set(null, null);
        cart = CartManager.getInstance();
        cart.setContext(RuntimeEnvironment.getApplication());
        MeiRongcp same = new MeiRongcp();
        same.productId = 7;
        // A new MeiRongcp carrying only productId 7 is found, so contains matches by id and the
        // cart survived the new instance.
        assertTrue(cart.contains(same));
        assertFalse(cart.contains(b));
        // The singleton is cleared again so later tests get a fresh instance instead of this one
        // and its context.
        manager.set(null, null);
    }

    @Test
    public void pictureListsKeepTheLastPathOnEveryCall() throws Exception {
        // Each model declares its own getPicUrls, so the method is looked up by reflection per
        // class and the same inputs are run through all four.
        for (Class<?> model : new Class<?>[]{Apprise.class, IndustDetail.class, MeirongShiDetail.class, MeirongProductDetail.class}) {
            for (String pics : new String[]{"/a.png", "/a.png,/b.png"}) {
                // Gson sets the comma-joined string straight into the picUrls field without
                // calling a setter.
                Object parsed = new Gson().fromJson("{\"picUrls\":\"" + pics + "\"}", model); // as the request layer parses it
                Method getPicUrls = model.getMethod("getPicUrls");
                // The second identical assertion checks a repeated call: "/a.png,/b.png" must give
                // [/a.png, /b.png] both times, neither losing nor duplicating entries.
                assertEquals(model.getSimpleName(), Arrays.asList(pics.split(",")), getPicUrls.invoke(parsed));
                assertEquals(model.getSimpleName(), Arrays.asList(pics.split(",")), getPicUrls.invoke(parsed));
            }
        }
    }

    @Test
    public void parcelledServiceAndOrderKeepFollowStateAndCourier() {
        ServiceDetail service = new ServiceDetail();
        service.isConcern = 1;
        OrderModel order = new OrderModel();
        order.postCode = "YT9876543210";
        order.postNo = "yuantong";
        order.salonName = "美丽时光";
        Parcel parcel = Parcel.obtain();
        // Both objects are written back to back into one Parcel and read back in the same order,
        // so each CREATOR must consume exactly what its writeToParcel wrote or the OrderModel read
        // would be misaligned.
        service.writeToParcel(parcel, 0);
        order.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(1, ServiceDetail.CREATOR.createFromParcel(parcel).isConcern);
        OrderModel read = OrderModel.CREATOR.createFromParcel(parcel);
        // The three courier and salon fields are joined into one string so a single assertion
        // covers all of them.
        assertEquals("YT9876543210 yuantong 美丽时光", read.postCode + " " + read.postNo + " " + read.salonName);
    }

    @Test
    public void md5HelperGivesTheHexDigestThePasswordsUse() {
        // Utils.MD5 must give the same hexadecimal MD5 digest as OkHttp's md5Hex for the test
        // password.
        assertEquals(Util.md5Hex(PASSWORD), Utils.MD5(PASSWORD));
    }

    static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until read returns -1; the 4096-byte buffer is never empty, so a 0 return cannot
        // end the loop early.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
