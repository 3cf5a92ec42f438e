/*
 * An Application subclass that installs MultiDex, opens one private SharedPreferences file in
 * onCreate, and exposes static getters and setters over it, plus number, name and URL formatting
 * helpers. The static prefs field stays null until onCreate runs, so every preference accessor
 * needs the application to have been created first. Lifecycle callbacks registered in onCreate do
 * three things: they send screens opened without a socket back to GameMainScreen and end the
 * process, cancel notifications when an activity is destroyed, and start or pause background
 * music. For music they check foreground state, screen state, the video-ad flag and which game
 * handlers are currently non-null.
 */
package com.renlatia.Helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Process;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.facebook.FacebookActivity;
import com.renlatia.tonkpro.Alimentation;
import com.renlatia.tonkpro.EverydayBonus;
import com.renlatia.tonkpro.GameMainScreen;
import com.renlatia.tonkpro.GamePlaying;
import com.renlatia.tonkpro.NoConnecting;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import unnamed.GameConfig;
import unnamed.MusicPlayer;
import unnamed.SocketManager;

public class PreferenceManager extends MultiDexApplication {
    /**
     * Connection timeout in milliseconds (5000), read through getTimeoutMillis; it is public and
     * mutable, so any caller can change it for all others.
     */
    public static int timeoutMillis = 5 * 1000;
    public static boolean enabled = true;

    /**
     * Assigned in onCreate; any getter or setter below throws NullPointerException if called
     * before that.
     */
    static SharedPreferences prefs;
    /**
     * Fetched once at class load and shared; supplies baseUrl for toAbsoluteUrl and the
     * videoAdShowing flag that blocks music playback.
     */
    static GameConfig settings = GameConfig.getInstance();

    public static Context appContext;
    /**
     * Held in memory only through setFlag and getFlag; unlike the preference values it is not
     * persisted and starts as false in each new process.
     */
    private static boolean flag = false;
    private static int maxAttempts = 5;

