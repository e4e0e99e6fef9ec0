package ke.co.nationalbank.android;

/**
 * The type Standing order utils.
 */
public class StandingOrderUtils {

    /**
     * The constant STANDING_ORDER_TYPE_MPESA_TO_MK.
     */
    public static int STANDING_ORDER_TYPE_MPESA_TO_MK = 1;
    /**
     * The constant STANDING_ORDER_TYPE_MPESA_TO_TARGET.
     */
    public static int STANDING_ORDER_TYPE_MPESA_TO_TARGET = 2;
    /**
     * The constant STANDING_ORDER_TYPE_MK_TO_TARGET.
     */
    public static int STANDING_ORDER_TYPE_MK_TO_TARGET = 3;
}
