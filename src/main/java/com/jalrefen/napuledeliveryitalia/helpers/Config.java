/*
 * Holds app-wide constants: server addresses, a fixed manager id, request codes, and string values
 * that are matched against server fields or shown to users. Most endpoint URLs are built by
 * concatenating onto API_BASE_URL when the class is initialized, and PRIVACY_POLICY also embeds
 * MANAGER_ID, so a change to either base carries into every value built from it.
 */
package com.jalrefen.napuledeliveryitalia.helpers;

public class Config {

    public static final String APPALL_URL = "http://food.service.example/";

    /**
     * The system property is read once, when the class is initialized, and the default applies
     * when it is unset. The derived URLs are fixed at that moment, so setting the property
     * afterwards changes nothing.
     */
    public static final String API_BASE_URL = System.getProperty("api.base.url", "https://food.service.example/FoodManagerAdmin/index.php/multistore_service_user/");

    public static final String PAYPAL_URL = API_BASE_URL + "paypalPayment";
    public static final String PAYPAL_SUCCESS_URL = API_BASE_URL + "paypalPaymentSuccess";
    /**
     * This value ends in "order_id=", so callers append the id; for example, order 57 gives the
     * failed-payment path followed by order_id=57.
     */
    public static final String PAYPAL_FALIED_URL = API_BASE_URL + "paypalPaymentFailed?order_id=";

    public static final String SATISPAY_URL = API_BASE_URL + "loadstispayment";
    /**
     * Unlike SATISPAY_URL, these two are bare words with no base address in front.
     */
    public static final String SATISPAY_SUCCESS_URL = "satissuccess";
    public static final String SATISPAY_FALIED_URL = "satisfail";

    /**
     * Kept as the string "13"; it is sent with the wallet request and appended to the privacy
     * link.
     */
    public static final String MANAGER_ID = "13";
    /**
     * The request codes 1965, 1966, 100 and 101 differ from each other, so a result or permission
     * callback can tell which request it answers.
     */
    public static final int GALLERY_REQUEST_CODE = 1965;
    public static final int CAPTURE_IMAGE_REQUEST_CODE = 1966;
    public static final int MY_CAMERA_PERMISSION_CODE = 100;
    public static final String CURRENCY_SYMBOL = "\u20ac";

    public static final int PHONE_LENGTH = 8;
    public static final int REQUEST_PHONE_CALL = 101;

    /*Menu id for other module*/
    public static final String MENU_ID_SCRATCH_CARD = "1";
    public static final String MENU_ID_COUPON = "2";
    public static final String MENU_ID_DISCOUNT = "3";

    public static final String TYPE_SCRATCH = "Scratch";
    public static final String TYPE_COUPON = "Coupon";

    public static final String PACKAGE_NAME = "com.jalrefen.napuledeliveryitalia";
    public static final String DEVICE_TYPE_ANDROID = "Android";
    public static final String APP_NOTIFICATION_COMES = "APP_NOTIFICATION_COMES";
    public static final String APP_NOTIFICATION_RECEIVE = "APP_NOTIFICATION_RECEIVE";
    /**
     * FragTermCondition loads this address and checks each finished URL against it with
     * startsWith.
     */
    public static final String PRIVACY_POLICY = API_BASE_URL + "getPrivacyLink?manager_id=" + MANAGER_ID;
    public static final String SOCIAL_LOGIN_FACEBOOK = "Facebook";
    public static final String SOCIAL_LOGIN_GOOGLE = "Google";
    public static final String SHARED_PROVIDER_AUTHORITY = "com.jalrefen.napuledeliveryitalia.myfileprovider";
    public static final String SHARED_FOLDER = "shared";
    public static final String FILE_NAME_PREFIX = "napule_delivery_italia";
    public static final String FILE_NAME_EXTENSION = ".jpg";
    /**
     * Concatenation gives "napule_delivery_italia.jpg".
     */
    public static final String FILE_NAME = FILE_NAME_PREFIX + FILE_NAME_EXTENSION;

    // Autocomplete Address
    public static final int AUTOCOMPLETE_REQUEST_CODE = 1;

    //Wallet
    public static final String WALLET_AMOUNT_ADDED = "ADDED";
    public static final String WALLET_AMOUNT_DEDUCT = "DEDUCT";

    public static final String ORDER_HOME_DELIVERY_VALUE = "Home Delivery";
    public static final String ORDER_WITHDRAWAL_VALUE = "Withdrawal";

    /**
     * These status values are Italian words, so any match against server text depends on the exact
     * wording.
     */
    public static final String ORDER_PENDING = "In attesa";
    public static final String ORDER_PAYMENT_PENDING = "Pagamento in attesa";
    public static final String ORDER_PAYMENT_FALILED = "Pagamento non andato a buon fine";
    public static final String ORDER_CONFIRMED = "Confermato";
    public static final String ORDER_CANCEL = "Cancellato";
    public static final String ORDER_HOME_DELIVERY = "Consegna a domicilio";
    public static final String ORDER_WITHDRAWAL = "Ritiro io";

    /**
     * Each *_STRING constant holds Italian text beside a code value; for example, "Cash" sits
     * beside "Contanti" and "Card" beside "Carta di credito".
     */
    public static final String ORDER_PAYMENT_CASH = "Cash";
    public static final String ORDER_PAYMENT_CASH_STRING = "Contanti";

    public static final String ORDER_PAYMENT_CARD = "Card";
    public static final String ORDER_PAYMENT_SATISPAY = "Satispay";
    public static final String ORDER_PAYMENT_CARD_STRING = "Carta di credito";
    public static final String ORDER_REJECT = "Rifiutato";
    public static final String ORDER_DELIVERED = "Completato";

    /**
     * FragWallet compares the RESULT field with YES using equalsIgnoreCase, so "yes" also counts
     * as success.
     */
    public static final String RESPONSE_RESULT_YES = "YES";
    public static final String RESPONSE_RESULT_NO = "NO";

    public static final String SYSTEM_UPDATE_VALUE = "2";
    public static final int FCM_UPDATE_TIMER_INTERVAL = 86400; // 24 Hour. in second Unit
    public static final String FAVOURITE_TYPE_INSERT = "insert";
    public static final String FAVOURITE_TYPE_REMOVE = "remove";

    /*PUSH NOTIFICATION*/
    public static final String FCM_CHANNEL_ID = "channel-napule_delivery_italia";
    public static final String FCM_CHANNEL_NAME = "Acme Food Channel";

}
