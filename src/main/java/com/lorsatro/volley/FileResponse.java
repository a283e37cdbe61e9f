package com.lorsatro.volley;

import com.android.volley.VolleyError;

/**
 * The result of a file operation: a value, or the error that stopped it.
 */
public class FileResponse<T> {

    public final T result;
    public final VolleyError error;

    private FileResponse(T result, VolleyError error) {
        this.result = result;
        this.error = error;
    }

    public static <T> FileResponse<T> success(T result) {
        return new FileResponse<T>(result, null);
    }

    public static <T> FileResponse<T> error(VolleyError error) {
        return new FileResponse<T>(null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }
}
