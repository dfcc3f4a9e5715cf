/*
 * Checks that a single Engine.launch of EmpireActivity initializes the native bridge, reports five
 * features as supported, and fills FDPlatform's static activity, channel agent, notification and
 * purchase manager fields. It then checks that dispatchEvent reaches the engine and that
 * setFullScreen applies after the activity is recreated.
 */
package com.zalnero.empire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zalnero.copra.NativeWrapper;
import com.zalnero.platform.ChannelAgent;
import com.zalnero.platform.FDPlatform;
import com.zalnero.platform.PurchaseManager;
import com.zalnero.platform.notification.NotificationManager;

import engine.Engine;
import engine.ShadowNativeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EmpireActivityTest {

    @Test
    public void launchAttachesFeaturesAndPlatformAndPassesEventsToTheEngine() throws Exception {
        ActivityController<EmpireActivity> controller = Engine.launch();
        EmpireActivity activity = controller.get();

        assertTrue(NativeWrapper.hasInitialized());
        for (String feature : new String[] {"GooglePlay", "gps", "AppsFlyer", "Facebook", "Paypal"}) {
            assertEquals(feature, "1", NativeWrapper.cppCallJava("IsFeatureSupported", feature));
        }
        assertSame(activity, FDPlatform.activity);
        assertTrue(FDPlatform.channelAgent instanceof ChannelAgent);
        assertTrue(FDPlatform.notificationInterface instanceof NotificationManager);
        // Comparing classes with assertSame requires exactly PurchaseManager, so a subclass would
        // fail.
        assertSame(PurchaseManager.class, FDPlatform.purchaseManager.getClass());

        FDPlatform.dispatchEvent("cp.Launched", "ok");
        assertEquals("ok", ShadowNativeWrapper.last("cp.Launched"));

        // After recreate, controller.get() returns the new instance, so the full-screen check is
        // made on the recreated activity.
        controller.recreate();
        NativeWrapper.cppCallJava("setFullScreen", "1");
        assertTrue(controller.get().isFullScreen());
    }
}
