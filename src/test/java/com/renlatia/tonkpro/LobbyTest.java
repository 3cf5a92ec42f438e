/*
 * Tests of the lobby screen, each driven through Host. A test logs in as a guest through
 * Host.lobby, then taps views, pushes server events and waits for the events the app sends or the
 * screens it opens. The helpers read text from the screen in front or from the latest dialog, and
 * push wraps a payload in the event envelope. Where a test changes a server reply before launch,
 * it calls Host.prepare first. Launch then sees the prepared flag and skips its own prepare, which
 * would put the reply table back.
 */
package com.renlatia.tonkpro;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renlatia.Helper.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import unnamed.AdManager;
import unnamed.GameConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The lobby (JOBS.md L1-L23), reached from the launcher as a guest, the stand-in answering.
 */
@RunWith(RobolectricTestRunner.class)
public class LobbyTest {

    /**
     * Reads from the screen in front, so the id must belong to a TextView there; a missing view or
     * another view type throws instead of returning an empty string.
     */
    private static String text(Host host, int id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    /**
     * Reads the latest dialog, shown or dismissed; callers check dialogShows or await first so a
     * stale dialog's text is not read.
     */
    private static String dialogText(int id) {
        return ((TextView) Host.dialog().findViewById(id)).getText().toString();
    }

    private static boolean dialogShows(String title) {
        Dialog dialog = Host.dialog();
        // Each check guards the next, so this can be polled inside await while no dialog exists or
        // one without an alert title is up, without throwing.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.alert_title) != null && dialogText(R.id.alert_title).equals(title);
    }

    private static void push(String en, JSONObject data) throws Exception {
        // The envelope the app's handlers read: en names the event, err is false, and data carries
        // the payload.
        Host.server.push(new JSONObject().put("en", en).put("err", false).put("data", data));
    }

    @Test
    public void lobbyShowsHeaderBetTablesMagicBoxAndVersion() throws Exception {
        Host host = Host.lobby();
        // These header values come from the server's default login reply, read after Host.lobby
        // has already waited for the MB event.
        assertEquals("5,000", text(host, R.id.txt_chips));
        assertEquals("LV. 1", text(host, R.id.txt_level));
        assertEquals("20%", text(host, R.id.txt_per));
        assertEquals(20, ((SeekBar) host.view(R.id.seekBar2)).getProgress());
        // Everything but digits and dots is stripped, so a label such as "VERSION 1.2" still
        // compares as "1.2".
        assertEquals("1.2", text(host, R.id.txt_version).replaceAll("[^0-9.]", ""));
        assertEquals("ROOKIE TABLE", ((TextView) host.betCard(0).findViewById(R.id.cityname)).getText().toString());
        assertEquals("500", ((TextView) host.betCard(1).findViewById(R.id.betvalue)).getText().toString());
        // Only the prefix is checked because the seconds keep ticking while the test runs.
        assertTrue(text(host, R.id.txt_magicboc).startsWith("500 IN 00:59:"));
    }

    @Test
    public void tappingABetTableJoinsInTheChosenMode() throws Exception {
        Host host = Host.lobby();
        // The mode is chosen before the table; card 1 is the 500 bet checked in the header test.
        host.tap(R.id.txt_noknock);
        host.tap(host.betCard(1));
        // awaitSent returns null when PLAY never arrives, and the getJSONObject call then fails
        // the test with an exception.
        JSONObject play = host.awaitSent("PLAY", 3000).getJSONObject("data");
        assertEquals("no_knock", play.getString("mode"));
        assertEquals(500, play.getLong("bv"));
        assertEquals("u1001", play.getString("uid"));
        assertTrue(host.awaitScreen(GamePlaying.class, 5000));
        assertEquals("BET : 500", text(host, R.id.txt_bv));
        assertEquals("NO_KNOCK MODE", text(host, R.id.txt_mode));
    }

    @Test
    public void loginReplyWithATableRunningRejoinsIt() throws Exception {
        // Prepares explicitly so the edited login reply survives into launch.
        Host.prepare();
        Host.loginReplyWith("reconnect", true);
        Host host = Host.launch();
        // The result is not asserted; if the buttons never show, the RCT wait below fails instead.
        host.await(() -> host.view(R.id.const_loginbtn).getVisibility() == View.VISIBLE, 10000);
        host.tap(R.id.btn_guest);
        assertNotNull(host.awaitSent("RCT", 8000));
        assertTrue(host.awaitScreen(GamePlaying.class, 5000));
    }

    @Test
    public void magicBoxCountsDownAndCollectsWhenReady() throws Exception {
        // A remaining time of 0 with collect set to 1 is the reply for a box that is ready to
        // collect.
        JSONArray ready = new JSONArray("[{\"en\":\"MB\",\"err\":false,\"data\":{\"remain_time\":0,\"total_time\":3600,\"reward\":700,\"collect\":1}}]");
        Host.prepare().reply("MB", ready);
        Host host = Host.lobby();
        assertEquals("700", text(host, R.id.txt_magicboc));
        assertEquals(View.VISIBLE, host.view(R.id.txt_magicboc1).getVisibility());
        host.tap(R.id.click_magic);
        assertNotNull(host.awaitSent("CMB", 3000));
        // After CMB the box starts counting down again, and its extra label goes away.
        assertTrue(host.await(() -> text(host, R.id.txt_magicboc).startsWith("500 IN 00:59:"), 3000));
        assertEquals(View.GONE, host.view(R.id.txt_magicboc1).getVisibility());
    }

    @Test
    public void balanceUpdateCountsTheChipsUp() throws Exception {
        Host host = Host.lobby();
        // 5,000 starting chips plus 2,500 added gives the new balance of 7,500.
        push("UB", new JSONObject().put("new_balance", 7500).put("add_balance", 2500));
        assertTrue(host.await(() -> PreferenceManager.getChips() == 7500, 3000));
        // The stored balance is checked first, and the label gets a longer wait, since the text
        // may reach 7,500 later than the preference.
        assertTrue(host.await(() -> text(host, R.id.txt_chips).equals("7,500"), 5000));
    }

    @Test
    public void buyChipsOpensTheStoreWithThePacks() throws Exception {
        Host host = Host.lobby();
        host.tap(R.id.dashboard_btn_buy_chips);
        assertNotNull(host.awaitSent("PC", 3000));
        assertTrue(host.awaitScreen(SuperStore.class, 5000));
        // StoreItem.getPriceLabel formats 0.99 through the "0.00" pattern with US symbols, so the
        // dot appears whatever the machine's locale.
        assertTrue(host.texts().contains("$0.99"));
    }

    @Test
    public void rewardedVideoNeedsAVideo() throws Exception {
        Host host = Host.lobby();
        host.tap(R.id.dashboard_btn_video);
        assertTrue(host.await(() -> dialogShows("VIDEO REWARDS"), 3000));
        assertEquals("VIDEO HAS NOT LOADED YET. TRY AGAIN AFTER SOME TIME.", dialogText(R.id.alert_msg));
        // Dismissing it lets the next dialogShows check read the dialog opened by the second tap.
        Host.dialog().dismiss();

        AdManager.loadVideoForTest();
        host.tap(R.id.dashboard_btn_video);
        assertTrue(host.await(() -> dialogShows("VIDEO REWARDS") && dialogText(R.id.alert_msg).equals("CHIPS WILL BE CREDITED TO YOUR ACCOUNT."), 3000));
        assertFalse(GameConfig.getInstance().videoAdShowing);
    }

    @Test
    public void leaderboardProfileSocialAndSettingsOpen() throws Exception {
        Host host = Host.lobby();
        host.tap(R.id.dashboard_btn_leaderboard);
        assertNotNull(host.awaitSent("LB", 3000));
        assertTrue(host.awaitScreen(GameUsersLeaderboard.class, 5000));
        // onBackPressed only marks the screen finishing; Host's next step destroys it and resumes
        // the lobby below.
        host.top().onBackPressed();
        assertTrue(host.awaitScreen(HomeScreen.class, 3000));

        host.tap(R.id.avatar_ring);
        assertEquals("u1001", host.awaitSent("UI", 3000).getJSONObject("data").getString("uid"));
        assertTrue(host.awaitScreen(UserProfile.class, 5000));
        // The profile is opened with the dashboard extra set to true.
        assertTrue(host.top().getIntent().getBooleanExtra("dashboard", false));
        host.top().onBackPressed();
        assertTrue(host.awaitScreen(HomeScreen.class, 3000));

        host.tap(R.id.dashboard_btn_invite);
        assertTrue(host.awaitScreen(SocialHub.class, 3000));
        host.top().onBackPressed();
        assertTrue(host.awaitScreen(HomeScreen.class, 3000));
        host.tap(R.id.dashboard_btn_setting);
        assertTrue(host.awaitScreen(GameSetting.class, 3000));
    }

    @Test
    public void returningUserGetsWeeklyWinnerAndDailyBonus() throws Exception {
        Host.prepare();
        // With first_time set to 0 the login counts as a returning user, so the first-run tutorial
        // and its rules screen must not appear.
        Host.loginReplyWith("first_time", 0);
        Host host = Host.lobby();
        assertNotNull(host.awaitSent("WW", 3000));
        assertNotNull(host.awaitSent("DBINFO", 3000));
        assertTrue(host.await(() -> host.opened.contains("WeeklyChampion") && host.opened.contains("EverydayBonus"), 3000));
        assertFalse(host.opened.contains("GameRules"));
    }

    /**
     * The lobby signs a guest in with Facebook on message 1015. Its last step restarts the process,
     * which a test must not reach, so the looper is run only until the sign-in is stored.
     */
    @Test
    public void guestSignsInWithFacebookFromTheLobby() throws Exception {
        Host host = Host.lobby();
        HomeScreen.handler.sendEmptyMessage(1015);
        // The looper is driven directly rather than through Host.step, so no finishing screen is
        // destroyed and no started activity is opened meanwhile.
        org.robolectric.shadows.ShadowLooper looper = org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper());
        // At most 50 posted tasks run, one at a time, stopping as soon as a token is stored.
        for (int i = 0; i < 50 && PreferenceManager.getAccessToken().isEmpty(); i++) {
            looper.runOneTask();
        }
        assertFalse(PreferenceManager.getAccessToken().isEmpty());
        // The stored token is the current session's token.
        assertEquals(unnamed.SessionToken.getCurrent().getToken(), PreferenceManager.getAccessToken());
        assertEquals("guest", PreferenceManager.getLoginType());
    }

