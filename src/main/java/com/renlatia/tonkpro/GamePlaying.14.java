package com.renlatia.tonkpro;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlatia.Helper.CountAnimationTextView;
import com.renlatia.Helper.PreferenceManager;
import com.renlatia.Helper.RoundProgress;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.GameConfig;
import unnamed.GameMessages;
import unnamed.LoaderDialog;
import unnamed.SeatPlayer;
import unnamed.SocketManager;
import unnamed.SoundManager;

public class GamePlaying extends BaseActivity implements View.OnClickListener{

    public static Handler uiHandler;
    Timer roundTimer;
    Timer topSeatTimer;
    Timer delayTimer;
    private ImageView boardImageRight;
    private ImageView backButton;
    private TextView chatBadge;
    private CountAnimationTextView scoreCounter;
    private ImageView btnChat;
    private ImageView blindIcon;
    private ImageView sortButton;
    private ImageView knockButton;
    private ConstraintLayout knockLayout;
    private TextView statusText;
    private ImageView drawPile;
    private LinearLayout topSlotCardsView;
    private ImageView discardTarget;
    private ImageView btnSlotThree;
    private LinearLayout topInviteCardsView;
    private ImageView bottomSeatIcon;
    private ImageView bottomDot;
    SoundManager gameListener;
    Animation clickAnim,dealAnimation,flipCardAnimAlt;
    private TextView inviteLabelA;
    private ImageView avatarView;
    private ImageView avatarRing;
    private Group inviteGroupA;
    private LinearLayout bottomSeatLayout2;
    private ConstraintLayout topPanel;
    private ConstraintLayout btlButtonContainer;
    private ConstraintLayout drawLayout;
    private ImageView soundIcon;
    private ConstraintLayout foldLayout;
    private ImageView vibrateIcon;
    private ConstraintLayout bottomPanel;
    private TextView allInLabel;
    private ImageView allInIcon;
    private LinearLayout bottomSlotCardsView;
    private ImageView bottomMarker;
    private ImageView btnLeftSlot;
    private LinearLayout bottomInviteCardsView;
    private ImageView btnRightSlot;
    private ImageView bottomHit1Before;
    private ImageView bottomHit1After;
    private ImageView bottomHit2Before;
    private ImageView bottomHit2After;
    private ImageView avatarImage;
    private TextView inviteLabelD;
    private ImageView bonusIconA;
    private ImageView topAvatarRing;
    private Group inviteGroupB;
    private LinearLayout topSeatLayout;
    LoaderDialog callback;
    private TextView chipLabelC;
    private ConstraintLayout chipLayout;
    private ImageView btnCallTwo;
    private ImageView callOneIndicator;
    private ImageView callTwoIndicator;
    private RoundProgress progressTop;
    private RoundProgress progressBottom;
    private ImageView topAvatarFrame;
    private ImageView avatarFrameC;
    private SeatPlayer cardSetA;
    private SeatPlayer cardSetB;
    private SeatPlayer bottomPlayer;
    private AnimationDrawable cardAnimB;
    private AnimationDrawable cardAnimC;
    private Timer animTimer;
    private TextView chipLabelB;
    TextView infoText;
    TextView timerText;
    ImageView[] discardSlots;
    Timer autoTimer;
    int cardWidth;
    int cardHeight;
    int cardSpacing;
    GameConfig config = GameConfig.getInstance();
    int[] seatScores = new int[6];
    int[] cardY = new int[6];
    ImageView[] seatAvatars = new ImageView[6];
    ImageView[] emojiIcons = new ImageView[4];
    private boolean[] flagsArray = new boolean[3];
    boolean flagReady = false;
    boolean bottomSlotActive = false;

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
    long lastUpdateTime = 0L;

    private boolean cardPlayed = false;
    private boolean canPickFromDiscard = false;

    ArrayList<String> cardsSeat0 = new ArrayList<>();
    ArrayList<String> cardsSeat1 = new ArrayList<>();

    ArrayList<String> bottomSlotCards = new ArrayList<>();
    ArrayList<String> bottomInviteCards = new ArrayList<>();

