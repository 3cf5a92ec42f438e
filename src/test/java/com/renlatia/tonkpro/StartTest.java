/*
 * Robolectric tests that launch the start screen through Host and follow the app through the
 * environment request (ENV), update and maintenance checks, login, the lobby and reconnects.
 * Before a launch, Host.prepare().info() changes the server information answer, Host.server.reply
 * replaces the answer to a named message, and Host.server.push sends a message unprompted. Results
 * are read from the messages Host.server received, the shown dialog, PreferenceManager and the
 * screen on top. Tests that repoint the static URLs on SocketManager put them back afterwards, so
 * later tests reach the usual server.
 */
package com.renlatia.tonkpro;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.renlatia.Helper.PreferenceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.MusicPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start, connection and login (JOBS.md S1-S11), from the launcher with the stand-in answering.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Reads a TextView of the current dialog, failing with an exception when no dialog is open.
     */
    private static String dialogText(int id) {
        return ((TextView) Host.dialog().findViewById(id)).getText().toString();
    }

    /**
     * Matches the title exactly, and returns false when no dialog is shown, so it can be polled
     * with host.await.
     */
    private static boolean dialogShows(String title) {
        Dialog dialog = Host.dialog();
        return dialog != null && dialog.isShowing() && dialogText(R.id.alert_title).equals(title);
    }

    @Test
    public void newUserAcceptsPhoneStateThenSeesLoginButtons() throws Exception {
        // Launches without a stored login or the phone-state permission, which brings up the
        // welcome dialog first.
        Host host = Host.launch(null, false);
        assertTrue(host.await(() -> dialogShows("WELCOME TO Tonk"), 8000));
        host.tap(Host.dialog().findViewById(R.id.yes_btn));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Request code 1 with result 0, PackageManager.PERMISSION_GRANTED, delivers the grant the
        // dialog's yes asked for.
        host.top().onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{0});
        assertNotNull(host.awaitSent("ENV", 8000));
        assertTrue(host.await(() -> host.view(R.id.const_loginbtn).getVisibility() == View.VISIBLE, 5000));
        // With no stored login, the start ends at the login buttons and sends no LOGIN.
        assertTrue(Host.server.received("LOGIN").isEmpty());
    }

    @Test
    public void storedLoginLogsInByItself() throws Exception {
        Host.storedGuest();
        Host host = Host.launch();
        // The loading view is taken before the start screen closes, so it can still be checked
        // afterwards.
        TextView loading = host.view(R.id.txtloading);
        JSONObject login = host.awaitSent("LOGIN", 10000);
        assertEquals("guest", login.getJSONObject("data").getString("ult"));
        assertTrue(host.awaitScreen(HomeScreen.class, 8000));
        // the closed start screen's loading bar has stopped
        host.run(300);
        loading.setText("");
        host.run(200);
        // The text stays empty 200 ms after being cleared, so nothing updates the loading text any
        // more.
        assertEquals("", loading.getText().toString());
    }

    @Test
    public void aRefusedStoredLoginLeavesTheLoginButtons() throws Exception {
        Host.storedGuest();
        // An error answer to LOGIN carries the message that the toast must show.
        Host.server.reply("LOGIN", new org.json.JSONArray("[{en:'LOGIN',err:true,data:{msg:'ACCOUNT LOCKED'}}]"));
        Host host = Host.launch();
        assertNotNull(host.awaitSent("LOGIN", 10000));
        assertTrue(host.await(() -> host.view(R.id.const_loginbtn).getVisibility() == View.VISIBLE, 5000));
        host.run(500);
        assertEquals(View.GONE, host.view(R.id.const_loading).getVisibility());
        assertEquals("ACCOUNT LOCKED", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReconnectBeforeTheLoginReplyLogsInAgain() throws Exception {
        Host.storedGuest();
        // An empty reply list leaves LOGIN unanswered, so the reconnect arrives while the login is
        // still pending.
        Host.server.reply("LOGIN", new org.json.JSONArray());
        Host host = Host.launch();
        assertNotNull(host.awaitSent("LOGIN", 10000));
        Host.server.push(new JSONObject().put("en", "RECONNECT").put("data", new JSONObject()));
        assertTrue(host.await(() -> Host.server.received("LOGIN").size() == 2, 5000));
    }

    @Test
    public void guestLoginStoresTheUserAndOpensTheLobby() throws Exception {
        Host host = Host.launch();
        assertTrue(host.await(() -> host.view(R.id.const_loginbtn).getVisibility() == View.VISIBLE, 10000));
        // a second start, as from a notification, closes at once and leaves this one working
        host.top().startActivity(new Intent(host.top(), GameMainScreen.class));
        // Both starts are recorded in opened, but only one screen stays on the stack.
        assertTrue(host.await(() -> host.opened.size() == 2 && host.stack.size() == 1, 3000));
        host.tap(R.id.btn_guest);
        JSONObject login = host.awaitSent("LOGIN", 5000);
        assertEquals("guest", login.getJSONObject("data").getString("ult"));
        assertEquals("1.2", login.getJSONObject("data").getString("av"));
        assertTrue(host.awaitScreen(HomeScreen.class, 8000));
        assertEquals("u1001", PreferenceManager.getId());
        assertEquals(5000, PreferenceManager.getChips());
        // The stored chips, 5000, are shown with a grouping separator.
        assertEquals("5,000", ((TextView) host.view(R.id.txt_chips)).getText().toString());
        assertEquals("LV. 1", ((TextView) host.view(R.id.txt_level)).getText().toString());
    }

    @Test
    public void facebookLoginSendsTheProfile() throws Exception {
        Host host = Host.launch();
        assertTrue(host.await(() -> host.view(R.id.const_loginbtn).getVisibility() == View.VISIBLE, 10000));
        host.tap(R.id.btn_fb);
        JSONObject data = host.awaitSent("LOGIN", 5000).getJSONObject("data");
        assertEquals("FB", data.getString("ult"));
        // The pp value is built from this fid with a 140 by 140 size.
        assertEquals("1000001", data.getString("fid"));
        assertEquals("Sam Tonker", data.getString("un"));
        assertEquals("sam.tonker@example.com", data.getString("ue"));
        assertEquals("https://graph.facebook.com/1000001/picture?width=140&height=140", data.getString("pp"));
        assertTrue(host.awaitScreen(HomeScreen.class, 8000));
    }

    @Test
    public void maintenanceOpensTheMaintenanceScreenWithTheTimeLeft() throws Exception {
        // mmdtdiff 3725 is in seconds: 3725 = 3600 + 120 + 5, shown as 01:02:05.
        Host.prepare().info().put("MMF", true).put("mmdtdiff", 3725);
        Host host = Host.launch();
        assertTrue(host.awaitScreen(Alimentation.class, 10000));
        assertTrue(host.texts().contains("PLEASE COME BACK AFTER 01:02:05"));
        // Maintenance stops the start before ENV is sent.
        assertTrue(Host.server.received("ENV").isEmpty());
    }

    @Test
    public void forcedUpdateStopsTheStartAndAnOptionalOneCanBeSkipped() throws Exception {
        Host.prepare().info().put("AFDF", 1);
        Host host = Host.launch();
        // AFDF 1 forces the update, so the dialog has no "no" button and ENV is still unsent 500
        // ms later.
        assertTrue(host.await(() -> dialogShows("UPDATE REQUIRED"), 10000));
        assertEquals(View.GONE, Host.dialog().findViewById(R.id.no_btn).getVisibility());
        host.run(500);
        assertTrue(Host.server.received("ENV").isEmpty());

        Host.prepare().info().put("AFDF", 0).put("LV", "9.9");
        host = Host.launch();
        // With AFDF 0, LV 9.9 brings the optional dialog, and choosing "no" lets the start go on
        // to ENV.
        assertTrue(host.await(() -> dialogShows("UPDATE AVAILABLE"), 10000));
        host.tap(Host.dialog().findViewById(R.id.no_btn));
        assertNotNull(host.awaitSent("ENV", 5000));

        Host.prepare().info().put("AFDF", 0).put("LV", "1.1");
        Host current = Host.launch();
        assertNotNull(current.awaitSent("ENV", 10000));
        // LV 1.1 brings no dialog. Since the optional dialog holds ENV back until it is answered,
        // checking once ENV is sent is enough.
        assertFalse(dialogShows("UPDATE AVAILABLE"));
    }

    @Test
    public void withoutNetworkTryAgainRunsTheStartAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the start show NoConnecting. The original value is kept so
        // it can be restored before try again.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Host host = Host.launch();
        assertTrue(host.awaitScreen(NoConnecting.class, 10000));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        host.tap(R.id.tryagain_btn);
        assertTrue(host.awaitScreen(GameMainScreen.class, 3000));
        assertNotNull(host.awaitSent("ENV", 8000));

        // the server info connection drops before its reply
        String url = unnamed.SocketManager.serverUrl;
        // Port 0 takes any free port on loopback. The thread accepts each connection and closes it
        // at once, and it ends when accept throws after the try block closes the socket.
        try (java.net.ServerSocket dropping = new java.net.ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                while (true) {
                    try {
                        dropping.accept().close();
                    } catch (java.io.IOException e) {
                        return;
                    }
                }
            }).start();
            Host.prepare();
            unnamed.SocketManager.serverUrl = "http://127.0.0.1:" + dropping.getLocalPort();
            Host dropped = Host.launch();
            assertTrue(dropped.awaitScreen(NoConnecting.class, 10000));
        } finally {
            // Restores the server URL even if an assertion failed, so later tests reach the usual
            // server.
            unnamed.SocketManager.serverUrl = url;
        }
    }

    @Test
    public void launchWithAMessageClearsTheLoginAndRetryStartsAgain() throws Exception {
        Host.storedGuest();
        Application app = RuntimeEnvironment.getApplication();
        // TITLE and MESSAGE extras make the start screen show that dialog instead of starting
        // normally.
        Intent intent = new Intent(app, GameMainScreen.class).putExtra("TITLE", "SIGNED OUT").putExtra("MESSAGE", "PLEASE LOG IN AGAIN.");
        Host host = Host.launch(intent);
        assertTrue(host.await(() -> dialogShows("SIGNED OUT"), 10000));
        // The stored login is cleared as well, so the retry ends at the login buttons rather than
        // an automatic login.
        assertEquals("", PreferenceManager.getLoginType());
        assertEquals("", PreferenceManager.getId());
        assertEquals("RETRY", dialogText(R.id.yes_btn));
        host.tap(Host.dialog().findViewById(R.id.yes_btn));
        assertNotNull(host.awaitSent("ENV", 8000));
        assertTrue(host.await(() -> host.view(R.id.const_loginbtn).getVisibility() == View.VISIBLE, 5000));
    }

    @Test
    public void reconnectsWhenTheServerAsksAndWhenTheSocketIsLost() throws Exception {
        Host host = Host.launch();
        assertNotNull(host.awaitSent("ENV", 10000));
        Host.server.push(new JSONObject().put("en", "RECONNECT").put("data", new JSONObject()));
        // A RECONNECT pushed before any login makes the start send ENV a second time.
        assertTrue(host.await(() -> Host.server.received("ENV").size() == 2, 5000));

        host.tap(R.id.btn_guest);
        assertTrue(host.awaitScreen(HomeScreen.class, 8000));
        // the ENV reply of the reconnect may log in a second time after the tap; both came before the lobby
        Host.server.clearReceived();
        // After the socket drops in the lobby, exactly one LOGIN is sent again and the lobby stays
        // on top.
        Host.server.dropClient();
        assertTrue(host.await(() -> Host.server.received("LOGIN").size() == 1, 8000));
        assertTrue(host.top() instanceof HomeScreen);
        Host.server.clearReceived();
        // PING is awaited within 7 s after clearing, so pings keep going on the new connection.
        assertNotNull(host.awaitSent("PING", 7000));
        assertNotNull(unnamed.GameConfig.inactivityTimer);

        // the server is not back yet: the reconnect fails and NoConnecting's try-again connects
        String url = unnamed.SocketManager.socketUrl;
        // socketUrl points where the reconnect cannot connect, so the drop ends on NoConnecting.
        // The URL is restored before try again.
        unnamed.SocketManager.socketUrl = "ws://127.0.0.1:9";
        Host.server.dropClient();
        assertTrue(host.awaitScreen(NoConnecting.class, 8000));
        unnamed.SocketManager.socketUrl = url;
        host.tap(R.id.tryagain_btn);
        // Try again logs in once and returns to the lobby.
        assertTrue(host.await(() -> Host.server.received("LOGIN").size() == 1 && host.top() instanceof HomeScreen, 8000));
    }

    @Test
    public void loginCarriesThePushToken() throws Exception {
        Host host = Host.launch();
        assertTrue(host.await(() -> host.view(R.id.const_loginbtn).getVisibility() == View.VISIBLE, 10000));
        host.tap(R.id.btn_guest);
        // The token from FirebaseInstanceId is expected in dids.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        assertEquals(token, host.awaitSent("LOGIN", 5000).getJSONObject("data").getString("dids"));
    }

    @Test
    public void hourlyBonusReminderShowsOnlyInTheBackground() throws Exception {
        Host host = Host.launch();
        assertTrue(host.await(() -> host.view(R.id.const_loginbtn).getVisibility() == View.VISIBLE, 10000));
        host.tap(R.id.btn_guest);
        assertTrue(host.awaitScreen(HomeScreen.class, 8000));
        // After the lobby's MB exchange, an alarm is scheduled, and its PendingIntent is fired
        // directly below.
        assertNotNull(host.awaitSent("MB", 5000));
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertTrue(host.await(() -> shadowOf(alarms).peekNextScheduledAlarm() != null, 5000));
        android.app.PendingIntent reminder = shadowOf(alarms).peekNextScheduledAlarm().operation;
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        reminder.send();
        host.run(200);
        // While the app is in the foreground, the reminder posts no notification.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // Marking the host as in the background lets the same reminder post the notification.
        host.foreground = false;
        host.run(100);
        reminder.send();
        host.run(200);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("YOUR HOURLY BONUS IS READY! COLLECT NOW!", shadowOf(shown).getContentText().toString());
    }

    @Test
    public void musicFollowsTheSettingAndTheScreen() throws Exception {
        Host host = Host.launch();
        assertTrue(host.await(() -> host.view(R.id.const_loginbtn).getVisibility() == View.VISIBLE, 10000));
        // On the start screen the player is either not created or not playing.
        assertTrue(MusicPlayer.player == null || !MusicPlayer.player.isPlaying());
        host.tap(R.id.btn_guest);
        assertTrue(host.awaitScreen(HomeScreen.class, 8000));
        host.run(300);
        assertTrue(MusicPlayer.player.isPlaying());
        PreferenceManager.setMusic(false);
        // No run happens between the two lines, so setMusic(false) itself stops the player.
        assertFalse(MusicPlayer.player.isPlaying());
    }
}
