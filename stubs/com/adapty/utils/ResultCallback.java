// Stand-in for the Adapty billing SDK (a service, not served here).
package com.adapty.utils;

public interface ResultCallback<T> {
    void onResult(AdaptyResult<T> result);
}
