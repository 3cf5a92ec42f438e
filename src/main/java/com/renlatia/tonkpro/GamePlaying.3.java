package com.renlatia.tonkpro;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlatia.Helper.CountAnimationTextView;
import com.renlatia.Helper.PreferenceManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import org.json.JSONObject;
import unnamed.BaseActivity;
import unnamed.GameConfig;
import unnamed.GameMessages;
import unnamed.LoaderDialog;
import unnamed.RoomInfo;

public class GamePlaying extends BaseActivity implements View.OnClickListener {
    public static Handler uiHandler;
    LoaderDialog callback;
    private ConstraintLayout topPanel, bottomPanel;
    private CountAnimationTextView scoreCounter;
    private ImageView sortButton;
    private ConstraintLayout knockLayout;
    private TextView statusText;
    private TextView modeText;
    private TextView betText;
    private ImageView btnCallTwo;
    TextView infoText;
    TextView timerText;
    TextView bottomUserBoot;
    /**
     * Card views indexed by hand position; six slots cap the hand size.
     */
    ImageView[] seatAvatars = new ImageView[6];

    private ImageView[] bonusArray = new ImageView[6];
    private ImageView[] bottomCards = new ImageView[6];
    int[] seatScores = new int[6];
    ImageView[] emojiIcons = new ImageView[4];

    boolean gameOver = false;
    boolean flagReady = false;
    boolean bottomSlotActive = false;

    int mySeat = -1;
    int leftSeat = -1;
    int leftSeat2 = -1;
    int turnCount = 0;

    ArrayList<String> handCards = new ArrayList<>();
    /**
     * Holds each hand slot's left margin in px, filled by onCardClicked and layoutHand.
     */
    int[] cardCounts = new int[6];

    int cardWidth2, cardHeight;
    int cardTopMargin;
    /**
     * Selection flags, parallel to handCards positions.
     */
    boolean[] cardSelected = new boolean[6];
    boolean canSkip = true;
    ArrayList<String> chatHistory = new ArrayList<>();
    ArrayList<String> discardHistory = new ArrayList<>();
    long elapsedBase = 0;
    float offsetValue = 0.0F;
    GameConfig config = GameConfig.getInstance();

    private long lastClickTime = 0;

    /**
     * Shows the wait dialog before sending the command for the current table.
     */
    private void sendSeatCommand(String command) {
        notifyCallback(getResources().getString(R.string.PLEASEWAIT));
        GameMessages.sendTableUpdate(command, config.roomInfo.getTableId());
    }


    private void refreshSeatPanels() {
        // Each panel is re-toggled with 1 only while it is visible; hidden panels are left alone.
        if (topPanel.getVisibility() == View.VISIBLE) {
            toggleTopPanel(1);
        }
        if (bottomPanel.getVisibility() == View.VISIBLE) {
            toggleBottomPanel(1);
        }
    }



    /**
     * Shows the wait dialog before sending the command as a UI event.
     */
    private void sendUiCommand(String command) {
        notifyCallback(getResources().getString(R.string.PLEASEWAIT));
        GameMessages.sendEventForUser("UI", command);
    }

