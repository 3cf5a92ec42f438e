package unnamed;

/**
 * Stand-in for the Facebook SDK's GraphResponse: the JSON text of an answer.
 */
public class UserInfoResponse {
    private final String raw;

    UserInfoResponse(String raw) {
        this.raw = raw;
    }

    public String getRawResponse() {
        return raw;
    }
}
