/*
 * Drives a three-seat card table: server events reach the static uiHandler as JSON strings, are
 * routed by message code to parsing methods and end in view changes and animations, while taps
 * become GameMessages calls. parseRoomState fixes mySeat, then leftSeat and leftSeat2 as the next
 * two seats in the cycle 1→2→3→1, and most methods branch on those three. handCards shares indices
 * with seatAvatars, chatHistory and cardSelected hold the current selection, discardHistory holds
 * the pile and six lists hold each seat's two spreads. Timers and delayed posts run beside the UI
 * and hand their view work to runOnUiThread.
 */
package com.renlatia.tonkpro;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.v4.app.NotificationCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renlatia.Helper.CountAnimationTextView;
import com.renlatia.Helper.PreferenceManager;
import com.renlatia.Helper.RoundProgress;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.BaseActivity;
import unnamed.GameConfig;
import unnamed.GameMessages;
import unnamed.LoaderDialog;
import unnamed.RoomInfo;
import unnamed.SeatPlayer;
import unnamed.SocketManager;
import unnamed.SoundManager;

public class GamePlaying extends BaseActivity implements View.OnClickListener {

    // --- Static shared handler: routes incoming game events to this screen ---

    public static Handler uiHandler;
    /**
     * Repeating 2 s timer that hides bottomChat after a chat line from the local seat.
     * handleChatMessage cancels and replaces it on each new line, and resetTable and onDestroy
     * cancel it. Because it runs at a fixed rate, it keeps firing every 2 s until one of those
     * cancels it.
     */
    Timer roundTimer;

    private ImageView avatarImageA;

    private ImageView avatarImageB;

    /**
     * Group holding the spread hint (the txt_spread text and the spreadhand image); showSpread
     * looks it up again with findViewById each time before showing it.
     */
    private Group spreadGroup;

    private LinearLayout bottomSlotCardsView;

    private ImageView bottomMarker;
    /**
     * Despite its name, this timer hides inviteLabelD, the chat bubble of the leftSeat player
     * (cardSetB), 2 s after each of that player's lines; resetTopInvite, resetTable and onDestroy
     * cancel it.
     */
    Timer botTurnTimer;

    private LinearLayout rightSpread2;

    private ImageView btnLeftSlot;

    private LinearLayout bottomInviteCardsView;

    private ImageView btnRightSlot;

    private LinearLayout bottomSpread;
    /**
     * Hides chipLabelC, the chat bubble of the leftSeat2 player (bottomPlayer), on the same 2 s
     * cycle; resetBottomInvite, resetTable and onDestroy cancel it.
     */
    Timer delayTimer;

    private ImageView bottomHit1Before;

    private LinearLayout bottomHandLayout;

    private ImageView bottomHit1After;

    private ImageView bottomHit2Before;

    private LinearLayout bottomHandLayout2;

    private ImageView bottomDot;

    private ConstraintLayout bottomUserLayout;

    private TextView bottomUsername;

    private ImageView avatarImage;

    private ImageView avatarRing2;

    private Group bottomUserDotGroup;

    private TextView bonusLabel;

    private ImageView bonusIconA;

    private ImageView bonusIconB;

    private Group bonusGroup;

    private LinearLayout bonusLayout;

    private TextView inviteLabelA;

    private ImageView avatarView;

    private ImageView avatarRing;

    private Group inviteGroupA;

    private LinearLayout bottomSeatLayout2;

    private ConstraintLayout topPanel;

    private ConstraintLayout btlButtonContainer;

    private ImageView backIcon;

    private TextView btlText;

    private TextView loseLabelB;

    private TextView loseLabelC;

    private ImageView btlBottomLine;

    private ConstraintLayout drawLayout;

    private ImageView soundIcon;

    private ImageView drawIconB;

    private ConstraintLayout foldLayout;

    private ImageView vibrateIcon;

    private ConstraintLayout bottomPanel;

    private TextView betText;

    private TextView modeText;

    private TextView maintenanceText;

    private TextView allInLabel;

    private ImageView allInIcon;

    private TextView cardCountText;

    private TextView chipLabelC;

    private ConstraintLayout chipLayout;

    private ImageView chipIconD;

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

    private ImageView hammerView;

    /**
     * The 100 ms turn countdown started by startTurn. It is cancelled at the start of every turn,
     * when its fraction runs out, and by showRoundResults, resetTable, finish and onDestroy, so
     * only one countdown drives the progress rings at a time.
     */
    private Timer animTimer;

    /**
     * True while the local player may act on the current turn. onMyTurn sets it, and so do
     * playCard and playCardFromHand once a drawn card lands. startTurn, discards, knocks and the
     * countdown's last second clear it. The deck, discard-pile and knock branches of onClick check
     * it first.
     */
    private boolean cardPlayed = false;

    /**
     * Recomputed by every updatePickCard call as "exactly one hand card is selected"; a tap on the
     * discard pile uses it to treat the tap as discarding that card.
     */
    private boolean canPickFromDiscard = false;

    private Animation flipAnim;

    private Animation alphaAnimation;

    private Animation dealAnimation;
    Animation moveAnim;
    Animation clickAnim;
    Animation fadeAnim;

    private TextView bottomChat;

    private TextView inviteLabelD;
    TextView bottomUserBoot;
    TextView infoText;
    TextView timerText;
    LoaderDialog loaderDialog;

    private Rect touchBounds;
    /**
     * Views built by showBottomHand, one per card of bottomMelds in the same order; hit animations
     * aim at the slot of that spread's last card.
     */
    ImageView[] discardSlots;
    /**
     * Views built by refreshHand, one per card of cardsSeat0, the leftSeat player's first spread.
     * Hit animations place new cards just past its last entry and at its first entry's height.
     */
    ImageView[] seatTwoCards;
    /**
     * Views built by refreshSeatThreeMeld, one per card of cardsSeat2, the leftSeat2 player's
     * first spread.
     */
    ImageView[] seatThreeCards;
    /**
     * Once-a-second countdown before a game starts, run by startGameCountdown; message 1030 also
     * cancels it when it replaces the label with the waiting text.
     */
    Timer autoTimer;
    /**
     * Width and height of each local hand card view, set by resizeViews from the 164 by 224 design
     * size; every layout of seatAvatars uses these two values.
     */
    int cardWidth2;
    int cardHeight;
    /**
     * Resting top margin of a hand card. A selected card is laid out scaleHeight(15) above it, and
     * a deselected card goes back to it.
     */
    int cardTopMargin;

    GameConfig config = GameConfig.getInstance();
    /**
     * resizeViews stores here the scaled height of a 58-unit-wide opponent card, keeping the 58:79
     * ratio; on a 1920-wide screen the card is 87 wide and 87 * 79 / 58 = 118 high.
     */
    int activeSeat;
    int turnSeat;

    /**
     * Screen X targets for the six cards of a new leftSeat spread, filled in resizeViews: the
     * first at 281/1280 of the width, each next one 30/1280 further right. On a 1280-wide screen
     * that gives 281, 311, 341, 371, 401, 431.
     */
    int[] seatScores = new int[6];
    /**
     * Screen X targets, despite the name, for a new leftSeat2 spread: starting at 922/1280 of the
     * width and stepping 30/1280 to the left, so 922, 892, 862 and on for a 1280-wide screen.
     * animateSeatThreeMeld uses them as X positions.
     */
    int[] cardY = new int[6];



    /**
     * The five knock-dot views of the local seat, bottom_user_dot1 to bottom_user_dot5;
     * setDotIndicators fills the first N of them.
     */
    private ImageView[] bottomUserDots = new ImageView[5];

    /**
     * The six local hand card views card1 to card6. Index i shows handCards.get(i), and
     * cardSelected and cardCounts use the same index, so the hand can show at most six cards.
     */
    ImageView[] seatAvatars = new ImageView[6];
    ImageView[] emojiIcons = new ImageView[4];
    RelativeLayout bottomEmojiLayout;
    RelativeLayout leftEmojiLayout;

    /**
     * The five knock-dot views of the leftSeat player.
     */
    private ImageView[] bonusIcons = new ImageView[5];
    RelativeLayout bannerOverlay;

    /**
     * The six card views of the leftSeat player, face down during play; the first handSize of them
     * are visible.
     */
    private ImageView[] bonusArray = new ImageView[6];

    /**
     * The five knock-dot views of the leftSeat2 player.
     */
    private ImageView[] bottomDots = new ImageView[5];

    /**
     * The six card views of the leftSeat2 player; the first bottomSeatCount of them are visible.
     */
    private ImageView[] bottomCards = new ImageView[6];

    /**
     * Indexed by seat minus one, so it covers seats 1 to 3. A true entry means that seat's first
     * spread is already laid out, which makes animateSeatTwoMeld, animateSeatThreeMeld and
     * revealMelds put the next spread in the second slot. resetTable clears all three entries;
     * resetTopInvite and resetBottomInvite clear one each.
     */
    private boolean[] flagsArray = new boolean[3];
    // --- Game session state ---
    boolean gameOver = false;
    /**
     * gameOver, flagReady and bottomSlotActive mark that a hit badge shows on the spread of
     * mySeat, leftSeat and leftSeat2 in that order, as setCardSeatVisible sets them; resetBoard
     * clears all three together.
     */
    boolean flagReady = false;
    boolean bottomSlotActive = false;

    // seat numbers and key indices for tracking table state and turns.

    int mySeat = -1;
    /**
     * Set in parseRoomState: leftSeat is the seat after mySeat in the cycle 1→2→3→1 and leftSeat2
     * the one after that, so mySeat 3 gives 1 and 2. All three stay -1 until a room state with a
     * matching uid arrives, and the flagsArray lookups check for that -1 before indexing.
     */
    int leftSeat = -1;
    int leftSeat2 = -1;
    /**
     * Seconds left in the pre-game countdown, taken from the "time" field of message 1010 and
     * lowered by one each second by autoTimer.
     */
    int turnCount = 0;

    /**
     * The local hand as "prefix-number" strings such as "c-5" or "k-12". Most changes re-sort it
     * through sortHand, and index i is drawn by seatAvatars[i].
     */
    ArrayList<String> handCards = new ArrayList<>();


    /**
     * Left margin for each hand slot. The first card gets 0 (resizeViews uses 100 scaled units),
     * and every later card gets minus 65 scaled units so the cards overlap; on a 1920-wide screen
     * that is -97 px.
     */
    int[] cardCounts = new int[6];

    /**
     * Which hand positions are raised as selected. countActivePlayers counts the true entries;
     * startTurn, layoutHand, onCardPlayed and resetTable clear them all.
     */
    boolean[] cardSelected = new boolean[6];
    /**
     * Sort mode for the hand: true groups by suit prefix, false orders by number alone. The sort
     * button flips it and takes its icon from it; resetTable sets it back to true.
     */
    boolean canSkip = true;

    /**
     * Despite its name, holds the selected hand cards in the order they were selected. The meld
     * checks compare against it, sendCards sends it, and every deselect-all clears it.
     */
    ArrayList<String> chatHistory = new ArrayList<>();

    /**
     * The discard pile with its top card last. btnCallTwo shows that top card, or card_bg when the
     * list is empty.
     */
    ArrayList<String> discardHistory = new ArrayList<>();
    /**
     * Set to the current time whenever a hand card view is tapped.
     */
    long elapsedBase = 0L;
    /**
     * Turn countdown state, set in startTurn and advanced by animTimer: cardScale is the turn
     * length in ms, decrementStep the share of the ring used per 100 ms tick, pot the whole
     * seconds left, bets the ticks since the last whole second, and remainingFraction the ring
     * fill going from 1 to 0. A 30 s turn starts at 30000, 1/300, 30, 0 and 1.
     */
    float cardScale = 0.0F;
    int pot = 0;
    int bets = 0;
    float remainingFraction = 0.0F;
    float decrementStep = 0.0F;

    /**
     * Cards left in the draw pile, shown in cardCountText. It starts at 52, drops by one per dealt
     * card (or by five per seat in showSeats), and is replaced by the "pl" field on each deck
     * draw.
     */
    int deckSize = 52;
    /**
     * True once the local player's drawn card has landed in the hand. A hand card tap only acts
     * while it is set, and a discard or resetTable clears it.
     */
    boolean hasCards = false;

    /**
     * handSize, bottomSeatCount and minSeats are all put back to 5 by resetTable.
     */
    // --- Card counts per seat ---
    int handSize = 5;

    /**
     * Visible card count of the leftSeat2 player (the leftSeat player's count is in handSize).
     * Server events overwrite it with their "cc" field, and animations use it to pick which
     * face-down views move.
     */
    int bottomSeatCount = 5;

    /**
     * Local hand size as last reported by a spread response; showBottomHand makes that many hand
     * views visible before layoutHand lays the hand out.
     */
    int minSeats = 5;
    /**
     * Sound singleton from SoundManager; every sound call checks it against null first.
     */
    SoundManager gameListener;

    // --- Spreads laid down per seat (two slots each) ---

    ArrayList<String> cardsSeat0 = new ArrayList<>();

    ArrayList<String> cardsSeat1 = new ArrayList<>();

    /**
     * First spread of the leftSeat2 player; bottomInviteCards holds that player's second spread.
     */
    ArrayList<String> cardsSeat2 = new ArrayList<>();

    ArrayList<String> bottomInviteCards = new ArrayList<>();

    /**
     * First spread of the local player; cardsSeat5 holds the local second spread. The hit checks
     * in animateCardPlayed look only at the three first spreads.
     */
    ArrayList<String> bottomMelds = new ArrayList<>();

    ArrayList<String> cardsSeat5 = new ArrayList<>();

    /**
     * Chat lines received at this table, each a map with NAME, MESSAGE and SEAT. The whole list
     * goes to PlayingChatScreen both when it opens and on each new line.
     */
    ArrayList<HashMap<String, String>> chatMessages = new ArrayList<>();

    /**
     * The local seat's player, built by loadPlayerFromJson from the room state.
     */
    private SeatPlayer cardSetA;

    /**
     * The leftSeat player, built by parseSeatPlayer; null after resetTable(true) or
     * resetTopInvite.
     */
    private SeatPlayer cardSetB;

    /**
     * The leftSeat2 player, built by loadLeftPlayer; null after resetTable(true) or
     * resetBottomInvite.
     */
    private SeatPlayer bottomPlayer;

    /**
     * Turn-ring frame animations of the three seats. startTurn rebuilds each from
     * turn_time_animation and starts only the one for the seat whose turn it is.
     */
    private AnimationDrawable cardAnimA;

    private AnimationDrawable cardAnimB;

    private AnimationDrawable cardAnimC;

    /**
     * Seat whose turn started last, or -1 after a reset. handleDiscardEvent animates an opponent's
     * discard only when that opponent is this seat.
     */
    int currentSeat = -1;

