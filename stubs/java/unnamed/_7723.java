// Stand-in for a repackager helper that could not be had: does nothing.
package unnamed;

import android.app.Activity;

public final class _7723 {

    private _7723() {
    }

    public static void toast(Activity activity) {
    }
}
