package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.renlatia.Helper.PreferenceManager;
import com.renlatia.tonkpro.GameMainScreen;
import com.renlatia.tonkpro.GamePlaying;
import com.renlatia.tonkpro.HomeScreen;
import com.renlatia.tonkpro.NoConnecting;
import com.renlatia.tonkpro.R;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * The game server connection: a WebSocket carrying {"en": name, "data": {...}} text frames. Each
 * server event is posted to the Handler of the screen in front as Message{what, obj = raw JSON};
 * table events that come before the table screen can take them wait in pendingMessages.
 */
public class SocketManager {
    public static String serverUrl = PreferenceManager.appContext.getString(R.string.server_url);
    public static String socketUrl = serverUrl;
    /** The client of the current connection; it stays set once a connection has been made. */
    public static WebSocketClient socket;
    public static Activity activity;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Server event name to Message.what; the table events are those GamePlaying replays. */
    static final Map<String, Integer> EVENTS = new HashMap<>();

    static {
        String[] names = {"ENV", "LOGIN", "BVL", "PING", "JT", "UB", "MNT", "POPUP", "IUT", "WW", "LP", "DBINFO", "DB",
                "DUAR", "UP", "PC", "BS", "MB", "CMB", "LB", "UI", "GPIP", "UUA", "UUP", "FEEDBACK", "RR", "TUIL",
                "TC", "SMILEY", "WINNER", "KNOCK", "JU", "RU", "SRT", "CBV", "TDUC", "TUT", "PUC", "LUFT", "WAIT",
                "CCFP", "CCFOP", "THCOD", "UTO", "TCFSP", "CTUT", "PLAY", "IDLE"};
        int[] codes = {1001, 1004, 3002, 1024, 1008, 1020, 3014, 1027, 1041, 1042, 1044, 1048, 1049,
                1050, 1052, 3003, 3003, 3004, 3005, 3008, 3009, 3010, 3011, 3012, 3013, 3016, 1040,
                1045, 1051, 1037, 1038, 1009, 1029, 1010, 1011, 1012, 1019, 1026, 1028, 1030,
                1031, 1032, 1033, 1034, 1035, 1036, 1007, 1018};
        for (int i = 0; i < names.length; i++) {
            EVENTS.put(names[i], codes[i]);
        }
    }

    private static final String TABLE_EVENTS = ",WINNER,KNOCK,JU,RU,SRT,CBV,TDUC,TUT,PUC,LUFT,WAIT,CCFP,CCFOP,THCOD,UTO,TCFSP,CTUT,TC,SMILEY,";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isReconnecting() {
        return GameConfig.isReconnectionInProgress();
    }

