package com.renlatia.tonkpro;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlatia.Helper.CountAnimationTextView;
import com.renlatia.Helper.RoundProgress;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Timer;
import org.json.JSONObject;

import unnamed.SeatPlayer;
import unnamed.GameConfig;
import unnamed.GameMessages;
import unnamed.LoaderDialog;
import unnamed.SoundManager;
import unnamed.BaseActivity;

public class GamePlaying extends BaseActivity implements View.OnClickListener {
    /**
     * Orders seat strings by the result of parseSeatNumber, not by their text.
     */
    public class CardComparator implements Comparator {
        public int compareByValue(String s, String s1) {
            // The result of parseSeatNumber for the first argument must not be null, because
            // compareTo is called on it.
            return GamePlaying.this.parseSeatNumber(s).compareTo(GamePlaying.this.parseSeatNumber(s1));
        }

        @Override  // java.util.Comparator
        public int compare(Object object0, Object object1) {
            // This is a raw Comparator, so elements that are not Strings throw ClassCastException.
            return this.compareByValue(((String)object0), ((String)object1));
        }
    }


    public static Handler uiHandler;
    Timer roundTimer;

    private ImageView avatarImageA;
    private ImageView avatarImageB;
    private Group spreadGroup;
    private LinearLayout bottomSlotCardsView;
    private ImageView bottomMarker;
    Timer botTurnTimer;
    private LinearLayout rightSpread2;
    private ImageView btnLeftSlot;
    private LinearLayout bottomInviteCardsView;
    private ImageView btnRightSlot;
    private LinearLayout bottomSpread;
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


    private Timer animTimer;

    private boolean cardPlayed = false;
    private boolean canPickFromDiscard = false;
    private Animation flipAnim;
    private AnimationDrawable flipCardAnimAlt;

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


    LoaderDialog callback;
    private Rect touchBounds;


    ImageView[] discardSlots;


    ImageView[] seatTwoCards;
    ImageView[] seatThreeCards;

    Timer autoTimer;
    int cardWidth2;
    int cardHeight;
    int cardTopMargin;

    GameConfig config = GameConfig.getInstance();

    int activeSeat;
    int turnSeat;
    /**
     * Per-seat arrays are sized 6, so valid seat indexes here are 0 to 5.
     */
    int[] seatScores = new int[6];
    int[] cardY = new int[6];


    private ImageView[] bottomUserDots = new ImageView[5];

    ImageView[] seatAvatars = new ImageView[6];
    ImageView[] emojiIcons = new ImageView[4];
    RelativeLayout bottomEmojiLayout;
    RelativeLayout leftEmojiLayout;

    private ImageView[] bonusIcons = new ImageView[5];

    RelativeLayout bannerOverlay;

    private ImageView[] bonusArray = new ImageView[6];

    private ImageView[] bottomDots = new ImageView[5];


    private ImageView[] bottomCards = new ImageView[6];

    private boolean[] flagsArray = new boolean[3];
    boolean gameOver = false;

    boolean flagReady = false;

    boolean bottomSlotActive = false;

    /**
     * mySeat is -1 until a seat is assigned. Before that, emoji messages are sent with seat -1.
     */
    int mySeat = -1;
    int leftSeat = -1;
    int leftSeat2 = -1;
    int turnCount = 0;

    ArrayList<String> handCards = new ArrayList<>();

    int[] cardCounts = new int[6];
    boolean[] cardSelected = new boolean[6];
    boolean canSkip = true;

    ArrayList<String> chatHistory = new ArrayList<>();


    ArrayList<String> discardHistory = new ArrayList<>();

    long elapsedBase = 0L;
    float cardScale = 0.0F;

    int pot = 0;
    int bets = 0;
    float remainingFraction = 0.0F;
    float decrementStep = 0.0F;

    int deckSize = 52;
    boolean hasCards = false;
    int handSize = 5;
    int bottomSeatCount = 5;
    int minSeats = 5;


    SoundManager gameListener;

    ArrayList<String> cardsSeat0 = new ArrayList<>();


    ArrayList<String> cardsSeat1 = new ArrayList<>();

    ArrayList<String> cardsSeat2 = new ArrayList<>();
    ArrayList<String> bottomInviteCards = new ArrayList<>();
    ArrayList<String> bottomMelds = new ArrayList<>();
    ArrayList<String> cardsSeat5 = new ArrayList<>();


    ArrayList<HashMap<String, String>> chatMessages = new ArrayList<>();
    private SeatPlayer cardSetA;
    private SeatPlayer cardSetB;
    private SeatPlayer bottomPlayer;
    private AnimationDrawable cardAnimA;
    private AnimationDrawable cardAnimB;
    private AnimationDrawable cardAnimC;
    /**
     * currentSeat also starts at -1, like the other seat fields.
     */
    int currentSeat = -1;

