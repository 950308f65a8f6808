// Stand-in for the Millennial Media SDK: any ad.
package com.millennialmedia.android;

public interface MMAd {
}
