/*
 * Builds the app's form-encoded server requests as static helpers: each method picks an operation
 * code, combines caller arguments with the device location and stored login held by
 * LocalUserManager, and passes the URL, the body, a response class and the caller's
 * RequestCallBack to RequestUtils.doRequest. The methods return nothing and keep no state of their
 * own, so every result or failure reaches the caller only through the callback. Catalogue lookups
 * call the one-argument formatUrl, while account, order, cart, review and booking calls pass a
 * group name such as "user", "order", "joinCart", "apprise" or "subscribe" as well. Most account
 * methods read the stored user's telephone, userId and token without a null check, so they must
 * run only after a user is stored; a few detail lookups check for null and work for guests too.
 * Paged lists send pageNum with a fixed pageSize of 10, except the coupon list.
 */
package com.app.meiye.library.logic.request;

import android.text.TextUtils;

import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.SiftParams;
import com.app.meiye.library.logic.manager.LocalUserManager;
import com.app.meiye.library.logic.request.model.ActivityModel;
import com.app.meiye.library.logic.request.model.AddressModel;
import com.app.meiye.library.logic.request.model.AppointDetail;
import com.app.meiye.library.logic.request.model.AppointModel;
import com.app.meiye.library.logic.request.model.Apprise;
import com.app.meiye.library.logic.request.model.AppriseCount;
import com.app.meiye.library.logic.request.model.CartModel;
import com.app.meiye.library.logic.request.model.CollectModel;
import com.app.meiye.library.logic.request.model.CouponModel;
import com.app.meiye.library.logic.request.model.GuidModel;
import com.app.meiye.library.logic.request.model.ImageListModel;
import com.app.meiye.library.logic.request.model.IndustDetail;
import com.app.meiye.library.logic.request.model.IndustNews;
import com.app.meiye.library.logic.request.model.JifenModel;
import com.app.meiye.library.logic.request.model.MeiRongShi;
import com.app.meiye.library.logic.request.model.MeiRongY;
import com.app.meiye.library.logic.request.model.MeiRongYDetail;
import com.app.meiye.library.logic.request.model.MeiRongcp;
import com.app.meiye.library.logic.request.model.MeirongProductDetail;
import com.app.meiye.library.logic.request.model.MeirongService;
import com.app.meiye.library.logic.request.model.MeirongShiDetail;
import com.app.meiye.library.logic.request.model.MessageModel;
import com.app.meiye.library.logic.request.model.OrderDetail;
import com.app.meiye.library.logic.request.model.OrderModel;
import com.app.meiye.library.logic.request.model.SelfSalon;
import com.app.meiye.library.logic.request.model.ServiceDetail;
import com.app.meiye.library.logic.request.model.User;
import com.app.meiye.library.logic.request.model.YueModel;
import com.google.gson.Gson;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.internal.Util;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 接口请求封装
 */
public class RequestInstance {

