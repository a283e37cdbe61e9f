/*
 * Sends a follow or unfollow request through RequestInstance.addConcern and forwards its success
 * or failure unchanged to the caller's callback.
 */
package com.app.meiye.library.utils;

import android.content.Context;

import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;

/**
 * description：加关注的Utils
 */
public class AddConcernUtils {

    private Context context;

    public AddConcernUtils(Context context){
        this.context = context;
    }

    public void addConcern(boolean isConcern , int concernId , int concernType , final RequestCallBack callBack){

        // concernType is passed before concernId, the reverse of this method's parameter order;
        // the wrapper adds no handling of its own, so callBack must be non-null when a result
        // arrives.
        RequestInstance.addConcern(isConcern, concernType, concernId, new RequestCallBack() {
            @Override
            public void onRequestSuccess(Object object, boolean hasMore) {

                callBack.onRequestSuccess(object , hasMore);
            }

            @Override
            public void onRequestFailed(RequestUtils.ErrorType errorType, int resultCode, String message, boolean hasMore) {

                callBack.onRequestFailed(errorType , resultCode , message , hasMore);
            }
        });
    }
}
