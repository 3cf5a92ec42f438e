package unnamed;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's CallbackManager: it holds the callbacks that a sign-in or a game
 * request answers. The stand-in answers without an activity result, so none is ever claimed.
 */
public class LoginCallbackManager {
    LoginListener<FacebookSession> loginListener;

    public static class Factory {
        public static LoginCallbackManager create() {
            return new LoginCallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
