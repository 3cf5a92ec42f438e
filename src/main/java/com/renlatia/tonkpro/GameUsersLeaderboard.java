/*
 * Shows a leaderboard screen built from a JSON string that arrives in the launching intent under
 * the extra "data". onCreate finds the views and sizes them against a 1280x720 reference through
 * the scale helpers. parseData then stores four JSON arrays and opens the friends tab for "fb"
 * logins, or the global tab for other logins. Each tab method refills the one users list that the
 * inner adapter reads, so tab switches reuse the same RecyclerView and adapter. A once-per-second
 * timer counts declareTime down and rewrites the end-of-week text on the UI thread. The close and
 * Facebook buttons act only when a touch is released inside the pressed view.
 */
package com.renlatia.tonkpro;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlatia.Helper.CountAnimationTextView;
import com.renlatia.Helper.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.support.v7.widget.DefaultItemAnimator;
import unnamed.GameConfig;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import unnamed.LeaderboardUser;
import unnamed.LoaderDialog;
import unnamed.SocketManager;
import unnamed.SoundManager;
import unnamed.BaseActivity;

/**
 * Acts as its own click listener for the three tab labels and its own touch listener for the close
 * and Facebook buttons, so onClick and onTouch tell the sources apart by comparing view
 * references.
 */
public class GameUsersLeaderboard extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Created in createHandler and handed to screenConfig on each onResume; finish clears only
     * this field.
     */
    Handler messageHandler;
    private CountAnimationTextView facebookButton;
    GameConfig screenConfig = GameConfig.getInstance();
    private ImageView titleBackground, titleText, tabSelectBackground, background, rankFly1Background, rankFly2Background, rankFly3Background, rankFly1,
            firstRankChipIcon, secondRankFly, secondRankChipIcon, thirdRankFly, thirdRankChipIcon, hallOfFameImage, closeButton;
    private TextView globalTab, friendsTab, hallOfFameTab, playersText, earnedChipsText, rankText, rankRewardTitle, firstRankChips, secondRankChips, thirdRankChips, endsInText, noDataText, noWinnerText;
    private ConstraintLayout rankRewardContainer, top3Container, firstRankContainer, secondRankContainer, thirdRankContainer;
    /**
     * Single list instance shared with the adapter: the tab methods clear and refill it in place,
     * so the adapter shows new rows after notifyDataSetChanged without being rebuilt.
     */
    private List<LeaderboardUser> users = new ArrayList<>();
    private RecyclerView recyclerView;
    private LeaderboardAdapter adapter;
    /**
     * Bounds of the view at ACTION_DOWN, in its parent's coordinates, used at ACTION_UP to check
     * that the finger was released over the same view.
     */
    private Rect touchBounds;
    private long lastTouchTime = 0;
    /**
     * Seconds left until the weekly winner is declared; set from declare_time in parseData,
     * decremented on the timer thread and read on the UI thread.
     */
    long declareTime;
    /**
     * Arrays from the payload, kept so tab switches rebuild rows without reparsing; weeklyRewards
     * holds the chip amounts for ranks one to three by index.
     */
    JSONArray globalList, hallOfFameList, friendList, weeklyRewards;
    SoundManager soundManager;
    /**
     * startCountdown cancels the old timer before creating a new one, and finish and onDestroy
     * cancel and clear it.
     */
    private Timer countdownTimer;
    LoaderDialog dataLoader;

    /**
     * Scales a length drawn for a 1280-wide reference to screenWidth. Multiplication runs before
     * the integer division, so with screenWidth 1920, scaleWidth(28) gives 28*1920/1280 = 42
     * rather than losing precision to an early divide.
     */
    private int scaleWidth(int size){
        return size * screenConfig.screenWidth/1280;
    }

    /**
     * Restarts the countdown. Any earlier timer is cancelled first so that two timers never
     * decrement declareTime together, which would make the display drop two seconds per tick.
     */
    private void startCountdown() {
        // Cancel any existing timer
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        // Create a timer to update the countdown every second
        countdownTimer = new Timer();
        // Runs first with no delay, then every 1000 ms on the Timer's own background thread; view
        // updates are posted through runOnUiThread because views may only be changed on the main
        // thread.
        countdownTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Stops at zero so the value never goes negative; the task keeps running and keeps
                // redrawing the declared message.
                if (declareTime > 0) {
                    declareTime -= 1;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Zero means either that the countdown finished or that none was given,
                        // and the winner message replaces the time.
                        if (declareTime <= 0) {
                            // Countdown azzerato oppure nessun countdown valido
                            declareTime = 0;
                            endsInText.setText(String.valueOf("WEEKLY WINNER HAS BEEN DECLARED"));
                        } else {
                            // Splits total seconds into fields. For declareTime 93784: days = 1,
                            // hours = 26 - 24 = 2, minutes = 1563 - 26*60 = 3, seconds = 93784 %
                            // 60 = 4, shown as 1D:02:03:04 with the time part in the gold font
                            // colour.
                            long seconds = TimeUnit.SECONDS.toSeconds(declareTime) % 60;
                            long minutes = TimeUnit.SECONDS.toMinutes(declareTime) - TimeUnit.SECONDS.toHours(declareTime) * 60;
                            long hours = TimeUnit.SECONDS.toHours(declareTime) - TimeUnit.SECONDS.toDays(declareTime) * 24;
                            int days = (int) TimeUnit.SECONDS.toDays(declareTime);
                            String timeFormatted = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                            String countDownString = "ENDS IN <font color=#EECE61>" + days + "D:" + timeFormatted + "</font> SEC";
                            // Html.fromHtml turns the font tag into a coloured span; parseData
                            // builds the same string so the label is correct before the first tick
                            // lands.
                            endsInText.setText(Html.fromHtml(countDownString));
                        }
                    }
                });
            }
        }, 0, 1000); // Schedule the timer to run the task every second
    }


    /**
     * Removes any shadows from the button and outlines its text with the given stroke width; the
     * colour argument goes straight to setStroke.
     */
    private void styleButton(CountAnimationTextView button, int textColor, float depth) {
        button.clearOuterShadows();
        button.clearInnerShadows();
        button.setStroke(depth, textColor);
    }

    /**
     * Expects a root object with a data object holding global_list, hallOfFrame, friend_list,
     * weekly_reward and declare_time. Malformed JSON or a missing key throws and is caught below,
     * leaving the later fields unset and the countdown not started.
     */
    private void parseData(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data).getJSONObject("data");
            globalList = jsonObject.getJSONArray("global_list");
            hallOfFameList = jsonObject.getJSONArray("hallOfFrame");
            friendList = jsonObject.getJSONArray("friend_list");
            weeklyRewards = jsonObject.getJSONArray("weekly_reward");

            // The tab is shown before declare_time is read, so a missing declare_time still leaves
            // the chosen tab populated.
            if (PreferenceManager.getLoginType().equalsIgnoreCase("fb")) {
                showFriendsTab();
            } else {
                showGlobalTab();
            }
            // A negative declare_time skips the countdown and leaves endsInText with the layout's
            // text; zero starts the timer, whose first tick shows the declared message.
            if (jsonObject.getLong("declare_time") >= 0) {
                declareTime = jsonObject.getLong("declare_time");
                long seconds = TimeUnit.SECONDS.toSeconds(declareTime) % 60;
                long minutes = TimeUnit.SECONDS.toMinutes(declareTime) - TimeUnit.SECONDS.toHours(declareTime) * 60;
                long hours = TimeUnit.SECONDS.toHours(declareTime) - TimeUnit.SECONDS.toDays(declareTime) * 24;
                int days = (int) TimeUnit.SECONDS.toDays(declareTime);
                String timeFormatted = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                String countDownString = "ENDS IN <font color=#EECE61>" + days + "D:" + timeFormatted + "</font> SEC";
                endsInText.setText(Html.fromHtml(countDownString));
                startCountdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Height counterpart of scaleWidth against a 720-high reference: with screenHeight 1080,
     * scaleHeight(535) = 535*1080/720 = 802 after truncation.
     */
    private int scaleHeight(int size) {
        return size * screenConfig.screenHeight / 720;
    }

    /**
     * Fills the three reward labels from indexes 0, 1 and 2 of weeklyRewards; an empty array hides
     * the three rank containers and shows the no-winner text instead. With one or two entries,
     * getLong throws at the first missing index, and the catch leaves the earlier labels set and
     * the visibilities unchanged.
     */
    private void bindRewards() {
        try {
            if (weeklyRewards.length() > 0) {
                firstRankChips.setText("" + PreferenceManager.formatCompact(weeklyRewards.getLong(0)));
                secondRankChips.setText("" + PreferenceManager.formatCompact(weeklyRewards.getLong(1)));
                thirdRankChips.setText("" + PreferenceManager.formatCompact(weeklyRewards.getLong(2)));
                noWinnerText.setVisibility(View.GONE);
                firstRankContainer.setVisibility(View.VISIBLE);
                secondRankContainer.setVisibility(View.VISIBLE);
                thirdRankContainer.setVisibility(View.VISIBLE);
            } else {
                noWinnerText.setVisibility(View.VISIBLE);
                firstRankContainer.setVisibility(View.GONE);
                secondRankContainer.setVisibility(View.GONE);
                thirdRankContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same 1280 reference as scaleWidth but based on screenConfig.scaledWidth; each view picks one
     * of the two bases.
     */
    private int scaleWidthDp(int size) {
        return size * screenConfig.scaledWidth / 1280;
    }

    /**
     * Selects the friends tab graphic, then fills the list from friend_list only for Facebook
     * logins. Other logins get the Facebook button in place of both the list and the no-data text.
     * The top-three reward panel is shown on this tab whatever the login type.
     */
    private void showFriendsTab() {
        try {
            tabSelectBackground.setBackgroundResource(R.drawable.lb_friend_select);
            if (PreferenceManager.getLoginType().equalsIgnoreCase("fb") == true) {
                // Cleared only inside this branch, so for other logins users keeps the previous
                // tab's rows while the list is hidden.
                users.clear();
                if (friendList.length() > 0) {
                    for (int i = 0; i < friendList.length(); i++) {
                        // Each row takes pp as the picture, un as the name and wwb as the chip
                        // count; a missing key throws JSONException and stops the fill partway.
                        users.add(new LeaderboardUser(friendList.getJSONObject(i).getString("pp"), friendList.getJSONObject(i).getString("un"), friendList.getJSONObject(i).getLong("wwb")));
                    }
                    // The layout manager, animator and adapter are set up once, on whichever tab
                    // first has rows; later fills only notify the existing adapter, which holds
                    // the same users list.
                    if (adapter == null) {
                        adapter = new LeaderboardAdapter(users);
                        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                        recyclerView.setLayoutManager(mLayoutManager);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    recyclerView.setVisibility(View.VISIBLE);
                    noDataText.setVisibility(View.GONE);
                    facebookButton.setVisibility(View.GONE);
                } else {
                    // With no rows the adapter is not notified; the RecyclerView is hidden and the
                    // no-data text is shown instead.
                    recyclerView.setVisibility(View.GONE);
                    facebookButton.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                }
            } else {
                recyclerView.setVisibility(View.GONE);
                noDataText.setVisibility(View.GONE);
                facebookButton.setVisibility(View.VISIBLE);
            }
            top3Container.setVisibility(View.VISIBLE);
            hallOfFameImage.setVisibility(View.GONE);
            bindRewards();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Height counterpart of scaleWidthDp, based on scaledHeight and a 720 reference.
     */
    private int scaleHeightDp(int size) {
        return size * screenConfig.scaledHeight / 720;
    }

    /**
     * Fills rows from hallOfFrame using each entry's balance as the chip count and swaps the
     * top-three panel for the hall-of-fame image. Unlike the other two tabs, it does not call
     * bindRewards.
     */
    private void showHallOfFameTab() {
        try {
            users.clear();
            tabSelectBackground.setBackgroundResource(R.drawable.lb_hall_of_fame_select);
            if (hallOfFameList.length() > 0) {
                for (int i = 0; i < hallOfFameList.length(); i++) {
                    users.add(new LeaderboardUser(hallOfFameList.getJSONObject(i).getString("pp"), hallOfFameList.getJSONObject(i).getString("un"), hallOfFameList.getJSONObject(i).getLong("balance")));
                }
                if (adapter == null) {
                    adapter = new LeaderboardAdapter(users);
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                    recyclerView.setLayoutManager(mLayoutManager);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                recyclerView.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);
                facebookButton.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                facebookButton.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
            }
            top3Container.setVisibility(View.GONE);
            hallOfFameImage.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same steps as the Facebook branch of the friends tab but reads global_list for
     * every login type, uses wwb for chips, and binds the weekly rewards at the end.
     */
    private void showGlobalTab() {
        try {
            users.clear();
            tabSelectBackground.setBackgroundResource(R.drawable.lb_global_select);
            if (globalList.length() > 0) {
                for (int i = 0; i < globalList.length(); i++) {
                    users.add(new LeaderboardUser(globalList.getJSONObject(i).getString("pp"), globalList.getJSONObject(i).getString("un"), globalList.getJSONObject(i).getLong("wwb")));
                }
                if (adapter == null) {
                    adapter = new LeaderboardAdapter(users);
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                    recyclerView.setLayoutManager(mLayoutManager);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                recyclerView.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);
                facebookButton.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                facebookButton.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
            }
            top3Container.setVisibility(View.VISIBLE);
            hallOfFameImage.setVisibility(View.GONE);
            bindRewards();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Message codes 1013, 1016 and 1005 all close the loading dialog through refreshData, and any
     * other code is ignored. Returning false lets Handler.handleMessage run as well, which is
     * empty in a plain Handler. The handler binds to the looper of the thread that calls this
     * method, the main thread when it runs from onCreate.
     */
    private void createHandler() {
        messageHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1013 || msg.what == 1016 || msg.what == 1005) {
                    refreshData();
                }
                return false;
            }
        });
    }

    /**
     * The tabs use plain clicks, while the close and Facebook buttons use touch listeners so that
     * onTouch can play the press and release animations.
     */
    private void bindClickListeners() {
        globalTab.setOnClickListener(this);
        friendsTab.setOnClickListener(this);
        hallOfFameTab.setOnClickListener(this);
        closeButton.setOnTouchListener(this);
        facebookButton.setOnTouchListener(this);
    }

    /**
     * Only dismisses dataLoader when it exists; nothing is fetched or reparsed here.
     */
    private void refreshData() {
        try {
            if (dataLoader != null) {
                dataLoader.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before applyTextStyles, applyLayoutSizes and parseData, which all dereference these
     * fields; each cast assumes the layout declares that view type under the id.
     */
    private void findViews() {
        titleBackground = (ImageView) findViewById(R.id.lb_bg_title);
        titleText = (ImageView) findViewById(R.id.lb_txt);
        tabSelectBackground = (ImageView) findViewById(R.id.lb_tab_select);
        globalTab = (TextView) findViewById(R.id.lb_global_text);
        friendsTab = (TextView) findViewById(R.id.lb_friends_text);
        hallOfFameTab = (TextView) findViewById(R.id.lb_hof_text);
        background = (ImageView) findViewById(R.id.lb_bg);
        playersText = (TextView) findViewById(R.id.lb_players_text);
        earnedChipsText = (TextView) findViewById(R.id.lb_earned_chips_text);
        rankText = (TextView) findViewById(R.id.lb_rank_text);
        recyclerView = (RecyclerView) findViewById(R.id.lb_recyleview);
        rankRewardContainer = (ConstraintLayout) findViewById(R.id.rank_reward_container);
        rankRewardTitle = (TextView) findViewById(R.id.lb_rank_reward_title);
        rankFly1Background = (ImageView) findViewById(R.id.rank_fly_1_backgroud);
        rankFly2Background = (ImageView) findViewById(R.id.rank_fly_2_backgroud);
        rankFly3Background = (ImageView) findViewById(R.id.rank_fly_3_backgroud);
        rankFly1 = (ImageView) findViewById(R.id.rank_fly_1);
        firstRankChipIcon = (ImageView) findViewById(R.id.rank_fly1_chip_icon);
        firstRankChips = (TextView) findViewById(R.id.lb_first_rank_chips);
        secondRankFly = (ImageView) findViewById(R.id.rank_fly_2);
        secondRankChipIcon = (ImageView) findViewById(R.id.rank_fly2_chip_icon);
        secondRankChips = (TextView) findViewById(R.id.lb_second_rank_chips);
        thirdRankFly = (ImageView) findViewById(R.id.rank_fly_3);
        thirdRankChipIcon = (ImageView) findViewById(R.id.rank_fly3_chip_icon);
        thirdRankChips = (TextView) findViewById(R.id.lb_third_rank_chips);
        endsInText = (TextView) findViewById(R.id.lb_txt_ends_in);
        hallOfFameImage = (ImageView) findViewById(R.id.hall_of_fame_img);
        noDataText = (TextView) findViewById(R.id.no_data);
        facebookButton = (CountAnimationTextView) findViewById(R.id.btn_fb);
        closeButton = (ImageView) findViewById(R.id.leaderboard_btn_close);
        top3Container = (ConstraintLayout) findViewById(R.id.top3user);
        noWinnerText = (TextView) findViewById(R.id.txtNoWimnner);
        firstRankContainer = (ConstraintLayout) findViewById(R.id.constra1);
        secondRankContainer = (ConstraintLayout) findViewById(R.id.constra2);
        thirdRankContainer = (ConstraintLayout) findViewById(R.id.constra3);
    }

    private void applyTextStyles() {
        // Sizes are given in raw pixels from the scaled values, so the user's system font scale
        // does not change them.
        globalTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(28));
        friendsTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(28));
        hallOfFameTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(28));
        playersText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
        earnedChipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
        rankText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
        rankRewardTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(32));
        firstRankChips.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(22));
        secondRankChips.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(22));
        thirdRankChips.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(22));
        endsInText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(40));
        // The Facebook button's text is the only text here that scales from scaledWidth rather
        // than screenWidth.
        facebookButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidthDp(45));
        noWinnerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
        globalTab.setTypeface(screenConfig.typeface);
        friendsTab.setTypeface(screenConfig.typeface);
        hallOfFameTab.setTypeface(screenConfig.typeface);
        playersText.setTypeface(screenConfig.typeface);
        earnedChipsText.setTypeface(screenConfig.typeface);
        rankText.setTypeface(screenConfig.typeface);
        rankText.setTypeface(screenConfig.typeface);
        rankRewardTitle.setTypeface(screenConfig.typeface);
        firstRankChips.setTypeface(screenConfig.typeface);
        secondRankChips.setTypeface(screenConfig.typeface);
        thirdRankChips.setTypeface(screenConfig.typeface);
        endsInText.setTypeface(screenConfig.typeface);
        noWinnerText.setTypeface(screenConfig.typeface);
        noDataText.setTypeface(screenConfig.typeface);
        facebookButton.setTypeface(screenConfig.typeface);
        facebookButton.setPadding(scaleWidth(80), 0, 0, 0);
        styleButton(facebookButton, R.color.black, 0.5f);
    }

    /**
     * Changes the existing LayoutParams objects in place; because this runs in onCreate before the
     * first layout pass, that pass picks the values up without a requestLayout call.
     */
    private void applyLayoutSizes() {
        ConstraintLayout.LayoutParams param;
        param = (ConstraintLayout.LayoutParams)titleBackground.getLayoutParams();
        param.height = scaleHeightDp(91);
        param = (ConstraintLayout.LayoutParams)titleText.getLayoutParams();
        param.width = scaleWidthDp(260);
        // Height comes from the scaled width at the image's 260:41 ratio, so the image keeps its
        // shape: scaledWidth 1920 gives width 390 and height 390*41/260 = 61.
        param.height = scaleWidthDp(260) * 41/260;
        param = (ConstraintLayout.LayoutParams)tabSelectBackground.getLayoutParams();
        param.width = scaleWidthDp(1185);
        param.height = scaleWidthDp(1185) * 75/1185;
        param = (ConstraintLayout.LayoutParams)globalTab.getLayoutParams();
        param.width = scaleWidthDp(200);
        param = (ConstraintLayout.LayoutParams)friendsTab.getLayoutParams();
        param.width = scaleWidthDp(200);
        param = (ConstraintLayout.LayoutParams)hallOfFameTab.getLayoutParams();
        param.width = scaleWidthDp(220);
        param = (ConstraintLayout.LayoutParams) background.getLayoutParams();
        // The main background scales from the screen in each direction separately, so it stretches
        // to the screen shape rather than keeping its ratio.
        param.width = scaleWidth(1280);
        param.height = scaleHeight(535);
        param = (ConstraintLayout.LayoutParams) rankText.getLayoutParams();
        param.height = scaleHeightDp(60);
        param = (ConstraintLayout.LayoutParams) recyclerView.getLayoutParams();
        param.width = scaleWidth(885);
        param = (ConstraintLayout.LayoutParams) noDataText.getLayoutParams();
        param.width = scaleWidthDp(885);
        param = (ConstraintLayout.LayoutParams)facebookButton.getLayoutParams();
        param.width = scaleWidthDp(463);
        param.height = scaleWidthDp(463) * 94 / 463;
        param = (ConstraintLayout.LayoutParams) rankRewardContainer.getLayoutParams();
        param.width = scaleWidth(324);
        param.height = scaleWidthDp(324) * 381/324;
        param.topMargin = scaleHeightDp(50);
        param = (ConstraintLayout.LayoutParams)rankFly1Background.getLayoutParams();
        param.width = scaleWidth(229);
        param.height = scaleWidthDp(229) * 44/229;
        param = (ConstraintLayout.LayoutParams)rankFly2Background.getLayoutParams();
        param.width = scaleWidth(229);
        param.height = scaleWidthDp(229) * 44/229;
        param = (ConstraintLayout.LayoutParams)rankFly3Background.getLayoutParams();
        param.width = scaleWidth(229);
        param.height = scaleWidthDp(229) * 44/229;
        param = (ConstraintLayout.LayoutParams)rankFly1.getLayoutParams();
        param.width = scaleWidthDp(98);
        param.height = scaleWidthDp(98) * 60/98;
        param = (ConstraintLayout.LayoutParams)firstRankChipIcon.getLayoutParams();
        param.width = scaleWidthDp(28);
        param.height = scaleWidthDp(28);
        param = (ConstraintLayout.LayoutParams)secondRankFly.getLayoutParams();
        param.width = scaleWidthDp(98);
        param.height = scaleWidthDp(98) * 60/98;
        param = (ConstraintLayout.LayoutParams)secondRankChipIcon.getLayoutParams();
        param.width = scaleWidthDp(28);
        param.height = scaleWidthDp(28);
        param = (ConstraintLayout.LayoutParams)thirdRankFly.getLayoutParams();
        param.width = scaleWidthDp(98);
        param.height = scaleWidthDp(98) * 60/98;
        param = (ConstraintLayout.LayoutParams)thirdRankChipIcon.getLayoutParams();
        param.width = scaleWidthDp(28);
        param.height = scaleWidthDp(28);
        param = (ConstraintLayout.LayoutParams)hallOfFameImage.getLayoutParams();
        param.width = scaleWidth(318);
        // Both dimensions follow screenWidth here, which keeps the 318:392 ratio of the
        // hall-of-fame image.
        param.height = scaleWidth(318) * 392/318;
        param = (ConstraintLayout.LayoutParams)closeButton.getLayoutParams();
        param.width = scaleWidthDp(90);
        param.height = scaleWidthDp(90);
    }

    /**
     * super.finish() runs first, then the loader is dismissed and the timer is cancelled so that
     * no further tick posts text updates. onDestroy cancels the timer again for exits that do not
     * pass through finish.
     */
    @Override
    public void finish() {
        super.finish();
        try {
            if (messageHandler != null) {
                messageHandler = null;
            }

            if (dataLoader != null) {
                dataLoader.dismiss();
                dataLoader = null;
            }

            if(countdownTimer != null){
                countdownTimer.cancel();
                countdownTimer = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Same exit path as the close button: no enter animation, and screen_anim_exit for the
        // leaving screen.
        finish();
        overridePendingTransition(0, R.anim.screen_anim_exit);
    }

    @Override
    public void onClick(View v) {
        // Each tab plays the tab sound when soundManager exists, then redraws from the stored
        // arrays; tapping the tab already shown redraws it again.
        if (v == globalTab) {
            if (soundManager != null) {
                soundManager.playTabChangeSound();
            }
            showGlobalTab();
        } else if (v == friendsTab) {
            if (soundManager != null) {
                soundManager.playTabChangeSound();
            }
            showFriendsTab();
        } else if (v == hallOfFameTab) {
            if (soundManager != null) {
                soundManager.playTabChangeSound();
            }
            showHallOfFameTab();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: views are found before the handler, listeners, styles and sizes are
        // applied, and parseData runs last because the tab methods touch every list-related view.
        // FLAG_KEEP_SCREEN_ON keeps the display awake while this window is shown.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_leaderboard);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Created but not shown here; refreshData and finish dismiss it.
        dataLoader = new LoaderDialog(this);
        soundManager = SoundManager.getInstance();
        findViews();
        createHandler();
        bindClickListeners();
        applyTextStyles();
        applyLayoutSizes();
        parseData(getIntent().getStringExtra("data"));
    }

    @Override
    protected void onDestroy() {
        // Clearing the background resources drops each view's drawable once the screen is gone.
        super.onDestroy();
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        titleBackground.setBackgroundResource(0);
        titleText.setBackgroundResource(0);
        tabSelectBackground.setBackgroundResource(0);
        background.setBackgroundResource(0);
        rankRewardContainer.setBackgroundResource(0);
        rankFly1Background.setBackgroundResource(0);
        rankFly2Background.setBackgroundResource(0);
        rankFly3Background.setBackgroundResource(0);
        rankFly1.setBackgroundResource(0);
        firstRankChipIcon.setBackgroundResource(0);
        secondRankFly.setBackgroundResource(0);
        secondRankChipIcon.setBackgroundResource(0);
        thirdRankFly.setBackgroundResource(0);
        thirdRankChipIcon.setBackgroundResource(0);
        hallOfFameImage.setBackgroundResource(0);
        closeButton.setBackgroundResource(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hands this screen's messageHandler to the shared screenConfig on every resume.
        screenConfig.setHandler(messageHandler);
        SocketManager.resumeConnection(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns true for every action so the view keeps receiving the gesture through ACTION_UP.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                screenConfig.playPressAnimation(this, v);
                touchBounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                break;
            case MotionEvent.ACTION_UP:
                lastTouchTime = SystemClock.elapsedRealtime();
                screenConfig.playReleaseAnimation(this, v);
                // getX and getY are relative to the view, so adding getLeft and getTop moves them
                // into the parent coordinates that touchBounds uses. Lifting the finger off the
                // button still plays the release animation but triggers no action.
                if (touchBounds != null && touchBounds.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                    if (v == closeButton) {
                        if (soundManager != null) {
                            soundManager.playButtonClickSound();
                        }
                        finish();
                        overridePendingTransition(0, R.anim.screen_anim_exit);
                    } else if (v == facebookButton) {
                        if (soundManager != null) {
                            soundManager.playButtonClickSound();
                        }
                        finish();
                        overridePendingTransition(0, R.anim.screen_anim_exit);
                        // Message 1015 goes to the static HomeScreen.handler only when it exists;
                        // it is sent after finish, so this screen does not handle it.
                        if (HomeScreen.handler != null) {
                            Message message = new Message();
                            message.what = 1015;
                            HomeScreen.handler.sendMessage(message);
                        }
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Keeps a reference to the activity's users list, so its item count follows every clear and
     * refill once it is notified.
     */
    public class LeaderboardAdapter extends RecyclerView.Adapter {

        private List<LeaderboardUser> items;

        public LeaderboardAdapter(List<LeaderboardUser> list) {
            this.items = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // The view type is not used for the layout choice; every row is inflated from the same
            // layout.
            return inflateRow(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindRow((RowViewHolder) viewHolder, i);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public RowViewHolder inflateRow(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lb_user_list_row, viewGroup, false);
            RowViewHolder viewHolder = new RowViewHolder(itemView);
            return viewHolder;
        }

        public void bindRow(RowViewHolder viewHolder, int i) {
            // Rows are recycled, so every branch resets both the text and the background.
            // Positions 0 to 2 show a medal drawable with empty text; from position 3 on, the
            // medal is cleared and i+1 is shown, for example 4 at index 3.
            switch (i) {
                case 0:
                    viewHolder.rankNumber.setText("");
                    viewHolder.rankNumber.setBackgroundResource(R.drawable.lb_rank1);
                    break;
                case 1:
                    viewHolder.rankNumber.setText("");
                    viewHolder.rankNumber.setBackgroundResource(R.drawable.lb_rank2);
                    break;
                case 2:
                    viewHolder.rankNumber.setText("");
                    viewHolder.rankNumber.setBackgroundResource(R.drawable.lb_rank3);
                    break;
                default:
                    viewHolder.rankNumber.setText("" + (i + 1));
                    viewHolder.rankNumber.setBackgroundResource(0);
                    break;
            }
            LeaderboardUser user = items.get(i);
            // The name passes through firstWord and the chip count through formatCompact before
            // display.
            viewHolder.username.setText(PreferenceManager.firstWord(user.getUserName()));
            viewHolder.chipAmount.setText("" + PreferenceManager.formatCompact(user.getChips()));
            // Glide ties the load to this activity's lifecycle, shows default_profile while
            // loading and on failure, and crops the picture to a circle.
            Glide.with(GameUsersLeaderboard.this).load(PreferenceManager.toAbsoluteUrl(user.getProfilePic())).apply(RequestOptions.placeholderOf(R.drawable.default_profile)).apply(RequestOptions.errorOf(R.drawable.default_profile)).apply(RequestOptions.circleCropTransform()).into(viewHolder.profilePic);
        }

        public class RowViewHolder extends RecyclerView.ViewHolder {

            private ImageView rowBackground, avatar, chipIcon, profilePic;
            private TextView rankNumber, username, chipAmount;

            /**
             * Sizes and fonts are applied once per holder when it is created, so rebinding a
             * recycled row does not repeat this work.
             */
            public RowViewHolder(View view) {
                super(view);
                rowBackground = (ImageView) view.findViewById(R.id.lb_row_bg);
                rankNumber = (TextView) view.findViewById(R.id.lb_rank_no_text);
                avatar = (ImageView) view.findViewById(R.id.lb_profile);
                username = (TextView) view.findViewById(R.id.lb_usrename);
                chipIcon = (ImageView) view.findViewById(R.id.lb_user_chip_icon);
                chipAmount = (TextView) view.findViewById(R.id.lb_user_chip_amount);
                profilePic = (ImageView) view.findViewById(R.id.profile_pic);
                rankNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(28));
                username.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
                chipAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
                rankNumber.setTypeface(screenConfig.typeface);
                username.setTypeface(screenConfig.typeface);
                chipAmount.setTypeface(screenConfig.typeface);
                // A TextView needs the selected state to run a marquee when its layout uses that
                // ellipsize mode.
                username.setSelected(true);
                ConstraintLayout.LayoutParams param;
                param = (ConstraintLayout.LayoutParams) rowBackground.getLayoutParams();
                param.width = scaleWidth(838);
                // The row width follows screen width and the height follows screen height, so rows
                // stretch with the screen shape.
                param.height = scaleHeight(75);
                param = (ConstraintLayout.LayoutParams) rankNumber.getLayoutParams();
                param.width = scaleWidthDp(98);
                param.height = scaleWidthDp(98) * 60/98;
                param = (ConstraintLayout.LayoutParams) avatar.getLayoutParams();
                param.width = scaleWidthDp(75);
                param.height = scaleWidthDp(75);
                param = (ConstraintLayout.LayoutParams) profilePic.getLayoutParams();
                param.width = scaleWidthDp(65);
                param.height = scaleWidthDp(65);
                param.topMargin = scaleHeightDp(2);
                param = (ConstraintLayout.LayoutParams) username.getLayoutParams();
                param.width =  scaleWidthDp(300);
                param = (ConstraintLayout.LayoutParams) chipIcon.getLayoutParams();
                param.width = scaleWidthDp(37);
                param.height = scaleWidthDp(37);
                param = (ConstraintLayout.LayoutParams) chipAmount.getLayoutParams();
                param.width = scaleWidthDp(150);
            }
        }
    }
}
