/*
 * Bridges the player SDK to Flutter. At startup it configures the SDK's request client and
 * registers ad, connection and playback listeners, which turn callbacks into small JSON strings
 * pushed through the static eventSink. Every event has the form {"type":"player","status":...},
 * some with an id or progress fields. The static fields openid, hotServer and mPlayState are
 * shared state read by the listeners and by uploadHot, which reports a played id to the hot-level
 * server on its own thread.
 */
package com.app.android.jpjsapp;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.advertis.Advertis;
import com.ximalaya.ting.android.opensdk.model.advertis.AdvertisList;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.advertis.IXmAdsStatusListener;
import com.ximalaya.ting.android.opensdk.player.appnotification.NotificationColorUtils;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.opensdk.util.BaseUtil;

import io.flutter.app.FlutterApplication;
import io.flutter.plugin.common.EventChannel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class MyApplication extends FlutterApplication {

    /**
     * Static, so every listener and instance shares one sink. eventSuccess checks it for null at
     * send time, so events fired while it is null are lost rather than queued.
     */
    public static EventChannel.EventSink eventSink = null;
    /**
     * Only the value 1 is tested. It makes onPlayStop emit an extra onTryListenEnd event, and
     * makes onPlayProgress stop playback at the last second.
     */
    public static int mPlayState = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.d("MyApplication-----------onCreate");
        System.out.print("MyApplication-----------onCreate");
        ConstantsOpenSdk.isDebug = false;
        LogUtils.d("isMainProcess--" + BaseUtil.isMainProcess(this));
        NotificationColorUtils.isTargerSDKVersion24More = true;// 区分targetSDKVersion >= 24（Android 7.0）和之前版本

        // The app key and package id are set on the shared request client before init is called
        // with the secret, and the player listeners are registered only after that.
        CommonRequest.getInstanse().setAppkey("YOUR_APP_KEY");
        CommonRequest.getInstanse().setPackid("com.app.android.jpjsapp");
        CommonRequest.getInstanse().init(this, "YOUR_APP_SECRET");
        addXmPlayerListener();
        notifyPlayStatusUpdate();

        // 初始化统计插件
        StatConfig.setDebugEnable(true);
        // Registers the statistics service for the activity lifecycle of this application.
        StatService.registerActivityLifecycleCallbacks(this);

    }

    /**
     * Placed as is into the uploadHot query, so while it is empty the request carries openid= with
     * no value.
     */
    public static String openid = "";

    /** The hot-level server that uploadHot reports to. */
    public static String hotServer = "http://172.16.12.25:8080";

    private void notifyPlayStatusUpdate() {
    }

    /**
     * Builds an explicit broadcast for MyPlayerReceiver carrying the given action; setComponent
     * replaces the component from setClass with the same receiver. Request code and flags are both
     * 0, so a repeat call with the same action gets back the matching PendingIntent already held
     * by the system, while different actions give distinct ones.
     */
    private PendingIntent getPendingIntent(String action) {
        Intent intent = new Intent(action);
        intent.setClass(getApplicationContext(), MyPlayerReceiver.class);
        intent.setComponent(new ComponentName("com.app.android.jpjsapp", "com.app.android.jpjsapp.MyPlayerReceiver"));
        return PendingIntent.getBroadcast(this, 0, intent, 0);
    }

    /**
     * Registers three listeners on the shared XmPlayerManager: ad status, connection and playback
     * status. Each forwards selected callbacks to Flutter through eventSuccess, and the other
     * callbacks only log or call notifyPlayStatusUpdate.
     */
    private void addXmPlayerListener() {
        XmPlayerManager.getInstance(getApplicationContext()).addAdsStatusListener(new IXmAdsStatusListener() {
            @Override
            public void onStartGetAdsInfo() {
                LogUtils.d("IXmAdsStatusListener onStartGetAdsInfo");
                System.out.print("IXmAdsStatusListener onStartGetAdsInfo");
            }

            @Override
            public void onGetAdsInfo(AdvertisList advertisList) {
                LogUtils.d("IXmAdsStatusListener onGetAdsInfo");

            }

            @Override
            public void onAdsStartBuffering() {
                LogUtils.d("IXmAdsStatusListener onAdsStartBuffering");
            }

            @Override
            public void onAdsStopBuffering() {
                LogUtils.d("IXmAdsStatusListener onAdsStopBuffering");
            }

            @Override
            public void onStartPlayAds(Advertis advertis, int i) {
                LogUtils.d("IXmAdsStatusListener onStartPlayAds");

                // Ad events use the same player type as track events, so Flutter tells them apart
                // only by status.
                eventSuccess(String.format("{\"type\":\"%s\",\"status\":\"onStartPlayAds\"}", "player"));

            }

            @Override
            public void onCompletePlayAds() {
                LogUtils.d("IXmAdsStatusListener onCompletePlayAds");

                eventSuccess(String.format("{\"type\":\"%s\",\"status\":\"onCompletePlayAds\"}", "player"));
            }

            @Override
            public void onError(int i, int i1) {
                LogUtils.d("IXmAdsStatusListener onError");
            }
        });
        XmPlayerManager.getInstance(getApplicationContext()).addOnConnectedListerner(new XmPlayerManager.IConnectListener() {

            @Override
            public void onConnected() {
                System.out.print("IConnectListener onConnected 播放器初始化成功");
                LogUtils.d("IConnectListener onConnected 播放器初始化成功");
                eventSuccess(String.format("{\"type\":\"%s\",\"status\":\"onConnected\"}", "player"));
            }
        });
        XmPlayerManager.getInstance(getApplicationContext()).addPlayerStatusListener(new IXmPlayerStatusListener() {
            @Override
            public void onPlayStart() {
                System.out.print("IXmPlayerStatusListener onPlayStart");
                LogUtils.d("IXmPlayerStatusListener onPlayStart");
                eventSuccess(String.format("{\"type\":\"%s\",\"status\":\"onPlayStart\"}", "player"));
                notifyPlayStatusUpdate();
            }

            @Override
            public void onPlayPause() {
                LogUtils.d("IXmPlayerStatusListener onPlayPause");

                eventSuccess(String.format("{\"type\":\"%s\",\"status\":\"onPlayPause\"}", "player"));
                notifyPlayStatusUpdate();

            }

            @Override
            public void onPlayStop() {
                LogUtils.d("IXmPlayerStatusListener onPlayStop");
                // With mPlayState at 1, one stop yields two events, onTryListenEnd then
                // onPlayStop; otherwise only onPlayStop is sent.
                if (mPlayState == 1) {
                    eventSuccess(String.format("{\"type\":\"%s\",\"status\":\"onTryListenEnd\"}", "player"));
                }
                eventSuccess(String.format("{\"type\":\"%s\",\"status\":\"onPlayStop\"}", "player"));
                notifyPlayStatusUpdate();
            }

            @Override
            public void onSoundPlayComplete() {
                LogUtils.d("IXmPlayerStatusListener onSoundPlayComplete");
                notifyPlayStatusUpdate();
            }

            @Override
            public void onSoundPrepared() {
                LogUtils.d("IXmPlayerStatusListener onSoundPrepared");
                notifyPlayStatusUpdate();
            }

            @Override
            public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) {
                LogUtils.d("IXmPlayerStatusListener onSoundSwitch");
                // Two events go out per switch, uploadPlaying then onSoundSwitch, both carrying
                // curModel's data id as a bare JSON number, e.g.
                // {"type":"player","status":"onSoundSwitch","id":123}. A null curModel sends
                // neither, but notifyPlayStatusUpdate still runs.
                if (curModel != null) {
                    eventSuccess(String.format("{\"type\":\"%s\",\"status\":\"uploadPlaying\",\"id\":%d}", "player", curModel.getDataId()));
                }

                if (curModel != null) {
                    eventSuccess(String.format("{\"type\":\"%s\",\"status\":\"onSoundSwitch\",\"id\":%d}", "player", curModel.getDataId()));

                }
                notifyPlayStatusUpdate();
            }

            @Override
            public void onBufferingStart() {
                notifyPlayStatusUpdate();
            }

            @Override
            public void onBufferingStop() {
                notifyPlayStatusUpdate();
            }

            @Override
            public void onBufferProgress(int i) {

            }

            @Override
            public void onPlayProgress(int currPos, int duration) {
                // This stops once the whole-second part of the position reaches that of the
                // duration. With duration=30500 and currPos=30000, 30+1 > 30, so playback stops.
                // With currPos=29999, 29+1 is not > 30, so it keeps playing. The progress event
                // below is still sent after the stop call.
                if (mPlayState == 1 && currPos / 1000 + 1 > duration / 1000) {
                    XmPlayerManager.getInstance(getApplicationContext()).stop();
                }
                // Positions pass through unchanged as now and all; currPos 12000 and duration
                // 30500 give "now":12000,"all":30500.
                eventSuccess(String.format("{\"type\":\"%s\",\"status\":\"onPlayProgress\",\"now\":%d,\"all\":%d}", "player", currPos, duration));
            }

            @Override
            public boolean onError(XmPlayerException e) {
                LogUtils.e("IXmPlayerStatusListener onError", e);
                // Flutter only gets a bare onError status; the exception itself is only logged.
                eventSuccess(String.format("{\"type\":\"%s\",\"status\":\"onError\"}", "player"));
                notifyPlayStatusUpdate();
                return false;
            }
        });

    }

    /**
     * Hands the string unchanged to the sink's success call. When the sink is null it logs an
     * error and discards the event.
     */
    public void eventSuccess(String json) {
        if (eventSink == null) {
            LogUtils.e("-----eventSink==null");
            return;
        } else {
            LogUtils.e("-----eventSink......success");
            eventSink.success(json);
        }

    }

    /**
     * Reads the APP_CHANNEL entry of the application's manifest meta-data through PackageManager
     * with GET_META_DATA. If the package lookup throws NameNotFoundException, the stack trace is
     * printed and the empty string is returned.
     */
    public static String getChannel(Context context) {

        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return appInfo.metaData.getString("APP_CHANNEL");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Runs the request on a new thread and returns at once, so the caller gets no result or error.
     * For openid "abc" and vid 42 the URL is hotServer + "/uploadHotLevel.do?openid=abc&vid=42"; a
     * null vid is concatenated as the text null.
     */
    public void uploadHot(final Long vid) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                String sUrlPath =
                        hotServer + "/uploadHotLevel.do?openid=" + openid + "&vid=" + vid;
                StringBuffer sb = new StringBuffer();
                BufferedReader in = null;
                //读取返回字符串变量
                String inputLine;
                try {
                    URL url = new URL(sUrlPath);
                    URLConnection connection = url.openConnection();
                    connection.setRequestProperty("contentType", "utf-8");
                    connection.setRequestProperty("content-type",
                            "application/x-www-form-urlencoded");
                    // Connect and each read may wait up to 30 seconds before throwing. Any such
                    // exception is caught below, printed, and ends the thread.
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);
                    connection.connect();
                    in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
                    while ((inputLine = in.readLine()) != null) {
                        sb.append(inputLine);
                    }
                } catch (Exception e) {
                    System.out.println("发送GET请求出现异常！" + e);
                    e.printStackTrace();
                } finally {
                    // The reader is closed even after a failure. It is still null when the
                    // exception came before the stream opened, and then close is skipped.
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }

            }
        }.start();
    }

}
