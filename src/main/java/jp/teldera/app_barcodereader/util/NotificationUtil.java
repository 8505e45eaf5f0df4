/*
 * Builds and posts Android status-bar notifications: reminder notices for EAN128, stamp rally and
 * point mission, pushed FCM messages, Firebase console messages and local notices. It also removes
 * notices, sets up channels and checks permissions. Each posting method first returns early when
 * checkNotificationPermission is false. It then hands the work to a ThreadPoolManager chain, where
 * createChannel makes sure the channel exists before a NotificationCompat builder is filled and
 * posted. Every tap intent targets BootActivity and carries extras such as fromStatusBar, type,
 * iconitId and nid. Channel names double as the type extra for reminders, so the ID-to-name
 * switches in notifyStatusbar and createChannel must stay in step.
 */
package jp.teldera.app_barcodereader.util;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

import jp.teldera.app_barcodereader.FCMMessage;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BootActivity;
import jp.teldera.app_barcodereader.model.basic.ThreadPoolManager;
import jp.teldera.app_barcodereader.model.icon.BaseIconV4;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;

/**
 * 通知ユーティリティー
 */
public class NotificationUtil {

    // 通知ID
    public static final int NOTIFYID_DEFAULT = 10000;
    /**
     * Fixed notification IDs: posting again with the same ID replaces the earlier notice instead
     * of adding a second one. The reminder IDs also serve as PendingIntent request codes.
     */
    public static final int NOTIFYID_STAMPRALLY_REMINDER = 10001;
    public static final int NOTIFYID_POINTMISSION_REMINDER = 10002;
    public static final int NOTIFYID_VIDEOREWARD_REMINDER = 10003;

    // チャンネルID
    public static final String CHANNELID_DEFAULT = "notice_channel";
    /**
     * Channel IDs passed to createChannel. Once a channel with one of these IDs exists on the
     * device, createChannel leaves it alone, so editing its settings here does not reach channels
     * that were already created.
     */
    public static final String CHANNELID_EAN128_REMINDER = "reminder_channel";
    public static final String CHANNELID_STAMPRALLY_REMINDER = "stamprally_channel";
    public static final String CHANNELID_POINTMISSION_REMINDER = "pointmission_channel";
    public static final String CHANNELID_VIDEOREWARD_REMINDER = "videorewardmission_channel";

    // チャンネル名称(通知タイプとしても使用)
    private static final String CHANNELNAME_DEFAULT = "Notification";
    /**
     * Shown to the user as the channel name, and also put into the type extra of reminder intents
     * by notifyStatusbar, so renaming one changes what BootActivity receives.
     */
    private static final String CHANNELNAME_EAN128_REMINDER = "Reminder";
    private static final String CHANNELNAME_STAMPRALLY_REMINDER = "StamprallyReminder";
    private static final String CHANNELNAME_POINTMISSION_REMINDER = "PointMissionReminder";
    private static final String CHANNELNAME_VIDEOREWARD_REMINDER = "VideoRewardMissionReminder";


    /**
     * リマインダーお知らせ
     *
     * @param context
     * @param icon
     * @param rid
     * @param msg
     */
    public static void notifyEan128Reminder(Context context, BaseIconV4 icon, String rid, String msg) {
        // リマインダーの通知をステータスバーに表示
        notifyStatusbar(context, CHANNELID_EAN128_REMINDER, icon.getReminderRequestCode(), rid, msg, icon);
    }

    /**
     * スタンプラリー用お知らせ
     *
     * @param context
     */
    public static void notifyStamprallyReminder(Context context) {
        // リマインダーの通知をステータスバーに表示
        String msg = MyApplication.getResourceString(R.string.stamprally_notification_msg);
        // Title and body come from string resources. Stamp rally reminders always use the same
        // fixed ID, so a new one replaces any that is still shown, and no icon is attached.
        String rid = MyApplication.getResourceString(R.string.stamprally_notification_title);
        notifyStatusbar(context, CHANNELID_STAMPRALLY_REMINDER, NOTIFYID_STAMPRALLY_REMINDER, rid, msg, null);
    }

    /**
     * ポイントミッション用お知らせ
     *
     * @param context
     */
    public static void notifyPointMissionReminder(Context context) {
        // リマインダーの通知をステータスバーに表示
        String msg;
        // Picks one of three messages with equal chance. nextInt(3) returns 0, 1 or 2, so 0 picks
        // msg1, 1 picks msg2 and 2 picks msg3.
        Random r = new Random();
        int tmp = r.nextInt(3);
        if (tmp < 1) {
            msg = MyApplication.getResourceString(R.string.pointmission_reminder_msg1);
        }
        else if (tmp < 2) {
            msg = MyApplication.getResourceString(R.string.pointmission_reminder_msg2);
        }
        else {
            msg = MyApplication.getResourceString(R.string.pointmission_reminder_msg3);
        }
        String rid = MyApplication.getResourceString(R.string.pointmission_reminder_title);
        // Every point mission reminder uses the same ID, so only the latest one stays in the
        // status bar.
        notifyStatusbar(context, CHANNELID_POINTMISSION_REMINDER, NOTIFYID_POINTMISSION_REMINDER, rid, msg, null);
    }

