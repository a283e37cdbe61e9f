/*
 * Draws the custom product chat message as a card with an image, a name and a price. The
 * ProviderTag ties it to ProductMessageContentView. The chat UI calls newView to build a row,
 * which keeps its child views in a ViewHolder stored as the row's tag. It then calls bindView to
 * fill that row from the fields parsed out of the message.
 */
package com.velmevik.meiye.activity.coversation;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmevik.meiye.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

@ProviderTag(messageContent = ProductMessageContentView.class)
public class CustomizeMessageItemProvider extends IContainerItemProvider.MessageProvider<ProductMessageContentView> {

    @Override
    public View newView(Context context, ViewGroup group) {
        View convertView = View.inflate(context, R.layout.im_custom_msg, null);
        // bindView displays through the ImageLoader singleton, which may not be set up yet
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        ViewHolder holder = new ViewHolder();
        holder.img = (ImageView) convertView.findViewById(R.id.icm_img);
        holder.name = (TextView) convertView.findViewById(R.id.icm_name);
        holder.price = (TextView) convertView.findViewById(R.id.icm_price);
        // bindView reads the holder back from this tag instead of searching the view tree again.
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public void bindView(View view, int position, ProductMessageContentView contentView, UIMessage uiMessage) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.name.setText(contentView.getName());
        // Prefixes a yen sign and a space, so a price of "99" shows as "￥ 99"; a price the message
        // can't parse shows as "null".
        holder.price.setText("￥ " + contentView.getPrice());
        // The image URL is taken directly from the message content.
        ImageLoader.getInstance().displayImage(contentView.getImg(), holder.img);
    }

    /**
     * Returns no summary text for this message type.
     */
    @Override
    public Spannable getContentSummary(ProductMessageContentView contentView) {
        return null;
    }

    @Override
    public void onItemClick(View view, int position, ProductMessageContentView contentView, UIMessage uiMessage) {

    }

    @Override
    public void onItemLongClick(View view, int position, ProductMessageContentView contentView, UIMessage uiMessage) {

    }

    class ViewHolder{
        ImageView img;
        TextView name;
        TextView price;
    }
}