    ArrayList<HashMap<String,String>> chatMessages = new ArrayList<>();

    int unreadChatCount = 0;
    private long lastClickTime = 0;

    int playerCount =1;
    /**
     * Looks up a drawable by name after removing every hyphen. getIdentifier returns 0 when no
     * drawable has that name.
     */
    private int getDrawableIdPlain(String assetName) {
        if (assetName.contains("-")) {
            assetName = assetName.replace("-", "");
        }
        return this.getResources().getIdentifier(assetName, "drawable", this.getPackageName());
    }

    /**
     * Starts the per-second countdown shown on allInLabel. Any running countdown is cancelled
     * first so two timers never decrement turnCount together. turnCount is decremented on the
     * timer thread and read on the UI thread.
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
        // The first tick runs at once (delay 0). A turnCount of 5 shows 5 and then 4 almost
        // immediately, then drops by one each second. When it reaches 0 the timer stops and the
        // label is hidden and cleared.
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
     * Maps "a-b" to the drawable name "a_s_b". Only the first two hyphen-separated parts are used,
     * so "a-b-c" also becomes "a_s_b". A name without a hyphen is not converted.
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
     * Sends message 1006 to whichever of these screens currently has its static handler set.
     * Screens whose handler is null are skipped, and any failure is only logged.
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
     * Expects "prefix-number", e.g. "s-3" gives 3. A string without a hyphen throws an index
     * error, and a non-numeric suffix throws NumberFormatException.
     */
    private Integer parseSeatNumber(String str) {
        String[] parts = str.split("-");
        return Integer.valueOf(parts[1]);
    }

    /**
     * Clears the seat at leftSeat back to an empty invite slot: player, avatar, cards, progress
     * ring and timer. flagsArray has three entries, so leftSeat must be 1 to 3 when this runs.
     */
    private void resetTopInvite() {
        cardSetB = null;
        inviteLabelD.setText(getResources().getString(R.string.INVITE));
        topAvatarRing.setBackgroundResource(R.drawable.invite_userring);
        bonusIconA.setImageResource(0);
        bonusIconA.setBackgroundResource(0);
        bonusIconA.setImageResource(R.drawable.invite_tbl);
        inviteGroupB.setVisibility(View.INVISIBLE);
        topSeatLayout.setVisibility(View.INVISIBLE);
        if (cardAnimB != null && cardAnimB.isRunning()) {
            cardAnimB.stop();
        }
        topAvatarFrame.setVisibility(View.GONE);
        progressTop.setVisibility(View.GONE);
        flagsArray[leftSeat - 1] = false;
        if (topSeatTimer != null) {
            topSeatTimer.cancel();
            topSeatTimer = null;
        }
        chipLabelB.setVisibility(View.GONE);
        topSlotCardsView.removeAllViews();
        cardsSeat0.clear();
        topInviteCardsView.removeAllViews();
        cardsSeat1.clear();
        // The hand is re-laid out only when this seat's pick targets were showing, so those
        // targets disappear together with the player.
        if (drawPile.getVisibility() == View.VISIBLE || discardTarget.getVisibility() == View.VISIBLE) {
            flagReady = false;
            drawPile.setVisibility(View.INVISIBLE);
            discardTarget.setVisibility(View.INVISIBLE);
            statusText.setVisibility(View.GONE);
            layoutHand(0, false);
        }
    }

    /**
     * Returns the text before the first hyphen, or the whole string when there is none.
     */
    private String parseSeatPrefix(String str) {
        String[] parts = str.split("-");
        return parts[0];
    }

