package com.velbelia.modules;

import java.util.HashMap;

/**
 * Analytics calls that Java forwards to a registered analytics module.
 */
public interface AnalyticsInterface {

    void logEvent(String aEventName);

    void logEvent(String aEventName, HashMap<String, String> aParameters);

}
