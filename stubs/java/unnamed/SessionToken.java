package unnamed;

import java.util.Set;

/**
 * Stand-in for the Facebook SDK's AccessToken: the token of the profile the stand-in signed in,
 * with the permissions it was granted.
 */
public class SessionToken {
    static SessionToken current;
    private final String token;
    final Set<String> permissions;

    SessionToken(String token, Set<String> permissions) {
        this.token = token;
        this.permissions = permissions;
    }

    public static SessionToken getCurrent() {
        return current;
    }

    public String getToken() {
        return token;
    }
}
