package unnamed;

/**
 * Stand-in for the Facebook SDK's FacebookException.
 */
public class LoginException extends RuntimeException {
    public LoginException(String message) {
        super(message);
    }
}