    /**
     * DecimalFormat uses US symbols, so Double.valueOf can parse the result in any locale. For
     * example, 1.234567 becomes 1.23.
     */
    public static double roundTwoDecimals(double value) {
        // The pattern has no grouping separator and drops trailing zeros, so 12345.678 formats as
        // "12345.68" and 2.50 as "2.5", both parseable by Double.valueOf.
        return Double.valueOf(new DecimalFormat("###.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value));
    }

    public static void setFirstTime(int i) {
        // Each setter uses commit(), which writes to disk synchronously on the calling thread; the
        // boolean success result is ignored.
        prefs.edit().putInt("FIRST_TIME", i).commit();
    }

    public static void setChips(long chips) {
        prefs.edit().putLong("CHIPS", chips).commit();
    }

    public static void setId(String str) {
        prefs.edit().putString("ID", str).commit();
    }

    public static void setFlag(boolean enabled) {
        flag = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Scales to the largest unit the value reaches: T from 10^12, B from 10^9, M from 10^6.
     * Anything smaller, including every negative value, gets plain grouping, e.g. 999999 gives
     * "999,999" and -5000000 gives "-5,000,000".
     */
    public static String formatCompact(long value) {
        double d;
        String str;
        try {
            if (value >= 1000000000000L) {
                double amount = (double) value;
                Double.isNaN(amount);
                d = amount / 1.0E12d;
                str = "T";
            } else if (value >= 1000000000) {
                double amount = (double) value;
                Double.isNaN(amount);
                d = amount / 1.0E9d;
                str = "B";
            } else if (value >= 1000000) {
                double amount = (double) value;
                Double.isNaN(amount);
                d = amount / 1000000.0d;
                str = "M";
            } else {
                return formatWithGrouping(String.valueOf(value));
            }
            // A whole-number d keeps its Double.toString form: 2000000 gives d = 2.0 and prints
            // "2.0 M". Otherwise d is rounded: 1234567 gives 1.234567 and prints "1.23 M", and
            // 1500000 prints "1.5 M".
            return d * 10.0d % 10.0d == 0.0d ? (d * 10.0d / 10.0d) + " " + str : roundTwoDecimals(d) + " " + str;
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception the unscaled decimal digits are returned without grouping or unit.
            return String.valueOf(value);
        }
    }

    public static void setLevel(int i) {
        prefs.edit().putInt("LEVEL", i).commit();
    }

    public static void setUserName(String str) {
        prefs.edit().putString("USER_NAME", str).commit();
    }

    public static void setVibrate(boolean enabled) {
        prefs.edit().putBoolean("VIBRATE", enabled).commit();
    }

    public static boolean getFlag() {
        return flag;
    }

    public static int getMaxAttempts() {
        return maxAttempts;
    }

    public static void setLevelProgress(int i) {
        prefs.edit().putInt("LEVEL_PROGRESS", i).commit();
    }

    public static void setUserEmail(String str) {
        prefs.edit().putString("USER_EMAIL", str).commit();
    }

    public static void setSound(boolean enabled) {
        prefs.edit().putBoolean("SOUND", enabled).commit();
    }

    public static int getTimeoutMillis() {
        return timeoutMillis;
    }

    public static void setAccessToken(String str) {
        prefs.edit().putString("ACCESS_TOKEN", str).commit();
    }

    public static void setMusic(boolean enabled) {
        prefs.edit().putBoolean("MUSIC", enabled).commit();
        GameConfig.log("<<<<<<<<<  onActivityResumed.......! set ");
        // The new setting is applied to playback at once only while GameMainScreen.eventHandler is
        // null; otherwise it takes effect through the resume callback.
        if (GameMainScreen.eventHandler == null) {
            updateBackgroundMusic();
        }
    }

    public static String getId() {
        // String getters return "" when the key has never been written.
        return prefs.getString("ID", "");
    }

    public static void setUserLanguage(String str) {
        prefs.edit().putString("USER_LANGUAGE", str).commit();
    }

    public static void setPushNotification(boolean enabled) {
        prefs.edit().putBoolean("PUSH_NOTI", enabled).commit();
    }

    public static String getUserName() {
        return prefs.getString("USER_NAME", "");
    }

    public static void setLoginType(String str) {
        prefs.edit().putString("LOGIN_TYPE", str).commit();
    }

    public static String getUserEmail() {
        return prefs.getString("USER_EMAIL", "");
    }

    public static void setFbId(String str) {
        prefs.edit().putString("FB_ID", str).commit();
    }

    public static String getAccessToken() {
        return prefs.getString("ACCESS_TOKEN", "");
    }

    public static void setUserPicture(String str) {
        prefs.edit().putString("USER_PICTURE", str).commit();
    }

    public static String getUserLanguage() {
        return prefs.getString("USER_LANGUAGE", "");
    }

    public static void setDeviceId(String str) {
        prefs.edit().putString("DEVICE_ID", str).commit();
    }

    public static String getLoginType() {
        return prefs.getString("LOGIN_TYPE", "");
    }

    /**
     * Stored under "DeviceId", a different key from "DEVICE_ID" in setDeviceId, so the two values
     * are independent; getDeviceIdLegacy and getDeviceIdToken read them respectively.
     */
    public static void setDeviceIdLegacy(String str) {
        prefs.edit().putString("DeviceId", str).commit();
    }

    public static String getFbId() {
        return prefs.getString("FB_ID", "");
    }

    public static void setReferenceCode(String str) {
        prefs.edit().putString("REFERENCE_CODE", str).commit();
    }

    public static String getUserPicture() {
        return prefs.getString("USER_PICTURE", "");
    }

    public static String formatWithGrouping(String str) {
        try {
            // Long.valueOf accepts only whole numbers, so "1234567" becomes "1,234,567", while
            // "12.5" or null throw and the input comes back unchanged.
            return NumberFormat.getNumberInstance(Locale.US).format(Long.valueOf(str));
        } catch (Exception e) {
            e.printStackTrace();
            return str;
        }
    }

    public static String getDeviceIdToken() {
        return prefs.getString("DEVICE_ID", "");
    }

    public static String toAbsoluteUrl(String str) {
        // Any string containing "http" anywhere is kept as is; others are appended to baseUrl with
        // no separator added, so "img/a.png" becomes baseUrl + "img/a.png".
        return str.contains("http") ? str : settings.baseUrl + str;
    }

    public static String getDeviceIdLegacy() {
        return prefs.getString("DeviceId", "");
    }

    public static String firstWord(String str) {
        // Leading whitespace yields an empty first element, so " Jane Doe" returns ""; both
        // branches return split[0].
        String[] split = str.split("\\s+");
        String first = split[0];
        return split.length >= 2 ? split[0] : first;
    }

    public static String shortName(String str) {
        String result;
        String[] split = str.split("\\s+");
        String first = split[0];
        if (split.length >= 2) {
            // "Jane Mary Doe" becomes "Jane M.", keeping only the first letter of the second word;
            // a single word such as "Jane" is returned unchanged.
            result = split[0] + " " + split[1].charAt(0) + ".";
        } else {
            result = first;
        }
        return result;
    }

    public static boolean getVibrate() {
        // Boolean settings default to true when unset, while the numeric values below default to
        // 0.
        return prefs.getBoolean("VIBRATE", true);
    }

    public static boolean getSound() {
        return prefs.getBoolean("SOUND", true);
    }

    public static boolean getMusic() {
        return prefs.getBoolean("MUSIC", true);
    }

    public static boolean getPushNotification() {
        return prefs.getBoolean("PUSH_NOTI", true);
    }

    public static long getChips() {
        return prefs.getLong("CHIPS", 0);
    }

    public static int getFirstTime() {
        return prefs.getInt("FIRST_TIME", 0);
    }

    public static int getLevel() {
        return prefs.getInt("LEVEL", 0);
    }

    public static int getLevelProgress() {
        return prefs.getInt("LEVEL_PROGRESS", 0);
    }

    public static String getReferenceCode() {
        return prefs.getString("REFERENCE_CODE", "");
    }

    private void ensureResources() {
        // With no resources the app cannot run, so it kills its own process instead.
        if (getResources() == null) {
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * Returns false on any exception, as well as when the ActivityManager or its list is missing.
     */
    private boolean isAppInForeground() {
        boolean foreground = false;
        List<ActivityManager.RunningAppProcessInfo> list;
        try {
            ActivityManager activityManager = (ActivityManager) getSystemService("activity");
            // API 21 itself takes the getRunningTasks branch; only newer versions scan running
            // processes for a foreground entry listing this package.
            if (Build.VERSION.SDK_INT > 21) {
                if (activityManager != null) {
                    list = activityManager.getRunningAppProcesses();
                } else {
                    list = null;
                }
                foreground = false;
                if (list != null) {
                    for (ActivityManager.RunningAppProcessInfo info : list) {
                        // 100 is IMPORTANCE_FOREGROUND
                        if (info.importance == 100) {
                            for (String pkg : info.pkgList) {
                                if (pkg.equals(getPackageName())) {
                                    foreground = true;
                                }
                            }
                        }
                    }
                }
            } else {
                List<ActivityManager.RunningTaskInfo> tasks = null;
                if (activityManager != null) {
                    tasks = activityManager.getRunningTasks(1);
                }
                // Only the single top task is examined; an empty list makes get(0) throw, which
                // the catch turns into false.
                ComponentName componentName = tasks != null ? tasks.get(0).topActivity : null;
                if (componentName != null && componentName.getPackageName().equals(getPackageName())) {
                    foreground = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return foreground;
    }

    /**
     * Playback also stays off while settings.videoAdShowing is set, even with music enabled.
     */
    private static void updateBackgroundMusic() {
        if (getMusic()) {
            if (!settings.videoAdShowing) {
                MusicPlayer.playMusic(SocketManager.activity);
            }
        } else {
            MusicPlayer.pauseMusic();
        }
    }

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Runs after super.attachBaseContext so the base context exists before MultiDex loads
        // secondary dex files.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before prefs and appContext are set, so a process without resources ends before any
        // state is initialised.
        ensureResources();
        appContext = getApplicationContext();
        // Mode 0 is MODE_PRIVATE; this assignment is what makes every static preference accessor
        // usable.
        prefs = getSharedPreferences("TonkProPreference", 0);
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                // Without a live connection, any other screen restarts the app from the main screen
                if (!(activity instanceof GameMainScreen) && !(activity instanceof FacebookActivity)
                        && !(activity instanceof NoConnecting) && !(activity instanceof Alimentation) && SocketManager.socket == null) {
                    Intent intent = new Intent(activity, GameMainScreen.class);
                    intent.addFlags(335577088);
                    // The main-screen intent is issued from the application context first, then
                    // the process is killed and System.exit ends the VM.
                    PreferenceManager.this.startActivity(intent);
                    Process.killProcess(Process.myPid());
                    System.exit(0);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                NotificationManager notificationManager = (NotificationManager) PreferenceManager.this.getSystemService("notification");
                if (notificationManager != null) {
                    // Runs whenever any activity is destroyed, not just the last one, so all of
                    // the app's notifications are cleared each time.
                    notificationManager.cancelAll();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                GameConfig.log("<<<<<< onActivityPaused " + PreferenceManager.this.isAppInForeground());
                final PowerManager powerManager = (PowerManager) PreferenceManager.this.getSystemService("power");
                if (PreferenceManager.getMusic()) {
                    // The Handler is created on the thread running the callback, and the check
                    // runs 200 ms after the pause, so the foreground and screen state reflect
                    // whatever follows it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The condition reduces to: pause when the app is not in the
                            // foreground, or when it is but the screen is off. Being in the
                            // foreground with the screen on leaves music playing.
                            if ((!PreferenceManager.this.isAppInForeground() && powerManager != null && powerManager.isScreenOn()) || ((PreferenceManager.this.isAppInForeground() && powerManager != null && !powerManager.isScreenOn()) || !PreferenceManager.this.isAppInForeground())) {
                                MusicPlayer.pauseMusic();
                            }
                        }
                    }, 200);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                GameConfig.log("<<<<<< onActivityResumed " + PreferenceManager.this.isAppInForeground());
                // Playback starts only with music enabled, no main-screen event handler, no video
                // ad, and a resumed screen that is neither EverydayBonus nor GamePlaying.
                if (PreferenceManager.getMusic() && GameMainScreen.eventHandler == null && !(activity instanceof EverydayBonus) && !(activity instanceof GamePlaying) && !PreferenceManager.settings.videoAdShowing) {
                    MusicPlayer.playMusic(SocketManager.activity);
                }
                // This check runs after the play step, so pausing wins. Resuming GameMainScreen
                // with a null eventHandler first starts music and then pauses it at once.
                if (GamePlaying.uiHandler != null || GameMainScreen.eventHandler != null || (activity instanceof GameMainScreen) || (activity instanceof EverydayBonus)) {
                    MusicPlayer.pauseMusic();
                }
            }

            // The save-state, start and stop callbacks are left empty; only create, destroy, pause
            // and resume have effects.
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }
        });
    }
}
