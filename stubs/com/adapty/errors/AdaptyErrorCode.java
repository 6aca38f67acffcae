// Stand-in for the Adapty billing SDK (a service, not served here).
package com.adapty.errors;

public enum AdaptyErrorCode {
    NO_PRODUCT_IDS_FOUND, NO_PURCHASES_TO_RESTORE, BILLING_ERROR
}
