/*
 * Connects the Flutter UI to native Android features. A method channel sends each named call from
 * Dart to a branch that controls the Ximalaya player (XmPlayerManager), fetches album and track
 * data, starts a QR scan, manages downloaded voice bags or starts an app update. An event channel
 * stores its sink in MyApplication, so native code such as the scan result handler can push events
 * back to Dart later. Downloaded bags live under external storage at jpjs/voice/bag<id>, and their
 * files are decoded into cache paths before playback. A "settings" preference flag makes the first
 * download-related call clear all older downloads.
 */
package com.app.android.jpjsapp;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.app.android.jpjsapp.DownLoadUtils.FileCacheHelper;
import com.app.android.jpjsapp.DownLoadUtils.UpdateAppService;
import com.app.android.jpjsapp.DownLoadUtils.UpdateService;
import com.app.android.jpjsapp.bean.MyPlayList;
import com.app.android.jpjsapp.utils.CustomCaptureActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.opensdk.model.album.BatchAlbumList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.appnotification.NotificationColorUtils;
import com.ximalaya.ting.android.opensdk.player.appnotification.XmNotificationCreater;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import com.ximalaya.ting.android.opensdk.util.BaseUtil;
import com.ximalaya.ting.android.player.PlayCacheByLRU;

import io.flutter.app.FlutterActivity;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is both the Flutter host and the handler for all channel traffic, so both channels
 * must be registered in onCreate before Dart sends its first call.
 */
public class MainActivity extends FlutterActivity {

    /**
     * The Dart side must use exactly this name for its method channel, or its calls never reach
     * the handler in addMethodChannel.
     */
    private static final String METHOD_CHANNEL = "dar.flutter.io/method_channel_jpjs";
    /**
     * The Dart side must listen on this exact name to receive the sink that addEventChannel
     * stores.
     */
    private static final String EVENT_CHANNEL = "dar.flutter.io/event_channel_jpjs";

    static String PLATFORM_XMLY = "xmly";

    /**
     * The order matters: plugins are registered and the status bar is styled first, and then both
     * channels are bound to the Flutter view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GeneratedPluginRegistrant.registerWith(this);
        setStatusBarColor(MainActivity.this);
        addMethodChannel();
        addEventChannel();

        LogUtils.d("channel --  is  --  "+MyApplication.getChannel(getApplicationContext()));
    }

    /**
     * On API 21 and above the translucent flag is cleared and the window draws its own bar
     * background, which lets the bar be set to fully transparent. On API 19 and 20 only the
     * translucent flag is available. Below 19 the window is left unchanged.
     */
    public static void setStatusBarColor(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This is a static library field, and it is set again on every resume, so a value changed
        // elsewhere while the activity was paused is reset to 10.
        PlayCacheByLRU.PLAY_CACHE_NUM=10;

        // Breakpoint resume is turned off each time the activity returns to the foreground.
        XmPlayerManager.getInstance(getApplicationContext()).setBreakpointResume(false);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Returns a percentage, or -1 when no value could be read, and the getBatteryLevel branch
     * turns -1 into an error.
     */
    private int getBatteryLevel() {
        int batteryLevel = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager batteryManager = (BatteryManager) getSystemService(Context.BATTERY_SERVICE);
            batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } else {
            // Passing a null receiver does not register anything; it only returns the last sticky
            // battery broadcast, which holds the current level and scale.
            Intent intent = new ContextWrapper(getApplicationContext()).
                    registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            // The raw level is scaled to a percentage. For example, level 45 with scale 50 gives
            // 45 * 100 / 50 = 90.
            batteryLevel = (intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100) /
                    intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        }

        return batteryLevel;
    }

