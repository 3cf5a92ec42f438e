package com.renlatia.tonkpro;

import android.animation.ObjectAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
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

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.GameConfig;
import unnamed.ImageOptions;
import unnamed.ImageRequests;
import unnamed.LoaderDialog;
import unnamed.SeatPlayer;
import unnamed.SoundManager;

public class GamePlaying extends BaseActivity implements View.OnClickListener {

    public static Handler uiHandler;
    Timer roundTimer;
    Timer botTurnTimer;
    Timer delayTimer;
    private ImageView boardImageLeft;
    private ImageView boardImageCenter;
    private ImageView boardImageRight;
    private ImageView knockButton;
    private ConstraintLayout knockLayout;
    private TextView closeButton;
    private TextView statusText;
    private ImageView drawPile;
    private LinearLayout bottomSeatLayout;
    private ImageView firstTileRow;
    private ImageView btnSlotThree;
    private LinearLayout bottomSeatLayout3;
    private ImageView bottomSeatIcon;
    private ImageView bottomSeatDot;
    SoundManager gameListener;
    private ImageView avatarImageA;
    private ImageView avatarImageB;
    private TextView inviteLabelD;
    private ImageView avatarImage;
    private ImageView avatarRing2;
    private Group inviteGroupC;
    private LinearLayout bottomSeatLayout2;
    private ImageView allInIcon;
    private TextView cardCountText;
    private LinearLayout bottomSlotCardsView;
    private ImageView bottomMarker;
    private ImageView btnLeftSlot;
    private LinearLayout bottomInviteCardsView;
    private ImageView btnRightSlot;
    private ImageView bottomHit1Before;
    private LinearLayout bottomHandLayout;
    private ImageView bottomHit1After;
    private ImageView bottomHit2Before;
    private LinearLayout bottomHandLayout2;
    private ImageView bottomDot;
    private TextView bottomUsername;
    private ImageView bottomUserAvatar;
    private ImageView bottomUserRing;
    private Group bottomUserDotGroup;
    private TextView inviteLabelA;
    private ImageView avatarView;
    private ImageView avatarRing;
    private Group bonusGroup;
    private LinearLayout bonusLayout;
    LoaderDialog callback;
    private TextView chipLabelC;
    private ImageView chipIconE;
    private ImageView autoWinImage;
    private ImageView chipIconG;
    private ImageView chipIconH;
    private ImageView chipIconI;
    private ImageView chipIconJ;
    private ImageView chipIconK;
    private ImageView chipIconL;
    private ImageView btnCallTwo;
    private ImageView callOneIndicator;
    private ImageView callTwoIndicator;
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
    private ImageView hammerView;
    private AnimationDrawable hammerAnim;
    private Animation flipAnim;
    private TextView bottomChat;
    private TextView seatInfoText;
    TextView infoText;
    TextView bottomUserBoot;
    TextView winLabel;
    ImageView[] seatCardViews;
    int gameState;
    GameConfig config = GameConfig.getInstance();
    /**
     * Five entries, one per knock dot shown for the bottom user.
     */
    private ImageView[] bottomUserDots = new ImageView[5];
    /**
     * Six entries, one per card in the hand. bonusArray and bottomCards must match this length.
     */
    ImageView[] seatAvatars = new ImageView[6];
    ImageView[] emojiIcons = new ImageView[4];
    private ImageView[] bonusIcons = new ImageView[5];
    private ImageView[] bonusArray = new ImageView[6];
    private ImageView[] bottomDots = new ImageView[5];
    private ImageView[] bottomCards = new ImageView[6];
    private boolean[] flagsArray = new boolean[3];
    int leftSeat = -1;
    int turnCount = 0;
    ArrayList<String> handCards = new ArrayList<>();
    /**
     * One flag per hand slot, so it has the same length as seatAvatars.
     */
    boolean[] cardSelected = new boolean[6];
    boolean canSkip = true;
    ArrayList<String> chatHistory = new ArrayList<>();
    ArrayList<String> discardHistory = new ArrayList<>();
    private boolean canPickFromDiscard = false;
    /**
     * Put back to 52 by resetTable at the start of each round.
     */
    int deckSize = 52;
    boolean hasCards = false;
    /**
     * handSize, bottomSeatCount and minSeats are all put back to 5 by resetTable.
     */
    int handSize = 5;
    int bottomSeatCount = 5;
    int minSeats = 5;
    ArrayList<String> cardsSeat0 = new ArrayList<>();
    ArrayList<String> cardsSeat1 = new ArrayList<>();
    ArrayList<String> cardsSeat2 = new ArrayList<>();
    ArrayList<String> bottomInviteCards = new ArrayList<>();
    ArrayList<String> bottomMelds = new ArrayList<>();
    ArrayList<String> cardsSeat5 = new ArrayList<>();
    /**
     * -1 means no seat is current, and resetTable sets it back to this value.
     */
    int currentSeat = -1;

