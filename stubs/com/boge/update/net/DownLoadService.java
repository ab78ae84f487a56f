// Stand-in for the com.boge.update library (not served): the bound service that runs one APK
// download at a time (DownLoadTask) and reports to the registered listener.
package com.boge.update.net;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;

public class DownLoadService extends Service {

    public class DownLoadBinder extends Binder {
        public DownLoadService getService() {
            return DownLoadService.this;
        }
    }

    private final DownLoadBinder binder = new DownLoadBinder();
    private final OkHttpClient client = new OkHttpClient();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private DownLoadTask.ProgressListener listener;
    private DownLoadTask task;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void registerProgressListener(DownLoadTask.ProgressListener progressListener) {
        listener = progressListener;
    }

    public void startDownLoad(String url) {
        cancel();
        task = new DownLoadTask(this, client, url, listener);
        executor.execute(task);
    }

    public void cancel() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    @Override
    public void onDestroy() {
        cancel();
        executor.shutdown();
        super.onDestroy();
    }
}
