package com.renlatia.tonkpro;

import android.graphics.Color;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlatia.Helper.CountAnimationTextView;
import com.renlatia.Helper.PreferenceManager;
import com.renlatia.Helper.RoundProgress;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.GameConfig;
import unnamed.LoaderDialog;
import unnamed.Notifications;
import unnamed.SeatPlayer;
import unnamed.SoundManager;

public class GamePlaying extends BaseActivity implements View.OnClickListener {

    /**
     * Static and shared across instances. scheduleCardReveal does nothing while it is null.
     */
    public static Handler uiHandler;
    Timer delayTimer;
    Timer botTurnTimer;
    private CountAnimationTextView scoreCounter;
    private ImageView sortButton;
    private TextView statusText;
    private ImageView drawPile;
    private ImageView discardTarget;
    private ImageView bottomSeatDot;
    SoundManager gameListener;
    private ImageView iconA;
    private ImageView iconB;
    private ImageView soundIcon;
    private ImageView vibrateIcon;
    private ImageView allInIcon;
    private ImageView bottomMarker;
    private ImageView bottomHit1Before;
    private ImageView bottomHit1After;
    LoaderDialog callback;
    private ImageView thrownCard;
    private ImageView infoText;
    private ImageView btnCallTwo;
    private RoundProgress progressBottom;
    private RoundProgress iv1;
    private RoundProgress iv2;
    private SeatPlayer cardSetA;
    private SeatPlayer cardSetB;
    private SeatPlayer bottomPlayer;
    TextView timerText;
    TextView timerText1;
    ImageView[] seatTwoCards;
    int cardHeight;
    GameConfig config = GameConfig.getInstance();
    /**
     * Per-seat arrays have 6 slots. Seat indexes used against them must stay within 0..5.
     */
    int[] seatScores = new int[6];
    int[] cardCounts = new int[6];
    ImageView[] seatAvatars = new ImageView[6];
    private ImageView[] bonusIcons = new ImageView[5];
    private ImageView[] bonusArray = new ImageView[6];
    private ImageView[] bottomDots = new ImageView[5];
    private ImageView[] bottomCards = new ImageView[6];
    boolean flagReady = false;
    boolean bottomSlotActive = false;
    boolean secondSlotActive = false;
    /**
     * -1 means no seat is assigned yet. A seatPos of -1 would match these.
     */
    int mySeat = -1;
    int leftSeat = -1;
    int leftSeat2 = -1;
    ArrayList<String> handCards = new ArrayList<>();
    int[] cardY = new int[6];
    boolean canSkip = true;
    ArrayList<String> chatHistory = new ArrayList<>();
    ArrayList<String> discardHistory = new ArrayList<>();
    /**
     * Counts of visible card backs for leftSeat and leftSeat2. Each must stay within 0..6 for the
     * reveal loops.
     */
    int handSize = 5;
    int bottomSeatCount = 5;
    ArrayList<String> pendingCards = new ArrayList<>();
    ArrayList<String> bottomMelds = new ArrayList<>();

    /**
     * The flying card is sized with a 58:79 aspect. If scaleByWidth(58) gives 87, the height is 87
     * * 79 / 58 = 118 after integer division.
     */
    private void animateCardThrow(final String cardStr, ImageView sourceView, final int seatPos) {

        thrownCard.setBackgroundResource(getCardDrawable(cardStr));
        if (thrownCard.getAnimation() != null) {
            thrownCard.clearAnimation();
        }
        thrownCard.setVisibility(View.VISIBLE);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) thrownCard.getLayoutParams();
        layoutParams.leftMargin = getViewScreenX(sourceView);
        layoutParams.topMargin = getScreenY(sourceView);
        layoutParams.width = scaleByWidth(58);
        layoutParams.height = scaleByWidth(58) * 79 / 58;
        ScaleAnimation scale = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(config.animDuration);
        scale.setFillAfter(false);
        // The 15 px offset is scaled from a 1280x720 layout. On a 1920-wide screen it becomes 1920
        // * 15 / 1280 = 22 after truncation.
        float translationX = (float) (config.getScreenX(btnCallTwo) - getViewScreenX(sourceView) + (config.screenWidth * 15 / 1280));
        float translationY = (float) (config.getScreenY(btnCallTwo) - getScreenY(sourceView) + (config.screenHeight * 15 / 720));
        TranslateAnimation translate = new TranslateAnimation(0.0f, translationX, 0.0f, translationY);
        translate.setDuration(config.animDuration);
        translate.setFillAfter(false);

