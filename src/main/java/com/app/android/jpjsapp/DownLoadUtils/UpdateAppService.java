/*
 * Downloads an update package on a background thread while a main-thread handler shows its
 * progress in the notification that the base service sets up, then opens the installer.
 * onStartCommand reads the name and URL from the intent, fixes the target file and creates the
 * notification before starting the thread, since the handler writes into that notification's
 * views. The worker posts progress, done or error messages, and the handler stops the service
 * after either of the last two.
 */
package com.app.android.jpjsapp.DownLoadUtils;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.app.android.jpjsapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本: downloads the APK at "updatepath" to external storage as it is, shows the progress in
 * the update notification, then opens the installer.
 */
public class UpdateAppService extends UpdateService {
    /**
     * Message code for a progress update, with the whole percent carried in arg1.
     */
    private static final int DOWN_PROCESS = 2;
    private String app_name;
    private String down_url;
    private File apkFile;

    /**
     * START_NOT_STICKY keeps the service from being restarted after it is killed, which matters
     * because every field it uses comes only from this intent.
     */
    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        app_name = intent.getStringExtra("app_name");
        down_url = intent.getStringExtra("updatepath");
        apkFile = new File(getSDPath() + "/jpjs/" + app_name + ".apk");
        createNotification();
        createThread();
        return START_NOT_STICKY;
    }

    /**
     * The handler is created on the thread that runs onStartCommand, so its messages are handled
     * on the main thread, where the notification views are changed.
     */
    @Override public void createThread() {
        // 更新UI
        final Handler handler = new Handler() {
            @Override public void handleMessage(Message msg) {
                switch (msg.what) {
                    case DOWN_PROCESS:
                        showProgress("正在下载", msg.arg1);
                        break;
                    case DOWN_OK:
                        showProgress("下载完成", 100);
                        startInstall(UpdateAppService.this, Uri.fromFile(apkFile));
                        stopSelf();
                        break;
                    case DOWN_ERROR:
                        contentView.setTextViewText(R.id.notificationTitle, "下载失败");
                        notificationManager.notify(notification_id, notification);
                        stopSelf();
                        break;
                }
            }
        };
        new Thread(new Runnable() {
            @Override public void run() {
                // DOWN_OK is sent only when downloadApk returns normally; any exception, such as a
                // timeout or a failed connection, becomes DOWN_ERROR.
                try {
                    downloadApk(handler);
                    handler.sendEmptyMessage(DOWN_OK);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(DOWN_ERROR);
                }
            }
        }).start();
    }

    /**
     * Creates the folder first, then streams the body in 1024-byte reads, overwriting any earlier
     * file of the same name.
     */
    private void downloadApk(Handler handler) throws IOException {
        apkFile.getParentFile().mkdirs();
        HttpURLConnection conn = (HttpURLConnection) new URL(down_url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        try (InputStream is = conn.getInputStream(); FileOutputStream fos = new FileOutputStream(apkFile, false)) {
            // getContentLength gives -1 when the server sends no length, and the fileSize > 0
            // check then skips every progress message.
            long fileSize = conn.getContentLength();
            long downLoadFileSize = 0;
            int percent = 0;
            byte buffer[] = new byte[1024];
            int readsize;
            while ((readsize = is.read(buffer)) != -1) {
                fos.write(buffer, 0, readsize);
                downLoadFileSize += readsize;
                // A message is posted only when the whole percent rises. For 3000 bytes, the first
                // 1024 give 102400 / 3000 = 34 and 2048 give 68; the arithmetic is done in long.
                if (fileSize > 0 && downLoadFileSize * 100 / fileSize > percent) {
                    percent = (int) (downLoadFileSize * 100 / fileSize);
                    handler.obtainMessage(DOWN_PROCESS, percent, 0).sendToTarget();
                }
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Sets the title, the percent label and a determinate bar out of 100, then posts again under
     * the same id so the shown notification is replaced.
     */
    private void showProgress(String title, int percent) {
        contentView.setTextViewText(R.id.notificationTitle, title);
        contentView.setTextViewText(R.id.notificationPercent, percent + "%");
        contentView.setProgressBar(R.id.notificationProgress, 100, percent, false);
        notificationManager.notify(notification_id, notification);
    }
}
