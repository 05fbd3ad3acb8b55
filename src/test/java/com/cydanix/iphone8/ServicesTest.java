/*
 * Checks the call overlay service, the ad service with its alarm, the notification broadcast and
 * the store page helpers under Robolectric. The overlay tests start the app and rebuild
 * ServiceContact from the service intent the app started. They then change the phone's call state
 * and read the overlay windows the service adds. The page test serves HTML and an image from a
 * local HTTP server, so PartHTML and OtherUntil read real responses.
 */
package com.cydanix.iphone8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydanix.iphone8.service.ServiceContact;
import com.cydanix.iphone8.system.broadcast.BroadcastKillMe;
import com.cydanix.iphone8.system.service.ServiceLove;
import com.cydanix.iphone8.system.until.OtherUntil;
import com.cydanix.iphone8.system.until.PartHTML;
import com.cydanix.iphone8.ultin.ShareUltil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 13, 15 and 16: the call overlay, the ads service and the store page info.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * The Robolectric application, which also hands out the system services and records started
     * intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts the app, then the overlay service from the intent the app started it with.
     */
    private ServiceContact startOverlay() {
        MainActivity activity = App.start();
        // The first service App.start starts is the overlay one; the alarm test skips it to reach
        // ServiceLove.
        Intent intent = shadowOf(activity).getNextStartedService();
        // Start id 1 with no flags, as for a first start.
        return Robolectric.buildService(ServiceContact.class, intent).create().startCommand(0, 1).get();
    }

    /**
     * Sets the shadow telephony state and idles the main looper, so the service's listener runs
     * before the next check.
     */
    private void callState(int state, String number) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
        App.idle();
    }

    /**
     * The incoming and in-call overlays among the windows shown.
     */
    private static List<View> overlays(ServiceContact service) {
        List<View> overlays = new ArrayList<>();
        // Incoming overlays contain tv_phone_in and in-call overlays contain tv_phone; other
        // windows are ignored.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view.findViewById(R.id.tv_phone_in) != null || view.findViewById(R.id.tv_phone) != null) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    private static String text(ServiceContact service, int id) {
        // Reads from the first overlay found.
        return ((TextView) overlays(service).get(0).findViewById(id)).getText().toString();
    }

    @Test
    public void overlayShowsTheCallerThroughTheCallAndGoesAfterItEnds() {
        ServiceContact service = startOverlay();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Audio is normal before any call; in-call mode comes only once the call is off hook.
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        callState(TelephonyManager.CALL_STATE_RINGING, "555-0104");
        // A ringing call from a seeded number shows one incoming overlay with the contact's name.
        assertEquals(1, overlays(service).size());
        assertEquals("Bob Stone", text(service, R.id.tv_phone_in));

        // Off hook replaces the incoming overlay instead of adding a second one.
        callState(TelephonyManager.CALL_STATE_OFFHOOK, "555-0104");
        assertEquals(1, overlays(service).size());
        assertEquals("Bob Stone", text(service, R.id.tv_phone));
        assertEquals("Calling...", text(service, R.id.tv_type));
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());

        View out = overlays(service).get(0);
        // Mute and speaker are toggles. Mute is tapped three times in all, so it is left on when
        // the call ends.
        App.click(out, R.id.im_mute);
        App.click(out, R.id.im_speaker);
        assertTrue(audio.isMicrophoneMute());
        assertTrue(audio.isSpeakerphoneOn());
        ImageView speaker = out.findViewById(R.id.im_speaker);
        assertEquals(R.drawable.sel_speaker_enable, shadowOf(speaker.getDrawable()).getCreatedFromResId());
        App.click(out, R.id.im_mute);
        assertFalse(audio.isMicrophoneMute());
        App.click(out, R.id.im_mute);

        // Idle first marks the overlay as ended and restores normal audio mode.
        callState(TelephonyManager.CALL_STATE_IDLE, null);
        assertEquals("Call End", text(service, R.id.tv_type));
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        // After 1500 ms the overlay is gone, and mute, speaker and the speaker icon are reset,
        // though mute was left on.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(overlays(service).isEmpty());
        assertFalse(audio.isMicrophoneMute());
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(R.drawable.sel_speaker, shadowOf(speaker.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void overlayButtonsAnswerCloseOrOpenTheAppAndFollowTheSwitches() {
        ServiceContact service = startOverlay();
        // An unknown number shows the number itself.
        callState(TelephonyManager.CALL_STATE_RINGING, "555-0199");
        assertEquals("555-0199", text(service, R.id.tv_phone_in));
        App.click(overlays(service).get(0), R.id.im_start_call_in);
        callState(TelephonyManager.CALL_STATE_OFFHOOK, "555-0199");
        assertEquals("555-0199", text(service, R.id.tv_phone));
        // The contact button closes the overlay and opens MainActivity as a new task, which a
        // start from a service context needs.
        App.click(overlays(service).get(0), R.id.im_contact);
        assertTrue(overlays(service).isEmpty());
        Intent open = App.started();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        callState(TelephonyManager.CALL_STATE_IDLE, null);

        // An outgoing call goes straight to the in-call overlay; the keypad button closes it.
        callState(TelephonyManager.CALL_STATE_OFFHOOK, "555-0101");
        assertEquals("Calling...", text(service, R.id.tv_type));
        App.click(overlays(service).get(0), R.id.im_keypad);
        assertTrue(overlays(service).isEmpty());
        callState(TelephonyManager.CALL_STATE_IDLE, null);

        // This platform lets no app end a call, so end call uncovers the phone's own call screen.
        callState(TelephonyManager.CALL_STATE_RINGING, "555-0101");
        // Each end button only removes the overlay.
        App.click(overlays(service).get(0), R.id.im_end_call_in);
        assertTrue(overlays(service).isEmpty());
        callState(TelephonyManager.CALL_STATE_OFFHOOK, "555-0101");
        App.click(overlays(service).get(0), R.id.im_end_call);
        assertTrue(overlays(service).isEmpty());
        callState(TelephonyManager.CALL_STATE_IDLE, null);

        // The switches change after the service started, yet neither a ringing nor an off-hook
        // call adds an overlay, so they take effect while the service runs.
        ShareUltil share = new ShareUltil(app);
        share.putShowIn(false);
        share.putShowOut(false);
        callState(TelephonyManager.CALL_STATE_RINGING, "555-0101");
        callState(TelephonyManager.CALL_STATE_OFFHOOK, "555-0101");
        assertTrue(overlays(service).isEmpty());
    }

    @Test
    public void startArmsTheAlarmWhoseBroadcastShowsAnInterstitial() {
        MainActivity activity = App.start();
        // Skips the overlay service's intent; the next one is ServiceLove's.
        shadowOf(activity).getNextStartedService();
        Robolectric.buildService(ServiceLove.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The start arms one alarm with an hourly interval.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());

        // Firing sends the broadcast to BroadcastKillMe, which starts ServiceLove with the package
        // name followed directly by "showadmob".
        alarms.fireAlarm(alarm);
        App.idle();
        Intent show = shadowOf(app).getNextStartedService();
        assertEquals("com.cydanix.iphone8showadmob", show.getAction());
        assertEquals(ServiceLove.class.getName(), show.getComponent().getClassName());
        // The broadcast alone shows no ad. Only starting the service with that action shows one,
        // logged under InterstitialAd with the ad unit id.
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
        Robolectric.buildService(ServiceLove.class, show).create().startCommand(0, 1);
        assertEquals("show " + app.getString(R.string.id_interstitial), ShadowLog.getLogsForTag("InterstitialAd").get(0).msg);
    }

    @Test
    public void killNotificationCancelsNotificationDataPlus19AndStartsNothing() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two notifications, ids 20 and 21, show which one the broadcast cancels.
        notifications.notify(20, new Notification());
        notifications.notify(21, new Notification());
        // data 1 plus 19 gives 20, so only notification 20 is cancelled and 21 stays; this action
        // starts no service.
        app.sendBroadcast(new Intent(app, BroadcastKillMe.class).setAction("KILL_NOTIFICATION").putExtra("data", 1));
        App.idle();
        assertNull(shadowOf(notifications).getNotification(20));
        assertNotNull(shadowOf(notifications).getNotification(21));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void storePageInfoGivesTitleAndIconOrEmptyStrings() throws Exception {
        // Port 0 lets the system pick a free port, read back for the base url.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The og:image meta tag points back at this server's icon path.
        serve(server, "/app", ("<html><head><title>Phone</title><meta property=\"og:image\" content=\""
                + base + "/icon.png\"></head></html>").getBytes());
        serve(server, "/bare", "<html><body>Phone</body></html>".getBytes());
        serve(server, "/icon.png", Files.readAllBytes(Paths.get("src/main/res/drawable/ic_far.png")));
        server.start();
        try {
            String[] info = PartHTML.getInfo(base + "/app");
            assertEquals("Phone", info[0]);
            assertEquals(base + "/icon.png", info[1]);
            Bitmap icon = OtherUntil.getBitmapFromURL(info[1]);
            // The served drawable decodes to a bitmap 48 pixels wide.
            assertEquals(48, icon.getWidth());

            String[] bare = PartHTML.getInfo(base + "/bare");
            assertEquals("", bare[0]);
            assertEquals("", bare[1]);
            // The empty icon url makes the URL constructor throw, so the helper returns null.
            assertNull(OtherUntil.getBitmapFromURL(bare[1]));
            // A path with no context gets the server's 404, which Jsoup reports as an IOException,
            // so the title stays empty.
            assertEquals("", PartHTML.getInfo(base + "/missing")[0]);
        } finally {
            // Stops at once, whatever the assertions did, freeing the port.
            server.stop(0);
        }
    }

    /**
     * Contexts match by path prefix, so the exact check answers 404 for any longer path under the
     * same prefix; the body is written either way.
     */
    private static void serve(HttpServer server, String path, byte[] body) {
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(path.equals(exchange.getRequestURI().getPath()) ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }
}
