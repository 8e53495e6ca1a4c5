/*
 * A service that, each time it is started, asks the controller for push messages and posts one
 * system notification per returned message. The response callback is built once in onCreate and
 * reused for every fetch. Tapping a notification opens the screen built for its message by
 * MessageJumpUtils. Binding is not supported, since onBind returns null.
 */
package com.selvirix.ledong.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.selvirix.ledong.R;
import com.selvirix.ledong.api.BaseCallback;
import com.selvirix.ledong.api.GenericCallbackForObj;
import com.selvirix.ledong.controller.Controller;
import com.selvirix.ledong.entity.BaseEntityBody;
import com.selvirix.ledong.entity.message.EntityNotifications;
import com.selvirix.ledong.entity.message.EntityNotificationsBody;
import com.selvirix.ledong.interfaces.message.IMessage;
import com.selvirix.ledong.utils.message.MessageJumpUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Random;

public class PollingService extends Service {

    private IMessage mController;
    private NotificationManager manager;
    private BaseCallback callback;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initNotification();
    }

    private void initNotification() {
        mController = Controller.getInstant();

        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The TypeToken keeps the generic type, so the callback parses the response as
        // BaseEntityBody<EntityNotificationsBody>.
        Type type = new TypeToken<BaseEntityBody<EntityNotificationsBody>>() {}.getType();
        callback = new GenericCallbackForObj<EntityNotificationsBody>(type) {
            @Override
            public void onSuccessForObj(EntityNotificationsBody item) throws Exception {
                List<EntityNotifications> lists = item.msg_list;
                Random random;
                // An empty list posts nothing; each message gets a fresh random int as its id, and
                // a notify with an id already on screen replaces that notification.
                for (int i = 0; i < lists.size(); i++) {
                    random = new Random();
                    int id = random.nextInt();
                    manager.notify(id, getExactNotification(lists.get(i), id));
                }
            }
        };
    }

    /**
     * id: the notification's id, also its PendingIntent's request code, so each notification keeps
     * the extras of its own message.
     */
    private Notification getExactNotification(EntityNotifications entityNotifications, int id) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle(entityNotifications.title);
        builder.setContentText(entityNotifications.content);
        builder.setTicker(entityNotifications.tips);
        builder.setSmallIcon(R.drawable.icon);
        Intent intent = MessageJumpUtils.initIntent(this,entityNotifications,false);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code instead of keeping the old ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,id,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        // These assignments overwrite the builder's values: sound is the only default, and
        // auto-cancel removes the notification once it is tapped.
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        return notification;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command triggers one fetch, whose messages arrive in the callback.
        getNotifications();
        return super.onStartCommand(intent, flags, startId);
    }

    private void getNotifications() {
        mController.getPushMessage(callback);
    }
}
