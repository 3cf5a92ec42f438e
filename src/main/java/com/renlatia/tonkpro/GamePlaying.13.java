package com.renlatia.tonkpro;

import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.GameConfig;
import unnamed.LoaderDialog;
import unnamed.SeatPlayer;
import unnamed.SoundManager;

public class GamePlaying extends BaseActivity implements View.OnClickListener {

    
    Animation dealAnimation, flipCardAnimAlt;
    public static Handler uiHandler;

    GameConfig config = GameConfig.getInstance();

    private SeatPlayer cardSetA;
    private ImageView avatarImageA;
    ImageView[] seatTwoCards;
    private LinearLayout bonusLayout;

    private LinearLayout bottomSeatLayout2;
    private SeatPlayer cardSetB;
    private SeatPlayer bottomPlayer;

    private ImageView[] bonusArray = new ImageView[6];
    private ImageView[] bottomCards = new ImageView[6];

    private ImageView drawPile, discardTarget, allInIcon;

    TextView timerText, infoText;
    private ImageView bottomSeatDot, bottomMarker, bottomHit1Before, bottomHit1After;
    private TextView statusText;
    private ConstraintLayout knockLayout;
    // seat numbers and key indices for tracking table state and turns.
    int mySeat = -1;
    int leftSeat = -1;
    int leftSeat2 = -1;
    /**
     * This starts as a full deck and is reduced as cards are dealt.
     */
    int deckSize = 52;
    int activeSeat;
    int bottomSeatCount = 5;
    /**
     * This counter, bottomPlayedCount and countD count the cards dealt this round to the left,
     * bottom and own seat.
     */
    int countB = 0;
    int bottomPlayedCount = 0;
    int countD = 0;
    int roundCount = 0;
    boolean hasLeftCards = false, hasBottomCards = false, hasTopCards = false;
    Timer botTurnTimer, autoTimer, delayTimer;
    private ImageView sortButton;
    private boolean cardPlayed = false;
    boolean bottomSlotActive = false;
    TextView bottomUserBoot;
    private ImageView[] bottomUserDots = new ImageView[5];
    boolean gameOver = false;
    boolean flagReady = false;
    boolean hasCards = false;
    boolean hasSpread = false;

    ArrayList<String> discardCards = new ArrayList<>();

    boolean canSkip = true;

    int[] seatScores = new int[6];
    int[] cardY = new int[6];
    int handSize = 5;
    int cardWidth;

    LoaderDialog callback;
    SoundManager gameListener;
    ArrayList<String> handCards = new ArrayList<>();

    ImageView[] seatAvatars = new ImageView[6];

    private ImageView[] bonusIcons = new ImageView[5];
    private ImageView[] bottomDots = new ImageView[5];

    /**
     * countA counts deal steps across all seats, and max is reset each round to five per active
     * seat.
     */
    int countA = 0, max = 15;

    AnimationSet entryAnimSet = null, exitAnimSet = null, bottomAnimSet = null;

    /**
     * Orders cards by the value parseSeatNumber returns for each, using that value's compareTo.
     */
    public class CardComparator implements Comparator<String> {
        public int compare(String first, String second) {
            return parseSeatNumber(first).compareTo(parseSeatNumber(second));
        }
    }

