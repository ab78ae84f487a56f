// Stand-in for the Umeng APM network monitor (not served): an OkHttp event listener that counts
// calls and failures for the APM host; it never changes a call.
package com.efs.sdk.net;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.EventListener;

public class OkHttpListener extends EventListener {

    static final AtomicLong calls = new AtomicLong();
    static final AtomicLong failures = new AtomicLong();

    private static final EventListener.Factory FACTORY = call -> new OkHttpListener();

    public static EventListener.Factory get() {
        return FACTORY;
    }

    @Override
    public void callStart(Call call) {
        calls.incrementAndGet();
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        failures.incrementAndGet();
    }
}
