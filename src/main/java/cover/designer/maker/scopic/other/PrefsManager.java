/*
 * Lazily created singleton around one private SharedPreferences file named after the package. It
 * stores per-pack owned and unlocked flags, an all-purchased flag and a fonts order string.
 * Per-pack keys are built by Utils from the category and pack. Every write uses apply, which
 * returns before the change reaches disk.
 */
package cover.designer.maker.scopic.other;

import android.content.Context;
import android.content.SharedPreferences;

import cover.designer.maker.scopic.view.Utils;

public class PrefsManager {
    private static PrefsManager instance;

    private SharedPreferences prefs;

    private PrefsManager(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * The context from the first call is the one used; contexts passed on later calls are ignored.
     */
    public static PrefsManager getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsManager(context);
        }
        return instance;
    }

    public void markOwned(String category, String pack) {
        prefs.edit().putBoolean(Utils.downloadedKey(category, pack), true).apply();
    }

    public void markUnlocked(String category, String pack) {
        prefs.edit().putBoolean(Utils.purchasedKey(category, pack), true).apply();
    }

    public void markAllPurchased() {
        prefs.edit().putBoolean("is_purchased_all", true).apply();
    }

    public boolean isOwned(String category, String pack) {
        return prefs.getBoolean(Utils.downloadedKey(category, pack), false);
    }

    public boolean isUnlocked(String category, String pack) {
        return prefs.getBoolean(Utils.purchasedKey(category, pack), false);
    }

    public boolean isAllPurchased() {
        return prefs.getBoolean("is_purchased_all", false);
    }

    public String getFontsOrder() {
        // Returns an empty string when no order has been saved.
        return prefs.getString("fonts_order", "");
    }

    public void setFontsOrder(String order) {
        prefs.edit().putString("fonts_order", order).apply();
    }
}
