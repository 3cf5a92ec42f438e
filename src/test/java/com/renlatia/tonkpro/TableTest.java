/*
 * Drives the game table under Robolectric from the lobby onward: each test opens GamePlaying by
 * tapping the lobby's first bet card, then feeds table events through push and checks the views
 * they change or the events the app sends back to Host.server. The dealt helpers build the usual
 * start, with Bea seated at 2, seats 1 and 2 dealt and my five cards given, and drawn adds my turn
 * with a card taken from the pile. Seat 1 is mine in every event and sent payload here.
 * Host.server is static, and every test begins with Host.prepare, directly or through dealt.
 */
package com.renlatia.tonkpro;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The table (JOBS.md T1-T19): a hand played from the lobby's PLAY with the stand-in answering from
 * stubs/server/hand.json and pushing what the other players do.
 */
@RunWith(RobolectricTestRunner.class)
public class TableTest {

    /**
     * The cast throws ClassCastException for an id that is not a TextView; inside an await lambda
     * it re-reads the current text on each check.
     */
    static String text(Host host, int id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    /** Keeps every text a label shows, however briefly. */
    static void record(Host host, int id, String tag, java.util.List<String> shown) {
        ((TextView) host.view(id)).addTextChangedListener(new android.text.TextWatcher() {
            // beforeTextChanged and afterTextChanged are required by TextWatcher and do nothing.
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Each new text is stored with the tag in front, so a value replaced before the test
            // looks is still in the list; tag "me:" and text "- 100" give the entry "me:- 100"
            // that the boot test searches for.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                shown.add(tag + s);
            }

            public void afterTextChanged(android.text.Editable s) {
            }
        });
    }

    /** The card face a hand slot shows. */
    static int face(Host host, int id) {
        // Compares by the drawable resource id the background was created from, read through
        // Robolectric's shadow, so tests match it against R.drawable values such as c5 instead of
        // pixels.
        return org.robolectric.Shadows.shadowOf(host.view(id).getBackground()).getCreatedFromResId();
    }

    static void push(String en, String data) throws Exception {
        // Every pushed event gets err false; data is parsed by JSONObject, which accepts the
        // unquoted keys and single quotes used here, and malformed text throws JSONException in
        // the test rather than in the app.
        Host.server.push(new JSONObject().put("en", en).put("err", false).put("data", new JSONObject(data)));
    }

    /** The lobby's first table joined, Bea seated at 2, the cards dealt and my hand given. */
    static Host dealt() throws Exception {
        // With this hand dealShowsMyHandAndTheKnockCount expects a knock count of 28.
        return dealt("['c-1','c-2','c-3','l-9','k-13']");
    }

    /**
     * hand is spliced into the PUC payload as an array literal, so it must be written in the same
     * quoting as the default.
     */
    static Host dealt(String hand) throws Exception {
        // useTable is set before Host.lobby so the join tapped below is answered from hand.json.
        Host.prepare().useTable("hand.json");
        Host host = Host.lobby();
        host.tap(host.betCard(0));
        // awaitScreen returns false instead of throwing, so the helper turns a table that never
        // opens into an AssertionError.
        if (!host.awaitScreen(GamePlaying.class, 5000)) {
            throw new AssertionError("no table");
        }
        // Order matters: JU seats Bea before TDUC deals to seats 1 and 2, and only then does PUC
        // give my cards.
        push("JU", "{seat:2,uid:'u2002',name:'Bea Knock',kdots:0,cc:0,pp:'',card:[],sp_card:[]}");
        push("TDUC", "{seat:[1,2]}");
        push("PUC", "{cards:" + hand + "}");
        // Runs the main looper three seconds so the app has handled all three events before the
        // caller looks at the views.
        host.run(3000);
        return host;
    }

