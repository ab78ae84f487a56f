// Stand-in for the carrier one-key login SDK com.rich.oauth (not served): pre-login result.
package com.rich.oauth.callback;

public interface PreLoginCallback {
    void onPreLoginSuccess();

    void onPreLoginFailure(String errorMsg);
}
