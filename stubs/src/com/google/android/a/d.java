// Stand-in for the in-app billing helper its callers name com.google.android.a.d (with e the
// result, f the inventory, g a purchase). There is no billing service here: setup succeeds, the
// inventory holds nothing, and every purchase answers unpaid. Nothing in the app can mark a
// purchase; only a test may build an inventory with one (f.addPurchase) and hand it on itself.
package com.google.android.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class d {
    /** Response codes of the results this helper gives. */
    static final int RESPONSE_OK = 0;
    static final int RESPONSE_BILLING_UNAVAILABLE = 3;

    private boolean setupDone;
    private boolean asyncInProgress;

    /** Thrown when an operation starts while another is still running. */
    public static class a_2 extends Exception {
        public a_2(String message) {
            super(message);
        }
    }

    /** Told when a purchase flow ends. */
    public interface b {
        void a(e result, g purchase);
    }

    /** Told when setup ends. */
    public interface c {
        void a(e result);
    }

    /** Told when an inventory query ends. */
    public interface d_2 {
        void a(e result, f inventory);
    }

    public d(Context context, String publicKey) {
    }

    /** Starts setup; the listener is told at once that it succeeded. */
    public void a(c listener) {
        setupDone = true;
        if (listener != null) {
            listener.a(new e(RESPONSE_OK, "Setup successful"));
        }
    }

    /** Whether setup is done. */
    public boolean d() {
        return setupDone;
    }

    /** Whether an operation is running. */
    public boolean c() {
        return asyncInProgress;
    }

    /** Queries what is owned: nothing. */
    public void a(d_2 listener) throws a_2 {
        begin("query inventory");
        e result = setupDone ? new e(RESPONSE_OK, "Inventory refresh successful")
                : new e(RESPONSE_BILLING_UNAVAILABLE, "Billing is not set up");
        f inventory = new f();
        asyncInProgress = false;
        if (listener != null) {
            listener.a(result, inventory);
        }
    }

    /** Starts a purchase: it always ends unpaid. */
    public void a(Activity activity, String sku, int requestCode, b listener, String payload) throws a_2 {
        begin("purchase " + sku);
        asyncInProgress = false;
        if (listener != null) {
            listener.a(new e(RESPONSE_BILLING_UNAVAILABLE, "Billing is unavailable; " + sku + " was not bought"), null);
        }
    }

    /** Hands on a purchase flow's activity result: no flow is ever waiting, so none is handled. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void begin(String operation) throws a_2 {
        if (asyncInProgress) {
            throw new a_2("Cannot " + operation + " while another operation is in progress");
        }
        asyncInProgress = true;
    }
}
