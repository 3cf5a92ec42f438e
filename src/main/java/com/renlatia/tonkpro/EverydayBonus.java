/*
 * Runs the daily bonus screen: a three-reel slot machine whose reels, payout table and rewards all
 * come from server JSON. onCreate binds and sizes the views, then builds the reels and payout rows
 * from the launch intent's "data" extra. It also creates the static handler that onResume hands to
 * GameConfig. Tapping spin sends the "DB" event, and message code 1049 on the handler passes the
 * spin result to handleSpinResult, which fills the reward labels and scrolls each reel to the
 * server's win index. When the third reel stops, the payout panels slide away, the day and friend
 * reward rows slide in one pair after another, and the earned rows blink before the totals and
 * close button appear. Each delayed step is posted on the shared handler only while it is
 * non-null, so nothing new is queued once finish clears it.
 */
package com.renlatia.tonkpro;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlatia.Helper.LocalNotification;
import com.renlatia.Helper.PreferenceManager;
import com.renlatia.wheel.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.GameConfig;
import unnamed.GameMessages;
import unnamed.LoaderDialog;
import unnamed.SocketManager;
import unnamed.SoundManager;
import unnamed.WheelImageAdapter;
import unnamed.WheelScrollListener;

/**
 * Only the spin and close buttons register this class as their click listener, and onClick tells
 * them apart by reference.
 */
public class EverydayBonus extends BaseActivity implements View.OnClickListener
{
    /**
     * Static so the instance built in initHandler can be handed to GameConfig in onResume. finish
     * sets it to null, and every delayed step checks it before posting, which stops further
     * chained steps after the screen closes.
     */
    public static Handler handler;

    private WheelView wheel1;
    private WheelView wheel2;
    private WheelView wheel3;
    private ImageView spinButton;
    ConstraintLayout bottomLayout;
    AnimationDrawable slotAnimation;
    /**
     * Supplies the shared typeface and the screenWidth that every scaled size below is derived
     * from.
     */
    GameConfig gameConfig = GameConfig.getInstance();

    /**
     * Five slots per row: bindViews fills index i from ids numbered i+1, and showWinHighlight
     * picks a slot from the day value.
     */
    private ImageView[] dayImages = new ImageView[5];
    private ImageView[] dayAnimImages = new ImageView[5];
    private TextView[] dayChipsTexts = new TextView[5];
    private TextView[] dayTexts = new TextView[5];

    /**
     * Mirror of the day row arrays for the friend row, filled from ids numbered 1 to 5 in the same
     * way.
     */
    private ImageView[] friendImages = new ImageView[5];
    private ImageView[] friendAnimImages = new ImageView[5];
    private TextView[] friendChipsTexts = new TextView[5];
    private TextView[] friendTexts = new TextView[5];

    private ImageView bgBonus;
    private TextView dayBonusValue;
    private TextView dayBonusLabel;
    private ImageView plusIcon1;
    private TextView slotBonusValue;
    private TextView slotBonusLabel;
    private ImageView plusIcon2;
    private TextView friendBonusValue;
    private TextView friendBonusLabel;
    private ImageView equalsIcon;
    private TextView totalBonusImage;
    private ImageView chipsImage;
    private TextView totalChipsText;
    private TextView totalBonusText;
    private ImageView closeButton;

    JSONArray reel1Array;
    JSONArray reel2Array;
    JSONArray reel3Array;
    LoaderDialog requestHelper;
    private ImageView slotMachine;

    private ImageView slotTransparent;
    private ImageView payoutBgRight;
    private ImageView payoutBgLeft;

    /**
     * Ten payout rows: bindSpinData writes payout entry i into row i, so the server payout array
     * must have at most ten entries.
     */
    private TextView[] payoutWinTexts = new TextView[10];
    private LinearLayout[] payoutLayouts = new LinearLayout[10];