    /**
     * Opens the socket to socketUrl. 1000 is posted when it is up; a reconnect outside the login
     * screen logs in again by itself, and the screens offer to rejoin on the login reply.
     */
    public static synchronized void connect(boolean retry, Activity caller) {
        if (caller != null) {
            activity = caller;
        }
        try {
            socket = new WebSocketClient(new URI(socketUrl)) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                    boolean relogin = isReconnecting() && GameMainScreen.eventHandler == null;
                    GameConfig.setReconnectionInProgress(false);
                    post(1000, null);
                    if (relogin) {
                        GameConfig.getInstance().checkReconnect = true;
                        GameMessages.sendEnv();
                        GameMessages.sendLogin();
                    }
                }

                @Override
                public void onMessage(String message) {
                    receive(message);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    final WebSocketClient closed = this;
                    // Judged on the main thread, where a disconnect and the connect that replaces
                    // it run in one step, so the old socket's close is never taken for a loss.
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (closed == socket) {
                                lost();
                            }
                        }
                    });
                }

                @Override
                public void onError(Exception ex) {
                    GameConfig.log("socket error " + ex);
                }
            };
            socket.connect();
        } catch (Exception e) {
            e.printStackTrace();
            post(1005, null);
        }
    }

    public static synchronized void disconnectSocket() {
        if (socket != null) {
            socket.close();
        }
    }

    /** Records the screen in front; a socket that is down is opened again. */
    public static void resumeConnection(Activity current) {
        activity = current;
        if (socket != null && socket.isClosed() && !isReconnecting() && GameMainScreen.eventHandler == null) {
            GameConfig.setReconnectionInProgress(true);
            connect(true, current);
        }
    }

    public static String decrypt(String text) throws Exception {
        Context context = PreferenceManager.appContext;
        byte[] plain = AesCipher.decrypt(context.getString(R.string.aes_iv).getBytes("UTF-8"),
                context.getString(R.string.aes_key).getBytes("UTF-8"), Base64.decode(text, Base64.DEFAULT));
        return new String(plain, "UTF-8");
    }

    public static void sendEvent(JSONObject event) {
        GameConfig.log("send " + event);
        if (socket != null && socket.isOpen()) {
            socket.send(event.toString());
        }
    }

    /**
     * A connection that closed without being asked to: reconnect, or show NoConnecting. A
     * reconnect that fails ends on NoConnecting too, whose try-again connects.
     */
    private static void lost() {
        if (GameConfig.takeDeliberateDisconnect()) {
            return;
        }
        boolean retried = isReconnecting();
        GameConfig.setReconnectionInProgress(false);
        post(1005, null);
        Activity current = activity;
        if (current == null) {
            return;
        }
        if (!retried && isNetworkAvailable(current)) {
            GameConfig.setReconnectionInProgress(true);
            connect(true, current);
        } else {
            current.startActivity(new Intent(current, NoConnecting.class));
        }
    }

    static void receive(final String raw) {
        try {
            JSONObject event = new JSONObject(raw);
            String en = event.getString("en");
            JSONObject data = event.optJSONObject("data");
            if (!event.optBoolean("err") && data != null) {
                store(en, data);
            }
            if (en.equals("RECONNECT")) {
                post(1014, 1013, null);
                return;
            }
            final Integer what = EVENTS.get(en);
            if (what == null) {
                return;
            }
            final boolean tableEvent = TABLE_EVENTS.contains("," + en + ",");
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (en.equals("MNT") && HomeScreen.handler != null) {
                        // The lobby counts maintenance down, also for the table over it.
                        HomeScreen.handler.sendMessage(Message.obtain(HomeScreen.handler, what, raw));
                    } else if (!tableEvent) {
                        deliver(what, 0, raw);
                    } else if (GamePlaying.uiHandler == null) {
                        GameConfig.getInstance().pendingMessages.add(raw);
                    } else {
                        // The table keeps playing while a screen such as the chat is over it.
                        GamePlaying.uiHandler.sendMessage(Message.obtain(GamePlaying.uiHandler, what, raw));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Keeps what no screen writes itself: the user's data and the server's settings. */
    private static void store(String en, JSONObject data) {
        GameConfig config = GameConfig.getInstance();
        if (en.equals("LOGIN")) {
            PreferenceManager.setId(data.optString("_id", PreferenceManager.getId()));
            config.myUserId = PreferenceManager.getId();
            PreferenceManager.setChips(data.optLong("chips", PreferenceManager.getChips()));
            PreferenceManager.setLevel(data.optInt("level", PreferenceManager.getLevel()));
            PreferenceManager.setLevelProgress(data.optInt("l_p", PreferenceManager.getLevelProgress()));
            PreferenceManager.setFirstTime(data.optInt("first_time", PreferenceManager.getFirstTime()));
            PreferenceManager.setReferenceCode(data.optString("referral_code", PreferenceManager.getReferenceCode()));
            if (data.has("un")) {
                PreferenceManager.setUserName(data.optString("un"));
            }
            if (data.has("pp")) {
                PreferenceManager.setUserPicture(data.optString("pp"));
            }
            config.inviteBonus = data.optLong("invite_bonus");
            config.maintenanceStartAfter = data.optInt("maintenance_start_after");
            config.maxPingCount = data.optInt("max_ping", config.maxPingCount);
            config.missedTurnLimit = data.optInt("missed_turn_limit", config.missedTurnLimit);
            config.chipsReward = data.optLong("chips_reward", config.chipsReward);
            config.baseUrl = data.optString("base_url", config.baseUrl);
            config.termsUrl = data.optString("terms_url", config.termsUrl);
            GameConfig.rejoinOnStart = data.optBoolean("reconnect") && !config.checkReconnect;
        } else if (en.equals("UB") && data.has("new_balance")) {
            PreferenceManager.setChips(data.optLong("new_balance"));
        } else if (en.equals("LU")) {
            PreferenceManager.setLevel(data.optInt("level", PreferenceManager.getLevel()));
            config.chips = data.optLong("chips");
            config.showLevelUp = true;
        }
    }

    static void post(int what, Object obj) {
        post(what, 0, obj);
    }

    /** Posted to the main thread, so the screen in front when it runs gets it. */
    private static void post(final int what, final int arg1, final Object obj) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                deliver(what, arg1, obj);
            }
        });
    }

    private static void deliver(int what, int arg1, Object obj) {
        Handler handler = GameConfig.getInstance().currentHandler;
        if (handler != null) {
            Message message = Message.obtain(handler, what, obj);
            message.arg1 = arg1;
            handler.sendMessage(message);
        }
    }
}
