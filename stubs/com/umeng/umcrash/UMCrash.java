// Stand-in for the Umeng crash SDK (not served): keeps the report switches given before init.
package com.umeng.umcrash;

import android.os.Bundle;

public class UMCrash {

    private static Bundle config = new Bundle();

    public static void initConfig(Bundle bundle) {
        config = new Bundle(bundle);
    }
}
