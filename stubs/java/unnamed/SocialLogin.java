package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.HashSet;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's LoginManager. Signing in needs no Facebook app or server: it
 * signs in as the profile of facebook_profile.json, grants the permissions asked for, and answers
 * the callback registered with the CallbackManager on the main thread.
 */
public class SocialLogin {
    private static SocialLogin instance;

    public static SocialLogin getInstance() {
        if (instance == null) {
            instance = new SocialLogin();
        }
        return instance;
    }

    private LoginCallbackManager pending;

    public void requestReadPermissions(Activity activity, Collection<String> permissions) {
        final HashSet<String> granted = new HashSet<>(permissions);
        if (SessionToken.current != null) {
            granted.addAll(SessionToken.current.permissions);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LoginCallbackManager manager = pending;
                if (manager == null || manager.loginListener == null) {
                    return;
                }
                SessionToken.current = new SessionToken(UUID.randomUUID().toString(), granted);
                manager.loginListener.onSuccess(new FacebookSession(SessionToken.current));
            }
        });
    }

    public void registerCallback(LoginCallbackManager callbackManager, LoginListener<FacebookSession> listener) {
        callbackManager.loginListener = listener;
        pending = callbackManager;
    }

    public void logOut() {
        SessionToken.current = null;
    }
}
