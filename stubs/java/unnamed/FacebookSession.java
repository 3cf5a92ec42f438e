package unnamed;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's LoginResult.
 */
public class FacebookSession {
    private final SessionToken token;

    FacebookSession(SessionToken token) {
        this.token = token;
    }

    public SessionToken getAccessToken() {
        return token;
    }

    /** The stand-in grants every permission asked for. */
    public Set<String> getRecentlyDeniedPermissions() {
        return new HashSet<>();
    }
}