    /**
     * お知らせ
     *
     * @param context
     */
    public static void notifyFCMStatusbar(Context context, FCMMessage msg, Bitmap bitmap) {
        // The permission check runs on the caller's thread before any work is queued. When it
        // fails nothing is posted, the bitmap is not recycled and the new-mark setting is left
        // unchanged.
        if (!checkNotificationPermission(context)){
            //権限がないなら、処理しない。
            return;
        }
        // The message text is copied before the task is queued. The other fields of msg are still
        // read later, on the worker thread.
        final String message = msg.message;
        // Building and posting run on a ThreadPoolManager chain started here, so this method
        // returns before the notice appears. Any exception inside the task is only printed.
        ThreadPoolManager.getInstance().allocateChain(() -> {
            try {
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                // Makes sure the default channel exists first, because a builder whose channel ID
                // has no matching channel would post a notice that Android 8 and later does not
                // show.
                createChannel(notificationManager, CHANNELID_DEFAULT);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNELID_DEFAULT);
                notificationBuilder.setSmallIcon(R.mipmap.notify);
                Bitmap resizeBitmap = null;
                if (bitmap != null) {
                    Resources res = context.getResources();
                    // The large icon is scaled to the platform's large-icon size. getDimension
                    // returns pixels as a float and the cast truncates it; for example 64dp at
                    // density 3.0 gives 192 by 192.
                    int notificationHeight = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
                    int notificationWidth = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
                    resizeBitmap = DebugUtil.resizeBitmap(bitmap, notificationWidth, notificationHeight);
                    notificationBuilder.setLargeIcon(resizeBitmap);
                }
                notificationBuilder.setTicker(message);
                notificationBuilder.setWhen(System.currentTimeMillis());
                notificationBuilder.setLights(Color.CYAN, 300, 1000);
                notificationBuilder.setNumber(msg.badge);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.putExtra("fromStatusBar", true);
                intent.putExtra("iconitId", msg.decode_iconitId);
                intent.putExtra("type", msg.iconType);
                // NEW_TASK is needed to start an activity from a non-activity context. Together
                // with MULTIPLE_TASK, each tap opens a new task instead of reusing one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                intent.setClass(context, BootActivity.class);
                // The request code NOTIFYID_DEFAULT is shared with notifyFirebaseConsoleStatusbar.
                // Intents that differ only in extras match the same PendingIntent, and with
                // FLAG_UPDATE_CURRENT the newest call's iconitId and type replace the older
                // extras.
                PendingIntent pending = PendingIntent.getActivity(context, NOTIFYID_DEFAULT, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                notificationBuilder.setContentTitle(msg.caption);
                notificationBuilder.setContentText(msg.message);
                notificationBuilder.setContentIntent(pending);
                //通知を表示
                notificationManager.notify(NOTIFYID_DEFAULT, notificationBuilder.build());
                // Recycling waits until after notify, so the icon is still valid while the notice
                // is built and posted. The caller's bitmap is recycled too and must not be used
                // afterwards; the isRecycled checks stop a second recycle when both references
                // point to one bitmap.
                if (resizeBitmap != null && !resizeBitmap.isRecycled()) {
                    resizeBitmap.recycle();
                }
                if(bitmap!= null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                // The new-mark flag is set and saved only after a successful post. An exception
                // above skips both steps.
                SettingsV4.getInstance().setNotificationForNewMark(true);
                SettingsV4.getInstance().save();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Firebaseコンソールから送信された通知の表示
     */
    public static void notifyFirebaseConsoleStatusbar(Context context, @NonNull RemoteMessage remoteMessage) {
        if (!checkNotificationPermission(context)){
            //権限がないなら、処理しない。
            return;
        }
        String title;
        String message;
        // A data-only message has no notification payload, so both texts start empty and fall
        // through to the resource defaults below.
        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            message = remoteMessage.getNotification().getBody();
        } else {
            title = "";
            message = "";
        }

        // A null or empty title falls back to the app name and a null or empty body to a fixed
        // resource text, so a console message without text still shows something readable.
        if (title == null || title.isEmpty()) {
            title = MyApplication.getResourceString(R.string.app_name);
        }
        if (message == null || message.isEmpty()) {
            message = MyApplication.getResourceString(R.string.notice_gm_message);
        }

        // Final copies are needed because the lambda may only capture effectively final locals,
        // and title and message are reassigned above.
        final String tmpTitle = title;
        final String tmpMessage = message;
        ThreadPoolManager.getInstance().allocateChain(() -> {
            try {
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                createChannel(notificationManager, CHANNELID_DEFAULT);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNELID_DEFAULT);
                notificationBuilder.setSmallIcon(R.mipmap.notify);
                // Unlike the FCM notice, this one is dismissed when tapped. Its intent carries no
                // extras.
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setTicker(tmpMessage);
                notificationBuilder.setWhen(System.currentTimeMillis());
                notificationBuilder.setLights(Color.CYAN, 300, 1000);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                intent.setClass(context, BootActivity.class);
                PendingIntent pending = PendingIntent.getActivity(context, NOTIFYID_DEFAULT, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                notificationBuilder.setContentTitle(tmpTitle);
                notificationBuilder.setContentText(tmpMessage);
                notificationBuilder.setContentIntent(pending);
                //通知を表示
                notificationManager.notify(NOTIFYID_DEFAULT, notificationBuilder.build());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * ローカル通知
     */
    public static void notifyLocalStatusbar(Context context, String iconitId, String message, String caption, String type) {
        if (!checkNotificationPermission(context)){
            //権限がないなら、処理しない。
            return;
        }

        ThreadPoolManager.getInstance().allocateChain(() -> {
            try {
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                createChannel(notificationManager, CHANNELID_DEFAULT);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNELID_DEFAULT);
                notificationBuilder.setSmallIcon(R.mipmap.notify);
                notificationBuilder.setTicker(message);
                notificationBuilder.setWhen(System.currentTimeMillis());
                notificationBuilder.setLights(Color.CYAN, 300, 1000);

                // 通知ID設定(通知単位)
                int notifyNo = LocalStorageV4.getUpdateNotifyCounter();
                // 通知をタップした際の選択
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The counter value read above serves as the notification ID, the PendingIntent
                // request code and the nid extra. Notices with different counter values therefore
                // stay side by side and keep separate tap intents.
                intent.putExtra("fromStatusBar", true);
                // 通知経由でActivity画面へ遷移
                intent.putExtra("fromLocalNotify", true);
                intent.putExtra("iconitId", iconitId);
                intent.putExtra("type", type);
                intent.putExtra("nid", notifyNo);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                intent.setClass(context, BootActivity.class);
                PendingIntent pending = PendingIntent.getActivity(context, notifyNo, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                notificationBuilder.setContentTitle(caption);
                notificationBuilder.setContentText(message);
                notificationBuilder.setContentIntent(pending);
                //通知を表示
                LogUtil.s("通知ID: " + notifyNo);
                // Sound and vibration are produced by the app, not by the channel, because
                // createChannel gives the default channel no sound and no vibration. The task is
                // posted to the main looper from the worker thread.
                notificationManager.notify(notifyNo, notificationBuilder.build());
                // 音声とバイブレーション出力
                new Handler(Looper.getMainLooper()).post(notifySoundVibTask());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Returns the task without running it. When run, it reads the settings at that moment: it
     * plays notify.wav from assets if sound is on, and vibrates once for 300 ms at default
     * amplitude if vibration is on. The two parts have separate try blocks, so a sound failure
     * does not stop the vibration.
     */
    public static Runnable notifySoundVibTask() {
        return new Runnable(){
            @Override
            public void run(){
                // 音声ON
                if(SettingsV4.getInstance().getNotification().isSoundPlay()) {
                    try {
                        SoundUtil.playMusicfromAssets("notify.wav");
                    } catch (Exception io) {
                        io.printStackTrace();
                    }
                }
                // 振動ON
                try {
                    if(SettingsV4.getInstance().getNotification().isVibration()) {
                        Vibrator vibrator = (Vibrator) MyApplication.getMyApplication().getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
                    }
                } catch (Exception io) {
                    io.printStackTrace();
                }
            }
        };
    }

    /**
     * 通知データの削除
     *
     * @param context
     * @param nId
     */
    public static void deleteStatusbar(Context context, int nId) {
        // Zero and negative IDs are skipped without calling cancel. Any failure while cancelling
        // is only printed.
        if (nId > 0) {
            try {
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                //通知を削除
                notificationManager.cancel(nId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * お知らせ
     *
     * @param context
     * @param icon
     */
    private static void notifyStatusbar(Context context, String channelId, final int nId, String rid, String msg, BaseIconV4 icon) {
        if (!checkNotificationPermission(context)){
            //権限がないなら、処理しない。
            return;
        }

        // Shared by the reminder methods. nId is both the notification ID and the PendingIntent
        // request code, so reminders with different IDs keep separate tap intents, and reposting
        // the same ID replaces its notice.
        ThreadPoolManager.getInstance().allocateChain(() -> {
            try {
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                createChannel(notificationManager, channelId);

                // 通知をタップした際の選択
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.putExtra("fromStatusBar", true);
                // タイプ情報
                switch (channelId) {
                    case CHANNELID_STAMPRALLY_REMINDER:
                        intent.putExtra("type", CHANNELNAME_STAMPRALLY_REMINDER);
                        break;
                    case CHANNELID_VIDEOREWARD_REMINDER:
                        intent.putExtra("type", CHANNELNAME_VIDEOREWARD_REMINDER);
                        break;
                    case CHANNELID_POINTMISSION_REMINDER:
                        intent.putExtra("type", CHANNELNAME_POINTMISSION_REMINDER);
                        break;
                    case CHANNELID_EAN128_REMINDER:
                        intent.putExtra("type", CHANNELNAME_EAN128_REMINDER);
                        break;
                }

                // アイコン情報がある場合のみ追加
                if (icon != null) {
                    // Passing the icon as an extra requires BaseIconV4 to be Parcelable or
                    // Serializable. Of the callers here, only notifyEan128Reminder passes a
                    // non-null icon.
                    intent.putExtra("icon", icon);
                }
                intent.putExtra("nid", nId);
                // CLEAR_TASK together with NEW_TASK clears the app's existing task before
                // BootActivity starts. The other notices use MULTIPLE_TASK instead.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setClass(context, BootActivity.class);
                PendingIntent pending = PendingIntent.getActivity(context, nId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // 通知ビルダーの設定
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);
                notificationBuilder.setSmallIcon(R.mipmap.notify);
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                // タイトル/メッセージの設定
                if (rid != null && !rid.isEmpty()) {
                    notificationBuilder.setContentTitle(rid);
                }
                if (msg != null && !msg.isEmpty()) {
                    notificationBuilder.setContentText(msg);
                }
                notificationBuilder.setContentIntent(pending);
                //通知を表示
                notificationManager.notify(nId, notificationBuilder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * チャンネルの作成
     */
    public static void createChannel(NotificationManagerCompat notificationManager, String id) {

        // The channel is created only when it does not exist yet. An existing channel keeps the
        // settings it was created with, plus any changes the user made.
        if (notificationManager.getNotificationChannel(id) == null) {
            String channelName;
            // チャンネルIDより通知名称を決定
            switch (id) {
                // Any ID not listed falls into the default case and gets the generic name.
                case CHANNELID_STAMPRALLY_REMINDER:
                    channelName = CHANNELNAME_STAMPRALLY_REMINDER;
                    break;
                case CHANNELID_VIDEOREWARD_REMINDER:
                    channelName = CHANNELNAME_VIDEOREWARD_REMINDER;
                    break;
                case CHANNELID_POINTMISSION_REMINDER:
                    channelName = CHANNELNAME_POINTMISSION_REMINDER;
                    break;
                case CHANNELID_EAN128_REMINDER:
                    channelName = CHANNELNAME_EAN128_REMINDER;
                    break;
                case CHANNELID_DEFAULT:
                default:
                    channelName = CHANNELNAME_DEFAULT;
                    break;
            }

            //　NotificationChannelインスタンス作成
            NotificationChannel channel = new NotificationChannel(id,
                    channelName, NotificationManager.IMPORTANCE_DEFAULT);

            // OSのデフォルトサウンド再生を無効とする
            channel.setSound(null, null);

            // The default channel gets neither vibration nor light, since local notices vibrate
            // through notifySoundVibTask. Reminder channels vibrate and show a cyan light.
            if (CHANNELID_DEFAULT.equals(id)) {
                channel.enableVibration(false);
                channel.enableLights(false);
            } else {
                channel.enableVibration(true);
                channel.enableLights(true);
                channel.setLightColor(Color.CYAN);
            }
            channel.setShowBadge(true);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * アプリの通知権限の確認
     */
    public static boolean checkAppInfoEnabled(Context context) {
        // Reports the user's app-wide notification switch, which is separate from the
        // POST_NOTIFICATIONS runtime permission checked below.
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        return notificationManagerCompat.areNotificationsEnabled();
    }

    /**
     * 通知の権限を確認する。Android13のみ考慮。
     * @param context コンテキスト
     * @return true -> 権限ある(or 不要)/ false -> 権限なし
     */
    public static boolean checkNotificationPermission(Context context) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 on. Below that level
        // notifications need no grant, so true is returned.
        if (Build.VERSION.SDK_INT < 33) {
            //Android13「Ver33」未満はTRUEを返却
            return true;
        } else {
            // 通知の権限を検証(Android13以上)
            return PermissionUtil.havePermission(context, Manifest.permission.POST_NOTIFICATIONS);
        }
    }

}
