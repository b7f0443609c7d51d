/*
 * Downloads every product clip of one bag in a started Service, on a background thread, and
 * reports progress as JSON strings. onStartCommand reads the bag JSON and id from the intent into
 * static fields, then createThread copies the bag and runs downloadUpdateFile. Products are
 * fetched one after another. For each, createFile picks a target under /jpjs/voice/bag<id>/
 * through the static updateDir and updateFile fields, and the bytes are stored shifted by one.
 * Events go to MyApplication.eventSink through mHandler. On failure the bag folder is deleted, an
 * error event is sent and the service stops.
 */
package com.app.android.jpjsapp.DownLoadUtils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.app.android.jpjsapp.LogUtils;
import com.app.android.jpjsapp.MainActivity;
import com.app.android.jpjsapp.MyApplication;
import com.app.android.jpjsapp.R;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class UpdateService extends Service {
    private Intent updateIntent;
    private PendingIntent pendingIntent;//当用户点击在状态栏（Status Bar）中的通知时，系统的activity管理器可以启动被PendingIntent指定的应用程序，并给它指定的用户操作（intent）。
    Notification notification;
    NotificationManager notificationManager;
    /**
     * Static, so shared by all instances and overwritten by each new start.
     */
    private static String bagid = "";
    private static BagBean bagBean;
    int notification_id = 52012;
    RemoteViews contentView;
    private String app_name;
    static final int DOWN_OK = 1;
    static final int DOWN_ERROR = 0;
    /**
     * Outputs of createFile; downloadUpdateFile reads updateFile under the UpdateService.class
     * lock.
     */
    public static File updateDir = null;
    public static File updateFile = null;
    /**
     * 150000 ms (150 s), used for both connect and read timeouts.
     */
    static final int TIMEOUT = 150000;// 超时
    private ArrayList<String> down_list = new ArrayList<String>();
    /**
     * Bound to the thread that creates the service, so events posted through it run there rather
     * than on the download thread.
     */
    final Handler mHandler = new Handler();

    @Override public IBinder onBind(Intent intent) {
        return null;
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        //接收下载的文件名字
        try {
            app_name = intent.getStringExtra("app_name");
            bagid = intent.getStringExtra("voicebagid");
            // Malformed JSON throws into the catch below and stops the service. A missing extra
            // yields a null bag, which the download thread's catch handles.
            bagBean = new Gson().fromJson(intent.getStringExtra("updatepath"), BagBean.class);
            createThread();
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void createThread() {
        // 更新UI
        final Handler handler = new Handler() {
            @Override public void handleMessage(Message msg) {
                switch (msg.what) {
                    case DOWN_OK:
                        //下载完成
                        LogUtils.e("test- ------------- ---2");

                        break;
                    case DOWN_ERROR:
                        //下载失败
                        break;
                    default:
                        stopService(updateIntent);
                        break;
                }
            }
        };

        // Local copy, so a later start that replaces bagBean does not change this running
        // download.
        final BagBean bag = bagBean;
        new Thread(new Runnable() {
            @Override public void run() {
                try {
                    downloadUpdateFile(bag, "");
                    LogUtils.e("test- ------------- ---1");
                    // Sent only after every product has downloaded without an exception.
                    eventSuccess(String.format("{\"type\":\"%s\",\"status\":\"onDownLoadEnd\",\"id\":%d}", "download", bag.getId()));
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed bag is removed, so that checkDownLoad does not count it as complete.
                    // A start without a bag has nothing to remove or report.
                    if (bag != null) {
                        // getSDPath plus this suffix gives the same folder that createFile fills.
                        FileCacheHelper.deleteDirectory(getSDPath() + "/jpjs/voice/bag" + bag.getId() + "/");
                        eventSuccess(String.format("{\"type\":\"%s\",\"status\":\"onDownLoadError\",\"id\":%d}", "download", bag.getId()));
                    }
                    stopSelf();
                }
            }
        }).start();
    }


    /**
     * FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context that is not an
     * Activity, such as this service.
     */
    public static void startInstall(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void createNotification() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notification = new Notification();
        notification.icon = R.mipmap.ic_launcher;//图标
        notification.tickerText = "开始下载";//在状态栏显示的文字
        contentView = new RemoteViews(getPackageName(), R.layout.zsystem_activity_notification_update_item);
        contentView.setTextViewText(R.id.notificationTitle, "正在下载");
        contentView.setTextViewText(R.id.notificationPercent, "0%");
        contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
        notification.contentView = contentView;
        updateIntent = new Intent(this, MainActivity.class);
        updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Tapping the notification reopens MainActivity; SINGLE_TOP reuses it if it is already on
        // top.
        pendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
        notification.contentIntent = pendingIntent;
        notificationManager.notify(notification_id, notification);
    }

    /**
     * Any failure throws, so a return of 1 means every product was written.
     */
    public int downloadUpdateFile(BagBean bagBean, String down_url) throws Exception {
        int downLoadFileSize = 0;
        ArrayList<BagBean.ProductBean> list = bagBean.getList();
        int fileSize = 0;
        for (int i = 0; i < list.size(); i++) {
            File file;
            // createFile writes the static fields, so the call and the read of updateFile happen
            // under one lock.
            synchronized (UpdateService.class) {
                createFile("" + list.get(i).getId(), "" + bagBean.getId(), i + "");//创建地址
                file = updateFile;
            }
            // "now" is the zero-based index, so the first of three products reports now 0, all 3.
            eventSuccess(String.format("{\"type\":\"%s\",\"status\":\"onDownLoad\",\"now\":%d,\"all\":%d,\"id\":%d}", "download", i, list.size(), bagBean.getId()));
            URL url = new URL(list.get(i).getUrl());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // getContentLength gives -1 when the length is unknown; the fileSize > 0 guard below
            // then suppresses percent events.
            fileSize = conn.getContentLength();
            downLoadFileSize = 0;
            int down_status = conn.getResponseCode();
            // Only 404 is rejected here; for other 4xx and 5xx codes,
            // HttpURLConnection.getInputStream throws IOException.
            if (down_status == 404) {
                //下载出错了
                throw new Exception("fail!");
            }
            InputStream is = conn.getInputStream();
            // false truncates any earlier content of the file.
            FileOutputStream fos = new FileOutputStream(file, false);
            byte buffer[] = new byte[1024];
            int readsize = 0;
            int percent = 0;
            while ((readsize = is.read(buffer)) != -1) {
                // 每个字节加一后写入
                for (int ii = 0; ii < readsize; ii++) {
                    // Byte arithmetic wraps, so 0xFF is stored as 0x00; reading the file back
                    // needs one subtracted from each byte.
                    buffer[ii]++;
                }
                fos.write(buffer, 0, readsize);
                downLoadFileSize = downLoadFileSize + readsize;
                // Reports every chunk while the last reported percent is 0, then only when the
                // whole percent rises by at least one. With fileSize 2000, reads of 1024 and 976
                // report 51 and then 100. Using 100L keeps the product from overflowing int on
                // files over about 21 MB.
                if (fileSize > 0 && (percent == 0 || ((downLoadFileSize * 100L / fileSize) - 1) >= percent)) {
                    percent = (int) (downLoadFileSize * 100L / fileSize);
                    eventSuccess(String.format("{\"type\":\"%s\",\"status\":\"onDownLoadProcess\",\"now\":%d,\"all\":%d,\"percent\":%d,\"id\":%d}", "download", i, list.size(), percent, bagBean.getId()));
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
            is.close();
            fos.close();
        }
        return 1;
    }

    /**
     * Acts only when storage is mounted; otherwise updateDir and updateFile keep their previous
     * values.
     */
    public static void createFile(String productId, String bagid, String index) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            updateDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/jpjs/voice/bag" + bagid + "/");
            // bagid "5", index "0" and productId "12" give
            // ".../jpjs/voice/bag5/product_0_12.jpjs".
            updateFile = new File(updateDir + "/product_" + index + "_" + productId + ".jpjs");
            if (!updateDir.exists()) {
                updateDir.mkdirs();
            }
            if (!updateFile.exists()) {
                try {
                    // A failure here is only printed; the FileOutputStream opened later makes its
                    // own attempt at the file.
                    updateFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns "" when storage is not mounted, so paths built from it then start at the filesystem
     * root.
     */
    @SuppressLint("NewApi") public static String getSDPath() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //SD卡路径
            File filepath = Environment.getExternalStorageDirectory();
            if (filepath == null) {
                filepath = Environment.getExternalStorageDirectory();
            }
            return filepath.getPath();
        } else {
            return "";
        }
    }

    public void eventSuccess(final String message) {
        // With no sink registered the message is dropped and only logged.
        if (MyApplication.eventSink == null) {
            LogUtils.e("-----eventSink==null");
            return;
        }
        LogUtils.e("-----eventSink......success");
        // The sink is called on mHandler's thread, and eventSink is read again when the runnable
        // runs.
        mHandler.post(new Runnable() {
            @Override public void run() {
                MyApplication.eventSink.success(message);
            }
        });
    }
}
