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
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.GameConfig;
import unnamed.LoaderDialog;
import unnamed.SeatPlayer;
import unnamed.SoundManager;

public class GamePlaying extends BaseActivity implements View.OnClickListener {
    GameConfig config = GameConfig.create();
    int seatScores[] = new int[6];
    int cardY[] = new int[6];
    ArrayList<String> handCards = new ArrayList<>();
    ArrayList<String> discardHistory = new ArrayList<>();

    public static Handler uiHandler;

    private ImageView chipIconK;
    private ImageView bonusIconA;
    private ConstraintLayout topPanel;
    private ConstraintLayout bottomPanel;
    private ConstraintLayout knockLayout;
    private TextView closeButton;
    private ImageView avatarImage;
    private ImageView avatarImageB;
    private ImageView avatarView;
    LoaderDialog callback;
    TextView infoText;
    TextView timerText;
    Timer delayTimer;
    Timer botTurnTimer;
    TextView bottomUserBoot;

    private ImageView btnCallTwo;
    private ImageView[] bottomUserDots = new ImageView[5];
    ImageView[] seatAvatars = new ImageView[6];
    private ImageView[] bonusIcons = new ImageView[5];
    private ImageView[] bonusArray = new ImageView[6];
    private ImageView[] bottomDots = new ImageView[5];
    private ImageView[] bottomCards = new ImageView[6];
    ImageView[] seatThreeCards;
    ImageView[] discardSlots;

