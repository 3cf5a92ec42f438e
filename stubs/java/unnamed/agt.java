package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's GameRequestContent.
 */
public class agt {
    String message;
    String title;
    List<String> recipients = new ArrayList<>();

    /** The content's Builder: a(String) message, b(String) title, a(List) recipients, a() build. */
    public static class b {
        private final agt content = new agt();

        public b a(String message) {
            content.message = message;
            return this;
        }

        public b b(String title) {
            content.title = title;
            return this;
        }

        public b a(List<String> recipients) {
            content.recipients = recipients;
            return this;
        }

        public agt a() {
            return content;
        }
    }
}
