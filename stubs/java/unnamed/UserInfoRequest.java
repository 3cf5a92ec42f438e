package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.HttpMethod;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Stand-in for the Facebook SDK's GraphRequest. It answers from facebook_profile.json (the
 * signed-in profile and its friends) and from its own arguments: "me" with the asked fields,
 * "/{id}/permissions" with what the token was granted, and "me/friends" once user_friends is
 * granted. Answers come on the main thread.
 */
public class UserInfoRequest {

    public interface Callback {
        void onCompleted(JSONObject object, UserInfoResponse response);
    }

    public interface ResponseCallback {
        void onCompleted(UserInfoResponse response);
    }

    private final SessionToken token;
    private final String path;
    private Bundle parameters;
    private final Callback callback;
    private final ResponseCallback responseCallback;

    /**
     * The method argument is ignored here, and every path is answered from local data, whereas the
     * SDK sends the request to the Graph API with that HTTP method.
     */
    public UserInfoRequest(SessionToken token, String path, Bundle parameters, HttpMethod method, ResponseCallback callback) {
        this.token = token;
        this.path = path;
        this.parameters = parameters;
        this.callback = null;
        this.responseCallback = callback;
    }

    private UserInfoRequest(SessionToken token, Callback callback) {
        this.token = token;
        this.path = "me";
        this.callback = callback;
        this.responseCallback = null;
    }

    public static UserInfoRequest create(SessionToken token, Callback callback) {
        return new UserInfoRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = answer();
                if (callback != null) {
                    callback.onCompleted(answer.has("error") ? null : answer, new UserInfoResponse(answer.toString()));
                } else if (responseCallback != null) {
                    responseCallback.onCompleted(new UserInfoResponse(answer.toString()));
                }
            }
        });
    }

    JSONObject answer() {
        try {
            if (token == null || token != SessionToken.current) {
                return new JSONObject().put("error", new JSONObject().put("message", "not signed in"));
            }
            JSONObject profile = profile();
            if (path.equals("me")) {
                JSONObject me = new JSONObject();
                String fields = parameters == null ? "id,name" : parameters.getString("fields", "id,name");
                for (String field : fields.split(",")) {
                    if (profile.has(field)) {
                        me.put(field, profile.get(field));
                    }
                }
                return me;
            }
            JSONArray data = new JSONArray();
            if (path.equals("/" + profile.getString("id") + "/permissions")) {
                for (String permission : token.permissions) {
                    data.put(new JSONObject().put("permission", permission).put("status", "granted"));
                }
            } else if (path.startsWith("me/friends")) {
                JSONArray friends = profile.getJSONArray("friends");
                for (int i = 0; token.permissions.contains("user_friends") && i < friends.length(); i++) {
                    JSONObject friend = friends.getJSONObject(i);
                    data.put(new JSONObject().put("id", friend.getString("id")).put("name", friend.getString("name"))
                            .put("picture", new JSONObject().put("data", new JSONObject().put("url", friend.getString("picture")))));
                }
            } else {
                // Any other path gets an error answer, where the SDK would send it to the Graph
                // API.
                return new JSONObject().put("error", new JSONObject().put("message", "unknown path " + path));
            }
            return new JSONObject().put("data", data);
        } catch (Exception e) {
            // Failures such as an unreadable profile file or a missing JSON key are thrown as a
            // LoginException inside the main-thread runnable, whereas the SDK reports request
            // errors in the response.
            throw new LoginException(e.toString());
        }
    }

    /** The profile the stand-in signs in as. */
    static JSONObject profile() throws Exception {
        InputStream in = UserInfoRequest.class.getClassLoader().getResourceAsStream("facebook_profile.json");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new JSONObject(out.toString("UTF-8"));
    }
}
