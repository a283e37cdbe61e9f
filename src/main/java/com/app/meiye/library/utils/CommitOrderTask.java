/*
 * Submits an order to the server as a blocking form POST, reports the outcome through a
 * RequestCallBack, then runs an optional follow-up Runnable. run builds the form from the locally
 * stored user and the CommitOrder, sends it with OkHttp, and reads a JSON envelope whose ok flag
 * picks success or failure. Because execute blocks the calling thread, run belongs on a background
 * thread such as an executor.
 */
package com.app.meiye.library.utils;

import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.manager.LocalUserManager;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.CommitOrder;
import com.app.meiye.library.logic.request.model.OrderResponse;
import com.app.meiye.library.logic.request.model.User;
import com.app.meiye.library.logic.request.requestModel.RequestResult;
import com.google.gson.Gson;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONObject;

public class CommitOrderTask implements Runnable {
    /**
     * Created anew inside each run, so tasks share no client or connection pool.
     */
    OkHttpClient clinet;
    RequestCallBack callBack;
    private Runnable excuteAfterDone;
    private CommitOrder order;

    public CommitOrderTask(RequestCallBack callBack , CommitOrder order , Runnable excuteAfterDone) {
        this.callBack = callBack;
        this.excuteAfterDone = excuteAfterDone;
        this.order = order;
    }

    @Override
    public void run() {
        String url = RequestUtils.formatUrl("order", "orderService");

        // Requires a logged-in user: a null user makes the first add throw before the try, so no
        // callback fires and excuteAfterDone is skipped.
        User user = LocalUserManager.getInstance().getLocalUser();

        // Order fields are turned into text with "" + value, so a null object field is sent as the
        // literal text null; joinCartId, like telephone and token, is added without that
        // conversion.
        FormEncodingBuilder builder = new FormEncodingBuilder()
                .add("telephone", user.telephone)
                .add("userId", "" + user.userId)
                .add("token", user.token)
                .add("getType", "1")
                .add("productId","" + order.productId)
                .add("joinCartId", order.joincartId)  // 购物车id
                .add("salonId",""+order.salonId)   // 美容院id
                .add("recMode",""+order.recMode)   // 收货方式
                .add("recAddrId",""+order.recAddrId)  // 收货地址id
                .add("selSalonId",""+order.selSalonId) // 自取美容院id
                .add("selSalonNm",""+order.selSalonNm)  // 自取美容院名
                .add("selfTime","" + order.selfTime)  // 自取时间
                .add("selfPerson",""+order.selfPerson)  // 自取人
                .add("selfTelephone",""+order.selfTelephone)  // 自取人手机号
                .add("couponId",""+order.couponId)  // 优惠卷id
                .add("couponInfo",""+order.couponInfo+"")
                .add("upoints",""+order.upoints)  // 使用积分数量
                .add("isReduce",""+order.isReduce)  // 是否使用满减
                .add("reduceFull",""+order.reduceFull+"")  // 满减--满额
                .add("reduceMount",""+order.reduceMount+"")  // 满减--减额
                .add("isLargess",""+order.isLargess)  // 是否使用满赠
                .add("largessFull",""+order.largessFull+"")  // 满赠--满额
                .add("largessVant",""+order.largessVant)   // 满赠--赠送数量
                .add("isFree",""+order.isFree)
                .add("price",""+order.price)  // 商品活动价
                .add("count",""+order.count)   // 购买数量
                .add("totalMnt",""+order.totalMnt+"")  // 总价
                .add("totalCoupon",""+order.totalCoupon+"");  // 应付


        final RequestBody body = builder.build();

        // Any exception from the call or from parsing is reported as PARSE_ERROR with code 0.
        try {
            clinet = new OkHttpClient();
            // The address is BASE_URL followed by the path that formatUrl builds from "order" and
            // "orderService".
            final Request request = new Request.Builder()
                    .url(String.format("%s%s", RequestUtils.BASE_URL , url))
                    .post(body)
                    .build();
            Response response = clinet.newCall(request).execute();
            String reponseString = response.body().string();
            int code = response.code();
            // Only a 200 response is parsed; returnCode, ok and message are copied from the
            // envelope, with missing keys falling back to 0, false and an empty string.
            if (code == 200) {
                JSONObject resultJson = new JSONObject(reponseString);
                RequestResult result = new RequestResult();
                result.resultCode = resultJson.optInt("returnCode");
                result.result = resultJson.optBoolean("ok");
                result.message = resultJson.optString("message");
                if (result.result) {
                    Gson gson = new Gson();
                    // optString returns a JSON object under res as its text, which Gson then
                    // parses; if res is missing, the empty string makes Gson return null, and that
                    // null goes to onRequestSuccess.
                    OrderResponse orderResponse = gson.fromJson(resultJson.optString("res") , OrderResponse.class);
                    // If the callback itself throws, the catch below reports that exception again
                    // through onRequestFailed.
                    callBack.onRequestSuccess(orderResponse ,  false);
                } else {
                    // A rejection by the server is reported as NETWORK_ERROR with the HTTP code,
                    // here 200, and the server's message; returnCode is not passed on.
                    callBack.onRequestFailed(RequestUtils.ErrorType.NETWORK_ERROR, code, result.message, false);
                }
            } else {
                // Any status other than 200 reaches the caller with that status and an empty
                // message.
                callBack.onRequestFailed(RequestUtils.ErrorType.NETWORK_ERROR, code, "", false);
            }
        } catch (Exception e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
        // Runs after either callback, also when an exception was thrown.
        if (excuteAfterDone != null) {
            excuteAfterDone.run();
        }
    }
}
