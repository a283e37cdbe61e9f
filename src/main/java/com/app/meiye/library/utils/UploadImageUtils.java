package com.app.meiye.library.utils;

import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.request.RequestUtils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * description：上传图片的工具类
 */
public class UploadImageUtils {


    /**
     * Single-thread executor, so uploads run one at a time in submit order.
     */
    ExecutorService executor;


    public void init(){
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Only valid after init or uploadImages has made an executor. A later uploadImages call
     * creates a new one.
     */
    public void destory(){

        executor.shutdown();
        executor = null;
    }

    public void uploadImages(ArrayList<String> paths, int imageType ,int imageBelong , final UploadDone uploadDone){

        // Shared by all tasks. Only successful uploads add a url, so it can be shorter than paths,
        // and each res is cast to String.
        final ArrayList<String> urls = new ArrayList<>();

        RequestCallBack callBack = new RequestCallBack() {
            @Override
            public void onRequestSuccess(Object object, boolean hasMore) {

                urls.add((String) object);
            }

            @Override
            public void onRequestFailed(RequestUtils.ErrorType errorType, int resultCode, String message, boolean hasMore) {

            }
        };

        if(executor == null){
            init();
        }

        // only the last task reports the collected urls once it is done
        for(int i = 0 ; i < paths.size(); i ++){

            // Because the executor is single-threaded, the last task runs after all earlier ones,
            // so urls is complete by then, also when that task fails.
            UploadImageTask task = new UploadImageTask(callBack , imageBelong , imageType , paths.get(i), i != paths.size() -1 ? null : new Runnable() {
                @Override
                public void run() {

                    uploadDone.getAllUrls(urls);
                }
            });
            executor.submit(task);
        }
        // An empty list gets an immediate callback with empty urls on the calling thread.
        if(paths.size() == 0){
            uploadDone.getAllUrls(urls);
        }
    }


    public interface  UploadDone{
        void getAllUrls(ArrayList<String> urls);
    }

}