    /**
     * Same reset as resetTopInvite for the seat at leftSeat2. leftSeat2 must likewise be 1 to 3.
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
        bottomSlotCards.clear();
        bottomInviteCardsView.removeAllViews();
        bottomInviteCards.clear();
        if (bottomDot.getVisibility() == View.VISIBLE || bottomMarker.getVisibility() == View.VISIBLE) {
            bottomSlotActive = false;
            bottomDot.setVisibility(View.INVISIBLE);
            bottomMarker.setVisibility(View.INVISIBLE);
            statusText.setVisibility(View.GONE);
            layoutHand(0, false);
        }
    }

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
        bottomDot.setOnClickListener(this);
        bottomMarker.setOnClickListener(this);
        btnRightSlot.setOnClickListener(this);
        btnSlotThree.setOnClickListener(this);
        drawPile.setOnClickListener(this);
        discardTarget.setOnClickListener(this);


        bottomSeatIcon.setOnClickListener(this);
        bottomHit2Before.setOnClickListener(this);
        bottomHit1Before.setOnClickListener(this);
        bottomHit1After.setOnClickListener(this);
        bottomHit2After.setOnClickListener(this);

        btnChat.setOnClickListener(this);
        bonusIconA.setOnClickListener(this);

        avatarView.setOnClickListener(this);
        avatarImage.setOnClickListener(this);


        for (ImageView emojiIconA : emojiIcons) {
            emojiIconA.setOnTouchListener(touchListener);
        }

    }

    /**
     * Frees the side seat named by data.si. Seat numbers other than leftSeat and leftSeat2 are
     * ignored, and malformed JSON is only logged.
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

    public void addBackgroundView(int id, RelativeLayout root) {
        ImageView bgView = new ImageView(this);
        bgView.setBackgroundResource(id);
        root.addView(bgView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bgView.getLayoutParams();
        params.width = scaleByWidth(50);
        // Height equals width, so the icon is a square 50 units wide after scaling.
        params.height = (scaleByWidth(50) * 50) / 50;
        params = (RelativeLayout.LayoutParams) bgView.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        bgView.setLayoutParams(params);
        // The view removes itself from root once the float animation ends.
        animateFloatAway(bgView, root);
    }

    public void animateFloatAway(final ImageView target, final RelativeLayout container) {
        Random random = new Random();
        // nextInt needs a positive bound, so screenWidth must be at least 5. The drift is 0 up to
        // just under a fifth of the screen width.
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
        // All three animations start together. The horizontal move lasts 3 s and outlasts the 2 s
        // fade, so the view slides on for a second while invisible.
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
     * The static uiHandler is emptied of every pending message and then nulled. Other screens test
     * it for null, so they stop posting to this finished activity.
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
            if (callback != null) {
                callback.dismiss();
                callback = null;
            }
        } catch (Exception exe) {
            exe.printStackTrace();
        }
    }

    /**
     * The system back key is swallowed, so the table cannot be left with it.
     */
    @Override
    public void onBackPressed() {
        // do nothing!!!
    }

    @Override
    public void onClick(View view) {

        // A tap on chipLayout closes an open panel before the double-tap guard, so closing is
        // never throttled. When both panels are open, the top panel closes first.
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

        // lastClickTime is updated only for clicks that pass this check.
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
            toggleTopPanel(1);
            notifyCallback(this.getResources().getString(R.string.PLEASEWAIT));
            GameMessages.sendEvent("LUFT");

        }else if(view == drawLayout) {
            drawLayout.startAnimation(clickAnim);
            if (gameListener != null) {
                gameListener.playButtonClickSound();
            }
            boolean state = !PreferenceManager.isSoundOn();
            PreferenceManager.setSoundOn(state);
            GameMessages.sendUserPrefs();
            soundIcon.setBackgroundResource(PreferenceManager.isSoundOn() ?  R.drawable.icn_sound_on : R.drawable.icn_sound_off);

        }else if(view == foldLayout) {
            foldLayout.startAnimation(clickAnim);
            if (gameListener != null) {
                gameListener.playButtonClickSound();
            }

            boolean state = !PreferenceManager.isVibrateOn();
            PreferenceManager.setVibrateOn(state);
            GameMessages.sendUserPrefs();
            vibrateIcon.setBackgroundResource(PreferenceManager.isVibrateOn() ?  R.drawable.icn_vibrateon : R.drawable.icn_vibrate);

        }else {
            // Every view not handled above, chipLayout with no panel open included, refreshes the
            // seat panels. The chain below still runs afterwards for the same click.
            refreshSeatPanels();
        }

