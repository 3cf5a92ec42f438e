/*
 * Builds the JSON events the client sends over the game socket and hands each one to
 * SocketManager.sendEvent. Every method wraps its payload as an object with the event name under
 * "en" and a nested "data" object. Most methods fill "data" with the stored user id from
 * PreferenceManager plus their arguments. Every method catches any exception and only prints its
 * stack trace, so callers get no sign of a failed build or send. The GameConfig singleton in
 * gameState is read by sendLogin and written by sendEnv.
 */
package unnamed;

import com.renlatia.Helper.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameMessages {

    /**
     * Captured once when the class is first loaded, so it keeps whatever GameConfig.getInstance()
     * returned at that time.
     */
    private static GameConfig gameState = GameConfig.getInstance();

    /**
     * Sends LOGIN with the stored profile, access token, login type and device ids, plus the
     * network type and app version from gameState. The device type is always "android".
     */
    public static void sendLogin(){

        // just for debugging purposes
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        for(int i=0; i< elements.length; i++){
            GameConfig.log("_Disconnected signup ::::::::" + i + " : " + elements[i].toString());
        }

        try {
            JSONObject event = new JSONObject();
            JSONObject data = new JSONObject();

            // Android's JSONObject.put removes a key whose value is null, so a preference that
            // returns null leaves that key out of the payload instead of sending null.
            data.put("un", PreferenceManager.getUserName());
            data.put("ue", PreferenceManager.getUserEmail());
            data.put("lc", PreferenceManager.getUserLanguage());
            data.put("oft", PreferenceManager.getAccessToken());
            data.put("ult", PreferenceManager.getLoginType());
            data.put("fid", PreferenceManager.getFbId());
            data.put("pp", PreferenceManager.getUserPicture());
            data.put("det", "android");
            data.put("dids", PreferenceManager.getDeviceIdToken());
            data.put("net", gameState.networkType);
            data.put("av", gameState.versionName);
            data.put("macid", PreferenceManager.getDeviceIdLegacy());

            event.put("en","LOGIN");
            event.put("data", data);

            SocketManager.sendEvent(event);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Asks for the user's data after a good login. The server answers with the bet list (BVL),
     * which opens the lobby.
     */
    public static void sendUserInfo(){
        try{
            JSONObject event = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("uid",PreferenceManager.getId());
            event.put("en","UD");
            event.put("data",data);
            SocketManager.sendEvent(event);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Asks for the lobby's bet tables; the reply is BVL.
     */
    public static void sendBetValueList(){
        try{
            JSONObject event = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("uid",PreferenceManager.getId());
            event.put("en","BVL");
            event.put("data",data);
            SocketManager.sendEvent(event);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends only the seat number. Unlike most events here, the payload has no user id.
     */
    public static void sendKnock(int seat){
        try{
            JSONObject event = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("seat",seat);
            event.put("en","KNOCK");
            event.put("data", data);
            SocketManager.sendEvent(event);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends a table chat line tagged with the sender's stored id and name, plus the caller's seat
     * index and text.
     */
    public static void sendChat(int seatIndex, String message){
        try{
            JSONObject event = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("uid",PreferenceManager.getId());
            data.put("seat",seatIndex);
            data.put("un",PreferenceManager.getUserName());
            data.put("msg",message);
            event.put("en","TC");
            event.put("data",data);
            SocketManager.sendEvent(event);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Generic sender for any event name whose payload is just the current user's id.
     * sendEventForUser is the variant that takes the id from the caller.
     */
    public static void sendEvent(String en){
        try{
            JSONObject event = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("uid",PreferenceManager.getId());
            event.put("en",en);
            event.put("data",data);
            SocketManager.sendEvent(event);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Requests a game with the given mode and bet value. bv goes into the JSON as a long number.
     */
    public static void sendPlay(String mode, long bv){
        try{
            JSONObject event = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("uid",PreferenceManager.getId());
            data.put("bv", bv);
            data.put("mode", mode);
            event.put("en","PLAY");
            event.put("data", data);
            SocketManager.sendEvent(event);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same payload as sendPlay, plus the table id under tblid.
     */
    public static void sendAifp(String mode, long bv, String tblid){
        try{
            JSONObject event = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("uid",PreferenceManager.getId());
            data.put("bv", bv);
            data.put("tblid",tblid);
            data.put("mode", mode);
            event.put("en","AIFP");
            event.put("data", data);
            SocketManager.sendEvent(event);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Like sendEvent, but the uid comes from the caller, so the event can name a user other than
     * the stored one.
     */
    public static void sendEventForUser(String en, String uid){
        try{
            JSONObject event = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("uid",uid);
            event.put("en",en);
            event.put("data", data);
            SocketManager.sendEvent(event);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends an invitation from the stored user (fromUid) to the given uid (toUid) for a mode and
     * table. The payload has no plain uid key.
     */
    public static void sendInvite(String uid, String mode, String tblId){
        try{
            JSONObject event = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("fromUid",PreferenceManager.getId());
            data.put("toUid",uid);
            data.put("mode",mode);
            data.put("tblid",tblId);
            event.put("en","IUT");
            event.put("data", data);
            SocketManager.sendEvent(event);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reports a store purchase with the raw purchase data and its signature taken from purchase. A
     * null purchase throws inside the try, so nothing is sent and only a stack trace is printed.
     */
    public static void sendPurchase(String type, String orderId, String itemId, PurchaseInfo purchase ){
        try{
            JSONObject event = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("uid",PreferenceManager.getId());
            data.put("store_type",type);
            data.put("pack_id",itemId);
            data.put("order_id", orderId);
            data.put("det", "android");
            data.put("purchase_data", purchase.getPurchaseData());
            data.put("sign", purchase.getSignature());
            event.put("en","UP");
            event.put("data", data);
            SocketManager.sendEvent(event);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The whole friends array goes under the single key fid in one event.
     */
    public static void sendFriendBatch(JSONArray friends){
        try{
            JSONObject event = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("uid",PreferenceManager.getId());
            data.put("fid", friends);
            event.put("en","SFBB");
            event.put("data", data);
            SocketManager.sendEvent(event);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends a card array with the seat index si. No user id is added.
     */
    public static void sendCardSeat(JSONArray cards, int si){
        try{
            JSONObject event = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("card",cards);
            data.put("si", si);
            event.put("en","TCFSP");
            event.put("data", data);
            SocketManager.sendEvent(event);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Marks envSent on the shared GameConfig before building the event, so the flag stays true
     * even when a later step throws.
     */
    public static void sendEnv(){
        try{
            gameState.envSent = true;
            JSONObject event = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("det", "android");
            event.put("en","ENV");
            event.put("data", data);
            SocketManager.sendEvent(event);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * smileyTxt is sent as a string under smiley_id, together with the seat.
     */
    public static void sendSmiley(int seat, String smileyTxt){
        try{
            JSONObject event = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("seat",seat);
            data.put("smiley_id", smileyTxt);
            event.put("en","SMILEY");
            event.put("data", data);
            SocketManager.sendEvent(event);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the chosen avatar id under av_id, next to the stored user id.
     */
    public static void sendAvatarUpdate(String avatarId){
        try{
            JSONObject event = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("uid",PreferenceManager.getId());
            data.put("av_id",avatarId);
            event.put("en","UUA");
            event.put("data", data);
            SocketManager.sendEvent(event);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The email comes from the caller, not from the stored email that sendLogin sends under the
     * same ue key.
     */
    public static void sendFeedback(String email, String message){
        try{
            JSONObject event = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("uid",PreferenceManager.getId());
            data.put("un",PreferenceManager.getUserName());
            data.put("ue", email);
            data.put("msg", message);
            event.put("en","FEEDBACK");
            event.put("data", data);
            SocketManager.sendEvent(event);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The data object is empty, so the whole payload is {"en":"PING","data":{}}.
     */
    public static void sendPing(){
        try{
            JSONObject event = new JSONObject();
            JSONObject data = new JSONObject();
            event.put("en","PING");
            event.put("data", data);
            SocketManager.sendEvent(event);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Works like sendPing, but the caller picks the event name. Compare sendEvent, which also adds
     * the user id.
     */
    public static void sendRaw(String name){
        try{
            JSONObject event = new JSONObject();
            JSONObject data = new JSONObject();
            event.put("en",name);
            event.put("data", data);
            SocketManager.sendEvent(event);
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Sends TUIL with the mode, the table id and the stored user id.
     */
    public static void sendTableUpdate(String mode,String tblid){
        try{
            JSONObject event = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("mode",mode);
            data.put("tblid", tblid);
            data.put("uid", PreferenceManager.getId());
            event.put("en","TUIL");
            event.put("data", data);
            SocketManager.sendEvent(event);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends PC with an empty data object and no user id.
     */
    public static void sendPurchaseCheck(){
        try{
            JSONObject event = new JSONObject();
            JSONObject data = new JSONObject();
            event.put("en","PC");
            event.put("data", data);
            SocketManager.sendEvent(event);
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Sends the card as a single string, unlike sendCardSeat, which takes an array.
     */
    public static void sendDiscardCard(String card){
        try{
            JSONObject event = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("card",card);
            event.put("en","THCOD");
            event.put("data", data);
            SocketManager.sendEvent(event);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Carries only the device type, with no user id.
     */
    public static void sendBonusStatus(){
        try{
            JSONObject event = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("det","android");
            event.put("en","BS");
            event.put("data", data);
            SocketManager.sendEvent(event);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the room id under id, next to the stored user id.
     */
    public static void sendCreateRoom(String roomId) {
        try{
            JSONObject event = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("uid",PreferenceManager.getId());
            data.put("id",roomId);
            event.put("en","CR");
            event.put("data", data);
            SocketManager.sendEvent(event);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the stored user id and name with the four stored sound, music, notification and
     * vibrate settings.
     */
    public static void sendUserPrefs() {
        try{
            JSONObject event = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("uid",PreferenceManager.getId());
            data.put("un",PreferenceManager.getUserName());
            // Each boolean becomes 1 or 0. With sound on, music off, notifications on and vibrate
            // off, data holds su 1, mu 0, noti 1, vb 0.
            data.put("su", (PreferenceManager.getSound()?1:0));
            data.put("mu", (PreferenceManager.getMusic()?1:0));
            data.put("noti", (PreferenceManager.getPushNotification()?1:0));
            data.put("vb", (PreferenceManager.getVibrate()?1:0));
            event.put("en","UUP");
            event.put("data", data);
            SocketManager.sendEvent(event);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the referral code under referral_code, next to the stored user id.
     */
    public static void sendReferral(String rc){
        try{
            JSONObject event = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("uid",PreferenceManager.getId());
            data.put("referral_code",rc);
            event.put("en","RR");
            event.put("data", data);
            SocketManager.sendEvent(event);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends RCT with only the stored user id.
     */
    public static void sendRecentTable() {
        try{
            JSONObject event = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("uid",PreferenceManager.getId());
            event.put("en","RCT");
            event.put("data", data);
            SocketManager.sendEvent(event);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The fid value is the stored getFbId() value, not an argument, so the event always refers to
     * the current user's own stored id.
     */
    public static void sendDeleteFriend() {
        try{
            JSONObject event = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("uid",PreferenceManager.getId());
            data.put("fid", PreferenceManager.getFbId());
            event.put("en","DUAR");
            event.put("data", data);
            SocketManager.sendEvent(event);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends RATE with only the stored user id.
     */
    public static void sendRate() {
        try{
            JSONObject event = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("uid",PreferenceManager.getId());
            event.put("en","RATE");
            event.put("data", data);
            SocketManager.sendEvent(event);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
