/*
 * The builder fills one instance and build returns it; only recipients are readable.
 */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's GameRequestContent.
 */
public class GameRequestContent {
    private String message;
    private String title;
    private List<String> recipients = new ArrayList<>();

    public List<String> getRecipients() {
        return recipients;
    }

    public static class Builder {
        private final GameRequestContent content = new GameRequestContent();

        public Builder setMessage(String message) {
            content.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            content.title = title;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            content.recipients = recipients;
            return this;
        }

        public GameRequestContent build() {
            return content;
        }
    }
}
