package com.renlatia.tonkpro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.support.constraint.Group;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.renlatia.Helper.PreferenceManager;
import com.renlatia.Helper.RoundProgress;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONArray;
import org.json.JSONObject;
import unnamed.BaseActivity;
import unnamed.GameConfig;
import unnamed.ImageOptions;
import unnamed.ImageRequests;
import unnamed.LoaderDialog;
import unnamed.SeatPlayer;
import unnamed.SoundManager;

public class GamePlaying extends BaseActivity  implements View.OnClickListener {

    TextView timerText;
    TextView infoText;
    TextView statusText;
    LoaderDialog callback;
    ImageView[] discardSlots;
    public static Handler uiHandler;

    GameConfig config = GameConfig.getInstance();
    int[] seatScores = new int[6];
    int[] cardY = new int[6];
    ImageView[] seatTwoCards;
    ImageView[] seatThreeCards;
    private ImageView[] bottomUserDots = new ImageView[5];
    ImageView[] seatAvatars = new ImageView[6];
    private ImageView[] bonusIcons = new ImageView[5];
    private ImageView[] bonusArray = new ImageView[6];
    private ImageView[] bottomDots = new ImageView[5];
    private ImageView[] bottomCards = new ImageView[6];
    boolean flagReady = false;
    int mySeat = -1;
    int leftSeat = -1;
    int leftSeat2 = -1;
    ArrayList<String> handCards = new ArrayList<>();
    int[] cardCounts = new int[6];
    boolean[] cardSelected = new boolean[6];
    int cardWidth2;
    int cardHeight;
    Timer delayTimer;
    boolean canSkip = true;
    float cardScale = 0;
    int pot = 0;
    int bets = 0;
    float remainingFraction = 0;
    float decrementStep = 0;
    private boolean cardPlayed = false;
    int handSize = 5;
    int bottomSeatCount = 5;
    ArrayList<String> cardsSeat0 = new ArrayList<>();
    ArrayList<String> leftSeat2Cards = new ArrayList<>();
    ArrayList<String> bottomMelds = new ArrayList<>();
    int currentSeat = -1;

    SoundManager gameListener;
    private TextView spreadText;
    private ImageView spreadHand;
    private ImageView boardImageRight;
    private ImageView knockButton;
    private Group spreadGroup;
    private ImageView bottomHit1Before;
    private TextView bonusLabel;
    private ImageView bonusIconA;
    private ImageView bonusIconB;
    private Group bonusGroup;
    private LinearLayout bonusLayout;
    private RoundProgress bottomUserProgress;
    private RoundProgress knockProgress;
    private RoundProgress progressBottom;
    private ImageView avatarFrameA;
    private ImageView avatarFrameB;
    private ImageView avatarFrameC;
    private SeatPlayer cardSetA;
    private SeatPlayer cardSetB;
    private SeatPlayer bottomPlayer;
    private AnimationDrawable cardAnimA;
    private AnimationDrawable cardAnimB;
    private AnimationDrawable cardAnimC;
    private Timer animTimer;
    private Animation alphaAnimation;
    private Animation moveAnim;

    /**
     * The cards are ordered by the integer from parseSeatNumber. Any argument that is not a String
     * throws ClassCastException.
     */
    public class CardComparator implements Comparator {
        public int compareByValue(String s1, String s2) {
            Integer val1 = parseSeatNumber(s1);
            Integer val2 = parseSeatNumber(s2);
            return val1.compareTo(val2);
        }

        @Override
        public int compare(Object a, Object b) {
            return compareByValue((String) a, (String) b);
        }
    }