    /**
     * Throws a card from the pile to the slot it will take once the hand is sorted, then adds it
     * to the hand when the throw ends.
     */
    private void playCard(final String card) {
        setSortButtonState(false, false);
        avatarImageA.setBackgroundResource(getDrawableIdPlain(card));
        if (avatarImageA.getAnimation() != null) {
            avatarImageA.clearAnimation();
        }
        avatarImageA.setVisibility(View.VISIBLE);

        // These are deltas from the pile icon to the target slot. The index is computed before the
        // card is in the hand, so it gives the slot the card will fill.
        TranslateAnimation animation = createSlideAnimation(
                0,
                0,
                config.getViewLeft(seatAvatars[findSortedIndex(card)]) - config.getViewLeft(allInIcon),
                (config.getViewTop(seatAvatars[findSortedIndex(card)]) - config.getViewTop(allInIcon)), config.cardThrowDuration);
        if (gameListener != null) {
            gameListener.playSingleCardThrowSound();
        }
        avatarImageA.startAnimation(animation);
        // The delay equals the throw duration, so the hand changes only when the card reaches its
        // slot.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (avatarImageA.getAnimation() != null) {
                            avatarImageA.clearAnimation();
                        }
                        cardPlayed = true;
                        handCards.add(card);
                        avatarImageA.setVisibility(View.GONE);
                        // handCards already holds the card here, so findSortedIndex sees it twice
                        // in its copy and takes the first match.
                        layoutHand(findSortedIndex(card), true);
                        updateKnockCounter();
                        hasCards = true;
                    }
                });
            }
        }, config.cardThrowDuration);
    }

    /**
     * Returns the position the card takes in the sorted hand. It works on a copy, so handCards is
     * not changed. It returns 0 if no match is found, which cannot happen for the card just added.
     */
    private int findSortedIndex(String card) {
        ArrayList<String> sorted = new ArrayList<>(handCards);
        sorted.add(card);
        int index = 0;
        sorted = sortHand(sorted, canSkip);
        for (int i = 0; i < sorted.size(); i++) {
            if (card.equals(sorted.get(i))) {
                index = i;
                break;
            }
        }
        return index;
    }


    /**
     * Plays the deal and then the flip animation on each own card slot, and lays out the hand
     * afterwards. With an empty hand nothing happens, and in the background the hand is laid out
     * at once.
     */
    private void animateDeal() {

        if (handCards.size() > 0) {
            if (isAppForeground()) {
                for (int i = 0; i < (handCards.size()); i++) {
                    seatAvatars[i].startAnimation(dealAnimation);
                }

                // The listener is set after the starts. Animations begin on the next frame, so it
                // is in place before they end.
                dealAnimation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                for (int i = 0; i < handCards.size(); i++) {
                                    seatAvatars[i].setVisibility(View.VISIBLE);
                                    // Card faces are set only after the deal animation ends, just
                                    // before the flip.
                                    seatAvatars[i].setBackgroundResource(getDrawableIdPlain(handCards.get(i)));
                                    seatAvatars[i].startAnimation(flipCardAnimAlt);
                                }

                                flipCardAnimAlt.setAnimationListener(new Animation.AnimationListener() {
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    public void onAnimationEnd(Animation animation) {
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                layoutHand(0, false);
                                            }
                                        });
                                    }

                                    public void onAnimationRepeat(Animation animation) {
                                    }
                                });

                            }
                        });
                    }

                    public void onAnimationRepeat(Animation animation) {

                    }
                });


            } else {
                layoutHand(0, false);
            }
        }

    }

    /**
     * Shows every active seat without animation and takes five cards per active seat off the pile
     * count, so three seats leave 37.
     */
    private void showSeats() {
        if (hasTopCards) {
            // The own seat shows as many slots as the hand holds, while opponent seats always show
            // five.
            for (int i = 0; i < handCards.size(); i++) {
                seatAvatars[i].setVisibility(View.VISIBLE);
            }

            layoutHand(0, false);
            deckSize = deckSize - 5;
        }
        if (hasLeftCards) {
            for (int i = 0; i < 5; i++) {
                bonusArray[i].setVisibility(View.VISIBLE);
            }
            bonusLayout.setVisibility(View.VISIBLE);
            deckSize = deckSize - 5;
        }

        if (hasBottomCards) {
            for (int i = 0; i < 5; i++) {
                bottomCards[i].setVisibility(View.VISIBLE);
            }
            bottomSeatLayout2.setVisibility(View.VISIBLE);
            deckSize = deckSize - 5;
        }
        showScore(deckSize);
    }


    private void setupRound(String response) {

        try {
            hasSpread = false;


            // Seat statuses and the first dots are reset before the response is parsed, so they
            // are reset even when parsing fails.
            if (cardSetA != null) {
                cardSetA.setStatus(1);
            }

            if (cardSetB != null) {
                cardSetB.setStatus(1);
            }

            if (bottomPlayer != null) {
                bottomPlayer.setStatus(1);
            }

            bottomUserDots[0].setBackgroundResource(R.drawable.dot);
            bonusIcons[0].setBackgroundResource(R.drawable.dot);
            bottomDots[0].setBackgroundResource(R.drawable.dot);

            JSONObject root = new JSONObject(response);
            JSONObject data = root.getJSONObject("data");
            JSONArray seat = data.getJSONArray("seat");
            ArrayList<Integer> activeSeats = new ArrayList<>();

            for (int i = 0; i < seat.length(); i++) {
                activeSeats.add(seat.getInt(i));
            }

            hasLeftCards = false;
            hasBottomCards = false;
            hasTopCards = false;

            deckSize = 52;
            showScore(deckSize);

            for (int i = 0; i < activeSeats.size(); i++) {
                if (activeSeats.get(i) == leftSeat)
                    hasLeftCards = true;
                if (activeSeats.get(i) == leftSeat2)
                    hasBottomCards = true;
                if (activeSeats.get(i) == mySeat)
                    hasTopCards = true;
            }

            // An empty seat array throws here. The catch below keeps the statuses, flags and deck
            // count already reset, but the counters, animation sets and deal are left untouched.
            int firstSeat = seat.getInt(0);

            // Sets from the previous round are dropped so that a seat no longer active has no set.
            // The null checks in the listeners rely on this.
            entryAnimSet = null;
            exitAnimSet = null;
            bottomAnimSet = null;
            countB = 0;
            bottomPlayedCount = 0;
            countD = 0;

            countA = 0;

            // One deal step moves one card to one seat, so the deal ends after five steps per
            // active seat. Three seats give 15 steps, the same as the field's starting value.
            max = activeSeats.size() * 5;

            // In the background the deal is skipped and every active seat is shown at once.
            if (!isAppForeground()) {
                showSeats();
            } else {
                avatarImageA.setBackgroundResource(R.drawable.back_card);
                avatarImageA.setVisibility(View.VISIBLE);

                if (hasBottomCards) {
                    int[] location = new int[2];
                    // The card aims at the fourth of the seat's card slots, measured in window
                    // coordinates relative to the pile icon it starts from.
                    bottomCards[3].getLocationInWindow(location);
                    // This is an offset of 15 px on a 1280 x 720 reference, scaled to the screen.
                    // On a 1920 x 1080 screen it comes to about 22 px each way.
                    final float toX = location[0] - config.getViewLeft(allInIcon) - ((config.screenWidth * 15) / 1280);
                    final float toY = location[1] - config.getViewTop(allInIcon) - ((config.screenHeight * 15) / 720);

                    // Opponent slots are smaller, so the card shrinks to 60% about its centre on
                    // the way.
                    ScaleAnimation resize_anim = new ScaleAnimation(1.0f, 0.6F, 1.0f, 0.6F,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    resize_anim.setDuration(config.dealDuration);
                    resize_anim.setFillAfter(false);

                    TranslateAnimation translate_anim = new TranslateAnimation(0, toX, 0, toY);
                    translate_anim.setDuration(config.dealDuration);
                    translate_anim.setFillAfter(false);


                    bottomAnimSet = new AnimationSet(true);
                    bottomAnimSet.addAnimation(resize_anim);
                    bottomAnimSet.addAnimation(translate_anim);
                }


                if (hasLeftCards) {
                    int[] location = new int[2];
                    bonusArray[3].getLocationInWindow(location);
                    final float toX = location[0] - config.getViewLeft(allInIcon) - ((config.screenWidth * 15) / 1280);
                    final float toY = location[1] - config.getViewTop(allInIcon) - ((config.screenHeight * 15) / 720);
                    GameConfig.log("<<<<<<< left  dealing left " + config.getViewLeft(bonusArray[3]));
                    GameConfig.log("<<<<<<< left  dealing left " + location[0]);
                    GameConfig.log("<<<<<<< left  dealing top " + config.getViewTop(bonusArray[3]));
                    GameConfig.log("<<<<<<< left  dealing top " + location[1]);

                    // The card shrinks to 55% about its centre for the left seat.
                    ScaleAnimation resize_anim = new ScaleAnimation(1.0f, 0.55F, 1.0f, 0.55F,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    resize_anim.setDuration(config.dealDuration);
                    resize_anim.setFillAfter(false);

                    TranslateAnimation translate_anim = new TranslateAnimation(0, toX, 0, toY);
                    translate_anim.setDuration(config.dealDuration);
                    translate_anim.setFillAfter(false);


                    exitAnimSet = new AnimationSet(true);
                    exitAnimSet.addAnimation(resize_anim);
                    exitAnimSet.addAnimation(translate_anim);
                }

                if (hasTopCards) {
                    // Own cards land near the display centre, shifted by the scaled 50 to the left
                    // and 250 down.
                    final float toX = (config.displayWidth / 2) - config.getViewLeft(allInIcon) - scaleByWidth(50);
                    final float toY = (config.displayHeight / 2) - config.getViewTop(allInIcon) + scaleHeight2(250);

                    ScaleAnimation resize_anim = new ScaleAnimation(1.0f, 1.2F, 1.0f, 1.2F,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    resize_anim.setDuration(config.dealDuration);
                    resize_anim.setFillAfter(false);

                    TranslateAnimation translate_anim = new TranslateAnimation(0, toX, 0, toY);
                    translate_anim.setDuration(config.dealDuration);
                    translate_anim.setFillAfter(false);


                    // only the move is used for the own seat, the scale is not added
                    entryAnimSet = new AnimationSet(true);
                    entryAnimSet.addAnimation(translate_anim);
                }

                // The first seat comes from the same list that set the three flags, so the set for
                // it was built above. A first seat matching none of the three starts no deal.
                if (firstSeat == mySeat) {
                    avatarImageA.startAnimation(entryAnimSet);
                    if (gameListener != null)
                        gameListener.playCardDealingSound();
                } else if (firstSeat == (leftSeat)) {
                    avatarImageA.startAnimation(exitAnimSet);
                    if (gameListener != null)
                        gameListener.playCardDealingSound();
                } else if (firstSeat == (leftSeat2)) {
                    avatarImageA.startAnimation(bottomAnimSet);
                    if (gameListener != null)
                        gameListener.playCardDealingSound();
                }


                if (bottomAnimSet != null) {
                    // The listener goes on the first animation of the set, which here is the
                    // scale. It has the same duration as the move, so its end marks the card's
                    // arrival at the seat.
                    bottomAnimSet.getAnimations().get(0).setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                            if (!isAppForeground()) {
                                showSeats();
                            } else {

                                // Each card leaving the pile takes one off the count. After a full
                                // deal to three seats the count reads 52 - 15 = 37, the same as
                                // showSeats reaches in the background.
                                deckSize = deckSize - 1;
                                showScore(deckSize);

                                if (gameListener != null)
                                    gameListener.playCardDealingSound();

                            }
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (!isAppForeground()) {
                                showSeats();
                            } else {
                                // A spread during the deal stops the chain here, so no further
                                // card is counted or started.
                                if (hasSpread) return;

                                countA++;

                                if (avatarImageA.getAnimation() != null) {
                                    avatarImageA.clearAnimation();
                                }

                                bottomPlayedCount++;

                                updateSeatCards(leftSeat2, bottomPlayedCount);

                                // Seats take turns in the cycle own seat, left, bottom. From the
                                // bottom seat, the next card goes to the own seat if it is active,
                                // otherwise to the left seat.
                                if (countA < max) {

                                    bottomSeatLayout2.setVisibility(View.VISIBLE);


                                    if (hasTopCards) {
                                        if (entryAnimSet != null)
                                            avatarImageA.startAnimation(entryAnimSet);
                                        if (gameListener != null)
                                            gameListener.playCardDealingSound();
                                    } else if (hasLeftCards) {
                                        if (exitAnimSet != null)
                                            avatarImageA.startAnimation(exitAnimSet);
                                        if (gameListener != null)
                                            gameListener.playCardDealingSound();
                                    }


                                } else {
                                    // This is the last step. The travelling card is hidden, and
                                    // the opponent hands are shown, or kept invisible while their
                                    // seat object is null. Then the own hand is dealt.
                                    if (avatarImageA.getAnimation() != null) {
                                        avatarImageA.clearAnimation();
                                    }
                                    avatarImageA.setVisibility(View.GONE);

                                    if (hasLeftCards) {
                                        handSize = 5;
                                        if (cardSetB != null) {
                                            bonusLayout.setVisibility(View.VISIBLE);
                                            for (int i = 0; i < handSize; i++) {
                                                bonusArray[i].setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            bonusLayout.setVisibility(View.INVISIBLE);
                                            for (int i = 0; i < handSize; i++) {
                                                bonusArray[i].setVisibility(View.INVISIBLE);
                                            }
                                        }
                                    }

                                    if (hasBottomCards) {
                                        bottomSeatCount = 5;
                                        if (bottomPlayer != null) {
                                            bottomSeatLayout2.setVisibility(View.VISIBLE);
                                            for (int i = 0; i < bottomSeatCount; i++) {
                                                bottomCards[i].setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            bottomSeatLayout2.setVisibility(View.INVISIBLE);
                                            for (int i = 0; i < bottomSeatCount; i++) {
                                                bottomCards[i].setVisibility(View.INVISIBLE);
                                            }
                                        }
                                    }

                                    animateDeal();
                                    updateKnockCounter();
                                }
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }

                if (entryAnimSet != null) {
                    // This set holds only the move, so its first animation is the translate
                    // itself.
                    entryAnimSet.getAnimations().get(0).setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                            if (!isAppForeground()) {
                                showSeats();
                            } else {
                                deckSize = deckSize - 1;
                                showScore(deckSize);
                                if (gameListener != null)
                                    gameListener.playCardDealingSound();

                            }
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            if (!isAppForeground()) {
                                showSeats();
                            } else {
                                if (hasSpread) return;

                                countA++;

                                if (avatarImageA.getAnimation() != null) {
                                    avatarImageA.clearAnimation();
                                }

                                countD++;
                                updateSeatCards(mySeat, countD);

                                // From the own seat, the next card goes to the left seat if it is
                                // active, otherwise to the bottom seat.
                                if (countA < max) {
                                    if (hasLeftCards) {
                                        if (exitAnimSet != null)
                                            avatarImageA.startAnimation(exitAnimSet);
                                        if (gameListener != null)
                                            gameListener.playCardDealingSound();
                                    } else if (hasBottomCards) {
                                        if (bottomAnimSet != null)
                                            avatarImageA.startAnimation(bottomAnimSet);
                                        if (gameListener != null)
                                            gameListener.playCardDealingSound();
                                    }

                                } else {
                                    if (avatarImageA.getAnimation() != null) {
                                        avatarImageA.clearAnimation();
                                    }
                                    avatarImageA.setVisibility(View.GONE);

                                    if (hasLeftCards) {
                                        handSize = 5;
                                        if (cardSetB != null) {
                                            bonusLayout.setVisibility(View.VISIBLE);
                                            for (int i = 0; i < handSize; i++) {
                                                bonusArray[i].setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            bonusLayout.setVisibility(View.INVISIBLE);
                                            for (int i = 0; i < handSize; i++) {
                                                bonusArray[i].setVisibility(View.INVISIBLE);
                                            }
                                        }
                                    }

                                    if (hasBottomCards) {
                                        bottomSeatCount = 5;
                                        if (bottomPlayer != null) {
                                            bottomSeatLayout2.setVisibility(View.VISIBLE);
                                            for (int i = 0; i < bottomSeatCount; i++) {
                                                bottomCards[i].setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            bottomSeatLayout2.setVisibility(View.INVISIBLE);
                                            for (int i = 0; i < bottomSeatCount; i++) {
                                                bottomCards[i].setVisibility(View.INVISIBLE);
                                            }
                                        }
                                    }

                                    animateDeal();
                                    updateKnockCounter();
                                }

                            }

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }

                if (exitAnimSet != null) {
                    exitAnimSet.getAnimations().get(0).setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                            if (!isAppForeground()) {
                                showSeats();
                            } else {
                                deckSize = deckSize - 1;
                                showScore(deckSize);
                                if (gameListener != null)
                                    gameListener.playCardDealingSound();
                            }

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            if (!isAppForeground()) {
                                showSeats();
                            } else {
                                if (hasSpread) return;

                                countA++;

                                if (avatarImageA.getAnimation() != null) {
                                    avatarImageA.clearAnimation();
                                }
                                countB++;

                                updateSeatCards(leftSeat, countB);

                                // From the left seat, the next card goes to the bottom seat if it
                                // is active, otherwise back to the own seat.
                                if (countA < max) {
                                    bonusLayout.setVisibility(View.VISIBLE);

                                    if (hasBottomCards) {
                                        if (bottomAnimSet != null)
                                            avatarImageA.startAnimation(bottomAnimSet);
                                        if (gameListener != null)
                                            gameListener.playCardDealingSound();
                                    } else if (hasTopCards) {
                                        if (entryAnimSet != null)
                                            avatarImageA.startAnimation(entryAnimSet);
                                        if (gameListener != null)
                                            gameListener.playCardDealingSound();
                                    }
                                } else {
                                    if (avatarImageA.getAnimation() != null) {
                                        avatarImageA.clearAnimation();
                                    }
                                    avatarImageA.setVisibility(View.GONE);

                                    if (hasLeftCards) {
                                        handSize = 5;
                                        if (cardSetB != null) {
                                            bonusLayout.setVisibility(View.VISIBLE);


                                            for (int i = 0; i < handSize; i++) {
                                                bonusArray[i].setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            bonusLayout.setVisibility(View.INVISIBLE);


                                            for (int i = 0; i < handSize; i++) {
                                                bonusArray[i].setVisibility(View.INVISIBLE);
                                            }
                                        }
                                    }

                                    if (hasBottomCards) {
                                        bottomSeatCount = 5;
                                        if (bottomPlayer != null) {
                                            bottomSeatLayout2.setVisibility(View.VISIBLE);
                                            for (int i = 0; i < bottomSeatCount; i++) {
                                                bottomCards[i].setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            bottomSeatLayout2.setVisibility(View.INVISIBLE);
                                            for (int i = 0; i < bottomSeatCount; i++) {
                                                bottomCards[i].setVisibility(View.INVISIBLE);
                                            }
                                        }
                                    }
                                    animateDeal();
                                    updateKnockCounter();
                                }
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            }

            // the knock area is only shown on knock tables
            if (config.currentTable != null) {
                String mode = config.currentTable.getGameType();
                if (mode.equalsIgnoreCase("knock")) {
                    knockLayout.setVisibility(View.VISIBLE);
                } else {
                    knockLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            // Any parse or view failure ends the setup here with only a stack trace.
            e.printStackTrace();
        }
    }



    private void resetBoard() {
        gameOver = false;
        flagReady = false;
        bottomSlotActive = false;

        drawPile.setVisibility(View.INVISIBLE);
        discardTarget.setVisibility(View.INVISIBLE);
        bottomSeatDot.setVisibility(View.INVISIBLE);
        bottomMarker.setVisibility(View.INVISIBLE);
        bottomHit1Before.setVisibility(View.INVISIBLE);
        // GONE frees the layout space while INVISIBLE keeps it, so the other markers hold their
        // place.
        bottomHit1After.setVisibility(View.GONE);

        statusText.setVisibility(View.GONE);
    }

    private void loadCards(String response) {
        try {
            JSONObject root = new JSONObject(response);
            JSONObject data = root.getJSONObject("data");

            // An empty data object means no cards for this player, so sort is hidden and the knock
            // counter updated. A non-empty object without a cards array throws and is caught,
            // leaving the hand as it was.
            if (data.length() > 0) {
                JSONArray cards = data.getJSONArray("cards");
                ArrayList<String> cardList = new ArrayList<>();
                for (int i = 0; i < cards.length(); i++) {
                    cardList.add(cards.getString(i));
                }
                updateHandCards(cardList);
            } else {
                sortButton.setVisibility(View.INVISIBLE);
                updateKnockCounter();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
