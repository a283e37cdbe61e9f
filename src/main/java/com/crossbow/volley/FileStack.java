package com.crossbow.volley;

import com.android.volley.VolleyError;

/**
 * A stack abstraction that performs file operations.
 */
public interface FileStack {

    /**
     * Performs the file operation described by the given request.
     */
    public FileResponse performFileOperation(FileRequest request) throws VolleyError;

}
