// Stand-in for Tencent search SDK's TencentSearch (Tencent LBS SDKs are not served by any registry): hands
// the address to android.location.Geocoder on a background thread and answers on the main looper.
package com.tencent.lbssearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.Address2GeoParam;
import com.tencent.lbssearch.object.result.Address2GeoResultObject;

import org.apache.http.Header;

import java.util.List;

public class TencentSearch {
    private final Context context;

    public TencentSearch(Context context) {
        this.context = context;
    }

    public void address2geo(final Address2GeoParam param, final HttpResponseListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Address found = null;
                Exception error = null;
                try {
                    List<Address> list = new Geocoder(context).getFromLocationName(param.getAddress(), 1);
                    if (list != null && !list.isEmpty())
                        found = list.get(0);
                } catch (Exception e) {
                    error = e;
                }
                final Address address = found;
                final Exception failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (address == null) {
                            // A thrown or empty lookup gets a made-up 404 and no headers (failure
                            // is null if nothing was found); the SDK relays its service's reply.
                            listener.onFailure(404, new Header[0], "no location for the address", failure);
                            return;
                        }
                        // Only location is set; the SDK's result also holds address components.
                        Address2GeoResultObject object = new Address2GeoResultObject();
                        object.result = new Address2GeoResultObject.Address2GeoResult();
                        object.result.location = new Location((float) address.getLatitude(), (float) address.getLongitude());
                        listener.onSuccess(200, new Header[0], object);
                    }
                });
            }
        }).start();
    }
}
