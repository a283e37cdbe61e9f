// Stand-in for cube-sdk's LoadMoreListViewContainer (served 1.0.44 lacks loadMoreError): wraps a ListView child.
package in.srain.cube.views.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class LoadMoreListViewContainer extends LoadMoreContainerBase {

    public LoadMoreListViewContainer(Context context) {
        super(context);
    }

    public LoadMoreListViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void addFooterView(View view) {
        ((ListView) listView).addFooterView(view);
    }

    @Override
    protected void removeFooterView(View view) {
        ((ListView) listView).removeFooterView(view);
    }
}
