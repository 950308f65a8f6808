// Stand-in for the Millennial Media SDK: why a request failed (the stand-in never fails).
package com.millennialmedia.android;

public class MMException extends Exception {
}
