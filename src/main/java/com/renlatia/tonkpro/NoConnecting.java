/*
 * Shows a full-screen no-connection popup with one try-again button, keeps the display awake while
 * it is up, and ignores Back. When GameMainScreen's event handler exists, the button passes the
 * retry to it; otherwise it restarts the socket itself if the network is available. In either of
 * those cases the popup then closes, while with no handler and no network it stays open. Every
 * size, text sizes included, comes from w().
 */
package com.renlatia.tonkpro;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlatia.Helper.CountAnimationTextView;

import unnamed.BaseActivity;
import unnamed.GameConfig;
import unnamed.SocketManager;
import unnamed.SoundManager;

public class NoConnecting extends BaseActivity
{
    GameConfig appConfig = GameConfig.getInstance();
    SoundManager soundPlayer;

    private ImageView coyn_pop, nointernet_icon, line_noconnection, bg_bottom_transparent;
    private TextView lb_no_internet, lb_intterupted_game;
    private Rect r;
    private CountAnimationTextView tryagain_btn;

    /**
     * Last release time of the button; the listener ignores touches for one second after it.
     */
    private long lastClickTime = 0L;

    /**
     * Every size on this screen scales from scaledWidth over a 1280 design width, including
     * layout sizes. For example, 1920*870/1280 = 1305 for the popup.
     */
    private int w(int i) {
        return appConfig.scaledWidth * i / 1280;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.no_connecting);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        soundPlayer = SoundManager.getInstance();

        coyn_pop = findViewById(R.id.noconnection_bg_popup);
        lb_no_internet = findViewById(R.id.txtNoConnection);
        nointernet_icon = findViewById(R.id.no_connection_icon);
        lb_intterupted_game = findViewById(R.id.txtnointernetdesc);
        line_noconnection = findViewById(R.id.no_connection_line);
        bg_bottom_transparent = findViewById(R.id.bg_bottom_transparent);
        tryagain_btn = findViewById(R.id.tryagain_btn);

        tryagain_btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                // Returning false in the one-second window ignores the whole gesture, so a quick
                // second tap starts no second reconnect.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return false;
                switch( motionEvent.getAction() )
                {
                    case MotionEvent.ACTION_DOWN:
                        appConfig.playPressAnimation(NoConnecting.this,view);
                        // Stores the button's bounds in parent coordinates; ACTION_UP checks the
                        // release point against them, so dragging off the button cancels the tap.
                        r = new Rect(view.getLeft(), view.getTop(),view.getRight(), view.getBottom());
                        break;

                    case MotionEvent.ACTION_UP:
                        lastClickTime = SystemClock.elapsedRealtime();
                        appConfig.playReleaseAnimation(NoConnecting.this,view);
                        if( r != null && r.contains(view.getLeft() +(int) motionEvent.getX(), view.getTop() +(int) motionEvent.getY() ) )
                        {
                            if(soundPlayer!=null){
                                soundPlayer.playButtonClickSound();
                            }

                            // When the main game screen's handler exists it gets code 3000 and
                            // this screen closes right away, without checking the network.
                            if(GameMainScreen.eventHandler!=null){
                                Message msg = new Message();
                                msg.what = 3000;
                                GameMainScreen.eventHandler.sendMessage(msg);
                            }else{
                                if( SocketManager.isNetworkAvailable(getApplicationContext()) )
                                {
                                    // The reconnection flag is set first, then the old socket is
                                    // disconnected before connect is called, so the new connection
                                    // starts after the old one is closed.
                                    GameConfig.setReconnectionInProgress(true);
                                    SocketManager.disconnectSocket();
                                    GameConfig.log("www disconnect 1");
                                    SocketManager.connect(true,null);
                                }
                                else
                                {
                                    // No network and no handler: the screen stays open, and a
                                    // later tap can try again after the debounce.
                                    return true;
                                }
                            }
                            finish();
                            overridePendingTransition(0, R.anim.screen_anim_exit);
                        }
                        break;

                }
                return true;


            }
        });

        lb_no_internet.setTextSize(TypedValue.COMPLEX_UNIT_PX, w(40));
        lb_intterupted_game.setTextSize(TypedValue.COMPLEX_UNIT_PX, w(28));
        tryagain_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, w(30));

        lb_no_internet.setTypeface(appConfig.typeface);
        lb_intterupted_game.setTypeface(appConfig.typeface);
        tryagain_btn.setTypeface(appConfig.typeface);

        tryagain_btn.clearOuterShadows();
        tryagain_btn.clearInnerShadows();
        tryagain_btn.setStroke(0.5f, R.color.black);

        //Dynamic Size w,h
        ConstraintLayout.LayoutParams coyn_popParams = (ConstraintLayout.LayoutParams) coyn_pop.getLayoutParams();
        coyn_popParams.width = w(870);
        // Heights follow design aspect ratios: a 1305-wide popup is 1305*580/870 = 870 high.
        coyn_popParams.height = coyn_popParams.width * 580 / 870;

        ConstraintLayout.LayoutParams no_connection_iconParams = (ConstraintLayout.LayoutParams) nointernet_icon.getLayoutParams();
        no_connection_iconParams.width = w(245);
        no_connection_iconParams.height = no_connection_iconParams.width * 327 / 245;

        ConstraintLayout.LayoutParams no_connection_lineParams = (ConstraintLayout.LayoutParams) line_noconnection.getLayoutParams();
        no_connection_lineParams.width = w(821);
        // Integer division can shrink thin items: at scaledWidth 1920 the line is 1231 wide and
        // 1231*2/821 = 2 pixels high.
        no_connection_lineParams.height = no_connection_lineParams.width * 2 / 821;

        ConstraintLayout.LayoutParams bg_bottom_lineParams = (ConstraintLayout.LayoutParams) bg_bottom_transparent.getLayoutParams();
        bg_bottom_lineParams.width = w(833);
        bg_bottom_lineParams.height = bg_bottom_lineParams.width * 90 / 833;

        ConstraintLayout.LayoutParams tryagain_btnParams = (ConstraintLayout.LayoutParams) tryagain_btn.getLayoutParams();
        tryagain_btnParams.width = w(204);
        tryagain_btnParams.height = tryagain_btnParams.width * 68 / 204;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the background drawables as the activity is destroyed.
        coyn_pop.setBackgroundResource(0);
        nointernet_icon.setBackgroundResource(0);
        line_noconnection.setBackgroundResource(0);
        bg_bottom_transparent.setBackgroundResource(0);
        tryagain_btn.setBackgroundResource(0);
    }

    /**
     * Back does nothing here, so within this class only the try-again button path calls finish.
     */
    @Override
    public void onBackPressed() {

    }
}
