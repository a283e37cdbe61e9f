package com.crossbow.volley;

/**
 * A simple predicate or filter interface for file requests.
 */
public interface FileRequestFilter {
    /**
     * Returns a boolean indicating whether a Request should be cancelled.
     * @param request The Request in question
     * @return <code>true</code> if the request should be cancelled.
     */
    public boolean apply(FileRequest<?> request);
}