    private View.OnClickListener slotClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {



                    // The panels are refreshed on every click, including clicks on views that are
                    // not seat avatars.
                    refreshSeatPanels();

                    int count = GamePlaying.this.seatAvatars.length;

                    // The loop does not stop at the first match. If one view sat in seatAvatars at
                    // two indexes, onCardClicked would run once for each index.
                    for(int index = 0; index < count; ++index) {
                        if(v == GamePlaying.this.seatAvatars[index]) {
                            // The click time is recorded for every tap on a seat avatar, even when
                            // the card condition below fails.
                            GamePlaying.this.elapsedBase = SystemClock.elapsedRealtime();
                            // A card is acted on only when all three hold: cardPlayed is set,
                            // callOneIndicator is View.GONE (visibility 8), and hasCards is true.
                            // Otherwise the click only refreshes the panels and updates
                            // elapsedBase.
                            if(GamePlaying.this.cardPlayed && GamePlaying.this.callOneIndicator.getVisibility() == 8 && GamePlaying.this.hasCards) {
                                GamePlaying.this.onCardClicked(index);
                            }
                        }
                    }

                }
            };

    int turnIndex = 0;
    AnimationSet entryAnimSet = null;
    AnimationSet exitAnimSet = null;

    AnimationSet bottomAnimSet = null;

    int countA = 0;
    int countB = 0;
    int bottomPlayedCount = 0;
    int countD = 0;
    int maxRounds = 15;

    boolean hasLeftCards = false;
    boolean hasBottomCards = false;
    boolean hasTopCards = false;
    boolean hasSpread = false;





    // Emoji buttons: the emoji is sent when the touch is released inside the pressed view.
    private View.OnTouchListener touchListener =
            new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch(event.getAction()) {
                        // Action 0 is MotionEvent.ACTION_DOWN. It stores the view's bounds for the
                        // release check below.
                        case 0:
                            GamePlaying.this.config.onPressDown(GamePlaying.this, v);
                            GamePlaying.this.touchBounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                            break;
                        // Action 1 is MotionEvent.ACTION_UP. Any other action, such as a move or
                        // cancel, does nothing.
                        case 1:
                            GamePlaying.this.config.onPressUp(GamePlaying.this, v);
                            // The up event's coordinates are relative to the view, so the view's
                            // left and top are added to compare them with the bounds, which were
                            // stored in parent coordinates. The emoji is sent only if the finger
                            // is still inside the pressed view. With no earlier down event,
                            // touchBounds stays null and nothing is sent.
                            if(GamePlaying.this.touchBounds != null && GamePlaying.this.touchBounds.contains(v.getLeft() + (int)event.getX(), v.getTop() + (int)event.getY())) {
                                int count = GamePlaying.this.emojiIcons.length;

                                for(int index = 0; index < count; ++index) {
                                    if(v == GamePlaying.this.emojiIcons[index]) {
                                        // Emoji names are 1-based: the first button sends
                                        // "emoji1", and the drawable with the same name is shown
                                        // in the bottom emoji layout. If no drawable has that
                                        // name, getIdentifier returns 0.
                                        GameMessages.sendSmiley(GamePlaying.this.mySeat, "emoji" + (index + 1));
                                        GamePlaying.this.addBackgroundView(GamePlaying.this.getResources().getIdentifier("emoji" + (index + 1), "drawable", GamePlaying.this.getPackageName()), GamePlaying.this.bottomEmojiLayout);
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }

                    // Returning true consumes every event, including the down. Without it the view
                    // would not receive the later up event, and no emoji would be sent.
                    return true;
                }
            };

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


    int playerCount = 1;

    private void applyTextStyles() {
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so each size is in raw pixels scaled by
        // scaleWidth. Every view listed here is dereferenced, so all of them must be bound before
        // this runs.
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
        this.bottomUserBoot.setTypeface(this.config.gameTypeface);
        this.infoText.setTypeface(this.config.gameTypeface);
        this.timerText.setTypeface(this.config.gameTypeface);
        this.bottomChat.setTypeface(this.config.gameTypeface);
        this.inviteLabelD.setTypeface(this.config.gameTypeface);
        this.chipLabelC.setTypeface(this.config.gameTypeface);
        this.chatBadge.setTypeface(this.config.gameTypeface);
        this.spreadText.setTypeface(this.config.gameTypeface);
        this.maintenanceText.setTypeface(this.config.gameTypeface);
        this.scoreCounter.setTypeface(this.config.gameTypeface);
        this.statusText.setTypeface(this.config.gameTypeface);
        this.bottomUsername.setTypeface(this.config.gameTypeface);
        this.bonusLabel.setTypeface(this.config.gameTypeface);
        this.inviteLabelA.setTypeface(this.config.gameTypeface);
        this.btlText.setTypeface(this.config.gameTypeface);
        this.loseLabelC.setTypeface(this.config.gameTypeface);
        this.loseLabelB.setTypeface(this.config.gameTypeface);
        this.betText.setTypeface(this.config.gameTypeface);
        this.modeText.setTypeface(this.config.gameTypeface);
        this.allInLabel.setTypeface(this.config.gameTypeface);
        this.cardCountText.setTypeface(this.config.gameTypeface);
        this.closeButton.setTypeface(this.config.gameTypeface);
    }

    /**
     * Expects a JSON object with a "data" object that holds an int "seat".
     */
    private void applySeatUpdate(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            JSONObject data = jsonObject.getJSONObject("data");
            int seat = data.getInt("seat");

            // Only the two left seats are handled; updates for any other seat are ignored. Both
            // leftSeat and leftSeat2 start at -1. Until they are set, a message with seat -1 would
            // match and go only to parseSeatPlayer, because the first branch wins when the two are
            // equal.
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
}