    /**
     * Every branch replies through result exactly once. Most reply at once, but getAlbumJsonInfo
     * and getChaptersJsonInfo reply later from network callbacks. Any method name that does not
     * match a branch gets notImplemented.
     */
    private void addMethodChannel() {

        new MethodChannel(getFlutterView(), METHOD_CHANNEL).setMethodCallHandler(
                new MethodChannel.MethodCallHandler() {
                    @Override
                    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
                        if (call.method.equals("getBatteryLevel")) {
                            int batteryLevel = getBatteryLevel();

                            if (batteryLevel != -1) {
                                result.success(batteryLevel);
                            } else {
                                result.error("UNAVAILABLE", "Battery level not available.", null);
                            }

                        } else if (call.method.equals("getAlbumJsonInfo")) {
                            // The album id from Dart is sent as the "ids" parameter of a batch
                            // request.
                            String platformBid = call.argument("platformbid");
                            String platform = call.argument("platform");

                            Map<String, String> params = new HashMap<String, String>();
                            params.put("ids", platformBid);

                            // The reply is sent later from the callback. Only the first album in
                            // the batch is returned, as JSON; an empty batch gives null.
                            CommonRequest.getBatch(params, new IDataCallBack<BatchAlbumList>() {
                                @Override
                                public void onSuccess(BatchAlbumList albumList) {
                                    result.success(new Gson().toJson(albumList.getAlbums().isEmpty() ? null : albumList.getAlbums().get(0)));
                                }

                                @Override
                                public void onError(int code, String message) {
                                    LogUtils.e("onError code="+code+"  message="+message);
                                    result.error(message, null, null);
                                }
                            });


                        } else if (call.method.equals("getChaptersJsonInfo")) {
                            String platformBid = call.argument("platformbid");
                            String platform = call.argument("platform");


                            // page and pageSize are unboxed to int, so Dart must send both values,
                            // because a missing argument cannot be unboxed.
                            int page = call.argument("page");
                            int pageSize= call.argument("pageSize");


                            // The request takes string values, so the numbers are concatenated
                            // with "" to become strings. For example, page 2 with pageSize 20 is
                            // sent as "2" and "20". On success the reply is the JSON array of the
                            // returned tracks.
                            Map map = new HashMap();
                            map.put("album_id", platformBid);
                            map.put("page", page+"");
                            map.put("count", pageSize+"");

                            CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {

                                @Override
                                public void onSuccess(TrackList trackList) {
                                    result.success(new Gson().toJson(trackList.getTracks()));
                                }

                                @Override
                                public void onError(int code, String message) {
                                    LogUtils.e("onError code="+code+"  message="+message);
                                    result.error(message, null, null);
                                }
                            });

                        } else if (call.method.equals("playList")) {

                            // listData must be JSON that Gson can map to MyPlayList. Its list,
                            // index, playModel, bagId and mPlayState fields are read below.
                            String listData = call.argument("listData");

                            String platform = call.argument("platform");
                            String openid=call.argument("openid");
                            // The openid is kept in the shared MyApplication field. Only this
                            // branch sets it; playWithDownLoad does not.
                            MyApplication.openid=openid;
                            boolean playNow = call.argument("playNow");

                            LogUtils.d("----playList platform="+platform);
                            MyPlayList playList = new Gson().fromJson(listData, MyPlayList.class);

                            MyApplication.mPlayState = playList.mPlayState;

                            LogUtils.d("----playList bookName="+playList.bookName);

                            List<Track> trackList = new ArrayList<>();
                            LogUtils.d("----playList len="+playList.list.size());
                            // Each entry becomes a Track with kind "track". The announcer nickname
                            // is filled from trackIntro, so the notification shows the intro text
                            // in that slot.
                            for (MyPlayList.MyTrack my : playList.list) {

                                Track track = new Track();
                                track.setKind("track");
                                track.setTrackTitle(my.trackTitle);

                                // A track is given a playUrl32 only when one was sent, so an empty
                                // URL never replaces the Track default.
                                if(!TextUtils.isEmpty(my.playUrl32)){
                                    track.setPlayUrl32(my.playUrl32);
                                }

                                track.setTrackIntro(my.trackIntro);

                                track.setDataId(my.dataId);

                                track.setCoverUrlMiddle(my.pic);
                                track.setDuration(my.duration);

                                Announcer announcer = new Announcer();
                                announcer.setNickname(my.trackIntro);
                                track.setAnnouncer(announcer);

                                trackList.add(track);
                            }
                            NotificationColorUtils.isTargerSDKVersion24More = true;// 兼容7.0以上
                            // The notification creator is a singleton. Its button intents are set
                            // below before the player is initialised with this notification.
                            XmNotificationCreater instanse = XmNotificationCreater.getInstanse(getApplicationContext());
                            Notification initNotification = instanse.initNotification(getApplicationContext(), MainActivity.class); // 参数：上下文对象、跳转的目标activity

                            // 为各个按钮设置广播
                            LogUtils.d("BaseUtil.isMainApp()--" + BaseUtil.isMainApp());


                            // Each button sends its own action to MyPlayerReceiver, which then
                            // handles next, previous, play/pause and close.
                            instanse.setNextPendingIntent(getPendingIntent(MyPlayerReceiver.ACTION_NEXT));
                            instanse.setPrePendingIntent(getPendingIntent(MyPlayerReceiver.ACTION_PRE));
                            instanse.setStartOrPausePendingIntent(getPendingIntent(MyPlayerReceiver.ACTION_PAUSE_START));
                            instanse.setClosePendingIntent(getPendingIntent(MyPlayerReceiver.ACTION_CLOSE));


                            // The same notification id is cancelled in tryListenRealse.
                            XmPlayerManager.getInstance(getApplicationContext()).init(MyPlayerReceiver.NOTIFICATION_ID, initNotification);

                            //  把当前书籍的bagid 保存下来
                            saveNowPlayBookName(playList.bagId);

                            // Values 0 to 3 select list loop, single loop, single and list order.
                            // Any other value leaves the player's current mode as it is.
                            if(playList.playModel==0){
                                XmPlayerManager.getInstance(getApplicationContext()).setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP);//循环播放
                            }else if(playList.playModel==1){
                                XmPlayerManager.getInstance(getApplicationContext()).setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_SINGLE_LOOP);//单曲
                            }else if(playList.playModel==2){
                                XmPlayerManager.getInstance(getApplicationContext()).setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_SINGLE);//单曲
                            }else if(playList.playModel==3){
                                XmPlayerManager.getInstance(getApplicationContext()).setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_LIST);//列表顺序播放
                            }


                            // With playNow the list starts playing at playList.index. Without it,
                            // the list is only loaded and positioned at that index, and playback
                            // waits for a later playerPlay.
                            if (playNow) {
                                XmPlayerManager.getInstance(getApplicationContext()).playList(trackList, playList.index);

                            } else {
                                XmPlayerManager.getInstance(getApplicationContext()).setPlayList(trackList, playList.index);

                            }


                            notifyPlayStatusUpdate();
                            result.success(true);

                        } else if (call.method.equals("playerPause")) {
                            String platform = call.argument("platform");
                            LogUtils.d("----playerPause platform="+platform);
                            XmPlayerManager.getInstance(getApplicationContext()).pause();
                            result.success(true);
                        } else if (call.method.equals("playerPlay")) {
                            String platform = call.argument("platform");

                            LogUtils.d("----playerPlay platform="+platform);
                            XmPlayerManager.getInstance(getApplicationContext()).play();
                            result.success(true);
                        } else if (call.method.equals("playerNext")) {
                            String platform = call.argument("platform");
                            LogUtils.d("----playerNext platform="+platform);
                            XmPlayerManager.getInstance(getApplicationContext()).playNext();
                            result.success(true);
                        } else if (call.method.equals("playerPrev")) {
                            String platform = call.argument("platform");
                            LogUtils.d("----playerPrev platform="+platform);
                            XmPlayerManager.getInstance(getApplicationContext()).playPre();
                            result.success(true);
                        } else if (call.method.equals("setPlayModel")) {
                            String platform = call.argument("platform");
                            int model=call.argument("model");

                            LogUtils.d("----setPlayModel platform="+platform+"  model="+model);

                            // Only two modes can be set here: 0 gives list loop and any other
                            // value gives single loop. Single and list order are only reachable
                            // through playModel in playList and playWithDownLoad.
                            if(model==0){
                                XmPlayerManager.getInstance(getApplicationContext()).setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP);//循环播放

                            }else{
                                XmPlayerManager.getInstance(getApplicationContext()).setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_SINGLE_LOOP);//单曲循环
                            }

                            result.success(true);

                        } else if (call.method.equals("getNowPlayList")) {

                            LogUtils.d("----getNowPlayList");
                            List<Track> trackList = XmPlayerManager.getInstance(getApplicationContext()).getPlayList();
                            List<MyPlayList.MyTrack> list = new ArrayList<>();

                            // A null or empty player list still produces a reply, with an empty
                            // list.
                            if(trackList!=null && trackList.size()>0){
                                for (Track track : trackList) {
                                    MyPlayList.MyTrack my = new MyPlayList.MyTrack();
                                    my.dataId = track.getDataId();
                                    my.playUrl32 = track.getPlayUrl32();
                                    my.trackIntro = track.getTrackIntro();
                                    my.trackTitle = track.getTrackTitle();
                                    my.pic = track.getCoverUrlMiddle();
                                    my.duration = track.getDuration();
                                    list.add(my);

                                }
                            }
                            MyPlayList data = new MyPlayList();
                            // index is the player's current position, so Dart can restore its
                            // selection from it.
                            data.index = XmPlayerManager.getInstance(getApplicationContext()).getCurrentIndex();


                            // The mode is reported as two values only: 0 for list loop and 1 for
                            // every other mode. A list started with playModel 2 or 3 therefore
                            // reads back as 1.
                            if(XmPlayerManager.getInstance(getApplicationContext()).getPlayMode()!= XmPlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP){
                                data.playModel=1;//单曲循环
                            }else{
                                data.playModel=0;//循环播放
                            }
                            data.list = list;


                            result.success(new Gson().toJson(data));

                        } else if (call.method.equals("seekToByPercent")) {
                            String platform = call.argument("platform");
                            double percent = call.argument("percent");

                            LogUtils.d("----seekToByPercent platform="+platform+" percent="+percent);
                            // percent arrives from Dart as a double and is narrowed to float for
                            // the player.
                            XmPlayerManager.getInstance(getApplicationContext()).seekToByPercent((float) percent);
                            result.success(true);
                        } else if (call.method.equals("tryListenStop")) {
                            MyApplication.mPlayState = 0;
                            XmPlayerManager.getInstance(getApplicationContext()).stop();
                            result.success(true);
                        } else if (call.method.equals("tryListenRealse")) {
                            // This does the same as tryListenStop, and it also removes the player
                            // notification by the id that the player was initialised with.
                            MyApplication.mPlayState = 0;
                            XmPlayerManager.getInstance(getApplicationContext()).stop();
                            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            mNotificationManager.cancel(MyPlayerReceiver.NOTIFICATION_ID);
                            result.success(true);
                        }else if(call.method.equals("compressImage")){
                            String path=call.argument("path");
                            if(path.contains("file://")){
                                path=path.substring(7);
                            }
                            // The value that BitmapHelper.compressImage returns is sent back to
                            // Dart unchanged.
                            result.success(BitmapHelper.compressImage(path,80,"1", getApplication()));
                        }
                        else if (call.method.equals("scanWithOther")) {
                            // The scan opens CustomCaptureActivity for QR formats on camera 0,
                            // with no beep and with the barcode image kept.
                            IntentIntegrator integrator = new IntentIntegrator(MainActivity.this);
                            integrator.setCaptureActivity(CustomCaptureActivity.class);
                            integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
                            integrator.setPrompt("请对准二维码");
                            integrator.setCameraId(0);
                            integrator.setBeepEnabled(false);
                            integrator.setBarcodeImageEnabled(true);

                            // The reply true only means the scan was started. The scanned text
                            // reaches Dart later, through onActivityResult and the event sink.
                            integrator.initiateScan();
                            result.success(true);
                        } else if (call.method.equals("downLoadBag")) {

                            // The same one-time clearing as in downLoadList and checkDownLoad, so
                            // whichever download method runs first does it.
                            SharedPreferences settings = getApplicationContext().getSharedPreferences("settings", MODE_PRIVATE);
                            // The flag is 0 only until the first download-related call sets it to
                            // 1. From then on deleteOldDownload is skipped.
                            if (settings.getInt("isfirstdown", 0) == 0) {
                                settings.edit().putInt("isfirstdown", 1).commit();
                                //如果是第一次下载  就把旧的下载都删除
                                deleteOldDownload();
                            }

                            String url = call.argument("bag");
                            LogUtils.d(url);
                            // The reply true comes as soon as the download service has been
                            // started, not when the download finishes.
                            startDownLoad(url);
                            result.success(true);

                        }else if (call.method.equals("playWithDownLoad")) {

                            String bagid = call.argument("bagid");

                            // This must run before the tracks are built. It decodes every file of
                            // the bag into its cache path and returns those paths in index order.
                            ArrayList<Map<String, String>> downLoadPaths = playMp3(bagid);

                            String listData = call.argument("listData");

                            String platform = call.argument("platform");

                            boolean playNow = call.argument("playNow");

                            LogUtils.d("----playList platform="+platform);
                            MyPlayList playList = new Gson().fromJson(listData, MyPlayList.class);

                            MyApplication.mPlayState = playList.mPlayState;

                            LogUtils.d("----playList bookName="+playList.bookName);

                            List<Track> trackList = new ArrayList<>();
                            LogUtils.d("----playList len="+playList.list.size());
                            int i=0;
                            // Each track is paired by position with a decoded file from playMp3,
                            // so file i becomes the local source of track i. A track past the
                            // last file gets no local source.
                            for (MyPlayList.MyTrack my : playList.list) {

                                Track track = new Track();
                                track.setKind("track");
                                track.setTrackTitle(my.trackTitle);

                                // For example, a list of 5 tracks with 3 decoded files gives
                                // tracks 0 to 2 local paths and leaves tracks 3 and 4 with no
                                // source. No playUrl32 is set in this branch.
                                if (i < downLoadPaths.size()) {
                                    LogUtils.d("----playList url="+downLoadPaths.get(i).get("product"));

                                    track.setDownloadedSaveFilePath(downLoadPaths.get(i).get("product"));
                                }

                                track.setTrackIntro(my.trackIntro);

                                track.setDataId(my.dataId);

                                track.setCoverUrlMiddle(my.pic);
                                track.setDuration(my.duration);

                                Announcer announcer = new Announcer();
                                announcer.setNickname(my.trackIntro);
                                track.setAnnouncer(announcer);

                                trackList.add(track);
                                i++;
                            }
                            NotificationColorUtils.isTargerSDKVersion24More = true;// 兼容7.0以上
                            XmNotificationCreater instanse = XmNotificationCreater.getInstanse(getApplicationContext());
                            Notification initNotification = instanse.initNotification(getApplicationContext(), MainActivity.class); // 参数：上下文对象、跳转的目标activity

                            // 为各个按钮设置广播
                            LogUtils.d("BaseUtil.isMainApp()--" + BaseUtil.isMainApp());


                            instanse.setNextPendingIntent(getPendingIntent(MyPlayerReceiver.ACTION_NEXT));
                            instanse.setPrePendingIntent(getPendingIntent(MyPlayerReceiver.ACTION_PRE));
                            instanse.setStartOrPausePendingIntent(getPendingIntent(MyPlayerReceiver.ACTION_PAUSE_START));
                            instanse.setClosePendingIntent(getPendingIntent(MyPlayerReceiver.ACTION_CLOSE));


                            // The player is initialised with the same notification id that
                            // tryListenRealse later cancels, just as in the playList branch.
                            XmPlayerManager.getInstance(getApplicationContext()).init(MyPlayerReceiver.NOTIFICATION_ID, initNotification);

                           //  把当前书籍的bagid 保存下来
                              saveNowPlayBookName(playList.bagId);

                            if(playList.playModel==0){
                                XmPlayerManager.getInstance(getApplicationContext()).setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP);//循环播放
                            }else if(playList.playModel==1){
                                XmPlayerManager.getInstance(getApplicationContext()).setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_SINGLE_LOOP);//单曲
                            }else if(playList.playModel==2){
                                XmPlayerManager.getInstance(getApplicationContext()).setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_SINGLE);//单曲
                            }else if(playList.playModel==3){
                                XmPlayerManager.getInstance(getApplicationContext()).setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_LIST);//列表顺序播放
                            }



                            if (playNow) {
                                XmPlayerManager.getInstance(getApplicationContext()).playList(trackList, playList.index);

                            } else {
                                XmPlayerManager.getInstance(getApplicationContext()).setPlayList(trackList, playList.index);

                            }


                            notifyPlayStatusUpdate();
                            result.success(true);

                        }else if (call.method.equals("downLoadList")) {

                            SharedPreferences settings = getApplicationContext().getSharedPreferences("settings", MODE_PRIVATE);
                            if (settings.getInt("isfirstdown", 0) == 0) {
                                settings.edit().putInt("isfirstdown", 1).commit();
                                //如果是第一次下载  就把旧的下载都删除
                                deleteOldDownload();
                            }
                            // The reply is a JSON array of objects that each hold a "bagid", taken
                            // from the folders under jpjs/voice.
                            result.success(new Gson().toJson(getDownLoadBags()));

                        }else if (call.method.equals("checkDownLoad")) {

                            SharedPreferences settings = getApplicationContext().getSharedPreferences("settings", MODE_PRIVATE);
                            if (settings.getInt("isfirstdown", 0) == 0) {
                                settings.edit().putInt("isfirstdown", 1).commit();
                                //如果是第一次下载  就把旧的下载都删除
                                deleteOldDownload();
                            }


                            LogUtils.e("channel- - - - is - - - - - - - "+MyApplication.getChannel(getApplicationContext()));

                            // Dart must send both size and bagid as integers; they are unboxed to
                            // int here.
                            int playCount = call.argument("size");
                            int bagid = call.argument("bagid");

                            // The reply is true only when the bag folder holds exactly size files.
                            result.success(checkDownLoad(bagid,playCount));

                        }else if(call.method.equals("deleteDownLoadBag")){
                            String bagid = call.argument("bagid");

                            // Only the folder of this one bag is removed; other bags and the
                            // isfirstdown flag stay as they are.
                            deleteBagDownload(bagid);

                            result.success(true);

                        }else if(call.method.equals("getCurrentVersion")){
                          try {
                              // The reply is the versionName from the manifest, or "" if the
                              // package cannot be found.
                              PackageInfo pi=getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
                              result.success(pi.versionName);
                          }catch (PackageManager.NameNotFoundException e){
                              e.printStackTrace();
                              result.success("");
                          }


                        }else if(call.method.equals("appUpdate")){

                            // The URL is passed to UpdateAppService as "updatepath", with a fixed
                            // app name for the service to use.
                            String url=call.argument("url");
                            Intent intent = new Intent(MainActivity.this,
                                    UpdateAppService.class);
                            intent.putExtra("app_name", "金牌解说");
                            intent.putExtra("updatepath", url);
                            startService(intent);
                            // This branch replies with the string "true", not a boolean as the
                            // other branches do.
                            result.success("true");


                        }
                        else {
                            result.notImplemented();
                        }
                    }
                }
        );
    }

    /**
     * This is the only place in this file where MyApplication.eventSink is assigned, so native
     * events can be sent only after Dart has started listening. onCancel just logs and keeps the
     * stored sink.
     */
    private void addEventChannel() {
        new EventChannel(getFlutterView(), EVENT_CHANNEL).setStreamHandler(
                new EventChannel.StreamHandler() {
                    @Override
                    public void onListen(Object o, EventChannel.EventSink eventSink) {
                        LogUtils.d("---addEventChannel onListen");
                        MyApplication.eventSink = eventSink;
                    }

                    @Override
                    public void onCancel(Object o) {
                        LogUtils.d("---addEventChannel onCancel");
                    }
                }
        );
    }

    private void notifyPlayStatusUpdate() {
    }

    /**
     * The bag id is stored as a string under "nowPlayBookName" in the "settings" preferences.
     * commit writes it synchronously before the player is set up.
     */
    private void saveNowPlayBookName(int bagId){
        SharedPreferences sp= getApplicationContext().getSharedPreferences("settings", MODE_PRIVATE);
        sp.edit().putString("nowPlayBookName",""+bagId).commit();

    }

    /**
     * 根据操作指令与 PlayerReceiver 中的方法通信
     *
     * @param action
     * @return
     */
    private PendingIntent getPendingIntent(String action) {
        Intent intent = new Intent(action);
        intent.setClass(getApplicationContext(), MyPlayerReceiver.class);
        // All buttons use request code 0, but their intents have different actions, so Android
        // keeps a separate PendingIntent for each button instead of reusing one.
        intent.setComponent(new ComponentName(
                "com.app.android.jpjsapp", "com.app.android.jpjsapp.MyPlayerReceiver"));
        /**
         * 注意第二个参数，我这里传送0，用于通信
         */
        return PendingIntent.getBroadcast(this, 0, intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the zxing scan request are handled here; other request codes are
        // ignored.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            String result = "";
            if (resultCode == RESULT_OK) {
                IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (scanResult == null || scanResult.getContents() == null) {
                    result="";
                } else {
                    result = scanResult.getContents();
                }
            }

            // A cancelled scan, or one with no contents, leaves result empty, and then no event is
            // sent.
            if (result != null && !result.equals("")) {
                // The event has the form {"type":"scanner","status":"<contents>"}. The contents
                // are written as a JSON string.
                String status = String.format("{\"type\":\"%s\",\"status\":%s}", "scanner", new GsonBuilder().disableHtmlEscaping().create().toJson(result));
                MyApplication.eventSink.success(status);
            }
        }
    }

    /**
     * The URL is passed to UpdateService as "updatepath", with a fixed voicebagid of "100". The
     * download runs in the service, outside this activity.
     */
    public void startDownLoad(String url){
        Intent intent = new Intent(MainActivity.this,
                UpdateService.class);
        intent.putExtra("app_name", "金牌解说");
        intent.putExtra("voicebagid", "100");
        intent.putExtra("updatepath", url);
        startService(intent);
    }

    /**
     * The bag folder is external storage plus /jpjs/voice/bag<bagid>/. For example, bagid "7"
     * gives .../jpjs/voice/bag7/.
     */
    public ArrayList<Map<String,String>> playMp3(String bagid) {
        File bagDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/jpjs/voice/bag" + bagid + "/");


        // A missing folder makes listFiles return null, and then an empty list is returned, so
        // playWithDownLoad builds tracks with no local paths.
        File[] mp3List = bagDir.listFiles();
        if (mp3List == null) {
            return new ArrayList<>();
        }
        // Entries are added in the order of the index i in each name product_<i>_<productId>.jpjs.
        Arrays.sort(mp3List, Comparator.comparingInt(f -> Integer.parseInt(f.getName().split("_")[1])));
        ArrayList<Map<String,String>> paths=new ArrayList<>();

        for (int i = 0; i < mp3List.length; i++) {
            String url=mp3List[i].getAbsolutePath();
            // The product id is the part after the second underscore. For example,
            // ".../product_2_77.jpjs" is cut at ".jpjs" to ".../product_2_77", then after
            // "product_" to "2_77", and the part after "_" is "77".
            String proid=url.split("\\.jpjs")[0].split("product\\_")[1].split("\\_")[1];

            LogUtils.d("----playList path="+url);
            LogUtils.d("----playList proid="+proid);
            // FileCacheHelper chooses the target path for this product id. The decoded copy is
            // written there, and that path, not the downloaded file, is the one that gets played.
            String newpath=FileCacheHelper.getCurrentPath(proid,
                    getApplication());

            LogUtils.d("----playList newpath="+newpath);
            // The result of copyFile is not checked. A failed copy still adds its target path to
            // the list.
            copyFile(url,newpath);
            Map<String, String> productMap = new HashMap<>();
            productMap.put("product",newpath);
            paths.add(productMap);
        }
        return paths;


    }

    /**
     * Returns true only when the whole file was read, transformed and written. It returns false
     * when the source is missing, is not a regular file or cannot be read, or when any I/O step
     * throws.
     */
    public boolean copyFile(String oldPath, String newPath) {
        try {
            File oldFile = new File(oldPath);
            if (!oldFile.exists()) {
                Log.e("--Method--", "copyFile:  oldFile not exist.");
                return false;
            } else if (!oldFile.isFile()) {
                Log.e("--Method--", "copyFile:  oldFile not file.");
                return false;
            } else if (!oldFile.canRead()) {
                Log.e("--Method--", "copyFile:  oldFile cannot read.");
                return false;
            }

            FileInputStream fileInputStream = new FileInputStream(oldPath);    //读入原文件
            FileOutputStream fileOutputStream = new FileOutputStream(newPath);
            // The file is streamed in 1024-byte chunks, and only the byteRead bytes filled by each
            // read are transformed and written.
            byte[] buffer = new byte[1024];
            int byteRead;
            while ((byteRead = fileInputStream.read(buffer)) != -1) {

                // 每个字节减一，还原加密的音频文件
                for(int i=0;i<byteRead;i++){
                   // Byte arithmetic wraps around, so 0 becomes -1 (0xFF) and no value is lost.
                   buffer[i]-=1;
                }
                fileOutputStream.write(buffer, 0, byteRead);
            }
            fileInputStream.close();
            fileOutputStream.flush();
            fileOutputStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取所有包id
     */

    public ArrayList<HashMap<String, String>> getDownLoadBags(){
        // Each entry in jpjs/voice becomes one map in the list. Entries appear in listFiles order,
        // which is not fixed.
        File voiceDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/jpjs/voice/");

        ArrayList<HashMap<String, String>> list = new ArrayList<>();

        String bagid;
        File[] mp3List = voiceDir.listFiles();
        // A missing voice folder gives an empty list, which is serialised as "[]".
        if (mp3List == null) {
            return list;
        }
        for (int i = 0; i < mp3List.length; i++) {
            String path = mp3List[i].getAbsolutePath();
            HashMap<String, String> map = new HashMap<>();
            try {
               // The bag id is the text after "/bag". For example, ".../jpjs/voice/bag12" gives
               // "12". A path without "/bag" has no element [1], and the catch skips that entry.
               bagid=path.split("\\/bag")[1];
                if(bagid!=null && !bagid.equals("")){map.put("bagid", bagid);}
                list.add(map);
            } catch (Exception e) {

            }
        }
        return list;
    }

    /**
     * 检查包是否下载完成
     */

    public boolean checkDownLoad(int bagid,int playCount){
        // This uses the same bag<id> folder layout as playMp3, with the int id written into the
        // path.
        File bagDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/jpjs/voice/bag"+bagid+"/");

        File[] mp3List = bagDir.listFiles();
        if (mp3List == null) {
            return false;
        }
        // For example, playCount 12 with 12 files gives true, while 11 files or a missing folder
        // gives false.
        return mp3List.length==playCount;
    }

    /**
     * The whole voice folder is removed, which deletes every downloaded bag at once.
     */
    public void deleteOldDownload(){
        File voiceDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/jpjs/voice//");
        if (voiceDir.exists()) {
            FileCacheHelper.deleteDirectory(voiceDir.getAbsolutePath());
        }
    }

    /**
     * If the bag folder does not exist, nothing happens, so repeating the call for the same bag
     * does no harm.
     */
    public void deleteBagDownload(String bagid){
        File bagDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/jpjs/voice/bag"+bagid+"/");
        if (bagDir.exists()) {
            FileCacheHelper.deleteDirectory(bagDir.getAbsolutePath());
        }
    }



}
