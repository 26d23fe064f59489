/*
 * Loads a bitmap from a URL on a background AsyncTask or from a Base64 string on the caller's
 * thread. It can also save the bitmap to the gallery through PictureUtils.savePicture. Both paths
 * report to the OnLoadListener given at construction, using the same branching. A null bitmap or
 * an empty saved path becomes onFail("Load Image Error"). Otherwise onSuccess gets the bitmap plus
 * the saved path, or null when saving was not requested.
 */
package com.nd.browser.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PictureLoader {
    private Context context;
    private OnLoadListener onLoadListener;

    public PictureLoader(Context context, OnLoadListener onLoadListener) {
        this.context = context;
        this.onLoadListener = onLoadListener;
    }

    /**
     * Each call starts a new task, and the result arrives later on the UI thread through the
     * listener. Argument order matters: doInBackground reads the URL from index 0 and casts index
     * 1 back to boolean, so isSave is boxed here and unboxed there.
     */
    public void loadFromUrl(String urlSrc, boolean isSave) {
        new BitmapTask().execute(urlSrc, isSave);
    }


    /**
     * 根据一个网络连接(String)获取bitmap图像
     */
    private Bitmap getURLimage(String imageUri) {

        if (imageUri.startsWith("http") && !imageUri.startsWith("https")) {
            imageUri = imageUri.replaceFirst("http", "https");
        }
        Bitmap bitmap = null;
        try {
            URL myFileUrl = new URL(imageUri);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setConnectTimeout(60000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.connect();
            InputStream is = conn.getInputStream();
            // decodeStream returns null when the response body is not a decodable image, which the
            // caller reports as a failure.
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            // Any failure, such as a malformed URL or a network error, is logged and yields null,
            // which onPostExecute turns into onFail.
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     *  load image : base64
     */
    public Bitmap loadFromBase64(String imageInfo, boolean isSave) {
        // Runs on the caller's thread, so the listener is called before this method returns. The
        // returned bitmap is the same one passed to onSuccess, or null after onFail.
        try {
            byte[] bitmapArray = Base64.decode(imageInfo, Base64.DEFAULT);

            Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
            if (null != bitmap) {
                if (isSave) {
                    String path = PictureUtils.savePicture(context, bitmap, String.valueOf(System.currentTimeMillis()), "loading from ndbrowser");
                    if (!TextUtils.isEmpty(path)) {
                        onLoadListener.onSuccess(bitmap, path);
                    }else {
                        onLoadListener.onFail("Load Image Error");
                    }
                } else {
                    onLoadListener.onSuccess(bitmap, null);
                }
                return bitmap;
            } else {
                onLoadListener.onFail("Load Image Error");
            }

        } catch (IllegalArgumentException e) {
            // Base64.decode throws IllegalArgumentException on malformed input, which is reported
            // the same way as an undecodable image.
            onLoadListener.onFail("Load Image Error");
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Keeps isSave in a field because doInBackground can only return the bitmap, and onPostExecute
     * needs the flag after the download finishes.
     */
    class BitmapTask extends AsyncTask<Object, Void, Bitmap> {
        private boolean isSave;

        // 异步执行后台线程要完成的任务，耗时操作将会在此方法中执行
        @Override
        protected Bitmap doInBackground(Object[] params) {
            String url = (String) params[0];
            isSave = (boolean) params[1];

            return getURLimage(url);
        }

        // 运行在ui线程中，在doInBackground()执行完毕后执行
        @Override
        protected void onPostExecute(Bitmap result) {
            if (null != result) {

                if (isSave) {
                    // savePicture can return null or "" on failure, and TextUtils.isEmpty catches
                    // both.
                    String path = PictureUtils.savePicture(context, result, String.valueOf(System.currentTimeMillis()), "loading from ndbrowser");
                    if (!TextUtils.isEmpty(path)) {
                        onLoadListener.onSuccess(result, path);
                    }else {
                        onLoadListener.onFail("Load Image Error");
                    }
                } else {
                    onLoadListener.onSuccess(result, null);
                }
            } else {
                onLoadListener.onFail("Load Image Error");
            }

        }

        // 在publishProgress()被调用以后执行，publishProgress()用于更新进度
        @Override
        protected void onProgressUpdate(Void[] values) {
            super.onProgressUpdate(values);
        }
    }


    public interface OnLoadListener {
        void onSuccess(Bitmap bitmap, String path);

        void onFail(String msg);
    }

}
