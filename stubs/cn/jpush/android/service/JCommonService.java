// Stand-in for the JPush/JCore SDK (not served): the service the app subclasses so the push
// host can keep a connection to the app; here it only accepts the binding.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class JCommonService extends Service {

    private final Binder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
