package com.renlatia.tonkpro;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlatia.Helper.CountAnimationTextView;
import com.renlatia.Helper.PreferenceManager;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.GameConfig;
import unnamed.GameMessages;
import unnamed.LoaderDialog;
import unnamed.SeatPlayer;

public class GamePlaying extends BaseActivity implements View.OnClickListener {
    // --- Static shared handler: routes incoming game events to this screen ---
    public static Handler uiHandler;

    private CountAnimationTextView scoreCounter;
    private ImageView knockButton;
    RelativeLayout leftEmojiLayout;
    RelativeLayout bannerOverlay;
    private ImageView leftSeat2Avatar;
    private TextView maintenanceText;
    private TextView allInLabel;
    private ImageView mySeatAvatar;
    private ImageView leftSeatAvatar;
    LoaderDialog callback;
    private ImageView flyImage;
    private SeatPlayer cardSetA;
    private SeatPlayer cardSetB;
    private SeatPlayer bottomPlayer;
    TextView headerText;
    TextView footerText;
    ImageView[] cardViews;
    ImageView[] cardSlotViews;
    ImageView[] cardBackViews;
    Timer autoTimer;
    int cardWidth2;
    int cardTopMargin;
    GameConfig config = GameConfig.getInstance();
    int[] seatScores = new int[6];
    int[] cardY = new int[6];
    private ImageView[] bottomUserDots = new ImageView[5];
    ImageView[] seatAvatars = new ImageView[6];
    ImageView[] discardSlots = new ImageView[4];
    private ImageView[] leftSeatDots = new ImageView[5];
    private ImageView[] leftSeat2Dots = new ImageView[5];

    // --- Game session state ---
    boolean gameOver = false;
    boolean bottomSlotActive = false;
    int mySeat = -1;
    int leftSeat = -1;
    int leftSeat2 = -1;
    int turnCount = 0;
    ArrayList<String> handCards = new ArrayList<>();   // my current hand cards
    boolean[] cardSelected = new boolean[6];
    boolean touchEnabled = true;
    ArrayList<String> discardPile = new ArrayList<>();
    float dragOffset = 0.0F;
    private boolean cardPlayed = false;

    // --- Card counts per seat ---
    int leftSeatCardCount = 5;
    /**
     * Side seats start at five cards. These counts are overwritten from the "cc" values in spread
     * responses.
     */
    int leftSeat2CardCount = 5;
    int myCardCount = 5;

    // --- Spreads laid down per seat (two slots each) ---
    ArrayList<String> leftSeatSpread1 = new ArrayList<>();
    ArrayList<String> leftSeatSpread2 = new ArrayList<>();
    ArrayList<String> leftSeat2Spread1 = new ArrayList<>();
    ArrayList<String> leftSeat2Spread2 = new ArrayList<>();
    ArrayList<String> mySpread1 = new ArrayList<>();
    ArrayList<String> mySpread2 = new ArrayList<>();
    boolean hasSpread = false;

    // --- Inner class: compares two cards by their parsed value ---
    public class CardComparator implements Comparator {
        /**
         * Cards are ordered by the natural order of whatever parseSeatNumber returns. The raw
         * compare casts both arguments to String, so non-String elements throw ClassCastException.
         */
        public int compareCards(String firstCard, String secondCard) {
            return GamePlaying.this.parseSeatNumber(firstCard).compareTo(GamePlaying.this.parseSeatNumber(secondCard));
        }

        @Override
        public int compare(Object first, Object second) {
            return compareCards((String) first, (String) second);
        }
    }

