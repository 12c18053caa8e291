/*
 * Wraps the app's networking in one shared instance: get, getCache and post send JSON requests
 * through xUtils, optionally behind a loading dialog, and forward results to a
 * NetResponseListener, while upLoadFile and downLoadFile add progress callbacks. Each of get,
 * getCache and post stores its Context in the shared mContext field, and showLoadingDialog reads
 * that field, so the dialog belongs to the most recent caller. upImage and upImageWithToken post
 * an image as multipart on a raw thread with Apache HttpClient. The first calls the listener on
 * that thread; the second routes results through the handler field as what codes 1, 2 and 3. On an
 * error whose text contains 401, get and post open LoginActivity and clear the tracked activities.
 */
package com.example.howl.ddwuyoudriver.network;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.example.howl.ddwuyoudriver.MyApp;
import com.example.howl.ddwuyoudriver.activity.LoginActivity;
import com.example.howl.ddwuyoudriver.utils.ActivityManager;
import com.example.howl.ddwuyoudriver.utils.ImageUtils;
import com.example.howl.ddwuyoudriver.utils.LogUtil;
import com.example.howl.ddwuyoudriver.utils.MapJson;
import com.example.howl.ddwuyoudriver.utils.ToastUtil;
import com.example.howl.ddwuyoudriver.view.LoadingDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpUtil {

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile HttpUtil instance = null;
    /**
     * Lazily creates the single instance. The second null check inside the lock stops two threads
     * that both passed the first check from each building one. The handler field is created with
     * the instance, so it binds to the Looper of the thread that makes the first call, and that
     * thread must have one.
     */
    public static HttpUtil getInstance(){
        if (instance == null) {
            synchronized (HttpUtil.class) {
                if (instance == null) {
                    instance = new HttpUtil();
                }
            }
        }
        return instance;
    }
    /**
     * Overwritten by every get, getCache and post before showLoadingDialog reads it. upLoadFile,
     * downLoadFile and the image uploads leave it unchanged.
     */
    public Context mContext;

    /**
     * 发送get请求
     * @param url
     * @param maps
     * @param listener
     */
    public Callback.Cancelable get(final Context mContext, String url , Map<String, String> maps,Boolean isShow,final NetResponseListener listener) {
        // Sends a GET with each map entry as a query parameter. maps and isShow must be non-null,
        // because they are iterated and unboxed. Unlike post, no X-Auth-Token header is added. The
        // returned Cancelable lets the caller abort the request.
        this.mContext = mContext;
        // The dialog is closed in onFinished whether or not it was shown here.
        if(isShow)showLoadingDialog("加载中……");
        RequestParams params=new RequestParams(url);
        params.addHeader("Content-Type", "application/json");
        for (Map.Entry<String, String> entry : maps.entrySet()) {
            params.addQueryStringParameter(entry.getKey(), entry.getValue());
        }
        // x.http() runs the request asynchronously and returns at once, and xUtils delivers these
        // callbacks on the main thread.
        return x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e("SUCCESS", result);
                listener.onSuccess(result);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e("ERROR", ex.toString());
                // The match is on text, so any failure whose toString holds 401 opens
                // LoginActivity and then clears the activities ActivityManager tracks. Every other
                // failure gets a toast through showError, and listener.onFailed runs in both
                // cases.
                if (ex.toString().contains("401")) {
                    mContext.startActivity(new Intent(mContext, LoginActivity.class));
                    ActivityManager.getInstance().removeAll();
                } else {
                    showError(mContext, (Exception) ex);
                }
                listener.onFailed(ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished is the one place where the dialog is closed and onFinish is sent, so
                // onFinish follows onSuccess or onFailed.
                dismissLoadingDialog();
                LogUtil.e("onFinish", "onFinish");
                listener.onFinish();
            }
        });
    }
    /**
     * 发送带缓存的get请求
     * @param url
     * @param maps
     * @param listener
     */
    public Callback.Cancelable getCache(final Context mContext, String url , Map<String, String> maps,Boolean isShow,final NetResponseListener listener) {
        // Same GET as get but with a response cache. Its onError only logs and forwards, with no
        // 401 redirect and no toast.
        this.mContext = mContext;
        if(isShow)showLoadingDialog("加载中……");
        RequestParams params=new RequestParams(url);
        params.addHeader("Content-Type", "application/json");
        for (Map.Entry<String, String> entry : maps.entrySet()) {
            params.addQueryStringParameter(entry.getKey(), entry.getValue());
        }
        // 1000 * 60 = 60000 ms, so a cached response is kept for at most one minute.
        params.setCacheMaxAge(1000 * 60);
        return x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Guards against a null result, so the listener never gets onSuccess(null).
                if (result != null) {
                    LogUtil.e("SUCCESS", result);
                    listener.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e("ERROR", ex.toString());
                listener.onFailed(ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dismissLoadingDialog();
                LogUtil.e("onFinish", "onFinish");
                listener.onFinish();
            }

            @Override
            public boolean onCache(String result) {
                LogUtil.e("SUCCESS", result);
                listener.onSuccess(result);
                return true;
            }
        });
    }


    public Callback.Cancelable post(final Context mContext, final String url , Map<String, String> maps, Boolean isShow, final NetResponseListener listener) {
        // Sends maps as a JSON body instead of query parameters, and puts the current user's token
        // in a header when there is a user.
        this.mContext = mContext;
        if (isShow) showLoadingDialog("加载中……");
        RequestParams params = new RequestParams(url);
        params.addHeader("Content-Type", "application/json");
        // Without a current user the request goes out with no X-Auth-Token header.
        if(MyApp.getInstance().getCurrentUser() != null){
            params.addHeader("X-Auth-Token", MyApp.getInstance().getCurrentUser().getToken());
        }
                params.setBodyContent(MapJson.maptojson(maps));
        // Callbacks match get, including the 401 redirect and the toast through showError.
        return x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e("SUCCESS", result);
                listener.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e("ERROR", ex.toString());
                // 401：身份认证不通过，回到登录页
                if (ex.toString().contains("401")) {
                    mContext.startActivity(new Intent(mContext, LoginActivity.class));
                    ActivityManager.getInstance().removeAll();
                } else {
                    showError(mContext, (Exception) ex);
                }
                listener.onFailed(ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dismissLoadingDialog();
                LogUtil.e("onFinish", "onFinish");
                listener.onFinish();
            }
        });
    }

    //多文件 文件上传
    public Callback.Cancelable upLoadFile(String url , Map<String, String> maps,Map<String, File> file,  final NetUpLoadFileListener listener) {
        // Posts each File in the file map as a body part under its key, with multipart on. There
        // is no loading dialog and no 401 handling, so errors only reach listener.onFailed.
        RequestParams params=new RequestParams(url);
        params.addHeader("Content-Type", "multipart/form-data");
        // A null or empty file map still sends a multipart POST, just with no file parts.
        if(file != null && !file.isEmpty()){
            Iterator it = file.entrySet().iterator();
            while (it.hasNext()){
                Map.Entry entry = (Map.Entry) it.next();
                String key = (String) entry.getKey();
                File nfile = (File) entry.getValue();
                // getAbsoluteFile resolves a relative File against the working directory before
                // xUtils reads it.
                params.addBodyParameter(key,nfile.getAbsoluteFile());
            }
        }
        params.setMultipart(true);
        // The progress callback reports upload progress, which the listener receives through
        // onLoading.
        return x.http().post(params,new Callback.ProgressCallback<String>() {
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                listener.onLoading(current, isDownloading);//回调请求进度（下载/上传）
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.e("SUCCESS", result);
                listener.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e("ERROR", ex.toString());
                listener.onFailed(ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LogUtil.e("onFinish", "onFinish");
                listener.onFinish();
            }
        });
    }

    /** 下载文件
     * @param url
     * @param filepath
     * @param listener
     */
    public void downLoadFile(String url, String filepath, final NetDownLoadFileListener listener){
        // Fetches url with a POST and saves the response to filepath. The listener gets progress,
        // then the saved File.
        RequestParams params=new RequestParams(url);
        params.setAutoRename(true);//如果文件存在就重命名文件
        params.setSaveFilePath(filepath);
        x.http().post(params,new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                listener.onLoading(current,isDownloading);
            }

            @Override
            public void onSuccess(File result) {
                // result is the file xUtils wrote, whose name may differ from filepath when
                // auto-rename applied.
                LogUtil.e("SUCCESS", result.toString());
                listener.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e("ERROR", ex.toString());
                listener.onFailed(ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LogUtil.e("onFinish", "onFinish");
                listener.onFinish();
            }
        });
    }

    /**
     * 弹出加载框
     */
    public void showLoadingDialog(String mess) {
        // Reads the mContext field, so it relies on a prior get, getCache or post to have set it,
        // and the dialog is tied to that Context.
        LoadingDialog.showLoadingDialog(mContext, mess);
    }

    /**
     * 关闭加载框
     */
    public void dismissLoadingDialog() {
        // Called from the onFinished of get, getCache and post.
        LoadingDialog.dismiss();
    }


    /**
     * Reads the image at url into bytes with ImageUtils.image2byte and posts it to URL_M.picInfo
     * on a new thread, with url also used as the part's file name. Every listener call here runs
     * on that background thread, not the main thread.
     */
    public  void upImage(final Context mContext, final String url,final NetResponseListener listener) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                final HttpClient httpClient = new DefaultHttpClient();
                // 目标地址
                final HttpPost postRequest = new HttpPost(URL_M.picInfo);
                MultipartEntity reqEntity = new MultipartEntity(
                        HttpMultipartMode.BROWSER_COMPATIBLE);

                try {
                    // 以ByteArrayBody上传图片数据
                    ByteArrayBody bab = new ByteArrayBody(ImageUtils.image2byte(url),url);
                    reqEntity.addPart("file", bab);

                } catch (Exception e) {
                    // When the image cannot be read, a text part goes under the same name, so the
                    // request is still sent.
                    try {
                        reqEntity.addPart("file", new StringBody("image error"));
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }

                }

                postRequest.setEntity(reqEntity);

                //返回响应
                HttpResponse response = null;
                BufferedReader reader = null;
                try {
                    // An IOException leaves response null, and the next branch reports that as
                    // onFailed(null) followed by onFinish.
                    response = httpClient.execute(postRequest);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (response == null) {
                    listener.onFailed(null);
                    listener.onFinish();
                }else{
                    StringBuilder s = new StringBuilder();
                    String sResponse = null;
                    try {
                        // The body is decoded as UTF-8 whatever charset the server declares.
                        reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                        // onSuccess fires once with the whole body, if it has any text, and line
                        // breaks are dropped. For a body "a\nb" the listener gets onSuccess("ab").
                        while((sResponse=reader.readLine())!=null)
                        {
                            s.append(sResponse);
                        }
                        if (s.length() > 0) {
                            listener.onSuccess(s.toString());
                        }
                        LogUtil.e("图片返回---》",s.toString());
                    } catch (IOException e) {
                        e.printStackTrace();
                        listener.onFailed(e);
                    }finally {
                        // Shutdown and onFinish run after a success and after a read failure, so
                        // onFinish comes last on every path that got a response.
                        httpClient.getConnectionManager().shutdown();
                        listener.onFinish();
                    }
                }
            }
        }.start();
    }
    /**
     * Like upImage, but it posts to path, adds the current user's X-Auth-Token when there is one,
     * and sends results through handler, so the listener runs on the handler's Looper thread.
     */
    public  void upImageWithToken(final String path, final String url, final NetResponseListener listener) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                final HttpClient httpClient = new DefaultHttpClient();
                // 目标地址
                final HttpPost postRequest = new HttpPost(path);
                MultipartEntity reqEntity = new MultipartEntity(
                        HttpMultipartMode.BROWSER_COMPATIBLE);

                try {
                    // 以ByteArrayBody上传图片数据
                    ByteArrayBody bab = new ByteArrayBody(ImageUtils.image2byte(url),url);
                    reqEntity.addPart("file", bab);

                } catch (Exception e) {
                    try {
                        reqEntity.addPart("file", new StringBody("image error"));
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }

                }

                postRequest.setEntity(reqEntity);
                // With no current user the upload goes out without a token header.
                if(MyApp.getInstance().getCurrentUser() != null){
                    postRequest.addHeader("X-Auth-Token", MyApp.getInstance().getCurrentUser().getToken());
                }

                //返回响应
                HttpResponse response = null;
                BufferedReader reader = null;
                try {
                    response = httpClient.execute(postRequest);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // This path calls the listener directly on the worker thread, unlike the Handler
                // messages below.
                if (response == null) {
                    listener.onFailed(null);
                    listener.onFinish();
                }else{
                    StringBuilder s = new StringBuilder();
                    String sResponse = null;
                    try {
                        reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                        // One what=1 message carries the whole body, if it has any text, as in
                        // upImage, but on the Handler's thread.
                        while((sResponse=reader.readLine())!=null)
                        {
                            s.append(sResponse);
                        }
                        if (s.length() > 0) {
                            Message message = new Message();
                            message.what = 1;
                            message.obj = new ImageBack(s, listener);
                            handler.sendMessage(message);
                        }
                        LogUtil.e("图片返回---》",s.toString());
                    } catch (IOException e) {
                        // A read failure queues what=2, which handleMessage turns into
                        // onFailed(null); the exception itself is only logged.
                        Message message = new Message();
                        message.what = 2;
                        message.obj = new ImageBack(null, listener);
                        handler.sendMessage(message);
                        LogUtil.e("失败===",e.toString());
                    } finally {
                        // The finally block always queues what=3 after the 1 or a 2, so onFinish
                        // comes last, after onFailed on a read error.
                        httpClient.getConnectionManager().shutdown();
                        Message message = new Message();
                        message.what = 3;
                        message.obj = new ImageBack(null, listener);
                        handler.sendMessage(message);
                    }
                }
            }
        }.start();
    }
    // 返回结果自定义
    private class ImageBack {
        /**
         * Pairs the response text with the listener so both travel in one Message.obj. result is
         * null for the what 2 and 3 messages.
         */
        private StringBuilder result;
        private NetResponseListener listener;
        public ImageBack(StringBuilder result, NetResponseListener listener) {
            this.result = result;
            this.listener = listener;
        }
        public StringBuilder getResult() {
            return result;
        }

        public void setResult(StringBuilder result) {
            this.result = result;
        }

        public NetResponseListener getListener() {
            return listener;
        }

        public void setListener(NetResponseListener listener) {
            this.listener = listener;
        }


    }
    /**
     * Built along with the singleton. handleMessage sends what 1 to onSuccess with the text, what
     * 2 to onFailed(null) and what 3 to onFinish, and ignores any other what value.
     */
    Handler handler = new Handler(new Handler.Callback() {
        int position;
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ImageBack imageBack = (ImageBack)msg.obj;
                    imageBack.getListener().onSuccess(imageBack.getResult().toString());
                    break;
                case 2:
                    ImageBack imageBack1 = (ImageBack)msg.obj;
                    imageBack1.getListener().onFailed(null);
                    break;
                case 3:
                    ImageBack imageBack2 = (ImageBack)msg.obj;
                    imageBack2.getListener().onFinish();
                    break;
            }
            // Returning true marks each message as handled by this callback.
            return true;
        }
    });
    //网络请求出错时提示
    private void showError(Context mContext, Exception e) {
        // Only a ConnectException gets the first toast; every other exception gets the second.
        if (e instanceof ConnectException) {
            ToastUtil.show(mContext, "服务器访问异常，请刷新重试，如需帮助请联系客服。");
        } else {
            ToastUtil.show(mContext, " 找不到服务器啦，请检查网络是否正常。");
        }
    }


    /**
     * 自定义回调接口
     */
    public interface NetResponseListener {
        /**
         * onFinish follows the onSuccess or onFailed call, if either was made. In the image
         * uploads, onFailed can receive null.
         */
        void onSuccess(String result);
        void onFailed(Throwable ex);
        void onFinish();
    }

    /**
     * 自定义回调接口 with 下载请求进度
     */
    public interface NetDownLoadFileListener extends NetResponseListener {
        /**
         * A download delivers the saved File here. downLoadFile never calls the inherited
         * onSuccess(String).
         */
        void onSuccess(File result);
        /**
         * current is the amount transferred so far; downLoadFile drops the total that xUtils
         * reports.
         */
        void onLoading(long current, boolean isDownloading);
    }

    /**
     * 自定义回调接口 with 上传请求进度
     */
    public interface NetUpLoadFileListener extends NetResponseListener {
        /**
         * Receives the upload progress so far from upLoadFile; the total is not passed on.
         */
        void onLoading(long current, boolean isDownloading) ;
    }
}
