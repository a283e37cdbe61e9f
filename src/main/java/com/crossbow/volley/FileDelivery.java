package com.crossbow.volley;

import com.android.volley.VolleyError;

/**
 * Interface for delivering responses
 * and errors of file requests.
 * 结果分发器
 */
public interface FileDelivery {

    /**
     * Delivers a successful file response for the given request.
     */
    void deliverSuccess(FileRequest<?> request, FileResponse<?> response);


    /**
     * Posts an volley error for a given request.
     */
    void deliverError(FileRequest<?> request, VolleyError error);

}
