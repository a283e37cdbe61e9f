// Stand-in for cube-sdk's LoadMoreGridViewContainer (served 1.0.44 lacks loadMoreError): wraps the cube-sdk
// GridViewWithHeaderAndFooter child and puts the footer below its items.
package in.srain.cube.views.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

public class LoadMoreGridViewContainer extends LoadMoreContainerBase {

    public LoadMoreGridViewContainer(Context context) {
        super(context);
    }

    public LoadMoreGridViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void addFooterView(View view) {
        ((GridViewWithHeaderAndFooter) listView).addFooterView(view);
    }

    @Override
    protected void removeFooterView(View view) {
        ((GridViewWithHeaderAndFooter) listView).removeFooterView(view);
    }
}
