/*
 * Shows a five-page swipeable rules screen, with the pager, arrows, heading and close button sized
 * at runtime from GameConfig's scaledWidth. onCreate builds the screen in a fixed order: it finds
 * the views and installs the pager adapter, creates the static handler, attaches touch listeners,
 * then scales the layout params. Swipes and arrow taps both change the pager page, and the
 * page-change listener routes every change through updateArrows so arrow state follows the current
 * page. On resume the handler is given to GameConfig, and some message codes dismiss the
 * LoaderDialog. finish clears the handler and the dialog.
 */
package com.renlatia.tonkpro;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import unnamed.BaseActivity;
import unnamed.GameConfig;
import unnamed.LoaderDialog;
import unnamed.SocketManager;
import unnamed.SoundManager;

public class GameRules extends BaseActivity implements View.OnTouchListener {
    LoaderDialog activityHelper;
    SoundManager clickSound;
    GameConfig manager = GameConfig.getInstance();
    /**
     * Static and public; assigned in initHandler, handed to GameConfig in onResume, and set to
     * null in finish.
     */
    public static Handler handler;
    /**
     * Time of the last accepted ACTION_UP; onTouch refuses every event for 1000 ms after it, so a
     * quick double tap cannot page twice or finish twice.
     */
    private long lastTouchTime = 0;
    private ConstraintLayout lt;
    private ImageView helpTxt, helpLine, next, prev, close;
    private ViewPager helpPager;
    private Animation animArrow;
    /**
     * Bounds of the pressed view in its parent's coordinates, captured on ACTION_DOWN and tested
     * on ACTION_UP.
     */
    private Rect rectView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_rules);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activityHelper = new LoaderDialog(GameRules.this);
        // One animation instance is shared by both arrows; updateArrows clears it and restarts it
        // on whichever arrows are visible.
        animArrow = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.arrow_anim);
        clickSound = SoundManager.getInstance();
        // findViews must run before listnerss and layoutViews, because both dereference the view
        // fields it fills.
        findViews();
        initHandler();
        listnerss();
        layoutViews();
    }

    /**
     * Scales a length given on a 1280-unit reference to manager.scaledWidth. Multiplying before
     * dividing keeps small values from truncating to zero. With refDimension 1920, sizeW(106) =
     * 1920*106/1280 = 159.
     */
    private int sizeW(int t) {
        int f = manager.scaledWidth * t / 1280;
        return f;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so GameConfig is handed this screen's current
        // handler each time it becomes visible.
        manager.setHandler(handler);
        SocketManager.resumeConnection(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears background drawables so the torn-down views stop holding them.
        lt.setBackgroundResource(0);
        helpTxt.setBackgroundResource(0);
        helpLine.setBackgroundResource(0);
        prev.setBackgroundResource(0);
        next.setBackgroundResource(0);
        close.setBackgroundResource(0);

        if (next != null && next.getAnimation() != null) {
            next.clearAnimation();
        }
        if (prev != null && prev.getAnimation() != null) {
            prev.clearAnimation();
        }
    }

    private void findViews() {
        lt = (ConstraintLayout) findViewById(R.id.main);
        helpTxt = (ImageView) findViewById(R.id.help_txt);
        helpLine = (ImageView) findViewById(R.id.help_line);
        helpPager = (ViewPager) findViewById(R.id.activity_help_pager);
        prev = (ImageView) findViewById(R.id.prevarrow);
        next = (ImageView) findViewById(R.id.nextarrow);
        close = (ImageView) findViewById(R.id.help_btn_close);
        // Called before the adapter is attached, because onPageSelected does not fire for the
        // initial page; page 0 hides prev and starts animating next.
        updateArrows(0);
        helpPager.setAdapter(new help_pagerAdapter());
        helpPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int pos) {
                // Fires for swipes and for setCurrentItem calls from the arrow taps alike.
                updateArrows(pos);
            }

        });
    }

    // Shows, hides and animates the page arrows for the given page
    private void updateArrows(int pos) {
        // Clearing any running animation first stops a hidden arrow from animating on, and lets
        // startAnimation restart from the beginning.
        if (next != null && next.getAnimation() != null) {
            next.clearAnimation();
        }
        if (prev != null && prev.getAnimation() != null) {
            prev.clearAnimation();
        }
        // Pages 0 and 4 are the two ends of the five-page adapter, so this 4 must change together
        // with getCount.
        if (pos == 0) {
            if (prev != null) {
                prev.setClickable(false);
                prev.setVisibility(View.GONE);
            }
            if (next != null) {
                next.setClickable(true);
                next.setVisibility(View.VISIBLE);
                next.startAnimation(animArrow);
            }
        } else if (pos == 4) {
            if (next != null) {
                next.setClickable(false);
                next.setVisibility(View.GONE);
            }
            if (prev != null) {
                prev.setClickable(true);
                prev.setVisibility(View.VISIBLE);
                prev.startAnimation(animArrow);
            }
        } else {
            if (prev != null) {
                prev.setClickable(true);
                prev.setVisibility(View.VISIBLE);
                prev.startAnimation(animArrow);
            }
            if (next != null) {
                next.setClickable(true);
                next.setVisibility(View.VISIBLE);
                next.startAnimation(animArrow);
            }
        }
    }

    /**
     * Inflates a new help1 layout for every page and only varies its background drawable by
     * position; ViewPager decides which pages exist and removes the rest through destroyItem.
     */
    class help_pagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            LayoutInflater inflater = (LayoutInflater) collection.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = null;
            if (inflater != null) {
                view = inflater.inflate(R.layout.help1, null);
            }
            if (view != null) {

                ImageView img = (ImageView) view.findViewById(R.id.img1);
                ConstraintLayout.LayoutParams layHelp = (ConstraintLayout.LayoutParams) img
                        .getLayoutParams();
                // Matches the pager size set in layoutViews and keeps the 931:569 aspect; at
                // scaledWidth 1280 the image is 931 x 569.
                layHelp.width = sizeW(931);
                layHelp.height = sizeW(931) * 569 / 931;
                if (position == 0) {
                    img.setBackgroundResource(R.drawable.help1);
                }
                if (position == 1) {
                    img.setBackgroundResource(R.drawable.help2);
                }
                if (position == 2) {
                    img.setBackgroundResource(R.drawable.help3);
                }
                if (position == 3) {
                    img.setBackgroundResource(R.drawable.help4);
                }
                if (position == 4) {
                    img.setBackgroundResource(R.drawable.help5);
                }

            }
            // The view itself is returned as the page key, which is why isViewFromObject compares
            // by identity.
            collection.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
            arg0.removeView((View) arg2);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == ((View) arg1);
        }

        /**
         * Returning null saves no adapter state, so pages are rebuilt from their position on
         * restore.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    private void listnerss() {
        close.setOnTouchListener(this);
        prev.setOnTouchListener(this);
        next.setOnTouchListener(this);
    }

    /**
     * No range check here; ViewPager.setCurrentItem clamps the index to the page range, and the
     * arrow at an end is hidden anyway.
     */
    private int currentViewPagerItem(int x) {
        return helpPager.getCurrentItem() + x;
    }

    private void layoutViews() {
        ConstraintLayout.LayoutParams lpHelpTxt = (ConstraintLayout.LayoutParams) helpTxt
                .getLayoutParams();
        lpHelpTxt.width = sizeW(233);
        // Each height is the scaled width times the artwork's aspect ratio, so images keep their
        // shape; at scaledWidth 1280 the heading is 233 x 40.
        lpHelpTxt.height = sizeW(233) * 40 / 233;

        ConstraintLayout.LayoutParams lpHelpLine = (ConstraintLayout.LayoutParams) helpLine
                .getLayoutParams();
        // Only the divider's height is scaled; its width stays as the layout file defines it.
        lpHelpLine.height = sizeW(1280) * 40 / 1280;

        ConstraintLayout.LayoutParams lpPrev = (ConstraintLayout.LayoutParams) prev
                .getLayoutParams();
        lpPrev.width = sizeW(106);
        lpPrev.height = sizeW(106) * 107 / 106;
        ConstraintLayout.LayoutParams lpNext = (ConstraintLayout.LayoutParams) next
                .getLayoutParams();
        lpNext.width = sizeW(106);
        lpNext.height = sizeW(106) * 107 / 106;
        ConstraintLayout.LayoutParams layHelp = (ConstraintLayout.LayoutParams) helpPager
                .getLayoutParams();
        layHelp.width = sizeW(931);
        layHelp.height = sizeW(931) * 569 / 931;

        ConstraintLayout.LayoutParams lpClose = (ConstraintLayout.LayoutParams) close
                .getLayoutParams();
        lpClose.width = sizeW(104);
        // A 104/104 ratio makes the close button square.
        lpClose.height = sizeW(104) * 104 / 104;
    }

    private void initHandler() {
        // Codes 1013, 1016 and 1005 only dismiss the loader dialog and every other code is
        // ignored; returning false leaves the message unconsumed.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1013:
                    case 1016:
                    case 1005:
                        stopHelper();
                        break;
                    default:
                        break;
                }
                return false;
            }

        });

    }

    private void stopHelper() {
        // Any failure from dismiss is logged and not rethrown.
        try {
            if (activityHelper != null) {
                activityHelper.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        // super.finish runs first; the static handler and the dialog are then released as soon as
        // closing starts, rather than waiting for onDestroy.
        super.finish();
        try {
            if (handler != null) {
                handler = null;
            }
            if (activityHelper != null) {
                activityHelper.dismiss();
                activityHelper = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        this.finish();
        // Must follow finish immediately to replace the default exit transition.
        overridePendingTransition(0, R.anim.screen_anim_exit);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Inside the 1000 ms window even ACTION_DOWN is refused, so no press animation plays and
        // no action fires.
        if (SystemClock.elapsedRealtime() - lastTouchTime < 1000) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                manager.playPressAnimation(this, v);
                rectView = new Rect(v.getLeft(), v.getTop(), v.getRight(),
                        v.getBottom());
                break;
            case MotionEvent.ACTION_UP:
                lastTouchTime = SystemClock.elapsedRealtime();
                manager.playReleaseAnimation(this, v);
                // Event coordinates are view-local, so adding getLeft and getTop moves them into
                // rectView's parent frame; a view at left 100 released at x 30 tests 130. Lifting
                // outside the bounds cancels the tap.
                if (rectView != null
                        && rectView.contains(v.getLeft()
                        + (int) event.getX(), v.getTop()
                        + (int) event.getY())) {
                    if (v == close) {
                        if (clickSound != null) {
                            clickSound.playButtonClickSound();
                        }
                        this.finish();
                        overridePendingTransition(0, R.anim.screen_anim_exit);
                    }
                    if (v == prev) {
                        if (clickSound != null) {
                            clickSound.playButtonClickSound();
                        }
                        // Scrolls smoothly one page back; onPageSelected then updates the arrows.
                        helpPager.setCurrentItem(currentViewPagerItem(-1), true);
                    }
                    if (v == next) {
                        if (clickSound != null) {
                            clickSound.playButtonClickSound();
                        }
                        helpPager.setCurrentItem(currentViewPagerItem(+1), true);
                    }

                }
                break;
        }
        // Consuming every accepted event keeps the following ACTION_UP coming to this listener.
        return true;
    }

}
