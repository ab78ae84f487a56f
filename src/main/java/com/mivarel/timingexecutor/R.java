package com.mivarel.timingexecutor;

public final class R {
    private R() {
    }
}
