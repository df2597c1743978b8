/*
 * Stand-in for com.google.android.ump.ConsentRequestParameters of Google's User Messaging
 * Platform; the stand-in needs no parameters.
 */
package com.google.android.ump;

public class ConsentRequestParameters {

    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
