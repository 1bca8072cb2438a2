package cover.designer.maker.scopic.view;

import android.os.Environment;

/**
 * Shared folders and billing values.
 */
public class Constants {

    /**
     * Public folder the covers are saved to and the gallery lists.
     */
    public static String appFolderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Cover Designer";

    /**
     * Root folder of the drafts, one sub-folder each. Set by StartActivity (or DraftManagerActivity
     * when still null) from the storage directory and the package name.
     */
    public static String draftFolderPath;

    /**
     * Folder downloaded backgrounds, filters and stickers are kept in. Set by StartActivity.
     */
    public static String downloadFolderPath;

    /**
     * Public key handed to the billing helper. A placeholder: this build has no store key.
     */
    public static final String billingPublicKey = "BILLING_PUBLIC_KEY_PLACEHOLDER";

    /**
     * Payload sent with every purchase; a purchase counts only when it carries this value back.
     */
    public static final String billingMerchantId = "cover.designer.maker.scopic.payload";

    /**
     * Product that unlocks every paid category at once.
     */
    public static final String buyAllProductId = "buy_all";

    /**
     * Request code of the purchase screen, told apart from 17 (image pick), 1000 (permission)
     * and 6536 (draft editing).
     */
    public static final int purchaseRequestCode = 10001;
}