    // --- Create the static shared handler and process every incoming game event ---
    private void createMessageHandler() {
        // Handler(Callback) binds to the looper of the thread calling this, so that thread must
        // have a looper. Each call replaces the shared static handler, so events reach the most
        // recently created screen.
        uiHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(final Message msg) {
                // Every branch that reads msg.obj calls toString() on it outside any try. Senders
                // must supply a non-null obj for those codes or the handler throws.
                if (msg.what == 1022) {
                    maintenanceText.setVisibility(View.VISIBLE);
                    String currentTime = "TONK PRO GOES IN MAINTENANCE\nAFTER " + msg.obj.toString();
                    maintenanceText.setText(currentTime);
                } else if (msg.what == 3003) {
                    dismissCallback();
                    Intent storePage = new Intent(GamePlaying.this, SuperStore.class);
                    storePage.putExtra("data", msg.obj.toString());
                    startActivity(storePage);
                }
                else if (msg.what == 1005
                        || msg.what == 1017
                        || msg.what == 1013
                        || msg.what == 1016) {
                    dismissCallback();
                } else if (msg.what == 1028) {
                    dismissCallback();
                    try {
                        JSONObject kickData = new JSONObject(msg.obj.toString()).getJSONObject("data");
                        // Missing keys leave both flags false. They are set before
                        // notifyChatScreens and finish so later screens can read why the player
                        // was removed.
                        config.timedOut = (kickData.has("timeout") && kickData.getInt("timeout") == 1);
                        config.lessBalance = kickData.has("less_balance") && kickData.getInt("less_balance") == 1;
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    notifyChatScreens();
                    finish();
                } else if (msg.what == 1030) {
                    // Show the "waiting for other tonkers" label
                    if (autoTimer != null) {
                        // Timer.cancel discards any pending task, so the countdown cannot fire
                        // after the waiting label is shown.
                        autoTimer.cancel();
                        autoTimer = null;
                    }
                    allInLabel.setText(getResources().getString(R.string.WAITING_FOR_OTHER_TONKERS));
                    allInLabel.bringToFront();
                    allInLabel.setVisibility(View.VISIBLE);
                } else if (msg.what == 1009) {
                    applySeatUpdate(msg.obj.toString());
                } else if (msg.what == 1029) {
                    handleSeatUpdate(msg.obj.toString());
                } else if (msg.what == 1010) {
                    try {
                        JSONObject timerData = new JSONObject(msg.obj.toString()).getJSONObject("data");
                        turnCount = timerData.getInt("time");
                        startGameCountdown();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 1020) {

                        try {
                            JSONObject scoroData = new JSONObject(msg.obj.toString()).getJSONObject("data");
                            // The animated balance update runs only when add_balance is present
                            // and the app is in the foreground. Otherwise the stored chip count is
                            // shown without animation.
                            if (scoroData.has("add_balance") && isAppForeground()) {
                                updateBetDisplay(scoroData.getLong("new_balance"), scoroData.getLong("add_balance"));
                            } else {
                                scoreCounter.setText(PreferenceManager.formatCompact(PreferenceManager.getChips()));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                } else if (msg.what == 1011) {
                    highlightSeats(msg.obj.toString());
                } else if (msg.what == 1026) {
                    loadCards(msg.obj.toString());
                } else if (msg.what == 1012) {
                    setupRound(msg.obj.toString());
                } else if (msg.what == 1019) {
                    startTurn(msg.obj.toString());
                } else if (msg.what == 1031) {
                    dismissCallback();
                    handleTurnEvent(msg.obj.toString());
                } else if (msg.what == 1032) {
                    dismissCallback();
                    handleCardEvent(msg.obj.toString());
                } else if (msg.what == 1033) {
                    dismissCallback();
                    handleDiscardEvent(msg.obj.toString());
                } else if (msg.what == 1034) {
                    onCardPlayed(msg.obj.toString());
                } else if (msg.what == 1035) {
                    dismissCallback();
                    try {
                        JSONObject spreadResponse = new JSONObject(msg.obj.toString()).getJSONObject("data");
                        // An error response only closes the loader. The full message, not just
                        // "data", is reparsed by applySpreadResponse.
                        if (!spreadResponse.has("error")
                        ) {
                            applySpreadResponse(msg.obj.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 1036) {
                    hideSeatTimer(msg.obj.toString());
                } else if (msg.what == 1037) {
                    showRoundResults(msg.obj.toString());
                } else if (msg.what == 1038) {
                    showHammerAndKick(msg.obj.toString());
                } else if (msg.what == 1039) {
                    notifyCallback(getResources().getString(R.string.PLEASEWAIT));
                    GameMessages.sendEvent("LUFT");
                } else if (msg.what == 1004) {
                    try {
                        JSONObject roomState = new JSONObject(msg.obj.toString());
                        // A missing "err" key throws JSONException, which the catch below
                        // swallows, so nothing on the screen changes.
                        if (!roomState.getBoolean("err")) {
                            JSONObject dataPayload = roomState.getJSONObject("data");
                            scoreCounter.setText(PreferenceManager.formatCompact(PreferenceManager.getChips()));

                            // The join result is acted on only once. The flag is cleared before
                            // branching, so a repeated 1004 cannot rejoin or finish twice. Only
                            // reconnect=true rejoins; false or absent leaves the screen.
                            if (config.awaitingJoin) {
                                dismissCallback();
                                config.awaitingJoin = false;
                                if (dataPayload.has("reconnect")) {
                                    if (dataPayload.getBoolean("reconnect")) {
                                        notifyCallback(getResources().getString(R.string.Rejointable));
                                        GameMessages.sendRecentTable();
                                    } else {
                                        notifyChatScreens();
                                        finish();
                                    }
                                } else {
                                    notifyChatScreens();
                                    finish();
                                }
                            }
                        }
                    } catch (JSONException e) { e.printStackTrace(); }
                }
                else if (msg.what != 3015) {
                    if (msg.what == 1040) {
                        dismissCallback();
                        try {
                            if (!new JSONObject(msg.obj.toString()).getBoolean("err")) {
                                Intent inviteFriendsPage = new Intent(GamePlaying.this, InviteFriendsPlaying.class);
                                inviteFriendsPage.putExtra("data", msg.obj.toString());
                                startActivity(inviteFriendsPage);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (msg.what == 3009) {
                        dismissCallback();
                        try {
                            if (!new JSONObject(msg.obj.toString()).getBoolean("err")) {
                                Intent userProfilePage = new Intent(GamePlaying.this, UserProfile.class);
                                userProfilePage.putExtra("data", msg.obj.toString());
                                startActivity(userProfilePage);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (msg.what == 1025) {
                        finish();
                    } else if (msg.what == 1008) {
                        dismissCallback();
                        try {
                            if (!new JSONObject(msg.obj.toString()).getBoolean("err")) {
                                // hasSpread is set and the table reset before the room state is
                                // parsed, so parsing starts from empty spreads and hands. An error
                                // reply leaves the screen.
                                hasSpread = true;
                                resetTable(true);
                                parseRoomState(msg.obj.toString());
                            } else {
                                dismissCallback();
                                notifyChatScreens();
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (msg.what == 1051) {
                        try {
                            JSONObject data = new JSONObject(msg.obj.toString()).getJSONObject("data");
                            int seatId = data.getInt("seat");
                            String smileyId = data.getString("smiley_id");
                            // getIdentifier returns 0 when no drawable has that name. The emoji is
                            // shown only for the two side seats, and only while that player still
                            // holds cards.
                            int emoji = getResources().getIdentifier(smileyId, "drawable", getPackageName());
                            if (seatId == leftSeat && cardSetB != null && !cardSetB.getCards().isEmpty()) {
                                addBackgroundView(emoji, leftEmojiLayout);
                            }
                            if (seatId == leftSeat2 && bottomPlayer != null && !bottomPlayer.getCards().isEmpty()) {
                                addBackgroundView(emoji, bannerOverlay);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (msg.what == 1045) {
                        try {
                            handleChatMessage(msg.obj.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Code 3015 lands here and only closes the loader.
                    dismissCallback();
                }
                // Returning false lets the Handler's own handleMessage run after this callback.
                return false;
            }
        });
    }

    // --- Fly the image in from the given seat's avatar, then hide it after a delay ---
    private void animateFromSeat(int seat) {
        flyImage.setVisibility(View.VISIBLE);
        flyImage.bringToFront();
        int[] targetLocation = new int[2];
        int[] seatLocation = new int[2];
        flyImage.getLocationOnScreen(targetLocation);
        int halfWidth;
        int halfHeight;
        if (seat == mySeat) {
            mySeatAvatar.getLocationOnScreen(seatLocation);
            halfWidth = mySeatAvatar.getWidth() / 2;
            halfHeight = mySeatAvatar.getHeight() / 2;
        } else if (seat == leftSeat2) {
            leftSeat2Avatar.getLocationOnScreen(seatLocation);
            halfWidth = leftSeat2Avatar.getWidth() / 2;
            halfHeight = leftSeat2Avatar.getHeight() / 2;
        } else if (seat != leftSeat) {
            halfWidth = 0;
            halfHeight = 0;
        } else {
            leftSeatAvatar.getLocationOnScreen(seatLocation);
            halfWidth = leftSeatAvatar.getWidth() / 2;
            halfHeight = leftSeatAvatar.getHeight() / 2;
        }
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation moveAnimation = new TranslateAnimation(
                seatLocation[0] - targetLocation[0] - flyImage.getWidth() / 2 + halfWidth, 0.0F,
                seatLocation[1] - targetLocation[1] - flyImage.getHeight() / 2 + halfHeight, 0.0F);
        // The scale grows from 0 around the image's own centre while it travels. Because the set
        // shares one interpolator and fills after, the image rests at its final place until
        // hidden.
        animationSet.addAnimation(new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F));
        animationSet.addAnimation(moveAnimation);
        animationSet.setFillAfter(true);
        animationSet.setDuration(config.cardAnimDuration);
        moveAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                flyImage.bringToFront();
                // After the delay the image is hidden. The pending animation is cleared first so
                // the fill-after state does not keep it drawn.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (flyImage.getAnimation() != null) {
                            flyImage.clearAnimation();
                        }
                        flyImage.setVisibility(View.INVISIBLE);
                    }
                }, config.cardHideDelay);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationStart(Animation animation) {}
        });
        flyImage.startAnimation(animationSet);
    }

    // --- Apply a spread/hit response: update dots and card counts, then lay the cards down ---
    private void applySpreadResponse(String response) {
        try {
            JSONObject data = new JSONObject(response).getJSONObject("data");
            int toIndex = data.getInt("to_index");
            int fromIndex = data.getInt("from_index");
            JSONArray cards = data.getJSONArray("card");
            JSONArray dotsList = data.getJSONArray("dots");
            // Each entry carries a seat index plus its dots and card count. Entries for unknown
            // seats, or for side seats whose player is null, are ignored.
            for (int index = 0; index < dotsList.length(); index++) {
                int seatIndex = dotsList.getJSONObject(index).getInt("si");
                int dotCount = dotsList.getJSONObject(index).getInt("dots");
                int cardCount = dotsList.getJSONObject(index).getInt("cc");
                if (seatIndex == mySeat) {
                    myCardCount = cardCount;
                    cardSetA.setDots(dotCount);
                    setDotIndicators(bottomUserDots, cardSetA.getDots());
                    // Knock is enabled only when my dots are 0 and a card has been played. Every
                    // other dots update disables it.
                    if (cardSetA != null && cardSetA.getDots() == 0 && cardPlayed) {
                        knockButton.setEnabled(true);
                        knockButton.setBackgroundResource(R.drawable.playing_btn_knock);
                        GameConfig.log("<<<<<<<<<< playingBtnKnock SpreadCardResponse ");
                    } else {
                        knockButton.setEnabled(false);
                        knockButton.setBackgroundResource(R.drawable.playing_btn_knock_disable);
                    }
                } else if (seatIndex == leftSeat && cardSetB != null) {
                    leftSeatCardCount = cardCount;
                    cardSetB.setDots(dotCount);
                    setDotIndicators(leftSeatDots, cardSetB.getDots());
                } else if (seatIndex == leftSeat2 && bottomPlayer != null) {
                    leftSeat2CardCount = cardCount;
                    bottomPlayer.setDots(dotCount);
                    setDotIndicators(leftSeat2Dots, bottomPlayer.getDots());
                }
            }

            // Equal indices mean the cards went into the sender's own area. Three or more form a
            // new spread that fills slot 1 if it is empty and slot 2 otherwise. Fewer count as a
            // hit.
            if (fromIndex == toIndex) {
                // Cards laid on the player's own area: three or more form a new spread
                if (fromIndex == leftSeat2) {
                    if (cards.length() >= 3) {
                        if (leftSeat2Spread1.size() <= 0) {
                            for (int index = 0; index < cards.length(); index++) {
                                leftSeat2Spread1.add(cards.getString(index));
                            }
                        } else {
                            for (int index = 0; index < cards.length(); index++) {
                                leftSeat2Spread2.add(cards.getString(index));
                            }
                        }
                        showLeftSeat2Spreads();
                        setDotIndicators(leftSeat2Dots, bottomPlayer.getDots());
                        // onSpreadDone runs only while the seat still holds cards. The return
                        // skips onHitDone either way.
                        if (leftSeat2CardCount > 0) {
                            onSpreadDone(fromIndex);
                        }
                        return;
                    }
                    ArrayList<String> cardList = new ArrayList<>();
                    for (int index = 0; index < cards.length(); index++) {
                        cardList.add(cards.getString(index));
                    }
                    hitCardsByLeftSeat2(cardList, leftSeat2);
                    setDotIndicators(leftSeat2Dots, bottomPlayer.getDots());
                    // A hit that empties the hand returns here. Otherwise control falls through to
                    // onHitDone below.
                    if (leftSeat2CardCount <= 0) {
                        return;
                    }
                } else if (fromIndex == leftSeat) {
                    if (cards.length() >= 3) {
                        if (leftSeatSpread1.size() <= 0) {
                            for (int index = 0; index < cards.length(); index++) {
                                leftSeatSpread1.add(cards.getString(index));
                            }
                        } else {
                            for (int index = 0; index < cards.length(); index++) {
                                leftSeatSpread2.add(cards.getString(index));
                            }
                        }
                        showLeftSeatSpreads();
                        setDotIndicators(leftSeatDots, cardSetB.getDots());
                        if (leftSeatCardCount > 0) {
                            onSpreadDone(fromIndex);
                        }
                        return;
                    }
                    ArrayList<String> cardList = new ArrayList<>();
                    for (int index = 0; index < cards.length(); index++) {
                        cardList.add(cards.getString(index));
                    }
                    hitCardsByLeftSeat(cardList, leftSeat);
                    setDotIndicators(leftSeatDots, cardSetB.getDots());
                    if (leftSeatCardCount <= 0) {
                        return;
                    }
                } else {
                    // A sender that matches no known seat is dropped without touching any spread.
                    if (fromIndex != mySeat) {
                        return;
                    }
                    if (cards.length() >= 3) {
                        if (mySpread1.size() <= 0) {
                            for (int index = 0; index < cards.length(); index++) {
                                mySpread1.add(cards.getString(index));
                            }
                        } else {
                            for (int index = 0; index < cards.length(); index++) {
                                mySpread2.add(cards.getString(index));
                            }
                        }
                        showMySpreads();
                        // For my own seat the remaining count comes from handCards, not from
                        // myCardCount.
                        if (handCards.size() > 0) {
                            onSpreadDone(fromIndex);
                        }
                        return;
                    }
                    ArrayList<String> cardList = new ArrayList<>();
                    for (int index = 0; index < cards.length(); index++) {
                        cardList.add(cards.getString(index));
                    }
                    hitCardsByMe(cardList, mySeat);
                    if (handCards.size() <= 0) {
                        return;
                    }
                }
            } else {
                // Cards hit onto another seat's spread
                ArrayList<String> cardList = new ArrayList<>();
                for (int index = 0; index < cards.length(); index++) {
                    cardList.add(cards.getString(index));
                }
                // This stays 0 when fromIndex matches no known seat, so such a hit returns without
                // calling onHitDone.
                int remainingCards = 0;
                if (fromIndex == mySeat) {
                    hitCardsByMe(cardList, toIndex);
                    remainingCards = handCards.size();
                } else if (fromIndex == leftSeat) {
                    hitCardsByLeftSeat(cardList, toIndex);
                    setDotIndicators(leftSeatDots, cardSetB.getDots());
                    remainingCards = leftSeatCardCount;
                } else if (fromIndex == leftSeat2) {
                    hitCardsByLeftSeat2(cardList, toIndex);
                    setDotIndicators(leftSeat2Dots, bottomPlayer.getDots());
                    remainingCards = leftSeat2CardCount;
                }
                if (remainingCards <= 0) {
                    return;
                }
            }
            onHitDone(fromIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
