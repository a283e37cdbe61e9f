/*
 * Uploads one image file as a multipart POST, reports the server's reply through a
 * RequestCallBack, then runs an optional follow-up Runnable. run builds the form from the stored
 * belong and type codes and the file at path, executes the call synchronously, and parses the JSON
 * envelope, whose ok flag decides between onRequestSuccess and onRequestFailed. UploadImageUtils
 * submits these tasks to a single-thread executor and relies on the follow-up of the last task to
 * deliver all collected urls.
 */
package com.app.meiye.library.utils;

import android.util.Log;

import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.requestModel.RequestResult;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;

import org.json.JSONObject;

/**
 * description：上传图片的任务
 */
public class UploadImageTask implements Runnable {

    int imageBelong;
    int imageType;
    String path;
    RequestCallBack callBack;
    OkHttpClient clinet;
    Runnable excuteAferDone;

    public UploadImageTask(RequestCallBack callBack , int imageBelong , int imageType , String path, Runnable excuteAferDone){

        this.callBack = callBack;
        this.imageBelong = imageBelong;
        this.imageType = imageType;
        this.path = path;
        this.excuteAferDone = excuteAferDone;
        // The client is built in the constructor, so each task owns its own and reuses it only for
        // its single call.
        this.clinet = new OkHttpClient();
    }

    @Override
    public void run() {
        Log.i("uploadImage", "start upload Image   " + path);

        String url = RequestUtils.formatUrl("common" , "uploadimg");
        File file = new File(path);
        // The file part is always labeled image/png whatever the file's real format, and the file
        // is read only when the body is written during execute, so a missing path surfaces as an
        // exception inside the try.
        RequestBody body = new MultipartBuilder().type(MultipartBuilder.FORM)
                .addFormDataPart("imgBelong", "" + imageBelong)
                .addFormDataPart("imgType", "" + imageType)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/png"), file))
                .build();

        // Any exception in this block is logged and reported as PARSE_ERROR with code 0.
        try {

            Log.i("uploadImage", "body.contentLength()  is " + body.contentLength());
            Request request = new Request.Builder()
                    .url(String.format("%s%s" , RequestUtils.BASE_URL , url))
                    .post(body)
                    .build();

            Response response = clinet.newCall(request).execute();
            String reponseString = response.body().string();
            int code = response.code();
            // Only a 200 status parses the body; any other status is logged, then passed to
            // onRequestFailed with an empty message.
            if (code == 200) {
                Log.i("uploadImage", " sucessfully upload Image   " + path + "\n" + reponseString);
                JSONObject resultJson = new JSONObject( reponseString );
                RequestResult result = new RequestResult();
                result.resultCode = resultJson.optInt("returnCode");
                result.result = resultJson.optBoolean("ok");
                result.message = resultJson.optString("message");

                // Both callbacks run inside the try, so an exception thrown by one of them is
                // reported again through onRequestFailed as PARSE_ERROR.
                if (result.result) {
                    // Passes the raw res value rather than a parsed model; UploadImageUtils casts
                    // it to String, so a res that is not a string throws there and lands in the
                    // catch below.
                    callBack.onRequestSuccess(resultJson.opt("res"), false);
                } else {
                    // A rejected upload carries the HTTP code, 200 here, together with the
                    // server's message; returnCode is not passed on.
                    callBack.onRequestFailed(RequestUtils.ErrorType.NETWORK_ERROR, code, result.message, false);
                }
            } else {
                Log.i("uploadImage", " failed to upload Image   " + path + "\n" + reponseString);
                callBack.onRequestFailed(RequestUtils.ErrorType.NETWORK_ERROR, code, "", false);
            }
        } catch (Exception e) {
            Log.i("uploadImage", " failed to upload Image   " + path + "   " + e.getMessage());
            callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0, e.getMessage(), false);
        }
        // Runs after success, a reported failure or an exception.
        if (excuteAferDone != null) {
            excuteAferDone.run();
        }
    }
}
