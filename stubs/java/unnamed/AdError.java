package unnamed;

/**
 * Stand-in for the ironSource error of a video that could not be shown.
 */
public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }
}