    @Test
    public void playersSitDownAndLeave() throws Exception {
        Host.prepare().useTable("hand.json");
        Host host = Host.lobby();
        host.tap(host.betCard(0));
        assertTrue(host.awaitScreen(GamePlaying.class, 5000));
        push("JU", "{seat:2,uid:'u2002',name:'Bea Knock',kdots:0,cc:0,pp:'',card:[],sp_card:[]}");
        // Only the first word of the name is shown, so "Bea Knock" appears as "Bea" in the left
        // slot.
        assertTrue(host.await(() -> text(host, R.id.txt_username_left).equals("Bea"), 3000));
        push("RU", "{si:2}");
        // After RU for seat 2 the left slot goes back to the empty-seat label INVITE.
        assertTrue(host.await(() -> text(host, R.id.txt_username_left).equals("INVITE"), 3000));
    }


    /** My turn, with the card from the pile drawn. */
    static void drawn(Host host) throws Exception {
        push("TUT", "{seat:1,tTime:30,rTime:30}");
        // A visible bunch_hand1 over the pile is taken as the sign that the turn reached seat 1.
        if (!host.await(() -> host.view(R.id.bunch_hand1).getVisibility() == View.VISIBLE, 3000)) {
            throw new AssertionError("not my turn");
        }
        host.tap(R.id.bunch_cards);
        // The sixth slot becoming visible marks the drawn card; run(1500) below lets it settle
        // before callers tap cards.
        if (!host.await(() -> host.view(R.id.card6).getVisibility() == View.VISIBLE, 5000)) {
            throw new AssertionError("no card drawn");
        }
        host.run(1500);
    }

    @Test
    public void tableOpensFromTheJoinDataAndReplaysWhatCameFirst() throws Exception {
        Host.prepare().useTable("hand.json");
        // The canned PLAY reply is edited and stored back: a k-7 discard is added to the join data
        // and a JU for Cal at seat 3 is appended, so Cal's arrival reaches the app in the same
        // reply as the join, before the table screen exists.
        JSONArray join = new JSONArray(Host.server.replies("PLAY"));
        join.getJSONObject(0).getJSONObject("data").put("discard", new JSONArray("['k-7']"));
        join.put(new JSONObject("{en:'JU',err:false,data:{seat:3,uid:'u3003',name:'Cal Spread',kdots:0,cc:0,pp:'',card:[],sp_card:[]}}"));
        Host.server.reply("PLAY", join);
        Host host = Host.lobby();
        host.tap(host.betCard(0));
        assertTrue(host.awaitScreen(GamePlaying.class, 5000));
        // Cal at seat 3 shows on the right, my own name Guest at the bottom, and the still empty
        // seat 2 as INVITE on the left; bet and mode come from the join data.
        assertTrue(host.await(() -> text(host, R.id.txt_username_right).equals("Cal"), 3000));
        assertEquals("Guest", text(host, R.id.txt_username_bottom));
        assertEquals("BET : 100", text(host, R.id.txt_bv));
        assertEquals("KNOCK MODE", text(host, R.id.txt_mode));
        assertEquals("INVITE", text(host, R.id.txt_username_left));
    }

    @Test
    public void countdownWaitingAndBootCollected() throws Exception {
        Host host = dealt();
        push("SRT", "{time:5}");
        // Only the prefix is checked, so the test does not depend on how far the five-second
        // countdown has run.
        assertTrue(host.await(() -> text(host, R.id.txt_message).startsWith("GAME STARTS IN "), 3000));
        push("WAIT", "{}");
        assertTrue(host.await(() -> text(host, R.id.txt_message).equals("WAITING FOR OTHER TONKERS"), 3000));
        // Listeners are attached before CBV so a "- 100" that shows only briefly is still caught;
        // CBV takes the boot from seats 1 and 2, my bottom label and Bea's left one.
        java.util.List<String> shown = new java.util.ArrayList<>();
        record(host, R.id.bottom_user_boot, "me:", shown);
        record(host, R.id.left_user_boot, "left:", shown);
        push("CBV", "{seat:[1,2]}");
        assertTrue(host.await(() -> shown.contains("me:- 100") && shown.contains("left:- 100"), 3000));
    }