        RotateAnimation rotate = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(config.animDuration);
        rotate.setFillAfter(false);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(rotate);
        set.addAnimation(scale);
        set.addAnimation(translate);
        thrownCard.startAnimation(set);

        if (gameListener != null) {
            gameListener.playSingleCardThrowSound();
        }
        thrownCard.setVisibility(View.INVISIBLE);
        // handSize must not exceed bonusArray.length (6), and bottomSeatCount must not exceed
        // bottomCards.length (6). Every view is hidden first, so lowering a count hides the extra
        // cards.
        if (seatPos == leftSeat) {
            for (ImageView iv : bonusArray) {
                iv.setVisibility(View.GONE);
            }

            for (int i = 0; i < handSize; i++) {
                bonusArray[i].setVisibility(View.VISIBLE);
            }
        } else if (seatPos == leftSeat2) {
            for (ImageView iv : bottomCards) {
                iv.setVisibility(View.GONE);
            }

            for (int i = 0; i < bottomSeatCount; i++) {
                bottomCards[i].setVisibility(View.VISIBLE);
            }
        }


        // The delay equals the animation duration, so the cleanup and discard-pile refresh run
        // once the flight ends.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (thrownCard.getAnimation() != null) {
                            thrownCard.clearAnimation();
                        }

                        thrownCard.setVisibility(View.GONE);


                        // The pile shows the newest discard. An empty history leaves its image
                        // unchanged.
                        if (discardHistory.size() > 0) {
                            btnCallTwo.setBackgroundResource(getCardDrawable(discardHistory.get(discardHistory.size() - 1)));
                            btnCallTwo.setVisibility(View.VISIBLE);
                        }

                        // A null cardSetB or bottomPlayer lands here, which leaves the dots
                        // unchanged.
                        try {
                            if (seatPos == leftSeat) {
                                setDotIndicators(bonusIcons, cardSetB.getCardCount());
                            } else if (seatPos == leftSeat2) {
                                setDotIndicators(bottomDots, bottomPlayer.getCardCount());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, config.animDuration);
    }

    // Orders cards by rank.
    public class CardComparator implements Comparator {
        /**
         * Only parseSeatNumber values are compared, so cards of equal value compare as 0. A
         * non-String throws ClassCastException, and a null value from parseSeatNumber throws
         * NullPointerException.
         */
        public int compareByValue(String a, String b) {
            Integer value1 = parseSeatNumber(a);
            Integer value2 = parseSeatNumber(b);
            return value1.compareTo(value2);
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareByValue((String) o1, (String) o2);
        }
    }

    private void showNotification(String title, String message) {

        NotificationHelper notificationHelper = new NotificationHelper(this);
        Notifications.Builder builder = notificationHelper.buildNotification(title, message);
        // The id is fixed, so each call replaces the previous notification instead of adding
        // another.
        int id = 101;

        notificationHelper.getNotificationManager().notify(id, builder.build());
    }

    /**
     * The chatHistory parameter shadows the field. Bare chatHistory is the argument;
     * this.chatHistory is the field, holding the one or two cards being tested against it. Values
     * from parseSeatNumber wrap so that 1 can follow 13.
     */
    private void checkMeldAndPlace(String newCard, ArrayList<String> chatHistory, ImageView leftCard, ImageView rightCard, int seatPos) {
        if (!hasMatchingEnds(chatHistory)) {
            // With one card, a higher neighbour shows rightCard and a lower one shows leftCard. If
            // the argument ends at 7, a card of 8 goes right; if it starts at 5, a card of 4 goes
            // left. The prefixes must match unless the argument ends at 1.
            if (this.chatHistory.size() == 1) {
                String cardA = this.chatHistory.get(0);
                if (!parseSeatPrefix(chatHistory.get(0)).equals(parseSeatPrefix(cardA)) || parseSeatNumber(chatHistory.get(chatHistory.size() - 1)) == 1) {
                    // When the argument already ends at 1, it cannot grow at the high end, so only
                    // the left side is tried.
                    if (parseSeatPrefix(chatHistory.get(0)).equals(parseSeatPrefix(this.chatHistory.get(0))) && parseSeatNumber(chatHistory.get(chatHistory.size() - 1)) == 1) {
                        if (parseSeatNumber(chatHistory.get(0)).equals(parseSeatNumber(this.chatHistory.get(0)) + 1)) {
                            setCardSeatVisible(leftCard, true, seatPos);
                            return;
                        }
                        return;
                    }
                    return;
                } else if (parseSeatNumber(cardA) == 1) {
                    if (parseSeatNumber(chatHistory.get(chatHistory.size() - 1)) == 13) {
                        setCardSeatVisible(rightCard, true, seatPos);
                        return;
                    } else if (parseSeatNumber(chatHistory.get(0)) == 2) {
                        setCardSeatVisible(leftCard, true, seatPos);
                        return;
                    } else {
                        return;
                    }
                } else if (parseSeatNumber(chatHistory.get(chatHistory.size() - 1)).equals(parseSeatNumber(this.chatHistory.get(0)) - 1)) {
                    setCardSeatVisible(rightCard, true, seatPos);
                    return;
                } else if (parseSeatNumber(chatHistory.get(0)).equals(parseSeatNumber(this.chatHistory.get(0)) + 1)) {
                    setCardSeatVisible(leftCard, true, seatPos);
                    return;
                } else {
                    return;
                }
            } else if (this.chatHistory.size() == 2) {

                // With two cards, both must share a prefix with each other and with the argument's
                // first card, or this seat's ready state is cleared. If they match, field cards 8
                // and 9 go left of a run starting at 10, or right of a run ending at 7.
                ArrayList<String> sorted = sortHand(this.chatHistory, false);
                String card1 = sorted.get(0);
                String card2 = sorted.get(1);
                if (!parseSeatPrefix(card1).equals(parseSeatPrefix(card2)) || !parseSeatPrefix(chatHistory.get(0)).equals(parseSeatPrefix(card1))) {
                    if (seatPos == mySeat) {
                        flagReady = false;
                        bottomHit1Before.setVisibility(View.INVISIBLE);
                        bottomHit1After.setVisibility(View.GONE);
                    } else if (seatPos == leftSeat) {
                        bottomSlotActive = false;
                        drawPile.setVisibility(View.INVISIBLE);
                        bottomMarker.setVisibility(View.INVISIBLE);
                    } else if (seatPos == leftSeat2) {
                        secondSlotActive = false;
                        bottomSeatDot.setVisibility(View.INVISIBLE);
                        bottomMarker.setVisibility(View.INVISIBLE);
                    }

                    // After the seat's markers are cleared, statusText stays as it is while any
                    // tonk badge is visible; otherwise it is hidden below.
                    if (anyTonkBadgeVisible()) return;
                } else if (parseSeatNumber(chatHistory.get(chatHistory.size() - 1)) == 1) {
                    if (parseSeatNumber(chatHistory.get(0)).equals(parseSeatNumber(card2) + 1)) {
                        setCardSeatVisible(leftCard, true, seatPos);
                        return;
                    } else {
                        return;
                    }
                } else if (parseSeatNumber(card1) != 1) {
                    if (parseSeatNumber(chatHistory.get(0)).equals(parseSeatNumber(card2) + 1) && (
                            parseSeatNumber(card2) - parseSeatNumber(card1)) == 1) {
                        setCardSeatVisible(leftCard, true, seatPos);
                        return;
                    } else if (parseSeatNumber(chatHistory.get(chatHistory.size() - 1)).equals(parseSeatNumber(card1) - 1) &&
                            parseSeatNumber(card1) + 1 == parseSeatNumber(card2)) {
                        setCardSeatVisible(rightCard, true, seatPos);
                        return;
                    } else {
                        return;
                    }
                } else if (parseSeatNumber(chatHistory.get(chatHistory.size() - 1)) == 13) {
                    if (parseSeatNumber(card2) == 2) {
                        if (seatPos == mySeat) {
                            flagReady = false;
                            bottomHit1Before.setVisibility(View.INVISIBLE);
                            bottomHit1After.setVisibility(View.GONE);
                        } else if (seatPos == leftSeat) {
                            bottomSlotActive = false;
                            drawPile.setVisibility(View.INVISIBLE);
                            discardTarget.setVisibility(View.INVISIBLE);
                        } else if (seatPos == leftSeat2) {
                            secondSlotActive = false;
                            bottomSeatDot.setVisibility(View.INVISIBLE);
                            bottomMarker.setVisibility(View.INVISIBLE);
                        }

                        if (anyTonkBadgeVisible()) return;
                    } else {
                        setCardSeatVisible(rightCard, true, seatPos);
                        return;
                    }
                } else if ((parseSeatNumber(chatHistory.get(0)).equals(3) && (
                        parseSeatNumber(card2) - parseSeatNumber(card2)) == 1) ||
                        (parseSeatNumber(chatHistory.get(0)).equals(3) &&
                                parseSeatNumber(card2) == 2 &&
                                parseSeatNumber(card1) == 1)) {
                    setCardSeatVisible(leftCard, true, seatPos);
                    return;
                } else if (parseSeatNumber(chatHistory.get(chatHistory.size() - 1)) == 12 &&
                        parseSeatNumber(card2) != 2) {
                    setCardSeatVisible(rightCard, true, seatPos);
                    return;
                } else {
                    return;
                }
            } else {
                return;
            }
        } else if (this.chatHistory.size() == 1) {
            if (parseSeatNumber(chatHistory.get(chatHistory.size() - 1)).equals(parseSeatNumber(newCard))) {
                setCardSeatVisible(rightCard, true, seatPos);
                return;
            }
            return;
        } else {
            if (seatPos == mySeat) {
                flagReady = false;
                bottomHit1Before.setVisibility(View.INVISIBLE);
                bottomHit1After.setVisibility(View.GONE);
            } else if (seatPos == leftSeat) {
                bottomSlotActive = false;
                bottomHit1Before.setVisibility(View.INVISIBLE);
                bottomHit1After.setVisibility(View.INVISIBLE);
            } else if (seatPos == leftSeat2) {
                secondSlotActive = false;
                bottomHit1Before.setVisibility(View.INVISIBLE);
                bottomHit1After.setVisibility(View.INVISIBLE);
            }

            if (anyTonkBadgeVisible()) return;
        }
        this.statusText.setVisibility(View.GONE);
    }


    /**
     * With self true, a face-up card flies from the discard pile and shrinks to 60%. Otherwise a
     * card back flies from allInIcon. Either way, destination becomes visible only after
     * animDuration.
     */
    private void animateCardToView(final String cardStr, boolean self, final ImageView destination, final int seatPos) {

        try {
            if (self) {
                iconB.setBackgroundResource(getCardDrawable(cardStr));
                if (iconB.getAnimation() != null) {
                    iconB.clearAnimation();
                }
                iconB.setVisibility(View.VISIBLE);
                int[] locArr = new int[2];
                destination.getLocationInWindow(locArr);

                ScaleAnimation scale = new ScaleAnimation(1.0f, 0.6f, 1.0f, 0.6f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scale.setDuration(config.animDuration);
                scale.setFillAfter(false);
                float translationX = locArr[0] - config.getScreenX(btnCallTwo) - (config.screenWidth * 15 / 1280);
                float translationY = locArr[1] - config.getScreenY(btnCallTwo) - (config.screenHeight * 15 / 720);
                TranslateAnimation translate = new TranslateAnimation(0.0f, translationX, 0.0f, translationY);
                translate.setDuration(config.animDuration);
                translate.setFillAfter(false);
                AnimationSet set = new AnimationSet(true);
                set.addAnimation(scale);
                set.addAnimation(translate);
                iconB.startAnimation(set);

                if (gameListener != null) {
                    gameListener.playSingleCardThrowSound();
                }
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (iconB.getAnimation() != null) {
                                    iconB.clearAnimation();
                                }
                                iconB.setVisibility(View.GONE);

                                // The top discard is popped only if it equals cardStr, so a newer
                                // discard made during the flight stays on the pile.
                                if (discardHistory.size() > 0) {
                                    if (discardHistory.get(discardHistory.size() - 1).equals(cardStr)) {
                                        discardHistory.remove(discardHistory.size() - 1);
                                    }
                                    if (discardHistory.size() > 0) {
                                        String cardStr=discardHistory.get(discardHistory.size() - 1);
                                        btnCallTwo.setBackgroundResource(getCardDrawable(cardStr));
                                    }
                                } else {
                                    btnCallTwo.setBackgroundResource(R.drawable.card_bg);
                                }
                                destination.setVisibility(View.VISIBLE);

                                if (seatPos == leftSeat) {
                                    for (ImageView iv : bonusArray) {
                                        iv.setVisibility(View.GONE);
                                    }

                                    // The length guard caps the shown cards at 6 even when
                                    // handSize is larger.
                                    for (int idx = 0; idx <= handSize - 1; idx++) {
                                        if (idx < bonusArray.length) {
                                            bonusArray[idx].setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else if (seatPos == leftSeat2) {
                                    for (ImageView iv : bottomCards) {
                                        iv.setVisibility(View.GONE);
                                    }

                                    for (int idx = 0; idx <= bottomSeatCount - 1; idx++) {
                                        if (idx < bottomCards.length) {
                                            bottomCards[idx].setVisibility(View.VISIBLE);
                                        }
                                    }
                                }

                            }
                        });
                    }
                }, config.animDuration);
            } else {
                iconA.setBackgroundResource(R.drawable.back_card);
                if (iconA.getAnimation() != null) {
                    iconA.clearAnimation();
                }
                iconA.setVisibility(View.VISIBLE);

                ScaleAnimation scale = new ScaleAnimation(1.0f, 0.6f, 1.0f, 0.6f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scale.setDuration(config.animDuration);
                scale.setFillAfter(false);

                int[] locArr2 = new int[2];
                destination.getLocationInWindow(locArr2);
                TranslateAnimation translate = createSlideAnimation(0.0f, 0.0f, (float) (locArr2[0] - config.getScreenX(allInIcon) - (config.screenWidth * 15 / 1280)), (float) (locArr2[1] - config.getScreenY(allInIcon) - (config.screenHeight * 15 / 720)), config.animDuration);
                AnimationSet set2 = new AnimationSet(true);
                set2.addAnimation(scale);
                set2.addAnimation(translate);
                iconA.startAnimation(set2);

                if (gameListener != null) {
                    gameListener.playSingleCardThrowSound();
                }
                final Handler handler2 = new Handler();
                handler2.postDelayed(new Runnable() {
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (iconA.getAnimation() != null) {
                                    iconA.clearAnimation();
                                }
                                iconA.setVisibility(View.GONE);

                                destination.setVisibility(View.VISIBLE);

                                if (seatPos == leftSeat) {
                                    for (ImageView iv : bonusArray) {
                                        iv.setVisibility(View.GONE);
                                    }

                                    for (int idx = 0; idx <= handSize - 1; idx++) {
                                        if (idx < bonusArray.length) {
                                            bonusArray[idx].setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else if (seatPos == leftSeat2) {
                                    for (ImageView iv : bottomCards) {
                                        iv.setVisibility(View.GONE);
                                    }

                                    for (int idx = 0; idx <= bottomSeatCount - 1; idx++) {
                                        if (idx < bottomCards.length) {
                                            bottomCards[idx].setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        });
                    }
                }, config.animDuration);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty list leaves the previous bottomMelds untouched. Otherwise the list is copied in and
     * then replaced by the rotated or sorted result, so earlier references to the old list go
     * stale.
     */
    private void applySelection(ArrayList<String> selections) {
        if (selections.size() > 0) {
            bottomMelds.clear();
            bottomMelds.addAll(selections);
            bottomMelds = (containsOne(bottomMelds)
                    && hasBothSpecialCards(bottomMelds)) ? rotateHand(bottomMelds) : sortHand(bottomMelds, true);
            showBottomHand();
        }
    }


    /**
     * cardSetA is replaced before parsing. A missing key or a wrong type stops the remaining
     * fields, and "sp_card" is skipped if "card" fails. updatePlayerInfo still runs with the
     * partly filled player.
     */
    private void loadPlayerFromJson(JSONObject obj) {
        try {
            cardSetA = new SeatPlayer();
            cardSetA.setSeat(obj.getInt("seat"));
            cardSetA.setUserId(obj.getString("uid"));
            cardSetA.setName(obj.getString("name"));
            cardSetA.setKnockDots(obj.getInt("kdots"));
            cardSetA.setCardTotal(obj.getInt("cc"));
            cardSetA.setAvatarUrl(obj.getString("pp"));

            JSONArray cardArr = obj.getJSONArray("card");
            ArrayList<String> cards = new ArrayList<>();

            for (int i = 0; i < cardArr.length(); i++) {
                cards.add(cardArr.getString(i));
            }
            cardSetA.setCards(cards);
            updateHandCards(cardSetA.getCards());

            JSONArray spCardArr = obj.getJSONArray("sp_card");
            ArrayList<String> spCards = new ArrayList<>();

            for (int i = 0; i < spCardArr.length(); i++) {
                spCards.add(spCardArr.getString(i));
            }

            cardSetA.setSpecialCards(spCards);
            applySelection(cardSetA.getSpecialCards());

        } catch (Exception e) {
            e.printStackTrace();
        }
        updatePlayerInfo();
    }

    /**
     * All three rings get the same translucent fill, picked by isBottom, over a fully transparent
     * background, so only the pie sector is drawn.
     */
    private void setProgressRingStyle(boolean isBottom) {
        iv1.setForegroundColor(Color.parseColor(isBottom ? "#900046FF" : "#90FF0000"));
        iv1.setBackgroundColor(Color.parseColor("#00000000"));
        iv1.setPieStyle(true);

        iv2.setForegroundColor(Color.parseColor(isBottom ? "#900046FF" : "#90FF0000"));
        iv2.setBackgroundColor(Color.parseColor("#00000000"));
        iv2.setPieStyle(true);

        progressBottom.setForegroundColor(Color.parseColor(isBottom ? "#900046FF" : "#90FF0000"));
        progressBottom.setBackgroundColor(Color.parseColor("#00000000"));
        progressBottom.setPieStyle(true);
    }

    /**
     * position must be valid in both seatAvatars (6 slots) and handCards.
     */
    private void setHandCardBackground(boolean isFaceUp, int position) {
        if (isFaceUp) {
            seatAvatars[position].setBackgroundResource(getSplitCardDrawable(handCards.get(position)));
        } else {
            seatAvatars[position].setBackgroundResource(getCardDrawable(handCards.get(position)));
        }
    }

    /**
     * Clickability changes at once on the caller's thread, while visibility is posted to the UI
     * thread. canSkip is therefore read when the runnable runs, not at call time.
     */
    private void setSortButtonState(boolean enabled, final boolean visible) {
        sortButton.setClickable(enabled);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    sortButton.setVisibility(View.VISIBLE);
                    sortButton.setBackgroundResource(canSkip ? R.drawable.playing_btn_sort : R.drawable.playing_btn_sort1);
                } else {
                    sortButton.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Every dot is reset to empty first, then the first count dots are filled, never more than 5.
     * A count of zero or less leaves all empty. If dots has fewer entries, the exception is caught
     * and the dots already filled stay filled.
     */
    private void setDotIndicators(ImageView[] dots, int count) {
        try {
            for (ImageView dot : dots) {
                dot.setBackgroundResource(R.drawable.dot_empty);
            }
            for (int i = 0; i < count; i++) {
                if (i < 5) {
                    dots[i].setBackgroundResource(R.drawable.dot);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * INVISIBLE and GONE both count as not visible.
     */
    private boolean isEitherVisible(ImageView view1, ImageView view2) {
        return view1.getVisibility() == View.VISIBLE || view2.getVisibility() == View.VISIBLE;
    }

    /**
     * An empty hand returns true, since 0 matches equal a size of 0.
     */
    private boolean allCardsMatchRank(String targetCard, ArrayList<String> hand) {
        boolean result = false;
        int matchCount = 0;
        for (int i = 0; i < hand.size(); i++) {
            if (parseSeatNumber(hand.get(i)).equals(parseSeatNumber(targetCard))) {
                matchCount++;
            }
        }
        if (hand.size() == matchCount) {
            result = true;
        }
        return result;
    }

    /**
     * Only ranks 12 and 13 can match, each looking for the other. A hand of 0 or 1 card returns
     * true for rank 13 and false for anything else.
     */
    private boolean containsAdjacentRank(ArrayList<String> hand, int rank) {
        if (hand.size() > 1) {
            for (int i = 0; i < hand.size(); i++) {
                int value = parseSeatNumber(hand.get(i));
                if (rank == 13 ? value == 12 : rank == 12 && value == 13) return true;
            }
        } else if (rank == 13) {
            return true;
        }
        return false;
    }

    /**
     * Seats outside 3..6 fall back to seat 3's offset. On a 1280-wide screen seat 3 gives 599; at
     * 1920 it gives 898.
     */
    private int scaledYOffset(int seatIndex) {
        // Calculate scaled Y offset based on seat position
        if (seatIndex == 3)
            return config.screenWidth * 599 / 1280;
        if (seatIndex == 4)
            return config.screenWidth * 587 / 1280;
        if (seatIndex == 5)
            return config.screenWidth * 575 / 1280;
        if (seatIndex == 6)
            return config.screenWidth * 564 / 1280;
        return config.screenWidth * 599 / 1280;
    }

    /**
     * These are screen coordinates and include the status bar. A translation delta is only correct
     * when both of its ends are measured the same way.
     */
    private int getScreenY(ImageView missilesViewByPos) {
        int[] location = new int[2];
        missilesViewByPos.getLocationOnScreen(location);
        return location[1];
    }

    private void refreshSettingsUi() {
        scoreCounter.setText(PreferenceManager.formatCompact(PreferenceManager.getChips()));
        soundIcon.setBackgroundResource(PreferenceManager.getSound() ? R.drawable.icn_sound_on : R.drawable.icn_sound_off);
        vibrateIcon.setBackgroundResource(PreferenceManager.getVibrate() ? R.drawable.icn_vibrateon : R.drawable.icn_vibrate);
    }

    /**
     * Reveals are staggered 700 ms apart: index 0 runs at once and index 3 after 2100 ms. While
     * uiHandler is null, nothing is scheduled and the slot is never animated.
     */
    private void scheduleCardReveal(int index, final int slot) {
        if (infoText.getAnimation() != null)
            infoText.clearAnimation();

        infoText.setVisibility(View.INVISIBLE);

        if (uiHandler != null)
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    flyTileAToSeat(slot);
                }
            }, index *700);
    }

    /**
     * Both ends are narrowed to int, so they must fit in int range. With base 5000 and add 1200
     * the counter runs from 3800 to 5000 over one second.
     */
    private void animateScoreCount(long base, long add) {
        scoreCounter.setDecimalFormat(new DecimalFormat("###,###,###"))
                .setDuration(1000L)
                .animateBetween((int) (base - add), (int) base);
        scoreCounter.setListener(new CountAnimationTextView.CountListener() {
            @Override
            public void onStart(Object start) {

            }

            @Override
            public void onEnd(Object end) {
                scoreCounter.clearDecimalFormat();
                scoreCounter.setText(PreferenceManager.formatCompact(PreferenceManager.getChips()));
            }
        });
    }
}
