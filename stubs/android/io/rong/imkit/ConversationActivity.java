// Stand-in for RongCloud IM Kit's conversation screen (RongCloud IM SDK is not served by any registry):
// the title and the messages kept for the target, each drawn by the template registered for its content.
package io.rong.imkit;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.util.List;

public class ConversationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("title"));
        title.setTextSize(18);
        title.setPadding(24, 24, 24, 24);
        list.addView(title);
        List<Message> messages = RongIMClient.getKeptMessages(getIntent().getStringExtra("targetId"));
        for (int i = 0; i < messages.size(); i++) {
            list.addView(itemView(messages.get(i), i, list));
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }

    private View itemView(Message message, int position, ViewGroup parent) {
        IContainerItemProvider.MessageProvider<?> provider = RongIM.templates.get(message.getContent().getClass());
        if (provider == null) {
            // No template registered: only the content type is shown.
            TextView text = new TextView(this);
            text.setText(message.getContent().getClass().getSimpleName());
            return text;
        }
        View view = provider.newView(this, parent);
        provider.bindView(view, position, UIMessage.obtain(message));
        return view;
    }
}
