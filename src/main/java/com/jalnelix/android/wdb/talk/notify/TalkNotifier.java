/*
 * Turns talk message broadcasts into alerts for the user. The registered receiver passes each
 * matching broadcast's Bundle to notifyNewMessage, which copies it into a NotifyBean and offers it
 * first to the in-app message bar. It posts a system notification only when the bar reports the
 * message as unhandled. System notifications use one high-importance channel and one id per group,
 * so a newer message replaces the older one, and tapping opens TalkChatActivity for that group.
 * The NotificationManager, the set of posted ids and the last post time are static state shared
 * across calls, and the private constructor sets the manager before any instance method can run.
 */
package com.jalnelix.android.wdb.talk.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.ui.activity.TalkChatActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TalkNotifier {

    /**
     * Time of the last system notification in milliseconds. It starts at 0, so the two-second
     * check never mutes the first notification.
     */
    private static long lastNotifyTime;

    /**
     * Set by the constructor on the first getInstance call. The instance methods that read it can
     * only be reached through that instance, so it is already set when they run.
     */
    private static NotificationManager notificationManager;
    /**
     * Ids posted by showSystemNotification, so that cancelAll removes only those. Each group maps
     * to one id, so repeated messages for a group add nothing new.
     */
    private static Set<Integer> notifiedIds = new HashSet<>();

    /**
     * Flat copy of the broadcast Bundle fields, used to build either kind of alert.
     */
    private static class NotifyBean {
        public String groupId;
        /**
         * Boxed, but it is set only from Bundle.getLong, which yields 0 when the key is missing.
         */
        public Long serverMsgId;
        public String msgBody;
        public String sendUserId;
        @Deprecated
        public String sendUserName;
        public String groupName;
        public String groupHeadImg;

        @Override
        public String toString() {
            return "NotifyBean{" +
                    "groupId='" + groupId + '\'' +
                    ", serverMsgId=" + serverMsgId +
                    ", msgBody='" + msgBody + '\'' +
                    ", sendUserId='" + sendUserId + '\'' +
                    ", sendUserName='" + sendUserName + '\'' +
                    ", groupName='" + groupName + '\'' +
                    ", groupHeadImg='" + groupHeadImg + '\'' +
                    '}';
        }
    }

    /**
     * Private, so the only instance comes from getInstance. It gets the manager from the
     * application context, not from a caller's context.
     */
    private TalkNotifier() {
        Context context = AppUtil.getAppContext();
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        }
    }

    private static TalkNotifier instance = null;

    /**
     * Synchronized lazy singleton, so concurrent first calls still build only one instance.
     */
    public static synchronized TalkNotifier getInstance() {
        if (instance == null) {
            instance = new TalkNotifier();
        }
        return instance;
    }

    /**
     * Drops the message when context or info is null, or when sendUserId is empty. Otherwise it
     * tries the in-app bar first and falls back to a system notification.
     */
    public void notifyNewMessage(Context context, Bundle info) {
        if (context == null || info == null) {
            return;
        }

        if (TextUtils.isEmpty(info.getString("sendUserId"))) {
            return;
        }

        NotifyBean bean = new NotifyBean();
        bean.groupId = info.getString("groupId");
        bean.serverMsgId = info.getLong("serverMsgId");
        bean.msgBody = info.getString("msgBody");
        bean.sendUserId = info.getString("sendUserId");
        bean.sendUserName = info.getString("sendUserName");
        bean.groupName = info.getString("groupName");
        bean.groupHeadImg = info.getString("groupHeadImg");

        boolean handled = innerNotify(context, bean);
        LogUtil.getLogger().d("TalkNotifyer--" + "notifyNewMessage" + "--" + "innerNotify:" + handled + "--" + "NotifyBean---" + bean.toString());

        // 如果应用和窗内的通知没有处理，使用系统默认处理
        if (!handled) {
            showSystemNotification(context, bean);
        }
    }

    /**
     * Builds the in-app bar message. The group name is the title and the body is the content, with
     * the user's current notification ringtone, the group head image, and an Intent to
     * TalkChatActivity carrying groupId as the click action. Vibration is off and the time is 0.
     * It returns what MessageBarManager.showMessage returns, and false makes the caller post a
     * system notification.
     */
    private boolean innerNotify(Context context, NotifyBean bean) {
        Intent intent = new Intent(context, TalkChatActivity.class);
        intent.putExtra("groupId", bean.groupId);

        MessageBean.Builder builder = new MessageBean.Builder();
        builder.setTitle(bean.groupName)
            .setContent(bean.msgBody)
            .setSound(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION))
            .isIMMessage(true)
            .setImage(bean.groupHeadImg)
            .setClickBroad(intent)
            .vibrator(false)
            .showNotify(true)
            .setTime(0L);

        return MessageBarManager.showMessage(context, builder.build());
    }

    /**
     * Posts one system notification per group, replacing any earlier one for that group, and
     * records when it was posted and under which id.
     */
    private void showSystemNotification(Context ctx, NotifyBean notifyBean) {
        NotificationCompat.Builder builder = buildNotificationBuilder(ctx);

        // 不同的消息id，独立显示消息
        int snowflakeId = String.valueOf(notifyBean.groupId).hashCode();

        // 点击事件
        Intent notifyIntent = new Intent(ctx, TalkChatActivity.class);
        notifyIntent.putExtra("groupId", notifyBean.groupId);
        // 这个是为了从后台返回到应用
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The same id is used as the request code, giving one PendingIntent per group.
        // FLAG_UPDATE_CURRENT refreshes its extras with the latest message. From S on the flags
        // must say immutable or mutable; nothing fills this one in.
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, snowflakeId, notifyIntent,
            PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

        // The ticker and the text both show the message body, and the title is the group name.
        builder.setTicker(notifyBean.msgBody);
        builder.setContentTitle(notifyBean.groupName);
        builder.setContentText(notifyBean.msgBody);
        builder.setContentIntent(pendingIntent);

        // On Android O and later the channel's sound applies, so this setting matters only on
        // older versions.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSound(notification);

        // Notifying with an existing id replaces that notification, which is what keeps one entry
        // per group.
        notificationManager.notify(snowflakeId, builder.build());
        // Recorded after posting, so a post within the next two seconds has its default sound and
        // vibration flags cleared.
        lastNotifyTime = System.currentTimeMillis();
        notifiedIds.add(snowflakeId);

    }

    /**
     * 清除所有通知.
     */
    public synchronized void cancelAll(Context context) {
        // Cancels only the ids this class posted. In-app bar messages and the app's other
        // notifications are left alone.
        for (int notifyId : notifiedIds) {
            notificationManager.cancel(notifyId);
        }

        // Clearing after the loop means the set is never changed while it is being iterated.
        notifiedIds.clear();
    }

    /**
     * Forwards each broadcast with the remind action to notifyNewMessage. A missing info extra
     * arrives there as a null Bundle, which notifyNewMessage ignores.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            if ("com.jalnelix.android.wdb.talk.remind.msg".equals(intent.getAction())) {
                Bundle info = intent.getBundleExtra("info");
                notifyNewMessage(context, info);
            }
        }
    };

    /**
     * Registers the receiver as not exported, so broadcasts from other apps are not delivered to
     * it. On O and later it then creates the channel, so the channel exists before the first
     * system notification.
     */
    public void registerReceiver(Context context) {
        IntentFilter filter = new IntentFilter("com.jalnelix.android.wdb.talk.remind.msg");
        // Priority orders delivery among receivers of an ordered broadcast. A value of 1 puts this
        // receiver ahead of those at the default of 0.
        filter.setPriority(1);
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannels(context);
        }
    }


    //创建群消息组和通道
    public void createChannels(Context context){
        // Repeats the caller's version check, because this public method can also be called
        // directly on any version.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            return;
        }
        if(TextUtils.isEmpty("com_fenvolin_weishop_lib_im_channel_group2")){
            return;
        }
        // Returns once the channel exists, so registering again skips both create calls.
        if(notificationManager.getNotificationChannel("com_fenvolin_weishop_lib_im_channel_group2") != null){
            return;
        }

        // Order matters here: a channel's group must already exist when the channel is created
        // with that group set.
        createChannelGroup(context,"com_fenvolin_weishop_lib_im_channelgroup","消息");
        createChannel(context,"com_fenvolin_weishop_lib_im_channelgroup","com_fenvolin_weishop_lib_im_channel_group2","群消息");

    }

    /**
     * Wraps the single group in a list and fetches its own manager, skipping the call when the
     * service is unavailable.
     */
    public void createChannelGroup(Context context, String group,String groupName){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            return;
        }
        List<NotificationChannelGroup> list = new ArrayList<NotificationChannelGroup>();
        NotificationChannelGroup channelGroup = new NotificationChannelGroup(group, groupName);//自定义id和分组名称
        list.add(channelGroup);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.createNotificationChannelGroups(list);
        }
    }

    public  void createChannel(Context context, String group, String channelId, String name) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            return;
        }
        // High importance lets these messages make sound and appear as heads-up notifications.
        NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);
        channel.setShowBadge(true);//是否显示角标，默认true
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);//锁屏后显示通知
        channel.setBypassDnd(true);//能否忽略DND请求打断通知栏
        channel.setGroup(group);
        channel.setDescription(name);
        channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), Notification.AUDIO_ATTRIBUTES_DEFAULT);//设置通道声音
        channel.enableVibration(true);//能否震动
        // The pattern alternates off and on durations in milliseconds: wait 0, then vibrate for
        // 200.
        channel.setVibrationPattern(new long[]{0, 200});//设置震动模式
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }


    /**
     * 生成通知Builder
     */
    private NotificationCompat.Builder buildNotificationBuilder(Context context) {
        // This channel id must match the one createChannels creates. On O and later, that
        // channel's settings decide sound and vibration.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,"com_fenvolin_weishop_lib_im_channel_group2");
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        // Uses the application's own icon resource as the small icon.
        int iconId = context.getApplicationInfo().icon;
        builder.setSmallIcon(iconId);

        // Default vibrate and sound are on unless the check below clears them.
        builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);

        // Example: with the last post at 10,000 ms and now at 11,500 ms, the gap of 1,500 is under
        // 2,000, so the defaults become 0. At 12,000 ms the gap equals 2,000 and the defaults
        // stay. Math.abs also catches a clock moved back within the window.
        long frequency = 2 * 1000L;
        // 如果2秒内有通知, 不提醒
        if (Math.abs(System.currentTimeMillis() - lastNotifyTime) < frequency) {
            builder.setDefaults(0);
        }

        // PUBLIC shows the full content on the lock screen. The call is made only on Lollipop and
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }
        return builder;
    }
}
