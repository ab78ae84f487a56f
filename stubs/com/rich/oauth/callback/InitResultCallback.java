// Stand-in for the carrier one-key login SDK com.rich.oauth (not served): the parsed answer of
// the init request (rich.InitResponseHandler / rich.InitErrorHandler report through it).
package com.rich.oauth.callback;

import rich.InitBean;

public interface InitResultCallback {
    void initFailure(String errorJson);

    void initResultSuccess(InitBean initBean);
}