        if (view == this.sortButton) {
            this.sortButton.startAnimation(this.clickAnim);
            if (this.gameListener != null) {
                this.gameListener.playButtonClickSound();
            }

            // canSkip doubles as the sort mode passed to sortHand. The button image reflects
            // whichever mode is now active.
            canSkip = !canSkip;
            handCards = sortHand(this.handCards, canSkip);
            layoutHand(0, false);
            sortButton.setBackgroundResource(canSkip ? R.drawable.playing_btn_sort: R.drawable.playing_btn_sort1);

        }else if (view == scoreCounter) {
            scoreCounter.startAnimation(clickAnim);
            if (gameListener != null) {
                gameListener.playButtonClickSound();
            }
            notifyCallback(this.getResources().getString(R.string.PLEASEWAIT));
            GameMessages.sendBonusStatus();
        }
        else if (view == allInIcon) {
            // Acts only after a card has been played and while callOneIndicator is showing.
            if (!cardPlayed || callOneIndicator.getVisibility() != View.VISIBLE) {
                return;
            }
            updatePickCard(false, false);
            GameMessages.sendRaw("CCFP");

        } else if (view == btnCallTwo) {
            if (!cardPlayed) {
                return;
            }

            // With exactly one active player and discard pick-up allowed, the first selected card
            // is used. The bounds check keeps get from failing when nothing valid is selected.
            if (countActivePlayers() == 1 && canPickFromDiscard && handCards.size() > 0 && firstSelectedIndex() < handCards.size()) {
                    resetWithMessage(handCards.get(firstSelectedIndex()));
                    return;
            }

            // With no active players, CCFOP is sent only when the discard history is non-empty and
            // callTwoIndicator is showing.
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
            // The knock is sent only when the local player's status is 0. The knock UI is hidden
            // and cardPlayed cleared either way.
            if (cardSetA != null) {
                if (cardSetA.getStatus() == 0) {
                    GameMessages.sendKnock(mySeat);
                }
            }
            knockLayout.setVisibility(View.GONE);
            cardPlayed = false;
            updatePickCard(false, false);
            hideOverlay();

        } else if (view == boardImageRight) {
            if (boardImageRight.getVisibility() != View.VISIBLE) {
                return;
            }
            // Resets the board, hides the spread, then sends cards for the local seat.
            resetBoard();
            showSpread(false);
            sendCards(mySeat);

        } else if (view == drawPile || view == discardTarget) {
            // The pick state is cleared before the visibility check, so it is cleared even when
            // nothing is sent. Cards go to leftSeat.
            updatePickCard(false, false);
            if (!isEitherVisible(drawPile, discardTarget)) {
                return;
            }
            resetBoard();
            sendCards(leftSeat);

        } else if (view == bottomHit1Before || view == bottomHit1After) {
            // Same pattern for the local seat's hit targets.
            updatePickCard(false, false);
            if (!isEitherVisible(bottomHit1Before, bottomHit1After)) {
                return;
            }
            resetBoard();
            sendCards(mySeat);

        } else if (view == bottomDot || view == bottomMarker) {
            // Same pattern for the targets of the seat at leftSeat2.
            updatePickCard(false, false);
            if (!isEitherVisible(bottomDot, bottomMarker)) {
                return;
            }
            resetBoard();
            sendCards(leftSeat2);

        } else if (view == btnChat) {
            btnChat.startAnimation(clickAnim);
            if (gameListener != null) {
                gameListener.playButtonClickSound();
            }
            // Opening chat clears the unread count and badge. The chat screen receives the whole
            // message list and the local seat number.
            unreadChatCount = 0;
            chatBadge.setVisibility(View.GONE);
            Intent intent = new Intent(this, PlayingChatScreen.class);
            intent.putExtra("data", chatMessages);
            intent.putExtra("seat", cardSetA.getSeat());
            startActivity(intent);
            overridePendingTransition(R.anim.righttoleft_from, 0);

        } else if (view == bonusIconA) {
            bonusIconA.startAnimation(clickAnim);
            if (gameListener != null) {
                gameListener.playButtonClickSound();
            }
            // A seat with no player, or with a blank user id, starts the invite flow under the
            // local player's id. Nothing happens when there is no local player.
            if (cardSetB == null || cardSetB.getUserId().equals("")) {
                if (config.localPlayer == null) {
                    return;
                }
                onEmptySeatClick(config.localPlayer.getUserId());
                return;
            }
            sendUiCommand(cardSetB.getUserId());

        } else if (view == avatarView) {
            avatarView.startAnimation(clickAnim);
            if (gameListener != null) {
                gameListener.playButtonClickSound();
            }
            // Same empty-seat rule as bonusIconA, applied to the seat shown through avatarView.
            if (bottomPlayer == null || bottomPlayer.getUserId().equals("")) {
                if (config.localPlayer == null) {
                    return;
                }
                onEmptySeatClick(config.localPlayer.getUserId());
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
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_playing);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        callback = new LoaderDialog(this);
        gameListener = SoundManager.getInstance();
        clickAnim = AnimationUtils.loadAnimation(this, R.anim.click_anim);
        dealAnimation = AnimationUtils.loadAnimation(this, R.anim.flipcards);
        flipCardAnimAlt = AnimationUtils.loadAnimation(this, R.anim.flip_card_animation1);
        // Views must be found first, because bindClickListeners and the steps after it use those
        // fields.
        findViews();
        setupLayout(true);
        setupTable();
        bindClickListeners();
        setupHandler();
        setupSeats();
        // The launching intent must carry a "data" extra, and the screen is first drawn from that
        // game data.
        loadGameData(getIntent().getExtras().getString("data"));
        refreshScreen();
        startGameFlow();
    }