    public class CardComparator implements Comparator {

        /**
         * Cards are ordered by the integer parseSeatNumber returns for them.
         */
        public int compareByValue(String a, String b) {
            Integer aVal = parseSeatNumber(a);
            Integer bVal = parseSeatNumber(b);
            return aVal.compareTo(bVal);
        }

        @Override
        public int compare(Object a, Object b) {
            // A raw Comparator is used, so any non-String element throws ClassCastException.
            return compareByValue((String) a, (String) b);
        }
    }

    private void showHammerAndKick(String json) {
        // Clears the pick indicators before the JSON is parsed, so they are hidden even when
        // parsing fails.
        updatePickCard(false, false);
        try {
            JSONObject root = new JSONObject(json);
            JSONObject data = root.getJSONObject("data");
            // A missing "kSeat" throws, and the catch below skips the whole animation.
            final int seat = data.getInt("kSeat");
            hammerView.setVisibility(View.VISIBLE);
            hammerView.setBackgroundResource(R.drawable.hammer_anim);
            hammerAnim = (AnimationDrawable) hammerView.getBackground();
            // Stopping before starting makes a repeat kick replay the hammer frames from the first
            // one.
            if (hammerAnim != null && hammerAnim.isRunning()) {
                hammerAnim.stop();
            }
            if (hammerAnim != null) {
                hammerAnim.start();
            }
            if (gameListener != null) {
                gameListener.playHammerSound();
            }
            if (uiHandler != null) {
                // Shake the table views when the hammer lands
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ObjectAnimator anim1 = ObjectAnimator.ofFloat(boardImageLeft, "translationX", new float[]{0, 25, -25, 25, -25, 15, -15, 6, -6, 0});
                        anim1.setDuration(1000).start();
                        ObjectAnimator anim2 = ObjectAnimator.ofFloat(allInIcon, "translationX", new float[]{0, 25, -25, 25, -25, 15, -15, 6, -6, 0});
                        anim2.setDuration(1000).start();
                        ObjectAnimator anim3 = ObjectAnimator.ofFloat(cardCountText, "translationX", new float[]{0, 25, -25, 25, -25, 15, -15, 6, -6, 0});
                        anim3.setDuration(1000).start();
                        ObjectAnimator anim4 = ObjectAnimator.ofFloat(btnCallTwo, "translationX", new float[]{0, 25, -25, 25, -25, 15, -15, 6, -6, 0});
                        anim4.setDuration(1000).start();
                        ObjectAnimator anim5 = ObjectAnimator.ofFloat(boardImageCenter, "translationX", new float[]{0, 25, -25, 25, -25, 15, -15, 6, -6, 0});
                        anim5.setDuration(1000).start();
                        ObjectAnimator anim6 = ObjectAnimator.ofFloat(allInIcon, "translationX", new float[]{0, 25, -25, 25, -25, 15, -15, 6, -6, 0});
                        anim6.setDuration(1000).start();
                        ObjectAnimator anim7 = ObjectAnimator.ofFloat(cardCountText, "translationX", new float[]{0, 25, -25, 25, -25, 15, -15, 6, -6, 0});
                        anim7.setDuration(1000).start();
                        ObjectAnimator anim8 = ObjectAnimator.ofFloat(btnCallTwo, "translationX", new float[]{0, 25, -25, 25, -25, 15, -15, 6, -6, 0});
                        anim8.setDuration(1000).start();
                    }
                }, 500);
            }
            if (uiHandler != null) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hammerView.setBackgroundResource(0);
                                hammerAnim = null;
                                hammerView.setVisibility(View.GONE);
                                animateCardToSeat(seat);
                            }
                        });
                    }
                }, 1550);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateHandCards(ArrayList<String> cards) {
        // An empty list is ignored and the previous hand is kept.
        if (cards.size() > 0) {
            handCards.clear();
            handCards.addAll(cards);
            // sortHand may return a different list, so handCards is reassigned rather than sorted
            // in place.
            handCards = sortHand(handCards, true);
            // seatAvatars holds 6 views, so a hand larger than 6 cards throws here.
            for (int i = 0; i < handCards.size(); i++) {
                seatAvatars[i].setBackgroundResource(getDrawableIdPlain(handCards.get(i)));
            }
            // Cards are made visible and laid out only when this user is the one named by the
            // table info.
            if (config.tableInfo != null && config.tableInfo.getUserId().equalsIgnoreCase(config.myUserId)) {
                for (int i = 0; i < handCards.size(); i++) {
                    seatAvatars[i].setVisibility(View.VISIBLE);
                }
                layoutHand(0, false);
            }
            // With no table info the knock layout keeps its current visibility.
            if (config.tableInfo != null) {
                if (config.tableInfo.getGameMode().equalsIgnoreCase("knock")) {
                    knockLayout.setVisibility(View.VISIBLE);
                } else {
                    knockLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    private void parseSeatPlayer(JSONObject obj) {
        try {
            // cardSetB is replaced before parsing, so a missing key leaves it holding only the
            // fields set before the failure.
            cardSetB = new SeatPlayer();
            cardSetB.setSeat(obj.getInt("seat"));
            cardSetB.setUid(obj.getString("uid"));
            cardSetB.setName(obj.getString("name"));
            cardSetB.setKnockDots(obj.getInt("kdots"));
            cardSetB.setCardCount(obj.getInt("cc"));
            cardSetB.setProfilePic(obj.getString("pp"));
            JSONArray cards = obj.getJSONArray("card");
            ArrayList<String> cardList = new ArrayList<>();
            for (int i = 0; i < cards.length(); i++) {
                cardList.add(cards.getString(i));
            }
            cardSetB.setCards(cardList);
            JSONArray spCards = obj.getJSONArray("sp_card");
            ArrayList<String> spCardList = new ArrayList<>();
            for (int i = 0; i < spCards.length(); i++) {
                spCardList.add(spCards.getString(i));
            }
            cardSetB.setSpecialCards(spCardList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The opponent view is refreshed only when a non-empty uid was parsed.
        if (!cardSetB.getUid().equals("")) {
            refreshOpponentView();
        }
    }

    private void resetTable(boolean isMatchEnd) {
        // Timers are cancelled before any state is cleared, so no scheduled task runs against a
        // half-reset table. A cancelled Timer cannot be rescheduled, so each one is nulled so that
        // a new one gets created.
        if (animTimer != null) {
            animTimer.cancel();
            animTimer = null;
        }
        if (roundTimer != null) {
            roundTimer.cancel();
            roundTimer = null;
        }
        if (botTurnTimer != null) {
            botTurnTimer.cancel();
            botTurnTimer = null;
        }
        if (delayTimer != null) {
            delayTimer.cancel();
            delayTimer = null;
        }
        int i;
        // A match end also empties the opponent seats and table info. A plain round reset keeps
        // the players and only clears cards and turn state.
        if (isMatchEnd) {
            config.tableInfo = null;
            cardSetB = null;
            bottomPlayer = null;
            cardSetA = null;
            bottomUserDotGroup.setVisibility(View.INVISIBLE);
            inviteLabelA.setText(getResources().getString(R.string.INVITE));
            avatarRing.setBackgroundResource(R.drawable.invite_userring);
            avatarView.setImageResource(0);
            avatarView.setBackgroundResource(R.drawable.invite_tbl);
            bonusGroup.setVisibility(View.INVISIBLE);
            bonusLayout.setVisibility(View.INVISIBLE);
            if (cardAnimB != null && cardAnimB.isRunning()) {
                cardAnimB.stop();
            }
            avatarFrameB.setVisibility(View.GONE);
            knockProgress.setVisibility(View.GONE);
            inviteLabelD.setText(getResources().getString(R.string.INVITE));
            avatarRing2.setBackgroundResource(R.drawable.invite_userring);
            avatarImage.setImageResource(0);
            avatarImage.setBackgroundResource(R.drawable.invite_tbl);
            inviteGroupC.setVisibility(View.INVISIBLE);
            bottomSeatLayout2.setVisibility(View.INVISIBLE);
            if (cardAnimC != null && cardAnimC.isRunning()) {
                cardAnimC.stop();
            }
            avatarFrameC.setVisibility(View.GONE);
            progressBottom.setVisibility(View.GONE);
            chipLabelC.setVisibility(View.GONE);
            seatInfoText.setVisibility(View.GONE);
            bottomChat.setVisibility(View.GONE);
        }
        knockLayout.setVisibility(View.GONE);
        currentSeat = -1;
        avatarImageA.setBackgroundResource(0);
        avatarImageA.setImageResource(0);
        avatarImageB.setBackgroundResource(0);
        avatarImageB.setImageResource(0);
        if (cardAnimA != null && cardAnimA.isRunning()) {
            cardAnimA.stop();
        }
        if (cardAnimB != null && cardAnimB.isRunning()) {
            cardAnimB.stop();
        }
        if (cardAnimC != null && cardAnimC.isRunning()) {
            cardAnimC.stop();
        }
        avatarFrameA.setVisibility(View.GONE);
        avatarFrameB.setVisibility(View.GONE);
        avatarFrameC.setVisibility(View.GONE);
        bottomUserProgress.setVisibility(View.GONE);
        knockProgress.setVisibility(View.GONE);
        progressBottom.setVisibility(View.GONE);
        firstTileRow.setVisibility(View.INVISIBLE);
        bottomSeatIcon.setVisibility(View.INVISIBLE);
        drawPile.setVisibility(View.INVISIBLE);
        btnSlotThree.setVisibility(View.INVISIBLE);
        bottomMarker.setVisibility(View.INVISIBLE);
        btnRightSlot.setVisibility(View.INVISIBLE);
        bottomSeatDot.setVisibility(View.INVISIBLE);
        btnLeftSlot.setVisibility(View.INVISIBLE);
        bottomHit1After.setVisibility(View.GONE);
        bottomDot.setVisibility(View.GONE);
        bottomHit1Before.setVisibility(View.GONE);
        bottomHit2Before.setVisibility(View.GONE);
        cardsSeat0.clear();
        cardsSeat1.clear();
        cardsSeat2.clear();
        bottomInviteCards.clear();
        bottomMelds.clear();
        cardsSeat5.clear();
        bottomSeatLayout.removeAllViews();
        bottomSeatLayout3.removeAllViews();
        bottomSlotCardsView.removeAllViews();
        bottomInviteCardsView.removeAllViews();
        bottomHandLayout.removeAllViews();
        bottomHandLayout2.removeAllViews();
        hasCards = false;
        handSize = 5;
        bottomSeatCount = 5;
        minSeats = 5;
        closeButton.setText("");
        closeButton.setVisibility(View.GONE);
        setSortButtonState(false, false);
        knockButton.setEnabled(false);
        knockButton.setBackgroundResource(R.drawable.playing_btn_knock_disable);
        hideOverlay();
        deckSize = 52;
        showScore(deckSize);
        allInIcon.setBackgroundResource(R.drawable.cardsbunch1);
        // Besides hiding the indicators, this also recomputes canPickFromDiscard.
        updatePickCard(false, false);
        boardImageRight.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        discardHistory.clear();
        handCards.clear();
        chatHistory.clear();
        resetBoard();
        for (i = 0; i < cardSelected.length; i++) {
            cardSelected[i] = false;
        }
        for (i = 0; i < flagsArray.length; i++) {
            flagsArray[i] = false;
        }
        // seatAvatars, bonusArray and bottomCards are walked with one index, so all three must
        // keep the same length (6).
        for (i = 0; i < seatAvatars.length; i++) {
            if (seatAvatars[i].getAnimation() != null) {
                seatAvatars[i].clearAnimation();
            }
            seatAvatars[i].setVisibility(View.INVISIBLE);
            bonusArray[i].setVisibility(View.INVISIBLE);
            bottomCards[i].setVisibility(View.INVISIBLE);
            bonusArray[i].setBackgroundResource(R.drawable.back_card);
            bottomCards[i].setBackgroundResource(R.drawable.back_card);
        }
        callOneIndicator.setVisibility(View.GONE);
        callTwoIndicator.setVisibility(View.GONE);
        btnCallTwo.setBackgroundResource(R.drawable.card_bg);
        // bottomUserDots, bonusIcons and bottomDots share this index and must each hold 5 entries.
        for (i = 0; i < bottomUserDots.length; i++) {
            bottomUserDots[i].setBackgroundResource(R.drawable.dot_empty);
            bonusIcons[i].setBackgroundResource(R.drawable.dot_empty);
            bottomDots[i].setBackgroundResource(R.drawable.dot_empty);
        }
        chipIconE.setVisibility(View.INVISIBLE);
        autoWinImage.setVisibility(View.INVISIBLE);
        chipIconG.setVisibility(View.INVISIBLE);
        chipIconH.setVisibility(View.INVISIBLE);
        chipIconI.setVisibility(View.INVISIBLE);
        chipIconJ.setVisibility(View.INVISIBLE);
        chipIconK.setVisibility(View.INVISIBLE);
        chipIconL.setVisibility(View.INVISIBLE);
        canSkip = true;
    }

    private void updatePickCard(boolean canPick, boolean animate) {
        if (canPick) {
            if (callOneIndicator.getAnimation() != null) {
                callOneIndicator.clearAnimation();
            }
            if (callTwoIndicator.getAnimation() != null) {
                callTwoIndicator.clearAnimation();
            }
            callOneIndicator.setVisibility(View.GONE);
            callTwoIndicator.setVisibility(View.GONE);
            // When animate is false both indicators stay hidden even though picking is allowed.
            if (animate) {
                callTwoIndicator.setVisibility(View.VISIBLE);
                callTwoIndicator.startAnimation(flipAnim);
            }
        } else {
            if (callOneIndicator.getAnimation() != null) {
                callOneIndicator.clearAnimation();
            }
            callOneIndicator.setVisibility(View.GONE);
            if (callTwoIndicator.getAnimation() != null) {
                callTwoIndicator.clearAnimation();
            }
            callTwoIndicator.setVisibility(View.GONE);
        }
        // Always recomputed, whatever the arguments: true only when exactly one player is active.
        canPickFromDiscard = countActivePlayers() == 1;
    }

    private boolean hasSetOfSize(ArrayList<String> cards, int type) {
        // Zero or one card always counts as a match.
        if (cards.size() <= 1) {
            return true;
        }
        for (int i = 0; i < cards.size(); i++) {
            int val = parseSeatNumber(cards.get(i));
            // Type 2 looks for a parsed value of 3 and type 3 for a value of 2. Any other type
            // returns false once there are two or more cards.
            if (type == 2) {
                if (val == 3) {
                    return true;
                }
            } else if (type == 3 && val == 2) {
                return true;
            }
        }
        return false;
    }

    private ArrayList<Integer> previousSeats(int startSeat, int count) {
        ArrayList<Integer> result = new ArrayList<>();
        // Counts down from startSeat - 1 without wrapping. For example, startSeat 3 with count 5
        // gives [2, 1, 0], and startSeat 0 gives an empty list.
        for (int i = startSeat - 1; i >= 0 && result.size() < count; i--) {
            result.add(i);
        }
        return result;
    }

    private void updatePlayerInfo() {
        // Requires cardSetA and config.tableInfo to be set.
        bottomUsername.setText(PreferenceManager.formatName(cardSetA.getName()));
        bottomUserRing.setBackgroundResource(R.drawable.avatar_ring);
        ImageRequests.with(this).load(PreferenceManager.getAvatarUrl(cardSetA.getProfilePic())).apply(ImageOptions.placeholderOf(R.drawable.default_profile)).apply(ImageOptions.errorOf(R.drawable.default_profile)).apply(ImageOptions.defaultOptions()).into(bottomUserAvatar);
        if (config.tableInfo.getGameMode().equalsIgnoreCase("knock")) {
            bottomUserDotGroup.setVisibility(View.VISIBLE);
            // All dots are cleared first so that a lower count than before is shown correctly.
            for (ImageView dot : bottomUserDots) {
                dot.setBackgroundResource(R.drawable.dot_empty);
            }
            // A knock-dot count above 5 overruns bottomUserDots.
            for (int i = 0; i < cardSetA.getKnockDots(); i++) {
                bottomUserDots[i].setBackgroundResource(R.drawable.dot);
            }
        }
    }

    private void showScore(int score) {
        // A negative score blanks the counter, while 0 is shown as "0".
        if (score < 0) {
            cardCountText.setText("");
        } else {
            cardCountText.setText(String.valueOf(score));
        }
    }

    private void animateCardToDiscard(ImageView cardView) {
        // Pivot type 1 is Animation.RELATIVE_TO_SELF, so 0.5f scales around the card's centre. The
        // rotation below uses the same pivot.
        ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 0.7f, 1.0f, 0.7f, 1, 0.5f, 1, 0.5f);
        scaleAnim.setDuration(config.animDuration);
        // Fill-after is off, so the card snaps back when the animation ends. avatarImageB is
        // hidden in the delayed step so that the snap-back is not seen.
        scaleAnim.setFillAfter(false);
        // Offsets are scaled from a 1280x720 reference layout
        float toX = config.getViewX(btnCallTwo) - getViewScreenX(cardView) - (config.screenWidth * 15 / 1280);
        float toY = config.getViewY(btnCallTwo) - getScreenY(cardView) - (config.screenHeight * 15 / 720);
        TranslateAnimation transAnim = new TranslateAnimation(0.0f, toX, 0.0f, toY);
        transAnim.setDuration(config.animDuration);
        transAnim.setFillAfter(false);
        RotateAnimation rotateAnim = new RotateAnimation(0.0f, 360.0f, 1, 0.5f, 1, 0.5f);
        rotateAnim.setDuration(config.animDuration);
        rotateAnim.setFillAfter(false);
        // Passing true makes the rotate, scale and translate share one interpolator, so all three
        // finish together.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(rotateAnim);
        set.addAnimation(scaleAnim);
        set.addAnimation(transAnim);
        cardView.startAnimation(set);
        if (gameListener != null) {
            gameListener.playCardThrowSound();
        }
        // The delay equals config.animDuration, so the discard pile is updated as the card
        // animation ends. The Handler binds to the calling thread's looper, so this method must be
        // called from a thread that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The thrown card must already be the last entry of discardHistory. With
                        // an empty history the pile image is left as it was.
                        if (discardHistory.size() > 0) {
                            btnCallTwo.setBackgroundResource(getDrawableIdPlain(discardHistory.get(discardHistory.size() - 1)));
                            btnCallTwo.setVisibility(View.VISIBLE);
                        }
                        avatarImageB.setVisibility(View.GONE);
                        layoutHand(0, false);
                        updateKnockCounter();
                    }
                });
            }
        }, config.animDuration);
    }
}
