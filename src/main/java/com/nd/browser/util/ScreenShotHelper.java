/*
 * Captures one screenshot through the media projection API. The constructor turns a granted
 * projection result into a MediaProjection and a screen-sized ImageReader. startScreenShot then
 * mirrors the screen onto the reader's surface through a virtual display, and after 500 ms a
 * background task reads the latest frame into a Bitmap. Back on the main thread, the display,
 * projection and reader are released before the listener gets the bitmap or a failure message, so
 * an instance supports only a single capture.
 */
package com.nd.browser.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.AsyncTask;
import android.os.Build;

import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;

public class ScreenShotHelper {

    //真实的Context
    private final SoftReference mRefContext;

    //实现层
    private MediaProjection mMediaProjection;

    /**
     * Holds at most one frame (maxImages is 1) at full screen size in RGBA_8888, and its surface
     * is the target of the virtual display.
     */
    private ImageReader mImageReader;

    private OnScreenShotListener mOnScreenShotListener;

    public interface OnScreenShotListener {
        void onSuccess(Bitmap bitmap);
        void onFail(String err);
    }

    /**
     * Created by createVirtualDisplay and released in onPostExecute after the frame has been read.
     */
    private VirtualDisplay mVirtualDisplay;

    /**
     * resultCode and data are the outcome of the projection permission request. Below Lollipop
     * neither the projection nor the reader is created, and the listener is then never called.
     */
    public ScreenShotHelper(Context context, int resultCode, Intent data,
                            OnScreenShotListener onScreenShotListener) {
        mOnScreenShotListener = onScreenShotListener;
        mRefContext = new SoftReference<>(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mMediaProjection = getMediaProjectionManager().getMediaProjection(resultCode, data);
            mImageReader = ImageReader.newInstance(getScreenWidth(), getScreenHeight(),
                    PixelFormat.RGBA_8888, 1);
        }

    }
    /**
     * new Handler() binds to the calling thread's looper, so this must run on a looper thread; the
     * delay gives the virtual display time to push a frame into the reader before
     * acquireLatestImage runs.
     */
    public void startScreenShot() {
        createVirtualDisplay();
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 延时500ms后再读取截图
                new CreateBitmapTask().execute();
            }
        }, 500);
    }

    private MediaProjectionManager getMediaProjectionManager() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            return (MediaProjectionManager) getContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        } else {
            return null;
        }
    }

    // 截屏需要用到的虚拟屏幕
    private void createVirtualDisplay() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // AUTO_MIRROR mirrors the default display into the reader's surface at the system
            // display's density and the same pixel size as the reader.
            mVirtualDisplay = mMediaProjection.createVirtualDisplay("screen-mirror",
                    getScreenWidth(), getScreenHeight(),
                    Resources.getSystem().getDisplayMetrics().densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    mImageReader.getSurface(), null, null);
        }
    }

    public class CreateBitmapTask extends AsyncTask<Object, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Object... objects) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    // acquireLatestImage returns null when no frame has arrived yet; the resulting
                    // exception is caught below and reported as a failure.
                    Image image = mImageReader.acquireLatestImage();
                    // 获取宽高
                    int width = image.getWidth();
                    int height = image.getHeight();
                    final Image.Plane[] planes = image.getPlanes();
                    final ByteBuffer buffer = planes[0].getBuffer();
                    // 每个像素的间距
                    int pixelStride = planes[0].getPixelStride();
                    // 总的间距
                    int rowStride = planes[0].getRowStride();
                    // Rows may be padded for alignment: with width 1080, pixelStride 4 and
                    // rowStride 4352, rowPadding is 4352 - 4320 = 32 bytes, so the temporary
                    // bitmap is 1080 + 32/4 = 1088 pixels wide and its rows line up byte for byte
                    // with the buffer.
                    int rowPadding = rowStride - pixelStride * width;
                    Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height,
                            Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(buffer);
                    // 裁掉行末填充部分
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
                    image.close();
                    return bitmap;
                } catch (Exception e) {
                    // Any failure becomes null, which onPostExecute turns into onFail.
                    return null;
                }
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Resources are released in order (display, then projection, then reader) whatever the
            // result, and only then is the listener told.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                mVirtualDisplay.release();
                mMediaProjection.stop();
                mImageReader.close();
                if (mOnScreenShotListener != null) {
                    if (bitmap != null) {
                        mOnScreenShotListener.onSuccess(bitmap);
                    } else {
                        mOnScreenShotListener.onFail("Use System ScreenShot Fail, try use view screenshot");
                    }
                }
            }
        }
    }

    private Context getContext() {
        return (Context) mRefContext.get();
    }

    /**
     * Both sizes come from the system display metrics, so the reader and the virtual display
     * always share the same dimensions.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
