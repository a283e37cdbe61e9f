// Stand-in for RongCloud IM Kit's IContainerItemProvider (RongCloud IM SDK is not served by any registry).
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider<T> {
    View newView(Context context, ViewGroup group);

    void bindView(View view, int position, T data);

    abstract class MessageProvider<K extends MessageContent> implements IContainerItemProvider<UIMessage> {
        @SuppressWarnings("unchecked")
        @Override
        public final void bindView(View view, int position, UIMessage message) {
            bindView(view, position, (K) message.getMessage().getContent(), message);
        }

        public abstract void bindView(View view, int position, K content, UIMessage message);

        public abstract Spannable getContentSummary(K content);

        public abstract void onItemClick(View view, int position, K content, UIMessage message);

        public abstract void onItemLongClick(View view, int position, K content, UIMessage message);
    }
}
