package com.renlatia.tonkpro;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import standin.GameServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for the app under Robolectric: the game server stand-in, the permissions a
 * device grants, and an activity stack that creates each screen the app starts and brings the one
 * below back when the top one finishes. Time runs on the main looper's clock together with the
 * wall clock, so socket replies and posted steps both arrive.
 */
public class Host {
    public static GameServer server;

    static {
        // This machine reaches no other host: addresses off it go to a closed local port and fail
        // at once, as on a device without a network, instead of being looked up.
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", "9");
        }
        System.setProperty("http.nonProxyHosts", "127.0.0.1|localhost");
    }
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public final List<String> opened = new ArrayList<>();
    /** Intents for other apps (share, store, browser), which a device would hand on. */
    public final List<Intent> external = new ArrayList<>();
    /** Whether the app is the one in front of the user, as the task list reports it. */
    public boolean foreground = true;

    /** A fresh app state and server record, the stand-in running, and the launcher activity built. */
    public static Host launch(Intent intent) throws Exception {
        return launch(intent, true);
    }

    private static boolean prepared;

    private static Host current;

    /** A fresh app state and the stand-in back to its reply table, ready to be told more. */
    public static GameServer prepare() throws Exception {
        if (current != null) {
            current.end();
            current = null;
        }
        resetStatics();
        if (server == null) {
            server = new GameServer();
            server.start();
        }
        server.reset();
        prepared = true;
        return server;
    }

    /** The stand-in's login reply with one field of its data changed. */
    public static void loginReplyWith(String field, Object value) throws Exception {
        org.json.JSONArray login = new org.json.JSONArray(server.replies("LOGIN"));
        login.getJSONObject(0).getJSONObject("data").put(field, value);
        server.reply("LOGIN", login);
    }

    /** A user who logged in as a guest before. */
    public static void storedGuest() throws Exception {
        prepare();
        com.renlatia.Helper.PreferenceManager.setLoginType("guest");
        com.renlatia.Helper.PreferenceManager.setId("u1001");
    }

    public static Host launch(Intent intent, boolean grantPhoneState) throws Exception {
        if (!prepared) {
            prepare();
        }
        prepared = false;
        if (Boolean.getBoolean("tonk.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        Application app = RuntimeEnvironment.getApplication();
        if (grantPhoneState) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        }
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("3082")};
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        Host host = new Host();
        current = host;
        host.reportTasks(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        host.open(intent == null ? new Intent(app, GameMainScreen.class) : intent);
        return host;
    }

    public static Host launch() throws Exception {
        return launch(null);
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
            }
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!stack.isEmpty()) {
            top().getClass();
            stack.get(stack.size() - 1).pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.add(controller);
        opened.add(type.getSimpleName());
        controller.setup();
    }

    /** A guest who logged in and has the lobby in front, the magic box asked for. */
    public static Host lobby() throws Exception {
        return lobby(R.id.btn_guest);
    }

    /** Logged in with the given login button (guest or Facebook), the lobby in front. */
    public static Host lobby(int loginButton) throws Exception {
        Host host = launch();
        if (!host.await(() -> host.top() instanceof GameMainScreen
                && host.view(R.id.const_loginbtn).getVisibility() == View.VISIBLE, 10000)) {
            throw new AssertionError("no login buttons");
        }
        host.tap(loginButton);
        if (!host.await(() -> host.opened.contains("HomeScreen"), 8000) || host.awaitSent("MB", 5000) == null) {
            throw new AssertionError("no lobby");
        }
        host.run(300);
        return host;
    }

    /** The process ends: every screen goes, with the timers its fields hold. */
    void end() throws Exception {
        for (ActivityController<? extends Activity> controller : stack) {
            Activity activity = controller.get();
            for (Class<?> type = activity.getClass(); type != Activity.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (Timer.class.isAssignableFrom(field.getType()) && !Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        Timer timer = (Timer) field.get(activity);
                        if (timer != null) {
                            timer.cancel();
                        }
                    }
                }
            }
        }
        stack.clear();
    }

    /** A card of the lobby's bet list. */
    public View betCard(int position) throws Exception {
        android.support.v7.widget.RecyclerView list = view(R.id.recycler_view);
        await(() -> list.getChildCount() > position, 3000);
        return list.getChildAt(position);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the app for about this long. */
    public void run(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Runs the app until the condition holds; false if it did not within the time. The time is
     * stretched threefold for a busy machine, which only slows a failing run.
     */
    public boolean await(BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + 3 * millis;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return condition.getAsBoolean();
    }

    public boolean awaitScreen(Class<? extends Activity> type, long millis) throws Exception {
        return await(() -> type.isInstance(top()), millis);
    }

    /** Waits for the stand-in to receive an event; null if it did not. */
    public JSONObject awaitSent(String en, long millis) throws Exception {
        int before = 0;
        await(() -> !server.received(en).isEmpty(), millis);
        List<JSONObject> events = server.received(en);
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }

    private void step() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        reportTasks(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                open(next);
            } else {
                external.add(next);
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                ActivityController<? extends Activity> finished = stack.remove(i);
                finished.pause().stop().destroy();
                if (i == stack.size() && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).resume();
                }
            }
        }
        Thread.sleep(5);
    }

    private void reportTasks(Application app) {
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // as on a device, the app sees only its own tasks, in front or not
        task.topActivity = top() != null ? top().getComponentName() : new ComponentName(app, GameMainScreen.class);
        shadowOf(manager).setTasks(Collections.singletonList(task));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[]{app.getPackageName()});
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(manager).setProcesses(Collections.singletonList(process));
    }

    /** A press and release inside the view, as a finger does, after the screens' 1-2 s guards. */
    public void tap(View view) throws Exception {
        press(view);
        step();
    }

    /** The same press and release, with nothing run after it yet. */
    public void press(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        touch(view);
    }

    /** Two taps in quick succession. */
    public void doubleTap(View view) throws Exception {
        press(view);
        touch(view);
        step();
    }

    private void touch(View view) {
        if (shadowOf(view).getOnTouchListener() != null) {
            long now = SystemClock.uptimeMillis();
            float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        } else {
            view.performClick();
        }
    }

    public void tap(int id) throws Exception {
        tap(view(id));
    }

    public <T extends View> T view(int id) {
        return top().findViewById(id);
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The texts a person sees on the screen in front and on its open dialog. */
    public String texts() {
        StringBuilder out = new StringBuilder();
        if (top() != null) {
            collect(top().getWindow().getDecorView(), out);
        }
        Dialog dialog = dialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            out.append("[dialog]");
            collect(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" | ").append(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The app keeps its state in statics; each run starts from a new process's state. */
    static void resetStatics() throws Exception {
        unnamed.SocketManager.disconnectSocket();
        unnamed.SocketManager.socket = null;
        unnamed.SocketManager.activity = null;
        unnamed.SocketManager.socketUrl = unnamed.SocketManager.serverUrl;
        for (Timer timer : new Timer[]{unnamed.GameConfig.pingTimer, unnamed.GameConfig.inactivityTimer}) {
            if (timer != null) {
                timer.cancel();
            }
        }
        unnamed.GameConfig config = unnamed.GameConfig.getInstance();
        java.lang.reflect.Constructor<unnamed.GameConfig> fresh = unnamed.GameConfig.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        unnamed.GameConfig clean = fresh.newInstance();
        for (Field field : unnamed.GameConfig.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                field.set(config, field.get(clean));
            }
        }
        String[] classes = {"unnamed.GameConfig", "unnamed.SoundManager", "unnamed.MusicPlayer", "unnamed.SocialLogin",
                "unnamed.SessionToken", "unnamed.AdManager", "com.renlatia.Helper.PreferenceManager"};
        for (String name : classes) {
            nullStatics(Class.forName(name));
        }
        for (Class<?> screen : new Class<?>[]{GameMainScreen.class, HomeScreen.class, GamePlaying.class, EverydayBonus.class,
                GameRules.class, GameSetting.class, InviteFriendsPlaying.class, PlayingChatScreen.class, UserProfile.class,
                SocialHub.class, SuperStore.class, Champion.class, WeeklyChampion.class, GameLevelUp.class, GameFeedback.class,
                GameUsersLeaderboard.class, UserAvatar.class}) {
            nullStatics(screen);
        }
        unnamed.GameConfig.betValuesData = "";
    }

    private static void nullStatics(Class<?> type) throws Exception {
        for (Field field : type.getDeclaredFields()) {
            int mod = field.getModifiers();
            if (Modifier.isStatic(mod) && !Modifier.isFinal(mod)) {
                field.setAccessible(true);
                Class<?> t = field.getType();
                if (t == boolean.class) {
                    field.setBoolean(null, false);
                } else if (!t.isPrimitive() && ((field.getName().equals("instance") && type != unnamed.GameConfig.class) || Handler.class.isAssignableFrom(t)
                        || Dialog.class.isAssignableFrom(t) || field.getName().equals("player") || field.getName().equals("current")
                        || field.getName().equals("listener"))) {
                    field.set(null, null);
                }
            }
        }
    }
}
