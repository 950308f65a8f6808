package com.velbelia.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Base of every module that ModuleManager drives. The lifecycle calls do nothing by default, and a
 * module that does not override onActivityResult or onBackPressed never consumes those events.
 */
public abstract class Module {

    public void onCreate(Activity aActivity, Bundle aSavedInstanceState) {}

    public void onStart() {}

    public void onResume() {}

    public void onPause() {}

    public void onStop() {}

    public void onDestroy() {}

    public boolean onActivityResult(int aRequestCode, int aResultCode, Intent aIntent) {
        return false;
    }

    public boolean onBackPressed() {
        return false;
    }

}
