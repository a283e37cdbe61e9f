package com.lorsatro.volley;

/**
 * A request for an operation on a local file, run by a FileQueue through its FileStack.
 */
public abstract class FileRequest<T> {

    private final String filePath;
    private boolean canceled;

    public FileRequest(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /** Hands the result of a successful operation to the caller. */
    protected abstract void deliverResponse(T response);
}
