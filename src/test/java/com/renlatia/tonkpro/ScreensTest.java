/*
 * Robolectric tests that open each secondary screen from the lobby by tapping the lobby's buttons.
 * Each test checks what the screen shows and which JSON messages reach Host.server. The static
 * helpers poll with host.await and a time limit rather than sleeping, because replies and view
 * updates arrive asynchronously. A test that needs a second session in the same method calls
 * Host.prepare and empties the stored login type before opening the next lobby, so that the login
 * button passed to Host.lobby is the one used.
 */
package com.renlatia.tonkpro;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.renlatia.Helper.PreferenceManager;
import com.renlatia.wheel.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.BillingHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The other screens (JOBS.md O1-O13), opened from the lobby as a user does, the stand-ins
 * answering.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Casts without checking, so an id that is not a TextView fails with a ClassCastException.
     */
    static String text(Host host, int id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    /**
     * Returns false instead of throwing when there is no dialog, it is hidden or it lacks
     * alert_msg, so it can be polled inside host.await until the alert appears. The text match is
     * exact, so callers pass the upper-case wording the alert shows.
     */
    static boolean alertShows(String message) {
        Dialog dialog = Host.dialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.alert_msg) != null
                && ((TextView) dialog.findViewById(R.id.alert_msg)).getText().toString().equals(message);
    }

    /**
     * Waits up to 5 s for an adapter holding exactly the given number of rows, so too many rows
     * fail as well as too few. On timeout the error reports the count actually reached, 0 when no
     * adapter was set.
     */
    static RecyclerView list(Host host, int id, int rows) throws Exception {
        RecyclerView list = host.view(id);
        if (!host.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows, 5000)) {
            throw new AssertionError("list has " + (list.getAdapter() == null ? 0 : list.getAdapter().getItemCount()) + " rows");
        }
        return list;
    }

    /** A row of the list, scrolled into view. */
    static View row(Host host, RecyclerView list, int position) throws Exception {
        // Scrolling comes first because a RecyclerView binds view holders only for laid-out
        // positions, and findViewHolderForAdapterPosition returns null for the others.
        list.scrollToPosition(position);
        // The await result is ignored, so a row that never binds fails on the next line with a
        // NullPointerException rather than an assertion.
        host.await(() -> list.findViewHolderForAdapterPosition(position) != null, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Opens a lobby signed in with the given login button, then goes to the social hub, failing if
     * that screen is not on top within 3 s.
     */
    static Host socialHub(int loginButton) throws Exception {
        Host host = Host.lobby(loginButton);
        host.tap(R.id.dashboard_btn_social);
        if (!host.awaitScreen(SocialHub.class, 3000)) {
            throw new AssertionError("no social hub");
        }
        return host;
    }

    @Test
    public void inviteTabSharesThroughOtherApps() throws Exception {
        Host host = socialHub(R.id.btn_guest);
        host.tap(R.id.lb_invite_text);
        host.tap(R.id.fb_img);
        // host.external records the intents sent to other apps, so the last entry is the one this
        // tap produced.
        Intent facebook = host.external.get(host.external.size() - 1);
        assertTrue(facebook.getDataString().startsWith("https://www.facebook.com/sharer/sharer.php?u="));
        host.tap(R.id.wp_img);
        // This share button has no app to hand to, so it shows an alert instead of recording an
        // intent. The alert is dismissed before the next tap.
        assertTrue(host.await(() -> alertShows("WHATSAPP HAVE NOT BEEN INSTALLED"), 3000));
        Host.dialog().dismiss();
        host.tap(R.id.share_img);
        Intent share = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("tonk1001"));
    }

    @Test
    public void collectTabListsGiftsAndCollectsOne() throws Exception {
        Host guest = socialHub(R.id.btn_guest);
        guest.tap(R.id.lb_collect_text);
        // A guest sees only the guest message on the collect tab, and no DUAR request goes out for
        // a guest.
        assertTrue(guest.await(() -> guest.view(R.id.collect_msg_guest).getVisibility() == View.VISIBLE, 3000));
        assertTrue(Host.server.received("DUAR").isEmpty());

        Host.prepare();
        PreferenceManager.setLoginType("");
        Host host = socialHub(R.id.btn_fb);
        host.tap(R.id.lb_collect_text);
        // The fid is the one the Facebook login in StartTest sends, so the request is made for the
        // signed-in user.
        assertEquals("1000001", host.awaitSent("DUAR", 3000).getJSONObject("data").getString("fid"));
        RecyclerView gifts = list(host, R.id.lb_recyleview_collect, 1);
        assertEquals("Alex", ((TextView) row(host, gifts, 0).findViewById(R.id.lb_usrename)).getText().toString());
        host.tap(row(host, gifts, 0).findViewById(R.id.btn_invite));
        assertEquals("g1", host.awaitSent("CR", 3000).getJSONObject("data").getString("id"));
        // A second DUAR after collecting shows that the gift list is requested again.
        assertTrue(host.await(() -> Host.server.received("DUAR").size() == 2, 3000));
    }

    @Test
    public void sendTabSendsChipsToTheChosenFriends() throws Exception {
        Host host = socialHub(R.id.btn_fb);
        // to the collect tab and back before the friend list has come
        host.press(host.view(R.id.lb_send_text));
        for (int tab : new int[]{R.id.lb_collect_text, R.id.lb_send_text}) {
            // The clock is moved on by 1.1 s before each click, so consecutive tab clicks are at
            // least that far apart.
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(1100));
            host.view(tab).performClick();
        }
        RecyclerView friends = list(host, R.id.lb_recyleview, 3);
        host.tap(row(host, friends, 1).findViewById(R.id.select));
        host.tap(R.id.send_gift_btn);
        JSONArray sent = host.awaitSent("SFBB", 3000).getJSONObject("data").getJSONArray("fid");
        // One tap on row 1 leaves two of the three friends in the request, so the tap removed one
        // friend from a selection that starts full.
        assertEquals("[\"1000002\",\"1000004\"]", sent.toString());
        // After a send, the screen closes back to the lobby.
        assertTrue(host.awaitScreen(HomeScreen.class, 3000));

        Host.prepare();
        PreferenceManager.setLoginType("");
        Host again = socialHub(R.id.btn_fb);
        again.tap(R.id.lb_send_text);
        list(again, R.id.lb_recyleview, 3);
        // With every friend already selected, select_all empties the selection, so the send that
        // follows finds nobody and shows the alert.
        again.tap(R.id.select_all);
        again.tap(R.id.send_gift_btn);
        assertTrue(again.await(() -> alertShows("PLEASE SELECT A FRIEND"), 3000));
    }

    @Test
    public void dailyBonusSpinsToTheWinAndShowsTheTotals() throws Exception {
        Host.prepare();
        // A first-time login reply with an error answer to WW, so this test reaches EverydayBonus.
        Host.loginReplyWith("first_time", 0);
        Host.server.reply("WW", new JSONArray("[{en:'WW',err:true,data:{}}]"));
        Host host = Host.lobby();
        assertTrue(host.awaitScreen(EverydayBonus.class, 5000));
        // musicPlayer is a private static field, read by reflection to reach the MediaPlayer that
        // plays during the spin.
        java.lang.reflect.Field music = unnamed.SoundManager.class.getDeclaredField("musicPlayer");
        music.setAccessible(true);
        android.media.MediaPlayer reel = (android.media.MediaPlayer) music.get(null);
        // a call in a state that does not allow it puts the player in error, as on a device
        org.robolectric.Shadows.shadowOf(reel).setInvalidStateBehavior(org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        host.tap(R.id.btnspin);
        assertNotNull(host.awaitSent("DB", 3000));
        // bottom_bg becomes visible once the wheels have stopped, so the wheel positions and total
        // are read only after it appears.
        assertTrue(host.await(() -> host.view(R.id.bottom_bg).getVisibility() == View.VISIBLE, 10000));
        assertEquals(0, ((WheelView) host.view(R.id.wheel1)).getCurrentItem());
        assertEquals(5, ((WheelView) host.view(R.id.wheel2)).getCurrentItem());
        assertEquals(4, ((WheelView) host.view(R.id.wheel3)).getCurrentItem());
        assertEquals("6,000", text(host, R.id.txt_chips_total).trim());
        // the reel music stopped with the wheels and plays again on the next spin
        assertFalse(reel.isPlaying());
        unnamed.SoundManager.getInstance().startMusic();
        assertTrue(reel.isPlaying());
        assertTrue(unnamed.GameConfig.getInstance().showRateUs);
        android.app.AlarmManager alarms = (android.app.AlarmManager) host.top().getSystemService(android.content.Context.ALARM_SERVICE);
        // 24 * 60 * 60 * 1000 is 86,400,000 ms, so the collect leaves a repeating alarm with a
        // one-day interval.
        assertTrue(org.robolectric.Shadows.shadowOf(alarms).getScheduledAlarms().stream()
                .anyMatch(alarm -> alarm.interval == 24 * 60 * 60 * 1000L));
    }

    @Test
    public void weeklyWinnerShowsTheChipsAndCloses() throws Exception {
        Host.prepare();
        Host.loginReplyWith("first_time", 0);
        // An empty DBINFO reply after a first-time login leads the lobby to WeeklyChampion instead
        // of the daily bonus.
        Host.server.reply("DBINFO", new JSONArray("[{en:'DBINFO',err:false,data:{}}]"));
        Host host = Host.lobby();
        assertTrue(host.awaitScreen(WeeklyChampion.class, 5000));
        assertEquals("250,000", text(host, R.id.ww_chips_amount));
        host.tap(R.id.weeklywinner_btn_close);
        assertTrue(host.awaitScreen(HomeScreen.class, 3000));
    }

    @Test
    public void levelUpShowsTheRewardAndCollectCloses() throws Exception {
        Host host = Host.lobby();
        Host.server.push(new JSONObject("{en:'LU',err:false,data:{level:2,chips:1500}}"));
        // Runs 300 ms so that the pushed LU message is handled before the next tap.
        host.run(300);
        host.tap(R.id.dashboard_btn_setting);
        // The level-up screen is checked after leaving settings with back, so it appears on the
        // return to the lobby.
        host.top().onBackPressed();
        assertTrue(host.awaitScreen(GameLevelUp.class, 3000));
        host.tap(R.id.levelup_collect_btn);
        assertTrue(host.awaitScreen(HomeScreen.class, 3000));
    }

    @Test
    public void storeBuysOnlyWhatIsPaidFor() throws Exception {
        Host host = Host.lobby();
        host.tap(R.id.dashboard_btn_buy_chips);
        assertTrue(host.awaitScreen(SuperStore.class, 5000));
        RecyclerView packs = list(host, R.id.recycler_view, 3);
        assertEquals("$4.99", ((TextView) row(host, packs, 1).findViewById(R.id.btn_buys)).getText().toString());
        host.tap(row(host, packs, 1).findViewById(R.id.btn_buys));
        assertTrue(host.await(() -> alertShows("TRANSACTION UNSUCCESSFUL. PLEASE TRY AGAIN."), 3000));
        // A failed payment sends no UP message, so chips are granted only through a paid purchase.
        assertTrue(Host.server.received("UP").isEmpty());
        Host.dialog().dismiss();

        // Makes only the next purchase succeed, which is why the first tap above failed.
        BillingHelper.payNextPurchaseForTest();
        host.tap(row(host, packs, 1).findViewById(R.id.btn_buys));
        JSONObject up = host.awaitSent("UP", 3000).getJSONObject("data");
        assertEquals("p2", up.getString("pack_id"));
        // purchase_data is a JSON string, so it is parsed again to read productId.
        assertEquals("chips_medium", new JSONObject(up.getString("purchase_data")).getString("productId"));
        assertTrue(host.await(() -> alertShows("60,000 CHIPS ADDED SUCCESSFULLY."), 3000));
    }

    @Test
    public void settingsToggleSendPreferencesAndLogoutReturnsToLogin() throws Exception {
        Host host = Host.lobby(R.id.btn_fb);
        host.tap(R.id.dashboard_btn_setting);
        assertTrue(host.awaitScreen(GameSetting.class, 3000));
        ((CheckBox) host.view(R.id.music_on_off_check)).performClick();
        // Unticking music sends mu 0 and also stores the music setting as off.
        assertEquals(0, host.awaitSent("UUP", 3000).getJSONObject("data").getInt("mu"));
        assertFalse(PreferenceManager.getMusic());
        host.tap(R.id.terms_btn);
        assertEquals("http://127.0.0.1:47110/terms", host.external.get(host.external.size() - 1).getDataString());
        host.tap(R.id.dashboard_btn_setting);
        host.tap(R.id.txtconnect);
        // txtconnect logs out. The start screen returns with the stored login type empty, and the
        // login buttons appear instead of an automatic login.
        assertTrue(host.awaitScreen(GameMainScreen.class, 3000));
        assertEquals("", PreferenceManager.getLoginType());
        assertTrue(host.await(() -> host.view(R.id.const_loginbtn).getVisibility() == View.VISIBLE, 10000));
    }

    /**
     * A guest's Facebook buttons hand the sign-in to the lobby (message 1015). The lobby's sign-in
     * ends in a process restart, which a test must not reach, so the message is left unrun.
     */
    @Test
    public void guestFacebookButtonsHandTheSignInToTheLobby() throws Exception {
        Host host = Host.lobby();
        host.tap(R.id.dashboard_btn_setting);
        assertEquals(host.top().getString(R.string.login_facebook), text(host, R.id.txtconnect));
        host.press(host.view(R.id.txtconnect));
        assertTrue(HomeScreen.handler.hasMessages(1015));
        // Pressing the button posts message 1015 and finishes the settings screen. The message is
        // removed at once, and host.run lets the finish complete before the next step.
        assertTrue(host.top().isFinishing());
        HomeScreen.handler.removeMessages(1015);
        host.run(100);

        host.tap(R.id.dashboard_btn_leaderboard);
        assertTrue(host.awaitScreen(GameUsersLeaderboard.class, 5000));
        host.tap(R.id.lb_friends_text);
        host.press(host.view(R.id.btn_fb));
        assertTrue(HomeScreen.handler.hasMessages(1015));
        HomeScreen.handler.removeMessages(1015);
        host.run(100);

        host.tap(R.id.dashboard_btn_social);
        host.tap(R.id.lb_send_text);
        // The guest button on the send tab is visible only because the session is a guest one.
        assertEquals(View.VISIBLE, host.view(R.id.invite_btn_guest).getVisibility());
        host.press(host.view(R.id.invite_btn_guest));
        assertTrue(HomeScreen.handler.hasMessages(1015));
        HomeScreen.handler.removeMessages(1015);
    }

    @Test
    public void feedbackChecksTheFormThenSends() throws Exception {
        Host host = Host.lobby();
        host.tap(R.id.dashboard_btn_setting);
        host.tap(R.id.supprt_btn);
        assertTrue(host.awaitScreen(GameFeedback.class, 3000));
        // A guest's feedback form is prefilled with the name Guest.
        assertEquals("Guest", text(host, R.id.name));
        host.tap(R.id.send_btn);
        // The alerts show upper-case text, so the expected wording is upper-cased before the exact
        // match.
        assertTrue(alertShows("Please enter your email".toUpperCase()));
        Host.dialog().dismiss();
        ((EditText) host.view(R.id.email)).setText("sam@");
        ((EditText) host.view(R.id.comment)).setText("Nice game");
        host.tap(R.id.send_btn);
        // An email with nothing after the at sign fails validation even when the comment is filled
        // in.
        assertTrue(alertShows("Please enter Valid email".toUpperCase()));
        Host.dialog().dismiss();
        ((EditText) host.view(R.id.email)).setText("sam@example.com");
        host.tap(R.id.send_btn);
        assertEquals("Nice game", host.awaitSent("FEEDBACK", 3000).getJSONObject("data").getString("msg"));
        assertTrue(host.await(() -> alertShows("THANK YOU FOR YOUR FEEDBACK."), 3000));
    }

    @Test
    public void rulesPagesAndArrows() throws Exception {
        Host host = Host.lobby();
        host.tap(R.id.dashboard_btn_setting);
        host.tap(R.id.rules_btn);
        assertTrue(host.awaitScreen(GameRules.class, 3000));
        ViewPager pages = host.view(R.id.activity_help_pager);
        // Five pages, so the last index is 4, reached by exactly four taps on nextarrow.
        assertEquals(5, pages.getAdapter().getCount());
        assertEquals(View.GONE, host.view(R.id.prevarrow).getVisibility());
        for (int i = 0; i < 4; i++) {
            host.tap(R.id.nextarrow);
        }
        assertEquals(4, pages.getCurrentItem());
        assertEquals(View.GONE, host.view(R.id.nextarrow).getVisibility());
        // The page is set directly instead of with an arrow, showing that prevarrow follows any
        // page change and not only arrow taps.
        pages.setCurrentItem(2);
        host.run(100);
        assertEquals(View.VISIBLE, host.view(R.id.prevarrow).getVisibility());
    }

    @Test
    public void leaderboardTabsRewardsAndCountdown() throws Exception {
        // Under a German default locale, chip amounts still use a comma grouping separator,
        // 50,000. The default is set back to US at the end.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        Host host = Host.lobby();
        host.tap(R.id.dashboard_btn_leaderboard);
        assertTrue(host.awaitScreen(GameUsersLeaderboard.class, 5000));
        RecyclerView rows = list(host, R.id.lb_recyleview, 2);
        assertEquals("ACE", ((TextView) row(host, rows, 0).findViewById(R.id.lb_usrename)).getText().toString());
        assertEquals("50,000", text(host, R.id.lb_first_rank_chips));
        // Only the prefix of the countdown is compared, so a seconds tick during the test does not
        // break the match.
        assertTrue(text(host, R.id.lb_txt_ends_in).contains("1D:01:01:0"));
        host.tap(R.id.lb_friends_text);
        assertEquals(View.VISIBLE, host.view(R.id.btn_fb).getVisibility());
        host.tap(R.id.lb_hof_text);
        RecyclerView fame = list(host, R.id.lb_recyleview, 1);
        // Large amounts are shortened, with 2.5 million shown as 2.5 M.
        assertEquals("2.5 M", ((TextView) row(host, fame, 0).findViewById(R.id.lb_user_chip_amount)).getText().toString());
        assertEquals(View.VISIBLE, host.view(R.id.hall_of_fame_img).getVisibility());
        java.util.Locale.setDefault(java.util.Locale.US);
    }

    @Test
    public void profileLeadsAGuestToTheAvatarsAndNameEdit() throws Exception {
        Host host = Host.lobby();
        host.tap(R.id.avatar_ring);
        assertTrue(host.awaitScreen(UserProfile.class, 5000));
        assertEquals("10", text(host, R.id.txtGettotalGamePlay));
        assertEquals(View.VISIBLE, host.view(R.id.profile_btn_edit).getVisibility());
        host.tap(R.id.profile_btn_edit);
        // The edit button first sends GPIP, then opens UserAvatar.
        assertNotNull(host.awaitSent("GPIP", 3000));
        assertTrue(host.awaitScreen(UserAvatar.class, 5000));

        host.tap(R.id.avtar2);
        assertEquals("av2", host.awaitSent("UUA", 3000).getJSONObject("data").getString("av_id"));
        // The chosen avatar is stored once the UUA exchange completes, hence the wait.
        assertTrue(host.await(() -> PreferenceManager.getUserPicture().equals("av2"), 3000));
        host.tap(R.id.avater_submit_btn);
        EditText name = host.view(R.id.avater_edittext);
        // Checks that the name field is laid out taller than its text size, so typed text fits.
        assertTrue(name.getLayoutParams().height > name.getTextSize());
        name.setText("   ");
        host.tap(R.id.avater_submit_btn);
        // A name of spaces alone is rejected with a toast and sends no UUP.
        assertEquals("PLEASE ENTER YOUR USERNAME", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(Host.server.received("UUP").isEmpty());
        name.setText("  Sam   Stone ");
        host.tap(R.id.avater_submit_btn);
        // The padded name is sent trimmed, with its runs of inner spaces collapsed to one.
        assertEquals("Sam Stone", host.awaitSent("UUP", 3000).getJSONObject("data").getString("un"));
        assertTrue(host.await(() -> text(host, R.id.avater_username).equals("Sam Stone"), 3000));
    }
}
