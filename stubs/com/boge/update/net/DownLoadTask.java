// Stand-in for the com.boge.update library (not served): downloads one APK through OkHttp on a
// background thread, writing it to FileUtils.getApkFilePath and reporting progress on the main
// thread to its ProgressListener.
package com.boge.update.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.boge.update.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownLoadTask implements Runnable {

    public interface ProgressListener {
        void done();

        void update(long bytesRead, long contentLength);

        void onError();
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Call call;
    private final File target;
    private final ProgressListener listener;

    public DownLoadTask(Context context, OkHttpClient client, String url, ProgressListener listener) {
        this.call = client.newCall(new Request.Builder().url(url).build());
        this.target = new File(FileUtils.getApkFilePath(context, url));
        this.listener = listener;
    }

    @Override
    public void run() {
        File part = new File(target.getPath() + ".part");
        try (Response response = call.execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) throw new IOException("HTTP " + response.code());
            long total = body.contentLength();
            long read = 0;
            byte[] buffer = new byte[8192];
            target.getParentFile().mkdirs();
            try (InputStream in = body.byteStream(); OutputStream out = Files.newOutputStream(part.toPath())) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    read += n;
                    long done = read;
                    main.post(() -> notifyUpdate(done, total));
                }
            }
            if (!part.renameTo(target)) throw new IOException("cannot move " + part + " to " + target);
            main.post(() -> { if (!call.isCanceled()) listener.done(); });
        } catch (IOException e) {
            part.delete();
            main.post(() -> { if (!call.isCanceled()) listener.onError(); });
        }
    }

    private void notifyUpdate(long read, long total) {
        if (!call.isCanceled()) listener.update(read, total);
    }

    public void cancel() {
        call.cancel();
    }
}