    @Test
    public void tableInvitationCanBeAcceptedOrRejected() throws Exception {
        Host host = Host.lobby();
        // The invitation names knock mode and table t77; its picture field is empty.
        JSONObject invite = new JSONObject().put("mode", "knock").put("un", "Bea Knock").put("bv", 2500).put("pp", "").put("tblid", "t77");
        push("IUT", invite);
        assertTrue(host.await(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.reject_btn) != null && Host.dialog().isShowing(), 3000));
        host.tap(Host.dialog().findViewById(R.id.reject_btn));
        assertFalse(Host.dialog().isShowing());
        // Rejecting sends no AIFP to the server.
        assertTrue(Host.server.received("AIFP").isEmpty());

        push("IUT", invite);
        assertTrue(host.await(() -> Host.dialog().isShowing() && Host.dialog().findViewById(R.id.accept_btn) != null, 3000));
        assertEquals("INVITED IN knock MODE...", ((TextView) Host.dialog().findViewById(R.id.txt_invite)).getText().toString());
        // a tap right after another one is let go, and the invitation stays to be accepted
        host.view(R.id.txt_knock).performClick();
        // performClick skips the 2.1 s clock advance that Host.press makes, so this click lands
        // inside the screen's tap guard.
        Host.dialog().findViewById(R.id.accept_btn).performClick();
        assertTrue(Host.dialog().isShowing());
        // host.tap advances the clock past the guard first, so this accept goes through.
        host.tap(Host.dialog().findViewById(R.id.accept_btn));
        JSONObject aifp = host.awaitSent("AIFP", 3000).getJSONObject("data");
        assertEquals("t77", aifp.getString("tblid"));
        assertTrue(host.awaitScreen(GamePlaying.class, 5000));
    }

    @Test
    public void serverPopupAvatarNameAndLevelUpdatesShow() throws Exception {
        Host host = Host.lobby();
        push("POPUP", new JSONObject().put("code", 0).put("title", "NEWS").put("msg", "DOUBLE CHIPS TODAY"));
        assertTrue(host.await(() -> dialogShows("NEWS"), 3000));
        assertEquals("DOUBLE CHIPS TODAY", dialogText(R.id.alert_msg));
        push("UUA", new JSONObject().put("avatar", "avatars/av2.png"));
        assertTrue(host.await(() -> PreferenceManager.getUserPicture().equals("avatars/av2.png"), 3000));
        push("UUP", new JSONObject().put("un", "Sam Player"));
        // The header shows only the first word of the new name.
        assertTrue(host.await(() -> text(host, R.id.txt_username).equals("Sam"), 3000));
        push("LP", new JSONObject().put("l_p", 75));
        assertTrue(host.await(() -> text(host, R.id.txt_per).equals("75%"), 3000));
    }

    @Test
    public void maintenanceCountdownShowsAndReachesTheTable() throws Exception {
        Host host = Host.lobby();
        push("MNT", new JSONObject().put("startAfter", 125));
        // 125 s is 00:02:05, and the prefix "00:02:0" matches each second from 05 down to 00.
        assertTrue(host.await(() -> text(host, R.id.txt_maintenance).contains("AFTER 00:02:0"), 3000));
        assertEquals(View.VISIBLE, host.view(R.id.txt_maintenance).getVisibility());
        host.tap(host.betCard(0));
        assertTrue(host.awaitScreen(GamePlaying.class, 5000));
        // The countdown carries on at the table.
        assertTrue(host.await(() -> text(host, R.id.txt_maintenance).contains("00:0"), 3000));
        push("MNT", new JSONObject().put("startAfter", 3725));
        // 3725 s is 1 h 2 min 5 s, shown as 01:02:0x.
        assertTrue(host.await(() -> text(host, R.id.txt_maintenance).contains("01:02:0"), 3000));
    }

    @Test
    public void firstRunTutorialThenReferralCode() throws Exception {
        Host host = Host.lobby();
        // The default login reply counts as a first run, so the tutorial dialog is up as soon as
        // the lobby is.
        assertTrue(dialogShows("TUTORIAL"));
        host.tap(Host.dialog().findViewById(R.id.yes_btn));
        host.run(100);
        assertTrue(host.opened.contains("GameRules"));
        host.top().onBackPressed();
        host.run(200);
        // After the rules screen closes, the latest dialog is the referral code prompt.
        Dialog code = Host.dialog();
        EditText input = code.findViewById(R.id.alert_edittext);
        host.tap(code.findViewById(R.id.yes_btn));
        // An empty code only shows a toast, and nothing is sent.
        assertEquals("PLEASE ENTER YOUR CODE", ShadowToast.getTextOfLatestToast());
        input.setText("  ABC   12 ");
        host.tap(code.findViewById(R.id.yes_btn));
        // "  ABC   12 " goes out trimmed, lowercased, with its run of spaces collapsed to one.
        assertEquals("abc 12", host.awaitSent("RR", 3000).getJSONObject("data").getString("referral_code"));
        assertTrue(host.await(() -> "INVALID CODE...".equals(ShadowToast.getTextOfLatestToast()), 3000));
        // The server's reply marks the code invalid, and the prompt stays open for another try.
        assertTrue(code.isShowing());
    }

    @Test
    public void rateUsOpensTheStoreAndSendsRate() throws Exception {
        Host host = Host.lobby();
        // The flag is set directly, and leaving the settings screen brings the prompt up on the
        // lobby.
        GameConfig.getInstance().showRateUs = true;
        host.tap(R.id.dashboard_btn_setting);
        host.top().onBackPressed();
        assertTrue(host.await(() -> host.top() instanceof HomeScreen && dialogShows("RATE US!"), 3000));
        host.tap(Host.dialog().findViewById(R.id.yes_btn));
        assertNotNull(host.awaitSent("RATE", 3000));
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        Host host = Host.lobby();
        host.top().onBackPressed();
        // The confirm dialog takes its title and message from the app's string resources.
        assertTrue(dialogShows(host.top().getString(R.string.ConfirmExit)));
        assertEquals(host.top().getString(R.string.ConfirmExitMessage), dialogText(R.id.alert_msg));
    }

    @Test
    public void pingsAndTheIdleKickOffersToReconnect() throws Exception {
        Host host = Host.lobby();
        assertNotNull(host.awaitSent("PING", 7000));
        Field count = HomeScreen.class.getDeclaredField("inactivityCount");
        count.setAccessible(true);
        // Reflection moves the screen's idle counter forward to 598, so the kick arrives within
        // the wait instead of after real idle time.
        count.setInt(host.top(), 598);
        assertTrue(host.awaitScreen(DialogDisconnect.class, 5000));
        assertEquals("OFFLINE?", text(host, R.id.alert_title));
        // The kick closes the socket as well as showing the dialog.
        assertFalse(Host.server.connected());
        host.tap(R.id.yes_btn);
        // Reconnecting logs in again, so the server has seen two LOGIN events.
        assertTrue(host.await(() -> Host.server.received("LOGIN").size() == 2, 5000));
        assertTrue(host.awaitScreen(HomeScreen.class, 3000));
    }

    @Test
    public void levelUpShowsOnReturnToTheLobby() throws Exception {
        Host host = Host.lobby();
        push("LU", new JSONObject().put("level", 2).put("chips", 1500));
        // Running the app lets the LU event be handled before the lobby is left.
        host.run(300);
        host.tap(R.id.dashboard_btn_setting);
        host.top().onBackPressed();
        assertTrue(host.awaitScreen(GameLevelUp.class, 3000));
        // The chip reward is shown with grouping: 1500 becomes "1,500".
        assertEquals("1,500", text(host, R.id.reward_amount));
    }

    @Test
    public void kickFromATableShowsWhy() throws Exception {
        Host host = Host.lobby();
        host.tap(host.betCard(0));
        assertTrue(host.awaitScreen(GamePlaying.class, 5000));
        // less_balance sends the player back to the lobby with a buy offer.
        push("LUFT", new JSONObject().put("less_balance", 1));
        assertTrue(host.await(() -> host.top() instanceof HomeScreen && dialogShows("OUT OF CHIPS"), 5000));
        assertEquals("BUY NOW", dialogText(R.id.yes_btn));
        host.tap(Host.dialog().findViewById(R.id.yes_btn));
        assertNotNull(host.awaitSent("PC", 3000));
        assertTrue(host.awaitScreen(SuperStore.class, 3000));
        host.top().onBackPressed();
        assertTrue(host.awaitScreen(HomeScreen.class, 3000));

        host.tap(host.betCard(0));
        assertTrue(host.awaitScreen(GamePlaying.class, 5000));
        // timeout gives the apology dialog instead, naming three missed turns in a row.
        push("LUFT", new JSONObject().put("timeout", 1));
        assertTrue(host.await(() -> host.top() instanceof HomeScreen && dialogShows("SORRY..."), 5000));
        assertTrue(dialogText(R.id.alert_msg).contains(" 3 TIMES IN A ROW"));
    }
}