    @Test
    public void dealShowsMyHandAndTheKnockCount() throws Exception {
        Host host = dealt();
        for (int card : new int[]{R.id.card1, R.id.card2, R.id.card3, R.id.card4, R.id.card5}) {
            assertEquals(View.VISIBLE, host.view(card).getVisibility());
        }
        // Bea's fifth card on the left is visible, so seat 2 was dealt five as well.
        assertEquals(View.VISIBLE, host.view(R.id.left_user_card5).getVisibility());
        // 28 matches the default hand's ranks summed: 1 + 2 + 3 + 9 + 13.
        assertEquals("28", text(host, R.id.knockCount));
    }

    @Test
    public void turnRingTimeoutAndTheTurnNotificationInTheBackground() throws Exception {
        Host host = dealt();
        // With foreground false, my turn must also post a system notification, read back through
        // Robolectric's NotificationManager shadow.
        host.foreground = false;
        push("TUT", "{seat:1,tTime:30,rTime:30}");
        assertTrue(host.await(() -> host.view(R.id.bottom_user_progress).getVisibility() == View.VISIBLE, 3000));
        android.app.NotificationManager notifications = (android.app.NotificationManager) host.top().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        assertTrue(host.await(() -> !org.robolectric.Shadows.shadowOf(notifications).getAllNotifications().isEmpty(), 3000));
        host.foreground = true;
        // UTO for seat 1 shows the timeout text; CTUT for seat 1 then ends my turn and hides the
        // progress ring.
        push("UTO", "{seat:1,card:'k-13',cc:4,kdots:0}");
        assertTrue(host.await(() -> host.view(R.id.txtTimeout).getVisibility() == View.VISIBLE, 3000));
        push("CTUT", "{seat:1}");
        assertTrue(host.await(() -> host.view(R.id.bottom_user_progress).getVisibility() != View.VISIBLE, 3000));
    }

    @Test
    public void drawFromThePileThenDiscard() throws Exception {
        Host host = dealt();
        drawn(host);
        // Only 100 ms, because drawn has already tapped the pile, so CCFP must be sent by now.
        assertNotNull(host.awaitSent("CCFP", 100));
        // the drawn card comes up lifted; a tap lowers it and a double tap discards it
        host.tap(R.id.card5);
        host.run(300);
        // After a single tap and 300 ms nothing has been discarded; only the double tap below
        // sends THCOD.
        assertTrue(Host.server.received("THCOD").isEmpty());
        host.doubleTap(host.view(R.id.card5));
        JSONObject discard = host.awaitSent("THCOD", 3000);
        // f-4 is not among the five dealt cards, so it is the one drawn; after the discard card6
        // hides as the hand goes back to five.
        assertEquals("f-4", discard.getJSONObject("data").getString("card"));
        assertTrue(host.await(() -> host.view(R.id.card6).getVisibility() != View.VISIBLE, 3000));
    }

    @Test
    public void pickTheTopDiscard() throws Exception {
        Host host = dealt();
        // Bea discards k-7 first so the open pile has a top card; bunch_hand2 then marks my turn
        // over that pile, and tapping it sends CCFOP.
        push("THCOD", "{seat:2,card:'k-7',cc:4,kdots:0}");
        push("TUT", "{seat:1,tTime:30,rTime:30}");
        assertTrue(host.await(() -> host.view(R.id.bunch_hand2).getVisibility() == View.VISIBLE, 3000));
        host.tap(R.id.bunch_open_cards);
        assertNotNull(host.awaitSent("CCFOP", 3000));
        assertTrue(host.await(() -> host.view(R.id.card6).getVisibility() == View.VISIBLE, 5000));
    }

