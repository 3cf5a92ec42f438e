package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.ScaleAnimation;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * The one app-wide singleton: screen sizes against the 1280x720 design, the fonts GameMainScreen
 * loads, the Handler of the screen in front, button feedback, and the flags and values the socket
 * layer and the screens hand to each other.
 */
public class GameConfig {
    private static GameConfig instance;

    /** Keep-alive and inactivity timers of the lobby. */
    public static Timer pingTimer, inactivityTimer;
    /** The last bet list (3002) as raw JSON; "" until one arrives. */
    public static String betValuesData = "";
    /** The lobby opens by rejoining the running table. */
    public static boolean rejoinOnStart;
    private static boolean reconnecting, loggedOut, idleDisconnected;

    /** Display size in px. scaledWidth and scaledHeight are the largest 16:9 box inside it. */
    public int screenWidth, screenHeight, scaledWidth, scaledHeight;
    public Typeface typeface, regularFont, regularKaiFont;
    public Handler currentHandler;
    public String versionName = "", networkType = "", baseUrl = "", termsUrl = "", myUserId = "";
    public boolean isConnecting, loginAllowed = true, envSent, loggedIn, fbLoggedIn;
    public boolean checkReconnect, videoAdShowing, showLevelUp, showIdleWarning, showOutOfChips, showRateUs;
    public long inviteBonus, chips, chipsReward;
    public int maintenanceStartAfter, maxPingCount = 12, missedTurnLimit = 3;
    /** Keys of the DialogDisconnect "DATA" map. */
    public final String keyTitle = "title", keyMessage = "message", keyButton = "button";
    /** Keys of the avatar maps in UserAvatar. */
    public final String idKey = "_id", pathKey = "path";
    /** Table state in which the opponents' hands are shown face up. */
    public final String revealState = "open";
    public final long animDuration = 300, hideDelay = 400, cardThrowDuration = 300, shortDuration = 200, dealDuration = 100;
    /** Table events that came before GamePlaying could take them, as raw JSON. */
    public List<String> pendingMessages = new ArrayList<>();
    public List<View> cardPositions = new ArrayList<>();
    public RoomInfo roomInfo;

    public static GameConfig getInstance() {
        if (instance == null) {
            instance = new GameConfig();
        }
        return instance;
    }

    public static void log(String message) {
        Log.d("Tonk", message);
    }

    public static void setReconnectionInProgress(boolean value) {
        reconnecting = value;
    }

    public static boolean isReconnectionInProgress() {
        return reconnecting;
    }

    /** Set before a disconnect that the user asked for, so it is not taken for a lost connection. */
    public static void setLoggedOut(boolean value) {
        loggedOut = value;
    }

    /** Set before the lobby closes the socket after ten idle minutes. */
    public static void setIdleDisconnected(boolean value) {
        idleDisconnected = value;
    }

    /** True, and cleared, when the last disconnect was asked for by logout or the idle timer. */
    public static boolean takeDeliberateDisconnect() {
        boolean deliberate = loggedOut || idleDisconnected;
        loggedOut = false;
        idleDisconnected = false;
        return deliberate;
    }

    public void initScreen(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
        screenHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
        scaledWidth = Math.min(screenWidth, screenHeight * 1280 / 720);
        scaledHeight = Math.min(screenHeight, screenWidth * 720 / 1280);
    }

    /** Reads the network type that LOGIN reports. */
    public void initServices(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        networkType = info == null ? "" : info.getTypeName();
    }

    public void setHandler(Handler handler) {
        currentHandler = handler;
    }

    /** Shrinks a button while it is held. */
    public void playPressAnimation(Activity activity, View view) {
        scaleButton(view, 1f, 0.9f);
    }

    public void playReleaseAnimation(Activity activity, View view) {
        scaleButton(view, 0.9f, 1f);
    }

    private void scaleButton(View view, float from, float to) {
        ScaleAnimation animation = new ScaleAnimation(from, to, from, to, view.getWidth() / 2f, view.getHeight() / 2f);
        animation.setDuration(100);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /** Position of a view on the screen. */
    public int getScreenX(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[0];
    }

    public int getScreenY(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }
}
