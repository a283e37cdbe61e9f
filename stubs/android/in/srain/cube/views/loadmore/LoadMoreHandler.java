// Stand-in for cube-sdk's in.srain.cube.views.loadmore.LoadMoreHandler (the 1.0.44 AAR's loadmore package is left
// off the class path because it lacks loadMoreError/onLoadError): asked for the next page.
package in.srain.cube.views.loadmore;

public interface LoadMoreHandler {
    void onLoadMore(LoadMoreContainer loadMoreContainer);
}