    @Test
    public void spreadThreeThenHitTheSpread() throws Exception {
        // c-4 is kept in hand so it can later hit the spread of c-1, c-2 and c-3.
        Host host = dealt("['c-1','c-2','c-3','c-4','k-13']");
        drawn(host);
        host.tap(R.id.card1);
        host.tap(R.id.card2);
        host.tap(R.id.card3);
        // Selecting three cards shows high_light_area; tapping it sends TCFSP with those three
        // cards and si 1, my seat.
        assertTrue(host.await(() -> host.view(R.id.high_light_area).getVisibility() == View.VISIBLE, 3000));
        host.tap(R.id.high_light_area);
        JSONObject spread = host.awaitSent("TCFSP", 3000).getJSONObject("data");
        assertEquals(3, spread.getJSONArray("card").length());
        assertEquals(1, spread.getInt("si"));
        android.widget.LinearLayout row = host.view(R.id.bottom_spread_card_linear1);
        assertTrue(host.await(() -> row.getChildCount() == 3, 5000));

        host.run(1500);
        host.tap(R.id.card1);
        // After the spread, card1 holds c-4, the card the second TCFSP carries; selecting it shows
        // the hit button for my first spread, and tapping that sends the hit.
        assertTrue(host.await(() -> host.view(R.id.bottom_hit1_after).getVisibility() == View.VISIBLE, 3000));
        host.tap(R.id.bottom_hit1_after);
        assertTrue(host.await(() -> Host.server.received("TCFSP").size() == 2, 3000));
        JSONObject hit = Host.server.received("TCFSP").get(1).getJSONObject("data");
        assertEquals("[\"c-4\"]", hit.getJSONArray("card").toString());
        assertTrue(host.await(() -> row.getChildCount() == 4, 5000));
    }

    @Test
    public void anOpponentSpreadsAndHitsMySpread() throws Exception {
        Host host = dealt("['c-1','c-2','c-3','l-9','k-13']");
        drawn(host);
        host.tap(R.id.card1);
        host.tap(R.id.card2);
        host.tap(R.id.card3);
        host.tap(R.id.high_light_area);
        android.widget.LinearLayout mine = host.view(R.id.bottom_spread_card_linear1);
        assertTrue(host.await(() -> mine.getChildCount() == 3, 5000));
        // Equal from_index and to_index lay seat 2's own spread, shown in the left row; the next
        // event's to_index 1 hits my spread, making it four cards.
        push("TCFSP", "{from_index:2,to_index:2,card:['f-5','f-6','f-7'],dots:[{si:2,dots:0,cc:2}]}");
        android.widget.LinearLayout hers = host.view(R.id.left_spread_card_linear1);
        assertTrue(host.await(() -> hers.getChildCount() == 3, 5000));
        push("TCFSP", "{from_index:2,to_index:1,card:['c-4'],dots:[{si:2,dots:0,cc:1}]}");
        assertTrue(host.await(() -> mine.getChildCount() == 4, 5000));
        push("JU", "{seat:3,uid:'u3003',name:'Cal Spread',kdots:0,cc:3,pp:'',card:[],sp_card:[]}");
        // Cal joins at seat 3 first; his hit from index 3 to index 1 brings my spread to five
        // cards.
        push("TCFSP", "{from_index:3,to_index:1,card:['c-5'],dots:[{si:3,dots:0,cc:2}]}");
        assertTrue(host.await(() -> mine.getChildCount() == 5, 5000));
    }

    @Test
    public void knockShowsTheHammer() throws Exception {
        Host host = dealt();
        // A THCOD from seat 1 precedes my turn; the knock button, tapped once bunch_hand1 shows,
        // sends KNOCK with seat 1 and shows the hammer.
        push("THCOD", "{seat:1,card:'k-13',cc:4,kdots:0}");
        push("TUT", "{seat:1,tTime:30,rTime:30}");
        assertTrue(host.await(() -> host.view(R.id.bunch_hand1).getVisibility() == View.VISIBLE, 3000));
        host.tap(R.id.playing_btn_knock);
        assertEquals(1, host.awaitSent("KNOCK", 3000).getJSONObject("data").getInt("seat"));
        assertTrue(host.await(() -> host.view(R.id.hammerAnimation).getVisibility() == View.VISIBLE, 3000));
    }

    @Test
    public void roundResultOpensChampionAndBackToLobbyLeaves() throws Exception {
        Host host = dealt();
        // WINNER lists one entry per seat; seat 1 has isWin true, which Champion shows as the
        // winner line.
        push("WINNER", "{userData:[{seat:1,uid:'u1001',name:'Guest',pp:'',cardsum:6,chips:200,penalty_amount:0,card:['c-1','c-2','c-3'],"
                + "tonk_out:1,knock:false,autoWin:false,isWin:true},{seat:2,uid:'u2002',name:'Bea Knock',pp:'',cardsum:30,chips:-100,"
                + "penalty_amount:-100,card:['k-13','l-9'],tonk_out:0,knock:false,autoWin:false,isWin:false}]}");
        assertTrue(host.awaitScreen(Champion.class, 6000));
        assertTrue(host.texts().contains("YOU ARE THE WINNER!!!"));
        host.tap(R.id.txt_backtolobby);
        // Back to lobby sends LUFT before the app returns to HomeScreen.
        assertNotNull(host.awaitSent("LUFT", 3000));
        assertTrue(host.awaitScreen(HomeScreen.class, 5000));
    }

