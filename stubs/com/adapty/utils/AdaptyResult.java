// Stand-in for the Adapty billing SDK (a service, not served here).
package com.adapty.utils;

import com.adapty.errors.AdaptyError;

public abstract class AdaptyResult<T> {

    public static final class Success<T> extends AdaptyResult<T> {
        final T value;

        public Success(T value) {
            this.value = value;
        }

        public T getValue() {
            return value;
        }
    }

    @SuppressWarnings("rawtypes")
    public static final class Error extends AdaptyResult {
        final AdaptyError error;

        public Error(AdaptyError error) {
            this.error = error;
        }

        public AdaptyError getError() {
            return error;
        }
    }
}
