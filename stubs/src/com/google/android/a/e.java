// Stand-in for the result type of the in-app billing helper (see d): a response code (0 = OK) and
// a message.
package com.google.android.a;

public class e {
    private final int response;
    private final String message;

    public e(int response, String message) {
        this.response = response;
        this.message = message;
    }

    /** Whether it succeeded. */
    public boolean b() {
        return response == d.RESPONSE_OK;
    }

    /** Whether it failed. */
    public boolean c() {
        return !b();
    }

    @Override
    public String toString() {
        return "Billing result: " + message + " (response " + response + ")";
    }
}