    @Test
    public void roundResultClosesByItselfWhenTheNextRoundStarts() throws Exception {
        Host host = dealt();
        // With win_time 2, Champion shows the next-round countdown and returns to GamePlaying by
        // itself within the six-second wait.
        push("WINNER", "{win_time:2,userData:[{seat:1,uid:'u1001',name:'Guest',pp:'',cardsum:6,chips:200,penalty_amount:0,card:[],"
                + "tonk_out:0,knock:true,autoWin:false,isWin:true}]}");
        assertTrue(host.awaitScreen(Champion.class, 6000));
        assertTrue(host.await(() -> host.texts().contains("NEXT ROUND WILL START IN"), 3000));
        assertTrue(host.awaitScreen(GamePlaying.class, 6000));
    }

    @Test
    public void leaveFromTheMenu() throws Exception {
        Host host = dealt();
        host.tap(R.id.playing_btn_back);
        // The back button opens the leave popup at once, so it is checked without waiting; tapping
        // its container sends LUFT.
        assertEquals(View.VISIBLE, host.view(R.id.btl_popup_container).getVisibility());
        host.tap(R.id.btl_btn_container);
        assertNotNull(host.awaitSent("LUFT", 3000));
        assertTrue(host.awaitScreen(HomeScreen.class, 5000));
    }

    @Test
    public void soundVibrateInfoPanelAndSort() throws Exception {
        // An unsorted hand: card2 shows c5 before sorting and k2 after, and the sort button's own
        // image changes to playing_btn_sort1.
        Host host = dealt("['k-2','c-5','l-3','c-1','k-13']");
        host.tap(R.id.playing_info);
        assertEquals(View.VISIBLE, host.view(R.id.ti_popup_container).getVisibility());
        assertEquals("BET : 100", text(host, R.id.txt_bv));
        host.tap(R.id.playing_btn_back);
        assertEquals(View.VISIBLE, host.view(R.id.btl_popup_container).getVisibility());
        host.tap(R.id.sound_container);
        // Each toggle sends one UUP: the first carries su 0 and the second vb 0, so the second
        // message is read at index 1 once two have arrived.
        assertEquals(0, host.awaitSent("UUP", 3000).getJSONObject("data").getInt("su"));
        host.tap(R.id.vibration_container);
        assertTrue(host.await(() -> Host.server.received("UUP").size() == 2, 3000));
        assertEquals(0, Host.server.received("UUP").get(1).getJSONObject("data").getInt("vb"));
        assertEquals(R.drawable.c5, face(host, R.id.card2));
        host.tap(R.id.playing_btn_sort);
        assertEquals(R.drawable.k2, face(host, R.id.card2));
        assertEquals(R.drawable.playing_btn_sort1, org.robolectric.Shadows.shadowOf(host.view(R.id.playing_btn_sort).getBackground()).getCreatedFromResId());
    }

    @Test
    public void chipsOpenTheStoreAndBalanceUpdates() throws Exception {
        Host host = dealt();
        push("UB", "{new_balance:9000}");
        // The new_balance 9000 is shown with a thousands separator as "9,000"; tapping the chips
        // then sends BS and opens SuperStore.
        assertTrue(host.await(() -> text(host, R.id.txt_chips).equals("9,000"), 3000));
        host.tap(R.id.txt_chips);
        assertNotNull(host.awaitSent("BS", 3000));
        assertTrue(host.awaitScreen(SuperStore.class, 5000));
    }

