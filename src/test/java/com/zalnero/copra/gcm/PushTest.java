/*
 * Robolectric tests of push handling along two paths. One is a GCM-style RECEIVE broadcast that
 * posts a system notification. The other is Firebase actions started on ReceiveMessagingService,
 * whose results reach the engine as callbacks recorded by ShadowNativeWrapper. Both helpers take
 * extras as alternating key and value strings and settle the engine before returning, so queued
 * work has finished when the test checks. The tests check the notification's tag, title, text,
 * sound URI and target activity, and the registration token reported at launch and on refresh.
 */
package com.zalnero.copra.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.service.notification.StatusBarNotification;

import com.google.firebase.iid.FirebaseInstanceId;
import com.loe.empire_gp.R;
import com.zalnero.empire.EmpireActivity;
import com.zalnero.platform.FDPlatform;
import com.zalnero.platform.notification.ReceiveMessagingService;

import engine.Engine;
import engine.ShadowNativeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns every active notification, not only the new one, so counts include earlier posts
     * under other tags. An odd number of extras throws on the missing value.
     */
    private StatusBarNotification[] gcm(String... extras) throws Exception {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        app.sendBroadcast(intent);
        Engine.settle();
        return ((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
    }

    /**
     * Expected sound URI for a raw resource id under the application package.
     */
    private static Uri sound(int raw) {
        return Uri.parse("android.resource://com.loe.empire_gp/" + raw);
    }

    /**
     * Targets the service by explicit component. Nothing is returned, so callers read the outcome
     * through ShadowNativeWrapper.
     */
    private void fcm(String action, String... extras) throws Exception {
        Intent intent = new Intent(action).setComponent(new ComponentName(app, ReceiveMessagingService.class));
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        Engine.startService(intent);
        Engine.settle();
    }

    @Test
    public void gcmMessagePostsNotificationOpeningTheGame() throws Exception {
        Engine.launch();
        // The sound extra "warning" selects R.raw.warning, the title comes from app_name, and the
        // content intent opens EmpireActivity.
        StatusBarNotification[] posted = gcm("msg", "Your base is under attack", "tag", "war", "sound", "warning");

        assertEquals(1, posted.length);
        assertEquals("war", posted[0].getTag());
        Notification n = posted[0].getNotification();
        assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your base is under attack", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(sound(R.raw.warning), n.sound);
        assertEquals(EmpireActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void gcmSoundEmptyMessagesAndTagReplacement() throws Exception {
        Engine.launch();
        // An empty msg posts nothing, and message_type deleted_messages posts nothing even when
        // msg has text.
        assertEquals(0, gcm("msg", "", "tag", "a").length);
        assertEquals(0, gcm("msg", "gone", "tag", "a", "message_type", "deleted_messages").length);

        StatusBarNotification[] posted = gcm("msg", "one", "tag", "a", "sound", "yield");
        assertEquals(sound(R.raw.yield), posted[0].getNotification().sound);
        // Reusing tag a replaces the earlier notification rather than adding one. The sound extra
        // "1" still yields the warning sound.
        posted = gcm("msg", "two", "tag", "a", "sound", "1");
        assertEquals(1, posted.length);
        assertEquals("two", posted[0].getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(sound(R.raw.warning), posted[0].getNotification().sound);

        // A new tag b adds a second notification. With "chime", b has no sound, while a keeps the
        // warning sound.
        posted = gcm("msg", "three", "tag", "b", "sound", "chime");
        assertEquals(2, posted.length);
        for (StatusBarNotification p : posted) {
            assertEquals(p.getTag().equals("b") ? null : sound(R.raw.warning), p.getNotification().sound);
        }
    }

    @Test
    public void fcmTokenAtLaunchAndNewToken() throws Exception {
        Engine.launch();
        // The token is reported at launch through cp.FCM_UpdateRegistrationId and is also returned
        // as the notification id.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        assertEquals(token, ShadowNativeWrapper.last("cp.FCM_UpdateRegistrationId"));
        assertEquals(token, FDPlatform.notificationInterface.getNotificationId());

        // A NEW_TOKEN action with a token extra replaces both the reported token and the stored
        // id.
        fcm("com.google.firebase.messaging.NEW_TOKEN", "token", "tok2");
        assertEquals("tok2", ShadowNativeWrapper.last("cp.FCM_UpdateRegistrationId"));
        assertEquals("tok2", FDPlatform.notificationInterface.getNotificationId());
    }

    @Test
    public void fcmMessageGoesToTheEngineWithItsNotificationPart() throws Exception {
        Engine.launch();
        // A data-only message reaches the engine as "{}". The gcm.notification.* keys are renamed
        // to title, msg, tag and sound in that order.
        fcm("com.google.firebase.MESSAGING_EVENT", "score", "5");
        assertEquals("{}", ShadowNativeWrapper.last("GCM_OnNotification"));

        fcm("com.google.firebase.MESSAGING_EVENT", "gcm.notification.title", "Hi", "gcm.notification.body", "Come back",
                "gcm.notification.tag", "t1", "gcm.notification.sound", "default");
        assertEquals("{\"title\":\"Hi\",\"msg\":\"Come back\",\"tag\":\"t1\",\"sound\":\"default\"}",
                ShadowNativeWrapper.last("GCM_OnNotification"));
    }
}
