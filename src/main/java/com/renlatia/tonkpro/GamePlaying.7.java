package com.renlatia.tonkpro;

import android.os.Handler;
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
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Timer;

import unnamed.BaseActivity;
import unnamed.GameConfig;
import unnamed.ImageOptions;
import unnamed.ImageRequests;
import unnamed.LoaderDialog;
import unnamed.SeatPlayer;

public class GamePlaying extends BaseActivity implements View.OnClickListener {

    public static Handler uiHandler;
    TextView timerText, infoText, bottomUserBoot;
    ImageView[] discardSlots, seatTwoCards, seatThreeCards;
    LoaderDialog callback;
    Timer delayTimer;

    int cardHeight;
    GameConfig config = GameConfig.getInstance();

    private Group inviteGroupA;
    private ImageView avatarView, avatarRing;
    private ImageView bottomSeatDot;
    private ImageView discardTarget;
    private ImageView drawPile;
    private ImageView bottomMarker;
    private ImageView bottomHit1After;
    private ImageView bottomHit1Before;
    private LinearLayout bottomSeatLayout2;
    private TextView inviteLabelA;
    private ImageView[] bottomUserDots = new ImageView[5];
    private ImageView[] bottomCards = new ImageView[6];

    ImageView[] seatAvatars = new ImageView[6];
    private ImageView[] bonusIcons = new ImageView[5];
    private ImageView[] bonusArray = new ImageView[6];
    private ImageView[] bottomDots = new ImageView[5];
    private SeatPlayer cardSetA, cardSetB, bottomPlayer;

    boolean flagReady = false;
    int mySeat = -1;
    int leftSeat = -1;
    int leftSeat2 = -1;
    ArrayList<String> handCards = new ArrayList<>();
    int handSize = 5;
    int bottomSeatCount = 5;

    // Orders cards by their parsed value
    public class CardComparator implements Comparator {
        public int compareByValue(String left, String right) {
            return parseSeatNumber(left).compareTo(parseSeatNumber(right));
        }
        @Override public int compare(Object a, Object b) { return compareByValue((String) a, (String) b); }
    }

