// Stand-in for AdColony's AdMob adapter: only names the network extras; does nothing.
package com.jirbo.adcolony;

public class AdColonyAdapter {
}