    @Test
    public void chatSendsAndShowsMessages() throws Exception {
        Host host = dealt();
        host.tap(R.id.playing_btn_chat);
        assertTrue(host.awaitScreen(PlayingChatScreen.class, 3000));
        ((android.widget.EditText) host.view(R.id.edit_chat)).setText("GOOD LUCK");
        // The sent TC carries the typed text with seat 1, and the chat list then holds exactly one
        // message.
        host.tap(R.id.send_chat);
        JSONObject chat = host.awaitSent("TC", 3000).getJSONObject("data");
        assertEquals("GOOD LUCK", chat.getString("msg"));
        assertEquals(1, chat.getInt("seat"));
        android.widget.ListView list = host.view(R.id.chat_list);
        assertTrue(host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 3000));
    }

    @Test
    public void emojiIsSentForMySeatAndFloatsFromAnotherSeat() throws Exception {
        Host host = dealt();
        java.util.List<String> floated = new java.util.ArrayList<>();
        // A float is seen as a child added to a seat's emoji container and recorded by that
        // container's resource entry name.
        for (int id : new int[]{R.id.emoji_bottom, R.id.emoji_left}) {
            ((android.view.ViewGroup) host.view(id)).setOnHierarchyChangeListener(new android.view.ViewGroup.OnHierarchyChangeListener() {
                public void onChildViewAdded(View parent, View child) {
                    floated.add(host.top().getResources().getResourceEntryName(parent.getId()));
                }

                public void onChildViewRemoved(View parent, View child) {
                }
            });
        }
        host.tap(R.id.emoji2);
        JSONObject smiley = host.awaitSent("SMILEY", 3000).getJSONObject("data");
        // The smiley id sent is the tapped view's entry name, emoji2, with seat 1, and it floats
        // in my bottom container.
        assertEquals("emoji2", smiley.getString("smiley_id"));
        assertEquals(1, smiley.getInt("seat"));
        assertTrue(host.await(() -> floated.contains("emoji_bottom"), 3000));

        // Bea rejoins with five cards before her SMILEY, which floats in the left container.
        push("JU", "{seat:2,uid:'u2002',name:'Bea Knock',kdots:0,cc:5,pp:'',card:['k-2','k-3','k-4','k-5','k-6'],sp_card:[]}");
        push("SMILEY", "{seat:2,smiley_id:'emoji3'}");
        assertTrue(host.await(() -> floated.contains("emoji_left"), 3000));
    }

    @Test
    public void playerProfileAndInviteToAnEmptySeat() throws Exception {
        Host host = dealt();
        host.tap(R.id.user_profile_left);
        // Tapping a seated player sends UI with that player's uid and opens UserProfile; back
        // returns to the table.
        assertEquals("u2002", host.awaitSent("UI", 3000).getJSONObject("data").getString("uid"));
        assertTrue(host.awaitScreen(UserProfile.class, 5000));
        host.top().onBackPressed();
        assertTrue(host.awaitScreen(GamePlaying.class, 3000));
        host.tap(R.id.user_profile_right);
        // Tapping the empty right seat sends TUIL and opens the invite list, whose one row invites
        // u2002 with IUT.
        assertNotNull(host.awaitSent("TUIL", 3000));
        assertTrue(host.awaitScreen(InviteFriendsPlaying.class, 5000));
        android.support.v7.widget.RecyclerView list = host.view(R.id.recycler_view);
        assertTrue(host.await(() -> list.getChildCount() == 1, 3000));
        host.tap(list.getChildAt(0).findViewById(R.id.btn_invite));
        assertEquals("u2002", host.awaitSent("IUT", 3000).getJSONObject("data").getString("toUid"));
    }

    @Test
    public void rejoinsAfterAReconnect() throws Exception {
        Host host = dealt();
        // The next login reply is set to report reconnect, then the connection is dropped; the app
        // must send RCT within eight seconds and refill the same GamePlaying screen with the bet.
        Host.loginReplyWith("reconnect", true);
        Host.server.dropClient();
        assertNotNull(host.awaitSent("RCT", 8000));
        assertTrue(host.await(() -> text(host, R.id.txt_bv).equals("BET : 100"), 5000));
        assertTrue(host.top() instanceof GamePlaying);
    }
}
