/*
 * Foreground service that requests screen-capture consent. Starting it creates a notification
 * channel and posts a notification to enter the foreground; binding returns a Binder whose
 * startScreenShot asks MediaProjectionManager for a capture Intent and launches it from the
 * caller's Activity. The user's answer arrives in that Activity's onActivityResult under
 * BrowserPresenter.REQUEST_MEDIA_PROJECTION, so acting on the projection is left to the caller.
 */
package com.nd.browser.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.nd.browser.mvp.presenter.BrowserPresenter;
import com.nd.browser.sdk.R;

/**
 * 自定义ScreenShotService类，继承自Service，用于在前台提供屏幕截屏功能。
 */
public class ScreenShotService extends Service {

    // 定义常量和变量
    private final int NOTIFICATION_ID = 1; // 通知ID，用于标识此服务的通知。
    /**
     * Must match the ID used by createNotificationChannel and createNotification, or on Android
     * 8.0+ the notification targets a channel that does not exist.
     */
    private final String CHANNEL_ID = "screenshot_channel"; // 通知渠道ID，用于Android 8.0及以上版本
    /**
     * One binder per service instance, so every client bound to the same service gets this same
     * object.
     */
    private ScreenShotBinder myBinder = new ScreenShotBinder(); // 自定义的ScreenShotBinder实例，用于与Activity通信。

    /**
     * 当Activity与服务绑定时，返回Binder实例
     *
     * @param intent 意图对象
     * @return 自定义的ScreenShotBinder实例
     */
    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    /**
     * 当服务启动时，创建通知并将服务设置为前台服务
     *
     * @param intent   意图对象
     * @param flags    标志
     * @param startId  启动ID
     * @return 服务启动的模式，表示服务进程被系统杀死后如何恢复
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The channel must exist before startForeground posts the notification; creating a channel
        // whose ID already exists does not add a second one, so repeating this on every start is
        // allowed.
        createNotificationChannel();
        // 将服务设置为前台服务并关联通知
        startForeground(NOTIFICATION_ID, createNotification());
        return START_STICKY; // 服务被杀死后尝试重启
    }

    /**
     * 创建一个通知，用于在通知栏显示服务状态
     *
     * @return 一个通知对象
     */
    private Notification createNotification() {
        // NotificationCompat lets the same builder run below API 26, where the channel ID is
        // ignored.
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.nd_bw_webview_refresh_normal) // 通知的小图标
                .setContentTitle("ScreenShot Service") // 通知的标题
                .setContentText("ScreenShot Service in foreground") // 通知的文本内容
                .setPriority(NotificationCompat.PRIORITY_DEFAULT) // 通知的优先级
                .build();
    }

    /**
     * 创建通知渠道，仅适用于Android 8.0及以上版本
     */
    private void createNotificationChannel() {
        // 从Android 8.0(API 26)开始，所有通知都需要分配到渠道。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 创建一个新的通知渠道
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "ScreenShot Service",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            // 获取NotificationManager的实例并创建通知渠道
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * 自定义的Binder类，用于Activity与ScreenShotService之间的通信。
     */
    public class ScreenShotBinder extends Binder {

        /**
         * 开始截屏操作
         *
         * @param activity 调用截屏的Activity
         */
        public void startScreenShot(Activity activity) {
            // 只有在Android 5.0(API 21)及以上版本才能使用MediaProjection API
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 获取MediaProjectionManager服务
                MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                // With no manager, or below API 21, nothing is launched and no result ever
                // arrives.
                if (mediaProjectionManager != null) {
                    // 创建截屏的Intent并启动Activity进行截屏操作
                    Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
                    // Returns at once; consent or refusal comes later through the Activity's
                    // onActivityResult.
                    activity.startActivityForResult(captureIntent, BrowserPresenter.REQUEST_MEDIA_PROJECTION); // 4097用于在onActivityResult中识别截屏请求的结果。
                }
            }
        }
    }
}
