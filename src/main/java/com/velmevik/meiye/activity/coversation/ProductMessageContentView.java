/*
 * Defines the product chat message, whose whole payload is one JSON text in content holding the
 * product's name, image URL and price. getInstance builds that payload. The byte constructor and
 * encode convert between wire bytes and content through a JSON envelope with a single "content"
 * key, and the Parcel methods carry only content. The getters parse content again on every call
 * and return null when a field can't be read. sendTo delivers the message to one private
 * conversation.
 */
package com.velmevik.meiye.activity.coversation;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.imkit.RongIM;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "app:custom", flag = 3)
public class ProductMessageContentView extends MessageContent {
    /**
     * Rebuilds messages through the Parcel constructor, so parcelling keeps nothing but content.
     */
    public static final Parcelable.Creator<ProductMessageContentView> CREATOR = new Parcelable.Creator<ProductMessageContentView>() {
        @Override
        public ProductMessageContentView createFromParcel(Parcel source) {
            return new ProductMessageContentView(source);
        }

        @Override
        public ProductMessageContentView[] newArray(int size) {
            return new ProductMessageContentView[size];
        }
    };

    private String content;

    /**
     * Expects UTF-8 JSON with a "content" field; on any failure content stays null and the error
     * is only printed.
     */
    public ProductMessageContentView(byte[] data) {
        super(data);
        try {
            // Android's getString returns a nested object as its JSON text, which is how the
            // object built in getInstance becomes the string the getters parse.
            content = new JSONObject(new String(data,"UTF-8")).getString("content");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ProductMessageContentView(Parcel in) {
        content = ParcelUtils.readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        ParcelUtils.writeToParcel(parcel, content);
    }

    @Override
    public byte[] encode() {
        // Wraps content back in the same envelope; the method returns null only if the UTF-8
        // encoding fails.
        JSONObject json = new JSONObject();
        try {
            json.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            return json.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getImg(){
        String imgUrl = null;
        try {
            // A missing "imageUrl" key leaves the result null.
            imgUrl = new JSONObject(content).getString("imageUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return imgUrl;
    }

    public String getName(){
        String name = null;
        try {
            name = new JSONObject(content).getString("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return name;
    }

    public String getPrice(){
        String price = null;
        try {
            price = new JSONObject(content).getString("price");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return price;
    }

    /**
     * Nests name, imageUrl and price under "content", encodes the result and unwraps it again
     * through the byte constructor, so a price of "59" is read back by getPrice as "59". Returns
     * null if building fails.
     */
    public static ProductMessageContentView getInstance(String imgUrl, String name, String price){
        ProductMessageContentView messageContentView = null;
        JSONObject jsonObject = new JSONObject();
        JSONObject object = new JSONObject();
        try {
            jsonObject.put("name", name);
            jsonObject.put("imageUrl", imgUrl);
            jsonObject.put("price", price);
            object.put("content", jsonObject);
            messageContentView = new ProductMessageContentView(object.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messageContentView;
    }

    public void sendTo(String userId){
        // Sends to a private conversation with userId as the target and empty strings for the two
        // text arguments; both send results are ignored.
        RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE, userId, this, "", "", new RongIMClient.SendMessageCallback() {
            @Override
            public void onSuccess(Integer messageId) {

            }

            @Override
            public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {

            }
        });
    }
}