    //---------------Game variable -----------------
    SoundManager slotSoundController;
    /**
     * Milliseconds for every slide animation, and also the extra wait after a slide ends before
     * that row's texts are shown.
     */
    int animDuration = 200;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.everyday_bouns);
        // Keeps the display on while the reels and the reveal animations run.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        requestHelper = new LoaderDialog(this);
        slotSoundController = SoundManager.getInstance();

        // Order matters: the views must be bound before listeners, styles and sizes touch them,
        // and the handler must exist before the delayed sound below is posted.
        bindViews();
        initHandler();
        bindClickListeners();
        applyTextStyles();
        applyLayoutSizes();

        // The intent extra is a JSON string. bindSpinData reads a nested "data" object inside it
        // for the reel symbols and the payout table.
        String serverData = getIntent().getStringExtra("data");
        bindSpinData(serverData);

        // Plays the spin wheel sound half a second after creation. The sound is skipped if the
        // handler has not been created.
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (slotSoundController != null) {
                        slotSoundController.playSpinWheelSound();
                    }
                }
            }, 500);
        }
    }

    /**
     * Finds every view. The numbered rows are looked up by building resource names at run time, so
     * the layout must contain every numbered id or later calls on the missing view will fail.
     */
    private void bindViews() {
        slotMachine = findViewById(R.id.slotmachine);
        wheel1 = findViewById(R.id.wheel1);
        wheel2 = findViewById(R.id.wheel2);
        wheel3 = findViewById(R.id.wheel3);
        spinButton = findViewById(R.id.btnspin);
        bottomLayout = findViewById(R.id.bottom_bg);
        slotTransparent = findViewById(R.id.slot_transparent);

        payoutBgRight = findViewById(R.id.payout_bg_right);
        payoutBgLeft = findViewById(R.id.payout_bg_left);

        for (int i = 0; i < payoutWinTexts.length; i++) {
            // For example, i = 0 looks up "payout_win1" and "lin_pay1", and i = 9 looks up
            // "payout_win10" and "lin_pay10".
            payoutWinTexts[i] = findViewById(getResources().getIdentifier("payout_win" + (i + 1), "id", getPackageName()));
            payoutLayouts[i] = findViewById(getResources().getIdentifier("lin_pay" + (i + 1), "id", getPackageName()));
        }

        for (int i = 0; i < dayImages.length; i++) {
            dayImages[i] = findViewById(getResources().getIdentifier("img_day" + (i + 1), "id", getPackageName()));
            dayAnimImages[i] = findViewById(getResources().getIdentifier("img_anim_day" + (i + 1), "id", getPackageName()));
            dayChipsTexts[i] = findViewById(getResources().getIdentifier("day" + (i + 1) + "_chips", "id", getPackageName()));
            dayTexts[i] = findViewById(getResources().getIdentifier("day" + (i + 1) + "_txt", "id", getPackageName()));
            // Day and friend rows start invisible. They appear only through slideInRows after a
            // spin result.
            dayImages[i].setVisibility(View.INVISIBLE);
            dayAnimImages[i].setVisibility(View.INVISIBLE);
            dayChipsTexts[i].setVisibility(View.INVISIBLE);
            dayTexts[i].setVisibility(View.INVISIBLE);
        }
        for (int i = 0; i < friendImages.length; i++) {
            friendImages[i] = findViewById(getResources().getIdentifier("img_frnd" + (i + 1), "id", getPackageName()));
            friendAnimImages[i] = findViewById(getResources().getIdentifier("img_anim_frnd" + (i + 1), "id", getPackageName()));
            friendChipsTexts[i] = findViewById(getResources().getIdentifier("frnd" + (i + 1) + "_chips", "id", getPackageName()));
            friendTexts[i] = findViewById(getResources().getIdentifier("frnd" + (i + 1) + "_txt", "id", getPackageName()));
            friendImages[i].setVisibility(View.INVISIBLE);
            friendAnimImages[i].setVisibility(View.INVISIBLE);
            friendChipsTexts[i].setVisibility(View.INVISIBLE);
            friendTexts[i].setVisibility(View.INVISIBLE);
        }

        bgBonus = findViewById(R.id.bg_bonus);
        dayBonusValue = findViewById(R.id.get_day_bonus);
        dayBonusLabel = findViewById(R.id.txt_day_bonus);
        plusIcon1 = findViewById(R.id.icn_plus1);
        slotBonusValue = findViewById(R.id.get_slot_bonus);
        slotBonusLabel = findViewById(R.id.txt_slot_bonus);
        plusIcon2 = findViewById(R.id.icn_plus2);
        friendBonusValue = findViewById(R.id.get_frnd_bonus);
        friendBonusLabel = findViewById(R.id.txt_frnd_bonus);
        equalsIcon = findViewById(R.id.icn_equals);
        totalBonusImage = findViewById(R.id.get_total_bonus_img);
        chipsImage = findViewById(R.id.chips_img);
        totalChipsText = findViewById(R.id.txt_chips_total);
        totalBonusText = findViewById(R.id.txt_total_bonus);
        closeButton = findViewById(R.id.btn_close);

        // The bonus summary stays out of the layout until showWinHighlight makes it visible.
        bottomLayout.setVisibility(View.GONE);
    }

    private void bindClickListeners() {
        spinButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    private void applyTextStyles() {
        for (TextView textView : payoutWinTexts) {
            // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the sizes are raw pixels scaled from the
            // 1280-wide design. Text therefore grows with screen width rather than with density.
            textView.setTextSize(0, scaleDimension(35));
            textView.setTypeface(gameConfig.typeface);
        }
        for (int i = 0; i < dayChipsTexts.length; i++) {
            dayChipsTexts[i].setTextSize(0, scaleDimension(35));
            dayChipsTexts[i].setTypeface(gameConfig.typeface);
            dayTexts[i].setTextSize(0, scaleDimension(35));
            dayTexts[i].setTypeface(gameConfig.typeface);
        }
        for (int i = 0; i < friendChipsTexts.length; i++) {
            friendChipsTexts[i].setTextSize(0, scaleDimension(35));
            friendChipsTexts[i].setTypeface(gameConfig.typeface);
            // Friend labels are one step smaller than the day labels (30 rather than 35 design
            // pixels).
            friendTexts[i].setTextSize(0, scaleDimension(30));
            friendTexts[i].setTypeface(gameConfig.typeface);
        }
        dayBonusValue.setTextSize(0, scaleDimension(30));
        dayBonusLabel.setTextSize(0, scaleDimension(20));
        slotBonusValue.setTextSize(0, scaleDimension(30));
        slotBonusLabel.setTextSize(0, scaleDimension(20));
        friendBonusValue.setTextSize(0, scaleDimension(30));
        friendBonusLabel.setTextSize(0, scaleDimension(20));
        totalChipsText.setTextSize(0, scaleDimension(30));
        totalBonusText.setTextSize(0, scaleDimension(25));
        dayBonusValue.setTypeface(gameConfig.typeface);
        dayBonusLabel.setTypeface(gameConfig.typeface);
        slotBonusValue.setTypeface(gameConfig.typeface);
        slotBonusLabel.setTypeface(gameConfig.typeface);
        friendBonusValue.setTypeface(gameConfig.typeface);
        friendBonusLabel.setTypeface(gameConfig.typeface);
        totalChipsText.setTypeface(gameConfig.typeface);
        totalBonusText.setTypeface(gameConfig.typeface);
    }

    /**
     * Gives each view its design width scaled to the screen, and a height from the design aspect
     * ratio. Multiplying before dividing keeps integer precision.
     */
    private void applyLayoutSizes() {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) slotMachine.getLayoutParams();
        params.width = scaleDimension(602);
        // On a 1920-pixel-wide screen the slot machine becomes 602*1920/1280 = 903 wide and
        // 903*629/602 = 943 tall.
        params.height = params.width * 629 / 602;
        params = (ConstraintLayout.LayoutParams) wheel1.getLayoutParams();
        params.width = scaleDimension(96);
        params.height = params.width * 255 / 96;
        params = (ConstraintLayout.LayoutParams) wheel2.getLayoutParams();
        params.width = scaleDimension(96);
        params.height = params.width * 255 / 96;
        params = (ConstraintLayout.LayoutParams) wheel3.getLayoutParams();
        params.width = scaleDimension(96);
        params.height = params.width * 255 / 96;
        params = (ConstraintLayout.LayoutParams) spinButton.getLayoutParams();
        params.width = scaleDimension(197);
        params.height = params.width * 69 / 197;
        params = (ConstraintLayout.LayoutParams) slotTransparent.getLayoutParams();
        params.width = scaleDimension(401);
        params.height = params.width * 272 / 401;
        params = (ConstraintLayout.LayoutParams) payoutBgRight.getLayoutParams();
        params.width = scaleDimension(381);
        params.height = params.width * 435 / 381;
        params = (ConstraintLayout.LayoutParams) payoutBgLeft.getLayoutParams();
        params.width = scaleDimension(381);
        params.height = params.width * 435 / 381;
        // Only the left payout panel gets this scaled margin of 490 design pixels, which offsets
        // it from the right panel.
        params.rightMargin = scaleDimension(490);
        for (LinearLayout imageView : payoutLayouts){
            params = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
            params.width = scaleDimension(171);
            params.height = params.width * 62 / 171;
        }
        params = (ConstraintLayout.LayoutParams) bgBonus.getLayoutParams();
        params.width = scaleDimension(687);
        params.height = params.width * 165 / 687;
        params = (ConstraintLayout.LayoutParams) dayBonusValue.getLayoutParams();
        params.width = scaleDimension(124);
        params.height = params.width * 70 / 124;
        params = (ConstraintLayout.LayoutParams) plusIcon1.getLayoutParams();
        params.width = scaleDimension(18);
        params.height = params.width * 20 / 18;
        params = (ConstraintLayout.LayoutParams) slotBonusValue.getLayoutParams();
        params.width = scaleDimension(124);
        params.height = params.width * 70 / 124;
        params = (ConstraintLayout.LayoutParams) plusIcon2.getLayoutParams();
        params.width = scaleDimension(18);
        params.height = params.width * 20 / 18;
        params = (ConstraintLayout.LayoutParams) friendBonusValue.getLayoutParams();
        params.width = scaleDimension(124);
        params.height = params.width * 70 / 124;
        params = (ConstraintLayout.LayoutParams) equalsIcon.getLayoutParams();
        params.width = scaleDimension(18);
        params.height = params.width * 12 / 18;
        // The equals sign gets equal scaled spacing of 10 design pixels on both sides.
        params.leftMargin = params.rightMargin = scaleDimension(10);
        params = (ConstraintLayout.LayoutParams) totalBonusImage.getLayoutParams();
        params.width = scaleDimension(183);
        params.height = params.width * 58 / 183;
        params = (ConstraintLayout.LayoutParams) chipsImage.getLayoutParams();
        params.width = scaleDimension(36);
        params.height = params.width * 36 / 36;
        params = (ConstraintLayout.LayoutParams) closeButton.getLayoutParams();
        params.width = scaleDimension(104);
        params.height = params.width * 104 / 104;
        for (ImageView imageView : dayImages){
            params = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
            params.width = scaleDimension(385);
            params.height = params.width * 85 / 385;
        }

        for (ImageView imageView : dayAnimImages){
            params = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
            params.width = scaleDimension(385);
            params.height = params.width * 85 / 385;
        }

        // Each later day label is 10 design pixels wider, from 156 for index 0 to 196 for index 4.
        // The height stays about 50 scaled pixels because the same base divides back out: at 1280
        // width the labels run from 156x50 to 196x50.
        for (int i=0 ; i<dayTexts.length;i++){
            params = (ConstraintLayout.LayoutParams) dayTexts[i].getLayoutParams();
            params.width  = scaleDimension(156+ i * 10);
            params.height = params.width * 50 / (156 + i * 10);
        }

        for (ImageView imageView : friendImages){
            params = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
            params.width = scaleDimension(385);
            params.height = params.width * 85 / 385;
        }

        for (ImageView imageView : friendAnimImages){
            params = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
            params.width = scaleDimension(385);
            params.height = params.width * 85 / 385;
        }

        for (int i=0 ; i<friendTexts.length;i++){
            params = (ConstraintLayout.LayoutParams) friendTexts[i].getLayoutParams();
            params.width  = scaleDimension(156+ i * 10);
            params.height = params.width * 50 / (156 + i * 10);
        }
    }

    @Override
    public void finish()
    {
        // Clears the shared handler once finishing starts, so pending runnables that check it post
        // no further steps. It also dismisses the loader; any error while doing so is only logged.
        super.finish();
        try {
            if (handler != null) {
                handler = null;
            }
            if(requestHelper!=null) {
                requestHelper.dismiss();
                requestHelper = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //================================ Game variable ====================================

    // wheel 1 spin duration
    int spinDuration1 = 2500;

    // wheel 2 spin duration
    int spinDuration2 = 3500;

    // wheel 3 spin duration
    int spinDuration3 = 4500;

    /**
     * Set from the spin result. showWinHighlight highlights day index currentDay-1 and falls back
     * to index 0 when the value is 0, so values 0 to 5 stay within the five rows.
     */
    int currentDay = 0;
    /**
     * Set from the spin result. 0 highlights no friend row; otherwise index friendCount-1 blinks,
     * so the value must not exceed 5.
     */
    int friendCount = 0;

    /**
     * Converts a length on the 1280-pixel-wide design to screen pixels by proportion. For example,
     * base 390 on a 720-wide screen gives 390*720/1280 = 219 after integer division.
     */
    private int scaleDimension(int base) {
        return base * gameConfig.screenWidth / 1280;
    }

    /**
     * Slides the five day rows in from the right and the five friend rows in from the left, a
     * scaled 390 pixels each. The pairs start from index 4 down to index 0, and the highlight
     * follows 700 ms after the call.
     */
    private void slideInRows() {
        TranslateAnimation slideInDay = new TranslateAnimation(scaleDimension(390), 0, 0, 0);
        slideInDay.setDuration(animDuration);
        slideInDay.setFillAfter(true);
        TranslateAnimation slideInFriend = new TranslateAnimation(scaleDimension(-390), scaleDimension(0), 0, 0);
        slideInFriend.setDuration(animDuration);
        slideInFriend.setFillAfter(true);

        // Starts the index 4 pair at once, before the staggered loop below.
        dayImages[4].startAnimation(slideInDay);
        attachDayRevealListener(slideInDay,4);
        friendImages[4].startAnimation(slideInFriend);
        attachFriendRevealListener(slideInFriend,4);
        if(slotSoundController!=null) {
            slotSoundController.playDailyBonusSound();
        }

        // Index i starts (4 - i) * 100 ms after the call: index 4 at 0 ms, index 2 at 200 ms and
        // index 0 at 400 ms. The last slide therefore ends at 400 + 200 = 600 ms.
        for (int i = dayImages.length - 1; i >= 0; i--) {
            final int delay = (dayImages.length - 1 - i) * 100;
            final int finalI = i;
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Each pair's animations are created and started on the UI thread, with a
                        // fresh pair of animations for every row.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TranslateAnimation slideInDay = new TranslateAnimation(scaleDimension(390), 0, 0, 0);
                                slideInDay.setDuration(animDuration);
                                slideInDay.setFillAfter(true);
                                dayImages[finalI].startAnimation(slideInDay);
                                attachDayRevealListener(slideInDay, finalI);
                                TranslateAnimation slideInFriend = new TranslateAnimation(-scaleDimension(390), 0, 0, 0);
                                slideInFriend.setDuration(animDuration);
                                slideInFriend.setFillAfter(true);
                                friendImages[finalI].startAnimation(slideInFriend);
                                attachFriendRevealListener(slideInFriend, finalI);
                                if (slotSoundController != null) {
                                    slotSoundController.playDailyBonusSound();
                                }
                            }
                        });
                    }
                }, delay);
            }
        }

        if(slotSoundController!=null) {
            slotSoundController.playDailyBonusSound();
        }

        // 700 ms is after the last slide ends at 600 ms. The last row's texts, which wait a
        // further animDuration, appear at about 800 ms.
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showWinHighlight();
                }
            }, 700);
        }
    }

    /**
     * When the slide starts, hides all four views of the friend row at index. When it ends, waits
     * another animDuration and then shows only the chips amount and the label. The image views are
     * not made visible here.
     */
    private void attachFriendRevealListener(TranslateAnimation animation, final int index) {
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                friendImages[index].setVisibility(View.INVISIBLE);
                friendAnimImages[index].setVisibility(View.INVISIBLE);
                friendChipsTexts[index].setVisibility(View.INVISIBLE);
                friendTexts[index].setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    friendChipsTexts[index].setVisibility(View.VISIBLE);
                                    friendTexts[index].setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }, animDuration);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Same sequence as attachFriendRevealListener, applied to the day row at index.
     */
    private void attachDayRevealListener(TranslateAnimation animation, final int index) {
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                dayImages[index].setVisibility(View.INVISIBLE);
                dayAnimImages[index].setVisibility(View.INVISIBLE);
                dayChipsTexts[index].setVisibility(View.INVISIBLE);
                dayTexts[index].setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dayChipsTexts[index].setVisibility(View.VISIBLE);
                                    dayTexts[index].setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }, animDuration);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Highlights the earned rows. For example, currentDay 3 and friendCount 2 make day index 2 and
     * friend index 1 visible and blinking, while friendCount 0 leaves every friend row plain.
     * Disabling spin and showing the summary and close button end the flow.
     */
    private void showWinHighlight() {
        dayAnimImages[currentDay >= 1 ? currentDay - 1 : 0].setVisibility(View.VISIBLE);
        if (friendCount > 0) {
            friendAnimImages[friendCount - 1].setVisibility(View.VISIBLE);
        }
        startBlinkAnimation(dayAnimImages[currentDay >= 1 ? currentDay - 1 : 0]);
        if (friendCount > 0) {
            startBlinkAnimation(friendAnimImages[friendCount - 1]);
        }
        spinButton.setEnabled(false);
        bottomLayout.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Runs after the third reel stops. It stops the reel music and slides the left panel right and
     * the right panel left by a scaled 381 pixels, the panel width. The day and friend reveal
     * starts 200 ms later.
     */
    private void slideOutPayout() {

        if(slotSoundController!=null) {
            slotSoundController.stopMusic();
        }

        TranslateAnimation slideLeft = new TranslateAnimation(0, scaleDimension(381), 0, 0);
        slideLeft.setDuration(animDuration);
        // fillAfter false would let the panels return, but the right panel's listener hides both
        // panels when its slide ends.
        slideLeft.setFillAfter(false);
        payoutBgLeft.startAnimation(slideLeft);

        TranslateAnimation slideRight = new TranslateAnimation(0, scaleDimension(-381), 0, 0);
        slideRight.setDuration(animDuration);
        slideRight.setFillAfter(false);
        payoutBgRight.startAnimation(slideRight);
        // Only the right panel's animation has a listener. Both slides start together and share
        // animDuration, so its end also marks the end of the left slide.
        slideRight.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Hides every payout row as soon as the slide begins, and removes the symbol
                // images that bindSpinData added.
                for (int i = 0; i < payoutWinTexts.length; i++) {
                    payoutWinTexts[i].setVisibility(View.GONE);
                    payoutLayouts[i].setVisibility(View.GONE);
                    payoutLayouts[i].removeAllViews();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                resetPayoutViews();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            slideInRows();
                        }
                    });
                }
            }, 200);
        }
    }

    /**
     * Fades the view from transparent to opaque over one second and back, reversing each time,
     * with no repeat limit.
     */
    private void startBlinkAnimation(ImageView imageView) {
        AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
        alphaAnim.setDuration(1000);
        alphaAnim.setRepeatCount(Animation.INFINITE);
        alphaAnim.setRepeatMode(Animation.REVERSE);
        imageView.startAnimation(alphaAnim);
    }

    /**
     * Parses the launch JSON. It builds the reel adapters and keeps the three reel arrays so
     * handleSpinResult can use their lengths. Payout row i gets one image per symbol name in that
     * payout's pattern, plus its formatted reward. Any failure is only logged, so some reels or
     * rows may be left unfilled.
     */
    private void bindSpinData(String data) {
        try {
            JSONObject rootObject = new JSONObject(data);
            JSONObject dataObject = rootObject.getJSONObject("data");
            setupWheels(dataObject, wheel1, wheel2, wheel3);

            reel1Array = dataObject.getJSONArray("reel1_array");
            reel2Array = dataObject.getJSONArray("reel2_array");
            reel3Array = dataObject.getJSONArray("reel3_array");

            JSONArray payoutArray = dataObject.getJSONArray("payout");
            // Cells are 57x62 on the design. At 1920 width that is 57*1920/1280 = 85 wide and
            // 85*62/57 = 92 tall.
            int cellWidth = 57 * gameConfig.screenWidth / 1280;
            int cellHeight = cellWidth * 62 / 57;

            for (int i = 0; i < payoutArray.length(); i++) {
                JSONObject payoutObj = payoutArray.getJSONObject(i);
                JSONArray patternArray = payoutObj.getJSONArray("pattern");
                // One params object serves the whole row, since every cell shares the same size.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cellWidth, cellHeight);
                for (int j = 0; j < patternArray.length(); j++) {
                    String resourceName = patternArray.getString(j);
                    ImageView imageView = new ImageView(this);
                    imageView.setLayoutParams(params);
                    // Symbol names are drawable resource names. An unknown name gives id 0, which
                    // leaves that cell with no background.
                    imageView.setBackgroundResource(getResources().getIdentifier(resourceName, "drawable", getPackageName()));
                    if (payoutLayouts[i] != null) {
                        payoutLayouts[i].addView(imageView);
                    }
                }
                // Row i's reward text pairs with the pattern images added to payoutLayouts[i] just
                // above.
                payoutWinTexts[i].setText(PreferenceManager.formatCompact(payoutObj.getLong("reward")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Applies the server's spin result. It starts the machine's frame animation, scrolls each reel
     * to its win index, and fills every reward label. It stores the day and friend values, then
     * hooks the last reel's stop to the payout slide-out. It relies on the reel arrays stored by
     * bindSpinData, and only JSON errors are caught here.
     */
    private void handleSpinResult(String data)
    {
        try {
            // Rearms the daily reminder each time a spin result arrives.
            scheduleDailyNotification();

            JSONObject rootObject = new JSONObject(data);

            JSONObject dataObject = rootObject.getJSONObject("data");
            // Swapping in the animation drawable and starting it plays the machine's frames while
            // the reels move.
            slotMachine.setBackgroundResource(R.drawable.slotmachine_animation);
            slotAnimation =  (AnimationDrawable) slotMachine.getBackground();
            if(slotAnimation!=null && slotAnimation.isRunning()) {
                slotAnimation.stop();
                slotMachine.setVisibility(View.VISIBLE);
            }

            if(slotAnimation!=null) {
                slotAnimation.start();
            }

            int win1 = dataObject.getInt("reel1_win_index");
            int win2 = dataObject.getInt("reel2_win_index");
            int win3 = dataObject.getInt("reel3_win_index");

            int current1 = wheel1.getCurrentItem();
            int current2 = wheel2.getCurrentItem();
            int current3 = wheel3.getCurrentItem();

            // extra is the largest multiple of the reel length not above 150, so subtracting it
            // adds whole turns without changing where the reel stops. With 8 symbols, current 1
            // and win 5: extra = 150 - 6 = 144, position = -144 + 4 = -140, and 1 - 140 = -139 is
            // 5 modulo 8. The reel arrays must be non-empty.
            int offset1 = win1 - current1;
            int extra1 = 150 - (150 % reel1Array.length());
            int position1 = -extra1 + offset1;

            int offset2 = win2 - current2;
            // Reels 2 and 3 use 210 and 270, so they turn further to match their longer durations
            // of 3.5 and 4.5 seconds against 2.5. The reels therefore stop in order, first to
            // third.
            int extra2 = 210 - (210 % reel2Array.length());
            int position2 = -extra2 + offset2;

            int offset3 = win3 - current3;
            int extra3 = 270 - (270 % reel3Array.length());
            int position3 = -extra3 + offset3;

            // parse rate us flag
            if (dataObject.has("rate_us_flg")) {
                // The flag changes showRateUs only when present: 1 sets it and any other number
                // clears it.
                gameConfig.showRateUs = dataObject.getInt("rate_us_flg") == 1;
            }

            // Each reel scrolls by its computed item count over its own duration. The third reel
            // stops last, and its stop drives the rest of the sequence.
            wheel1.scroll(position1, spinDuration1);
            wheel2.scroll(position2, spinDuration2);
            wheel3.scroll(position3, spinDuration3);

            if(slotSoundController!=null) {
                slotSoundController.startMusic();
            }

            // Rewards fill the rows by position, so each array needs at most five entries, one per
            // row.
            JSONArray dayReward = dataObject.getJSONArray("day_reward_array");
            for (int i = 0; i < dayReward.length(); i++) {
                dayChipsTexts[i].setText(PreferenceManager.formatCompact(dayReward.getLong(i)));
            }

            JSONArray friendReward = dataObject.getJSONArray("friend_reward_array");
            for (int i = 0; i < friendReward.length(); i++) {
                friendChipsTexts[i].setText(PreferenceManager.formatCompact(friendReward.getLong(i)));
            }

            JSONArray friendCountArr = dataObject.getJSONArray("friend_count_array");
            for (int i = 0; i < friendCountArr.length(); i++) {
                // Uses the plural label above 1. A count of 3 gives "FRIENDS " followed by the
                // formatted 3, while 0 or 1 gives "FRIEND ".
                friendTexts[i].setText(friendCountArr.getLong(i) > 1 ? "FRIENDS " + PreferenceManager.formatCompact(friendCountArr.getLong(i)) : "FRIEND " + PreferenceManager.formatCompact(friendCountArr.getLong(i)));
            }

            dayBonusValue.setText(PreferenceManager.formatCompact(dataObject.getLong("day_reward")));
            slotBonusValue.setText(PreferenceManager.formatCompact(dataObject.getLong("spin_reward")));
            friendBonusValue.setText(PreferenceManager.formatCompact(dataObject.getLong("friend_reward")));
            // The total is written with a leading space before the formatted amount.
            totalChipsText.setText(String.format(" %s", PreferenceManager.formatCompact(dataObject.getLong("total_reward"))));

            // Stored now for showWinHighlight. That method runs only after the reels stop and the
            // rows have slid in.
            currentDay = dataObject.getInt("day");
            friendCount = dataObject.getInt("friend");

            // This listener on the last reel to stop runs alongside the wheelScrollListener added
            // in setupWheels; both stop the reel music.
            wheel3.addScrollingListener(new WheelScrollListener() {
                @Override
                public void onScrollingStarted(WheelView wheel) {
                }

                @Override
                public void onScrollingFinished(WheelView wheel) {
                    if(slotSoundController!=null) {
                        slotSoundController.stopMusic();
                    }
                    if (handler != null) {
                        // Half a second after the last reel stops, the payout panels slide out, as
                        // long as the screen has not been finished.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                slideOutPayout();
                            }
                        }, 500);
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the reels from "reel1_array", "reel2_array" and "reel3_array", matched to the wheels
     * by position, turning symbol names into drawable ids. Each wheel starts on item 1, eases in
     * and out, and wraps around. Each is disabled so the player cannot drag it. A failure on one
     * reel is logged and the remaining reels are still set up.
     */
    private void setupWheels(JSONObject dataObject, WheelView... wheels) {
        for (int i = 0; i < wheels.length; i++) {
            try {
                JSONArray reelArray = dataObject.getJSONArray("reel" + (i + 1) + "_array");
                int[] resourceIds = new int[reelArray.length()];
                for (int j = 0; j < reelArray.length(); j++) {
                    resourceIds[j] = getResources().getIdentifier(reelArray.getString(j), "drawable", getPackageName());
                }
                wheels[i].setViewAdapter(new WheelImageAdapter(EverydayBonus.this, resourceIds, i));
                // handleSpinResult measures its scroll offsets from whichever item is current,
                // starting from this one.
                wheels[i].setCurrentItem(1);
                wheels[i].addScrollingListener(wheelScrollListener);
                wheels[i].setInterpolator(new AccelerateDecelerateInterpolator());
                wheels[i].setCyclic(true);
                wheels[i].setEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Back does not leave this screen. The close button does.
     */
    @Override
    public void onBackPressed()
    {
        // do nothing
    }

    /**
     * Shared by all three reels through setupWheels. Only the third reel's stop ends the reel
     * music, since that reel has the longest duration.
     */
    private WheelScrollListener wheelScrollListener = new WheelScrollListener()
    {
        @Override
        public void onScrollingStarted(WheelView wheel)
        {
        }

        @Override
        public void onScrollingFinished(WheelView wheel)
        {
            GameConfig.log("<<<<<<<<<<< onScrollingFinished");
            if (wheel == wheel3)
            {
                slotSoundController.stopMusic();
            }
        }
    };

    @Override
    public void onClick(View v)
    {
        if(v == spinButton)
        {
            if(slotSoundController!=null) {
                slotSoundController.playSlotMachineClickSound();
            }
            // Removing the listener makes spinning a one-time action. The please-wait loader stays
            // up until the handler gets one of its reply codes.
            spinButton.setOnClickListener(null);
            showMessage(getResources().getString(R.string.PLEASEWAIT));
            // The spin result is handled only when the handler later receives message 1049.
            GameMessages.sendEvent("DB");
        }
        else if(v == closeButton)
        {
            if(slotSoundController!=null) {
                slotSoundController.playButtonClickSound();
            }
            finish();
            // The exit transition is applied right after finish, so it animates this screen's
            // departure.
            overridePendingTransition(0, R.anim.screen_anim_exit);
        }
    }

    /**
     * Shows the loader with the given text. Any error from the dialog is logged rather than
     * thrown.
     */
    private void showMessage(String paramString)
    {
        try {
            if (requestHelper != null) {
                requestHelper.show(paramString);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void initHandler() {
        // Created on the thread running onCreate, so its callback and every delayed runnable
        // posted to it run on that looper.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message paramMessage)
            {
                // Codes 1013, 1016 and 1005 only dismiss the loader. Code 1049 also passes the
                // string form of the message object to handleSpinResult, and all other codes are
                // ignored. Returning false lets the Handler's own handleMessage run as well.
                if ((paramMessage.what != 1013)  && (paramMessage.what != 1016) && (paramMessage.what != 1005))
                {
                    if (paramMessage.what == 1049) {
                        dismissLoading();
                        handleSpinResult(paramMessage.obj.toString());
                    }
                }
                else
                {
                    dismissLoading();
                }
                return false;
            }
        });
    }

    /**
     * Hides the loader if it still exists; it is gone after finish. Errors are only logged.
     */
    private void dismissLoading() {
        try {
            if (requestHelper != null)
                requestHelper.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides both payout panels and all ten rows, and removes their symbol images. This runs after
     * the slide-out and again in onDestroy.
     */
    private void resetPayoutViews() {
        payoutBgRight.setVisibility(View.GONE);
        payoutBgLeft.setVisibility(View.GONE);
        for (int i = 0; i < payoutWinTexts.length; i++) {
            payoutWinTexts[i].setVisibility(View.GONE);
            payoutLayouts[i].setVisibility(View.GONE);
            payoutLayouts[i].removeAllViews();
        }
    }

    @Override
    protected void onPause()
    {
        // Stopping the reel music here keeps it from playing while the screen is not in front.
        super.onPause();
        // pause game sounds
        if (slotSoundController != null) {
            slotSoundController.stopMusic();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Hands the current handler to GameConfig each time the screen comes to the front, and
        // resumes the socket connection.
        gameConfig.setHandler(handler);
        SocketManager.resumeConnection(this);
    }

    /**
     * Replaces any pending reminder with a repeating RTC alarm that first fires 86,400,000 ms (24
     * hours) from now, then every 24 hours. It broadcasts to LocalNotification with "openfrom" set
     * to false. RTC alarms do not wake the device; they are delivered when it next wakes. Errors
     * are only logged.
     */
    private void scheduleDailyNotification()
    {
        try
        {
            // cancel any existing alarm before scheduling
            cancelDailyNotification();

            AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            Intent intentAlarm = new Intent(this, LocalNotification.class);
            intentAlarm.putExtra("openfrom", false);
            // Request code 0 and the same target class as cancelDailyNotification let that method
            // match this alarm. FLAG_UPDATE_CURRENT keeps the existing PendingIntent and refreshes
            // its extras.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);

            if (alarmManager != null)
                alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 86400000L, 86400000L, alarmIntent);

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a PendingIntent for the same class with request code 0, so AlarmManager can match the
     * alarm set by scheduleDailyNotification. Matching uses intent equality, which ignores extras.
     */
    public void cancelDailyNotification()
    {
        Intent intent = new Intent(this, LocalNotification.class);
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null)
            alarmManager.cancel(sender);
    }

    @Override
    protected void onDestroy()
    {
        // Drops background drawables from the views after destruction, including the frame
        // animation on the slot machine, and clears the reels' drawing caches.
        super.onDestroy();

        // Clear slot machine and its animation
        slotMachine.setBackgroundResource(0);

        // Clear spin button
        spinButton.setBackgroundResource(0);

        // Clear slot layers
        slotTransparent.setBackgroundResource(0);

        // Clear payout backgrounds
        payoutBgRight.setBackgroundResource(0);
        payoutBgLeft.setBackgroundResource(0);

        // Clear payout win text and layouts
        resetPayoutViews();

        // Clear bonus section images and texts
        bgBonus.setBackgroundResource(0);
        // The value labels also carry backgrounds, so they are cleared along with the image views.
        dayBonusValue.setBackgroundResource(0);
        plusIcon1.setBackgroundResource(0);
        slotBonusValue.setBackgroundResource(0);
        plusIcon2.setBackgroundResource(0);
        friendBonusValue.setBackgroundResource(0);
        equalsIcon.setBackgroundResource(0);
        totalBonusImage.setBackgroundResource(0);
        chipsImage.setBackgroundResource(0);
        closeButton.setBackgroundResource(0);

        // Clear day images and animation images
        for (int i = 0; i < dayImages.length; i++) {
            dayImages[i].setBackgroundResource(0);
            dayAnimImages[i].setBackgroundResource(0);
        }

        // Clear friend images and animation images
        for (int i = 0; i < friendImages.length; i++) {
            friendImages[i].setBackgroundResource(0);
            friendAnimImages[i].setBackgroundResource(0);
        }

        // Clear wheel views
        wheel1.destroyDrawingCache();
        wheel2.destroyDrawingCache();
        wheel3.destroyDrawingCache();
    }
}
