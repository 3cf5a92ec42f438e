package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import unnamed.LoginCallbackManager;
import unnamed.LoginException;
import unnamed.LoginListener;
import unnamed.SessionToken;

/**
 * Stand-in for the Facebook SDK's GameRequestDialog: showing a request sends it at once to the
 * recipients given and answers the registered callback with the request id and those recipients.
 */
public class GameRequestDialog {

    /** The dialog's result: the request id and its recipients. */
    public static class Result {
        public final String requestId;
        public final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }
    }

    private LoginListener<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(LoginCallbackManager callbackManager, LoginListener<Result> listener) {
        callback = listener;
    }

    public void show(final GameRequestContent content) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (SessionToken.getCurrent() == null) {
                    callback.onError(new LoginException("not signed in"));
                } else if (content.getRecipients().isEmpty()) {
                    callback.onCancel();
                } else {
                    callback.onSuccess(new Result(UUID.randomUUID().toString(), new ArrayList<>(content.getRecipients())));
                }
            }
        });
    }
}
