package unnamed;

import android.content.Context;

/**
 * Stand-in for the crash reporting set-up (Fabric.with as a). There is nothing to report to here.
 */
public class bsn {
    public static void a(Context context, xk... kits) {
    }
}
