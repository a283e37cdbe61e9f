package com.lorsatro.volley;

import com.android.volley.VolleyError;

import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs file requests one at a time on a background thread through a FileStack, and hands each
 * result to the FileDelivery.
 */
public class FileQueue {

    private final FileStack stack;
    private final FileDelivery delivery;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final HashSet<FileRequest<?>> pending = new HashSet<FileRequest<?>>();

    public FileQueue(FileStack stack, FileDelivery delivery) {
        this.stack = stack;
        this.delivery = delivery;
    }

    public <T> FileRequest<T> add(final FileRequest<T> request) {
        synchronized (pending) {
            pending.add(request);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (pending) {
                    pending.remove(request);
                }
                if (request.isCanceled()) {
                    return;
                }
                try {
                    FileResponse<?> response = stack.performFileOperation(request);
                    if (response.isSuccess()) {
                        delivery.deliverSuccess(request, response);
                    } else {
                        delivery.deliverError(request, response.error);
                    }
                } catch (VolleyError error) {
                    delivery.deliverError(request, error);
                }
            }
        });
        return request;
    }

    /** Cancels the waiting requests the filter accepts. */
    public void cancelAll(FileRequestFilter filter) {
        synchronized (pending) {
            for (FileRequest<?> request : pending) {
                if (filter.apply(request)) {
                    request.cancel();
                }
            }
        }
    }
}
