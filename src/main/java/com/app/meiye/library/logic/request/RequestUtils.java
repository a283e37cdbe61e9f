/*
 * Sends POST requests through one shared OkHttp client and hands parsed results back on the main
 * thread. doRequest appends a path to BASE_URL and enqueues the call. On an OkHttp worker thread
 * it turns the JSON envelope into a Result holding a Gson-built object, a list of them, or a
 * message. It then posts that Result to UIHandler, whose callback calls the RequestCallBack.
 * initHandler must have run before any response arrives, since every delivery goes through
 * UIHandler; formatUrl and formatImageUrl build addresses from fragments.
 */
package com.app.meiye.library.logic.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.request.requestModel.RequestResult;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestUtils {
    final static String TAG = "Request";

    /**
     * Only initHandler sets this, and it stays null until then; a response that arrives while it
     * is null throws on the worker thread at obtainMessage.
     */
    public static Handler UIHandler = null;
    public static String BASE_URL = "http://203.0.113.10:8080/beauty";
    public static String BASE_IAMGE_URL = "http://203.0.113.10:8081";

    /**
     * Every call shares this one client, so the 15-second connect timeout set in the static block
     * applies to all requests.
     */
    final static OkHttpClient client = new OkHttpClient();

    static {
        client.setConnectTimeout(15, TimeUnit.SECONDS);
    }

    public enum ErrorType {
        NETWORK_ERROR, PARSE_ERROR, SERVER_ERROR;
    }

    /**
     * Carries one outcome from the OkHttp thread to the handler. On success, response is a parsed
     * model, a List or a String. On failure it is a String or null, which keeps the handler's
     * String cast valid.
     */
    private static class Result {
        String url;
        RequestCallBack callBack;
        Object response;
        ErrorType errorType;
        boolean hasMore;
        int resultCode;
    }

    /**
     * Binds the handler to the context's main looper, so callbacks run on the UI thread whatever
     * thread posted the message.
     */
    public static void initHandler(Context context) {
        UIHandler = new Handler(context.getMainLooper(), new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                Result reponseResult = (Result) msg.obj;
                if (msg.what == RequestKeys.REQUEST_SUCCESS) {
                    reponseResult.callBack.onRequestSuccess(reponseResult.response, reponseResult.hasMore);
                } else {
                    Log.i("request", reponseResult.url + " request failed  " + reponseResult.resultCode + " \n " + reponseResult.response);
                    // resultCode stays 0 for transport failures and holds the HTTP status
                    // otherwise; hasMore is false unless parsing got as far as the paging fields.
                    reponseResult.callBack.onRequestFailed(reponseResult.errorType, reponseResult.resultCode, (String) reponseResult.response, reponseResult.hasMore);
                }

                // Returning false lets the Handler go on to its own handleMessage, which adds
                // nothing here.
                return false;
            }
        });
    }


    /**
     * Never blocks: the call is enqueued and the method returns at once. url is appended to
     * BASE_URL with no separator, so it needs a leading slash, as formatUrl produces. If callBack
     * is null, the response is still read but nothing is posted.
     */
    public static <T> void doRequest(final String url, RequestBody postBody, final Class<T> clazz,
                                            final RequestCallBack callBack) throws IOException {

        Request request = new Request.Builder()
                .url(String.format("%s%s", BASE_URL, url))
                .post(postBody)
                .build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                if (callBack != null) {
                    Result reponseResult = new Result();
                    reponseResult.url = url;
                    reponseResult.callBack = callBack;
                    reponseResult.errorType = ErrorType.NETWORK_ERROR;
                    reponseResult.response = e.getMessage();
                    UIHandler.obtainMessage(RequestKeys.REQUEST_FAIL, reponseResult).sendToTarget();
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final Result reponseResult = new Result();
                reponseResult.url = url;
                reponseResult.callBack = callBack;
                final int code = response.code();
                reponseResult.resultCode = code;
                // The body is read before the callBack check, so it is consumed on every response.
                String responseString = response.body().string();

                if (callBack != null) {
                    if (code == 200) {
                        try {
                            Log.i("Request", "url is " + url + "  code is " + code + "    " + responseString);
                            final JSONObject resultJson = new JSONObject(responseString);
                            RequestResult result = new RequestResult();

                            // optInt, optBoolean and optString turn missing keys into 0, false and
                            // an empty string, so an envelope without ok counts as a failure
                            // below.
                            result.resultCode = resultJson.optInt("returnCode");
                            result.result = resultJson.optBoolean("ok");
                            result.message = resultJson.optString("message");
                            boolean isArray = false;

                            // A String target with ok true skips paging and model parsing: the res
                            // value comes back as text and hasMore stays false.
                            if (clazz.equals(String.class) && result.result) {
                                reponseResult.response = resultJson.optString("res");
                                UIHandler.obtainMessage(RequestKeys.REQUEST_SUCCESS, reponseResult).sendToTarget();
                                return;
                            }

                            result.totalCnt = resultJson.optInt("totalCnt");
                            result.totalPage = resultJson.optInt("totalPage");
                            result.startLine = resultJson.optInt("startLine");
                            reponseResult.hasMore = result.hasMore();
                            result.object = resultJson.optJSONObject("res");
                            // res is tried first as an object, then as an array. If it is neither,
                            // object stays null and isArray is still set, and the null check below
                            // reports SERVER_ERROR with the envelope's message.
                            if (result.object == null) {
                                result.object = resultJson.optJSONArray("res");
                                isArray = true;
                            }

                            if (!result.result || result.object == null) {
                                reponseResult.response = result.message;
                                reponseResult.errorType = ErrorType.SERVER_ERROR;
                                UIHandler.obtainMessage(RequestKeys.REQUEST_FAIL, reponseResult).sendToTarget();
                            } else {
                                if (isArray) {
                                    JsonParser parser = new JsonParser();
                                    final List<T> list = new ArrayList<T>();
                                    // The org.json array is turned into text and parsed again by
                                    // Gson's JsonParser, so that Gson can map each element onto
                                    // clazz; each element becomes one T, in array order.
                                    final JsonArray jsonArray = parser.parse(((JSONArray) result.object).toString()).getAsJsonArray();
                                    for (JsonElement element : jsonArray) {
                                        T item = new Gson().fromJson(element, clazz);
                                        list.add(item);
                                    }
                                    reponseResult.response = list;
                                    UIHandler.obtainMessage(RequestKeys.REQUEST_SUCCESS, reponseResult).sendToTarget();
                                } else {
                                    reponseResult.response = new Gson().fromJson(((JSONObject) result.object).toString(), clazz);
                                    UIHandler.obtainMessage(RequestKeys.REQUEST_SUCCESS, reponseResult).sendToTarget();
                                }

                            }
                        } catch (JSONException e) {
                            // The body is parsed a second time. If that works, its res text
                            // becomes the failure message; if not, the parser's own message does.
                            try {
                                JSONObject jsonObject = new JSONObject(responseString);
                                reponseResult.response = jsonObject.optString("res");
                                reponseResult.errorType = ErrorType.PARSE_ERROR;
                                UIHandler.obtainMessage(RequestKeys.REQUEST_FAIL, reponseResult).sendToTarget();
                            } catch (JSONException e1) {
                                reponseResult.errorType = ErrorType.PARSE_ERROR;
                                reponseResult.response = e1.getMessage();
                                UIHandler.obtainMessage(RequestKeys.REQUEST_FAIL, reponseResult).sendToTarget();
                            }

                        }

                    } else {
                        // Any HTTP status other than 200, for example 500, is reported as
                        // NETWORK_ERROR, with a null message and the status in resultCode.
                        reponseResult.errorType = ErrorType.NETWORK_ERROR;
                        UIHandler.obtainMessage(RequestKeys.REQUEST_FAIL, reponseResult).sendToTarget();
                    }
                }
            }
        });
    }

    /**
     * Puts a slash before each fragment: ("salon", "list") gives "/salon/list", and no fragments
     * gives an empty string. Fragments are neither trimmed nor escaped.
     */
    public static String formatUrl(String ... path) {
        String url = "";
        if (path == null || path.length == 0) {
            return url;
        }
        for (int i = 0; i < path.length; i++) {
            url += "/" + path[i];
        }
        return url;
    }

    /**
     * Appends fragments to BASE_IAMGE_URL with no separator, so a fragment such as "/img/a.jpg"
     * must bring its own slash. No fragments gives an empty string, not the base.
     */
    public static String formatImageUrl(String ... path) {
        String url = "";
        if (path == null || path.length == 0) {
            return url;
        }
        url = BASE_IAMGE_URL;
        for (int i = 0; i < path.length; i++) {
            url += path[i];
        }
        return url;
    }

    /**
     * Content type for callers that build a JSON RequestBody to pass to doRequest.
     */
    public final static MediaType JSON = MediaType.parse("application/json; charset=utf-8");
}