    private void hideOverlay() {
        sortButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Dialog failures are printed and not rethrown, so a failed show never interrupts the caller.
     */
    private void notifyCallback(String message) {
        try {
            if (callback != null) {
                callback.show(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when nothing is selected, which looks the same as the first card being selected.
     */
    private int firstSelectedIndex() {
        for (int i = 0; i < cardSelected.length; i++) {
            if (cardSelected[i]) {
                return i;
            }
        }
        return 0;
    }


    /**
     * Dialog failures are printed and not rethrown, so a failed dismiss never interrupts the
     * caller.
     */
    private void dismissCallback() {
        try {
            if (callback != null) {
                callback.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the x position in screen coordinates, not relative to the parent layout.
     */
    private int getViewScreenX(ImageView view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[0];
    }


    private Notification buildNotification(Context context, String title, String text, PendingIntent intent) {
        Notification.Builder builder;

        // On API 21 and above a separate small icon, a large icon and expanded text are used;
        // older versions get the launcher icon only.
        if (Build.VERSION.SDK_INT >= 21) {
            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_round_launcher);
            builder = new Notification.Builder(GamePlaying.this).setSmallIcon(R.mipmap.ic_silhouette_launcher)
                    .setLargeIcon(largeIcon)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setStyle(new Notification.BigTextStyle().bigText(text));
        } else {
            builder = new Notification.Builder(GamePlaying.this).setSmallIcon(R.mipmap.ic_round_launcher)
                    .setContentTitle(title)
                    .setContentText(text);
        }

        builder.setWhen(System.currentTimeMillis()).setContentIntent(intent);
        Notification notification = builder.getNotification();
        // The notification is removed when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        try {
            AudioManager manager = (AudioManager) GamePlaying.this.getSystemService(AUDIO_SERVICE);
            // Sound is added only when the ringer is not silent. A failed audio lookup still
            // yields a notification, and vibration is always added.
            if (manager != null && manager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        return notification;
    }

    /**
     * Arguments are taken as from/to pairs per point and reordered into TranslateAnimation's
     * fromX, toX, fromY, toY order.
     */
    private TranslateAnimation createSlideAnimation(float fromX, float fromY, float toX, float toY, long durationMillis) {
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
        animation.setDuration(durationMillis);
        // With fill-after off the view returns to its layout position when the slide ends.
        animation.setFillAfter(false);
        return animation;
    }

    /**
     * Orders cards by the value parseSeatNumber returns, ignoring suit.
     */
    public class CardComparator implements Comparator {
        @Override
        public int compare(Object obj1, Object obj2) {
            return compareByValue((String) obj1, (String) obj2);
        }

        public int compareByValue(String str1, String str2) {
            return parseSeatNumber(str1).compareTo(parseSeatNumber(str2));
        }
    }

    // Groups cards by suit (c, l, f, k) sorted by value, or sorts by value only
    private ArrayList<String> sortHand(ArrayList<String> cards, boolean useSuitGrouping) {
        ArrayList<String> output = new ArrayList<>();

        if (useSuitGrouping) {
            // This also reorders the caller's list in place, though a new list is returned.
            Collections.sort(cards);

            ArrayList<Integer> clubs = new ArrayList<>();
            ArrayList<Integer> leaf = new ArrayList<>();
            ArrayList<Integer> star = new ArrayList<>();
            ArrayList<Integer> heart = new ArrayList<>();

            for (int i = 0; i < cards.size(); i++) {
                if (cards.get(i).contains("c")) {
                    clubs.add(parseSeatNumber(cards.get(i)));
                } else if (cards.get(i).contains("l")) {
                    leaf.add(parseSeatNumber(cards.get(i)));
                } else if (cards.get(i).contains("f")) {
                    star.add(parseSeatNumber(cards.get(i)));
                } else if (cards.get(i).contains("k")) {
                    heart.add(parseSeatNumber(cards.get(i)));
                }
            }

            Collections.sort(clubs);
            Collections.sort(leaf);
            Collections.sort(star);
            Collections.sort(heart);

            for (int i = 0; i < clubs.size(); i++) {
                output.add("c-" + clubs.get(i));
            }

            for (int i = 0; i < leaf.size(); i++) {
                output.add("l-" + leaf.get(i));
            }

            for (int i = 0; i < star.size(); i++) {
                output.add("f-" + star.get(i));
            }

            for (int i = 0; i < heart.size(); i++) {
                output.add("k-" + heart.get(i));
            }

            clubs.clear();
            star.clear();
            leaf.clear();
            heart.clear();
            return output;
        } else {
            // Without grouping, the same list is sorted in place and returned, with suits mixed.
            Collections.sort(cards, new CardComparator());
            return cards;
        }
    }

    private void processPendingMessages() {
        try {
            if (config.pendingMessages.size() > 0) {
                for (int i = 0; i < config.pendingMessages.size(); i++) {
                    JSONObject root = new JSONObject(config.pendingMessages.get(i));
                    String eventType = root.getString("en");
                    // Each pending JSON string is forwarded unchanged under a handler code chosen
                    // by its "en" field; unknown event types are dropped without error.
                    switch (eventType) {
                        case "KNOCK":
                            sendMessageToHandler(1038, config.pendingMessages.get(i));
                            break;
                        case "JU":
                            sendMessageToHandler(1009, config.pendingMessages.get(i));
                            break;
                        case "RU":
                            sendMessageToHandler(1029, config.pendingMessages.get(i));
                            break;
                        case "SRT":
                            sendMessageToHandler(1010, config.pendingMessages.get(i));
                            break;
                        case "CBV":
                            sendMessageToHandler(1011, config.pendingMessages.get(i));
                            break;
                        case "TDUC":
                            sendMessageToHandler(1012, config.pendingMessages.get(i));
                            break;
                        case "TUT":
                            sendMessageToHandler(1019, config.pendingMessages.get(i));
                            break;
                        case "PUC":
                            sendMessageToHandler(1026, config.pendingMessages.get(i));
                            break;
                        case "LUFT":
                            sendMessageToHandler(1028, config.pendingMessages.get(i));
                        case "WAIT":
                            sendMessageToHandler(1030, config.pendingMessages.get(i));
                            break;
                        case "CCFP":
                            sendMessageToHandler(1031, config.pendingMessages.get(i));
                            break;
                        case "CCFOP":
                            sendMessageToHandler(1032, config.pendingMessages.get(i));
                            break;
                        case "THCOD":
                            sendMessageToHandler(1033, config.pendingMessages.get(i));
                            break;
                        case "UTO":
                            sendMessageToHandler(1034, config.pendingMessages.get(i));
                            break;
                        case "TCFSP":
                            sendMessageToHandler(1035, config.pendingMessages.get(i));
                            break;
                        case "CTUT":
                            sendMessageToHandler(1036, config.pendingMessages.get(i));
                            break;
                        case "PLAY":
                            sendMessageToHandler(1007, config.pendingMessages.get(i));
                            break;
                        default:
                            break;
                    }
                }
                // Cleared only after every entry is routed. If one entry fails to parse, the catch
                // skips the rest and this clear, so the whole list stays queued.
                config.pendingMessages.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onCardClicked(int index) {
        // Taps on slots beyond the current hand are ignored.
        if (index >= handCards.size()) {
            return;
        }
        // Each slot after the first overlaps the previous card by a scaled 65 px; slot 0 keeps
        // margin 0.
        int leftOverlapPx = scaleWidth(-65);

        if (handCards.size() > 0) {
            cardCounts[0] = 0;
            for (int i = 1; i < cardCounts.length; i++) {
                cardCounts[i] = leftOverlapPx;
            }
        }
        // A selected card is raised by a scaled 15 px above cardTopMargin.
        int selectOffset = scaleHeight(15);
        if (!cardSelected[index]) {
            // When countActivePlayers() returns 0 the tap starts a new selection; otherwise the
            // card is offered to the existing one.
            if (countActivePlayers() == 0) {
                chatHistory.clear();
                LinearLayout.LayoutParams selectedLayout = new LinearLayout.LayoutParams(cardWidth2, cardHeight);
                selectedLayout.leftMargin = cardCounts[index];
                selectedLayout.topMargin = cardTopMargin - selectOffset;
                seatAvatars[index].setLayoutParams(selectedLayout);
                seatAvatars[index].setVisibility(View.VISIBLE);
                cardSelected[index] = true;
                chatHistory.add(handCards.get(index));
                setHandCardBackground(true, index);
                animateCardPlayed(handCards.get(index));
                updatePickCard(true, true);
            } else {
                updateCardSelection(index, selectOffset);
                if (countActivePlayers() != 1) {
                    updatePickCard(false, false);
                } else {
                    updatePickCard(true, true);
                }
            }
        } else if (SystemClock.elapsedRealtime() - lastClickTime < 400 && countActivePlayers() == 1 || countActivePlayers() == 1) {
            resetWithMessage(handCards.get(index));
        } else {
            for (int i = 0; i < handCards.size(); i++) {
                if (i < cardSelected.length && cardSelected[i]) {
                    LinearLayout.LayoutParams resetLayout = new LinearLayout.LayoutParams(cardWidth2, cardHeight);
                    resetLayout.leftMargin = cardCounts[i];
                    resetLayout.topMargin = cardTopMargin;
                    seatAvatars[i].setLayoutParams(resetLayout);
                    seatAvatars[i].setVisibility(View.VISIBLE);
                    cardSelected[i] = false;
                    chatHistory.add(handCards.get(i));
                    setHandCardBackground(false, i);
                }
            }
            updatePickCard(false, false);
            chatHistory.clear();
            showSpread(false);
            resetBoard();
        }
        // Recorded after handling, so the 400 ms window is measured between taps.
        lastClickTime = SystemClock.elapsedRealtime();
        if (countActivePlayers() == 0) {
            setSortButtonState(true, true);
        } else {
            setSortButtonState(false, false);
        }
    }

    private void updateCardSelection(int index, int selectOffset) {
        if (index >= handCards.size()) {
            return;
        }
        // The hand views, margins and selection flags all have six slots, so a larger hand is left
        // untouched here rather than indexing past them.
        if (handCards.size() > 6) {
            return;
        }
        boolean matched = false;
        String currentCard = handCards.get(index);

        // chatHistory.get(0) is read as the base card, so an empty selection must return first.
        if (countActivePlayers() <= 0 || chatHistory.size() <= 0) {
            return;
        }
        String baseCard = chatHistory.get(0);
        // When allCardsMatchRank holds, only a card whose parsed value equals the first selected
        // card's can join, building a set rather than a run.
        if (allCardsMatchRank(currentCard, chatHistory)) {
            if (parseSeatNumber(baseCard).equals(parseSeatNumber(currentCard))) {
                matched = true;
                LinearLayout.LayoutParams rankLayout = new LinearLayout.LayoutParams(cardWidth2, cardHeight);
                rankLayout.leftMargin = cardCounts[index];
                rankLayout.topMargin = cardTopMargin - selectOffset;
                seatAvatars[index].setLayoutParams(rankLayout);
                seatAvatars[index].setVisibility(View.VISIBLE);
                cardSelected[index] = true;
                chatHistory.add(handCards.get(index));
                animateCardPlayed(handCards.get(index));
                setHandCardBackground(true, index);
            }
        } else if (allSameValue(currentCard)) {
            ArrayList<String> working = chatHistory;
            int targetRank = parseSeatNumber(currentCard);
            int i = 0;
            while (true) {
                if (i >= working.size()) {
                    break;
                } else {
                    int currentRank = parseSeatNumber(working.get(i));
                    // An ace counts as 1 or 14 depending on the run it extends
                    if (currentRank == 1) {
                        if (targetRank != 13 || !containsAdjacentRank(working, targetRank)) {
                            if (targetRank != 12 || !containsAdjacentRank(working, targetRank)) {
                                if (targetRank != 2 || !hasSetOfSize(working, targetRank)) {
                                    if (targetRank != 3 || !hasSetOfSize(working, targetRank)) {
                                        if (targetRank == 2) {
                                            if (!hasSetOfSize(working, targetRank)) {
                                                currentRank = 14;
                                            }
                                        } else if (targetRank == 13 && !containsAdjacentRank(working, targetRank)) {
                                            currentRank = 1;
                                        }
                                    } else {
                                        currentRank = 1;
                                    }
                                } else {
                                    currentRank = 1;
                                }
                            } else {
                                currentRank = 14;
                            }
                        } else {
                            currentRank = 14;
                        }
                    }
                    // A tapped ace becomes 14 as soon as any selected card parses to 13, so it can
                    // sit above a king instead of below a two.
                    if (targetRank == 1) {
                        for (int b = 0; b < working.size(); b++) {
                            if (parseSeatNumber(working.get(b)) == 13) {
                                targetRank = 14;
                            }
                        }
                    }
                    // The tapped card joins when it is exactly one rank below or above some
                    // selected card; cards that differ by more are skipped by the i++ below.
                    if (currentRank - 1 == targetRank) {
                        LinearLayout.LayoutParams the_card_lp01 = new LinearLayout.LayoutParams(cardWidth2, cardHeight);
                        the_card_lp01.leftMargin = cardCounts[index];
                        the_card_lp01.topMargin = cardTopMargin - selectOffset;
                        seatAvatars[index].setLayoutParams(the_card_lp01);
                        seatAvatars[index].setVisibility(View.VISIBLE);
                        cardSelected[index] = true;
                    } else if (currentRank + 1 == targetRank) {
                        if (targetRank != 2 || parseSeatNumber(working.get(i)) != 0 || countActivePlayers() < 3) {
                            LinearLayout.LayoutParams the_card_lp4 = new LinearLayout.LayoutParams(cardWidth2, cardHeight);
                            the_card_lp4.leftMargin = cardCounts[index];
                            the_card_lp4.topMargin = cardTopMargin - selectOffset;
                            seatAvatars[index].setLayoutParams(the_card_lp4);
                            seatAvatars[index].setVisibility(View.VISIBLE);
                            cardSelected[index] = true;
                        } else {
                            break;
                        }
                    } else {
                        i++;
                        continue;
                    }
                    matched = true;
                    chatHistory.add(handCards.get(index));
                    animateCardPlayed(handCards.get(index));
                    setHandCardBackground(true, index);
                    break;
                }
            }
            // When the tapped card extends nothing, every lifted card is lowered and the tapped
            // card starts a fresh selection on its own.
            if (!matched) {
                for (int j = 0; j < handCards.size(); j++) {
                    if (cardSelected[j]) {
                        LinearLayout.LayoutParams the_card_lp41 = new LinearLayout.LayoutParams(cardWidth2, cardHeight);
                        the_card_lp41.leftMargin = cardCounts[j];
                        the_card_lp41.topMargin = cardTopMargin;
                        seatAvatars[j].setLayoutParams(the_card_lp41);
                        seatAvatars[j].setVisibility(View.VISIBLE);
                        cardSelected[j] = false;
                        setHandCardBackground(false, j);
                    }
                }
                if (!cardSelected[index]) {
                    LinearLayout.LayoutParams the_card_lp5 = new LinearLayout.LayoutParams(cardWidth2, cardHeight);
                    the_card_lp5.leftMargin = cardCounts[index];
                    the_card_lp5.topMargin = cardTopMargin - selectOffset;
                    seatAvatars[index].setLayoutParams(the_card_lp5);
                    seatAvatars[index].setVisibility(View.VISIBLE);
                    cardSelected[index] = true;
                    matched = true;
                    chatHistory.add(handCards.get(index));
                    setHandCardBackground(true, index);
                    // The list is cleared after the card was added, so the card is added again and
                    // chatHistory ends holding only the tapped card.
                    if (chatHistory.size() > 0) {
                        chatHistory.clear();
                        resetBoard();
                    }
                    chatHistory.add(handCards.get(index));
                    animateCardPlayed(handCards.get(index));
                    matched = true;
                    updatePickCard(true, true);
                }
            }
        } else {
            for (int k = 0; k < handCards.size(); k++) {
                if (cardSelected[k]) {
                    LinearLayout.LayoutParams the_card_lp51 = new LinearLayout.LayoutParams(cardWidth2, cardHeight);
                    the_card_lp51.leftMargin = cardCounts[k];
                    the_card_lp51.topMargin = cardTopMargin;
                    seatAvatars[k].setLayoutParams(the_card_lp51);
                    seatAvatars[k].setVisibility(View.VISIBLE);
                    cardSelected[k] = false;
                    setHandCardBackground(false, k);
                }
            }
            resetBoard();
            chatHistory.clear();
            if (!cardSelected[index]) {
                LinearLayout.LayoutParams selTop = new LinearLayout.LayoutParams(cardWidth2, cardHeight);
                selTop.leftMargin = cardCounts[index];
                selTop.topMargin = cardTopMargin - selectOffset;
                seatAvatars[index].setLayoutParams(selTop);
                seatAvatars[index].setVisibility(View.VISIBLE);
                cardSelected[index] = true;
                chatHistory.add(handCards.get(index));
                animateCardPlayed(handCards.get(index));
                setHandCardBackground(true, index);
                updatePickCard(true, true);
            }
        }
        // The spread control shows only while countActivePlayers() is 3 or more.
        if (countActivePlayers() >= 3) {
            showSpread(true);
        } else {
            showSpread(false);
        }
    }

    /**
     * The message is silently dropped while uiHandler is null.
     */
    private void sendMessageToHandler(int what, String value) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = value;
        if (uiHandler != null) {
            uiHandler.sendMessage(msg);
        }
    }


    /**
     * Only leftSeat and leftSeat2 have card rows; other seats are ignored. All six views are
     * hidden first, so a shorter list leaves no stale cards.
     */
    private void showSeatCards(int seat, ArrayList<String> cards) {
        if (seat == leftSeat) {
            for (ImageView card : bonusArray) {
                card.setVisibility(View.GONE);
            }
            for (int i = 0; i < cards.size(); i++) {
                bonusArray[i].setVisibility(View.VISIBLE);
                bonusArray[i].setBackgroundResource(getDrawableIdPlain(cards.get(i)));
            }
        } else if (seat == leftSeat2) {
            for (ImageView card : bottomCards) {
                card.setVisibility(View.GONE);
            }
            for (int i = 0; i < cards.size(); i++) {
                bottomCards[i].setVisibility(View.VISIBLE);
                bottomCards[i].setBackgroundResource(getDrawableIdPlain(cards.get(i)));
            }
        }
    }

    private void layoutHand(int selectedIndex, boolean shouldReset) {
        try {
            int cardCount = handCards.size();
            // An empty hand hides every card view and returns before any margin or sort work.
            if (cardCount <= 0) {
                for (ImageView avatar : seatAvatars) {
                    avatar.setVisibility(View.GONE);
                }
                return;
            }
            int leftOverlapPx = scaleByWidth(-65);
            cardCounts[0] = 0;
            for (int i = 1; i < cardCounts.length; i++) {
                cardCounts[i] = leftOverlapPx;
            }
            int selectOffset = scaleHeight(15);
            for (ImageView avatar : seatAvatars) {
                // Running animations are cleared before hiding so an old slide does not keep
                // drawing the view.
                if (avatar.getAnimation() != null) {
                    avatar.clearAnimation();
                }
                avatar.setVisibility(View.GONE);
            }
            for (int i = 0; i < cardSelected.length; i++) {
                cardSelected[i] = false;
            }
            // Re-sorting replaces handCards, so slot i here refers to the sorted order. canSkip
            // decides suit grouping.
            handCards = sortHand(handCards, canSkip);
            chatHistory.clear();
            resetBoard();
            for (int i = 0; i < handCards.size(); i++) {
                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(cardWidth2, cardHeight);
                layout.leftMargin = cardCounts[i];
                // Only when shouldReset is true is the card at selectedIndex lifted and made the
                // whole selection; otherwise every card lies flat.
                if (shouldReset) {
                    if (selectedIndex == i) {
                        layout.topMargin = cardTopMargin - selectOffset;
                        chatHistory.add(handCards.get(i));
                        animateCardPlayed(handCards.get(i));
                        cardSelected[i] = true;
                        updatePickCard(true, true);
                        setHandCardBackground(true, i);
                    } else {
                        layout.topMargin = cardTopMargin;
                        cardSelected[i] = false;
                        setHandCardBackground(false, i);
                    }
                } else {
                    layout.topMargin = cardTopMargin;
                    cardSelected[i] = false;
                    setHandCardBackground(false, i);
                }
                seatAvatars[i].setLayoutParams(layout);
                seatAvatars[i].setVisibility(View.VISIBLE);
            }
            updateKnockCounter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void updateBetDisplay(long fromValue, long toValue) {
        // Below 1,000,000 chips the counter animates from fromValue to toValue. At or above it,
        // the compact formatted total is set directly without animation.
        if (PreferenceManager.getChips() < 1000000L) {
            animateScoreCount(fromValue, toValue);
        } else {
            scoreCounter.setText(PreferenceManager.formatCompact(PreferenceManager.getChips()));
        }
    }

    /**
     * Each of the three seats drives its own flag, both when shown and when hidden.
     */
    private void setCardSeatVisible(ImageView view, boolean visible, int seatNumber) {
        if (visible) {
            view.setVisibility(View.VISIBLE);
            if (seatNumber == mySeat) {
                gameOver = true;
            }
            if (seatNumber == leftSeat) {
                flagReady = true;
            }
            if (seatNumber == leftSeat2) {
                bottomSlotActive = true;
            }
        } else {
            if (seatNumber == mySeat) {
                gameOver = false;
            }
            if (seatNumber == leftSeat) {
                flagReady = false;
            }
            if (seatNumber == leftSeat2) {
                bottomSlotActive = false;
            }
            view.setVisibility(View.INVISIBLE);
            // The status text is hidden only once no tonk badge remains visible.
            if (!anyTonkBadgeVisible()) {
                statusText.setVisibility(View.GONE);
            }
        }
    }

    private void animateLossText(final TextView target) {
        // Nothing is shown without room info, since the amount comes from roomInfo.
        if (config.roomInfo != null) {
            target.setVisibility(View.VISIBLE);
            target.setText(String.format("- %s", PreferenceManager.formatCompact(config.roomInfo.getWinAmount())));
            target.setTextColor(Color.RED);
            // The text slides down a scaled 90 px over one second, then is cleared and hidden.
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, scaleHeight2(90));
            animation.setDuration(1000);
            target.setAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    target.setText("");
                    target.setVisibility(View.GONE);
                }
            });
        }
    }


    private void parseRoomState(String jsonBody) {
        try {
            JSONObject root = new JSONObject(jsonBody);
            JSONObject data = root.getJSONObject("data");
            // roomInfo is replaced before any seat lookup, so a later JSON failure still leaves
            // the new room object in config.
            config.roomInfo = new RoomInfo(jsonBody);

            // Find which seat belongs to me
            if (data.getJSONObject("s1").getString("uid").equalsIgnoreCase(PreferenceManager.getId())) {
                mySeat = data.getJSONObject("s1").getInt("seat");
                loadPlayerFromJson(data.getJSONObject("s1"));
                parseSeatPlayer(data.getJSONObject("s2"));
                loadLeftPlayer(data.getJSONObject("s3"));
            } else if (data.getJSONObject("s2").getString("uid").equalsIgnoreCase(PreferenceManager.getId())) {
                mySeat = data.getJSONObject("s2").getInt("seat");
                loadPlayerFromJson(data.getJSONObject("s2"));
                parseSeatPlayer(data.getJSONObject("s3"));
                loadLeftPlayer(data.getJSONObject("s1"));
            } else if (data.getJSONObject("s3").getString("uid").equalsIgnoreCase(PreferenceManager.getId())) {
                mySeat = data.getJSONObject("s3").getInt("seat");
                loadPlayerFromJson(data.getJSONObject("s3"));
                parseSeatPlayer(data.getJSONObject("s1"));
                loadLeftPlayer(data.getJSONObject("s2"));
            }

            // Assign relative seats
            if (mySeat == 1) {
                leftSeat = 2;
                leftSeat2 = 3;
            } else if (mySeat == 2) {
                leftSeat = 3;
                leftSeat2 = 1;
            } else if (mySeat == 3) {
                leftSeat = 1;
                leftSeat2 = 2;
            }

            // Set bet + mode info
            betText.setText(String.valueOf("BET : " + PreferenceManager.formatCompact(data.getLong("bootv"))));
            modeText.setText(String.valueOf(data.getString("mode").toUpperCase() + " MODE"));
            // The knock controls stay only when the mode is "knock", in any letter case.
            if (!data.getString("mode").equalsIgnoreCase("knock")) knockLayout.setVisibility(View.GONE);
            if (config.roomInfo.getDiscardPile().size() > 0) {
                discardHistory.clear();
                for (int i = 0; i < config.roomInfo.getDiscardPile().size(); i++) {
                    discardHistory.add(config.roomInfo.getDiscardPile().get(i));
                }
                // The last element of the discard pile is the one shown face up.
                String topCard = discardHistory.get(discardHistory.size() - 1);
                btnCallTwo.setBackgroundResource(getDrawableIdPlain(topCard));
                btnCallTwo.setVisibility(View.VISIBLE);
            }
            // Runs last so the turn starts with seats and pile already set. Any JSON failure above
            // skips it.
            startTurn(config.roomInfo.getTurnInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
