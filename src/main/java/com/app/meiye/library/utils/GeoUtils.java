/*
 * Turns a text address into coordinates with the Tencent location search SDK and hands the result
 * to a caller-supplied GeoInterface. The request is asynchronous, and the callback fires only on a
 * success that carries a non-null result.
 */
package com.app.meiye.library.utils;

import android.content.Context;
import android.util.Log;

import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.Address2GeoParam;
import com.tencent.lbssearch.object.result.Address2GeoResultObject;

import org.apache.http.Header;

/**
 * description：定位的相关工具类
 */
public class GeoUtils {

    public static void getAddressGeo(Context context , final String address , final GeoInterface callback){



        TencentSearch search = new TencentSearch(context);

        Address2GeoParam param = new Address2GeoParam().address(address);
        search.address2geo(param, new HttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, BaseObject baseObject) {
                // A null response or null result ends here silently, and onFailure only logs, so a
                // caller gets no callback when a lookup fails and must not wait for one.
                if (baseObject == null) {
                    return;
                }
                Address2GeoResultObject resultObject = (Address2GeoResultObject)baseObject;
                String result = "地址转坐标：地址:" + address + "\n\n";
                if (resultObject.result != null) {
                    Log.v("request" , result + "\nlocation:" + resultObject.result.location.toString());
                    result += resultObject.result.location.toString();
                    callback.getAddress(resultObject.result);

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.v("request" , " --------- get address failed");
            }
        });
    }


    /**
     * Receives the SDK's Address2GeoResult, whose location field holds the coordinates.
     */
    public interface GeoInterface{
        void getAddress(Address2GeoResultObject.Address2GeoResult result);
    }
}
