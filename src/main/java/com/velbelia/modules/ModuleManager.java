/*
 * Keeps a registry of modules by name and passes activity lifecycle calls on to each one. Because
 * the modules sit in a TreeMap, every pass visits them in ascending name order, and that order
 * decides which module gets the first chance at an activity result or back press. onActivityResult
 * and onBackPressed stop at the first module that returns true and report whether any did, while
 * the void lifecycle methods call every module. A single lazily created instance is shared through
 * instance().
 */
package com.velbelia.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velbelia.application.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public final class ModuleManager {

    private static final String TAG = "ModuleManager";

    private static ModuleManager mInstance = null;

    /**
     * Sorted by name, so this iteration order is the order in which modules receive each call.
     */
    private TreeMap<String, Module> mModules;

    private ModuleManager() {
        mModules = new TreeMap<String, Module>();
    }

    public static ModuleManager instance() {
        if (mInstance == null) {
            mInstance = new ModuleManager();
        }
        return mInstance;
    }

    /**
     * When the name is already taken, it returns false with a warning and the first module stays
     * registered.
     */
    public boolean Add(String aName, Module aModule) {
        if (mModules.get(aName) != null) {
            Log.w(TAG, "Module is already added: " + aName);
            return false;
        }
        mModules.put(aName, aModule);
        return true;
    }

    public Module find(String aName) {
        return mModules.get(aName);
    }

    public boolean onActivityResult(int aRequestCode, int aResultCode, Intent aIntent) {
        if (mModules.isEmpty()) {
            return false;
        }
        Iterator<Map.Entry<String, Module>> it = mModules.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Module> entry = it.next();
            // The first module in name order that returns true consumes the result, and later
            // modules are not asked. For example, if modules "A" and "B" could both handle it,
            // only "A" sees it.
            if (entry.getValue().onActivityResult(aRequestCode, aResultCode, aIntent)) {
                return true;
            }
        }
        return false;
    }

    public boolean onBackPressed() {
        if (mModules.isEmpty()) {
            return false;
        }
        Iterator<Map.Entry<String, Module>> it = mModules.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Module> entry = it.next();
            // Same first-claim rule as onActivityResult: the first module in name order that
            // handles the back press ends the loop.
            if (entry.getValue().onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    public void onCreate(Activity aActivity, Bundle aSavedInstanceState) {
        if (mModules.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<String, Module>> it = mModules.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Module> entry = it.next();
            // Every registered module is called, including ones not yet set up.
            // MillennialMediaWrapper, for example, ignores this until its initialize has run.
            entry.getValue().onCreate(aActivity, aSavedInstanceState);
        }
    }

    public void onDestroy() {
        if (mModules.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<String, Module>> it = mModules.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Module> entry = it.next();
            // Modules remain registered after their onDestroy, so later lifecycle calls still
            // reach them.
            entry.getValue().onDestroy();
        }
    }

    public void onPause() {
        if (mModules.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<String, Module>> it = mModules.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Module> entry = it.next();
            entry.getValue().onPause();
        }
    }

    public void onResume() {
        if (mModules.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<String, Module>> it = mModules.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Module> entry = it.next();
            // For FyberWrapper this also starts a new coin request.
            entry.getValue().onResume();
        }
    }

    public void onStart() {
        if (mModules.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<String, Module>> it = mModules.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Module> entry = it.next();
            entry.getValue().onStart();
        }
    }

    public void onStop() {
        if (mModules.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<String, Module>> it = mModules.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Module> entry = it.next();
            entry.getValue().onStop();
        }
    }

    /**
     * An empty map gives a warning and an unknown name gives an error log, and both return false.
     * Otherwise the module is dropped without any of its lifecycle methods being called.
     */
    public boolean remove(String aName) {
        if (mModules.isEmpty()) {
            Log.w(TAG, "Module list is empty!");
            return false;
        }
        Module module = mModules.get(aName);
        if (module == null) {
            Log.e(TAG, "Module not found: " + aName);
            return false;
        }
        mModules.remove(aName);
        return true;
    }

    public void removeAll() {
        // No module's onDestroy is called here, and afterwards every broadcast returns at once on
        // the empty map.
        mModules.clear();
    }

}
