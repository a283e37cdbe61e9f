// Stand-in for cube-sdk's LoadMoreContainer (the served 1.0.44 lacks loadMoreError): a list that loads pages.
package in.srain.cube.views.loadmore;

import android.view.View;

public interface LoadMoreContainer {
    void setLoadMoreView(View view);

    void setLoadMoreUIHandler(LoadMoreUIHandler handler);

    void setLoadMoreHandler(LoadMoreHandler handler);

    void loadMoreFinish(boolean emptyResult, boolean hasMore);

    void loadMoreError(int errorCode, String errorMessage);
}