    /**
     * Shared by all six hand card views. It finds the tapped index by comparing view identity with
     * seatAvatars, and closes any open popup before anything else.
     */
    private View.OnClickListener slotClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {



                    refreshSeatPanels();

                    int count = GamePlaying.this.seatAvatars.length;

                    for(int index = 0; index < count; ++index) {
                        if(v == GamePlaying.this.seatAvatars[index]) {
                            GamePlaying.this.elapsedBase = SystemClock.elapsedRealtime();
                            // A card is acted on only when all three hold: cardPlayed is set,
                            // callOneIndicator is View.GONE, and hasCards is true.
                            // Otherwise the click only refreshes the panels and updates
                            // elapsedBase.
                            if(GamePlaying.this.cardPlayed && GamePlaying.this.callOneIndicator.getVisibility() == View.GONE && GamePlaying.this.hasCards) {
                                GamePlaying.this.onCardClicked(index);
                            }
                        }
                    }

                }
            };
    int turnIndex = 0;
    /**
     * Deal animations built by setupRound for the local seat, the leftSeat and the leftSeat2 seat;
     * each stays null when that seat is not dealt in.
     */
    AnimationSet entryAnimSet = null;
    AnimationSet exitAnimSet = null;
    AnimationSet bottomAnimSet = null;
    /**
     * Deal counters reset by setupRound: countA counts every dealt card across seats, countD the
     * local seat's, countB the leftSeat's and bottomPlayedCount the leftSeat2's.
     */
    int countA = 0;

    int countB = 0;
    int bottomPlayedCount = 0;
    int countD = 0;
    int maxRounds = 15;
    /**
     * Whether setupRound's seat list includes leftSeat, leftSeat2 and mySeat in that order; they
     * decide which deal animations exist and which seat gets the next card.
     */
    boolean hasLeftCards = false;
    boolean hasBottomCards = false;
    boolean hasTopCards = false;
    /**
     * Set by a full table reload (message 1008) and cleared by setupRound. The deal chain's end
     * listeners stop as soon as they see it set.
     */
    boolean hasSpread = false;
    // Emoji buttons: the emoji is sent when the touch is released inside the pressed view.
    private View.OnTouchListener touchListener =
            new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch(event.getAction()) {
                        // Stores the view's bounds for the release check below.
                        case MotionEvent.ACTION_DOWN:
                            GamePlaying.this.config.playPressAnimation(GamePlaying.this, v);
                            GamePlaying.this.touchBounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                            break;
                        // Any other action, such as a move or cancel, does nothing.
                        case MotionEvent.ACTION_UP:
                            GamePlaying.this.config.playReleaseAnimation(GamePlaying.this, v);
                            // MotionEvent X and Y are relative to the view, so adding the view's
                            // left and top gives parent coordinates that match the rect saved on
                            // ACTION_DOWN. A finger dragged off the icon before release sends
                            // nothing.
                            if(GamePlaying.this.touchBounds != null && GamePlaying.this.touchBounds.contains(v.getLeft() + (int)event.getX(), v.getTop() + (int)event.getY())) {
                                int count = GamePlaying.this.emojiIcons.length;

                                for(int index = 0; index < count; ++index) {
                                    if(v == GamePlaying.this.emojiIcons[index]) {
                                        // Sends "emoji1" to "emoji4" for the pressed icon and
                                        // floats the same drawable up from the local seat at once,
                                        // without waiting for the server's echo.
                                        GameMessages.sendSmiley(GamePlaying.this.mySeat, "emoji" + (index + 1));
                                        GamePlaying.this.addBackgroundView(GamePlaying.this.getResources().getIdentifier("emoji" + (index + 1), "drawable", GamePlaying.this.getPackageName()), GamePlaying.this.bottomEmojiLayout);
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }

                    // Returning true consumes every event, so these icons get no click callbacks.
                    return true;
                }
            };

    /**
     * Shared by onClick, which ignores taps within 500 ms of it, and onCardClicked, which treats a
     * second tap on the only selected card within 400 ms as a discard. A card tap therefore also
     * blocks button taps for the next 500 ms.
     */
    private long lastClickTime = 0L;

    private ImageView boardImageLeft;

    private ImageView boardImageCenter;

    private ImageView boardImageRight;

    private ImageView backButton;

    private ImageView menuButton;

    private TextView chatBadge;

    private CountAnimationTextView scoreCounter;

    private ImageView btnChat;

    private ImageView blindIcon;

    private ImageView sortButton;

    private ImageView knockButton;

    private ConstraintLayout knockLayout;

    private TextView closeButton;

    private TextView statusText;

    private FrameLayout bottomBar;

    private LinearLayout handPanel;

    private ImageView drawPile;

    private LinearLayout firstTileRow;

    private ImageView discardTarget;

    private LinearLayout leftSpread2;

    private ImageView btnSlotThree;

    private LinearLayout bottomSeatLayout;

    private ImageView bottomSeatIcon;

    private LinearLayout centerSeatLayout;

    private ImageView bottomSeatDot;

    private RoundProgress bottomUserProgress;

    private RoundProgress knockProgress;

    private RoundProgress progressBottom;

    private TextView spreadText;

    private ImageView avatarFrameA;

    private ImageView avatarFrameB;

    private ImageView avatarFrameC;
    /**
     * Sign flag for the next floating emoji; animateFloatAway flips it on every call, so
     * successive emojis drift to opposite sides.
     */
    int playerCount = 1;

    /**
     * Sizes every text view in raw pixels (unit 0 is TypedValue.COMPLEX_UNIT_PX) scaled from a
     * 1280-wide design, then applies the shared config.typeface. With config.scaledWidth 1920, a
     * design size of 30 becomes 45 px.
     */
    private void applyTextStyles() {
        this.maintenanceText.setTextSize(0, this.scaleWidth(35));
        this.scoreCounter.setTextSize(0, this.scaleWidth(24));
        this.statusText.setTextSize(0, this.scaleWidth(30));
        this.bottomUsername.setTextSize(0, this.scaleWidth(25));
        this.bonusLabel.setTextSize(0, this.scaleWidth(25));
        this.inviteLabelA.setTextSize(0, this.scaleWidth(25));
        this.btlText.setTextSize(0, this.scaleWidth(24));
        this.loseLabelC.setTextSize(0, this.scaleWidth(24));
        this.loseLabelB.setTextSize(0, this.scaleWidth(24));
        this.betText.setTextSize(0, this.scaleWidth(32));
        this.modeText.setTextSize(0, this.scaleWidth(32));
        this.allInLabel.setTextSize(0, this.scaleWidth(40));
        this.cardCountText.setTextSize(0, this.scaleWidth(28));
        this.closeButton.setTextSize(0, this.scaleWidth(20));
        this.spreadText.setTextSize(0, this.scaleWidth(35));
        this.chatBadge.setTextSize(0, this.scaleWidth(20));
        this.bottomChat.setTextSize(0, this.scaleWidth(30));
        this.inviteLabelD.setTextSize(0, this.scaleWidth(30));
        this.chipLabelC.setTextSize(0, this.scaleWidth(30));
        this.bottomUserBoot.setTextSize(0, this.scaleWidth(30));
        this.infoText.setTextSize(0, this.scaleWidth(30));
        this.timerText.setTextSize(0, this.scaleWidth(30));
        this.bottomUserBoot.setTypeface(this.config.typeface);
        this.infoText.setTypeface(this.config.typeface);
        this.timerText.setTypeface(this.config.typeface);
        this.bottomChat.setTypeface(this.config.typeface);
        this.inviteLabelD.setTypeface(this.config.typeface);
        this.chipLabelC.setTypeface(this.config.typeface);
        this.chatBadge.setTypeface(this.config.typeface);
        this.spreadText.setTypeface(this.config.typeface);
        this.maintenanceText.setTypeface(this.config.typeface);
        this.scoreCounter.setTypeface(this.config.typeface);
        this.statusText.setTypeface(this.config.typeface);
        this.bottomUsername.setTypeface(this.config.typeface);
        this.bonusLabel.setTypeface(this.config.typeface);
        this.inviteLabelA.setTypeface(this.config.typeface);
        this.btlText.setTypeface(this.config.typeface);
        this.loseLabelC.setTypeface(this.config.typeface);
        this.loseLabelB.setTypeface(this.config.typeface);
        this.betText.setTypeface(this.config.typeface);
        this.modeText.setTypeface(this.config.typeface);
        this.allInLabel.setTypeface(this.config.typeface);
        this.cardCountText.setTypeface(this.config.typeface);
        this.closeButton.setTypeface(this.config.typeface);
    }

    /**
     * Rebuilds one opponent from a seat update (message 1009, queued as "JU"): the leftSeat entry
     * replaces cardSetB and the leftSeat2 entry replaces bottomPlayer, each redrawing that avatar
     * area. Any other seat, including the local one, is ignored; parse errors are printed.
     */
    private void applySeatUpdate(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            JSONObject data = jsonObject.getJSONObject("data");
            int seat = data.getInt("seat");

            if (seat == this.leftSeat) {
                this.parseSeatPlayer(data);
            } else if (seat == this.leftSeat2) {
                this.loadLeftPlayer(data);
            }
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    private ImageView spreadHand;
    int cardWidth;
    // Scales the game screen's views to the current display size.
    private void resizeViews() {
        cardWidth2 = scaleByWidth(164);
        cardHeight = scaleHeight2(224);

        // Starts with every hand view hidden; later layout calls show only as many as handCards
        // holds.
        for (ImageView img : seatAvatars) img.setVisibility(View.GONE);
        int margin = scaleByWidth(-65);
        // With cards in hand, the first card starts 100 scaled units in and the others overlap it
        // by 65 units, each sized cardWidth2 by cardHeight.
        if (handCards.size() > 0) {
            cardCounts[0] = scaleByWidth(100);
            for (int i = 1; i < cardCounts.length; i++) cardCounts[i] = margin;
            for (int i = 0; i < seatAvatars.length; i++) {
                LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(cardWidth2, cardHeight);
                cp.leftMargin = cardCounts[i];
                cp.topMargin = 0;
                seatAvatars[i].setLayoutParams(cp);
            }
        }

        ConstraintLayout.LayoutParams msgParams = (ConstraintLayout.LayoutParams) maintenanceText.getLayoutParams();
        msgParams.width = scaleByWidth(597);
        // Each size takes its width from the 1280 design and derives the height from the
        // drawable's ratio. On a 1920-wide screen, 597 becomes 895 px wide and 895 * 163 / 597 =
        // 244 px high, with integer division rounding down.
        msgParams.height = scaleByWidth(597) * 163 / 597;

        ConstraintLayout.LayoutParams spreadParams = (ConstraintLayout.LayoutParams) allInLabel.getLayoutParams();
        spreadParams.width = scaleByWidth(763);
        spreadParams.height = scaleByWidth(763) * 78 / 763;

        ConstraintLayout.LayoutParams spreadLeftParams = (ConstraintLayout.LayoutParams) boardImageLeft.getLayoutParams();
        // The three table images take their width from config.scaledWidth through scaleWidth, but
        // their height from config.screenWidth through scaleByWidth.
        spreadLeftParams.width = scaleWidth(1280);
        spreadLeftParams.height = scaleByWidth(1280) * 629 / 1280;
        ConstraintLayout.LayoutParams spreadCenterParams = (ConstraintLayout.LayoutParams) boardImageCenter.getLayoutParams();
        spreadCenterParams.width = scaleWidth(1280);
        spreadCenterParams.height = scaleByWidth(1280) * 629 / 1280;
        ConstraintLayout.LayoutParams spreadRightParams = (ConstraintLayout.LayoutParams) boardImageRight.getLayoutParams();
        spreadRightParams.width = scaleWidth(1280);
        spreadRightParams.height = scaleByWidth(1280) * 629 / 1280;

        ConstraintLayout.LayoutParams back = (ConstraintLayout.LayoutParams) backButton.getLayoutParams();
        back.width = scaleByWidth(91);
        back.height = scaleByWidth(91) * 86 / 91;
        back.rightMargin = scaleByWidth(5);

        ConstraintLayout.LayoutParams score = (ConstraintLayout.LayoutParams) scoreCounter.getLayoutParams();
        score.width = scaleByWidth(234);
        score.height = scaleByWidth(234) * 50 / 234;

        ConstraintLayout.LayoutParams chat = (ConstraintLayout.LayoutParams) btnChat.getLayoutParams();
        chat.width = scaleByWidth(91);
        chat.height = scaleByWidth(91) * 86 / 91;

        ConstraintLayout.LayoutParams dot = (ConstraintLayout.LayoutParams) chatBadge.getLayoutParams();
        dot.width = scaleByWidth(30);
        dot.height = scaleByWidth(30) * 30 / 30;

        ConstraintLayout.LayoutParams blindParams = (ConstraintLayout.LayoutParams) blindIcon.getLayoutParams();
        blindParams.width = scaleByWidth(91);
        blindParams.height = scaleByWidth(91) * 86 / 91;

        ConstraintLayout.LayoutParams sortParams = (ConstraintLayout.LayoutParams) sortButton.getLayoutParams();
        sortParams.width = scaleByWidth(115);
        sortParams.height = scaleByWidth(115);
        sortParams.rightMargin = scaleByWidth(12);
        sortParams.bottomMargin = scaleHeight2(10);


        ConstraintLayout.LayoutParams knockParams = (ConstraintLayout.LayoutParams) knockButton.getLayoutParams();
        knockParams.width = scaleByWidth(115);
        knockParams.height = scaleByWidth(115);
        knockParams.rightMargin = scaleByWidth(10);

        ConstraintLayout.LayoutParams closeParams = (ConstraintLayout.LayoutParams) closeButton.getLayoutParams();
        closeParams.width = scaleByWidth(30);
        closeParams.height = scaleByWidth(30);

        ConstraintLayout.LayoutParams bottomLayoutParams = (ConstraintLayout.LayoutParams) bottomUserLayout.getLayoutParams();
        bottomLayoutParams.leftMargin = scaleByWidth(8);
        bottomLayoutParams.bottomMargin = scaleHeight2(10);

        ConstraintLayout.LayoutParams bottomAvatarParams = (ConstraintLayout.LayoutParams) avatarImage.getLayoutParams();
        bottomAvatarParams.width = scaleByWidth(170);
        bottomAvatarParams.height = scaleByWidth(170);
        bottomAvatarParams.topMargin = scaleHeight2(5);

        ConstraintLayout.LayoutParams bottomAvatarRingParams = (ConstraintLayout.LayoutParams) avatarRing2.getLayoutParams();
        bottomAvatarRingParams.width = scaleByWidth(190);
        bottomAvatarRingParams.height = scaleByWidth(190);

        for (ImageView img : bottomUserDots) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) img.getLayoutParams();
            lp.width = scaleByWidth(24);
            lp.height = scaleByWidth(24);
        }

        ConstraintLayout.LayoutParams bottomBonusParams = (ConstraintLayout.LayoutParams) bonusIconA.getLayoutParams();
        bottomBonusParams.width = scaleByWidth(170);
        bottomBonusParams.height = scaleByWidth(170);
        bottomBonusParams.topMargin = scaleHeight2(5);

        ConstraintLayout.LayoutParams bottomBonusRingParams = (ConstraintLayout.LayoutParams) bonusIconB.getLayoutParams();
        bottomBonusRingParams.width = scaleByWidth(190);
        bottomBonusRingParams.height = scaleByWidth(190);

        for (ImageView img : bonusIcons) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) img.getLayoutParams();
            lp.width = scaleByWidth(24);
            lp.height = scaleByWidth(24);
        }

        cardWidth = scaleByWidth(58);
        // Opponent cards share a 58 by 79 design size; cardWidth keeps the scaled width and
        // activeSeat the scaled height.
        activeSeat = scaleByWidth(58) * 79 / 58;
        for (int i = 0; i < bonusArray.length; i++) {
            LinearLayout.LayoutParams cp = (LinearLayout.LayoutParams) bonusArray[i].getLayoutParams();
            // Every opponent card after the first gets a negative left margin of 30 scaled units,
            // so the row overlaps.
            cp.leftMargin = i == 0 ? 0 : -scaleByWidth(30);
            cp.width = scaleByWidth(58);
            cp.height = scaleByWidth(58) * 79 / 58;
        }

        ConstraintLayout.LayoutParams bottomTileParams = (ConstraintLayout.LayoutParams) avatarView.getLayoutParams();
        bottomTileParams.width = scaleByWidth(170);
        bottomTileParams.height = scaleByWidth(170);
        bottomTileParams.topMargin = scaleHeight2(5);


        ConstraintLayout.LayoutParams bottomTileRingParams = (ConstraintLayout.LayoutParams) avatarRing.getLayoutParams();
        bottomTileRingParams.width = scaleByWidth(190);
        bottomTileRingParams.height = scaleByWidth(190);

        for (ImageView img : bottomDots) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) img.getLayoutParams();
            lp.width = scaleByWidth(24);
            lp.height = scaleByWidth(24);
        }

        for (int i = 0; i < bottomCards.length; i++) {
            LinearLayout.LayoutParams cp = (LinearLayout.LayoutParams) bottomCards[i].getLayoutParams();
            cp.leftMargin = i == 0 ? 0 : -scaleByWidth(30);
            cp.width = scaleByWidth(58);
            cp.height = scaleByWidth(58) * 79 / 58;
        }

        ConstraintLayout.LayoutParams bp = (ConstraintLayout.LayoutParams) bottomUserProgress.getLayoutParams();
        bp.width = scaleByWidth(175);
        bp.height = scaleByWidth(175);
        ConstraintLayout.LayoutParams kp = (ConstraintLayout.LayoutParams) knockProgress.getLayoutParams();
        kp.width = scaleByWidth(175);
        kp.height = scaleByWidth(175);
        ConstraintLayout.LayoutParams pp = (ConstraintLayout.LayoutParams) progressBottom.getLayoutParams();
        pp.width = scaleByWidth(175);
        pp.height = scaleByWidth(175);

        ConstraintLayout.LayoutParams frameA = (ConstraintLayout.LayoutParams) avatarFrameA.getLayoutParams();
        frameA.width = scaleByWidth(315);
        frameA.height = scaleByWidth(315);
        ConstraintLayout.LayoutParams frameB = (ConstraintLayout.LayoutParams) avatarFrameB.getLayoutParams();
        frameB.width = scaleByWidth(315);
        frameB.height = scaleByWidth(315);
        ConstraintLayout.LayoutParams frameC = (ConstraintLayout.LayoutParams) avatarFrameC.getLayoutParams();
        frameC.width = scaleByWidth(315);
        frameC.height = scaleByWidth(315);

        ConstraintLayout.LayoutParams btlBottomLineParams = (ConstraintLayout.LayoutParams) btlBottomLine.getLayoutParams();
        btlBottomLineParams.width = scaleByWidth(250);
        btlBottomLineParams.height = scaleByWidth(250) * 3 / 250;

        ConstraintLayout.LayoutParams topPanelParams = (ConstraintLayout.LayoutParams) topPanel.getLayoutParams();
        topPanelParams.width = scaleByWidth(371);
        topPanelParams.height = scaleByWidth(371) * 236 / 371;

        ConstraintLayout.LayoutParams btlButtonContainerParams = (ConstraintLayout.LayoutParams) btlButtonContainer.getLayoutParams();
        btlButtonContainerParams.width = scaleByWidth(250);
        btlButtonContainerParams.height = scaleByWidth(250) * 73 / 250;

        ConstraintLayout.LayoutParams backIconParams = (ConstraintLayout.LayoutParams) backIcon.getLayoutParams();
        backIconParams.width = scaleByWidth(50);
        backIconParams.height = scaleByWidth(50);

        ConstraintLayout.LayoutParams btlTextParams = (ConstraintLayout.LayoutParams) btlText.getLayoutParams();
        btlTextParams.leftMargin = scaleByWidth(10);

        ConstraintLayout.LayoutParams loseLabelCParams = (ConstraintLayout.LayoutParams) loseLabelC.getLayoutParams();
        loseLabelCParams.leftMargin = scaleByWidth(10);

        ConstraintLayout.LayoutParams loseLabelBParams = (ConstraintLayout.LayoutParams) loseLabelB.getLayoutParams();
        loseLabelBParams.leftMargin = scaleByWidth(10);


        ConstraintLayout.LayoutParams drawLayoutParams = (ConstraintLayout.LayoutParams) drawLayout.getLayoutParams();
        drawLayoutParams.width = scaleByWidth(250);
        drawLayoutParams.height = scaleByWidth(250) * 73 / 250;

        ConstraintLayout.LayoutParams soundIconParams = (ConstraintLayout.LayoutParams) soundIcon.getLayoutParams();
        soundIconParams.width = scaleByWidth(50);
        soundIconParams.height = scaleByWidth(50);

        ConstraintLayout.LayoutParams drawIconBParams = (ConstraintLayout.LayoutParams) drawIconB.getLayoutParams();
        drawIconBParams.width = scaleByWidth(307);
        drawIconBParams.height = scaleByWidth(307) * 3 / 307;


        ConstraintLayout.LayoutParams foldLayoutParams = (ConstraintLayout.LayoutParams) foldLayout.getLayoutParams();
        foldLayoutParams.width = scaleByWidth(250);
        foldLayoutParams.height = scaleByWidth(250) * 73 / 250;

        ConstraintLayout.LayoutParams vibrateIconParams = (ConstraintLayout.LayoutParams) vibrateIcon.getLayoutParams();
        vibrateIconParams.width = scaleByWidth(50);
        vibrateIconParams.height = scaleByWidth(50);


        ConstraintLayout.LayoutParams centerLayoutParams = (ConstraintLayout.LayoutParams) bottomPanel.getLayoutParams();
        centerLayoutParams.width = scaleByWidth(310);
        centerLayoutParams.height = scaleByWidth(310) * 153 / 310;

        ConstraintLayout.LayoutParams allInIconParams = (ConstraintLayout.LayoutParams) allInIcon.getLayoutParams();
        allInIconParams.width = scaleByWidth(123);
        allInIconParams.height = scaleByWidth(123) * 128 / 123;

        ConstraintLayout.LayoutParams cardCountTextParams = (ConstraintLayout.LayoutParams) cardCountText.getLayoutParams();
        cardCountTextParams.width = scaleByWidth(50);
        cardCountTextParams.height = scaleByWidth(50);

        ConstraintLayout.LayoutParams btnCallTwoParams = (ConstraintLayout.LayoutParams) btnCallTwo.getLayoutParams();
        btnCallTwoParams.width = scaleByWidth(132);
        btnCallTwoParams.height = scaleByWidth(132) * 131 / 132;
        btnCallTwoParams.leftMargin = scaleByWidth(5);

        ConstraintLayout.LayoutParams callOneIndicatorParams = (ConstraintLayout.LayoutParams) callOneIndicator.getLayoutParams();
        callOneIndicatorParams.width = scaleByWidth(100);
        callOneIndicatorParams.height = scaleByWidth(100) * 117 / 100;

        ConstraintLayout.LayoutParams callTwoIndicatorParams = (ConstraintLayout.LayoutParams) callTwoIndicator.getLayoutParams();
        callTwoIndicatorParams.width = scaleByWidth(100);
        callTwoIndicatorParams.height = scaleByWidth(100) * 117 / 100;

        ConstraintLayout.LayoutParams hammerViewParams = (ConstraintLayout.LayoutParams) hammerView.getLayoutParams();
        hammerViewParams.width = scaleByWidth(592);
        hammerViewParams.height = scaleByWidth(592) * 517 / 592;

        ConstraintLayout.LayoutParams bottomBarParams = (ConstraintLayout.LayoutParams) bottomBar.getLayoutParams();
        bottomBarParams.width = scaleByWidth(750);
        bottomBarParams.height = scaleByWidth(750) * 280 / 750;

        // Spread cards everywhere use the 64 by 89 design size, 64 by 89 px on a 1280-wide screen.
        // The rows that follow a first card get a -40 unit margin so their cards overlap the one
        // before.
        int width = scaleByWidth(64), height = width * 89 / 64;

        LinearLayout.LayoutParams dp = (LinearLayout.LayoutParams) drawPile.getLayoutParams();
        dp.width = width;
        dp.height = height;

        LinearLayout.LayoutParams slotParams = (LinearLayout.LayoutParams) firstTileRow.getLayoutParams();
        slotParams.height = height;
        slotParams.leftMargin = scaleByWidth(-40);

        LinearLayout.LayoutParams rc = (LinearLayout.LayoutParams) discardTarget.getLayoutParams();
        rc.width = width;
        rc.height = height;
        rc.leftMargin = scaleByWidth(-40);

        FrameLayout.LayoutParams ls = (FrameLayout.LayoutParams) leftSpread2.getLayoutParams();
        ls.topMargin = scaleHeight2(100);

        LinearLayout.LayoutParams sp = (LinearLayout.LayoutParams) btnSlotThree.getLayoutParams();
        sp.width = width;
        sp.height = height;

        LinearLayout.LayoutParams rs = (LinearLayout.LayoutParams) bottomSeatLayout.getLayoutParams();
        rs.height = height;
        rs.leftMargin = scaleByWidth(-40);

        LinearLayout.LayoutParams cc = (LinearLayout.LayoutParams) bottomSeatIcon.getLayoutParams();
        cc.width = width;
        cc.height = height;
        cc.leftMargin = scaleByWidth(-40);

        LinearLayout.LayoutParams pd = (LinearLayout.LayoutParams) bottomSeatDot.getLayoutParams();
        pd.width = width;
        pd.height = height;

        LinearLayout.LayoutParams rv = (LinearLayout.LayoutParams) bottomSlotCardsView.getLayoutParams();
        rv.height = height;
        rv.leftMargin = scaleByWidth(-40);

        LinearLayout.LayoutParams sd = (LinearLayout.LayoutParams) bottomMarker.getLayoutParams();
        sd.width = width;
        sd.height = height;
        sd.leftMargin = scaleByWidth(-40);

        FrameLayout.LayoutParams rs2 = (FrameLayout.LayoutParams) rightSpread2.getLayoutParams();
        rs2.topMargin = scaleHeight2(100);

        LinearLayout.LayoutParams slotCardsContainer = (LinearLayout.LayoutParams) btnLeftSlot.getLayoutParams();
        slotCardsContainer.width = width;
        slotCardsContainer.height = height;

        LinearLayout.LayoutParams slotCardsView = (LinearLayout.LayoutParams) bottomInviteCardsView.getLayoutParams();
        slotCardsView.height = height;
        slotCardsView.leftMargin = scaleByWidth(-40);

        LinearLayout.LayoutParams navContainer2 = (LinearLayout.LayoutParams) btnRightSlot.getLayoutParams();
        navContainer2.width = width;
        navContainer2.height = height;
        navContainer2.leftMargin = scaleByWidth(-40);

        FrameLayout.LayoutParams hs = (FrameLayout.LayoutParams) bottomSpread.getLayoutParams();
        hs.height = height;
        hs.bottomMargin = scaleHeight2(10);

        LinearLayout.LayoutParams discardCardsNav = (LinearLayout.LayoutParams) bottomHit1Before.getLayoutParams();
        discardCardsNav.width = width;
        discardCardsNav.height = height;

        LinearLayout.LayoutParams discardCardsCarousel = (LinearLayout.LayoutParams) bottomHandLayout.getLayoutParams();
        discardCardsCarousel.height = height;
        discardCardsCarousel.leftMargin = scaleByWidth(-40);

        LinearLayout.LayoutParams discardCardsRow = (LinearLayout.LayoutParams) bottomHit1After.getLayoutParams();
        discardCardsRow.width = width;
        discardCardsRow.height = height;
        discardCardsRow.leftMargin = scaleByWidth(-40);

        LinearLayout.LayoutParams discardCardsSidebar = (LinearLayout.LayoutParams) bottomHit2Before.getLayoutParams();
        discardCardsSidebar.width = width;
        discardCardsSidebar.height = height;
        discardCardsSidebar.leftMargin = scaleByWidth(27);

        LinearLayout.LayoutParams discardCardsBottomBar = (LinearLayout.LayoutParams) bottomHandLayout2.getLayoutParams();
        discardCardsBottomBar.height = height;
        discardCardsBottomBar.leftMargin = scaleByWidth(-40);

        LinearLayout.LayoutParams discardCardsBottomBarAlt = (LinearLayout.LayoutParams) bottomDot.getLayoutParams();
        discardCardsBottomBarAlt.width = width;
        discardCardsBottomBarAlt.height = height;
        discardCardsBottomBarAlt.leftMargin = scaleByWidth(-40);

        ConstraintLayout.LayoutParams t = (ConstraintLayout.LayoutParams) spreadText.getLayoutParams();
        t.width = scaleByWidth(763);
        t.height = scaleByWidth(763) * 78 / 763;

        ConstraintLayout.LayoutParams sh = (ConstraintLayout.LayoutParams) spreadHand.getLayoutParams();
        sh.width = scaleByWidth(100);
        sh.height = scaleByWidth(100) * 117 / 100;

        ConstraintLayout.LayoutParams op = (ConstraintLayout.LayoutParams) avatarImageA.getLayoutParams();
        op.width = scaleByWidth(123);
        op.height = scaleByWidth(123) * 128 / 123;

        ConstraintLayout.LayoutParams t1 = (ConstraintLayout.LayoutParams) avatarImageB.getLayoutParams();
        t1.width = scaleByWidth(123);
        t1.height = scaleByWidth(123) * 128 / 123;

        // Fills the spread X targets kept in seatScores and cardY from the current screen width.
        seatScores[0] = config.screenWidth * 281 / 1280;
        cardY[0] = config.screenWidth * 922 / 1280;
        int diff = config.screenWidth * 30 / 1280;
        for (int i = 1; i < seatScores.length; i++) {
            seatScores[i] = seatScores[i - 1] + diff;
            cardY[i] = cardY[i - 1] - diff;
        }

        ConstraintLayout.LayoutParams chipA = (ConstraintLayout.LayoutParams) chipIconE.getLayoutParams();
        chipA.width = scaleByWidth(615);
        chipA.height = scaleByWidth(615) * 154 / 615;

        ConstraintLayout.LayoutParams chip1 = (ConstraintLayout.LayoutParams) autoWinImage.getLayoutParams();
        chip1.width = scaleByWidth(654);
        chip1.height = scaleByWidth(654) * 154 / 654;

        ConstraintLayout.LayoutParams chip2 = (ConstraintLayout.LayoutParams) chipIconG.getLayoutParams();
        chip2.width = scaleByWidth(450);
        chip2.height = scaleByWidth(450) * 154 / 450;

        ConstraintLayout.LayoutParams chip3 = (ConstraintLayout.LayoutParams) chipIconH.getLayoutParams();
        chip3.width = scaleByWidth(757);
        chip3.height = scaleByWidth(757) * 154 / 757;

        ConstraintLayout.LayoutParams chip4 = (ConstraintLayout.LayoutParams) chipIconI.getLayoutParams();
        chip4.width = scaleByWidth(242);
        chip4.height = scaleByWidth(242) * 154 / 242;

        ConstraintLayout.LayoutParams chip5 = (ConstraintLayout.LayoutParams) chipIconJ.getLayoutParams();
        chip5.width = scaleByWidth(491);
        chip5.height = scaleByWidth(491) * 154 / 491;

        ConstraintLayout.LayoutParams chip6 = (ConstraintLayout.LayoutParams) chipIconK.getLayoutParams();
        chip6.width = scaleByWidth(703);
        chip6.height = scaleByWidth(703) * 154 / 703;

        ConstraintLayout.LayoutParams chip7 = (ConstraintLayout.LayoutParams) chipIconL.getLayoutParams();
        chip7.width = scaleByWidth(366);
        chip7.height = scaleByWidth(366) * 154 / 366;


        // The three emoji containers are square, 315 scaled units on a side.
        ConstraintLayout.LayoutParams p = (ConstraintLayout.LayoutParams) bottomEmojiLayout.getLayoutParams();
        p.width = scaleByWidth(315);
        p.height = scaleByWidth(315) * 315 / 315;

        ConstraintLayout.LayoutParams cip = (ConstraintLayout.LayoutParams) leftEmojiLayout.getLayoutParams();
        cip.width = scaleByWidth(315);
        cip.height = scaleByWidth(315) * 315 / 315;

        ConstraintLayout.LayoutParams bnr = (ConstraintLayout.LayoutParams) bannerOverlay.getLayoutParams();
        bnr.width = scaleByWidth(315);
        bnr.height = scaleByWidth(315) * 315 / 315;

        for (ImageView img : emojiIcons) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) img.getLayoutParams();
            lp.width = scaleByWidth(50);
            lp.height = scaleByWidth(50);
        }
    }
    float offsetValue = 0.0F;

    /**
     * Shows the wait dialog, then calls GameMessages.sendTableUpdate with the given string and the
     * room's table id. onClick passes config.roomInfo.getUserId() here when an opponent seat is
     * empty.
     */
    private void sendSeatCommand(String command) {
        notifyCallback(getResources().getString(R.string.PLEASEWAIT));
        GameMessages.sendTableUpdate(command, config.roomInfo.getTableId());
    }

    /**
     * Closes whichever popup is open: passing 1, which is not View.VISIBLE, makes both toggle
     * methods hide.
     */
    private void refreshSeatPanels() {
        if (topPanel.getVisibility() == View.VISIBLE) {
            toggleTopPanel(1);
        }
        if (bottomPanel.getVisibility() == View.VISIBLE) {
            toggleBottomPanel(1);
        }
    }

    /**
     * Shows the wait dialog and sends a "UI" event with the given user id. The avatar taps call
     * it, and message 3009 later opens UserProfile with the reply.
     */
    private void sendUiCommand(String command) {
        notifyCallback(getResources().getString(R.string.PLEASEWAIT));
        GameMessages.sendEventForUser("UI", command);
    }

    /**
     * Only hides the sort button; called after discarding, knocking and sending cards.
     */
    private void hideOverlay() {
        sortButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the shared loader with the message if it still exists; any exception from showing it
     * is printed and ignored.
     */
    private void notifyCallback(String message) {
        try {
            if (loaderDialog != null) {
                loaderDialog.show(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the lowest selected hand index, or 0 when nothing is selected, so callers check the
     * selection count before trusting the result.
     */
    private int firstSelectedIndex() {
        for (int i = 0; i < cardSelected.length; i++) {
            if (cardSelected[i]) {
                return i;
            }
        }
        return 0;
    }

    private void dismissCallback() {
        try {
            if (loaderDialog != null) {
                loaderDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the view's X in screen coordinates; the animations subtract two of these to get a
     * translation.
     */
    private int getViewScreenX(ImageView view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[0];
    }

    /**
     * Builds the notification for the path below Android O. From API 21 it adds the round launcher
     * image as large icon and a big-text style; below that the round icon is the small icon. It
     * cancels itself when tapped, adds the default sound only when the ringer is not silent, and
     * always adds the default vibration.
     */
    private Notification buildNotification(Context context, String title, String text, PendingIntent intent) {
        Notification.Builder builder;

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
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        try {
            AudioManager manager = (AudioManager) GamePlaying.this.getSystemService(AUDIO_SERVICE);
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
     * The from and to points come in as X,Y pairs and are rearranged into TranslateAnimation's
     * fromX, toX, fromY, toY order. Without fill-after, the view snaps back when the animation
     * ends.
     */
    private TranslateAnimation createSlideAnimation(float fromX, float fromY, float toX, float toY, long durationMillis) {
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
        animation.setDuration(durationMillis);
        animation.setFillAfter(false);
        return animation;
    }

    // Groups cards by suit (c, l, f, k) sorted by value, or sorts by value only
    private ArrayList<String> sortHand(ArrayList<String> cards, boolean useSuitGrouping) {
        // Suit mode sorts the caller's list in place, then buckets each card by the first of "c",
        // "l", "f", "k" its string contains, sorts each bucket by number and builds a new list.
        // For example, k-3, c-12, c-2, l-7 gives c-2, c-12, l-7, k-3. A card containing none of
        // those letters is dropped.
        ArrayList<String> output = new ArrayList<>();

        if (useSuitGrouping) {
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
            // Number mode sorts the given list in place with CardComparator and returns that same
            // list object; equal numbers keep their earlier order because the sort is stable.
            Collections.sort(cards, new CardComparator());
            return cards;
        }
    }

    /**
     * Replays the event strings waiting in config.pendingMessages. Each entry's "en" name maps to
     * the code the live handler uses for it, and unknown names are skipped. The list is cleared
     * only when every entry parses; one bad entry ends the loop and leaves the list as it is.
     * Posting needs uiHandler, so this must run after createMessageHandler.
     */
    private void processPendingMessages() {
        try {
            if (config.pendingMessages.size() > 0) {
                for (int i = 0; i < config.pendingMessages.size(); i++) {
                    JSONObject root = new JSONObject(config.pendingMessages.get(i));
                    String eventType = root.getString("en");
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
                            break;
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
                config.pendingMessages.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a tap on hand position index. With no selection the card is raised and becomes the
     * selection; with another card selected, updateCardSelection decides whether it joins. A
     * second tap within 400 ms on the only selected card discards it, and any other tap on a
     * selected card drops the whole selection. Taps past the hand's end do nothing.
     */
    private void onCardClicked(int index) {
        if (index >= handCards.size()) {
            return;
        }
        // The overlap here comes from config.scaledWidth, while resizeViews and layoutHand compute
        // it from config.screenWidth.
        int leftOverlapPx = scaleWidth(-65);

        if (handCards.size() > 0) {
            cardCounts[0] = 0;
            for (int i = 1; i < cardCounts.length; i++) {
                cardCounts[i] = leftOverlapPx;
            }
        }
        int selectOffset = scaleHeight(15);
        if (!cardSelected[index]) {
            // The first selected card also clears any earlier selection list, checks which spreads
            // it could hit through animateCardPlayed, and shows the discard-side hand indicator.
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
                // The indicator stays only while exactly one card is selected, since only a single
                // card can be discarded.
                updateCardSelection(index, selectOffset);
                if (countActivePlayers() != 1) {
                    updatePickCard(false, false);
                } else {
                    updatePickCard(true, true);
                }
            }
        } else if (SystemClock.elapsedRealtime() - lastClickTime < 400 && countActivePlayers() == 1) {
            resetWithMessage(handCards.get(index));
        } else {
            // Lowers and redraws every raised card; the selection list, hit badges and spread
            // highlight are then cleared.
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
        lastClickTime = SystemClock.elapsedRealtime();
        // The sort button is usable and visible only while nothing is selected.
        if (countActivePlayers() == 0) {
            setSortButtonState(true, true);
        } else {
            setSortButtonState(false, false);
        }
    }

    /**
     * Decides whether hand card index joins the current selection. If every selected card has its
     * number, it joins as a set. If every selected card has its suit prefix, it joins when its
     * number sits next to one of theirs, as a run. Otherwise the old selection is dropped and this
     * card starts a new one. Hands over six cards are ignored.
     */
    private void updateCardSelection(int index, int selectOffset) {
        if (index >= handCards.size()) {
            return;
        }
        if (handCards.size() > 6) {
            return;
        }
        boolean matched = false;
        String currentCard = handCards.get(index);

        // Needs both a raised card and a recorded selection; without them nothing changes.
        if (countActivePlayers() <= 0 || chatHistory.size() <= 0) {
            return;
        }
        String baseCard = chatHistory.get(0);
        // Set case: with c-7 and l-7 selected, tapping k-7 adds it, and the base-card test checks
        // the same number again.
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
                        // An ace goes high (14) when the tapped card is 13 or 12 and a 12/13
                        // partner is selected, and low (1) when the tapped card is 2 or 3 paired
                        // with its 3/2. With c-1 and c-12 selected, tapping c-13 makes the ace 14,
                        // so 14 - 1 == 13 matches; with only the ace selected, a king also makes
                        // it 14.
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
                    // Tapping an ace while a king is selected turns the tapped card's rank into
                    // 14, so the king's 13 + 1 matches.
                    if (targetRank == 1) {
                        for (int b = 0; b < working.size(); b++) {
                            if (parseSeatNumber(working.get(b)) == 13) {
                                targetRank = 14;
                            }
                        }
                    }
                    // The tapped card joins when it is one below (currentRank - 1) or one above
                    // (currentRank + 1) any selected card; the first neighbour found ends the
                    // loop.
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
            // No neighbour: every raised card is lowered and the tapped card becomes the only
            // selection, so chatHistory ends holding just that card.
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
                    // The list is cleared right after the add here, then refilled with the one
                    // tapped card below.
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
            // Neither the same number nor the same suit: the selection restarts from the tapped
            // card.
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
        // Three or more selected cards can be laid as a spread, so the highlight area is shown;
        // fewer hide it.
        if (countActivePlayers() >= 3) {
            showSpread(true);
        } else {
            showSpread(false);
        }
    }

    /**
     * Posts a code and payload to uiHandler; once finish has set uiHandler to null, the message is
     * dropped.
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
     * Shows an opponent's cards face up at round end: all six views of that seat are hidden, then
     * one per card is shown. The local seat and unknown seats are ignored.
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

    /**
     * Rebuilds the hand row: stops view animations, clears the selection, re-sorts by the current
     * mode, clears the selection list and hit badges, then lays out one view per card. With
     * shouldReset the card at selectedIndex is laid out raised and selected, which is how a
     * just-drawn card appears. Exceptions are printed.
     */
    private void layoutHand(int selectedIndex, boolean shouldReset) {
        try {
            int cardCount = handCards.size();
            // An empty hand only hides the six views, leaving the selection state untouched.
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
                if (avatar.getAnimation() != null) {
                    avatar.clearAnimation();
                }
                avatar.setVisibility(View.GONE);
            }
            for (int i = 0; i < cardSelected.length; i++) {
                cardSelected[i] = false;
            }
            // sortHand sorts in place in number mode but returns a new list in suit mode;
            // assigning the result covers both.
            handCards = sortHand(handCards, canSkip);
            chatHistory.clear();
            resetBoard();
            for (int i = 0; i < handCards.size(); i++) {
                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(cardWidth2, cardHeight);
                layout.leftMargin = cardCounts[i];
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
            // Refreshes the knock area's hand total after the layout.
            updateKnockCounter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Below one million chips the counter animates the change; from one million up it shows the
     * compact total straight away. The message handler passes new_balance then add_balance, so
     * 5000 and 200 count from 4800 up to 5000.
     */
    private void updateBetDisplay(long fromValue, long toValue) {
        if (PreferenceManager.getChips() < 1000000L) {
            animateScoreCount(fromValue, toValue);
        } else {
            scoreCounter.setText(PreferenceManager.formatCompact(PreferenceManager.getChips()));
        }
    }

    /**
     * Shows or hides one hit badge view and keeps the seat's flag in step: mySeat sets gameOver,
     * leftSeat flagReady and leftSeat2 bottomSlotActive. Hiding also clears statusText once no
     * badge is left.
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
            if (!anyTonkBadgeVisible()) {
                statusText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows "- <win amount>" in red on the given label and slides it down 90 scaled units over one
     * second, then clears and hides it. Without a room nothing happens.
     */
    private void animateLossText(final TextView target) {
        if (config.roomInfo != null) {
            target.setVisibility(View.VISIBLE);
            target.setText(String.format("- %s", PreferenceManager.formatCompact(config.roomInfo.getWinAmount())));
            target.setTextColor(Color.RED);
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

    /**
     * Builds the table from a full room JSON. The local seat is the s1, s2 or s3 entry whose uid
     * matches the stored id ignoring case; the other two are loaded as the leftSeat and leftSeat2
     * players. Bet text, mode, discard pile and the running turn follow. A parse error ends the
     * method and is printed.
     */
    private void parseRoomState(String jsonBody) {
        try {
            JSONObject root = new JSONObject(jsonBody);
            JSONObject data = root.getJSONObject("data");
            config.roomInfo = new RoomInfo(jsonBody);

            // Find which seat belongs to me
            if (data.getJSONObject("s1").getString("uid").equalsIgnoreCase(PreferenceManager.getId())) {
                // With s1 local, s2 is loaded as cardSetB and s3 as bottomPlayer; the other
                // branches rotate the same way, which lines up with the seat mapping below when
                // each sN entry holds seat N. If no uid matches, mySeat keeps its old value.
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
                // mySeat 1 gives 2 and 3, mySeat 2 gives 3 and 1, and mySeat 3 gives 1 and 2.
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
            // Only "knock" mode keeps the knock area; updateHandCards and setupRound apply the
            // same rule.
            if (!data.getString("mode").equalsIgnoreCase("knock")) knockLayout.setVisibility(View.GONE);
            // Copies the server's discard pile in order and shows its last entry as the top card.
            if (config.roomInfo.getDiscardPile().size() > 0) {
                discardHistory.clear();
                for (int i = 0; i < config.roomInfo.getDiscardPile().size(); i++) {
                    discardHistory.add(config.roomInfo.getDiscardPile().get(i));
                }
                String topCard = discardHistory.get(discardHistory.size() - 1);
                btnCallTwo.setBackgroundResource(getDrawableIdPlain(topCard));
                btnCallTwo.setVisibility(View.VISIBLE);
            }
            // The room's turn info goes through startTurn like a live turn message, so a table
            // joined mid-turn shows the right ring and remaining time.
            startTurn(config.roomInfo.getTurnInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    TextView timerText1;

    ArrayList<String> pendingCards = new ArrayList<>();

    /**
     * Animates an opponent's discard: chipIconD takes the card's face, is placed at the source
     * card view's screen position, and spins once while growing to 1.2 and moving onto the discard
     * pile, offset by 15/1280 and 15/720 of the screen. The opponent's row is redrawn at once from
     * the count handleDiscardEvent already lowered.
     */
    private void animateCardThrow(final String cardStr, ImageView sourceView, final int seatPos) {

        chipIconD.setBackgroundResource(getDrawableIdPlain(cardStr));
        if (chipIconD.getAnimation() != null) {
            chipIconD.clearAnimation();
        }
        chipIconD.setVisibility(View.VISIBLE);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) chipIconD.getLayoutParams();
        layoutParams.leftMargin = getViewScreenX(sourceView);
        layoutParams.topMargin = getScreenY(sourceView);
        layoutParams.width = scaleByWidth(58);
        layoutParams.height = scaleByWidth(58) * 79 / 58;
        ScaleAnimation scale = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(config.animDuration);
        scale.setFillAfter(false);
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
        chipIconD.startAnimation(set);

        if (gameListener != null) {
            gameListener.playSingleCardThrowSound();
        }
        chipIconD.setVisibility(View.INVISIBLE);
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


        // After the animation time, the pile shows its new top card and the seat's dot row is
        // redrawn from its SeatPlayer's card count.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (chipIconD.getAnimation() != null) {
                            chipIconD.clearAnimation();
                        }

                        chipIconD.setVisibility(View.GONE);


                        if (discardHistory.size() > 0) {
                            btnCallTwo.setBackgroundResource(getDrawableIdPlain(discardHistory.get(discardHistory.size() - 1)));
                            btnCallTwo.setVisibility(View.VISIBLE);
                        }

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

    /**
     * Android O and later: builds through NotificationHelper on its channel and posts with id 101,
     * so a newer notification replaces the previous one.
     */
    private void showNotification(String title, String message) {

        NotificationHelper notificationHelper = new NotificationHelper(this);
        NotificationCompat.Builder builder = notificationHelper.buildNotification(title, message);
        int id = 101;

        notificationHelper.getManager().notify(id, builder.build());
    }

    /**
     * Decides whether the current selection (the field this.chatHistory) can hit one spread (the
     * parameter chatHistory, which shadows the field) and shows that seat's left or right badge if
     * so. A set spread, with equal ends, takes one selected card of its number on the right. A run
     * takes one card, or two consecutive cards, of its suit extending either end.
     */
    private void checkMeldAndPlace(String newCard, ArrayList<String> chatHistory, ImageView leftCard, ImageView rightCard, int seatPos) {
        if (!hasMatchingEnds(chatHistory)) {
            // One card on a run: for spread c-4, c-5, c-6, the card c-7 gives the right badge (6
            // == 7 - 1) and c-3 the left badge (4 == 3 + 1). A selected ace goes right after a
            // king or left before a 2.
            if (this.chatHistory.size() == 1) {
                String cardA = this.chatHistory.get(0);
                if (!parseSeatPrefix(chatHistory.get(0)).equals(parseSeatPrefix(cardA)) || parseSeatNumber(chatHistory.get(chatHistory.size() - 1)) == 1) {
                    // A spread ending in an ace, such as c-12, c-13, c-1, only takes a card one
                    // below its first on the left, here c-11.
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

                // Two cards are compared in number order. Different suits, or a suit other than
                // the spread's, clear that seat's badge flag and views.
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
                        discardTarget.setVisibility(View.INVISIBLE);
                    } else if (seatPos == leftSeat2) {
                        bottomSlotActive = false;
                        bottomSeatDot.setVisibility(View.INVISIBLE);
                        bottomMarker.setVisibility(View.INVISIBLE);
                    }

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
                            bottomSlotActive = false;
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
            // A set spread with two or more selected cards cannot take them, so that seat's badge
            // is cleared.
            if (seatPos == mySeat) {
                flagReady = false;
                bottomHit1Before.setVisibility(View.INVISIBLE);
                bottomHit1After.setVisibility(View.GONE);
            } else if (seatPos == leftSeat) {
                bottomSlotActive = false;
                drawPile.setVisibility(View.INVISIBLE);
                discardTarget.setVisibility(View.INVISIBLE);
            } else if (seatPos == leftSeat2) {
                bottomSlotActive = false;
                bottomSeatDot.setVisibility(View.INVISIBLE);
                bottomMarker.setVisibility(View.INVISIBLE);
            }

            if (anyTonkBadgeVisible()) return;
        }
        // Reached only after a badge was cleared and none is still visible; the status text is
        // then hidden too.
        this.statusText.setVisibility(View.GONE);
    }

    /**
     * Animates a card drawn by an opponent. With self true the card comes face up from the discard
     * pile (btnCallTwo), which then drops that card if it is still on top; with self false a card
     * back comes from the deck (allInIcon). Both shrink to 0.6 on the way to destination, and
     * after the animation time the seat's row shows handSize or bottomSeatCount cards.
     */
    private void animateCardToView(final String cardStr, boolean self, final ImageView destination, final int seatPos) {

        try {
            if (self) {
                avatarImageB.setBackgroundResource(getDrawableIdPlain(cardStr));
                if (avatarImageB.getAnimation() != null) {
                    avatarImageB.clearAnimation();
                }
                avatarImageB.setVisibility(View.VISIBLE);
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
                avatarImageB.startAnimation(set);

                if (gameListener != null) {
                    gameListener.playSingleCardThrowSound();
                }
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (avatarImageB.getAnimation() != null) {
                                    avatarImageB.clearAnimation();
                                }
                                avatarImageB.setVisibility(View.GONE);

                                // The pile loses the drawn card only if it is still the top entry;
                                // an empty pile shows card_bg.
                                if (discardHistory.size() > 0) {
                                    if (discardHistory.get(discardHistory.size() - 1).equals(cardStr)) {
                                        discardHistory.remove(discardHistory.size() - 1);
                                    }
                                    if (discardHistory.size() > 0) {
                                        String cardStr=discardHistory.get(discardHistory.size() - 1);
                                        btnCallTwo.setBackgroundResource(getDrawableIdPlain(cardStr));
                                    } else {
                                        btnCallTwo.setBackgroundResource(R.drawable.card_bg);
                                    }
                                } else {
                                    btnCallTwo.setBackgroundResource(R.drawable.card_bg);
                                }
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
            } else {
                avatarImageA.setBackgroundResource(R.drawable.back_card);
                if (avatarImageA.getAnimation() != null) {
                    avatarImageA.clearAnimation();
                }
                avatarImageA.setVisibility(View.VISIBLE);

                ScaleAnimation scale = new ScaleAnimation(1.0f, 0.6f, 1.0f, 0.6f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scale.setDuration(config.animDuration);
                scale.setFillAfter(false);

                int[] locArr2 = new int[2];
                destination.getLocationInWindow(locArr2);
                TranslateAnimation translate = createSlideAnimation(0.0f, 0.0f, (float) (locArr2[0] - config.getScreenX(allInIcon) - (config.screenWidth * 15 / 1280)), (float) (locArr2[1] - config.getScreenY(allInIcon) - (config.screenHeight * 15 / 720)), config.animDuration);
                AnimationSet set2 = new AnimationSet(true);
                set2.addAnimation(scale);
                set2.addAnimation(translate);
                avatarImageA.startAnimation(set2);

                if (gameListener != null) {
                    gameListener.playSingleCardThrowSound();
                }
                final Handler handler2 = new Handler();
                handler2.postDelayed(new Runnable() {
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (avatarImageA.getAnimation() != null) {
                                    avatarImageA.clearAnimation();
                                }
                                avatarImageA.setVisibility(View.GONE);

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
     * Sets the local player's first spread from the server's sp_card list and redraws it; an empty
     * list changes nothing. A spread holding an ace, a queen and a king is rotated so the ace
     * comes last.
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
     * Builds cardSetA from a seat entry (seat, uid, name, kdots, cc, pp, card, sp_card), loads its
     * hand and spread, then fills the bottom name, avatar and dots. updatePlayerInfo runs even
     * after a parse error, so it relies on cardSetA and config.roomInfo already being set.
     */
    private void loadPlayerFromJson(JSONObject obj) {
        try {
            cardSetA = new SeatPlayer();
            cardSetA.setSeat(obj.getInt("seat"));
            cardSetA.setUserId(obj.getString("uid"));
            cardSetA.setName(obj.getString("name"));
            cardSetA.setKnockDots(obj.getInt("kdots"));
            cardSetA.setCardCount(obj.getInt("cc"));
            cardSetA.setProfilePic(obj.getString("pp"));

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
     * true paints the three rings #900046FF and false paints them translucent red, #90FF0000; the
     * countdown turns them red for its last ten seconds, and startTurn and hideSeatTimer switch
     * them back. Backgrounds stay fully transparent and the rings draw as pies.
     */
    private void setProgressRingStyle(boolean isBottom) {
        bottomUserProgress.setForegroundColor(Color.parseColor(isBottom ? "#900046FF" : "#90FF0000"));
        bottomUserProgress.setBackgroundColor(Color.parseColor("#00000000"));
        bottomUserProgress.setPieStyle(true);

        knockProgress.setForegroundColor(Color.parseColor(isBottom ? "#900046FF" : "#90FF0000"));
        knockProgress.setBackgroundColor(Color.parseColor("#00000000"));
        knockProgress.setPieStyle(true);

        progressBottom.setForegroundColor(Color.parseColor(isBottom ? "#900046FF" : "#90FF0000"));
        progressBottom.setBackgroundColor(Color.parseColor("#00000000"));
        progressBottom.setPieStyle(true);
    }

    /**
     * A selected card uses the "_s_" drawable variant of its name through getDrawableIdSplit; an
     * unselected card uses the plain name.
     */
    private void setHandCardBackground(boolean isFaceUp, int position) {
        if (isFaceUp) {
            seatAvatars[position].setBackgroundResource(getDrawableIdSplit(handCards.get(position)));
        } else {
            seatAvatars[position].setBackgroundResource(getDrawableIdPlain(handCards.get(position)));
        }
    }

    /**
     * Clickability changes at once, but visibility is posted through runOnUiThread, so calls may
     * come from timer threads.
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
     * Empties every dot, then fills the first count of them, at most five; a count of zero or
     * below leaves all empty. Exceptions are printed.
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

    private boolean isEitherVisible(ImageView view1, ImageView view2) {
        return view1.getVisibility() == View.VISIBLE || view2.getVisibility() == View.VISIBLE;
    }

    /**
     * True when every selected card has the target's number; an empty list also gives true, since
     * 0 matches equal its size of 0.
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
     * With two or more cards: true for rank 13 when a 12 is present, or for rank 12 when a 13 is
     * present. With zero or one card it is true only for rank 13, so a lone ace counts high when a
     * king is tapped.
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
     * Despite its name, revealMelds uses the result as the screen X of a new local spread's first
     * card, keyed by card count: three cards start at 599/1280 of the width, four at 587, five at
     * 575, six at 564, any other count at 599.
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

    private int getScreenY(ImageView missilesViewByPos) {
        int[] location = new int[2];
        missilesViewByPos.getLocationOnScreen(location);
        return location[1];
    }

    /**
     * Redraws the chip total and the sound and vibration icons from the stored preferences; runs
     * on create and on every resume.
     */
    private void refreshSettingsUi() {
        scoreCounter.setText(PreferenceManager.formatCompact(PreferenceManager.getChips()));
        soundIcon.setBackgroundResource(PreferenceManager.getSound() ? R.drawable.icn_sound_on : R.drawable.icn_sound_off);
        vibrateIcon.setBackgroundResource(PreferenceManager.getVibrate() ? R.drawable.icn_vibrateon : R.drawable.icn_vibrate);
    }

    /**
     * Hides the chipIconH banner and flies it to slot index * 700 ms later, so indices 0, 1 and 2
     * start at 0, 700 and 1400 ms. Without uiHandler nothing is posted.
     */
    private void scheduleCardReveal(int index, final int slot) {
        if (chipIconH.getAnimation() != null)
            chipIconH.clearAnimation();

        chipIconH.setVisibility(View.INVISIBLE);

        if (uiHandler != null)
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    flyTileAToSeat(slot);
                }
            }, index *700);
    }

    /**
     * Counts the label from base - add up to base over one second with grouped digits, for example
     * 4800 to 5000; when the count ends the text returns to the compact chip total. Both values
     * are cast to int first.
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

    private LinearLayout bottomSeatLayout3;

    private Group inviteGroupC;

    private ImageView bottomUserAvatar;

    private ImageView bottomUserRing;

    private AnimationDrawable hammerAnim;

    private TextView seatInfoText;
    TextView winLabel;
    ImageView[] seatCardViews;
    int gameState;

    /**
     * Handles a knock (code 1038, queued as "KNOCK"): hides the draw indicators, plays the hammer
     * frames and sound, shakes the table and deck views from 500 ms, and at 1550 ms clears the
     * hammer and flies chipIconG in from the "kSeat" seat. Without uiHandler the shake and the
     * follow-up never run.
     */
    private void showHammerAndKick(String json) {
        updatePickCard(false, false);
        try {
            JSONObject root = new JSONObject(json);
            JSONObject data = root.getJSONObject("data");
            final int seat = data.getInt("kSeat");
            hammerView.setVisibility(View.VISIBLE);
            hammerView.setBackgroundResource(R.drawable.hammer_anim);
            // The frame animation is reached by setting the background and casting it back; a
            // running one is stopped before the restart so it plays from the first frame.
            hammerAnim = (AnimationDrawable) hammerView.getBackground();
            if (hammerAnim != null && hammerAnim.isRunning()) {
                hammerAnim.stop();
            }
            if (hammerAnim != null) {
                hammerAnim.start();
            }
            if (gameListener != null) {
                gameListener.playTonkOutSound();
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
                                animateFromSeat(seat);
                            }
                        });
                    }
                }, 1550);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the local hand with the given cards in suit order and sets each view's face; an
     * empty list changes nothing. The views are shown and laid out only when the room's user id
     * equals config.myUserId. The knock area follows the room mode.
     */
    private void updateHandCards(ArrayList<String> cards) {
        if (cards.size() > 0) {
            handCards.clear();
            handCards.addAll(cards);
            handCards = sortHand(handCards, true);
            for (int i = 0; i < handCards.size(); i++) {
                seatAvatars[i].setBackgroundResource(getDrawableIdPlain(handCards.get(i)));
            }
            if (config.roomInfo != null && config.roomInfo.getUserId().equalsIgnoreCase(config.myUserId)) {
                for (int i = 0; i < handCards.size(); i++) {
                    seatAvatars[i].setVisibility(View.VISIBLE);
                }
                layoutHand(0, false);
            }
            if (config.roomInfo != null) {
                if (config.roomInfo.getGameMode().equalsIgnoreCase("knock")) {
                    knockLayout.setVisibility(View.VISIBLE);
                } else {
                    knockLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Builds cardSetB from a seat entry the same way loadPlayerFromJson builds cardSetA. An empty
     * uid marks an empty seat, and then the avatar area is left as it is.
     */
    private void parseSeatPlayer(JSONObject obj) {
        try {
            cardSetB = new SeatPlayer();
            cardSetB.setSeat(obj.getInt("seat"));
            cardSetB.setUserId(obj.getString("uid"));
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
        if (!cardSetB.getUserId().equals("")) {
            refreshOpponentView();
        }
    }

    /**
     * Stops all four timers and returns the table to its pre-deal look: spreads, hand, pile,
     * selection, badges, dots and banners are cleared and the deck count goes back to 52. With
     * isMatchEnd the room and all three players are dropped and both opponent seats return to the
     * invite look.
     */
    private void resetTable(boolean isMatchEnd) {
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
        if (isMatchEnd) {
            config.roomInfo = null;
            cardSetB = null;
            bottomPlayer = null;
            cardSetA = null;
            bottomUserDotGroup.setVisibility(View.INVISIBLE);
            bonusLabel.setText(getResources().getString(R.string.INVITE));
            bonusIconB.setBackgroundResource(R.drawable.invite_userring);
            bonusIconA.setImageResource(0);
            bonusIconA.setBackgroundResource(R.drawable.invite_tbl);
            bonusGroup.setVisibility(View.INVISIBLE);
            bonusLayout.setVisibility(View.INVISIBLE);
            if (cardAnimB != null && cardAnimB.isRunning()) {
                cardAnimB.stop();
            }
            avatarFrameB.setVisibility(View.GONE);
            knockProgress.setVisibility(View.GONE);
            inviteLabelA.setText(getResources().getString(R.string.INVITE));
            avatarRing.setBackgroundResource(R.drawable.invite_userring);
            avatarView.setImageResource(0);
            avatarView.setBackgroundResource(R.drawable.invite_tbl);
            inviteGroupA.setVisibility(View.INVISIBLE);
            bottomSeatLayout2.setVisibility(View.INVISIBLE);
            if (cardAnimC != null && cardAnimC.isRunning()) {
                cardAnimC.stop();
            }
            avatarFrameC.setVisibility(View.GONE);
            progressBottom.setVisibility(View.GONE);
            chipLabelC.setVisibility(View.GONE);
            inviteLabelD.setVisibility(View.GONE);
            bottomChat.setVisibility(View.GONE);
        }
        // From here on, the reset applies to both cases.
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
        discardTarget.setVisibility(View.INVISIBLE);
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
        firstTileRow.removeAllViews();
        bottomSlotCardsView.removeAllViews();
        bottomInviteCardsView.removeAllViews();
        bottomHandLayout.removeAllViews();
        bottomHandLayout2.removeAllViews();
        // hasCards and the three hand-size counters return to their pre-deal values.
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

    /**
     * With canPick true both hand indicators are reset and, when animate is set, only the
     * discard-side one (callTwoIndicator) is shown flipping; with false both are hidden. Either
     * way canPickFromDiscard is recomputed from the selection.
     */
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
        canPickFromDiscard = countActivePlayers() == 1;
    }

    /**
     * Used for ace placement: with zero or one card it is true; otherwise type 2 is true when a 3
     * is present and type 3 when a 2 is present, so an ace counts low beside a 2 and 3.
     */
    private boolean hasSetOfSize(ArrayList<String> cards, int type) {
        if (cards.size() <= 1) {
            return true;
        }
        for (int i = 0; i < cards.size(); i++) {
            int val = parseSeatNumber(cards.get(i));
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

    /**
     * Lists up to count indices going down from startSeat - 1 and stopping at 0: (5, 3) gives 4,
     * 3, 2 and (2, 3) gives only 1, 0. The animations use it to pick which opponent card views fly
     * away.
     */
    private ArrayList<Integer> previousSeats(int startSeat, int count) {
        ArrayList<Integer> result = new ArrayList<>();
        for (int i = startSeat - 1; i >= 0 && result.size() < count; i--) {
            result.add(i);
        }
        return result;
    }

    private void updatePlayerInfo() {
        // Requires cardSetA and config.roomInfo to be set.
        bottomUsername.setText(PreferenceManager.firstWord(cardSetA.getName()));
        // Shows the first word of the name and a circle-cropped avatar through Glide, with
        // default_profile while loading and on error. Knock dots appear only in knock mode.
        avatarRing2.setBackgroundResource(R.drawable.avatar_ring);
        Glide.with(this).load(PreferenceManager.toAbsoluteUrl(cardSetA.getProfilePic())).apply(RequestOptions.placeholderOf(R.drawable.default_profile)).apply(RequestOptions.errorOf(R.drawable.default_profile)).apply(RequestOptions.circleCropTransform()).into(avatarImage);
        if (config.roomInfo.getGameMode().equalsIgnoreCase("knock")) {
            bottomUserDotGroup.setVisibility(View.VISIBLE);
            for (ImageView dot : bottomUserDots) {
                dot.setBackgroundResource(R.drawable.dot_empty);
            }
            for (int i = 0; i < cardSetA.getKnockDots(); i++) {
                bottomUserDots[i].setBackgroundResource(R.drawable.dot);
            }
        }
    }

    /**
     * A negative count blanks the label.
     */
    private void showScore(int score) {
        if (score < 0) {
            cardCountText.setText("");
        } else {
            cardCountText.setText(String.valueOf(score));
        }
    }

    /**
     * Animates the local discard: the hand view spins, shrinks to 0.7 and moves onto the pile,
     * then after the animation time the pile shows its new top and the hand is laid out again. The
     * caller removes the card from handCards first.
     */
    private void animateCardToDiscard(ImageView cardView) {
        ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 0.7f, 1.0f, 0.7f, 1, 0.5f, 1, 0.5f);
        scaleAnim.setDuration(config.animDuration);
        scaleAnim.setFillAfter(false);
        // Offsets are scaled from a 1280x720 reference layout
        float toX = config.getScreenX(btnCallTwo) - getViewScreenX(cardView) - (config.screenWidth * 15 / 1280);
        float toY = config.getScreenY(btnCallTwo) - getScreenY(cardView) - (config.screenHeight * 15 / 720);
        TranslateAnimation transAnim = new TranslateAnimation(0.0f, toX, 0.0f, toY);
        transAnim.setDuration(config.animDuration);
        transAnim.setFillAfter(false);
        RotateAnimation rotateAnim = new RotateAnimation(0.0f, 360.0f, 1, 0.5f, 1, 0.5f);
        rotateAnim.setDuration(config.animDuration);
        rotateAnim.setFillAfter(false);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(rotateAnim);
        set.addAnimation(scaleAnim);
        set.addAnimation(transAnim);
        cardView.startAnimation(set);
        if (gameListener != null) {
            gameListener.playSingleCardThrowSound();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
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

    /**
     * Starts a turn from a message with "seat", "tTime" and "rTime". Indicators, selection and all
     * rings are reset, then the ring of that seat shows. For the local seat onMyTurn follows 500
     * ms later, with a notification when the app is in the background, a sound, and a 500 ms
     * vibration when enabled. An opponent's turn disables knocking. A new countdown then replaces
     * the old one.
     */
    private void startTurn(String message) {
        try {
            if (animTimer != null) { animTimer.cancel(); animTimer = null; }
            updatePickCard(false, false);
            setSortButtonState(true, true);
            cardPlayed = false;
            setProgressRingStyle(true);
            avatarFrameA.setBackgroundResource(R.drawable.turn_time_animation);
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
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run()
                        {
                            onMyTurn();
                        }
                    },500);
                }

                // In the background the wait dialog is closed and the turn is announced by a
                // notification.
                if (!isAppForeground()) {
                    if (loaderDialog != null)
                        dismissCallback();
                    showNotification(getResources().getString(R.string.Its_your_turn));
                }
                if (gameListener != null)
                    gameListener.playUserTurnSound();
                if (PreferenceManager.getVibrate()) {
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (v != null)
                        v.vibrate(500);
                }
            } else if (seat == leftSeat) {
                // An opponent seat without a player returns here, before any countdown starts.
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
            // Example: tTime 30 gives cardScale 30000, decrementStep 1/300 of the ring per tick
            // and pot 30 seconds.
            cardScale = tTime * 1000;
            decrementStep = 1 / (cardScale / 100);
            pot = (int) (cardScale / 1000);
            bets = 0;
            remainingFraction = 1;
            // a turn already in progress starts with the elapsed part used up
            if (tTime != rTime) {
                // Joining mid-turn: with tTime 30 and rTime 20 the loop subtracts 100 steps, so
                // the ring starts at about 0.667 and pot at 20.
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
                    // Runs on the Timer thread: the fields change here and only the view updates
                    // go through runOnUiThread. The countdown cancels itself once the fraction
                    // reaches 0.
                    remainingFraction -= decrementStep;
                    if (remainingFraction <= 0 && animTimer != null) {
                        animTimer.cancel();
                        animTimer = null;
                    }
                    bets++;
                    if (bets >= 10) {
                        bets = 0;
                        pot--;
                        // With one second left, the local acting flag is cleared and the draw
                        // indicators are hidden.
                        if (cardPlayed && pot <= 1) {
                            cardPlayed = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updatePickCard(false, false);
                                }
                            });
                        }
                        // From 10 seconds down a warning sound plays each second (a different one
                        // at 0 or below) and the rings turn red.
                        if (pot <= 10) {
                            if (pot >= 1 && gameListener != null)
                                gameListener.playTimeOutSound();
                            if (pot <= 0 && gameListener != null)
                                gameListener.playTimeOutTrinSound();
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

    /**
     * Sets the leftSeat player's first spread from a card list, rotated when it holds an ace, a
     * queen and a king, and redraws it; an empty list changes nothing.
     */
    private void setRightHand(ArrayList<String>rightHand)
    {
        if (rightHand.size() > 0) {
            cardsSeat0.clear();
            cardsSeat0.addAll(rightHand);
            cardsSeat0 = (containsOne(cardsSeat0) && hasBothSpecialCards(cardsSeat0)) ? rotateHand(cardsSeat0) : sortHand(cardsSeat0, true);
            refreshHand();
        }
    }

    /**
     * Animates a hit by the leftSeat2 player onto target's first spread. Face-down bottomCards
     * views picked below bottomSeatCount fly to slots just past the spread's last card, 30/1280 of
     * the width apart; the cards join the spread list and the spread is redrawn after the
     * animation time. A target matching none of the three seats does nothing.
     */
    private void animateCardsToSeat(ArrayList<String> cards, int targetSeat) {
        final TranslateAnimation[] transAnim;
        final AnimationSet[] scaleAnim;
        Handler animHandler = null;
        Runnable animRunnable = null;

        // bottomSeatCount already holds the hitter's new count, so a count of 3 after hitting two
        // cards moves views 2 and 1.
        ArrayList<Integer> previousCards = previousSeats(bottomSeatCount, cards.size());
        if (targetSeat == mySeat) {
            int[] newX = new int[previousCards.size()];
            if (discardSlots.length > bottomMelds.size() - 1) {
                newX[0] = getViewScreenX(discardSlots[bottomMelds.size() - 1]);
            } else {
                newX[0] = getViewScreenX(discardSlots[bottomMelds.size() - 2]);
            }
            // Each later card sits 30/1280 of the width further right; for the leftSeat2 player's
            // own spread the step goes left instead.
            int gap = config.screenWidth * 30 / 1280;
            newX[0] += gap;
            for (int i = 1; i < newX.length; i++) {
                newX[i] = newX[i - 1] + gap;
            }
            ScaleAnimation scaleAnim1 = new ScaleAnimation(1f, 0.4f, 1f, 0.4f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            scaleAnim1.setDuration(config.animDuration);
            scaleAnim1.setFillAfter(false);
            transAnim = new TranslateAnimation[previousCards.size()];
            scaleAnim = new AnimationSet[previousCards.size()];
            // The spread list grows before the delayed redraw, so the redraw already includes the
            // new cards.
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
            newX[0] = getViewScreenX(seatThreeCards[cardsSeat2.size() - 1]);
            int gap = config.screenWidth * 30 / 1280;
            newX[0] -= gap;
            for (int i = 1; i < newX.length; i++) {
                newX[i] = newX[i - 1] - gap;
            }
            ScaleAnimation scaleAnim1 = new ScaleAnimation(1f, 0.4f, 1f, 0.4f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            scaleAnim1.setDuration(config.animDuration);
            scaleAnim1.setFillAfter(false);
            transAnim = new TranslateAnimation[previousCards.size()];
            scaleAnim = new AnimationSet[previousCards.size()];
            cardsSeat2.addAll(cards);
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
            return;
        }
        animHandler.postDelayed(animRunnable, config.animDuration);
    }

    /**
     * Builds bottomPlayer, the leftSeat2 player, from a seat entry; an empty uid leaves that
     * seat's view as it is.
     */
    private void loadLeftPlayer(JSONObject playerData) {
        try {
            bottomPlayer = new SeatPlayer();
            bottomPlayer.setSeat(playerData.getInt("seat"));
            bottomPlayer.setUserId(playerData.getString("uid"));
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
            bottomPlayer.setSpecialCards(specialList);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (!bottomPlayer.getUserId().isEmpty()) {
            refreshPlayerViews();
        }
    }

    /**
     * true shows the highlighted table area with a fade and the bouncing spread hint, and always
     * disables knocking. false hides the highlight, hides the hint only when no hit badge is
     * showing, and enables knocking only when the local player has zero knock dots.
     */
    private void showSpread(boolean visible) {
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
            if (!anyTonkBadgeVisible()) {
                if (spreadHand.getAnimation() != null)
                    spreadHand.clearAnimation();
                spreadGroup.setVisibility(View.GONE);
            }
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

    /**
     * Scales a 720-based size by the screen height: 15 on a 1080-high screen gives 22.
     */
    private int scaleHeight(int baseHeight) {
        return config.screenHeight * baseHeight / 720;
    }

    /**
     * Fills the leftSeat player's name, avatar and, in knock mode, dots. While the room is in
     * config.revealState, that player's cards and spread are shown too.
     */
    private void refreshOpponentView() {
        bonusLabel.setText(PreferenceManager.firstWord(cardSetB.getName()));
        bonusIconB.setBackgroundResource(R.drawable.avatar_ring);
        Glide.with(this)
                .load(PreferenceManager.toAbsoluteUrl(cardSetB.getProfilePic()))
                .apply(RequestOptions.placeholderOf(R.drawable.default_profile))
                .apply(RequestOptions.errorOf(R.drawable.default_profile))
                .apply(RequestOptions.circleCropTransform())
                .into(bonusIconA);
        if (config.roomInfo != null && config.roomInfo.getGameMode().equalsIgnoreCase("knock")) {
            bonusGroup.setVisibility(View.VISIBLE);
            for (ImageView d : bonusIcons)
                d.setBackgroundResource(R.drawable.dot_empty);
            for (int i = 0; i < cardSetB.getKnockDots(); i++)
                bonusIcons[i].setBackgroundResource(R.drawable.dot);
        }
        if (config.roomInfo != null)
            if (config.roomInfo.getState().equalsIgnoreCase(config.revealState)) {
                handSize = cardSetB.getCardCount();
                bonusLayout.setVisibility(View.VISIBLE);
                for (ImageView a : bonusArray)
                    a.setVisibility(View.GONE);
                for (int i = 0; i < handSize; i++)
                    bonusArray[i].setVisibility(View.VISIBLE);
                setRightHand(cardSetB.getCards());
            }
    }

    /**
     * Shows deal progress for one seat: the local seat gets cardCount card backs in a flat row, an
     * opponent its first cardCount views. Other seats are ignored.
     */
    private void updateSeatCards(int seat, int cardCount) {
        if (seat == mySeat) {
            for (ImageView v : seatAvatars) {
                if (v.getAnimation() != null)
                    v.clearAnimation();
                v.setVisibility(View.GONE);
            }
            int gap = scaleByWidth(-65);
            if (handCards.size() > 0) {
                cardCounts[0] = scaleByWidth(0);
                for (int i = 1; i < cardCounts.length; i++)
                    cardCounts[i] = gap;
                handCards = sortHand(handCards, canSkip);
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

    /**
     * Posts a notification with this text: from Android O through the channel-based helper, before
     * that with a built Notification whose tap brings this activity to the front with "ReloadData"
     * set. Errors are printed.
     */
    private void showNotification(String message) {
        try {
            // On Android O and later the notification goes through showNotification. Older
            // versions build it here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                showNotification(getResources().getString(R.string.app_name), message);
            else {
                Intent resultIntent = new Intent(this, GamePlaying.class);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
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

    /**
     * Sets the leftSeat2 player's first spread, rotated or sorted like the others, and redraws it.
     */
    private void setLeftHand(ArrayList<String> meldCards) {
        if (meldCards.size() > 0) {
            cardsSeat2.clear();
            cardsSeat2.addAll(meldCards);
            cardsSeat2 = (containsOne(cardsSeat2) && hasBothSpecialCards(cardsSeat2)) ? rotateHand(cardsSeat2) : sortHand(cardsSeat2, true);
            refreshSeatThreeMeld();
        }
    }

    /**
     * Animates a hit by the leftSeat player: like animateCardsToSeat but moving bonusArray views
     * picked below handSize, always shrinking to 0.4, with the step computed from
     * config.screenHeight over 1280. After the animation time the target spread is redrawn and the
     * hitter's row shows handSize cards.
     */
    private void animateCardsToSeat2(ArrayList<String> cards, int target) {
        ScaleAnimation shrink;

        ArrayList<Integer> handIdx = previousSeats(handSize, cards.size());
        Handler handler;
        Runnable runnable;

        if (target == mySeat) {
            int[] targetX = new int[handIdx.size()];
            if (discardSlots.length > bottomMelds.size() - 1)
                targetX[0] = getViewScreenX(discardSlots[bottomMelds.size() - 1]);
            else
                targetX[0] = getViewScreenX(discardSlots[bottomMelds.size() - 2]);
            int delta = (30 * config.screenHeight / 1280);
            targetX[0] += delta;
            for (int i = 1; i < targetX.length; i++) targetX[i] = targetX[i - 1] + delta;

            shrink = new ScaleAnimation(1.0f, 0.4f, 1.0f, 0.4f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
            shrink.setDuration(config.animDuration);
            shrink.setFillAfter(false);

            TranslateAnimation[] move = new TranslateAnimation[handIdx.size()];
            AnimationSet[] grp = new AnimationSet[handIdx.size()];

            bottomMelds.addAll(cards);
            setDotIndicators(bottomUserDots, cardSetA.getKnockDots());

            for (int i = 0; i < handIdx.size(); i++) {
                grp[i] = new AnimationSet(false);
                grp[i].addAnimation(shrink);
                float dx = targetX[i] - getViewScreenX(bonusArray[handIdx.get(i)]);
                float dy = getScreenY(bottomHit1Before) - getScreenY(bonusArray[handIdx.get(i)]);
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
                            showBottomHand();
                            for (ImageView v : bonusArray) v.setVisibility(View.GONE);
                            for (int i = 0; i < handSize; i++) bonusArray[i].setVisibility(View.VISIBLE);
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
            setDotIndicators(bonusIcons, cardSetB.getKnockDots());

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
            setDotIndicators(bottomDots, bottomPlayer.getKnockDots());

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
     * Scales a 1280-based size by config.scaledWidth, where scaleByWidth uses config.screenWidth.
     */
    private int scaleWidth(int v) { return config.scaledWidth * v / 1280; }

    /**
     * Fills the leftSeat2 player's name, avatar and, in knock mode, dots; in the reveal state it
     * also shows that seat's cards and spread.
     */
    private void refreshPlayerViews() {
        inviteLabelA.setText(PreferenceManager.firstWord(bottomPlayer.getName()));

        avatarRing.setBackgroundResource(R.drawable.avatar_ring);
        Glide.with(this)
                .load(PreferenceManager.toAbsoluteUrl(bottomPlayer.getProfilePic()))
                .apply(RequestOptions.placeholderOf(R.drawable.default_profile))
                .apply(RequestOptions.errorOf(R.drawable.default_profile))
                .apply(RequestOptions.circleCropTransform())
                .into(avatarView);

        if (config.roomInfo != null && config.roomInfo.getGameMode().equalsIgnoreCase("knock")) {
            inviteGroupA.setVisibility(View.VISIBLE);

            for (ImageView d : bottomDots) d.setBackgroundResource(R.drawable.dot_empty);
            for (int i = 0; i < bottomPlayer.getKnockDots(); i++) bottomDots[i].setBackgroundResource(R.drawable.dot);
        }

        if (config.roomInfo != null && config.roomInfo.getState().equalsIgnoreCase(config.revealState)) {
            bottomSeatCount = bottomPlayer.getCardCount();
            bottomSeatLayout2.setVisibility(View.VISIBLE);
            for (ImageView v : bottomCards) v.setVisibility(View.GONE);
            for (int i = 0; i < bottomSeatCount; i++) bottomCards[i].setVisibility(View.VISIBLE);
            setLeftHand(bottomPlayer.getCards());
        }
    }

    /**
     * Called after each selection change. With three or more cards selected it only clears the hit
     * badges; otherwise it checks the first spread of each seat that has one.
     */
    private void animateCardPlayed(String card) {
        if (chatHistory.size() >= 3) {
            resetBoard();
        } else {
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

    /**
     * Animates a local hit onto target's first spread, which may be the local spread. The matching
     * hand positions are collected, the cards leave handCards, and those views fly just past the
     * spread's last card. The spread list grows and is redrawn after the animation time; the knock
     * total is refreshed at once.
     */
    private void moveCardsToSeat(ArrayList<String> cards, int target) {
        ScaleAnimation shrink;

        // Positions are collected before removal, so they still point at the views showing those
        // cards.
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
            setDotIndicators(bottomUserDots, cardSetA.getKnockDots());

            for (int i = 0; i < handIdx.size(); i++) {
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
            setDotIndicators(bonusIcons, cardSetB.getKnockDots());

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
            setDotIndicators(bottomDots, bottomPlayer.getKnockDots());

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

        updateKnockCounter();
    }

    /**
     * A spread counts as a set when it has two or more cards and its first and last share a
     * number; spreads are kept sorted, so that covers every card.
     */
    private boolean hasMatchingEnds(ArrayList<String> cards) {
        return cards.size() >= 2 &&
                parseSeatNumber(cards.get(0)).equals(parseSeatNumber(cards.get(cards.size() - 1)));
    }

    /**
     * Scales a 720-based value to the screen height: with a height of 1080, v = 50 gives 75.
     */
    private int scaleHeight2(int v) {
        return config.screenHeight * v / 720;
    }
    // Sorts a copy of the hand and moves its first card to the end
    private ArrayList<String> rotateHand(ArrayList<String> hand) {
        // Works on a sorted copy so the caller's list is untouched: c-13, c-1, c-12 becomes c-1,
        // c-12, c-13 and then c-12, c-13, c-1. Callers use it only when the list holds an ace.
        ArrayList<String> tmp = sortHand(new ArrayList<>(hand), true);
        String first = tmp.get(0);
        tmp.remove(0);
        tmp.add(first);
        return tmp;
    }
    // Orders cards by the number parsed from each card string.
    public class CardComparator implements Comparator<String>{
        /**
         * Compares the numbers after the "-", so "c-9" sorts before "c-10".
         */
        public int compareByValue(String leftCard,String rightCard){return parseSeatNumber(leftCard).compareTo(parseSeatNumber(rightCard));}
        @Override public int compare(String leftCard,String rightCard){return compareByValue(leftCard, rightCard);}
    }

    /**
     * Clears this app's notifications, loads animations, looks up every view and fills the view
     * arrays by resource name. Hand views start invisible and share slotClickListener; opponent
     * card and dot rows start hidden. The chat bubbles get scaled width limits.
     */
    private void initViews() { try{NotificationManager manager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);if(manager!=null){manager.cancelAll();}}catch(Exception e){e.printStackTrace();}
        alphaAnimation= AnimationUtils.loadAnimation(this,R.anim.alpha_anim);chipLayout=findViewById(R.id.main);boardImageLeft=findViewById(R.id.playing_table);boardImageCenter=findViewById(R.id.playing_table1);boardImageRight=findViewById(R.id.high_light_area);
        backButton=findViewById(R.id.playing_btn_back);scoreCounter=findViewById(R.id.txt_chips);btnChat=findViewById(R.id.playing_btn_chat);blindIcon=findViewById(R.id.playing_info);sortButton=findViewById(R.id.playing_btn_sort);
        knockButton=findViewById(R.id.playing_btn_knock); knockLayout=findViewById(R.id.knockGroup);
        closeButton=findViewById(R.id.knockCount); statusText=findViewById(R.id.middle_text); bottomBar=findViewById(R.id.frame_middle);
        handPanel=findViewById(R.id.left_spread1);drawPile=findViewById(R.id.left_hit1_before);
        firstTileRow=findViewById(R.id.left_spread_card_linear1);discardTarget=findViewById(R.id.left_hit1_after);
        leftSpread2=findViewById(R.id.left_spread2);btnSlotThree=findViewById(R.id.left_hit2_before);bottomSeatLayout=findViewById(R.id.left_spread_card_linear2);
        bottomSeatIcon=findViewById(R.id.left_hit2_after);centerSeatLayout=findViewById(R.id.right_spread1);bottomSeatDot=findViewById(R.id.right_hit1_before);
        bottomSlotCardsView=findViewById(R.id.right_spread_card_linear1);bottomMarker=findViewById(R.id.right_hit1_after);rightSpread2=findViewById(R.id.right_spread2);
        btnLeftSlot=findViewById(R.id.right_hit2_before);bottomInviteCardsView=findViewById(R.id.right_spread_card_linear2);btnRightSlot=findViewById(R.id.right_hit2_after);
        bottomSpread=findViewById(R.id.bottom_spread);bottomHit1Before=findViewById(R.id.bottom_hit1_before);bottomHandLayout=findViewById(R.id.bottom_spread_card_linear1);
        bottomHit1After=findViewById(R.id.bottom_hit1_after);bottomHit2Before=findViewById(R.id.bottom_hit2_before);bottomHandLayout2=findViewById(R.id.bottom_spread_card_linear2);bottomDot=findViewById(R.id.bottom_hit2_after);
        bottomUserLayout=findViewById(R.id.lin_bottomuser);bottomUsername=findViewById(R.id.txt_username_bottom);avatarImage=findViewById(R.id.user_profile_bottom);avatarRing2=findViewById(R.id.invite_userRing_bottom);
        avatarImageA=findViewById(R.id.bunch_new_cards);avatarImageB=findViewById(R.id.bunch_newopen_cards);chipIconD=findViewById(R.id.back_card_right);
        // The pre-increment inside the name makes array index i load the view whose id ends in i +
        // 1; index 0 loads bottom_user_dot1.
        bottomUserDotGroup=findViewById(R.id.bottom_user_dot_linear); int dotIndex=0;while(dotIndex<bottomUserDots.length){bottomUserDots[dotIndex]=(ImageView)findViewById(getResources().getIdentifier("bottom_user_dot"+(++dotIndex),"id",getPackageName()));}
        int emojiIndex=0;while(emojiIndex<emojiIcons.length){emojiIcons[emojiIndex]=(ImageView)findViewById(getResources().getIdentifier("emoji"+(++emojiIndex),"id",getPackageName()));}
        int cardIndex=0;while(cardIndex<seatAvatars.length){seatAvatars[cardIndex]=(ImageView)findViewById(getResources().getIdentifier("card"+(++cardIndex),"id",getPackageName()));seatAvatars[cardIndex-1].setVisibility(View.INVISIBLE);seatAvatars[cardIndex-1].setOnClickListener(slotClickListener);}
        bonusLabel=findViewById(R.id.txt_username_left);bonusIconA=findViewById(R.id.user_profile_left);bonusIconB=findViewById(R.id.invite_userRing_left);bonusGroup=findViewById(R.id.left_user_dot_linear);bonusGroup.setVisibility(View.INVISIBLE); int bonusDotIndex=0;while(bonusDotIndex<bonusIcons.length){bonusIcons[bonusDotIndex]=(ImageView)findViewById(getResources().getIdentifier("left_user_dot"+(++bonusDotIndex),"id",getPackageName()));}
        bonusLayout=findViewById(R.id.left_user_card);int bonusCardIndex=0;while(bonusCardIndex<bonusArray.length){bonusArray[bonusCardIndex]=(ImageView)findViewById(getResources().getIdentifier("left_user_card"+(++bonusCardIndex),"id",getPackageName()));bonusArray[bonusCardIndex-1].setVisibility(View.INVISIBLE);}
        inviteLabelA=findViewById(R.id.txt_username_right);avatarView=findViewById(R.id.user_profile_right);avatarRing=findViewById(R.id.invite_userRing_right);inviteGroupA=findViewById(R.id.right_user_dot_linear);inviteGroupA.setVisibility(View.INVISIBLE);int bottomDotIndex=0;while(bottomDotIndex<bottomDots.length){bottomDots[bottomDotIndex]=(ImageView)findViewById(getResources().getIdentifier("right_user_dot"+(++bottomDotIndex),"id",getPackageName()));}
        bottomSeatLayout2=findViewById(R.id.right_user_card);int bottomCardIndex=0;while(bottomCardIndex<bottomCards.length){bottomCards[bottomCardIndex]=(ImageView)findViewById(getResources().getIdentifier("right_user_card"+(++bottomCardIndex),"id",getPackageName()));bottomCards[bottomCardIndex-1].setVisibility(View.INVISIBLE);}
        topPanel=findViewById(R.id.btl_popup_container); btlButtonContainer=findViewById(R.id.btl_btn_container); backIcon=findViewById(R.id.icn_back); btlText=findViewById(R.id.btl_text); loseLabelB=findViewById(R.id.txt_vibration);loseLabelC=findViewById(R.id.txt_sound); btlBottomLine=findViewById(R.id.btl_btm_line);
        drawLayout=findViewById(R.id.sound_container); soundIcon=findViewById(R.id.icn_sound_on); drawIconB=findViewById(R.id.sound_line);
        foldLayout=findViewById(R.id.vibration_container); vibrateIcon=findViewById(R.id.icn_vibrate); bottomPanel=findViewById(R.id.ti_popup_container);
        betText=findViewById(R.id.txt_bv);modeText=findViewById(R.id.txt_mode);maintenanceText=findViewById(R.id.txt_maintenance);allInLabel=findViewById(R.id.txt_message);
        allInIcon=findViewById(R.id.bunch_cards);cardCountText=findViewById(R.id.card_total_count);btnCallTwo=findViewById(R.id.bunch_open_cards);callOneIndicator=findViewById(R.id.bunch_hand1);
        callTwoIndicator=findViewById(R.id.bunch_hand2);bottomUserProgress=findViewById(R.id.bottom_user_progress);knockProgress=findViewById(R.id.left_user_progress);progressBottom=findViewById(R.id.right_user_progress);
        setProgressRingStyle(true); avatarFrameA=findViewById(R.id.ring_bottom_animation);avatarFrameB=findViewById(R.id.ring_left_animation);avatarFrameC=findViewById(R.id.ring_right_animation);
        avatarFrameA.setVisibility(View.GONE);avatarFrameB.setVisibility(View.GONE);avatarFrameC.setVisibility(View.GONE);bottomUserProgress.setVisibility(View.GONE);
        knockProgress.setVisibility(View.GONE);progressBottom.setVisibility(View.GONE);hammerView=findViewById(R.id.hammerAnimation);
        flipAnim=AnimationUtils.loadAnimation(getApplicationContext(),R.anim.handanim);moveAnim=AnimationUtils.loadAnimation(getApplicationContext(),R.anim.updown_anim);
        spreadGroup=findViewById(R.id.group_spread);spreadText=findViewById(R.id.txt_spread);spreadHand=findViewById(R.id.spreadhand);chatBadge=findViewById(R.id.chatCount);
        bottomChat=findViewById(R.id.bottom_chat);inviteLabelD=findViewById(R.id.left_chat);chipLabelC=findViewById(R.id.right_chat);chipIconE=findViewById(R.id.txtTimeout);
        autoWinImage=findViewById(R.id.txtAutoWin);  chipIconG=findViewById(R.id.txtknock);chipIconI=findViewById(R.id.txtHit);chipIconH=findViewById(R.id.txtDouble);
        chipIconJ=findViewById(R.id.txtSpreadImg);chipIconK=findViewById(R.id.txtTonksOutImg);chipIconL=findViewById(R.id.txtTonkImg);
        bottomUserBoot=findViewById(R.id.bottom_user_boot);infoText=findViewById(R.id.right_user_boot);timerText=findViewById(R.id.left_user_boot);
        bottomEmojiLayout=findViewById(R.id.emoji_bottom); leftEmojiLayout=findViewById(R.id.emoji_left);bannerOverlay=findViewById(R.id.emoji_right);
        bottomChat.setMaxWidth(scaleByWidth(300)); bottomChat.setMinWidth(scaleByWidth(173));inviteLabelD.setMaxWidth(scaleByWidth(300)); inviteLabelD.setMinWidth(scaleByWidth(173));chipLabelC.setMaxWidth(scaleByWidth(300)); chipLabelC.setMinWidth(scaleByWidth(173));
        chatMessages.clear(); }

    /**
     * Sends message as the discarded card: shows the wait dialog, calls
     * GameMessages.sendDiscardCard, clears hasCards and cardPlayed, hides the indicators,
     * deselects everything, disables knocking and hides the sort button. The hand is laid out
     * again when the discard event comes back through handleDiscardEvent.
     */
    private void resetWithMessage(String message){notifyCallback(getResources().getString(R.string.PLEASEWAIT));GameMessages.sendDiscardCard(message);hasCards=false;cardPlayed=false;updatePickCard(false,false);
        int index=0;while(index<cardSelected.length){cardSelected[index++]=false;}knockButton.setEnabled(false);knockButton.setBackgroundResource(R.drawable.playing_btn_knock_disable);hideOverlay();}
    // Scales a size given for a 1280-wide layout to the screen width.
    private int scaleByWidth(int value){return config.screenWidth*value/1280;}

    /**
     * Runs 500 ms after the local turn starts: allows acting, shows the deck indicator and, when
     * the pile is not empty, the discard indicator. Knocking is enabled only with zero knock dots,
     * and the dots are redrawn.
     */
    private void onMyTurn(){cardPlayed=true;callOneIndicator.setVisibility(View.VISIBLE);callOneIndicator.startAnimation(flipAnim);if(discardHistory.size()>0){callTwoIndicator.setVisibility(View.VISIBLE);callTwoIndicator.startAnimation(flipAnim);}if(cardSetA!=null&&cardSetA.getKnockDots()==0){knockButton.setEnabled(true);knockButton.setBackgroundResource(R.drawable.playing_btn_knock);GameConfig.log("<<<<<<<<<< playingBtnKnock MyTurnCome ");}else{knockButton.setEnabled(false);knockButton.setBackgroundResource(R.drawable.playing_btn_knock_disable);}if(cardSetA!=null)setDotIndicators(bottomUserDots,cardSetA.getKnockDots());}

    /**
     * Despite its name, compares suit prefixes: true when every selected card has card's prefix,
     * and also when nothing is selected.
     */
    private boolean allSameValue(String card){boolean result=false;int matches=0;int index=0;while(index<chatHistory.size()){if(parseSeatPrefix(chatHistory.get(index)).equals(parseSeatPrefix(card))){matches++;}index++;}return chatHistory.size()==matches?true:result;}

    /**
     * True when any card has number 1.
     */
    private boolean containsOne(ArrayList<String> cards){int index=0;while(index<cards.size()){if(parseSeatNumber(cards.get(index)).intValue()==1){return true;}index++;}return false;}

    /**
     * Sends the selected cards in selection order as a JSON array with the target seat, mySeat for
     * a new spread or another seat for a hit. The wait dialog stays until a reply closes it;
     * errors are printed.
     */
    private void sendCards(int transferType){try{notifyCallback(getResources().getString(R.string.PLEASEWAIT));JSONArray cardsObj=new JSONArray();int index=0;while(index<chatHistory.size()){cardsObj.put(chatHistory.get(index));index++;}GameMessages.sendCardSeat(cardsObj,transferType);hideOverlay();}catch(Exception e){e.printStackTrace();}}
	ImageView[] ivIcon = new ImageView[6];
	ImageView[] emIcon = new ImageView[4];
	boolean readyForCard = false;
	boolean readyForChat = false;
	/**
	 * Chat lines counted while the chat screen was closed; opening the chat resets it to 0.
	 */
	int unreadChatCount = 0;

	/**
	 * Handles round results (message 1037): stops the countdown, closes companion screens and
	 * reads "userData". The first auto-winner and the first tonk_out player each get a banner,
	 * penalized seats get staggered reveals, and every player's cards are shown face up. After 3 s
	 * the table resets but keeps the room, and Champion opens with the raw message.
	 */
	private void showRoundResults(final String msg) {
		if (animTimer != null) {
			animTimer.cancel();
			animTimer = null;
		}

		notifyChatScreens();
		cardPlayed = false;
		closeButton.setText("");
		closeButton.setVisibility(View.GONE);
		updatePickCard(false, false);

		try {
			JSONObject json = new JSONObject(msg);
			json = json.getJSONObject("data");
			JSONArray cardData = json.getJSONArray("userData");

			// Only the first entry flagged autoWin gets the banner; the loop stops there.
			for (int i = 0; i < cardData.length(); i++) {
				JSONObject user1 = cardData.getJSONObject(i);
				boolean autoWin = user1.getBoolean("autoWin");

				if (autoWin) {

					flySecondChipToSeat(cardData.getJSONObject(i).getInt(
							"seat"));
					break;
				}
			}

			for (int i = 0; i < cardData.length(); i++) {
				JSONObject user1 = cardData.getJSONObject(i);
				int isTonk = user1.getInt("tonk_out");

				if (isTonk == 1) {
					animateCardToPile(cardData.getJSONObject(i).getInt("seat"));
					break;
				}
			}

			// Users A (penalty 0), B (50) and C (20) in that order: A raises the index to 1, and B
			// and C are both scheduled at index 1, 700 ms.
			int penaltyIndex = 0;

			// Reveal penalized hands, offset by the number of players
			// without a penalty listed before them
			for (int i = 0; i < cardData.length(); i++) {
				int seat = cardData.getJSONObject(i).getInt("seat");

				if (Math.abs(cardData.getJSONObject(i).getInt("penalty_amount")) <= 0) {
					penaltyIndex++;
				}
				// A hand is revealed only for mySeat, leftSeat or leftSeat2; penalized entries for any
				// other seat are skipped but still read. A penalty of either sign counts; only
				// zero counts as none.
				if (seat == mySeat
						&& Math.abs(cardData.getJSONObject(i).getInt(
								"penalty_amount")) > 0) {
					scheduleCardReveal(penaltyIndex, mySeat);
				}
				if (seat == leftSeat
						&& Math.abs(cardData.getJSONObject(i).getInt(
								"penalty_amount")) > 0) {
					scheduleCardReveal(penaltyIndex, leftSeat);
				}
				if (seat == leftSeat2
						&& Math.abs(cardData.getJSONObject(i).getInt(
								"penalty_amount")) > 0) {
					scheduleCardReveal(penaltyIndex, leftSeat2);
				}
			}

			// Every listed seat's cards are shown face up in that seat's row; the local seat is
			// ignored by showSeatCards.
			for (int i = 0; i < cardData.length(); i++) {
				JSONArray cards = cardData.getJSONObject(i).getJSONArray("card");
				ArrayList<String> cardArray = new ArrayList<String>();
				for (int j = 0; j < cards.length(); j++) {
					cardArray.add(cards.getString(j));
				}
				int seat = cardData.getJSONObject(i).getInt("seat");
				showSeatCards(seat, cardArray);
			}
			// Without uiHandler the reset and the results screen never come.
			if (uiHandler != null) {
				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						resetTable(false);
						config.roomInfo.setGameState("");
						Intent i = new Intent(GamePlaying.this, Champion.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.putExtra("data", msg);
						startActivity(i);
					}
				}, 3000);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles message 1011 (queued "CBV"): tells InviteFriendsPlaying 1006, reads the listed seats
	 * and, only while the app is in front, plays the collect sound and the loss label of each
	 * listed seat.
	 */
	private void handleInviteAllRequest(String msg) {
		try {
			if (InviteFriendsPlaying.messageHandler != null) {
				Message message = new Message();
				message.what = 1006;
				InviteFriendsPlaying.messageHandler.sendMessage(message);
			}

			JSONObject json = new JSONObject(msg);
			JSONObject json2 = json.getJSONObject("data");
			JSONArray jsonArray = json2.getJSONArray("seat");

			ArrayList<Integer> playerList = new ArrayList<Integer>();
			for (int i = 0; i < jsonArray.length(); i++) {
				playerList.add(jsonArray.getInt(i));
			}
			// Seats map to labels as mySeat to bottomUserBoot, leftSeat to timerText and leftSeat2 to infoText.
			// A seat still at -1 matches only a listed -1.
			boolean sameS = false, seat1B = false, seat2B = false;
			for (int i = 0; i < playerList.size(); i++) {
				if (playerList.get(i) == leftSeat) {
					seat1B = true;
				}
				if (playerList.get(i) == leftSeat2) {
					seat2B = true;
				}
				if (playerList.get(i) == mySeat) {
					sameS = true;
				}
			}
			boolean appIsDisplayed = isAppForeground();
			if (appIsDisplayed == true) {

				if (gameListener != null) {
					gameListener.playCollectBootValueSound();
				}

				if (sameS == true) {
					animateLossText(this.bottomUserBoot);
				}
				if (seat1B == true) {
					animateLossText(this.timerText);
				}
				if (seat2B == true) {
					animateLossText(infoText);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when this package is in front: after Lollipop it looks for a foreground-importance
	 * process listing the package, otherwise it checks the top activity of the top task. Any
	 * exception gives false.
	 */
	private boolean isAppForeground() {
		boolean foreground = false;
		try {
			ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
				List<ActivityManager.RunningAppProcessInfo> l = null;
				if (activityManager != null) {
					l = activityManager.getRunningAppProcesses();
				}
				if (l != null) {
					for (ActivityManager.RunningAppProcessInfo process : l) {
						if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
							String[] processNames = process.pkgList;
							for (String name : processNames) {
								if (name.equals(getPackageName())) {
									foreground = true;
								}
							}
						}
					}
				}
			} else {
				List<ActivityManager.RunningTaskInfo> runningTaskInfo = null;
				if (activityManager != null) {
					runningTaskInfo = activityManager.getRunningTasks(1);
				}
				ComponentName componentInfo = null;
				if (runningTaskInfo != null) {
					componentInfo = runningTaskInfo.get(0).topActivity;
				}
				if (componentInfo != null
						&& componentInfo.getPackageName()
								.equals(getPackageName())) {
					foreground = true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return foreground;
	}

	/**
	 * True only when the cards hold both a 12 and a 13; with containsOne it chooses rotateHand
	 * over a plain sort.
	 */
	private boolean hasBothSpecialCards(ArrayList<String> cardList) {
		int twelve = 0, thirteen = 0;
		for (int i = 0; i < cardList.size(); i++) {
			Integer value = parseSeatNumber(cardList.get(i));
			if (value == 12) {
				twelve = 1;
				break;
			}
		}
		for (int i = 0; i < cardList.size(); i++) {
			Integer value = parseSeatNumber(cardList.get(i));
			if (value == 13) {
				thirteen = 1;
				break;
			}
		}
		return twelve != 0 && thirteen != 0;
	}

	/**
	 * Sums the card numbers: c-1, k-12 and l-5 give 18. updateKnockCounter shows this total.
	 */
	private int sumCardScores(ArrayList<String> cardList) {
		int result = 0;
		for (int i = 0; i < cardList.size(); i++) {
			int value = parseSeatNumber(cardList.get(i));
			result += value;
		}
		return result;
	}

	/**
	 * Shows the chipIconE banner: it grows from nothing while travelling from the centre of the
	 * seat's avatar to its own place, stays there through fill-after, and hides config.hideDelay
	 * after the move ends. A seat matching none of the three starts it from the screen origin.
	 */
	private void flyFirstChipToSeat(final int seat) {
		chipIconE.setVisibility(View.VISIBLE);
		chipIconE.bringToFront();
		int[] otiginLocation = new int[2];
		int[] targetLocation = new int[2];
		chipIconE.getLocationOnScreen(otiginLocation);
		int targetWidth = 0, targetHeight = 0;
		if (seat == mySeat) {
			avatarImage.getLocationOnScreen(targetLocation);
			targetWidth = avatarImage.getWidth() / 2;
			targetHeight = avatarImage.getHeight() / 2;
		} else if (seat == leftSeat2) {
			avatarView.getLocationOnScreen(targetLocation);
			targetWidth = avatarView.getWidth() / 2;
			targetHeight = avatarView.getHeight() / 2;
		} else if (seat == leftSeat) {
			bonusIconA.getLocationOnScreen(targetLocation);
			targetWidth = bonusIconA.getWidth() / 2;
			targetHeight = bonusIconA.getHeight() / 2;
		}

		AnimationSet cardMovement = new AnimationSet(true);
		// The start offset is the avatar centre minus the banner centre, each being a screen
		// position plus half the size.
		TranslateAnimation cardMoveX = new TranslateAnimation(targetLocation[0]
				- otiginLocation[0] - chipIconE.getWidth() / 2 + targetWidth, 0f,
				targetLocation[1] - otiginLocation[1] - chipIconE.getHeight() / 2
						+ targetHeight, 0f);
		ScaleAnimation cardScale = new ScaleAnimation(0f, 1f, 0f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		cardMovement.addAnimation(cardScale);
		cardMovement.addAnimation(cardMoveX);
		cardMovement.setFillAfter(true);
		cardMovement.setDuration(config.animDuration);
		cardMoveX.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				chipIconE.bringToFront();
				Handler handler = new Handler();
				Runnable r = new Runnable() {
					public void run() {
						if (chipIconE.getAnimation() != null) {
							chipIconE.clearAnimation();
						}
						chipIconE.setVisibility(View.INVISIBLE);
					}
				};

				handler.postDelayed(r, config.hideDelay);
			}
		});

		chipIconE.startAnimation(cardMovement);
	}

	/**
	 * Handles a chat line (message 1045): counts it as unread while the chat screen is closed and
	 * the sender is not local, updates the badge, adds it to chatMessages, forwards the list to an
	 * open chat screen, and shows it in the sender's bubble for about 2 s. JSON errors are
	 * printed.
	 */
	private void handleChatMessage(final String msg) {
		try {
			JSONObject json = new JSONObject(msg);
			JSONObject data = json.getJSONObject("data");
			int seat = data.getInt("seat");

			// Count unread messages while the chat screen is closed
			if (PlayingChatScreen.uiHandler == null
					&& seat != cardSetA.getSeat()) {
				unreadChatCount++;
			}
			chatBadge.setText(String.format("%d", unreadChatCount));

			HashMap<String, String> chatMessage = new HashMap<String, String>();
			chatMessage.put("NAME", data.getString("un"));
			chatMessage.put("MESSAGE", data.getString("msg"));
			chatMessage.put("SEAT", String.valueOf(data.getInt("seat")));

			chatMessages.add(chatMessage);

			if (unreadChatCount == 0) {
				chatBadge.setVisibility(View.GONE);
			} else {
				chatBadge.setVisibility(View.VISIBLE);
			}

			// Send message to PlayingChatScreen
			if (PlayingChatScreen.uiHandler != null) {
				GameConfig.log("<<<<<< PlayingChatScreen handler call");
				Message m = new Message();
				m.what = 1046;
				m.obj = chatMessages;

				PlayingChatScreen.uiHandler.sendMessage(m);
			}

			if (cardSetA != null
					&& !(cardSetA.getUserId().isEmpty())
					&& seat == cardSetA.getSeat()) {
				bottomChat.setText(String.format("%s",
						data.getString("msg")));
				bottomChat.setVisibility(View.VISIBLE);

				if (roundTimer != null) {
					roundTimer.cancel();
					roundTimer = null;
				}

				// Any earlier timer for this bubble is cancelled first, so each new line gets its
				// own full 2 s.
				roundTimer = new Timer();
				roundTimer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							public void run() {
								bottomChat.setVisibility(View.GONE);
							}
						});
					}
				}, 2000, 2000);
			} else if (cardSetB != null
					&& !(cardSetB.getUserId().isEmpty())
					&& seat == cardSetB.getSeat()) {
				inviteLabelD.setText(String.format("%s",
						data.getString("msg")));
				inviteLabelD.setVisibility(View.VISIBLE);

				if (botTurnTimer != null) {
					botTurnTimer.cancel();
					botTurnTimer = null;
				}

				botTurnTimer = new Timer();
				botTurnTimer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							public void run() {
								inviteLabelD.setVisibility(View.GONE);
							}
						});
					}
				}, 2000, 2000);
			} else if (bottomPlayer != null
					&& !(bottomPlayer.getUserId().isEmpty())
					&& seat == bottomPlayer.getSeat()) {
				chipLabelC.setText(String.format("%s", data.getString("msg")));
				chipLabelC.setVisibility(View.VISIBLE);

				if (delayTimer != null) {
					delayTimer.cancel();
					delayTimer = null;
				}

				delayTimer = new Timer();
				delayTimer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							public void run() {
								chipLabelC.setVisibility(View.GONE);
							}
						});
					}
				}, 2000, 2000);
			}

		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * True when any first-spread hit badge is visible: drawPile or discardTarget for leftSeat,
	 * bottomSeatDot or bottomMarker for leftSeat2, bottomHit1Before or bottomHit1After for the
	 * local seat.
	 */
	private boolean anyTonkBadgeVisible() {
		return drawPile.getVisibility() == View.VISIBLE
				|| discardTarget.getVisibility() == View.VISIBLE
				|| bottomMarker.getVisibility() == View.VISIBLE
				|| bottomSeatDot.getVisibility() == View.VISIBLE
				|| bottomHit1Before.getVisibility() == View.VISIBLE
				|| bottomHit1After.getVisibility() == View.VISIBLE;
	}

	/**
	 * Despite its name, counts the selected hand cards.
	 */
	private int countActivePlayers() {
		int activePlayers = 0;
		for (boolean b : cardSelected)
			if (b)
				activePlayers++;
		return activePlayers;
	}

	/**
	 * Shows the autoWinImage banner for the round's first auto-winner, and hides it
	 * config.hideDelay after it lands.
	 */
	private void flySecondChipToSeat(final int seat) {
		autoWinImage.setVisibility(View.VISIBLE);
		autoWinImage.bringToFront();
		int[] otiginLocation = new int[2];
		int[] targetLocation = new int[2];
		autoWinImage.getLocationOnScreen(otiginLocation);
		int targetWidth = 0, targetHeight = 0;
		if (seat == mySeat) {
			avatarImage.getLocationOnScreen(targetLocation);
			targetWidth = avatarImage.getWidth() / 2;
			targetHeight = avatarImage.getHeight() / 2;
		} else if (seat == leftSeat2) {
			avatarView.getLocationOnScreen(targetLocation);
			targetWidth = avatarView.getWidth() / 2;
			targetHeight = avatarView.getHeight() / 2;
		} else if (seat == leftSeat) {
			bonusIconA.getLocationOnScreen(targetLocation);
			targetWidth = bonusIconA.getWidth() / 2;
			targetHeight = bonusIconA.getHeight() / 2;
		}

		AnimationSet cardMovement = new AnimationSet(true);
		// Same path as the first chip: from the target's centre back to autoWinImage's own
		// position.
		TranslateAnimation cardMoveX = new TranslateAnimation(targetLocation[0]
				- otiginLocation[0] - autoWinImage.getWidth() / 2
				+ targetWidth, 0f, targetLocation[1] - otiginLocation[1]
				- autoWinImage.getHeight() / 2 + targetHeight, 0f);
		ScaleAnimation cardScale = new ScaleAnimation(0f, 1f, 0f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		cardMovement.addAnimation(cardScale);
		cardMovement.addAnimation(cardMoveX);
		cardMovement.setFillAfter(true);
		cardMovement.setDuration(config.animDuration);

		cardMoveX.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				autoWinImage.bringToFront();
				Handler handler = new Handler();
				Runnable r = new Runnable() {
					public void run() {
						if (autoWinImage.getAnimation() != null) {
							autoWinImage.clearAnimation();
						}
						autoWinImage.setVisibility(View.INVISIBLE);
					}
				};

				handler.postDelayed(r, config.hideDelay);
			}
		});

		autoWinImage.startAnimation(cardMovement);
	}
    TextView headerText;
    TextView footerText;
    ImageView[] cardViews;
    ImageView[] cardSlotViews;
    ImageView[] cardBackViews;
    boolean touchEnabled = true;
    float dragOffset = 0.0F;
    // --- Create the static shared handler and process every incoming game event ---
    private void createMessageHandler() {
        // Every server event for this screen arrives here on the main thread, and each code branch
        // calls one handler method. Returning false lets the Handler's own handleMessage run as
        // well.
        uiHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(final Message msg) {
                // 1022 carries the time text for the maintenance banner.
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
                    // These four codes only close the wait dialog.
                    dismissCallback();
                } else if (msg.what == 1028) {
                    // 1028 (queued "LUFT"): stores on config whether the payload set timeout or
                    // less_balance to 1, closes companion screens and leaves the table.
                    dismissCallback();
                    try {
                        JSONObject kickData = new JSONObject(msg.obj.toString()).getJSONObject("data");
                        config.showIdleWarning = (kickData.has("timeout") && kickData.getInt("timeout") == 1);
                        config.showOutOfChips = kickData.has("less_balance") && kickData.getInt("less_balance") == 1;
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    notifyChatScreens();
                    finish();
                } else if (msg.what == 1030) {
                    // Show the "waiting for other tonkers" label
                    if (autoTimer != null) {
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
                    // 1010 (queued "SRT"): starts the pre-game countdown from "time".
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
                            // 1020 animates the chip change only when the payload has add_balance
                            // and the app is in front; otherwise it just shows the stored total.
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
                    // The codes from here to 1038 match the names processPendingMessages maps:
                    // 1011 CBV, 1026 PUC, 1012 TDUC, 1019 TUT, 1031 CCFP, 1032 CCFOP, 1033 THCOD,
                    // 1034 UTO, 1035 TCFSP, 1036 CTUT and 1038 KNOCK.
                    handleInviteAllRequest(msg.obj.toString());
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
                        // A spread response carrying "error" only closes the dialog; the table
                        // stays as it was.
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
                    // 1039 sends "LUFT" the same way the leave button does.
                    notifyCallback(getResources().getString(R.string.PLEASEWAIT));
                    GameMessages.sendEvent("LUFT");
                } else if (msg.what == 1004) {
                    try {
                        JSONObject roomState = new JSONObject(msg.obj.toString());
                        // 1004 matters only while config.checkReconnect is set: "reconnect" true
                        // calls GameMessages.sendRecentTable, anything else leaves the table. The
                        // flag is cleared so this runs once.
                        if (!roomState.getBoolean("err")) {
                            JSONObject dataPayload = roomState.getJSONObject("data");
                            scoreCounter.setText(PreferenceManager.formatCompact(PreferenceManager.getChips()));

                            if (config.checkReconnect) {
                                dismissCallback();
                                config.checkReconnect = false;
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
                    // 3015 only closes the dialog; the remaining codes are handled in this block.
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
                                // 1008 reloads the whole table: hasSpread stops any running deal
                                // chain, resetTable(true) clears everything and parseRoomState
                                // builds the table again. An error reply leaves the table.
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
                            int emoji = getResources().getIdentifier(smileyId, "drawable", getPackageName());
                            // An opponent's emoji shows only when that seat's player is known and
                            // holds cards; the local seat's own emoji was shown when sent.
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
                    dismissCallback();
                }
                return false;
            }
        });
    }
    // --- Fly the image in from the given seat's avatar, then hide it after a delay ---
    private void animateFromSeat(int seat) {
        // chipIconG is the banner showHammerAndKick ends with. A seat matching none of the three
        // keeps both offsets and seatLocation at 0, so the banner starts from the screen origin.
        chipIconG.setVisibility(View.VISIBLE);
        chipIconG.bringToFront();
        int[] targetLocation = new int[2];
        int[] seatLocation = new int[2];
        chipIconG.getLocationOnScreen(targetLocation);
        int halfWidth;
        int halfHeight;
        if (seat == mySeat) {
            avatarImage.getLocationOnScreen(seatLocation);
            halfWidth = avatarImage.getWidth() / 2;
            halfHeight = avatarImage.getHeight() / 2;
        } else if (seat == leftSeat2) {
            avatarView.getLocationOnScreen(seatLocation);
            halfWidth = avatarView.getWidth() / 2;
            halfHeight = avatarView.getHeight() / 2;
        } else if (seat != leftSeat) {
            halfWidth = 0;
            halfHeight = 0;
        } else {
            bonusIconA.getLocationOnScreen(seatLocation);
            halfWidth = bonusIconA.getWidth() / 2;
            halfHeight = bonusIconA.getHeight() / 2;
        }
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation moveAnimation = new TranslateAnimation(
                seatLocation[0] - targetLocation[0] - chipIconG.getWidth() / 2 + halfWidth, 0.0F,
                seatLocation[1] - targetLocation[1] - chipIconG.getHeight() / 2 + halfHeight, 0.0F);
        animationSet.addAnimation(new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F));
        animationSet.addAnimation(moveAnimation);
        animationSet.setFillAfter(true);
        animationSet.setDuration(config.animDuration);
        moveAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                chipIconG.bringToFront();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (chipIconG.getAnimation() != null) {
                            chipIconG.clearAnimation();
                        }
                        chipIconG.setVisibility(View.INVISIBLE);
                    }
                }, config.hideDelay);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationStart(Animation animation) {}
        });
        chipIconG.startAnimation(animationSet);
    }
    // --- Apply a spread/hit response: update dots and card counts, then lay the cards down ---
    private void applySpreadResponse(String response) {
        try {
            JSONObject data = new JSONObject(response).getJSONObject("data");
            // from_index is the acting seat and to_index the seat whose spread receives the cards;
            // "dots" lists each seat's new knock dots and card count ("cc").
            int toIndex = data.getInt("to_index");
            int fromIndex = data.getInt("from_index");
            JSONArray cards = data.getJSONArray("card");
            JSONArray dotsList = data.getJSONArray("dots");
            for (int index = 0; index < dotsList.length(); index++) {
                int seatIndex = dotsList.getJSONObject(index).getInt("si");
                int dotCount = dotsList.getJSONObject(index).getInt("dots");
                int cardCount = dotsList.getJSONObject(index).getInt("cc");
                // For the local seat the count goes to minSeats; knocking turns on only with zero
                // dots while the local player may act.
                if (seatIndex == mySeat) {
                    minSeats = cardCount;
                    cardSetA.setKnockDots(dotCount);
                    setDotIndicators(bottomUserDots, cardSetA.getKnockDots());
                    if (cardSetA != null && cardSetA.getKnockDots() == 0 && cardPlayed) {
                        knockButton.setEnabled(true);
                        knockButton.setBackgroundResource(R.drawable.playing_btn_knock);
                        GameConfig.log("<<<<<<<<<< playingBtnKnock SpreadCardResponse ");
                    } else {
                        knockButton.setEnabled(false);
                        knockButton.setBackgroundResource(R.drawable.playing_btn_knock_disable);
                    }
                } else if (seatIndex == leftSeat && cardSetB != null) {
                    handSize = cardCount;
                    cardSetB.setKnockDots(dotCount);
                    setDotIndicators(bonusIcons, cardSetB.getKnockDots());
                } else if (seatIndex == leftSeat2 && bottomPlayer != null) {
                    bottomSeatCount = cardCount;
                    bottomPlayer.setKnockDots(dotCount);
                    setDotIndicators(bottomDots, bottomPlayer.getKnockDots());
                }
            }

            // Equal indices mean the seat laid cards on its own area. Three or more cards form a
            // new spread, stored in the first slot when it is empty and in the second otherwise;
            // fewer cards are a hit on its own first spread.
            if (fromIndex == toIndex) {
                // Cards laid on the player's own area: three or more form a new spread
                if (fromIndex == leftSeat2) {
                    if (cards.length() >= 3) {
                        if (cardsSeat2.size() <= 0) {
                            for (int index = 0; index < cards.length(); index++) {
                                cardsSeat2.add(cards.getString(index));
                            }
                        } else {
                            for (int index = 0; index < cards.length(); index++) {
                                bottomInviteCards.add(cards.getString(index));
                            }
                        }
                        animateSeatThreeMeld();
                        setDotIndicators(bottomDots, bottomPlayer.getKnockDots());
                        // flyTileCToSeat runs only while the seat still holds cards. The return
                        // skips flyTileBToSeat either way.
                        if (bottomSeatCount > 0) {
                            flyTileCToSeat(fromIndex);
                        }
                        return;
                    }
                    ArrayList<String> cardList = new ArrayList<>();
                    for (int index = 0; index < cards.length(); index++) {
                        cardList.add(cards.getString(index));
                    }
                    animateCardsToSeat(cardList, leftSeat2);
                    setDotIndicators(bottomDots, bottomPlayer.getKnockDots());
                    // A hit that empties the hand returns here. Otherwise control falls through to
                    // flyTileBToSeat below.
                    if (bottomSeatCount <= 0) {
                        return;
                    }
                } else if (fromIndex == leftSeat) {
                    if (cards.length() >= 3) {
                        if (cardsSeat0.size() <= 0) {
                            for (int index = 0; index < cards.length(); index++) {
                                cardsSeat0.add(cards.getString(index));
                            }
                        } else {
                            for (int index = 0; index < cards.length(); index++) {
                                cardsSeat1.add(cards.getString(index));
                            }
                        }
                        animateSeatTwoMeld();
                        setDotIndicators(bonusIcons, cardSetB.getKnockDots());
                        if (handSize > 0) {
                            flyTileCToSeat(fromIndex);
                        }
                        return;
                    }
                    ArrayList<String> cardList = new ArrayList<>();
                    for (int index = 0; index < cards.length(); index++) {
                        cardList.add(cards.getString(index));
                    }
                    animateCardsToSeat2(cardList, leftSeat);
                    setDotIndicators(bonusIcons, cardSetB.getKnockDots());
                    if (handSize <= 0) {
                        return;
                    }
                } else {
                    // Own-area plays from a seat matching none of the three are ignored.
                    if (fromIndex != mySeat) {
                        return;
                    }
                    if (cards.length() >= 3) {
                        if (bottomMelds.size() <= 0) {
                            for (int index = 0; index < cards.length(); index++) {
                                bottomMelds.add(cards.getString(index));
                            }
                        } else {
                            for (int index = 0; index < cards.length(); index++) {
                                cardsSeat5.add(cards.getString(index));
                            }
                        }
                        revealMelds();
                        // For my own seat the remaining count comes from handCards, not from
                        // minSeats.
                        if (handCards.size() > 0) {
                            flyTileCToSeat(fromIndex);
                        }
                        return;
                    }
                    ArrayList<String> cardList = new ArrayList<>();
                    for (int index = 0; index < cards.length(); index++) {
                        cardList.add(cards.getString(index));
                    }
                    moveCardsToSeat(cardList, mySeat);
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
                // calling flyTileBToSeat.
                int remainingCards = 0;
                if (fromIndex == mySeat) {
                    moveCardsToSeat(cardList, toIndex);
                    remainingCards = handCards.size();
                } else if (fromIndex == leftSeat) {
                    animateCardsToSeat2(cardList, toIndex);
                    setDotIndicators(bonusIcons, cardSetB.getKnockDots());
                    remainingCards = handSize;
                } else if (fromIndex == leftSeat2) {
                    animateCardsToSeat(cardList, toIndex);
                    setDotIndicators(bottomDots, bottomPlayer.getKnockDots());
                    remainingCards = bottomSeatCount;
                }
                if (remainingCards <= 0) {
                    return;
                }
            }
            // Reached after a hit whose hitter still holds cards: shows the chipIconI banner from
            // that seat.
            flyTileBToSeat(fromIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Animates a new leftSeat spread. The first time (flag clear), cardsSeat0 is ordered, that
	 * many face-down views fly towards the seatScores positions while rising, and refreshHand then
	 * draws the spread. Later spreads go to cardsSeat1, whose first three cards are drawn in
	 * bottomSeatLayout.
	 */
	private void animateSeatTwoMeld() {
		Handler handler;
		Runnable animRunner;
		if (leftSeat != -1 && !flagsArray[leftSeat - 1]) {
			flagsArray[leftSeat - 1] = true;
			cardsSeat0 = containsOne(cardsSeat0) && hasBothSpecialCards(cardsSeat0) ? rotateHand(cardsSeat0) : sortHand(cardsSeat0, true);

			ArrayList<Integer> visibleIdxs = previousSeats(handSize, cardsSeat0.size());
			Collections.sort(visibleIdxs);

			// Shrink to 70% while the cards move
			ScaleAnimation shrink = new ScaleAnimation(1f, 0.7f, 1f, 0.7f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f);
			shrink.setDuration(config.animDuration);
			shrink.setFillAfter(false);

			TranslateAnimation[] dropAnims = new TranslateAnimation[visibleIdxs.size()];
			AnimationSet[] comboAnims = new AnimationSet[visibleIdxs.size()];
			for (int i = 0; i < dropAnims.length; i++) {
				// Card i goes to seatScores[i]; sorting the indices pairs the lowest view with the
				// leftmost slot.
				float startX = seatScores[i] - getViewScreenX(bonusArray[visibleIdxs.get(i)]);
				// (255 - 360)/720 of the height: on a 720-high screen the cards rise 105 px.
				float startY = (config.screenHeight * 255 / 720)
						- (config.screenHeight * 360 / 720);
				dropAnims[i] = new TranslateAnimation(0f, startX, 0f, startY);
				dropAnims[i].setDuration(config.animDuration);
				dropAnims[i].setFillAfter(false);
				comboAnims[i] = new AnimationSet(false);
				comboAnims[i].addAnimation(shrink);
				comboAnims[i].addAnimation(dropAnims[i]);
				comboAnims[i].setFillAfter(false);
				bonusArray[visibleIdxs.get(i)].startAnimation(comboAnims[i]);
			}

			handler = new Handler();
			animRunner = new Runnable() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refreshHand();

							for (ImageView slot : bonusArray) {
								slot.setVisibility(View.GONE);
							}
							for (int i = 0; i < handSize; i++) {
								bonusArray[i].setVisibility(View.VISIBLE);
							}
						}
					});
				}
			};
		} else {
			// Second-spread path, also taken while leftSeat is still -1.
			cardsSeat1 = containsOne(cardsSeat1) && hasBothSpecialCards(cardsSeat1) ? rotateHand(cardsSeat1) : sortHand(cardsSeat1, true);

			ArrayList<Integer> visibleIdxs = previousSeats(handSize, cardsSeat1.size());
			Collections.sort(visibleIdxs);

			// Shrink to 70% while the cards move
			ScaleAnimation shrink = new ScaleAnimation(1f, 0.7f, 1f, 0.7f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f);
			shrink.setDuration(config.animDuration);
			shrink.setFillAfter(false);

			TranslateAnimation[] dropAnims = new TranslateAnimation[visibleIdxs.size()];
			AnimationSet[] comboAnims = new AnimationSet[visibleIdxs.size()];
			for (int i = 0; i < dropAnims.length; i++) {
				float startX = seatScores[i] - getViewScreenX(bonusArray[visibleIdxs.get(i)]);
				float startY = getScreenY(btnSlotThree)-getScreenY(bonusArray[visibleIdxs.get(i)]);
				dropAnims[i] = new TranslateAnimation(0f, startX, 0f, startY);
				dropAnims[i].setDuration(config.animDuration);
				dropAnims[i].setFillAfter(false);
				comboAnims[i] = new AnimationSet(false);
				comboAnims[i].addAnimation(shrink);
				comboAnims[i].addAnimation(dropAnims[i]);
				comboAnims[i].setFillAfter(false);
				bonusArray[visibleIdxs.get(i)].startAnimation(comboAnims[i]);
			}

			handler = new Handler();
			animRunner = new Runnable() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							bottomSeatLayout.removeAllViews();
							// Exactly three views are built, for the cards at index 0 to 2.
							for (int i = 0; i < 3; i++) {
								ImageView card = new ImageView(getApplicationContext());
								int cw = 64 * config.screenWidth / 1280;
								int ch = cw * 89 / 64;
								LinearLayout.LayoutParams layoutParams;
								if (i == 0) {
									layoutParams = new LinearLayout.LayoutParams(cw, ch);
								} else {
									layoutParams = new LinearLayout.LayoutParams(cw, ch);
									layoutParams.leftMargin = -(40 * config.screenWidth / 1280);
								}
								card.setLayoutParams(layoutParams);
								if (cardsSeat1.size() > 0) {
									card.setBackgroundResource(getDrawableIdPlain(cardsSeat1.get(i)));
									if (bottomSeatLayout != null) {
										bottomSeatLayout.addView(card);
									}
								}
								for (ImageView slot : bonusArray) {
									slot.setVisibility(View.GONE);
								}
								for (int i2 = 0; i2 < handSize; i2++) {
									bonusArray[i2].setVisibility(View.VISIBLE);
								}
							}
						}
					});
				}
			};
		}
		handler.postDelayed(animRunner, config.animDuration);
	}

	/**
	 * Shows the chipIconH banner flying from the seat's avatar centre to its place over 300 ms,
	 * then hides it 400 ms after it lands. Any running animation on it is cleared first.
	 */
	private void flyTileAToSeat(int dest) {
		if (chipIconH.getAnimation() != null) {
			chipIconH.clearAnimation();
		}
		chipIconH.setVisibility(View.INVISIBLE);
		chipIconH.setVisibility(View.VISIBLE);
		chipIconH.bringToFront();
		int[] srcLoc = new int[2];
		int[] dstLoc = new int[2];
		chipIconH.getLocationOnScreen(srcLoc);
		int adj = 0, yOff = 0;
		if (dest == mySeat) {
			avatarImage.getLocationOnScreen(dstLoc);
			adj = avatarImage.getWidth() / 2;
			yOff = avatarImage.getHeight() / 2;
		} else if (dest == leftSeat2) {
			avatarView.getLocationOnScreen(dstLoc);
			adj = avatarView.getWidth() / 2;
			yOff = avatarView.getHeight() / 2;

		} else if (dest == leftSeat) {
			bonusIconA.getLocationOnScreen(dstLoc);
			adj = bonusIconA.getWidth() / 2;
			yOff = bonusIconA.getHeight() / 2;

		}
		AnimationSet moveSet = new AnimationSet(true);
		TranslateAnimation dropTrans = new TranslateAnimation(
				dstLoc[0] - srcLoc[0] - (chipIconH.getWidth() / 2) + adj, 0f, dstLoc[1] - srcLoc[1] - (chipIconH.getHeight() / 2) + yOff, 0f);
		moveSet.addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f));
		moveSet.addAnimation(dropTrans);
		moveSet.setFillAfter(true);
		// A fixed 300 ms here, while the other two chips use config.animDuration and
		// config.hideDelay.
		moveSet.setDuration(300L);

		dropTrans.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				chipIconH.bringToFront();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (chipIconH.getAnimation() != null) {
							chipIconH.clearAnimation();
						}
						chipIconH.setVisibility(View.INVISIBLE);
					}
				}, 400);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		chipIconH.startAnimation(moveSet);
	}

	/**
	 * Handles message 1036 (queued "CTUT"): hides that seat's progress ring and stops its turn
	 * ring, then sets the ring colours back to the normal style. Seats matching none of the three
	 * return before the style reset.
	 */
	private void hideSeatTimer(String response) {
		try {
			int seatNo = new JSONObject(response).getJSONObject("data").getInt("seat");

			if (seatNo == mySeat) {
				bottomUserProgress.setVisibility(View.GONE);
				if (cardAnimA != null && cardAnimA.isRunning()) {
					cardAnimA.stop();
					avatarFrameA.setVisibility(View.GONE);
				}
			} else if (seatNo == leftSeat) {
				knockProgress.setVisibility(View.GONE);
				if (cardAnimB != null && cardAnimB.isRunning()) {
					cardAnimB.stop();
					avatarFrameB.setVisibility(View.GONE);
				}
			} else {
				if (seatNo != leftSeat2) {
					return;
				}
				progressBottom.setVisibility(View.GONE);
				if (cardAnimC != null && cardAnimC.isRunning()) {
					cardAnimC.stop();
					avatarFrameC.setVisibility(View.GONE);
				}
			}
			setProgressRingStyle(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws the leftSeat player's first spread: marks it as laid out, orders cardsSeat0 and
	 * rebuilds seatTwoCards as overlapping 64 by 89 views. Tapping any of them hits that spread,
	 * but only while its badge is showing.
	 */
	private void refreshHand() {
		firstTileRow.removeAllViews();
		if (leftSeat != -1) {
			flagsArray[leftSeat - 1] = true;
		}

		cardsSeat0 = containsOne(cardsSeat0) && hasBothSpecialCards(cardsSeat0) ? rotateHand(cardsSeat0) : sortHand(cardsSeat0, true);

		seatTwoCards = new ImageView[cardsSeat0.size()];
		firstTileRow.setVisibility(View.VISIBLE);
		handPanel.setVisibility(View.VISIBLE);
		for (int i = 0; i < cardsSeat0.size(); i++) {
			seatTwoCards[i] = new ImageView(getApplicationContext());
			int cw = 64 * config.screenWidth / 1280;
			int ch = cw * 89 / 64;
			LinearLayout.LayoutParams layoutParams;
			ImageView anchor;
			if (i == 0) {
				layoutParams = new LinearLayout.LayoutParams(cw, ch);
				anchor = seatTwoCards[i];
			} else {
				layoutParams = new LinearLayout.LayoutParams(cw, ch);
				layoutParams.leftMargin = -(40 * config.screenWidth / 1280);
				anchor = seatTwoCards[i];
			}
			anchor.setLayoutParams(layoutParams);
			seatTwoCards[i].setBackgroundResource(R.drawable.back_card);
			seatTwoCards[i].setBackgroundResource(getDrawableIdPlain(cardsSeat0.get(i)));
			if (firstTileRow != null)
				firstTileRow.addView(seatTwoCards[i]);
		}
		for (int i = 0; i < seatTwoCards.length; i++) {
			final int idx = i;
			seatTwoCards[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v == seatTwoCards[idx]) {
						boolean deckUp = isEitherVisible(drawPile, discardTarget);
						if (deckUp) {
							resetBoard();
							sendCards(leftSeat);
						}
					}
				}
			});
		}
	}

	/**
	 * Same path as flyTileAToSeat, but timed by config.animDuration and config.hideDelay, and
	 * without clearing an earlier animation first.
	 */
	private void flyTileBToSeat(int dest) {
		chipIconI.setVisibility(View.VISIBLE);
		chipIconI.bringToFront();
		int[] srcLoc = new int[2];
		int[] dstLoc = new int[2];
		chipIconI.getLocationOnScreen(srcLoc);
		// A seat matching none of the three leaves dstLoc and the half sizes at 0.
		int adj = 0, yOff = 0;
		if (dest == mySeat) {
			avatarImage.getLocationOnScreen(dstLoc);
			adj = avatarImage.getWidth() / 2;
			yOff = avatarImage.getHeight() / 2;
		} else if (dest == leftSeat2) {
			avatarView.getLocationOnScreen(dstLoc);
			adj = avatarView.getWidth() / 2;
			yOff = avatarView.getHeight() / 2;

		} else if (dest == leftSeat) {
			bonusIconA.getLocationOnScreen(dstLoc);
			adj = bonusIconA.getWidth() / 2;
			yOff = bonusIconA.getHeight() / 2;

		}
		AnimationSet moveSet = new AnimationSet(true);
		TranslateAnimation dropTrans = new TranslateAnimation(
				dstLoc[0] - srcLoc[0] - (chipIconI.getWidth() / 2) + adj, 0f, dstLoc[1] - srcLoc[1] - (chipIconI.getHeight() / 2) + yOff, 0f);
		moveSet.addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f));
		moveSet.addAnimation(dropTrans);
		moveSet.setFillAfter(true);
		moveSet.setDuration(config.animDuration);

		dropTrans.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				chipIconI.bringToFront();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (chipIconI.getAnimation() != null) {
							chipIconI.clearAnimation();
						}
						chipIconI.setVisibility(View.INVISIBLE);
					}
				}, config.hideDelay);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		chipIconI.startAnimation(moveSet);
	}

	/**
	 * Handles message 1034 (queued "UTO"): clears the selection, badges and spread hint. A
	 * non-empty "card" is handled as a discard first; 300 ms later the chipIconE banner flies from
	 * that seat.
	 */
	private void onCardPlayed(final String response) {
		try {
			resetBoard();
			showSpread(false);
			hideOverlay();

			for (int i = 0; i < cardSelected.length; i++) {
				cardSelected[i] = false;
			}
			JSONObject obj = new JSONObject(response).getJSONObject("data");

			String cardId = obj.getString("card");
			final int seatNo = obj.getInt("seat");

			if (!cardId.equals("")) {
				handleDiscardEvent(response);
			}
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					flyFirstChipToSeat(seatNo);
				}
			}, 300);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Mirror of animateSeatTwoMeld for the leftSeat2 player: cardsSeat2 and the cardY positions
	 * the first time, then bottomInviteCards drawn as three views in bottomInviteCardsView.
	 */
	private void animateSeatThreeMeld() {
		Handler handler;
		Runnable animRunner;
		if (leftSeat2 != -1 && !flagsArray[leftSeat2 - 1]) {
			flagsArray[leftSeat2 - 1] = true;
			cardsSeat2 = containsOne(cardsSeat2) && hasBothSpecialCards(cardsSeat2) ? rotateHand(cardsSeat2) : sortHand(cardsSeat2, true);

			ArrayList<Integer> visibleIdxs = previousSeats(bottomSeatCount, cardsSeat2.size());
			Collections.sort(visibleIdxs);

			// Shrink to 70% while the cards move
			ScaleAnimation shrink = new ScaleAnimation(1f, 0.7f, 1f, 0.7f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f);
			shrink.setDuration(config.animDuration);
			shrink.setFillAfter(false);

			TranslateAnimation[] dropAnims = new TranslateAnimation[visibleIdxs.size()];
			AnimationSet[] comboAnims = new AnimationSet[visibleIdxs.size()];
			for (int i = 0; i < dropAnims.length; i++) {
				// Card i goes to cardY[i], the right-to-left X targets.
				float startX = cardY[i] - getViewScreenX(bottomCards[visibleIdxs.get(i)]);
				float startY = (config.screenHeight * 255 / 720)
						- (config.screenHeight * 360 / 720);
				dropAnims[i] = new TranslateAnimation(0f, startX, 0f, startY);
				dropAnims[i].setDuration(config.animDuration);
				dropAnims[i].setFillAfter(false);
				comboAnims[i] = new AnimationSet(false);
				comboAnims[i].addAnimation(shrink);
				comboAnims[i].addAnimation(dropAnims[i]);
				comboAnims[i].setFillAfter(false);
				bottomCards[visibleIdxs.get(i)].startAnimation(comboAnims[i]);
			}

			handler = new Handler();
			animRunner = new Runnable() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refreshSeatThreeMeld();

							for (ImageView slot : bottomCards) {
								slot.setVisibility(View.GONE);
							}
							for (int i = 0; i < bottomSeatCount; i++) {
								bottomCards[i].setVisibility(View.VISIBLE);
							}
						}
					});
				}
			};
		} else {
			bottomInviteCards = containsOne(bottomInviteCards) && hasBothSpecialCards(bottomInviteCards) ? rotateHand(bottomInviteCards) : sortHand(bottomInviteCards, true);

			ArrayList<Integer> visibleIdxs = previousSeats(bottomSeatCount, bottomInviteCards.size());
			Collections.sort(visibleIdxs);

			// Shrink to 70% while the cards move
			ScaleAnimation shrink = new ScaleAnimation(1f, 0.7f, 1f, 0.7f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f);
			shrink.setDuration(config.animDuration);
			shrink.setFillAfter(false);

			TranslateAnimation[] dropAnims = new TranslateAnimation[visibleIdxs.size()];
			AnimationSet[] comboAnims = new AnimationSet[visibleIdxs.size()];
			for (int i = 0; i < dropAnims.length; i++) {
				float startX = cardY[i] - getViewScreenX(bottomCards[visibleIdxs.get(i)]);
				float startY = getScreenY(btnLeftSlot)-getScreenY(bottomCards[visibleIdxs.get(i)]);
				dropAnims[i] = new TranslateAnimation(0f, startX, 0f, startY);
				dropAnims[i].setDuration(config.animDuration);
				dropAnims[i].setFillAfter(false);
				comboAnims[i] = new AnimationSet(false);
				comboAnims[i].addAnimation(shrink);
				comboAnims[i].addAnimation(dropAnims[i]);
				comboAnims[i].setFillAfter(false);
				bottomCards[visibleIdxs.get(i)].startAnimation(comboAnims[i]);
			}

			handler = new Handler();
			animRunner = new Runnable() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							bottomInviteCardsView.removeAllViews();
							for (int i = 0; i < 3; i++) {
								ImageView card = new ImageView(getApplicationContext());
								int cw = 64 * config.screenWidth / 1280;
								int ch = cw * 89 / 64;
								LinearLayout.LayoutParams layoutParams;
								if (i == 0) {
									layoutParams = new LinearLayout.LayoutParams(cw, ch);
								} else {
									layoutParams = new LinearLayout.LayoutParams(cw, ch);
									layoutParams.leftMargin = -(40 * config.screenWidth / 1280);
								}
								card.setLayoutParams(layoutParams);
								if (bottomInviteCards.size() > 0) {
									card.setBackgroundResource(getDrawableIdPlain(bottomInviteCards.get(i)));
									if (bottomInviteCardsView != null) {
										bottomInviteCardsView.addView(card);
									}
								}
							}

							for (ImageView slot : bottomCards) {
								slot.setVisibility(View.GONE);
							}
							for (int i = 0; i < bottomSeatCount; i++) {
								bottomCards[i].setVisibility(View.VISIBLE);
							}
						}
					});
				}
			};
		}
		handler.postDelayed(animRunner, config.animDuration);
	}

	/**
	 * Shows the chipIconJ banner from the seat's avatar after a new spread leaves its owner with
	 * cards, and hides it after config.hideDelay.
	 */
	private void flyTileCToSeat(int dest) {
		chipIconJ.setVisibility(View.VISIBLE);
		chipIconJ.bringToFront();
		int[] srcLoc = new int[2];
		int[] dstLoc = new int[2];
		chipIconJ.getLocationOnScreen(srcLoc);
		int adj = 0, yOff = 0;
		if (dest == mySeat) {
			avatarImage.getLocationOnScreen(dstLoc);
			adj = avatarImage.getWidth() / 2;
			yOff = avatarImage.getHeight() / 2;
		} else if (dest == leftSeat2) {
			avatarView.getLocationOnScreen(dstLoc);
			adj = avatarView.getWidth() / 2;
			yOff = avatarView.getHeight() / 2;

		} else if (dest == leftSeat) {
			bonusIconA.getLocationOnScreen(dstLoc);
			adj = bonusIconA.getWidth() / 2;
			yOff = bonusIconA.getHeight() / 2;

		}
		AnimationSet moveSet = new AnimationSet(true);
		TranslateAnimation dropTrans = new TranslateAnimation(
				dstLoc[0] - srcLoc[0] - (chipIconJ.getWidth() / 2) + adj, 0f, dstLoc[1] - srcLoc[1] - (chipIconJ.getHeight() / 2) + yOff, 0f);
		moveSet.addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f));
		moveSet.addAnimation(dropTrans);
		moveSet.setFillAfter(true);
		moveSet.setDuration(config.animDuration);
		dropTrans.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				chipIconJ.bringToFront();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (chipIconJ.getAnimation() != null) {
							chipIconJ.clearAnimation();
						}
						chipIconJ.setVisibility(View.INVISIBLE);
					}
				}, config.hideDelay);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		chipIconJ.startAnimation(moveSet);
	}
    // Lays out the meld cards of the second opponent seat.
    private void refreshSeatThreeMeld() {
        bottomSlotCardsView.removeAllViews();
        // Marks the leftSeat2 player's first spread as laid out, so later spreads go to the second
        // slot.
        if (leftSeat2 != -1)
            flagsArray[leftSeat2 - 1] = true;
        cardsSeat2 = containsOne(cardsSeat2) && hasBothSpecialCards(cardsSeat2) ? rotateHand(cardsSeat2) : sortHand(cardsSeat2, true);
        seatThreeCards = new ImageView[cardsSeat2.size()];

        bottomSlotCardsView.setVisibility(View.VISIBLE);
        centerSeatLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < cardsSeat2.size(); i++) {
            seatThreeCards[i] = new ImageView(getApplicationContext());
            int width = 64 * config.screenWidth / 1280;
            int height = width * 89 / 64;
            if (i == 0) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                seatThreeCards[i].setLayoutParams(layoutParams);
            } else {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                layoutParams.leftMargin = -(40 * config.screenWidth / 1280);
                seatThreeCards[i].setLayoutParams(layoutParams);
            }
            seatThreeCards[i].setBackgroundResource(R.drawable.back_card);
            seatThreeCards[i].setBackgroundResource(getDrawableIdPlain(cardsSeat2.get(i)));
            if (bottomSlotCardsView != null)
                bottomSlotCardsView.addView(seatThreeCards[i]);
        }

        // Tapping any card of this spread sends the selection as a hit to leftSeat2, but only
        // while that spread's badge is showing.
        for (int i = 0; i < seatThreeCards.length; i++) {
            final int idx = i;
            seatThreeCards[idx].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v == seatThreeCards[idx]) {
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

    /**
     * Despite its name, shows the chipIconK banner from the seat of the round's first tonk_out
     * player and hides it after config.hideDelay.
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
        TranslateAnimation move = new TranslateAnimation(
                to[0] - from[0] - chipIconK.getWidth() / 2 + targetW, 0, to[1] - from[1] - chipIconK.getHeight() / 2 + targetH, 0);
        anim.addAnimation(new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        anim.addAnimation(move);
        anim.setFillAfter(true);
        anim.setDuration(config.animDuration);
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
                }, config.hideDelay);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        chipIconK.startAnimation(anim);
    }

    /**
     * Animates the local player taking the top discard: avatarImageB shows the card and slides by
     * the distance from the pile to the card's future hand slot over config.cardThrowDuration.
     * Then the pile drops the card if still on top, the card joins the hand, and the hand is laid
     * out with it raised; hasCards and cardPlayed turn on.
     */
    private void playCardFromHand(String cardToDiscard) {
        setSortButtonState(false, false);
        avatarImageB.setBackgroundResource(getDrawableIdPlain(cardToDiscard));
        if (avatarImageB.getAnimation() != null)
            avatarImageB.clearAnimation();
        avatarImageB.setVisibility(View.VISIBLE);
        // findSortedIndex predicts the slot the card will take once added under the current sort
        // mode.
        TranslateAnimation animation = createSlideAnimation(0, 0, config.getScreenX(seatAvatars[findSortedIndex(cardToDiscard)]) - config.getScreenX(btnCallTwo), config.getScreenY(seatAvatars[findSortedIndex(cardToDiscard)]) - config.getScreenY(btnCallTwo), config.cardThrowDuration);
        avatarImageB.startAnimation(animation);
        if (gameListener != null)
            gameListener.playSingleCardThrowSound();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GamePlaying.this
                        .runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (avatarImageB.getAnimation() != null)
                                    avatarImageB.clearAnimation();
                                if (discardHistory.size() > 0) {
                                    if (discardHistory.get(discardHistory.size() - 1).equals(cardToDiscard))
                                        discardHistory.remove(discardHistory.size() - 1);
                                    if (discardHistory.size() > 0) {
                                        String lastCard = discardHistory.get(discardHistory.size() - 1);
                                        btnCallTwo.setBackgroundResource(getDrawableIdPlain(lastCard));
                                    } else {
                                        btnCallTwo.setBackgroundResource(R.drawable.card_bg);
                                    }
                                } else {
                                    btnCallTwo.setBackgroundResource(R.drawable.card_bg);
                                }
                                cardPlayed = true;
                                handCards.add(cardToDiscard);
                                avatarImageB.setVisibility(View.GONE);
                                layoutHand(findSortedIndex(cardToDiscard), true);
                                updateKnockCounter();
                                hasCards = true;
                            }
                        });
            }
        }, config.cardThrowDuration);
    }

    /**
     * Handles a deck draw (message 1031, queued "CCFP") and updates the deck count from "pl". The
     * local seat plays its drawn card in through playCard; an opponent gets a card back flying to
     * its new last view, chosen from "cc". Other seats are ignored.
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
                    // Example: cc 6 for leftSeat targets bonusArray[5], the sixth view.
                    handSize = cardCount;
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
     * Shows the knock area with the hand's number total when that total is above 0 and the room
     * mode is not "no_knock"; otherwise hides it. A hand of c-1, k-12 and l-5 shows 18.
     */
    private void updateKnockCounter() {
        if (sumCardScores(handCards) > 0 && config.roomInfo != null && !config.roomInfo.getGameMode().equalsIgnoreCase("no_knock"))
        {
            knockLayout.setVisibility(View.VISIBLE);
            closeButton.setText(String.valueOf(sumCardScores(handCards)));
            closeButton.setVisibility(View.VISIBLE);
        } else {
            knockLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Animates a new local spread. The first time, the cards form bottomMelds: their hand
     * positions are found, they leave handCards, and those views shrink to 0.4 towards X from
     * scaledYOffset and Y at 432/720 of the height, with showBottomHand after
     * config.shortDuration. Later spreads form cardsSeat5, start at 681/1280 and fill
     * bottomHandLayout2 with three views.
     */
    private void revealMelds() {
        if (mySeat != -1 && !flagsArray[mySeat - 1]) {
            flagsArray[mySeat - 1] = true;
            bottomMelds = containsOne(bottomMelds) && hasBothSpecialCards(bottomMelds) ? rotateHand(bottomMelds) : sortHand(bottomMelds, true);
            // Positions are collected before the cards leave handCards, so they point at the views
            // still showing them.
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
            int x[] = new int[list.size()];
            // On a 1280-wide screen a three-card spread gets 599, 629 and 659.
            x[0] = scaledYOffset(list.size());
            int xDiff = scaleByWidth(30);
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
                        0, (config.screenHeight * 432 / 720) - getScreenY(seatAvatars[list.get(i)]));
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
                                    showBottomHand();
                                }
                            });

                }
            }, config.shortDuration);
        } else {
            // Second-spread path, also taken while mySeat is -1.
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
            if (x.length > 0)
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
    boolean pendingFlag = false;

    /**
     * Passing 0, the value of View.VISIBLE, grows the top popup from its top edge, pivoting 10%
     * across; any other value shrinks it and sets it GONE. The visibility changes at once,
     * alongside the 200 ms animation.
     */
    private void toggleTopPanel(int visibility) {
        if (visibility == View.VISIBLE) {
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
     * Handles a discard (message 1033, queued "THCOD", and from onCardPlayed) by pushing the card
     * onto the pile. An opponent's count and dots are updated; the card flies from the view just
     * past the new count when it is that seat's turn, otherwise pile and row update directly. For
     * the local seat the first matching hand card is removed and its view animated to the pile.
     */
    private void handleDiscardEvent(String str) {
        try {
            JSONObject jsonObject = new JSONObject(str).getJSONObject("data");
            String card = jsonObject.getString("card");
            int seat = jsonObject.getInt("seat");
            int cardCount = jsonObject.getInt("cc");
            int scoreDots = jsonObject.getInt("kdots");

            discardHistory.add(card);
            if (seat == leftSeat) {
                if (cardSetB != null)
                    cardSetB.setKnockDots(scoreDots);
                handSize = cardCount;
                if (currentSeat == leftSeat) {
                    // bonusArray[handSize] is the view one past the new count: with cc 4 it is the
                    // fifth view, the card that just left.
                    animateCardThrow(card, bonusArray[handSize], seat);
                } else {
                    String lastCard = discardHistory.get(discardHistory.size() - 1);
                    btnCallTwo.setBackgroundResource(getDrawableIdPlain(lastCard));
                    btnCallTwo.setVisibility(View.VISIBLE);
                    for (ImageView imageView : bonusArray) {
                        imageView.setVisibility(View.GONE);
                    }
                    for (int i = 0; i < cardCount; i++) {
                        bonusArray[i].setVisibility(View.VISIBLE);
                    }
                }
                if (cardSetB != null)
                    setDotIndicators(bonusIcons, cardSetB.getKnockDots());
            } else if (seat == leftSeat2) {
                if (bottomPlayer != null)
                    bottomPlayer.setKnockDots(scoreDots);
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
                if (bottomPlayer != null)
                    setDotIndicators(bottomDots, bottomPlayer.getKnockDots());
            } else if (seat == mySeat) {
                if (cardSetA != null)
                    cardSetA.setKnockDots(scoreDots);
                int selectedCard = 0;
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
                setDotIndicators(bottomUserDots, cardSetA.getKnockDots());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // Lays out the meld cards of the local player.
    private void showBottomHand() {
        // Redraws the local first spread into bottomHandLayout and rebuilds discardSlots. It shows
        // minSeats hand views before layoutHand lays the hand out again.
        bottomHandLayout.removeAllViews();
        if (mySeat != -1)
            flagsArray[mySeat - 1] = true;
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
        for (int i = 0; i < minSeats; i++) {
            seatAvatars[i].setVisibility(View.VISIBLE);
        }
        layoutHand(0, false);

        // Tapping any spread card sends the selection as a hit on the local spread, but only while
        // its badge is showing.
        for (int i = 0; i < discardSlots.length; i++) {
            final int idx = i;
            discardSlots[idx].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v == discardSlots[idx]) {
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

    /**
     * Same as toggleTopPanel for the bottom popup, pivoting 70% across.
     */
    private void toggleBottomPanel(int visibility) {
        if (visibility == View.VISIBLE) {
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
     * Handles a discard-pile pick (message 1032, queued "CCFOP"). The card is pushed if it is not
     * on top, then popped, so the pile ends without it and shows the card beneath. The local seat
     * animates the card into its hand; an opponent gets the face-up card flying to its new last
     * view. Errors are printed.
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
    Animation flipCardAnimAlt;
    int roundCount = 0;

    int max = 15;

    /**
     * Animates a deck card into the local hand: avatarImageA shows its face and slides from the
     * deck to the card's future slot over config.cardThrowDuration; then the card joins the hand,
     * which is laid out with it raised, and hasCards and cardPlayed turn on.
     */
    private void playCard(final String card) {
        setSortButtonState(false, false);
        avatarImageA.setBackgroundResource(getDrawableIdPlain(card));
        if (avatarImageA.getAnimation() != null) {
            avatarImageA.clearAnimation();
        }
        avatarImageA.setVisibility(View.VISIBLE);

        TranslateAnimation animation = createSlideAnimation(
                0,
                0,
                config.getScreenX(seatAvatars[findSortedIndex(card)]) - config.getScreenX(allInIcon),
                (config.getScreenY(seatAvatars[findSortedIndex(card)]) - config.getScreenY(allInIcon)), config.cardThrowDuration);
        if (gameListener != null) {
            gameListener.playSingleCardThrowSound();
        }
        avatarImageA.startAnimation(animation);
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
                        layoutHand(findSortedIndex(card), true);
                        updateKnockCounter();
                        hasCards = true;
                    }
                });
            }
        }, config.cardThrowDuration);
    }

    /**
     * Index the card would have if added to the hand under the current sort mode; the first equal
     * string wins. In suit mode with hand c-2, c-9, card c-5 gives 1.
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
     * Plays the deal reveal on the local hand. In front, each view runs dealAnimation; when it
     * ends, the views show their faces and run flipCardAnimAlt, and when that ends the hand is
     * laid out. In the background the hand is laid out at once. An empty hand does nothing.
     */
    private void animateDeal() {

        if (handCards.size() > 0) {
            if (isAppForeground()) {
                for (int i = 0; i < (handCards.size()); i++) {
                    seatAvatars[i].startAnimation(dealAnimation);
                }

                // The listener is set on the shared Animation object after starting it and
                // replaces any earlier listener.
                dealAnimation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                for (int i = 0; i < handCards.size(); i++) {
                                    seatAvatars[i].setVisibility(View.VISIBLE);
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
     * Dealing shortcut for the background: each dealt seat shows its five cards at once and takes
     * five from the deck count, so three seats leave 37.
     */
    private void showSeats() {
        if (hasTopCards) {
            for (int i = 0; i < handCards.size(); i++) {
                seatAvatars[i].setVisibility(View.VISIBLE);
            }

            layoutHand(0, false);
            // The local seat's five cards come off the deck count here.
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

    /**
     * Handles a deal (message 1012, queued "TDUC"). Every player's knock dots go back to 1, the
     * seats in "seat" are marked as dealt in and the deck shows 52. In the background the cards
     * appear at once. In front, one card back at a time flies from the deck; each seat's animation
     * end starts the next seat's in the order mySeat, leftSeat, leftSeat2, and the chain stops
     * after five cards per seat.
     */
    private void setupRound(String response) {

        try {
            hasSpread = false;


            if (cardSetA != null) {
                cardSetA.setKnockDots(1);
            }

            if (cardSetB != null) {
                cardSetB.setKnockDots(1);
            }

            if (bottomPlayer != null) {
                bottomPlayer.setKnockDots(1);
            }

            // Dot 0 of each seat is filled directly; the other dots keep their look until the next
            // setDotIndicators.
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

            int firstSeat = seat.getInt(0);

            entryAnimSet = null;
            exitAnimSet = null;
            bottomAnimSet = null;
            countB = 0;
            bottomPlayedCount = 0;
            countD = 0;

            countA = 0;

            // Total cards to deal: three seats give 15.
            max = activeSeats.size() * 5;

            if (!isAppForeground()) {
                showSeats();
            } else {
                avatarImageA.setBackgroundResource(R.drawable.back_card);
                avatarImageA.setVisibility(View.VISIBLE);

                if (hasBottomCards) {
                    int[] location = new int[2];
                    // Opponent cards fly to their fourth card view, shrinking to 0.6 for leftSeat2
                    // and 0.55 for leftSeat.
                    bottomCards[3].getLocationInWindow(location);
                    final float toX = location[0] - config.getScreenX(allInIcon) - ((config.screenWidth * 15) / 1280);
                    final float toY = location[1] - config.getScreenY(allInIcon) - ((config.screenHeight * 15) / 720);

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
                    final float toX = location[0] - config.getScreenX(allInIcon) - ((config.screenWidth * 15) / 1280);
                    final float toY = location[1] - config.getScreenY(allInIcon) - ((config.screenHeight * 15) / 720);
                    GameConfig.log("<<<<<<< left  dealing left " + config.getScreenX(bonusArray[3]));
                    GameConfig.log("<<<<<<< left  dealing left " + location[0]);
                    GameConfig.log("<<<<<<< left  dealing top " + config.getScreenY(bonusArray[3]));
                    GameConfig.log("<<<<<<< left  dealing top " + location[1]);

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
                    // The local card flies to 50 scaled units left of the screen centre and 250
                    // units below it, without scaling.
                    final float toX = (config.screenWidth / 2) - config.getScreenX(allInIcon) - scaleByWidth(50);
                    final float toY = (config.screenHeight / 2) - config.getScreenY(allInIcon) + scaleHeight2(250);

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

                // The first listed seat receives the first card; later cards follow from the
                // listeners below.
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
                    // Listeners sit on each set's first child animation, which shares the set's
                    // duration; every card start takes one off the deck count.
                    bottomAnimSet.getAnimations().get(0).setAnimationListener(new Animation.AnimationListener() {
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
                                // A reload during dealing (hasSpread) stops the chain here.
                                if (hasSpread) return;

                                countA++;

                                if (avatarImageA.getAnimation() != null) {
                                    avatarImageA.clearAnimation();
                                }

                                bottomPlayedCount++;

                                updateSeatCards(leftSeat2, bottomPlayedCount);

                                // While cards remain, the next card goes to the local seat when it
                                // is dealt in, otherwise to leftSeat.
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
                                    // Last card: the flying card hides, opponent rows show five
                                    // cards (or stay hidden with no player in the seat) and the
                                    // local hand flips face up.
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
                    // Local seat's card: after it lands, the next goes to leftSeat, or to
                    // leftSeat2 when leftSeat is not dealt in.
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
                    // leftSeat's card: the next goes to leftSeat2, or back to the local seat when
                    // leftSeat2 is not dealt in.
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
            if (config.roomInfo != null) {
                String mode = config.roomInfo.getGameMode();
                if (mode.equalsIgnoreCase("knock")) {
                    knockLayout.setVisibility(View.VISIBLE);
                } else {
                    knockLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the three hit flags and hides the six first-spread badge views and the status text.
     */
    private void resetBoard() {
        gameOver = false;
        flagReady = false;
        bottomSlotActive = false;

        drawPile.setVisibility(View.INVISIBLE);
        discardTarget.setVisibility(View.INVISIBLE);
        bottomSeatDot.setVisibility(View.INVISIBLE);
        bottomMarker.setVisibility(View.INVISIBLE);
        bottomHit1Before.setVisibility(View.INVISIBLE);
        bottomHit1After.setVisibility(View.GONE);

        statusText.setVisibility(View.GONE);
    }

    /**
     * Handles message 1026 (queued "PUC"): a non-empty data object replaces the hand with its
     * "cards"; an empty one hides the sort button and refreshes the knock area.
     */
    private void loadCards(String response) {
        try {
            JSONObject root = new JSONObject(response);
            JSONObject data = root.getJSONObject("data");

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
    int cardSpacing;
    long lastUpdateTime = 0L;

    /**
     * Maps "c-5" to the drawable named "c5"; getIdentifier returns 0 when no drawable has that
     * name.
     */
    private int getDrawableIdPlain(String assetName) {
        if (assetName.contains("-")) {
            assetName = assetName.replace("-", "");
        }
        return this.getResources().getIdentifier(assetName, "drawable", this.getPackageName());
    }

    /**
     * Shows GAMESTART followed by turnCount, then ticks each second starting at once, so a count
     * of 5 shows 5 and immediately 4. At 0 or below the timer stops and the label clears.
     */
    private void startGameCountdown() {
        if(autoTimer !=null) {
            autoTimer.cancel();
            autoTimer = null;
        }
        allInLabel.bringToFront();
        allInLabel.setVisibility(View.VISIBLE);
        allInLabel.setText(String.valueOf(this.getResources().getString(R.string.GAMESTART)+turnCount));
        autoTimer= new Timer();
        autoTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                turnCount--;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                            allInLabel.setText(String.valueOf(getResources().getString(R.string.GAMESTART)+turnCount));
                            if(turnCount <=0){
                                if(autoTimer !=null){
                                    autoTimer.cancel();
                                    autoTimer = null;
                                }
                                allInLabel.setVisibility(View.GONE);
                                allInLabel.setText("");
                            }
                    }
                });

            }
        },0,1000);

    }

    /**
     * Maps "c-5" to the drawable "c_s_5", the selected-card face; a name without "-" looks up an
     * empty name and gets 0.
     */
    private int getDrawableIdSplit(String assetName) {
        String[] parts;
        String formattedName = "";
        if (assetName.contains("-")) {
            parts = assetName.split("-");
            formattedName = parts[0] + "_s_" + parts[1];
        }

        return this.getResources().getIdentifier(formattedName, "drawable", this.getPackageName());
    }

    /**
     * Sends 1006 to the chat, profile and invite screens that currently have a handler; used
     * before leaving the table and before showing results.
     */
    private void notifyChatScreens() {
        try {
            if (PlayingChatScreen.uiHandler != null) {
                PlayingChatScreen.uiHandler.sendEmptyMessage(1006);
            }
            if (UserProfile.messageHandler != null) {
                UserProfile.messageHandler.sendEmptyMessage(1006);
            }
            if (InviteFriendsPlaying.messageHandler != null) {
                InviteFriendsPlaying.messageHandler.sendEmptyMessage(1006);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite its name, returns a card's number: the text after the "-" as an Integer, so "k-12"
     * gives 12. A string without "-" throws ArrayIndexOutOfBoundsException, and non-digits throw
     * NumberFormatException.
     */
    private Integer parseSeatNumber(String str) {
        String[] parts = str.split("-");
        return Integer.valueOf(parts[1]);
    }

    /**
     * The leftSeat player left (message 1029 with "si"): that seat returns to the invite look, its
     * ring, timer, bubble and spreads are cleared, and if one of its hit badges was showing the
     * badges go and the hand is laid out again.
     */
    private void resetTopInvite() {
        cardSetB = null;
        bonusLabel.setText(getResources().getString(R.string.INVITE));
        bonusIconB.setBackgroundResource(R.drawable.invite_userring);
        bonusIconA.setImageResource(0);
        bonusIconA.setBackgroundResource(0);
        bonusIconA.setImageResource(R.drawable.invite_tbl);
        bonusGroup.setVisibility(View.INVISIBLE);
        bonusLayout.setVisibility(View.INVISIBLE);
        if (cardAnimB != null && cardAnimB.isRunning()) {
            cardAnimB.stop();
        }
        avatarFrameB.setVisibility(View.GONE);
        knockProgress.setVisibility(View.GONE);
        flagsArray[leftSeat - 1] = false;
        if (botTurnTimer != null) {
            botTurnTimer.cancel();
            botTurnTimer = null;
        }
        inviteLabelD.setVisibility(View.GONE);
        firstTileRow.removeAllViews();
        cardsSeat0.clear();
        bottomSeatLayout.removeAllViews();
        cardsSeat1.clear();
        if (drawPile.getVisibility() == View.VISIBLE || discardTarget.getVisibility() == View.VISIBLE) {
            flagReady = false;
            drawPile.setVisibility(View.INVISIBLE);
            discardTarget.setVisibility(View.INVISIBLE);
            statusText.setVisibility(View.GONE);
            layoutHand(0, false);
        }
    }

    /**
     * Returns the text before the first "-", the card's suit prefix: "k-12" gives "k".
     */
    private String parseSeatPrefix(String str) {
        String[] parts = str.split("-");
        return parts[0];
    }

    /**
     * Same as resetTopInvite for the leftSeat2 player and its views.
     */
    private void resetBottomInvite() {
        bottomPlayer = null;
        inviteLabelA.setText(getResources().getString(R.string.INVITE));
        avatarRing.setBackgroundResource(R.drawable.invite_userring);
        avatarView.setImageResource(0);
        avatarView.setBackgroundResource(0);
        avatarView.setImageResource(R.drawable.invite_tbl);
        inviteGroupA.setVisibility(View.INVISIBLE);
        bottomSeatLayout2.setVisibility(View.INVISIBLE);
        if (cardAnimC != null && cardAnimC.isRunning()) {
            cardAnimC.stop();
        }
        avatarFrameC.setVisibility(View.GONE);
        progressBottom.setVisibility(View.GONE);
        flagsArray[leftSeat2 - 1] = false;
        if (delayTimer != null) {
            delayTimer.cancel();
            delayTimer = null;
        }
        chipLabelC.setVisibility(View.GONE);
        bottomSlotCardsView.removeAllViews();
        cardsSeat2.clear();
        bottomInviteCardsView.removeAllViews();
        bottomInviteCards.clear();
        if (bottomSeatDot.getVisibility() == View.VISIBLE || bottomMarker.getVisibility() == View.VISIBLE) {
            bottomSlotActive = false;
            bottomSeatDot.setVisibility(View.INVISIBLE);
            bottomMarker.setVisibility(View.INVISIBLE);
            statusText.setVisibility(View.GONE);
            layoutHand(0, false);
        }
    }

    /**
     * Routes every button, badge and avatar to onClick; the emoji icons use touchListener instead,
     * so sending happens on release.
     */
    private void bindClickListeners() {
        chipLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        blindIcon.setOnClickListener(this);
        btlButtonContainer.setOnClickListener(this);
        drawLayout.setOnClickListener(this);
        foldLayout.setOnClickListener(this);
        sortButton.setOnClickListener(this);
        scoreCounter.setOnClickListener(this);
        btnCallTwo.setOnClickListener(this);
        allInIcon.setOnClickListener(this);
        knockButton.setOnClickListener(this);
        boardImageRight.setOnClickListener(this);
        btnLeftSlot.setOnClickListener(this);
        bottomSeatDot.setOnClickListener(this);
        bottomMarker.setOnClickListener(this);
        btnRightSlot.setOnClickListener(this);
        btnSlotThree.setOnClickListener(this);
        drawPile.setOnClickListener(this);
        discardTarget.setOnClickListener(this);


        bottomSeatIcon.setOnClickListener(this);
        bottomHit2Before.setOnClickListener(this);
        bottomHit1Before.setOnClickListener(this);
        bottomHit1After.setOnClickListener(this);
        bottomDot.setOnClickListener(this);

        btnChat.setOnClickListener(this);
        bonusIconA.setOnClickListener(this);

        avatarView.setOnClickListener(this);
        avatarImage.setOnClickListener(this);


        for (ImageView emojiIconA : emojiIcons) {
            emojiIconA.setOnTouchListener(touchListener);
        }

    }

    /**
     * Handles message 1029 (queued "RU"): an "si" equal to leftSeat or leftSeat2 empties that
     * seat; other values are ignored.
     */
    private void handleSeatUpdate(String message) {
        try {
            JSONObject root = new JSONObject(message);
            JSONObject data = root.getJSONObject("data");
            int sn = data.getInt("si");
            if (sn == leftSeat) {
                resetTopInvite();
            } else if (sn == leftSeat2) {
                resetBottomInvite();
            }
        } catch (Exception exe) {
            exe.printStackTrace();
        }
    }

    /**
     * Adds the drawable id as a new view centred in root, 50 scaled units square, then floats it
     * away. The params come from root after addView, which is why they are RelativeLayout params;
     * -1 is RelativeLayout.TRUE.
     */
    public void addBackgroundView(int id, RelativeLayout root) {
        ImageView bgView = new ImageView(this);
        bgView.setBackgroundResource(id);
        root.addView(bgView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bgView.getLayoutParams();
        params.width = scaleByWidth(50);
        params.height = (scaleByWidth(50) * 50) / 50;
        params = (RelativeLayout.LayoutParams) bgView.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        bgView.setLayoutParams(params);
        animateFloatAway(bgView, root);
    }

    /**
     * Moves the view up 300 px and fades it out over 2 s while it drifts sideways by up to a fifth
     * of the screen width over 3 s, then removes it from container. The drift direction alternates
     * through playerCount.
     */
    public void animateFloatAway(final ImageView target, final RelativeLayout container) {
        Random random = new Random();
        int offsetX = random.nextInt(config.screenWidth / 5);
        // alternate the drift direction on every call
        if(playerCount == 1){
            offsetX *=-1;
            playerCount = -1;
        }else{
            playerCount = 1;
        }

        ObjectAnimator moveX = ObjectAnimator.ofFloat(target, "translationX", offsetX);
        moveX.setDuration(3000);

        ObjectAnimator moveY = ObjectAnimator.ofFloat(target, "translationY", -300.0f);
        moveY.setDuration(2000);

        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(target, "alpha", 0.0f);
        fadeOut.setDuration(2000);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(fadeOut).with(moveY).with(moveX);
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                target.setBackgroundResource(0);
                container.removeView(target);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }

    /**
     * Leaving the screen: after super.finish the countdown stops, pending posts on uiHandler are
     * dropped and uiHandler becomes null so this file's later posts stop, config.cardPositions is
     * cleared and the loader dismissed.
     */
    @Override
    public void finish() {
        super.finish();
        try {
            if (animTimer != null) {
                animTimer.cancel();
                animTimer = null;
            }
            if (uiHandler != null) {
                uiHandler.removeCallbacksAndMessages(null);
            }
            uiHandler = null;
            config.cardPositions.clear();
            if (loaderDialog != null) {
                loaderDialog.dismiss();
                loaderDialog = null;
            }
        } catch (Exception exe) {
            exe.printStackTrace();
        }
    }

    /**
     * The back key does nothing here; leaving goes through the top popup's button, which sends
     * "LUFT".
     */
    @Override
    public void onBackPressed() {
        // do nothing!!!
    }

    /**
     * A tap on the table background only closes an open popup. Other taps are ignored within 500
     * ms of the last one. Popup and setting buttons are handled in the first chain; any other view
     * closes open popups and then goes on to the game-action chain below.
     */
    @Override
    public void onClick(View view) {

        if(view==chipLayout) {
            if(topPanel.getVisibility()==View.VISIBLE){
                toggleTopPanel(1);
                return;
            }
            if(bottomPanel.getVisibility()==View.VISIBLE){
                toggleBottomPanel(1);
                return;
            }
        }

        if(SystemClock.elapsedRealtime() - lastClickTime < 500) // 0.5sec prevent multiple click
            return;

        lastClickTime = SystemClock.elapsedRealtime();
        if(view == backButton) {
            backButton.startAnimation(clickAnim);
            if (gameListener != null) {
                gameListener.playButtonClickSound();
            }

            if(topPanel.getVisibility()==View.VISIBLE){
                toggleTopPanel(1);
            }else{
                toggleTopPanel(0);
            }

        }else if(view == blindIcon) {
            blindIcon.startAnimation(clickAnim);
            if (gameListener != null) {
                gameListener.playButtonClickSound();
            }
            if(bottomPanel.getVisibility()==View.VISIBLE){
                toggleBottomPanel(1);
            }else{
                toggleBottomPanel(0);
            }

        }else if(view == btlButtonContainer) {
            btlButtonContainer.startAnimation(clickAnim);
            if (gameListener != null) {
                gameListener.playButtonClickSound();
            }
            // Leave: closes the popup, shows the wait dialog and sends "LUFT"; message 1028 later
            // closes the screen.
            toggleTopPanel(1);
            notifyCallback(this.getResources().getString(R.string.PLEASEWAIT));
            GameMessages.sendEvent("LUFT");

        }else if(view == drawLayout) {
            drawLayout.startAnimation(clickAnim);
            if (gameListener != null) {
                gameListener.playButtonClickSound();
            }
            // Toggles the stored preference, sends the preferences and redraws the icon from the
            // stored value.
            boolean state = !PreferenceManager.getSound();
            PreferenceManager.setSound(state);
            GameMessages.sendUserPrefs();
            soundIcon.setBackgroundResource(PreferenceManager.getSound() ?  R.drawable.icn_sound_on : R.drawable.icn_sound_off);

        }else if(view == foldLayout) {
            foldLayout.startAnimation(clickAnim);
            if (gameListener != null) {
                gameListener.playButtonClickSound();
            }

            boolean state = !PreferenceManager.getVibrate();
            PreferenceManager.setVibrate(state);
            GameMessages.sendUserPrefs();
            vibrateIcon.setBackgroundResource(PreferenceManager.getVibrate() ?  R.drawable.icn_vibrateon : R.drawable.icn_vibrate);

        }else {
            refreshSeatPanels();
        }

        if (view == this.sortButton) {
            this.sortButton.startAnimation(this.clickAnim);
            if (this.gameListener != null) {
                this.gameListener.playButtonClickSound();
            }

            // Flips the sort mode, re-sorts the hand and redraws it; any selection is lost.
            canSkip = !canSkip;
            handCards = sortHand(this.handCards, canSkip);
            layoutHand(0, false);
            sortButton.setBackgroundResource(canSkip ? R.drawable.playing_btn_sort: R.drawable.playing_btn_sort1);

        }else if (view == scoreCounter) {
            scoreCounter.startAnimation(clickAnim);
            if (gameListener != null) {
                gameListener.playButtonClickSound();
            }
            // Requests the bonus status behind the wait dialog.
            notifyCallback(this.getResources().getString(R.string.PLEASEWAIT));
            GameMessages.sendBonusStatus();
        }
        else if (view == allInIcon) {
            // Deck draw: allowed only while the local player may act and the deck indicator is
            // showing; it sends "CCFP".
            if (!cardPlayed || callOneIndicator.getVisibility() != View.VISIBLE) {
                return;
            }
            updatePickCard(false, false);
            GameMessages.sendRaw("CCFP");

        } else if (view == btnCallTwo) {
            if (!cardPlayed) {
                return;
            }

            // With one card selected while discarding is allowed, a tap on the pile discards that
            // card.
            if (countActivePlayers() == 1 && canPickFromDiscard && handCards.size() > 0 && firstSelectedIndex() < handCards.size()) {
                    resetWithMessage(handCards.get(firstSelectedIndex()));
                    return;
            }

            // With nothing selected, a non-empty pile and its indicator showing, the tap takes the
            // top discard by sending "CCFOP".
            if (countActivePlayers() == 0 && discardHistory.size() > 0 && callTwoIndicator.getVisibility() == View.VISIBLE) {
                GameMessages.sendRaw("CCFOP");
            }

        } else if (view == knockButton) {
            if (!cardPlayed) {
                return;
            }

            knockButton.startAnimation(clickAnim);
            if (gameListener != null) {
                gameListener.playButtonClickSound();
            }
            // The knock is sent only with zero knock dots, but the knock area, the acting flag and
            // the indicators are cleared either way.
            if (cardSetA != null) {
                if (cardSetA.getKnockDots() == 0) {
                    GameMessages.sendKnock(mySeat);
                }
            }
            knockLayout.setVisibility(View.GONE);
            cardPlayed = false;
            updatePickCard(false, false);
            hideOverlay();

        } else if (view == boardImageRight) {
            // A tap on the highlighted area lays the selection down as a spread on the local seat.
            if (boardImageRight.getVisibility() != View.VISIBLE) {
                return;
            }
            resetBoard();
            showSpread(false);
            sendCards(mySeat);

        } else if (view == drawPile || view == discardTarget) {
            updatePickCard(false, false);
            // A tap on a seat's hit badge sends the selection as a hit to that seat, only while
            // its badge is showing.
            if (!isEitherVisible(drawPile, discardTarget)) {
                return;
            }
            resetBoard();
            sendCards(leftSeat);

        } else if (view == bottomHit1Before || view == bottomHit1After) {
            updatePickCard(false, false);
            if (!isEitherVisible(bottomHit1Before, bottomHit1After)) {
                return;
            }
            resetBoard();
            sendCards(mySeat);

        } else if (view == bottomSeatDot || view == bottomMarker) {
            updatePickCard(false, false);
            if (!isEitherVisible(bottomSeatDot, bottomMarker)) {
                return;
            }
            resetBoard();
            sendCards(leftSeat2);

        } else if (view == btnChat) {
            btnChat.startAnimation(clickAnim);
            if (gameListener != null) {
                gameListener.playButtonClickSound();
            }
            // Opens the chat screen with the full message list and the local seat, and clears the
            // unread badge.
            unreadChatCount = 0;
            chatBadge.setVisibility(View.GONE);
            Intent intent = new Intent(this, PlayingChatScreen.class);
            intent.putExtra("data", chatMessages);
            intent.putExtra("seat", cardSetA == null ? mySeat : cardSetA.getSeat());
            startActivity(intent);
            overridePendingTransition(R.anim.righttoleft_from, 0);

        } else if (view == bonusIconA) {
            bonusIconA.startAnimation(clickAnim);
            if (gameListener != null) {
                gameListener.playButtonClickSound();
            }
            // An empty opponent seat sends the table command with the room's user id; an occupied
            // seat requests that player's profile.
            if (cardSetB == null || cardSetB.getUserId().equals("")) {
                if (config.roomInfo == null) {
                    return;
                }
                sendSeatCommand(config.roomInfo.getUserId());
                return;
            }
            sendUiCommand(cardSetB.getUserId());

        } else if (view == avatarView) {
            avatarView.startAnimation(clickAnim);
            if (gameListener != null) {
                gameListener.playButtonClickSound();
            }
            if (bottomPlayer == null || bottomPlayer.getUserId().equals("")) {
                if (config.roomInfo == null) {
                    return;
                }
                sendSeatCommand(config.roomInfo.getUserId());
                return;
            }
            sendUiCommand(bottomPlayer.getUserId());

        } else if (view == avatarImage) {
            avatarImage.startAnimation(clickAnim);
            if (gameListener != null) {
                gameListener.playButtonClickSound();
            }
            if (cardSetA == null) {
                return;
            }
            sendUiCommand(cardSetA.getUserId());
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: views must be bound before resizeViews and the text styles, uiHandler
        // must exist before parseRoomState and processPendingMessages post into it, and the "data"
        // extra with the room state is required.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_playing);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        loaderDialog = new LoaderDialog(this);
        gameListener = SoundManager.getInstance();
        clickAnim = AnimationUtils.loadAnimation(this, R.anim.click_anim);
        dealAnimation = AnimationUtils.loadAnimation(this, R.anim.flipcards);
        flipCardAnimAlt = AnimationUtils.loadAnimation(this, R.anim.flip_card_animation1);
        initViews();
        resizeViews();
        applyTextStyles();
        bindClickListeners();
        createMessageHandler();
        parseRoomState(getIntent().getExtras().getString("data"));
        refreshSettingsUi();
        processPendingMessages();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the loader and cancels the countdown and all three chat-bubble timers.
        super.onDestroy();
        if (loaderDialog != null) {
            loaderDialog.dismiss();
            loaderDialog = null;
        }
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
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onPause() {
        // Pauses the sounds while the screen is hidden.
        super.onPause();
        if (gameListener != null) {
            gameListener.pauseSounds();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Clears this app's notifications, gives config the current uiHandler (null after
            // finish), resumes the socket connection and refreshes the settings UI.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }
        } catch (Exception exe) {
            exe.printStackTrace();
        }
        config.setHandler(uiHandler);
        SocketManager.resumeConnection(this);
        refreshSettingsUi();
    }

    /**
     * Orders card strings by number, the same as CardComparator but on raw Objects.
     */
    public class SeatNumberComparator implements Comparator {
        public int compareSeats(String first, String second) {
            return GamePlaying.this.parseSeatNumber(first).compareTo(GamePlaying.this.parseSeatNumber(second));
        }

        @Override
        public int compare(Object first, Object second) {
            return compareSeats((String) first, (String) second);
        }
    }

    /**
     * ContextWrapper that creates the notification channel when constructed on Android O and
     * later, and builds channel notifications whose tap brings this activity to the front with
     * "ReloadData".
     */
    public class NotificationHelper extends ContextWrapper {
        private NotificationManager manager;

        public NotificationHelper(Context context) {
            super(context);
            createChannel();
        }

        /**
         * Fetches the NotificationManager on first use and keeps it.
         */
        private NotificationManager getManager() {
            if (manager == null) {
                manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }
            return manager;
        }

        /**
         * Builds a notification on the helper's channel with the default notification sound, a
         * five-entry 1000 ms vibration pattern, big text and a tap intent to this activity.
         */
        public NotificationCompat.Builder buildNotification(String title, String text) {
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_round_launcher);
            Intent intent = new Intent(this, GamePlaying.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.putExtra("ReloadData", true);
            PendingIntent contentIntent = PendingIntent.getActivity(GamePlaying.this, 0, intent, 0);
            return new NotificationCompat.Builder(this, "com.renlatia.tonkpro.ANDROID")
                    .setSmallIcon(R.mipmap.ic_silhouette_launcher)
                    .setContentTitle(title)
                    .setLargeIcon(largeIcon)
                    .setVibrate(new long[]{1000L, 1000L, 1000L, 1000L, 1000L})
                    .setContentText(text)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                    .setSound(soundUri)
                    .setContentIntent(contentIntent)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        }

        /**
         * Registers the channel with default importance, lights, vibration and private lock-screen
         * visibility; below Android O it does nothing.
         */
        public void createChannel() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("com.renlatia.tonkpro.ANDROID",
                        "ANDROID CHANNEL", NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableLights(true);
                channel.enableVibration(true);
                channel.setLightColor(Color.GREEN);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                getManager().createNotificationChannel(channel);
            }
        }
    }
}
