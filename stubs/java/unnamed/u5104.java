// Stand-in for a repackager helper that could not be had: does nothing.
package unnamed;

import android.app.Activity;

public final class u5104 {

    private u5104() {
    }

    public static void 三(Activity activity) {
    }
}
