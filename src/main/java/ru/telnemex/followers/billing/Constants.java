package ru.telnemex.followers.billing;

public class Constants {
    //base64EncodedPublicKey should be YOUR APPLICATION'S PUBLIC KEY
    //(that you got from the Google Play developer console). This is not your
    //developer public key, it's the *app-specific* public key.
    public static final String KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    
    public static final String SKU = "analytics_ext2";
    
    /**
     * Request code passed with SKU to launchPurchaseFlow when ScreenExt2 starts the purchase.
     */
    public static final int BILLING_FLOW_RC = 10001;
}
