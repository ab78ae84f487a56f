// Stand-in for the com.boge.update library (not served): where a downloaded APK goes, and the
// install intent for it, shared through the app's FileProvider (authority
// "<package>.fileprovider", paths in res/xml/provider_paths.xml).
package com.boge.update.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileUtils {

    public static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /** files/update/ plus the url's last path segment, ".apk" added when it has none. */
    public static String getApkFilePath(Context context, String url) {
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null || name.isEmpty()) name = "update";
        if (!name.endsWith(".apk")) name += ".apk";
        return new File(new File(context.getFilesDir(), "update"), name).getPath();
    }

    public static Intent openApkFile(Context context, File file) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        return new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, APK_MIME_TYPE)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