    /**
     * Timers are cancelled here so their tasks stop running after the views are gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (callback != null) {
            callback.dismiss();
            callback = null;
        }
        if (animTimer != null) {
            animTimer.cancel();
            animTimer = null;
        }
        if (roundTimer != null) {
            roundTimer.cancel();
            roundTimer = null;
        }
        if (topSeatTimer != null) {
            topSeatTimer.cancel();
            topSeatTimer = null;
        }
        if (delayTimer != null) {
            delayTimer.cancel();
            delayTimer = null;
        }
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (gameListener != null) {
            gameListener.pauseSounds();
        }
    }

    /**
     * Clears this app's notifications and re-registers uiHandler and this activity. Game messages
     * arriving after a return are then routed here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }
        } catch (Exception exe) {
            exe.printStackTrace();
        }
        config.setHandler(uiHandler);
        SocketManager.setCurrentActivity(this);
        refreshScreen();
    }

    /**
     * Orders "prefix-n" strings by their numeric suffix, so "s-2" comes before "s-10", the reverse
     * of plain string order. Elements that are not such strings throw.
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
     * Creates the notification channel in its constructor, so builders from this helper have a
     * channel to post to.
     */
    public class NotificationHelper extends ContextWrapper {
        private NotificationManager manager;

        public NotificationHelper(Context context) {
            super(context);
            createChannel();
        }

        private NotificationManager getManager() {
            if (manager == null) {
                manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }
            return manager;
        }

        public NotificationCompat.Builder buildNotification(String title, String text) {
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_round_launcher);
            Intent intent = new Intent(this, GamePlaying.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.putExtra("ReloadData", true);
            // Tapping the notification brings GamePlaying forward with ReloadData set to true.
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

        public void createChannel() {
            // Channels exist only from Android O. The channel id here must match the one in
            // buildNotification, or posts on newer versions have no channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("com.renlatia.tonkpro.ANDROID",
                        "ANDROID CHANNEL", NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableLights(true);
                channel.enableVibration(true);
                channel.setLightColor(Color.GREEN);
                // On the lock screen, private visibility hides the notification's content.
                channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                getManager().createNotificationChannel(channel);
            }
        }
    }
}