    private void startTurn(String message) {
        try {
            // The previous turn's timer must be cancelled first. Otherwise two timers would both
            // drain remainingFraction and pot. This and the resets below run before the message is
            // parsed, so a bad message still leaves the old turn torn down.
            if (animTimer != null) { animTimer.cancel(); animTimer = null; }
            updatePickCard(false, false);
            setSortButtonState(true, true);
            cardPlayed = false;
            setProgressRingStyle(true);
            avatarFrameA.setBackgroundResource(R.drawable.turn_time_animation);
            // The cast needs turn_time_animation to be an animation list. Any other drawable
            // throws and is caught below, which skips the rest of the turn setup.
            cardAnimA = (AnimationDrawable) avatarFrameA.getBackground();

            avatarFrameB.setBackgroundResource(R.drawable.turn_time_animation);
            cardAnimB = (AnimationDrawable) avatarFrameB.getBackground();

            avatarFrameC.setBackgroundResource(R.drawable.turn_time_animation);
            cardAnimC = (AnimationDrawable) avatarFrameC.getBackground();

            bottomUserProgress.setVisibility(View.GONE);
            knockProgress.setVisibility(View.GONE);
            progressBottom.setVisibility(View.GONE);

            JSONObject root = new JSONObject(message);
            JSONObject data = root.getJSONObject("data");
            int seat = data.getInt("seat");
            for (int i = 0; i < cardSelected.length; i++)
                cardSelected[i] = false;
            // All three turn frames are stopped and hidden, so only the seat taking the turn shows
            // one.
            if (cardAnimA != null)
               if (cardAnimA.isRunning())
                   cardAnimA.stop();
            avatarFrameA.setVisibility(View.GONE);
            if (cardAnimB != null)
                if (cardAnimB.isRunning())
                    cardAnimB.stop();
            avatarFrameB.setVisibility(View.GONE);
            if (cardAnimC != null)
                if (cardAnimC.isRunning())
                    cardAnimC.stop();
            avatarFrameC.setVisibility(View.GONE);
            currentSeat = seat;
            if (seat == mySeat) {
                avatarFrameA.setVisibility(View.VISIBLE);
                cardAnimA.start();
                bottomUserProgress.setVisibility(View.VISIBLE);
                if (uiHandler != null) {
                    // onMyTurn runs 500 ms later, and only when uiHandler has been set.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run()
                        {
                            onMyTurn();
                        }
                    },500);
                }

                // When the app is in the background, the loader is dismissed and the player is
                // told by notification instead.
                if (!isAppForeground()) {
                    if (callback != null)
                        dismissCallback();
                    showNotification(getResources().getString(R.string.Its_your_turn));
                }
                if (gameListener != null)
                    gameListener.onTurnStarted();
                if (PreferenceManager.getVibrate()) {
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (v != null)
                        v.vibrate(500);
                }
            } else if (seat == leftSeat) {
                // Returning here also skips the countdown set up below, so no timer runs for this
                // turn.
                if (cardSetB == null)
                    return;
                knockButton.setEnabled(false);
                knockButton.setBackgroundResource(R.drawable.playing_btn_knock_disable);
                avatarFrameB.setVisibility(View.VISIBLE);
                cardAnimB.start();
                knockProgress.setVisibility(View.VISIBLE);
            } else if (seat == leftSeat2) {
                if (bottomPlayer == null)
                    return;
                knockButton.setEnabled(false);
                knockButton.setBackgroundResource(R.drawable.playing_btn_knock_disable);
                avatarFrameC.setVisibility(View.VISIBLE);
                cardAnimC.start();
                progressBottom.setVisibility(View.VISIBLE);
            }
            int tTime = data.getInt("tTime");
            int rTime = data.getInt("rTime");
            // tTime and rTime are in seconds. cardScale is the turn length in ms and decrementStep
            // is the share of the ring used per 100 ms tick. For example, tTime 30 gives 30000 ms,
            // a step of 1/300, and pot 30 seconds.
            cardScale = tTime * 1000;
            decrementStep = 1 / (cardScale / 100);
            pot = (int) (cardScale / 1000);
            bets = 0;
            remainingFraction = 1;
            // a turn already in progress starts with the elapsed part used up
            if (tTime != rTime) {
                // Each elapsed second is ten ticks. With tTime 30 and rTime 20, 100 steps are
                // taken off, so the ring starts near 0.667 and pot starts at 20.
                long diff = (tTime - rTime) * 10;
                for (int i = 0; i < diff; i++)
                    remainingFraction -= decrementStep;
                pot = rTime;
            }
            // ticks every 100 ms; every tenth tick is one second of turn time
            animTimer = new Timer();
            animTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    remainingFraction -= decrementStep;
                    // cancel only stops later runs. The rest of this run still counts the tick and
                    // pushes the final value to the rings.
                    if (remainingFraction <= 0 && animTimer != null) {
                        animTimer.cancel();
                        animTimer = null;
                    }
                    // bets counts ticks within the current second and pot counts the whole seconds
                    // left. The two must be reset together when a turn starts.
                    bets++;
                    if (bets >= 10) {
                        bets = 0;
                        pot--;
                        // After a card has been played, the pick-card controls are reset once a
                        // second or less is left.
                        if (cardPlayed && pot <= 1) {
                            cardPlayed = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updatePickCard(false, false);
                                }
                            });
                        }
                        // In the last ten seconds the ring style switches every second. The
                        // listener gets a tick while pot is 1 or more, and time-up from 0 on.
                        // Time-up repeats each second if the timer has not already cancelled
                        // itself.
                        if (pot <= 10) {
                            if (pot >= 1 && gameListener != null)
                                gameListener.onTimerTick();
                            if (pot <= 0 && gameListener != null)
                                gameListener.onTimeUp();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setProgressRingStyle(false);
                                }
                            });
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                                bottomUserProgress.setValue(remainingFraction);
                                knockProgress.setValue(remainingFraction);
                                progressBottom.setValue(remainingFraction);
                        }
                    });
                }
            }, 0, 100);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setRightHand(ArrayList<String>rightHand)
    {
        // An empty list leaves the seat's current cards as they are.
        if (rightHand.size() > 0) {
            cardsSeat0.clear();
            cardsSeat0.addAll(rightHand);
            // cardsSeat0 is replaced by the list the helper returns. A hand holding a one and both
            // special cards is rotated; any other hand is sorted.
            cardsSeat0 = (containsOne(cardsSeat0) && hasBothSpecialCards(cardsSeat0)) ? rotateHand(cardsSeat0) : sortHand(cardsSeat0, true);
            refreshHand();
        }
    }

    private void animateCardsToSeat(ArrayList<String> cards, int targetSeat) {
        final TranslateAnimation[] transAnim;
        final AnimationSet[] scaleAnim;
        Handler animHandler = null;
        Runnable animRunnable = null;

        // newX[0] is written without a check, so previousCards must hold at least one entry.
        ArrayList<Integer> previousCards = previousSeats(bottomSeatCount, cards.size());
        if (targetSeat == mySeat) {
            int[] newX = new int[previousCards.size()];
            if (discardSlots.length < bottomMelds.size() - 1) {
                newX[0] = getViewScreenX(discardSlots[bottomMelds.size() - 1]);
            } else {
                newX[0] = getViewScreenX(discardSlots[bottomMelds.size() - 2]);
            }
            // The gap is 30 px on a 1280-wide reference screen, using integer division. For
            // example, a 1920 width gives 45 px.
            int gap = config.screenWidth * 30 / 1280;
            newX[0] += gap;
            for (int i = 1; i < newX.length; i++) {
                newX[i] = newX[i - 1] + gap;
            }
            // The pivot is the card's top-left corner, so cards shrink toward that corner while
            // they fly.
            ScaleAnimation scaleAnim1 = new ScaleAnimation(1f, 0.4f, 1f, 0.4f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            scaleAnim1.setDuration(config.animDuration);
            // fillAfter is false, so the moving cards snap back when the animation ends. The
            // delayed runnable then redraws the target hand and resets the bottom row.
            scaleAnim1.setFillAfter(false);
            transAnim = new TranslateAnimation[previousCards.size()];
            scaleAnim = new AnimationSet[previousCards.size()];
            // The melds are appended only after the target x has been read from the old meld
            // count. Appending first would shift the target by the new cards.
            bottomMelds.addAll(cards);
            setDotIndicators(bottomUserDots, cardSetA.getKnockDots());
            for (int j = 0; j < previousCards.size(); j++) {
                scaleAnim[j] = new AnimationSet(false);
                scaleAnim[j].addAnimation(scaleAnim1);
                float xStart = newX[j] - getViewScreenX(bottomCards[previousCards.get(j)]);
                float yStart = getScreenY(bottomHit1Before) - getScreenY(bottomCards[previousCards.get(j)]);
                transAnim[j] = new TranslateAnimation(0, xStart, 0, yStart);
                transAnim[j].setDuration(config.animDuration);
                transAnim[j].setFillAfter(false);
                scaleAnim[j].addAnimation(transAnim[j]);
                scaleAnim[j].setFillAfter(false);
                bottomCards[previousCards.get(j)].startAnimation(scaleAnim[j]);
            }
            animHandler = new Handler();
            animRunnable = new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showBottomHand();
                            // All bottom cards are hidden, then only the first bottomSeatCount are
                            // shown again.
                            for (ImageView c : bottomCards)
                                c.setVisibility(View.GONE);
                            for (int i = 0; i < bottomSeatCount; i++)
                                bottomCards[i].setVisibility(View.VISIBLE);
                        }
                    });
                }
            };

        }
        else if (targetSeat == leftSeat) {
            int[] newX = new int[previousCards.size()];
            newX[0] = getViewScreenX(seatTwoCards[cardsSeat0.size() - 1]);
            int gap = config.screenWidth * 30 / 1280;
            newX[0] += gap;
            for (int i = 1; i < newX.length; i++) {
                newX[i] = newX[i - 1] + gap;
            }
            ScaleAnimation scaleAnim1 = new ScaleAnimation(1f, 0.6f, 1f, 0.6f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            scaleAnim1.setDuration(config.animDuration);
            scaleAnim1.setFillAfter(false);
            transAnim = new TranslateAnimation[previousCards.size()];
            scaleAnim = new AnimationSet[previousCards.size()];
            // Same order as above: the x position was read from cardsSeat0 before the new cards
            // were added.
            cardsSeat0.addAll(cards);
            setDotIndicators(bonusIcons, cardSetB.getKnockDots());
            for (int j = 0; j < previousCards.size(); j++) {
                scaleAnim[j] = new AnimationSet(false);
                scaleAnim[j].addAnimation(scaleAnim1);
                float xStart = newX[j] - getViewScreenX(bottomCards[previousCards.get(j)]);
                float yStart = getScreenY(seatTwoCards[0]) - getScreenY(bottomCards[previousCards.get(j)]);
                transAnim[j] = new TranslateAnimation(0, xStart, 0, yStart);
                transAnim[j].setDuration(config.animDuration);
                transAnim[j].setFillAfter(false);
                scaleAnim[j].addAnimation(transAnim[j]);
                scaleAnim[j].setFillAfter(false);
                bottomCards[previousCards.get(j)].startAnimation(scaleAnim[j]);
            }
            animHandler = new Handler();
            animRunnable = new Runnable() {
                @Override
                public void run() {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshHand();
                            for (ImageView c : bottomCards)
                                c.setVisibility(View.GONE);
                            for (int i = 0; i < bottomSeatCount; i++)
                                bottomCards[i].setVisibility(View.VISIBLE);
                        }
                    });
                }
            };

        }
        else if (targetSeat == leftSeat2) {
            int[] newX = new int[previousCards.size()];
            newX[0] = getViewScreenX(seatThreeCards[leftSeat2Cards.size() - 1]);
            int gap = config.screenWidth * 30 / 1280;
            newX[0] += gap;
            for (int i = 1; i < newX.length; i++) {
                // This seat lays cards leftward, so each later card sits one gap to the left of
                // the previous one.
                newX[i] = newX[i - 1] - gap;
            }
            ScaleAnimation scaleAnim1 = new ScaleAnimation(1f, 0.4f, 1f, 0.4f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            scaleAnim1.setDuration(config.animDuration);
            scaleAnim1.setFillAfter(false);
            transAnim = new TranslateAnimation[previousCards.size()];
            scaleAnim = new AnimationSet[previousCards.size()];
            leftSeat2Cards.addAll(cards);
            setDotIndicators(bottomDots, bottomPlayer.getKnockDots());
            for (int j = 0; j < previousCards.size(); j++) {
                scaleAnim[j] = new AnimationSet(false);
                scaleAnim[j].addAnimation(scaleAnim1);
                float xStart = newX[j] - getViewScreenX(bottomCards[previousCards.get(j)]);
                float yStart = getScreenY(seatThreeCards[0]) - getScreenY(bottomCards[previousCards.get(j)]);
                transAnim[j] = new TranslateAnimation(0, xStart, 0, yStart);
                transAnim[j].setDuration(config.animDuration);
                transAnim[j].setFillAfter(false);
                scaleAnim[j].addAnimation(transAnim[j]);
                scaleAnim[j].setFillAfter(false);
                bottomCards[previousCards.get(j)].startAnimation(scaleAnim[j]);
            }
            animHandler = new Handler();
            animRunnable = new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshSeatThreeMeld();
                            for (ImageView c : bottomCards)
                                c.setVisibility(View.GONE);
                            for (int i = 0; i < bottomSeatCount; i++)
                                bottomCards[i].setVisibility(View.VISIBLE);
                        }
                    });
                }
            };
        }
        else {
            // An unknown seat changes no list and posts nothing. animHandler would still be null
            // here.
            return;
        }
        // The redraw is timed to the animation length, so it happens as the cards arrive. The
        // Handler is bound to the calling thread's Looper.
        animHandler.postDelayed(animRunnable, config.animDuration);
    }

    /**
     * Reads seat, uid, name, kdots, cc, pp, card and sp_card in that order. A JSON failure leaves
     * the fields read so far and skips the rest.
     */
    private void loadLeftPlayer(JSONObject playerData) {
        try {
            bottomPlayer = new SeatPlayer();
            bottomPlayer.setSeat(playerData.getInt("seat"));
            bottomPlayer.setUid(playerData.getString("uid"));
            bottomPlayer.setName(playerData.getString("name"));
            bottomPlayer.setKnockDots(playerData.getInt("kdots"));
            bottomPlayer.setCardCount(playerData.getInt("cc"));
            bottomPlayer.setProfilePic(playerData.getString("pp"));
            JSONArray cardsArray = playerData.getJSONArray("card");
            ArrayList<String> cardList = new ArrayList<>();
            for (int j = 0; j < cardsArray.length(); j++)
                cardList.add(cardsArray.getString(j));
            bottomPlayer.setCards(cardList);
            JSONArray specialCards = playerData.getJSONArray("sp_card");
            ArrayList<String> specialList = new ArrayList<>();
            for (int j = 0; j < specialCards.length(); j++)
                specialList.add(specialCards.getString(j));
            bottomPlayer.setSpreadCards(specialList);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // An empty uid leaves the seat views untouched.
        if (!bottomPlayer.getUid().isEmpty()) {
            refreshPlayerViews();
        }
    }

    private void showSpread(boolean visible) {
        // A running animation is cleared before any restart, so animations never stack on the
        // board image.
        if (boardImageRight.getAnimation() != null)
            boardImageRight.clearAnimation();
        if (visible) {
            boardImageRight.setVisibility(View.VISIBLE);
            boardImageRight.startAnimation(alphaAnimation);

            spreadGroup = findViewById(R.id.group_spread);
            spreadText = findViewById(R.id.txt_spread);
            spreadHand = findViewById(R.id.spreadhand);
            spreadGroup.setVisibility(View.VISIBLE);
            spreadHand.startAnimation(moveAnim);
        } else {
            boardImageRight.setVisibility(View.GONE);
            // The spread group stays up while any tonk badge is still visible.
            if (!anyTonkBadgeVisible()) {
                if (spreadHand.getAnimation() != null)
                    spreadHand.clearAnimation();
                spreadGroup.setVisibility(View.GONE);
            }
            // The knock button is enabled only when the spread is hidden and the bottom player has
            // no knock dots. Every other path falls through and disables it.
            if (cardSetA != null)
               if (cardSetA.getKnockDots() == 0) {
                    knockButton.setEnabled(true);
                    knockButton.setBackgroundResource(R.drawable.playing_btn_knock);
                    GameConfig.log("<<<<<<<<<< playingBtnKnock showGreenBoarderAnimation ");
                    return;
                }
        }
        knockButton.setEnabled(false);
        knockButton.setBackgroundResource(R.drawable.playing_btn_knock_disable);
    }

    private int scaleHeight(int baseHeight) {
        // The height is scaled from a 720-high reference screen. For example, 100 on a 1080-high
        // screen gives 150.
        return config.screenHeight * baseHeight / 720;
    }

    private void refreshOpponentView() {
        bonusLabel.setText(PreferenceManager.firstWord(cardSetB.getName()));
        bonusIconB.setBackgroundResource(R.drawable.avatar_ring);
        ImageRequests.with(this)
                .load(PreferenceManager.toAbsoluteUrl(cardSetB.getProfilePic()))
                .apply(ImageOptions.placeholderOf(R.drawable.default_profile))
                .apply(ImageOptions.errorOf(R.drawable.default_profile))
                .apply(ImageOptions.circleCrop())
                .into(bonusIconA);
        if (config.currentTable.getType().equalsIgnoreCase("knock")) {
            bonusGroup.setVisibility(View.VISIBLE);
            for (ImageView d : bonusIcons)
                d.setBackgroundResource(R.drawable.dot_empty);
            // kdots may not exceed five, the length of bonusIcons.
            for (int i = 0; i < cardSetB.getKnockDots(); i++)
                bonusIcons[i].setBackgroundResource(R.drawable.dot);
        }
        if (config.currentTable != null)
            if (config.currentTable.getMode().equalsIgnoreCase(config.openHandMode)) {
                // In open-hand mode the card count sets handSize. It may not exceed six, the
                // length of bonusArray.
                handSize = cardSetB.getCardCount();
                bonusLayout.setVisibility(View.VISIBLE);
                for (ImageView a : bonusArray)
                    a.setVisibility(View.GONE);
                for (int i = 0; i < handSize; i++)
                    bonusArray[i].setVisibility(View.VISIBLE);
                setRightHand(cardSetB.getCards());
            }
    }

    private void updateSeatCards(int seat, int cardCount) {
        if (seat == mySeat) {
            for (ImageView v : seatAvatars) {
                if (v.getAnimation() != null)
                    v.clearAnimation();
                v.setVisibility(View.GONE);
            }
            // The first card has no margin and every later card overlaps the one before it by 65
            // reference px.
            int gap = scaleByWidth(-65);
            if (handCards.size() > 0) {
                cardCounts[0] = scaleByWidth(0);
                for (int i = 1; i < cardCounts.length; i++)
                    cardCounts[i] = gap;
                // This sorts handCards as a side effect. The seat's cards are still drawn face
                // down.
                handCards = sortHand(handCards, canSkip);
                // cardCount may not exceed six, the number of seat views.
                for (int i = 0; i < cardCount; i++) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(cardWidth2, cardHeight);
                    lp.leftMargin = cardCounts[i];
                    lp.topMargin = 0;
                    seatAvatars[i].setLayoutParams(lp);
                    seatAvatars[i].setVisibility(View.VISIBLE);
                    seatAvatars[i].setBackgroundResource(R.drawable.back_card);
                }
            }
        } else if (seat == leftSeat) {
            // INVISIBLE keeps each hidden card's layout space, unlike GONE used for the local
            // seat.
            for (ImageView d : bonusArray)
                d.setVisibility(View.INVISIBLE);
            for (int i = 0; i < cardCount; i++)
                bonusArray[i].setVisibility(View.VISIBLE);
        } else if (seat == leftSeat2) {
            for (ImageView d : bottomCards)
                d.setVisibility(View.INVISIBLE);
            for (int i = 0; i < cardCount; i++)
                bottomCards[i].setVisibility(View.VISIBLE);
        }
    }

    private void showNotification(String message) {
        try {
            // On Android O and later the notification goes through postChannelNotification. Older
            // versions build it here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                postChannelNotification(getResources().getString(R.string.app_name), message);
            else {
                Intent resultIntent = new Intent(this, GamePlaying.class);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                // Tapping the notification brings this activity forward with ReloadData set.
                resultIntent.putExtra("ReloadData", true);
                PendingIntent resultPending = PendingIntent.getActivity(this, 0, resultIntent, 0);
                Notification n = buildNotification(this, getResources().getString(R.string.app_name), message, resultPending);
                n.flags |= Notification.FLAG_AUTO_CANCEL;
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (notificationManager != null)
                    notificationManager.notify(0, n);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setLeftHand(ArrayList<String> meldCards) {
        // An empty list keeps the current cards. Otherwise the same rotate-or-sort rule as
        // setRightHand applies.
        if (meldCards.size() > 0) {
            leftSeat2Cards.clear();
            leftSeat2Cards.addAll(meldCards);
            leftSeat2Cards = (containsOne(leftSeat2Cards) && hasBothSpecialCards(leftSeat2Cards)) ? rotateHand(leftSeat2Cards) : sortHand(leftSeat2Cards, true);
            refreshSeatThreeMeld();
        }
    }
}