    /**
     * 请求美容院列表
     *
     * @param salonId
     * @param siftParams
     * @param pageNum
     * @param callBack
     */
    public static void requestMeirongYList(int salonId, SiftParams siftParams, int pageNum, RequestCallBack callBack) {
        // The salon id chooses the operation: 0 means no particular salon and keeps "listSalons",
        // any other value switches to "otherSalons". Example: salonId 0 gives operation listSalons
        // with an empty salonId field; salonId 12 gives otherSalons with salonId "12".
        String controlCode = "listSalons";

        if (salonId != 0) {
            controlCode = "otherSalons";
        }

        String url = RequestUtils.formatUrl(controlCode);

        FormEncodingBuilder builder = new FormEncodingBuilder();
        // Filter keys go in only when a SiftParams is supplied; with null the body has no distance
        // or ordering keys at all, rather than empty ones. The distance value is made into text by
        // concatenation, and the ordering getters are added as they return.
        if (siftParams != null) {
            builder.add("distance", "" + siftParams.getDistance())
                    .add("distanceOrd", siftParams.getDistanceOrd())
                    .add("appriseOrd", siftParams.getAppriseOrd())
                    .add("priceOrd", siftParams.getPriceOrd())
                    .add("couponOrd", siftParams.getCouponOrd());
        }

        // Every location field calls LocalUserManager.getInstance().getLocation() again, so all
        // four come from whatever location object is current while the body is built. salonId 0 is
        // sent as an empty string, not "0". The numeric coordinates become text by concatenation,
        // and pageSize is fixed at "10".
        RequestBody requestBody = builder.add("salonId", salonId == 0 ? "" : salonId + "")
                .add("city", LocalUserManager.getInstance().getLocation().city)
                .add("areaOrd", LocalUserManager.getInstance().getLocation().region)
                .add("longitude", LocalUserManager.getInstance().getLocation().lon + "")
                .add("latitude", LocalUserManager.getInstance().getLocation().lat + "")
                .add("pageNum", pageNum + "")
                .add("pageSize", "10")
                .build();

        try {
            // doRequest receives the finished URL, the form body, the class the response is to be
            // read into, and the caller's callback; nothing comes back to the caller from this
            // method itself.
            RequestUtils.doRequest(url, requestBody, MeiRongY.class, callBack);
        } catch (IOException e) {
            // An IOException thrown out of doRequest is passed to the same callback as PARSE_ERROR
            // with code 0 and the exception message, so the caller has one failure path to handle.
            // Every method below ends with this same try and catch.
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * 请求美容院列表
     *
     * @param cateCode
     * @param pageNum
     * @param callBack
     */
    public static void requestGridMeirongYList(String cateCode, int pageNum, RequestCallBack callBack) {
        // Lists salons that offer a service type: unlike requestMeirongYList there is no salonId
        // and no SiftParams, and cateCode is sent under the key servTypeCode.
        String controlCode = "salonsServCode";

        String url = RequestUtils.formatUrl(controlCode);
        RequestBody requestBody = new FormEncodingBuilder()
                .add("servTypeCode", cateCode)
                .add("city", LocalUserManager.getInstance().getLocation().city)
                .add("areaOrd", LocalUserManager.getInstance().getLocation().region)
                .add("longitude", LocalUserManager.getInstance().getLocation().lon + "")
                .add("latitude", LocalUserManager.getInstance().getLocation().lat + "")
                .add("pageNum", pageNum + "")
                .add("pageSize", "10")
                .build();

        try {
            // The response is read into MeiRongY, the same class as the plain salon list in
            // requestMeirongYList.
            RequestUtils.doRequest(url, requestBody, MeiRongY.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }


    /**
     * 获取美容院详情
     *
     * @param salonId
     * @param callBack
     */
    public static void requestMeiRongYDetail(int salonId, RequestCallBack callBack) {
        // Salon detail works both for guests and for logged-in users.
        String controlCode = "salonDetail";

        String url = RequestUtils.formatUrl(controlCode);
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // Unlike the account methods below, this checks getLocalUser for null; telephone, userId
        // and token are added only when a user is stored, so a guest request carries only getType
        // and salonId.
        User user = LocalUserManager.getInstance().getLocalUser();
        if (user != null) {
            builder.add("telephone", user.telephone)
                    .add("userId", "" + user.userId)
                    .add("token", user.token);
        }

        // getType is "1" here as in most calls below; salonId 0 turns into an empty string rather
        // than "0".
        RequestBody requestBody = builder.add("getType", "1")
                .add("salonId", salonId == 0 ? "" : salonId + "")
                .build();

        try {
            RequestUtils.doRequest(url, requestBody, MeiRongYDetail.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * 请求化妆产品详情
     *
     * @param productId
     * @param callBack
     */
    public static void requestProductDetail(int productId, RequestCallBack callBack) {
        // Product detail follows the same optional-login pattern as requestMeiRongYDetail.
        String controlCode = "productDetail";

        String url = RequestUtils.formatUrl(controlCode);
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // Credentials are added only if a user is stored; a guest request holds just getType and
        // productId.
        User user = LocalUserManager.getInstance().getLocalUser();
        if (user != null) {
            builder.add("telephone", user.telephone)
                    .add("userId", "" + user.userId)
                    .add("token", user.token);
        }

        // productId is sent as given, so 0 goes out as "0"; only the salonId fields in this class
        // turn 0 into an empty string.
        RequestBody requestBody = builder.add("getType", "1")
                .add("productId", productId + "")
                .build();

        try {
            RequestUtils.doRequest(url, requestBody, MeirongProductDetail.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * 请求美容师列表
     *
     * @param salonId
     * @param pageNum
     * @param siftParams
     * @param callBack
     */
    public static void requestMeiRongShiList(int salonId, int pageNum, SiftParams siftParams, RequestCallBack callBack) {
        // salonId 0 keeps "listBeauts"; any other value selects "listSalonBeauts", and the id is
        // also sent in the body.
        String controlCode = "listBeauts";

        if (salonId != 0) {
            controlCode = "listSalonBeauts";
        }

        String url = RequestUtils.formatUrl(controlCode);
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // Only distance, distanceOrd and appriseOrd are taken from SiftParams here; the price, new
        // and coupon orderings used by the salon and product lists are never sent for beauticians.
        if (siftParams != null) {
            builder.add("distance", "" + siftParams.getDistance())
                    .add("distanceOrd", siftParams.getDistanceOrd())
                    .add("appriseOrd", siftParams.getAppriseOrd());
        }

        // The fixed part of the body matches the salon list, with getType "1" added and the same
        // empty-string rule for salonId 0.
        RequestBody requestBody = builder.add("getType", "1")
                .add("salonId", salonId == 0 ? "" : salonId + "")
                .add("city", LocalUserManager.getInstance().getLocation().city)
                .add("areaOrd", LocalUserManager.getInstance().getLocation().region)
                .add("longitude", LocalUserManager.getInstance().getLocation().lon + "")
                .add("latitude", LocalUserManager.getInstance().getLocation().lat + "")
                .add("pageNum", pageNum + "")
                .add("pageSize", "10")
                .build();

        try {
            RequestUtils.doRequest(url, requestBody, MeiRongShi.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * 请求化妆品列表
     *
     * @param salonId
     * @param cateCode
     * @param siftParams
     * @param pageNum
     * @param callBack
     */
    public static void requestMeirongCp(int salonId, String cateCode, SiftParams siftParams, int pageNum, RequestCallBack callBack) {
        // salonId 0 keeps "listProducts"; a nonzero salonId selects "listSalonProducts".
        String controlCode = "listProducts";
        if (salonId != 0) {
            controlCode = "listSalonProducts";
        }
        String url = RequestUtils.formatUrl(controlCode);
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // This is the widest filter set in the class: the salon-list orderings plus newOrd, which
        // is made into text by concatenation.
        if (siftParams != null) {
            builder.add("distance", "" + siftParams.getDistance())
                    .add("distanceOrd", siftParams.getDistanceOrd())
                    .add("appriseOrd", siftParams.getAppriseOrd())
                    .add("priceOrd", siftParams.getPriceOrd())
                    .add("newOrd", siftParams.getNewOrd() + "")
                    .add("couponOrd", siftParams.getCouponOrd());
        }

        // cateCode goes out under proTypeCode, and salonId 0 is again sent as an empty string. All
        // location fields are read from LocalUserManager at build time.
        RequestBody requestBody = builder.add("city", LocalUserManager.getInstance().getLocation().city)
                .add("areaOrd", LocalUserManager.getInstance().getLocation().region)
                .add("longitude", LocalUserManager.getInstance().getLocation().lon + "")
                .add("latitude", LocalUserManager.getInstance().getLocation().lat + "")
                .add("pageNum", pageNum + "")
                .add("pageSize", "10")
                .add("salonId", (salonId == 0 ? "" : salonId + ""))
                .add("proTypeCode", cateCode)
                .build();

        try {
            // Product lists are read into MeiRongcp, the class also used by the home tab,
            // activity, search and limited-sale calls.
            RequestUtils.doRequest(url, requestBody, MeiRongcp.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * 请求美容师详情
     *
     * @param beautId
     * @param callBack
     */
    public static void requestMeirongshiDetail(int beautId, RequestCallBack callBack) {
        // Beautician detail uses the same optional-login pattern as the salon and product detail
        // calls.
        String controlCode = "beautDetail";

        String url = RequestUtils.formatUrl(controlCode);
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // With no stored user the body holds only getType and beautId.
        User user = LocalUserManager.getInstance().getLocalUser();
        if (user != null) {
            builder.add("telephone", user.telephone)
                    .add("userId", "" + user.userId)
                    .add("token", user.token);
        }

        RequestBody requestBody = builder.add("getType", "1")
                .add("beautId", beautId + "")
                .build();

        try {
            RequestUtils.doRequest(url, requestBody, MeirongShiDetail.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * 请求首页资源
     *
     * @param productLevel
     * @param pageNum
     * @param callBack
     */
    public static void requestMainFragmentTab(int productLevel, int pageNum, RequestCallBack callBack) {
        // The operation is always "listAppointPro"; the tabs differ only by productLevel.
        String controlCode;
        controlCode = "listAppointPro";

        String url = RequestUtils.formatUrl(controlCode);
        // Only coordinates are sent, not city or area, so this list is keyed on the position
        // alone.
        RequestBody requestBody = new FormEncodingBuilder()
                .add("getType", "1")
                .add("productLevel", productLevel + "")
                .add("longitude", LocalUserManager.getInstance().getLocation().lon + "")
                .add("latitude", LocalUserManager.getInstance().getLocation().lat + "")
                .add("pageNum", pageNum + "")
                .add("pageSize", "10")
                .build();

        try {
            // Each tab page is read into MeiRongcp.
            RequestUtils.doRequest(url, requestBody, MeiRongcp.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }


    /**
     * 搜索美容院
     *
     * @param key
     * @param pageNum
     * @param searchType
     * @param callBack
     */
    public static void searchMeirongYuan(String key, int pageNum, int searchType, RequestCallBack callBack) {
        // These two defaults are the salon search, which is what a searchType outside 1 to 3 ends
        // up using.
        String controlCode = "searchSalons";
        // A raw Class is used so this one variable can hold any of the three model classes passed
        // to doRequest.
        Class clz = MeiRongY.class;
        // searchType picks operation and response class together: 1 gives searchSalons with
        // MeiRongY, 2 gives searchBeauts with MeiRongShi, 3 gives searchProduct with MeiRongcp.
        // Any other value takes the default branch and keeps the salon settings, while the raw
        // number is still sent; for example 5 gives operation searchSalons with searchType "5".
        switch (searchType) {
            case 1:
                clz = MeiRongY.class;
                controlCode = "searchSalons";
                break;
            case 2:
                clz = MeiRongShi.class;
                controlCode = "searchBeauts";
                break;
            case 3:
                clz = MeiRongcp.class;
                controlCode = "searchProduct";
                break;
            default:
                break;
        }

        String url = RequestUtils.formatUrl(controlCode);
        // The search text goes out under keyinfo, together with the coordinates and the paging
        // fields.
        RequestBody requestBody = new FormEncodingBuilder()
                .add("keyinfo", key)
                .add("searchType", searchType + "")
                .add("longitude", LocalUserManager.getInstance().getLocation().lon + "")
                .add("latitude", LocalUserManager.getInstance().getLocation().lat + "")
                .add("pageNum", pageNum + "")
                .add("pageSize", "10")
                .build();

        try {
            RequestUtils.doRequest(url, requestBody, clz, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * 请求详情活动
     *
     * @param salonId
     * @param couponOrd 是否送券的活动 1/0
     * @param callBack
     */
    public static void requestDetailActivity(int salonId, int couponOrd, int pageNum, RequestCallBack callBack) {
        // The operation code appears twice: once through formatUrl and once as a form field named
        // controlCode, both "listSpecPros".
        String controlCode = "listSpecPros";

        String url = RequestUtils.formatUrl(controlCode);
        // couponOrd goes out as given, 1 for activities that give coupons and 0 for the others,
        // per the Javadoc; salonId 0 becomes an empty string.
        RequestBody requestBody = new FormEncodingBuilder()
                .add("controlCode", "listSpecPros")
                .add("longitude", LocalUserManager.getInstance().getLocation().lon + "")
                .add("latitude", LocalUserManager.getInstance().getLocation().lat + "")
                .add("pageNum", pageNum + "")
                .add("pageSize", "10")
                .add("salonId", salonId == 0 ? "" : salonId + "")
                .add("couponOrd", couponOrd + "")
                .build();

        try {
            // Activities are read into MeiRongcp, like the product lists.
            RequestUtils.doRequest(url, requestBody, MeiRongcp.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * 请求评论数量
     *
     * @param objId    美容院或美容师或产品id
     * @param objType  0-美容院 1-美容师 2-产品 3-服务
     * @param callBack
     */
    public static void requestAppriseCount(int objId, int objType, RequestCallBack callBack) {
        // Review counts live in the "apprise" group, so the two-argument formatUrl is used.
        String controlCode = "appriseCount";

        String url = RequestUtils.formatUrl("apprise", controlCode);
        // Only objId and objType are sent; objType chooses what the id refers to, from the codes
        // in the Javadoc.
        RequestBody requestBody = new FormEncodingBuilder()
                .add("objId", objId + "")
                .add("objType", objType + "")
                .build();

        try {
            RequestUtils.doRequest(url, requestBody, AppriseCount.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * @param objId
     * @param objType  0-美容院 1-美容师 2-产品 3-服务
     * @param pageNum
     * @param callBack
     */
    public static void requestAppriseList(int objId, int objType, int appriseType, int pageNum, RequestCallBack callBack) {
        String controlCode = "appriseList";

        // Same group and object keys as requestAppriseCount, plus paging.
        String url = RequestUtils.formatUrl("apprise", controlCode);
        // appriseType is sent as a plain number to filter the list; the values it can take are not
        // listed here.
        RequestBody requestBody = new FormEncodingBuilder()
                .add("objId", objId + "")
                .add("objType", objType + "")
                .add("pageNum", pageNum + "")
                .add("pageSize", "10")
                .add("appriseType", appriseType + "")
                .build();

        try {
            RequestUtils.doRequest(url, requestBody, Apprise.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }


    /**
     * 请求限时特价活动
     *
     * @param currentDay
     * @param currentTime
     * @param pageNum
     * @param callBack
     */
    public static void requestLimitSale(String currentDay, String currentTime, int pageNum, RequestCallBack callBack) {
        // Limited-time offers use a fixed productLevel of "4".
        String controlCode = "listLimitsPro";

        String url = RequestUtils.formatUrl(controlCode);
        // The keys do not follow the argument names: currentTime is sent as currPoint and
        // currentDay as currTime. Callers must therefore pass the day first and the time second.
        RequestBody requestBody = new FormEncodingBuilder()
                .add("productLevel", "4")
                .add("currPoint", currentTime)
                .add("currTime", currentDay)
                .add("longitude", LocalUserManager.getInstance().getLocation().lon + "")
                .add("latitude", LocalUserManager.getInstance().getLocation().lat + "")
                .add("pageNum", pageNum + "")
                .add("pageSize", "10")
                .build();

        try {
            RequestUtils.doRequest(url, requestBody, MeiRongcp.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * 请求服务列表
     *
     * @param callBack
     */
    public static void requestServiceList(int salonId, String servTypeCode, int pageNum, RequestCallBack callBack) {
        // The service list sends no location and no credentials; salonId 0 becomes an empty
        // string, and servTypeCode is passed through.
        String controlCode = "listServices";
        String url = RequestUtils.formatUrl(controlCode);
        RequestBody requestBody = new FormEncodingBuilder()
                .add("salonId", salonId == 0 ? "" : salonId + "")
                .add("servTypeCode", servTypeCode)
                .add("pageNum", pageNum + "")
                .add("pageSize", "10")
                .build();

        try {
            // Results are read into MeirongService.
            RequestUtils.doRequest(url, requestBody, MeirongService.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * 请求服务详情
     *
     * @param serviceId
     * @param callBack
     */
    public static void requestServiceDetail(int serviceId, RequestCallBack callBack) {
        // Service detail uses the same optional-login pattern as the other detail calls.
        String controlCode = "serviceDetail";
        String url = RequestUtils.formatUrl(controlCode);

        FormEncodingBuilder builder = new FormEncodingBuilder();
        // A guest request carries only serviceId and getType.
        User user = LocalUserManager.getInstance().getLocalUser();
        if (user != null) {
            builder.add("telephone", user.telephone)
                    .add("userId", "" + user.userId)
                    .add("token", user.token);
        }

        RequestBody requestBody = builder.add("serviceId", serviceId + "")
                .add("getType", "1")
                .build();

        try {
            RequestUtils.doRequest(url, requestBody, ServiceDetail.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * 请求行业资讯列表
     *
     * @param pageNum
     * @param callBack
     */
    public static void requestIndustNews(int pageNum, RequestCallBack callBack) {
        // News needs neither location nor login; only paging is sent.
        String controlCode = "listIndustNews";
        String url = RequestUtils.formatUrl(controlCode);

        FormEncodingBuilder builder = new FormEncodingBuilder();

        RequestBody requestBody = builder.add("pageNum", pageNum + "")
                .add("pageSize", "10")
                .build();

        try {
            RequestUtils.doRequest(url, requestBody, IndustNews.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * 请求行业资讯详情
     *
     * @param id
     * @param callBack
     */
    public static void requestIndustDetail(int id, RequestCallBack callBack) {
        // The news id is sent under the key newsId.
        String controlCode = "industNewsDetail";
        String url = RequestUtils.formatUrl(controlCode);

        RequestBody requestBody = new FormEncodingBuilder()
                .add("newsId", id + "")
                .build();

        try {
            RequestUtils.doRequest(url, requestBody, IndustDetail.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * 请求活动列表
     *
     * @param key
     * @param pageNum
     * @param callBack
     */
    public static void requestActivityList(String key, int pageNum, RequestCallBack callBack) {
        // Activities are searched by keyinfo and sorted around the current coordinates; key goes
        // out as given.
        String controlCode = "listActiv";

        String url = RequestUtils.formatUrl(controlCode);
        RequestBody requestBody = new FormEncodingBuilder()
                .add("keyinfo", key)
                .add("longitude", LocalUserManager.getInstance().getLocation().lon + "")
                .add("latitude", LocalUserManager.getInstance().getLocation().lat + "")
                .add("pageNum", pageNum + "")
                .add("pageSize", "10")
                .build();

        try {
            // Results are read into ActivityModel.
            RequestUtils.doRequest(url, requestBody, ActivityModel.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * 添加预约
     *
     * @param type          0-按服务时间 1-按时段
     * @param salonId
     * @param beautId
     * @param servId
     * @param serviceTime   选择服务时间
     * @param startTime
     * @param endTime
     * @param servMode      1-到店 2-上门
     * @param areaAt
     * @param streetAt
     * @param addrDetail
     * @param telNumber
     * @param callBack
     */
    public static void addAppoint(int type, int salonId, int beautId, int servId, String serviceTime, String startTime,
                                  String endTime, int servMode, String areaAt, String streetAt, String addrDetail, String telNumber, RequestCallBack callBack) {
        // Booking requires a stored user: getLocalUser's fields are read directly, and every
        // argument is sent whether or not the chosen type uses it.
        String controlCode = "subsService";

        // Bookings use the "subscribe" group.
        String url = RequestUtils.formatUrl("subscribe", controlCode);
        User user = LocalUserManager.getInstance().getLocalUser();
        // type goes out as subsType (0 books by service time, 1 by time slot), and servTime,
        // StartTime and endTime are all sent in both cases. StartTime is spelled with a capital S,
        // exactly as written. servMode 1 means in-store and 2 means home visit, per the Javadoc.
        RequestBody requestBody = new FormEncodingBuilder()
                .add("telephone", user.telephone)
                .add("userId", user.userId + "")
                .add("token", user.token)
                .add("getType", "1")
                .add("salonId", salonId + "")
                .add("beautId", beautId + "")
                .add("subsType", type + "")
                .add("serviceId", servId + "")
                .add("servTime", serviceTime)
                .add("StartTime", startTime)
                .add("endTime", endTime)
                .add("telNumber", telNumber)
                .add("servMode", servMode + "")
                .add("areaAt", areaAt)
                .add("streetAt", streetAt)
                .add("addrDetail", addrDetail)
                .build();
        try {
            // The reply is read as a plain String, not a model class.
            RequestUtils.doRequest(url, requestBody, String.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * 添加购物车
     *
     * @param productDetail
     * @param callBack
     */
    public static void addToCart(MeirongProductDetail productDetail, RequestCallBack callBack) {
        // Adding to the cart requires a stored user and a loaded product detail.
        String controlCode = "joinCartInfo";

        String url = RequestUtils.formatUrl("joinCart", controlCode);
        User user = LocalUserManager.getInstance().getLocalUser();
        // The promotion fields are copied from productDetail unchanged; largessVant takes
        // productDetail.vantages. count is always "1", so each call adds a single unit.
        RequestBody requestBody = new FormEncodingBuilder()
                .add("telephone", user.telephone)
                .add("userId", user.userId + "")
                .add("token", user.token)
                .add("getType", "1")
                .add("salonId", productDetail.salonId + "")
                .add("productId", productDetail.productId + "")
                .add("isReduce", productDetail.isReduce + "")
                .add("reduceFull", productDetail.reduceFull + "")
                .add("reduceMount", productDetail.reduceMount + "")
                .add("isLargess", productDetail.isLargess + "")
                .add("largessFull", productDetail.largessFull + "")
                .add("largessVant", productDetail.vantages + "")
                .add("isFree", productDetail.isFree + "")
                .add("count", "1")
                .build();
        try {
            // The reply is read into CartModel.
            RequestUtils.doRequest(url, requestBody, CartModel.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * 删除购物车
     *
     * @param joinCartId
     * @param callBack
     */
    public static void removeCart(int joinCartId, RequestCallBack callBack) {
        // removeCart and deleteCart send the same operation and the same body; they differ only in
        // response class, CartModel here and String in deleteCart.
        String controlCode = "deleteCart";

        String url = RequestUtils.formatUrl("joinCart", controlCode);
        User user = LocalUserManager.getInstance().getLocalUser();
        RequestBody requestBody = new FormEncodingBuilder()
                .add("telephone", user.telephone)
                .add("userId", user.userId + "")
                .add("token", user.token)
                .add("getType", "1")
                .add("joinCartId", joinCartId + "")
                .build();
        try {
            RequestUtils.doRequest(url, requestBody, CartModel.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * 请求购物车信息
     *
     * @param callBack
     */
    public static void requestCartList(RequestCallBack callBack) {
        // The cart list needs only the three credential fields.
        String controlCode = "listJoinCart";

        String url = RequestUtils.formatUrl("joinCart", controlCode);
        User user = LocalUserManager.getInstance().getLocalUser();
        RequestBody requestBody = new FormEncodingBuilder()
                .add("telephone", user.telephone)
                .add("userId", user.userId + "")
                .add("token", user.token)
                .build();
        try {
            RequestUtils.doRequest(url, requestBody, CartModel.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * 删除购物车
     *
     * @param id
     * @param callBack
     */
    public static void deleteCart(int id, RequestCallBack callBack) {
        // Same request as removeCart, but the reply is read as a String.
        String controlCode = "deleteCart";

        String url = RequestUtils.formatUrl("joinCart", controlCode);
        User user = LocalUserManager.getInstance().getLocalUser();
        RequestBody requestBody = new FormEncodingBuilder()
                .add("telephone", user.telephone)
                .add("userId", user.userId + "")
                .add("token", user.token)
                .add("getType", "1")
                .add("joinCartId", id + "")
                .build();
        try {
            RequestUtils.doRequest(url, requestBody, String.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * 请求地址列表
     *
     * @param callBack
     */
    public static void requestAddressList(RequestCallBack callBack) {
        // Addresses use the "user" group and need only the credentials.
        String controlCode = "listRecAddrs";

        String url = RequestUtils.formatUrl("user", controlCode);
        User user = LocalUserManager.getInstance().getLocalUser();
        RequestBody requestBody = new FormEncodingBuilder()
                .add("telephone", user.telephone)
                .add("userId", user.userId + "")
                .add("token", user.token)
                .build();
        try {
            RequestUtils.doRequest(url, requestBody, AddressModel.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * @param personName
     * @param telNumber
     * @param areaAt
     * @param streetAt
     * @param addrDetail
     * @param isDefault
     * @param callBack
     */
    public static void addAddress(String personName, String telNumber, String areaAt, String streetAt, String addrDetail,
                                  boolean isDefault, RequestCallBack callBack) {
        // Every field is sent; isDefault becomes "1" for true and "0" for false.
        String controlCode = "addReceiptAddr";

        String url = RequestUtils.formatUrl("user", controlCode);
        User user = LocalUserManager.getInstance().getLocalUser();
        RequestBody requestBody = new FormEncodingBuilder()
                .add("telephone", user.telephone)
                .add("userId", user.userId + "")
                .add("token", user.token)
                .add("personName", personName)
                .add("telNumber", telNumber)
                .add("areaAt", areaAt)
                .add("streetAt", streetAt)
                .add("addrDetail", addrDetail)
                .add("isDefault", (isDefault ? 1 : 0) + "")
                .build();
        try {
            RequestUtils.doRequest(url, requestBody, String.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * @param model
     * @param personName
     * @param telNumber
     * @param areaAt
     * @param streetAt
     * @param addrDetail
     * @param isDefault
     * @param callBack
     */
    public static void updateAddress(AddressModel model, String personName, String telNumber, String areaAt, String streetAt, String addrDetail,
                                     boolean isDefault, RequestCallBack callBack) {
        // Sends a partial update: recAddrId and the credentials are always included, and each
        // other field only when it has changed.
        String controlCode = "uptReceiptAddr";

        String url = RequestUtils.formatUrl("user", controlCode);
        User user = LocalUserManager.getInstance().getLocalUser();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // recAddrId identifies the stored address being edited and comes from the model, not from
        // the new values.
        builder.add("recAddrId", model.recAddrId + "")
                .add("telephone", user.telephone)
                .add("userId", user.userId + "")
                .add("token", user.token);
        // A text field is sent only if it differs from the value in model and is not empty.
        // Example: model.personName "A" with personName "A" is left out, "B" sends personName=B,
        // and "" is left out too, so an emptied field is treated like an unchanged one. The four
        // blocks below follow the same rule.
        if (!TextUtils.equals(model.personName, personName) && !TextUtils.isEmpty(personName)) {
            builder.add("personName", personName);
        }

        if (!TextUtils.equals(model.telNumber, telNumber) && !TextUtils.isEmpty(telNumber)) {
            builder.add("telNumber", telNumber);
        }

        if (!TextUtils.equals(model.areaAt, areaAt) && !TextUtils.isEmpty(areaAt)) {
            builder.add("areaAt", areaAt);
        }

        if (!TextUtils.equals(model.streetAt, streetAt) && !TextUtils.isEmpty(streetAt)) {
            builder.add("streetAt", streetAt);
        }

        if (!TextUtils.equals(model.addrDetail, addrDetail) && !TextUtils.isEmpty(addrDetail)) {
            builder.add("addrDetail", addrDetail);
        }

        // The boolean is compared with the model's int flag by mapping true to 1. Example:
        // model.isDefault 1 with isDefault false sends "0"; model.isDefault 1 with true sends
        // nothing. If every field matches, the body holds only recAddrId and the credentials.
        if (model.isDefault != (isDefault ? 1 : 0)) {
            builder.add("isDefault", (isDefault ? 1 : 0) + "");
        }
        RequestBody requestBody = builder.build();
        try {
            RequestUtils.doRequest(url, requestBody, String.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * 删除地址
     *
     * @param id
     * @param callBack
     */
    public static void deleteAddress(int id, RequestCallBack callBack) {
        // Deleting an address sends its id as recAddrId with getType "1".
        String controlCode = "delReceiptAddr";

        String url = RequestUtils.formatUrl("user", controlCode);
        User user = LocalUserManager.getInstance().getLocalUser();
        RequestBody requestBody = new FormEncodingBuilder()
                .add("telephone", user.telephone)
                .add("userId", user.userId + "")
                .add("token", user.token)
                .add("getType", "1")
                .add("recAddrId", id + "")
                .build();
        try {
            RequestUtils.doRequest(url, requestBody, String.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * 查询订单列表分页接口
     *
     * @param pageNum
     * @param processSt 0-待付款（包含3） 1-已付款 2-已退款 3-待处理（包含2） 4-维护中 5-维护完成 6-待退款
     * @param recMode   0-全部 1-自提 2-上门
     * @param maintSt   ！= 0-维护状态
     * @param callBack
     */
    public static void requestOrderList(int pageNum, int processSt, int recMode, int maintSt, RequestCallBack callBack) {
        // Order lists are in the "order" group. processSt, recMode and maintSt are sent as plain
        // numbers with the meanings given in the Javadoc; no value is checked here.
        String controlCode = "listOrders";

        String url = RequestUtils.formatUrl("order", controlCode);
        User user = LocalUserManager.getInstance().getLocalUser();
        RequestBody requestBody = new FormEncodingBuilder()
                .add("telephone", user.telephone)
                .add("userId", user.userId + "")
                .add("token", user.token)
                .add("getType", "1")
                .add("processSt", processSt + "")
                .add("recMode", recMode + "")
                .add("maintSt", maintSt + "")
                .add("pageNum", pageNum + "")
                .add("pageSize", "10")
                .build();
        try {
            // Results are read into OrderModel.
            RequestUtils.doRequest(url, requestBody, OrderModel.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * 请求订单详情
     *
     * @param orderId
     * @param callBack
     */
    public static void requestOrderDetail(int orderId, RequestCallBack callBack) {
        // Order detail needs a stored user and sends just the order id.
        String controlCode = "detailOrder";

        String url = RequestUtils.formatUrl("order", controlCode);
        User user = LocalUserManager.getInstance().getLocalUser();
        RequestBody requestBody = new FormEncodingBuilder()
                .add("telephone", user.telephone)
                .add("userId", user.userId + "")
                .add("token", user.token)
                .add("getType", "1")
                .add("orderId", orderId + "")
                .build();
        try {
            RequestUtils.doRequest(url, requestBody, OrderDetail.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * 请求优惠券列表数据
     *
     * @param salonId
     * @param code    1-可使用的 2-已失效 0-已使用 9-领取
     * @param pageNum
     * @param callBack
     */
    public static void requestCouponList(int salonId, int code, int pageNum, RequestCallBack callBack) {
        // Coupons are in the "order" group, and code goes out under the key status.
        String controlCode = "listUserCoupon";

        String url = RequestUtils.formatUrl("order", controlCode);
        User user = LocalUserManager.getInstance().getLocalUser();
        FormEncodingBuilder builder =  new FormEncodingBuilder()
                .add("telephone", user.telephone)
                .add("userId", user.userId + "")
                .add("token", user.token)
                .add("getType", "1")
                .add("status", code + "");

        // Only status 0 is paged, and with 40 per page instead of the 10 used elsewhere; for any
        // other status pageNum is ignored and neither paging key is sent.
        if (code == 0){
            // 只有 code 为 0 时才分页
             builder.add("pageNum", pageNum + "");
            builder.add("pageSize", "40");
        }

        // -1 is the marker for "no salon" and leaves the key out; 0 is not special here and goes
        // out as "0", unlike the salon lists that turn 0 into an empty string.
        if (salonId != -1) {
            builder.add("salonId", salonId + "");
        }

        RequestBody requestBody = builder.build();
        try {
            RequestUtils.doRequest(url, requestBody, CouponModel.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * 请领优惠券
     *
     * @param couponId
     * @param callBack
     */
    public static void getCoupon(int couponId, RequestCallBack callBack) {
        // Claiming a coupon sends couponId under userCouponId with a fixed status of "1".
        String controlCode = "ownCoupon";

        String url = RequestUtils.formatUrl("order", controlCode);
        User user = LocalUserManager.getInstance().getLocalUser();
        FormEncodingBuilder builder =  new FormEncodingBuilder()
                .add("telephone", user.telephone)
                .add("userId", user.userId + "")
                .add("token", user.token)
                .add("getType", "1")
                .add("userCouponId", couponId + "")
                .add("status", "1");

        RequestBody requestBody = builder.build();
        try {
            RequestUtils.doRequest(url, requestBody, String.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * 提交评论
     *
     * @param orderId
     * @param productId
     * @param proContent
     * @param proScore       产品评分
     * @param itemScore      各项评论[进程，质量，改善程度，持久度]
     * @param images
     * @param callBack
     */
    public static void commitCommand(int orderId, String productId, String proContent, int proScore, String itemScore,
                                     ArrayList<String> images, RequestCallBack callBack) {
        // Product reviews go to the "apprise" group and require a stored user.
        String controlCode = "appriseProduct";

        String url = RequestUtils.formatUrl("apprise", controlCode);
        User user = LocalUserManager.getInstance().getLocalUser();
        // productId is already a String; proScore is sent as a number, and itemScore holds the
        // per-item scores in one string.
        FormEncodingBuilder builder = new FormEncodingBuilder()
                .add("telephone", user.telephone)
                .add("userId", user.userId + "")
                .add("token", user.token)
                .add("getType", "1")
                .add("orderId", orderId + "")
                .add("productId", productId + "")
                .add("proContent", proContent)
                .add("proScore", proScore + "")
                .add("itemScore", "" + itemScore);

        // Image URLs are joined with commas into one picUrls value. Example: ["a.jpg", "b.jpg",
        // "c.jpg"] becomes "a.jpg,b.jpg,c.jpg". A null or empty list adds no picUrls key.
        if (images != null && !images.isEmpty()) {
            // A null imageString marks the first item, so the joined string has no leading comma.
            String imageString = null;
            for (String image : images) {
                if (imageString == null) {
                    imageString = new StringBuffer().append(image).toString();
                } else {
                    imageString = new StringBuffer().append(imageString).append(",")
                            .append(image).toString();
                }
            }
            // This also covers a list holding one empty string: [""] joins to "", which is empty,
            // so picUrls is left out.
            if (!TextUtils.isEmpty(imageString)) {
                builder.add("picUrls", imageString);
            }
        }

        RequestBody requestBody = builder.build();
        try {
            RequestUtils.doRequest(url, requestBody, String.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * 提交服务评论
     *
     * @param subsId
     * @param salonId
     * @param beautId
     * @param servId
     * @param salonScore
     * @param salonContent
     * @param salonItemScores
     * @param beautScore
     * @param beautContent
     * @param beautItemScores
     * @param callBack
     */
    public static void commitService(int subsId, int salonId, int beautId, int servId, double salonScore, String salonContent,
                                     String salonItemScores, double beautScore, String beautContent, String beautItemScores, RequestCallBack callBack) {
        // Service reviews rate the salon and the beautician in one request; subsId ties the review
        // to a booking.
        String controlCode = "apprServ";

        String url = RequestUtils.formatUrl("apprise", controlCode);
        User user = LocalUserManager.getInstance().getLocalUser();
        // Scores are doubles made into text, so 4.5 goes out as "4.5" and 5 as "5.0"; the item
        // score strings go out under itemSalon and itemBeaut as given.
        FormEncodingBuilder builder = new FormEncodingBuilder()
                .add("telephone", user.telephone)
                .add("userId", user.userId + "")
                .add("token", user.token)
                .add("getType", "1")
                .add("subsId", subsId + "")
                .add("salonId", salonId + "")
                .add("beautId", beautId + "")
                .add("serviceId", servId + "")
                .add("salonScore", salonScore + "")
                .add("salonContent", salonContent)
                .add("itemSalon", salonItemScores)
                .add("beautScore", beautScore + "")
                .add("beautContent", beautContent)
                .add("itemBeaut", beautItemScores);

        RequestBody requestBody = builder.build();
        try {
            RequestUtils.doRequest(url, requestBody, String.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * 申请维护退款
     *
     * @param orderid
     * @param maintMode
     * @param reason
     * @param refundMt
     * @param descripe
     * @param images
     * @param callBack
     */
    public static void applyService(int orderid, int maintMode, String reason, double refundMt, String descripe,
                                    ArrayList<String> images, RequestCallBack callBack) {
        // Maintenance or refund requests go to the "order" group with maintMode choosing the kind.
        String controlCode = "applyMaintain";

        String url = RequestUtils.formatUrl("order", controlCode);
        User user = LocalUserManager.getInstance().getLocalUser();
        // Gson is used only to turn the image list into a JSON array for picUrls.
        Gson gson = new Gson();
        // picUrls here is JSON, not comma-joined as in commitCommand: ["a.jpg", "b.jpg"] goes out
        // with its brackets and quotes. refundMt is a double made into text, e.g. 12.5 gives
        // "12.5".
        FormEncodingBuilder builder = new FormEncodingBuilder()
                .add("telephone", user.telephone)
                .add("userId", user.userId + "")
                .add("token", user.token)
                .add("getType", "1")
                .add("orderId", orderid + "")
                .add("maintMode", maintMode + "")
                .add("reason", reason + "")
                .add("refundMt", refundMt + "")
                .add("descripe", descripe + "")
                .add("picUrls", gson.toJson(images));

        RequestBody requestBody = builder.build();
        try {
            RequestUtils.doRequest(url, requestBody, String.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }

    }

    /**
     * 预约列表
     *
     * @param pageNum
     * @param processSt 0-待付款 1-已付款 2-待上门 3-待自提 4-待回访 5-待评价 6-已评价 7-取消服务）
     * @param salonId
     * @param callBack
     */
    public static void requestAppointOrderList(int pageNum, int processSt, int salonId, int beautId, RequestCallBack callBack) {
        // Booking lists are in the "subscribe" group; processSt filters by the stages listed in
        // the Javadoc.
        String controlCode = "listSubscribe";

        String url = RequestUtils.formatUrl("subscribe", controlCode);
        User user = LocalUserManager.getInstance().getLocalUser();
        FormEncodingBuilder builder = new FormEncodingBuilder()
                .add("telephone", user.telephone)
                .add("userId", user.userId + "")
                .add("token", user.token)
                .add("getType", "1")
                .add("processSt", processSt + "")
                .add("pageNum", pageNum + "")
                .add("pageSize", "10");

        RequestBody requestBody = builder.build();
        try {
            // Results are read into AppointModel.
            RequestUtils.doRequest(url, requestBody, AppointModel.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * 预约列表详情
     *
     * @param orderId
     * @param callBack
     */
    public static void requestAppointOrderDetail(int orderId, RequestCallBack callBack) {
        // The id passed as orderId is sent under subsId, the key the booking calls use.
        String controlCode = "detailSubs";

        String url = RequestUtils.formatUrl("subscribe", controlCode);
        User user = LocalUserManager.getInstance().getLocalUser();
        FormEncodingBuilder builder = new FormEncodingBuilder()
                .add("telephone", user.telephone)
                .add("userId", user.userId + "")
                .add("token", user.token)
                .add("getType", "1")
                .add("subsId", orderId + "");

        RequestBody requestBody = builder.build();
        try {
            RequestUtils.doRequest(url, requestBody, AppointDetail.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * 请求自营美容院列表
     *
     * @param type 0 美容院 1 首页
     */
    public static void requestSelfSalonList(int type, RequestCallBack callBack) {
        // Own-brand salons use the one-argument formatUrl yet still send credentials.
        String controlCode = "selfSalons";

        String url = RequestUtils.formatUrl(controlCode);
        User user = LocalUserManager.getInstance().getLocalUser();
        // type is sent under the key salonId: 0 for the salon page and 1 for the home page, per
        // the Javadoc.
        FormEncodingBuilder builder = new FormEncodingBuilder()
                .add("telephone", user.telephone)
                .add("userId", user.userId + "")
                .add("token", user.token)
                .add("getType", "1")
                .add("salonId", type + "");
        RequestBody requestBody = builder.build();
        try {
            RequestUtils.doRequest(url, requestBody, SelfSalon.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * 删除订单
     *
     * @param orderId
     * @param callBack
     */
    public static void deleteOrder(int orderId, RequestCallBack callBack) {
        // deleteOrder and confirmShouhuoOrder share "uptOrdersSt"; the flag in the body picks the
        // change, deleteSt here.
        String controlCode = "uptOrdersSt";

        String url = RequestUtils.formatUrl("order", controlCode);
        User user = LocalUserManager.getInstance().getLocalUser();
        FormEncodingBuilder builder = new FormEncodingBuilder()
                .add("telephone", user.telephone)
                .add("userId", user.userId + "")
                .add("token", user.token)
                .add("getType", "1")
                .add("deleteSt", "1")
                .add("orderId", orderId + "");
        RequestBody requestBody = builder.build();
        try {
            RequestUtils.doRequest(url, requestBody, String.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * 确认收货
     *
     * @param orderId
     * @param callBack
     */
    public static void confirmShouhuoOrder(int orderId, RequestCallBack callBack) {
        // Same operation as deleteOrder, but receiveSt "1" marks the order as received.
        String controlCode = "uptOrdersSt";

        String url = RequestUtils.formatUrl("order", controlCode);
        User user = LocalUserManager.getInstance().getLocalUser();
        FormEncodingBuilder builder = new FormEncodingBuilder()
                .add("telephone", user.telephone)
                .add("userId", user.userId + "")
                .add("token", user.token)
                .add("getType", "1")
                .add("receiveSt", "1")
                .add("orderId", orderId + "");
        RequestBody requestBody = builder.build();
        try {
            RequestUtils.doRequest(url, requestBody, String.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * 取消预约
     *
     * @param orderId
     * @param callBack
     */
    public static void cancelAppoint(int orderId, String reason, RequestCallBack callBack) {
        // cancelAppoint and deleteAppoint share "uptSubscsSt"; here cancelSt "1" plus cancelReason
        // cancels the booking.
        String controlCode = "uptSubscsSt";

        String url = RequestUtils.formatUrl("subscribe", controlCode);
        User user = LocalUserManager.getInstance().getLocalUser();
        FormEncodingBuilder builder = new FormEncodingBuilder()
                .add("telephone", user.telephone)
                .add("userId", user.userId + "")
                .add("token", user.token)
                .add("getType", "1")
                .add("cancelSt", "1")
                .add("subsId", orderId + "")
                .add("cancelReason", reason);
        RequestBody requestBody = builder.build();
        try {
            RequestUtils.doRequest(url, requestBody, String.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * 删除预约
     *
     * @param orderId
     * @param callBack
     */
    public static void deleteAppoint(int orderId, RequestCallBack callBack) {
        // Same operation as cancelAppoint, but deleteSt "1" removes the booking and no reason is
        // sent.
        String controlCode = "uptSubscsSt";

        String url = RequestUtils.formatUrl("subscribe", controlCode);
        User user = LocalUserManager.getInstance().getLocalUser();
        FormEncodingBuilder builder = new FormEncodingBuilder()
                .add("telephone", user.telephone)
                .add("userId", user.userId + "")
                .add("token", user.token)
                .add("getType", "1")
                .add("deleteSt", "1")
                .add("subsId", orderId + "");
        RequestBody requestBody = builder.build();
        try {
            RequestUtils.doRequest(url, requestBody, String.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * 修改个人信息 设置昵称
     *
     * @param name
     * @param callBack
     */
    public static void setNickName(String name, RequestCallBack callBack) {
        // setNickName, setHeaderImage, setSex and addRefer all call "updateUser" with the
        // credentials plus one field each, so each call changes a single item.
        String controlCode = "updateUser";

        String url = RequestUtils.formatUrl("user", controlCode);
        User user = LocalUserManager.getInstance().getLocalUser();
        FormEncodingBuilder builder = new FormEncodingBuilder()
                .add("telephone", user.telephone)
                .add("userId", user.userId + "")
                .add("token", user.token)
                .add("nickName", name);
        RequestBody requestBody = builder.build();
        try {
            RequestUtils.doRequest(url, requestBody, String.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * 设置头像
     *
     * @param headerImage
     * @param callBack
     */
    public static void setHeaderImage(String headerImage, RequestCallBack callBack) {
        // The image value goes out under headerImg exactly as given.
        String controlCode = "updateUser";

        String url = RequestUtils.formatUrl("user", controlCode);
        User user = LocalUserManager.getInstance().getLocalUser();
        FormEncodingBuilder builder = new FormEncodingBuilder()
                .add("telephone", user.telephone)
                .add("userId", user.userId + "")
                .add("token", user.token)
                .add("headerImg", headerImage);
        RequestBody requestBody = builder.build();
        try {
            RequestUtils.doRequest(url, requestBody, String.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * 设置性别
     *
     * @param sex      1-男 2-女
     * @param callBack
     */
    public static void setSex(int sex, RequestCallBack callBack) {
        // sex goes out as a number: 1 for male, 2 for female.
        String controlCode = "updateUser";

        String url = RequestUtils.formatUrl("user", controlCode);
        User user = LocalUserManager.getInstance().getLocalUser();
        FormEncodingBuilder builder = new FormEncodingBuilder()
                .add("telephone", user.telephone)
                .add("userId", user.userId + "")
                .add("token", user.token)
                .add("sex", sex + "");
        RequestBody requestBody = builder.build();
        try {
            RequestUtils.doRequest(url, requestBody, String.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * 消息列表
     *
     * @param pageNum
     * @param callBack
     */
    public static void requestMessageList(int pageNum, RequestCallBack callBack) {
        // Messages are paged 10 at a time and read into MessageModel.
        String controlCode = "listMessages";

        String url = RequestUtils.formatUrl("user", controlCode);
        User user = LocalUserManager.getInstance().getLocalUser();
        FormEncodingBuilder builder = new FormEncodingBuilder()
                .add("telephone", user.telephone)
                .add("userId", user.userId + "")
                .add("token", user.token)
                .add("pageNum", pageNum + "")
                .add("pageSize", "10");
        RequestBody requestBody = builder.build();
        try {
            RequestUtils.doRequest(url, requestBody, MessageModel.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * 请求收藏列表
     *
     * @param orgType  0-美容院 1-美容师 2-护肤 3-化妆 4-个人护理 5-包包 6-器材
     * @param pageNum
     * @param callBack
     */
    public static void requestCollectionList(int orgType, int pageNum, RequestCallBack callBack) {
        // orgType is sent under the key destType, with the category codes listed in the Javadoc.
        String controlCode = "listConcern";

        String url = RequestUtils.formatUrl("user", controlCode);
        User user = LocalUserManager.getInstance().getLocalUser();
        FormEncodingBuilder builder = new FormEncodingBuilder()
                .add("telephone", user.telephone)
                .add("userId", user.userId + "")
                .add("token", user.token)
                .add("destType", orgType + "")
                .add("pageNum", pageNum + "")
                .add("pageSize", "10");
        RequestBody requestBody = builder.build();
        try {
            RequestUtils.doRequest(url, requestBody, CollectModel.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }


    /**
     * 请求积分列表数据
     *
     * @param pageNum
     * @param callBack
     */
    public static void requestJifenList(int pageNum, RequestCallBack callBack) {
        // Points history is paged 10 at a time and read into JifenModel.
        String controlCode = "getPointList";

        String url = RequestUtils.formatUrl("user", controlCode);
        User user = LocalUserManager.getInstance().getLocalUser();
        FormEncodingBuilder builder = new FormEncodingBuilder()
                .add("telephone", user.telephone)
                .add("userId", user.userId + "")
                .add("token", user.token)
                .add("pageNum", pageNum + "")
                .add("pageSize", "10");
        RequestBody requestBody = builder.build();
        try {
            RequestUtils.doRequest(url, requestBody, JifenModel.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * 请求余额列表
     *
     * @param pageNum
     * @param callBack
     */
    public static void requestYueList(int pageNum, RequestCallBack callBack) {
        // Balance history is paged 10 at a time and read into YueModel.
        String controlCode = "getBalanceList";

        String url = RequestUtils.formatUrl("user", controlCode);
        User user = LocalUserManager.getInstance().getLocalUser();
        FormEncodingBuilder builder = new FormEncodingBuilder()
                .add("telephone", user.telephone)
                .add("userId", user.userId + "")
                .add("token", user.token)
                .add("pageNum", pageNum + "")
                .add("pageSize", "10");
        RequestBody requestBody = builder.build();
        try {
            RequestUtils.doRequest(url, requestBody, YueModel.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * 积分转增
     *
     * @param points
     * @param destTel
     * @param callBack
     */
    public static void jifenzeongsong(String destTel, int points, RequestCallBack callBack) {
        // The target phone comes first in the argument list even though the Javadoc lists points
        // first; both go out as text.
        String controlCode = "givePoints";

        String url = RequestUtils.formatUrl("user", controlCode);
        User user = LocalUserManager.getInstance().getLocalUser();
        FormEncodingBuilder builder = new FormEncodingBuilder()
                .add("telephone", user.telephone)
                .add("userId", user.userId + "")
                .add("token", user.token)
                .add("getType", "1")
                .add("points", points + "")
                .add("destTel", destTel + "");
        RequestBody requestBody = builder.build();
        try {
            RequestUtils.doRequest(url, requestBody, String.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * 修改密码接口
     *
     * @param passwdType 0-登录密码 1-支付密码
     * @param oldPasswd
     * @param newPasswd
     * @param callBack
     */
    public static void changePassword(int passwdType, String oldPasswd, String newPasswd, RequestCallBack callBack) {
        // passwdType 0 is the login password and 1 the payment password, per the Javadoc.
        String controlCode = "chgPasswd";

        String url = RequestUtils.formatUrl("user", controlCode);
        User user = LocalUserManager.getInstance().getLocalUser();
        // Both passwords are hashed with okhttp's Util.md5Hex before sending, so only the hex MD5
        // digests go out and the server must compare digests.
        FormEncodingBuilder builder = new FormEncodingBuilder()
                .add("telephone", user.telephone)
                .add("userId", user.userId + "")
                .add("token", user.token)
                .add("passwdType", passwdType + "")
                .add("newPasswd", Util.md5Hex("" + newPasswd))
                .add("oldPasswd", Util.md5Hex("" + oldPasswd));
        RequestBody requestBody = builder.build();
        try {
            RequestUtils.doRequest(url, requestBody, String.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * 提交意见反馈
     *
     * @param adviceType 1-功能修改 2-优化建议 3-投诉建议 4-活动加盟 5-其他
     * @param content
     * @param contactTel
     * @param callBack
     */
    public static void feedBack(int adviceType, String content, String contactTel, RequestCallBack callBack) {
        // Feedback always sends objType "4"; adviceType uses the codes in the Javadoc.
        String controlCode = "postAdvice";

        String url = RequestUtils.formatUrl("user", controlCode);
        User user = LocalUserManager.getInstance().getLocalUser();
        FormEncodingBuilder builder = new FormEncodingBuilder()
                .add("telephone", user.telephone)
                .add("userId", user.userId + "")
                .add("token", user.token)
                .add("objType", "4")
                .add("contactTel", contactTel)
                .add("adviceType", adviceType + "")
                .add("content", content + "");
        RequestBody requestBody = builder.build();
        try {
            RequestUtils.doRequest(url, requestBody, String.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * 添加推荐人
     *
     * @param refer
     * @param callBack
     */
    public static void addRefer(String refer, RequestCallBack callBack) {
        // The referrer is set through the same "updateUser" operation as the profile fields.
        String controlCode = "updateUser";

        String url = RequestUtils.formatUrl("user", controlCode);
        User user = LocalUserManager.getInstance().getLocalUser();
        FormEncodingBuilder builder = new FormEncodingBuilder()
                .add("telephone", user.telephone)
                .add("userId", user.userId + "")
                .add("token", user.token)
                .add("referrer", refer);
        RequestBody requestBody = builder.build();
        try {
            RequestUtils.doRequest(url, requestBody, String.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * 添加或删除关注
     *
     * @param isConcern false-增加 true-删除
     * @param type     0-美容院 1-美容师 2-护肤 3-化妆 4-个人护理 5-包包 6-器材
     * @param targetId 要关注的id
     * @param callBack
     */
    public static void addConcern(boolean isConcern, int type, int targetId, RequestCallBack callBack) {
        // isConcern is the current state: false sends "addConcern", true sends "cancelConcern".
        String controlCode;
        if (!isConcern) {
            controlCode = "addConcern";
        } else {
            controlCode = "cancelConcern";
        }

        String url = RequestUtils.formatUrl("user", controlCode);
        User user = LocalUserManager.getInstance().getLocalUser();
        // The origin is always the user: orgType is fixed at "4" and orgObjId is the stored
        // userId; the target is destType plus destObjId.
        FormEncodingBuilder builder = new FormEncodingBuilder()
                .add("telephone", user.telephone)
                .add("userId", user.userId + "")
                .add("token", user.token)
                .add("orgType", "4")
                .add("orgObjId", user.userId + "")  // 全部传userID
                .add("destType", type + "")
                .add("destObjId", targetId + "");
        RequestBody requestBody = builder.build();
        try {
            RequestUtils.doRequest(url, requestBody, String.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * 获取IM用户信息
     *
     * @param callBack
     * @param mobile
     */
    public static void getIMUserInfo(RequestCallBack callBack, String mobile) {
        // This lookup sends no credentials, only the phone number as userNo; callback comes first
        // in the argument list here, unlike every other method.
        String controlCode = "userInfo";

        String url = RequestUtils.formatUrl("user", controlCode);
        FormEncodingBuilder builder = new FormEncodingBuilder()
                .add("userNo", mobile);
        RequestBody requestBody = builder.build();
        try {
            // The reply is read into User, the same class as the stored login.
            RequestUtils.doRequest(url, requestBody, User.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * 获取美容院图集
     *
     * @param salonId
     * @param callBack
     */
    public static void getMeirongyImageList(int salonId, RequestCallBack callBack) {
        // The salon image set is fetched with the one-argument formatUrl; salonId is sent as
        // given, so 0 goes out as "0".
        String controlCode = "salonAuthInfo";

        String url = RequestUtils.formatUrl(controlCode);
        FormEncodingBuilder builder = new FormEncodingBuilder()
                .add("salonId", salonId + "");
        RequestBody requestBody = builder.build();
        try {
            RequestUtils.doRequest(url, requestBody, ImageListModel.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }


    /**
     * 下单，取消下单
     *
     * @param type      0-下单 1-取消下单
     * @param orders
     * @param callBack
     */
    public static void commitOrderList(int type, ArrayList<String> orders, double price, RequestCallBack callBack) {
        // Placing and cancelling orders share "payOrdersInfo"; getType tells them apart.
        String controlCode = "payOrdersInfo";

        String url = RequestUtils.formatUrl("order", controlCode);

        // 订单号以 "-" 连接
        String ordersParam = "";
        // Order numbers are joined with "-": ["A1", "B2", "C3"] gives "A1-B2-C3", and an empty
        // list gives "". The check is on whether anything has been built yet, so no dash is put in
        // front of the first number.
        for (String s : orders) {
            if (!TextUtils.isEmpty(ordersParam)) {
                ordersParam = ordersParam + "-" + s;
            } else {
                ordersParam = ordersParam + s;
            }
        }

        // type 1 gives getType "12" (cancel); 0 and every other value give "11" (place).
        String getType = "11";
        if (type == 1) {
            getType = "12";
        }
        User user = LocalUserManager.getInstance().getLocalUser();
        // price is a double made into text for countAmt, so 99 goes out as "99.0".
        FormEncodingBuilder builder = new FormEncodingBuilder()
                .add("telephone", user.telephone)
                .add("userId", user.userId + "")
                .add("token", user.token)
                .add("getType", getType)
                .add("orderNos", ordersParam)
                .add("countAmt", price + "")
                ;
        RequestBody requestBody = builder.build();
        try {
            RequestUtils.doRequest(url, requestBody, String.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * 查询新版本接口
     *
     * @param callBack
     */
    public static void requestVersion(RequestCallBack callBack) {
        // The version check needs no login; clientType is fixed at "1" and the reply is read as a
        // plain String.
        String controlCode = "queryVersion";

        String url = RequestUtils.formatUrl("user", controlCode);
        FormEncodingBuilder builder = new FormEncodingBuilder()
                .add("clientType", "1")
                .add("getType", "1");
        RequestBody requestBody = builder.build();
        try {
            RequestUtils.doRequest(url, requestBody, String.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
    }

    /**
     * Fetches the guide pages through "guardPage" with clientType "1" and getType "1", no login or
     * location, and reads the reply into GuidModel.
     */
    public static void requestGuidPage(RequestCallBack callBack) {
        String controlCode = "guardPage";

        String url = RequestUtils.formatUrl(controlCode);
        FormEncodingBuilder builder = new FormEncodingBuilder()
                .add("clientType", "1")
                .add("getType", "1");
        RequestBody requestBody = builder.build();
        try {
            RequestUtils.doRequest(url, requestBody, GuidModel.class, callBack);
        } catch (IOException e) {
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }

    }

}
