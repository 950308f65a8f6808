// Stand-in for a repackager helper that could not be had: does nothing.
package com.savegame;

import android.content.Context;

public final class SavesRestoring {

    private SavesRestoring() {
    }

    public static void DoSmth(Context context) {
    }
}
