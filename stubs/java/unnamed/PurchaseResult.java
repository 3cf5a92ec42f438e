package unnamed;

/**
 * Stand-in for the Play billing helper's result: a response code (0 is success) and its
 * description.
 */
public class PurchaseResult {
    private final int response;
    private final String description;

    public PurchaseResult(int response, String description) {
        this.response = response;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
