package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The table as the join reply describes it: {"data": {uid, tblid, bootv, mode, state, discard[],
 * turn{seat, tTime, rTime}, s1, s2, s3}}.
 */
public class RoomInfo {
    private String userId;
    private String tableId;
    private long winAmount;
    private String gameMode;
    private String state;
    private List<String> discardPile = new ArrayList<>();
    private String turnInfo;

    public RoomInfo(String json) throws JSONException {
        JSONObject data = new JSONObject(json).getJSONObject("data");
        userId = data.optString("uid");
        tableId = data.optString("tblid");
        winAmount = data.optLong("bootv");
        gameMode = data.optString("mode");
        state = data.optString("state");
        JSONArray discard = data.optJSONArray("discard");
        for (int i = 0; discard != null && i < discard.length(); i++) {
            discardPile.add(discard.getString(i));
        }
        turnInfo = new JSONObject().put("data", data.optJSONObject("turn") == null ? new JSONObject() : data.getJSONObject("turn")).toString();
    }

    /** The user this reply was made for. */
    public String getUserId() {
        return userId;
    }

    public String getTableId() {
        return tableId;
    }

    /** The boot every seat pays into the pot. */
    public long getWinAmount() {
        return winAmount;
    }

    /** "knock" or "no_knock". */
    public String getGameMode() {
        return gameMode;
    }

    public String getState() {
        return state;
    }

    public void setGameState(String state) {
        this.state = state;
    }

    /** Oldest first; the last card is the one face up. */
    public List<String> getDiscardPile() {
        return discardPile;
    }

    /** The turn as a TUT event: {"data": {seat, tTime, rTime}}. */
    public String getTurnInfo() {
        return turnInfo;
    }
}
