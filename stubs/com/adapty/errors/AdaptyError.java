// Stand-in for the Adapty billing SDK (a service, not served here).
package com.adapty.errors;

public class AdaptyError extends Exception {
    final AdaptyErrorCode code;

    public AdaptyError(AdaptyErrorCode code, String message) {
        super(message);
        this.code = code;
    }

    public AdaptyErrorCode getAdaptyErrorCode() {
        return code;
    }
}