    // Lays out the meld cards of the second opponent seat.
    private void refreshSeatThreeMeld() {
        // Marks the second opponent's meld as shown; flagsArray is indexed by seat - 1, so seats
        // run 1 to 3 and -1 means the seat is unassigned.
        bottomSlotCardsView.removeAllViews();
        if (leftSeat2 != -1)
            flagsArray[leftSeat2 - 1] = true;
        bottomSlotHand = containsOne(bottomSlotHand) && hasBothSpecialCards(bottomSlotHand) ? rotateHand(bottomSlotHand) : sortHand(bottomSlotHand, true);
        seatThreeCards = new ImageView[bottomSlotHand.size()];

        bottomSlotCardsView.setVisibility(View.VISIBLE);
        centerSeatLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < bottomSlotHand.size(); i++) {
            seatThreeCards[i] = new ImageView(getApplicationContext());
            // Card size scales from a 1280-wide layout with a 64:89 aspect ratio, e.g. screenWidth
            // 1920 gives 96 x 133 px.
            int width = 64 * config.screenWidth / 1280;
            int height = width * 89 / 64;
            if (i == 0) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                seatThreeCards[i].setLayoutParams(layoutParams);
            } else {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                // Every card after the first overlaps its left neighbour by 40/1280 of the screen
                // width, e.g. 60 px at 1920, so 36 px of each is visible.
                layoutParams.leftMargin = -(40 * config.screenWidth / 1280);
                seatThreeCards[i].setLayoutParams(layoutParams);
            }
            seatThreeCards[i].setBackgroundResource(R.drawable.back_card);
            seatThreeCards[i].setBackgroundResource(getDrawableIdPlain(bottomSlotHand.get(i)));
            if (bottomSlotCardsView != null)
                bottomSlotCardsView.addView(seatThreeCards[i]);
        }

        for (int i = 0; i < seatThreeCards.length; i++) {
            final int idx = i;
            seatThreeCards[idx].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v == seatThreeCards[idx]) {
                        // A tap sends cards to this seat's meld only while one of its two markers
                        // is visible; resetBoard runs before sendCards.
                        if (isEitherVisible(bottomSeatDot, bottomMarker)) {
                            resetBoard();
                            sendCards(leftSeat2);
                        }
                        return;
                    }
                }
            });
        }

    }

    private LinearLayout centerSeatLayout;
    private LinearLayout bottomHandLayout;
    private LinearLayout bottomHandLayout2;
    private LinearLayout bottomSpread;
    private LinearLayout bottomSlotCardsView;
    private ImageView bottomSeatDot;
    private ImageView bottomHit1After;
    private ImageView bottomMarker;
    private ImageView bottomHit1Before;
    private ImageView bottomHit2Before;
    private SeatPlayer cardSetA;
    private SeatPlayer cardSetB;
    private SeatPlayer cardSetC;

    /**
     * Chip starts centred over the given seat's view and slides back to its own layout position
     * while growing from nothing. A seat that matches none of the three leaves the start offset
     * relative to the screen origin.
     */
    private void animateCardToPile(int seat) {
        chipIconK.setVisibility(View.VISIBLE);
        chipIconK.bringToFront();

        int[] from = new int[2], to = new int[2];
        chipIconK.getLocationOnScreen(from);

        int targetW = 0, targetH = 0;
        if (seat == mySeat) {
            avatarImage.getLocationOnScreen(to);
            targetW = avatarImage.getWidth() / 2;
            targetH = avatarImage.getHeight() / 2;
        } else if (seat == leftSeat2) {
            avatarView.getLocationOnScreen(to);
            targetW = avatarView.getWidth() / 2;
            targetH = avatarView.getHeight() / 2;
        } else if (seat == leftSeat) {
            bonusIconA.getLocationOnScreen(to);
            targetW = bonusIconA.getWidth() / 2;
            targetH = bonusIconA.getHeight() / 2;
        }

        AnimationSet anim = new AnimationSet(true);
        // Offset puts the chip's centre on the target's centre, e.g. chip at (600,300) sized 40x40
        // and target at (100,500) sized 80x80 start at (-480, 220).
        TranslateAnimation move = new TranslateAnimation(
                to[0] - from[0] - chipIconK.getWidth() / 2 + targetW, 0, to[1] - from[1] - chipIconK.getHeight() / 2 + targetH, 0);
        anim.addAnimation(new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        anim.addAnimation(move);
        // fillAfter keeps the final frame, so the chip is hidden and its animation cleared only
        // after the extra delayAfterEnd.
        anim.setFillAfter(true);
        anim.setDuration(config.fadeDuration);
        // Listener sits on the translate part, whose end marks the end of the whole set because
        // both share the set's duration.
        move.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                chipIconK.bringToFront();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (chipIconK.getAnimation() != null)
                            chipIconK.clearAnimation();
                        chipIconK.setVisibility(View.INVISIBLE);
                    }
                }, config.delayAfterEnd);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        chipIconK.startAnimation(anim);
    }

    /**
     * Orders card strings by parseSeatNumber; any non-String element throws ClassCastException.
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

    private boolean cardPlayed = false;

    /**
     * Slides the picked card between the pile button and its hand slot, then adds it to the hand
     * once the slide is over.
     */
    private void playCardFromHand(String cardToDiscard) {
        setSortButtonState(false, false);
        avatarImageB.setBackgroundResource(getDrawableIdPlain(cardToDiscard));
        if (avatarImageB.getAnimation() != null)
            avatarImageB.clearAnimation();
        avatarImageB.setVisibility(View.VISIBLE);
        TranslateAnimation animation = createSlideAnimation(0, 0, config.getScreenX(seatAvatars[findSortedIndex(cardToDiscard)]) - config.getScreenX(btnCallTwo), config.getScreenY(seatAvatars[findSortedIndex(cardToDiscard)]) - config.getScreenY(btnCallTwo), config.delayShort);
        avatarImageB.startAnimation(animation);
        if (soundManager != null)
            soundManager.playSingleCardThrowSound();
        // Delay equals the slide duration, so the moving copy is hidden as the real hand slot is
        // laid out.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GamePlaying.this
                        .runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (avatarImageB.getAnimation() != null)
                                    avatarImageB.clearAnimation();
                                // The card is popped only if it is still on top of the pile; the
                                // button then shows the card beneath, or the empty pile if none is
                                // left.
                                if (discardHistory.size() > 0) {
                                    if (discardHistory.get(discardHistory.size() - 1).equals(cardToDiscard))
                                        discardHistory.remove(discardHistory.size() - 1);
                                    if (discardHistory.size() > 0) {
                                        String lastCard = discardHistory.get(discardHistory.size() - 1);
                                        btnCallTwo.setBackgroundResource(getDrawableIdPlain(lastCard));
                                    }
                                } else {
                                    btnCallTwo.setBackgroundResource(R.drawable.card_bg);
                                }
                                // cardPlayed turns true only after the card has reached the hand.
                                cardPlayed = true;
                                handCards.add(cardToDiscard);
                                avatarImageB.setVisibility(View.GONE);
                                layoutHand(findSortedIndex(cardToDiscard), true);
                                updateKnockCounter();
                                hasCards = true;
                            }
                        });
            }
        }, config.delayShort);
    }

    int deckSize = 52;
    boolean hasCards = false;

    ArrayList<String> bottomSlotHand = new ArrayList<>();
    ArrayList<String> bottomMelds = new ArrayList<>();
    ArrayList<String> cardsSeat5 = new ArrayList<>();

    int bottomSeatCount = 5;
    int handSize = 5;

    /**
     * Server turn message: "pl" is the pile count, "cc" the seat's card count after the turn.
     * Seats other than ours and the two neighbours are ignored.
     */
    private void handleTurnEvent(String message) {
        try {
            JSONObject msg = new JSONObject(message);
            JSONObject data = msg.getJSONObject("data");
            int seatID = data.getInt("seat");
            String throwCard = data.getString("card");
            int cardCount = data.getInt("cc");
            deckSize = data.getInt("pl");
            showScore(deckSize);

            if (seatID == mySeat) {
                cardPlayed = false;
                findSortedIndex(throwCard);
                playCard(throwCard);
            } else if (seatID != leftSeat && seatID != leftSeat2) {
                return;
            } else {
                ImageView targetView;
                if (seatID == leftSeat) {
                    handSize = cardCount;
                    // View is picked by card count - 1, so cc must be 1 to 6 for the six-slot
                    // arrays.
                    targetView = bonusArray[handSize - 1];
                } else {
                    bottomSeatCount = cardCount;
                    targetView = bottomCards[bottomSeatCount - 1];
                }
                animateCardToView(throwCard, false, targetView, seatID);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Knock panel shows the hand's score only when it is above zero and a knock rule exists whose
     * mode is not "no_knock" (any case); a null rule hides it.
     */
    private void updateKnockCounter() {
        if (sumCardScores(handCards) > 0 && config.knockRule != null && !config.knockRule.getMode().equalsIgnoreCase("no_knock"))
        {
            knockLayout.setVisibility(View.VISIBLE);
            closeButton.setText(String.valueOf(sumCardScores(handCards)));
            closeButton.setVisibility(View.VISIBLE);
        } else {
            knockLayout.setVisibility(View.GONE);
        }

    }

    /**
     * First reveal for our seat animates the meld cards out of the hand and then lays out the
     * meld. Later calls, or an unassigned seat, place the seat-5 meld instead.
     */
    private void revealMelds() {
        if (mySeat != -1 && !flagsArray[mySeat - 1]) {
            flagsArray[mySeat - 1] = true;
            bottomMelds = containsOne(bottomMelds) && hasBothSpecialCards(bottomMelds) ? rotateHand(bottomMelds) : sortHand(bottomMelds, true);
            // Indices are collected before any card is removed, so they still match the views in
            // seatAvatars.
            ArrayList<Integer> list = new ArrayList<>();
            for (int i = 0; i < handCards.size(); i++) {
                for (int j = 0; j < bottomMelds.size(); j++) {
                    if (handCards.get(i).equals(bottomMelds.get(j)))
                        list.add(i);
                }
            }
            for (int i = 0; i < bottomMelds.size(); i++) {
                for (int j = 0; j < handCards.size(); j++) {
                    if (bottomMelds.get(i).equals(handCards.get(j)))
                        handCards.remove(j);
                }
            }
            // At least one meld card must be in the hand, since x[0] is written whatever the list
            // size.
            int x[] = new int[list.size()];
            x[0] = meldStartX(list.size());
            // Cards land 30/1280 of the screen width apart, e.g. 45 px at 1920.
            int xDiff = scaleX(30);
            for (int i = 1; i< x.length;i++) {
                x[i] = x[i-1] + xDiff;
            }
            // Shrinks to 40% about the top-left corner; this one scale animation is shared by
            // every card's set.
            ScaleAnimation animHandToDiscard = new ScaleAnimation(
                    1, 0.4f, 1, 0.4f, Animation.RELATIVE_TO_SELF, 0.0F,
                    Animation.RELATIVE_TO_SELF, 0.0F);
            animHandToDiscard.setDuration(config.shortDuration);
            animHandToDiscard.setFillAfter(false);
            TranslateAnimation[] translationHandToDiscard = new TranslateAnimation[x.length];
            AnimationSet[] animSetHandToDiscard = new AnimationSet[x.length];
            for (int i = 0; i < list.size(); i++) {
                seatAvatars[list.get(i)].setRotation(0);
                animSetHandToDiscard[i] = new AnimationSet(false);
                animSetHandToDiscard[i].addAnimation(animHandToDiscard);
                translationHandToDiscard[i] = new TranslateAnimation(
                        0, x[i] - getViewScreenX(seatAvatars[list.get(i)]),
                        0, (config.screenHeight * 432 / 720) - getScreenY(seatAvatars[list.get(i)]));
                translationHandToDiscard[i].setDuration(config.shortDuration);
                translationHandToDiscard[i].setFillAfter(false);
                animSetHandToDiscard[i].addAnimation(translationHandToDiscard[i]);
                // Views snap back when the animation ends; the delayed layout, with the same
                // duration, replaces them.
                animSetHandToDiscard[i].setFillAfter(false);
                seatAvatars[list.get(i)].startAnimation(animSetHandToDiscard[i]);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    GamePlaying.this
                            .runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showBottomHand();
                                }
                            });

                }
            }, config.shortDuration);
        } else {
            bottomHit2Before.setVisibility(View.INVISIBLE);
            cardsSeat5 = containsOne(cardsSeat5) && hasBothSpecialCards(cardsSeat5) ? rotateHand(cardsSeat5) : sortHand(cardsSeat5, true);
            ArrayList<Integer> list = new ArrayList<>();
            for (int i = 0; i < handCards.size(); i++) {
                for (int j = 0; j < cardsSeat5.size(); j++) {
                    if (handCards.get(i).equals(cardsSeat5.get(j)))
                        list.add(i);
                }
            }
            for (int i = 0; i < cardsSeat5.size(); i++) {
                for (int j = 0; j < handCards.size(); j++) {
                    if (cardsSeat5.get(i).equals(handCards.get(j)))
                        handCards.remove(j);
                }
            }
            int x[] = new int[list.size()];
            // Seat-5 meld row starts at 681/1280 of the width, e.g. x = 1021 at 1920.
            x[0] = 681 * config.screenWidth / 1280;
            int xDiff = 30 * config.screenWidth / 1280;
            for (int i = 1; i< x.length;i++) {
                x[i] = x[i-1] + xDiff;
            }
            ScaleAnimation animHandToDiscard = new ScaleAnimation(
                    1, 0.4f, 1, 0.4f, Animation.RELATIVE_TO_SELF, 0.0F,
                    Animation.RELATIVE_TO_SELF, 0.0F);
            animHandToDiscard.setDuration(config.shortDuration);
            animHandToDiscard.setFillAfter(false);
            TranslateAnimation[] translationHandToDiscard = new TranslateAnimation[x.length];
            AnimationSet[] animSetHandToDiscard = new AnimationSet[x.length];
            for (int i = 0; i < list.size(); i++) {
                seatAvatars[list.get(i)].setRotation(0);
                animSetHandToDiscard[i] = new AnimationSet(false);
                animSetHandToDiscard[i].addAnimation(animHandToDiscard);
                translationHandToDiscard[i] = new TranslateAnimation(
                        0, x[i] - getViewScreenX(seatAvatars[list.get(i)]),
                        0, (getScreenY(bottomHit1Before)) - getScreenY(seatAvatars[list.get(i)]));
                translationHandToDiscard[i].setDuration(config.shortDuration);
                translationHandToDiscard[i].setFillAfter(false);
                animSetHandToDiscard[i].addAnimation(translationHandToDiscard[i]);
                animSetHandToDiscard[i].setFillAfter(false);
                seatAvatars[list.get(i)].startAnimation(animSetHandToDiscard[i]);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    GamePlaying.this
                            .runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    bottomHandLayout2.removeAllViews();
                                    // Exactly three cards are drawn, so a non-empty cardsSeat5
                                    // must hold at least three.
                                    for (int i = 0; i < 3; i++) {
                                        ImageView view = new ImageView(getApplicationContext());
                                        int width = 64 * config.screenWidth / 1280;
                                        int height = width * 89 / 64;
                                        if (i == 0) {
                                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                                            view.setLayoutParams(layoutParams);
                                        } else {
                                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                                            layoutParams.leftMargin = -(40 * config.screenWidth / 1280);
                                            view.setLayoutParams(layoutParams);
                                        }
                                        if (cardsSeat5.size() > 0) {
                                            view.setBackgroundResource(getDrawableIdPlain(cardsSeat5.get(i)));
                                            if (bottomHandLayout2 != null)
                                                bottomHandLayout2.addView(view);
                                        }

                                    }
                                    layoutHand(0, false);
                                }
                            });

                }
            }, config.shortDuration);
            updateKnockCounter();
        }
    }

    boolean gameOver = false;
    boolean flagReady = false;
    boolean pendingFlag = false;

    /**
     * One flag per seat, indexed by seat - 1, set once that seat's meld is laid out.
     */
    private boolean[] flagsArray = new boolean[3];

    private void toggleTopPanel(int visibility) {
        if (visibility == View.VISIBLE) {
            // Panel grows from its top edge at 10% of its width.
            ScaleAnimation sa = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 0f);
            sa.setDuration(200);
            sa.setFillAfter(false);
            topPanel.startAnimation(sa);
            topPanel.setVisibility(View.VISIBLE);
        } else {
            ScaleAnimation sa = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 0f);
            sa.setDuration(200);
            sa.setFillAfter(false);
            topPanel.startAnimation(sa);
            topPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Server discard message: "cc" is the seat's card count after the discard and "kdots" its dot
     * count.
     */
    private void handleDiscardEvent(String str) {
        try {
            JSONObject jsonObject = new JSONObject(str).getJSONObject("data");
            String card = jsonObject.getString("card");
            int seat = jsonObject.getInt("seat");
            int cardCount = jsonObject.getInt("cc");
            int scoreDots = jsonObject.getInt("kdots");

            // Every discard goes on top of the pile history, whichever seat threw it.
            discardHistory.add(card);
            if (seat == leftSeat) {
                if (cardSetB != null)
                    cardSetB.setDots(scoreDots);
                handSize = cardCount;
                if (currentSeat == leftSeat) {
                    // Indexed by the new count, i.e. the slot the card just left, so cc must be 0
                    // to 5.
                    animateCardThrow(card, bonusArray[handSize], seat);
                } else {
                    String lastCard = discardHistory.get(discardHistory.size() - 1);
                    btnCallTwo.setBackgroundResource(getDrawableIdPlain(lastCard));
                    btnCallTwo.setVisibility(View.VISIBLE);
                    for (ImageView imageView : bonusArray) {
                        imageView.setVisibility(View.GONE);
                    }
                    // When the turn has moved on, the top discard is shown and exactly cc back
                    // cards stay visible, with no animation.
                    for (int i = 0; i < cardCount; i++) {
                        bonusArray[i].setVisibility(View.VISIBLE);
                    }
                }
                setDotIndicators(bonusIcons, cardSetB.getDots());
            } else if (seat == leftSeat2) {
                if (cardSetC != null)
                    cardSetC.setDots(scoreDots);
                bottomSeatCount = cardCount;

                if (currentSeat == leftSeat2) {
                    animateCardThrow(card, bottomCards[bottomSeatCount], seat);
                } else {
                    String lastCard = discardHistory.get(discardHistory.size() - 1);
                    btnCallTwo.setBackgroundResource(getDrawableIdPlain(lastCard));
                    btnCallTwo.setVisibility(View.VISIBLE);
                    for (ImageView imageView : bottomCards) {
                        imageView.setVisibility(View.GONE);
                    }
                    for (int i = 0; i < cardCount; i++) {
                        bottomCards[i].setVisibility(View.VISIBLE);
                    }
                }
                setDotIndicators(bottomDots, cardSetC.getDots());
            } else if (seat == mySeat) {
                if (cardSetA != null)
                    cardSetA.setDots(scoreDots);
                int selectedCard = 0;
                // Only the first matching card is removed. Its old index still selects the right
                // view because seatAvatars is not re-laid out here.
                for (int i = 0; i < handCards.size(); i++) {
                    if (card.equals(handCards.get(i))) {
                        selectedCard = i;
                        handCards.remove(i);
                        animateCardToDiscard(seatAvatars[selectedCard]);
                        break;
                    }
                }
                if (cardSetA == null)
                    return;
                setDotIndicators(bottomUserDots, cardSetA.getDots());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Lays out the meld cards of the local player.
    private void showBottomHand() {
        bottomHandLayout.removeAllViews();
        if (mySeat != -1)
            flagsArray[mySeat - 1] = true;
        // Same ordering rule as the other melds, applied before the slots are sized.
        bottomMelds = containsOne(bottomMelds) && hasBothSpecialCards(bottomMelds) ? rotateHand(bottomMelds) : sortHand(bottomMelds, true);
        discardSlots = new ImageView[bottomMelds.size()];

        bottomHandLayout.setVisibility(View.VISIBLE);
        bottomSpread.setVisibility(View.VISIBLE);

        for (int i = 0; i < bottomMelds.size(); i++) {
            discardSlots[i] = new ImageView(getApplicationContext());
            int width = 64 * config.screenWidth / 1280;
            int height = width * 89 / 64;
            if (i == 0) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                discardSlots[i].setLayoutParams(layoutParams);
            } else {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                layoutParams.leftMargin = -(40 * config.screenWidth / 1280);
                discardSlots[i].setLayoutParams(layoutParams);
            }

            discardSlots[i].setBackgroundResource(R.drawable.back_card);
            discardSlots[i].setBackgroundResource(getDrawableIdPlain(bottomMelds.get(i)));
            if (bottomHandLayout != null)
                bottomHandLayout.addView(discardSlots[i]);
        }
        for (ImageView imageView : seatAvatars) {
            imageView.setVisibility(View.GONE);
        }
        // Only the first minSeats hand views are shown again, out of six.
        for (int i = 0; i < minSeats; i++) {
            seatAvatars[i].setVisibility(View.VISIBLE);
        }
        layoutHand(0, false);

        for (int i = 0; i < discardSlots.length; i++) {
            final int idx = i;
            discardSlots[idx].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v == discardSlots[idx]) {
                        // A tap sends cards to our own meld only while either hit marker is
                        // visible.
                        if (isEitherVisible(bottomHit1After, bottomHit1Before)) {
                            resetBoard();
                            sendCards(mySeat);
                        }
                        return;

                    }
                }
            });
        }
    }

    private void toggleBottomPanel(int visibility) {
        if (visibility == View.VISIBLE) {
            // Panel grows from its top edge at 70% of its width.
            ScaleAnimation sa = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.7f, Animation.RELATIVE_TO_SELF, 0f);
            sa.setDuration(200);
            sa.setFillAfter(false);
            bottomPanel.startAnimation(sa);
            bottomPanel.setVisibility(View.VISIBLE);
        } else {
            ScaleAnimation sa = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.7f, Animation.RELATIVE_TO_SELF, 0f);
            sa.setDuration(200);
            sa.setFillAfter(false);
            bottomPanel.startAnimation(sa);
            bottomPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Server pick message. The picked card ends up on top of the history, then is popped below.
     * The net result is that a card already on top leaves the pile, while any other card leaves
     * the history unchanged.
     */
    private void handleCardEvent(String event) {
        try {
            JSONObject jsonObject = new JSONObject(event).getJSONObject("data");
            String card = jsonObject.getString("card");
            int seat = jsonObject.getInt("seat");
            int cardCount = jsonObject.getInt("cc");

            if (discardHistory.size() == 0)
                discardHistory.add(card);
            if (discardHistory.size() > 0 && !discardHistory.get(discardHistory.size() - 1).equals(card))
                discardHistory.add(card);


            // Always true here, as the steps above leave at least one card in the history.
            if (discardHistory.size() > 0) {
                String lastCard = discardHistory.get(discardHistory.size() - 1);
                btnCallTwo.setBackgroundResource(getDrawableIdPlain(lastCard));
            } else {
                btnCallTwo.setBackgroundResource(R.drawable.card_bg);
            }
            btnCallTwo.setVisibility(View.VISIBLE);

            // The picked card leaves the discard pile; show the card beneath it.
            if (discardHistory.size() > 0) {
                if (discardHistory.get(discardHistory.size() - 1).equals(card))
                    discardHistory.remove(discardHistory.size() - 1);
                if (discardHistory.size() > 0) {
                    String lastCard = discardHistory.get(discardHistory.size() - 1);
                    btnCallTwo.setBackgroundResource(getDrawableIdPlain(lastCard));
                    btnCallTwo.setVisibility(View.VISIBLE);
                } else {
                    btnCallTwo.setBackgroundResource(R.drawable.card_bg);
                }
            }

            if (seat == mySeat) {
                cardPlayed = false;
                findSortedIndex(card);
                playCardFromHand(card);


            } else {
                // Neighbour draws show at slot cc - 1, the slot just filled, so cc must be 1 to 6.
                if (seat == leftSeat) {
                    handSize = cardCount;
                    animateCardToView(card, true, bonusArray[handSize - 1], seat);
                } else if (seat == leftSeat2) {
                    bottomSeatCount = cardCount;
                    animateCardToView(card, true, bottomCards[bottomSeatCount - 1], seat);
                } else return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    int mySeat = -1;
    int leftSeat = -1;
    int leftSeat2 = -1;
    int turnCount = 0;

    int currentSeat = -1;

    /**
     * Number of hand views shown after the meld is laid out; seatAvatars holds six.
     */
    int minSeats = 5;

    SoundManager soundManager;

}