    /**
     * Flies the selected cards from bonusArray into the meld row of the target seat and redraws
     * that row once the animation ends. A target matching none of the three seats does nothing.
     */
    private void animateCardsToSeat2(ArrayList<String> cards, int target) {
        ScaleAnimation shrink;

        ArrayList<Integer> handIdx = previousSeats(handSize, cards.size());
        Handler handler;
        Runnable runnable;

        if (target == mySeat) {
            int[] targetX = new int[handIdx.size()];
            // The target x is read before bottomMelds.addAll below, so the index points at the
            // last card already in the meld; the new cards are then spaced out from that position.
            if (discardSlots.length < bottomMelds.size() - 1)
                targetX[0] = getViewScreenX(discardSlots[bottomMelds.size() - 1]);
            else
                targetX[0] = getViewScreenX(discardSlots[bottomMelds.size() - 2]);
            // The gap between moved cards scales with screen height against a 1280 baseline: a
            // height of 1920 gives 30 * 1920 / 1280 = 45 px. Integer division drops any fraction.
            int delta = (30 * config.screenHeight / 1280);
            targetX[0] += delta;
            for (int i = 1; i < targetX.length; i++) targetX[i] = targetX[i - 1] + delta;

            // Pivot (0,0) relative to self shrinks toward the view's top-left corner, so the
            // translation lands that corner on the target position.
            shrink = new ScaleAnimation(1.0f, 0.4f, 1.0f, 0.4f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
            shrink.setDuration(config.animDuration);
            shrink.setFillAfter(false);

            TranslateAnimation[] move = new TranslateAnimation[handIdx.size()];
            AnimationSet[] grp = new AnimationSet[handIdx.size()];

            bottomMelds.addAll(cards);
            setDotIndicators(bottomUserDots, cardSetA.getDotCount());

            for (int i = 0; i < handIdx.size(); i++) {
                grp[i] = new AnimationSet(false);
                grp[i].addAnimation(shrink);
                float dx = targetX[i] - getViewScreenX(bonusArray[handIdx.get(i)]);
                float dy = getScreenY(bottomHit1Before) - getScreenY(bonusArray[handIdx.get(i)]);
                move[i] = new TranslateAnimation(0, dx, 0, dy);
                move[i].setDuration(config.animDuration);
                // Fill-after is off, so the view jumps back when the animation ends; the delayed
                // runnable then redraws the melds and resets visibility.
                move[i].setFillAfter(false);
                grp[i].addAnimation(move[i]);
                grp[i].setFillAfter(false);
                bonusArray[handIdx.get(i)].startAnimation(grp[i]);
            }

            runnable = new Runnable() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showBottomHand();
                            // Hides every slot and then shows only the first handSize, so slots
                            // past the hand size stay hidden after the animation.
                            for (ImageView v : bonusArray) v.setVisibility(View.GONE);
                            for (int i = 0; i < handSize; i++) bonusArray[i].setVisibility(View.VISIBLE);
                        }
                    });
                }
            };

            handler = new Handler();
            // The delay equals the animation length, so the redraw runs just as the cards arrive.
            // new Handler() binds to the calling thread's Looper, so that thread must have one.
            handler.postDelayed(runnable, config.animDuration);

        } else if (target == leftSeat) {
            int[] targetX = new int[handIdx.size()];
            // Read before cardsSeat0.addAll, so the seat's meld must already hold a card, and
            // handIdx must be non-empty, or targetX[0] throws.
            targetX[0] = getViewScreenX(seatTwoCards[cardsSeat0.size() - 1]);

            int delta = (30 * config.screenHeight / 1280);
            targetX[0] += delta;
            for (int i = 1; i < targetX.length; i++) targetX[i] = targetX[i - 1] + delta;

            shrink = new ScaleAnimation(1.0f, 0.4f, 1.0f, 0.4f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
            shrink.setDuration(config.animDuration);
            shrink.setFillAfter(false);

            TranslateAnimation[] move = new TranslateAnimation[handIdx.size()];
            AnimationSet[] grp = new AnimationSet[handIdx.size()];

            cardsSeat0.addAll(cards);
            setDotIndicators(bonusIcons, cardSetB.getDotCount());

            for (int i = 0; i < handIdx.size(); i++) {
                grp[i] = new AnimationSet(false);
                grp[i].addAnimation(shrink);
                float dx = targetX[i] - getViewScreenX(bonusArray[handIdx.get(i)]);
                float dy = getScreenY(seatTwoCards[0]) - getScreenY(bonusArray[handIdx.get(i)]);
                move[i] = new TranslateAnimation(0, dx, 0, dy);
                move[i].setDuration(config.animDuration);
                move[i].setFillAfter(false);
                grp[i].addAnimation(move[i]);
                grp[i].setFillAfter(false);
                bonusArray[handIdx.get(i)].startAnimation(grp[i]);
            }

            runnable = new Runnable() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            refreshHand();
                            for (ImageView v : bonusArray) v.setVisibility(View.GONE);
                            for (int i = 0; i < handSize; i++) bonusArray[i].setVisibility(View.VISIBLE);
                        }
                    });
                }
            };

            handler = new Handler();
            handler.postDelayed(runnable, config.animDuration);
        } else if (target == leftSeat2) {
            int[] targetX = new int[handIdx.size()];
            // Read before cardsSeat2.addAll, so this meld must also be non-empty before the call.
            targetX[0] = getViewScreenX(seatThreeCards[cardsSeat2.size() - 1]);

            int delta = (30 * config.screenHeight / 1280);
            targetX[0] += delta;
            // This seat fans leftwards, so each later card steps back by delta, although the first
            // card is still pushed right by one delta.
            for (int i = 1; i < targetX.length; i++) targetX[i] = targetX[i - 1] - delta;

            shrink = new ScaleAnimation(1.0f, 0.4f, 1.0f, 0.4f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
            shrink.setDuration(config.animDuration);
            shrink.setFillAfter(false);

            TranslateAnimation[] move = new TranslateAnimation[handIdx.size()];
            AnimationSet[] grp = new AnimationSet[handIdx.size()];

            cardsSeat2.addAll(cards);
            setDotIndicators(bottomDots, bottomPlayer.getDotCount());

            for (int i = 0; i < handIdx.size(); i++) {
                grp[i] = new AnimationSet(false);
                grp[i].addAnimation(shrink);
                float dx = targetX[i] - getViewScreenX(bonusArray[handIdx.get(i)]);
                float dy = getScreenY(seatThreeCards[0]) - getScreenY(bonusArray[handIdx.get(i)]);
                move[i] = new TranslateAnimation(0, dx, 0, dy);
                move[i].setDuration(config.animDuration);
                move[i].setFillAfter(false);
                grp[i].addAnimation(move[i]);
                grp[i].setFillAfter(false);
                bonusArray[handIdx.get(i)].startAnimation(grp[i]);
            }

            runnable = new Runnable() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            refreshSeatThreeMeld();
                            for (ImageView v : bonusArray) v.setVisibility(View.GONE);
                            for (int i = 0; i < handSize; i++) bonusArray[i].setVisibility(View.VISIBLE);
                        }
                    });
                }
            };

            handler = new Handler();
            handler.postDelayed(runnable, config.animDuration);
        }
    }

    /**
     * Scales a 1280-based value to the content height, multiplying before dividing to keep
     * precision: with a height of 1920, v = 100 gives 150.
     */
    private int scaleWidth(int v) { return config.contentHeight * v / 1280; }

    private void refreshPlayerViews() {
        inviteLabelA.setText(PreferenceManager.displayName(bottomPlayer.getName()));

        avatarRing.setBackgroundResource(R.drawable.avatar_ring);
        ImageRequests.with(this)
                .load(PreferenceManager.imageUrl(bottomPlayer.getAvatar()))
                .apply(ImageOptions.placeholder(R.drawable.default_profile))
                .apply(ImageOptions.error(R.drawable.default_profile))
                .apply(ImageOptions.avatarStyle())
                .into(avatarView);

        if (config.currentRoom.getMode().equalsIgnoreCase("knock")) {
            inviteGroupA.setVisibility(View.VISIBLE);

            // Resets all five dots to empty before filling, so a lower count than before is shown
            // correctly.
            for (ImageView d : bottomDots) d.setBackgroundResource(R.drawable.dot_empty);
            // getDotCount must be at most 5, the length of bottomDots, or this throws.
            for (int i = 0; i < bottomPlayer.getDotCount(); i++) bottomDots[i].setBackgroundResource(R.drawable.dot);
        }

        if (config.currentRoom != null && config.currentRoom.getState().equalsIgnoreCase(config.revealState)) {
            // getCardCount must be at most 6, the length of bottomCards.
            bottomSeatCount = bottomPlayer.getCardCount();
            bottomSeatLayout2.setVisibility(View.VISIBLE);
            // Hides all card slots first so slots left over from a larger previous count do not
            // stay visible.
            for (ImageView v : bottomCards) v.setVisibility(View.GONE);
            for (int i = 0; i < bottomSeatCount; i++) bottomCards[i].setVisibility(View.VISIBLE);
            setLeftHand(bottomPlayer.getCards());
        }
    }

    private void animateCardPlayed(String card) {
        // From three entries on, the board is reset and the card is not placed on any meld.
        if (chatHistory.size() >= 3) {
            resetBoard();
        } else {
            // Every non-empty meld is offered the card, in the order own seat, left seat, second
            // left seat.
            if (bottomMelds.size() > 0)
                checkMeldAndPlace(card, bottomMelds, bottomHit1Before, bottomHit1After, mySeat);

            if (cardsSeat0.size() > 0) {
                checkMeldAndPlace(card, cardsSeat0, drawPile, discardTarget, leftSeat);
            }
            if (cardsSeat2.size() > 0) {
                checkMeldAndPlace(card, cardsSeat2, bottomSeatDot, bottomMarker, leftSeat2);
            }
        }
    }

    ArrayList<String> cardsSeat0 = new ArrayList<>(), cardsSeat2 = new ArrayList<>(), bottomMelds = new ArrayList<>();

    ArrayList<String> chatHistory = new ArrayList<>();
    int turnCount = 0;

    /**
     * Removes the given cards from handCards, animates their views in seatAvatars to the target
     * seat's meld and redraws afterwards. handCards is changed even when the target matches no
     * seat.
     */
    private void moveCardsToSeat(ArrayList<String> cards, int target) {
        ScaleAnimation shrink;

        // Indices are collected before any removal, because removing from handCards shifts later
        // positions and would make the indices point at the wrong views. A card listed twice in
        // cards adds its index twice.
        ArrayList<Integer> handIdx = new ArrayList<>();
        for (int i = 0; i < handCards.size(); i++) {
            for (int j = 0; j < cards.size(); j++) {
                if (handCards.get(i).equals(cards.get(j))) handIdx.add(i);
            }
        }

        for (int i = 0; i < cards.size(); i++) {
            for (int j = 0; j < handCards.size(); j++)
                if (cards.get(i).equals(handCards.get(j))) handCards.remove(j);
        }

        Handler handler;
        Runnable runnable;

        if (target == mySeat) {
            int[] targetX = new int[handIdx.size()];
            // Read before bottomMelds.addAll, so bottomMelds must already hold at least one card;
            // an empty meld gives index -1 and throws.
            targetX[0] = getViewScreenX(discardSlots[bottomMelds.size() - 1]);
            int delta = (30 * config.screenHeight / 1280);
            targetX[0] += delta;
            for (int i = 1; i < targetX.length; i++) targetX[i] = targetX[i - 1] + delta;

            shrink = new ScaleAnimation(1.0f, 0.4f, 1.0f, 0.4f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
            shrink.setDuration(config.animDuration);
            shrink.setFillAfter(false);

            TranslateAnimation[] move = new TranslateAnimation[handIdx.size()];
            AnimationSet[] grp = new AnimationSet[handIdx.size()];

            bottomMelds.addAll(cards);
            setDotIndicators(bottomUserDots, cardSetA.getDotCount());

            for (int i = 0; i < handIdx.size(); i++) {
                // Rotation is cleared first so the card flies upright and its screen position is
                // read without the fan angle.
                seatAvatars[handIdx.get(i)].setRotation(0);
                grp[i] = new AnimationSet(false);
                grp[i].addAnimation(shrink);

                float dx = targetX[i] - getViewScreenX(seatAvatars[handIdx.get(i)]);
                float dy = getScreenY(bottomHit1Before) - getScreenY(seatAvatars[handIdx.get(i)]);
                move[i] = new TranslateAnimation(0, dx, 0, dy);
                move[i].setDuration(config.animDuration);
                move[i].setFillAfter(false);
                grp[i].addAnimation(move[i]);
                grp[i].setFillAfter(false);
                seatAvatars[handIdx.get(i)].startAnimation(grp[i]);
            }

            runnable = new Runnable() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showBottomHand();
                        }
                    });
                }
            };
            handler = new Handler();
            handler.postDelayed(runnable, config.animDuration);

        } else if (target == leftSeat) {
            int[] targetX = new int[handIdx.size()];
            targetX[0] = getViewScreenX(seatTwoCards[cardsSeat0.size() - 1]);

            int delta = (30 * config.screenHeight / 1280);
            targetX[0] += delta;
            for (int i = 1; i < targetX.length; i++) targetX[i] = targetX[i - 1] + delta;

            shrink = new ScaleAnimation(1.0f, 0.4f, 1.0f, 0.4f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
            shrink.setDuration(config.animDuration);
            shrink.setFillAfter(false);

            TranslateAnimation[] move = new TranslateAnimation[handIdx.size()];
            AnimationSet[] grp = new AnimationSet[handIdx.size()];

            cardsSeat0.addAll(cards);
            setDotIndicators(bonusIcons, cardSetB.getDotCount());

            for (int i = 0; i < handIdx.size(); i++) {
                seatAvatars[handIdx.get(i)].setRotation(0);
                grp[i] = new AnimationSet(false);
                grp[i].addAnimation(shrink);

                float dx = targetX[i] - getViewScreenX(seatAvatars[handIdx.get(i)]);
                float dy = getScreenY(seatTwoCards[0]) - getScreenY(seatAvatars[handIdx.get(i)]);
                move[i] = new TranslateAnimation(0, dx, 0, dy);
                move[i].setDuration(config.animDuration);
                move[i].setFillAfter(false);
                grp[i].addAnimation(move[i]);
                grp[i].setFillAfter(false);
                seatAvatars[handIdx.get(i)].startAnimation(grp[i]);
            }

            runnable = new Runnable() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            refreshHand();
                            layoutHand(0, false);
                        }
                    });
                }
            };

            handler = new Handler();
            handler.postDelayed(runnable, config.animDuration);
        } else if (target == leftSeat2) {
            int[] targetX = new int[handIdx.size()];
            targetX[0] = getViewScreenX(seatThreeCards[cardsSeat2.size() - 1]);

            int delta = (30 * config.screenHeight / 1280);
            targetX[0] += delta;
            for (int i = 1; i < targetX.length; i++) targetX[i] = targetX[i - 1] - delta;

            shrink = new ScaleAnimation(1.0f, 0.4f, 1.0f, 0.4f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
            shrink.setDuration(config.animDuration);
            shrink.setFillAfter(false);

            TranslateAnimation[] move = new TranslateAnimation[handIdx.size()];
            AnimationSet[] grp = new AnimationSet[handIdx.size()];

            cardsSeat2.addAll(cards);
            setDotIndicators(bottomDots, bottomPlayer.getDotCount());

            for (int i = 0; i < handIdx.size(); i++) {
                seatAvatars[handIdx.get(i)].setRotation(0);
                grp[i] = new AnimationSet(false);
                grp[i].addAnimation(shrink);

                float dx = targetX[i] - getViewScreenX(seatAvatars[handIdx.get(i)]);
                float dy = getScreenY(seatThreeCards[0]) - getScreenY(seatAvatars[handIdx.get(i)]);
                move[i] = new TranslateAnimation(0, dx, 0, dy);
                move[i].setDuration(config.animDuration);
                move[i].setFillAfter(false);
                grp[i].addAnimation(move[i]);
                grp[i].setFillAfter(false);
                seatAvatars[handIdx.get(i)].startAnimation(grp[i]);
            }

            runnable = new Runnable() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            refreshSeatThreeMeld();
                            layoutHand(0, false);
                        }
                    });
                }
            };
            handler = new Handler();
            handler.postDelayed(runnable, config.animDuration);
        }

        // This runs straight away, not after the animation, so the counter updates before the
        // cards land.
        updateKnockCounter();
    }

    /**
     * Lists with fewer than two cards give false. Only the first and last entries are compared, by
     * their parsed value.
     */
    private boolean hasMatchingEnds(ArrayList<String> cards) {
        return cards.size() >= 2 &&
                parseSeatNumber(cards.get(0)).equals(parseSeatNumber(cards.get(cards.size() - 1)));
    }

    /**
     * Scales a 720-based value to the screen width: with a width of 1080, v = 50 gives 75.
     */
    private int scaleHeight2(int v) {
        return config.screenWidth * v / 720;
    }

    // Sorts a copy of the hand and moves its first card to the end
    private ArrayList<String> rotateHand(ArrayList<String> hand) {
        // The list is copied first so the caller's list keeps its order and contents.
        ArrayList<String> tmp = sortHand(new ArrayList<>(hand), true);
        // An empty hand throws IndexOutOfBoundsException here. A one-card hand is returned
        // unchanged.
        String first = tmp.get(0);
        tmp.remove(0);
        tmp.add(first);
        return tmp;
    }

}
