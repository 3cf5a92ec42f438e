package unnamed;

import android.app.Activity;

/**
 * Stand-in for the ironSource integration check. There is no SDK to check.
 */
public class AdIntegrationHelper {
    public static void validateIntegration(Activity activity) {
    }
}
