package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's GameRequestDialog: showing a request sends it at once to the
 * recipients given and answers the registered callback with the request id and those recipients.
 */
public class ahq {

    /** The dialog's result: the request id and its recipients. */
    public static class a {
        public final String requestId;
        public final List<String> recipients;

        a(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }
    }

    private LoginListener<a> callback;

    public ahq(Activity activity) {
    }

    public void a(LoginCallbackManager callbackManager, LoginListener<a> listener) {
        callback = listener;
    }

    public void b(final agt content) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (SessionToken.getCurrent() == null) {
                    callback.onError(new LoginException("not signed in"));
                } else if (content.recipients.isEmpty()) {
                    callback.onCancel();
                } else {
                    callback.onSuccess(new a(UUID.randomUUID().toString(), new ArrayList<>(content.recipients)));
                }
            }
        });
    }
}
