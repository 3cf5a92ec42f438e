package unnamed;

/**
 * Stand-in for Firebase's InstanceIdResult: a() is the token.
 */
public class bgm {
    private final String token;

    public bgm(String token) {
        this.token = token;
    }

    public String a() {
        return token;
    }
}
