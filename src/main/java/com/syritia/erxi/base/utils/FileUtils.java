package com.syritia.erxi.base.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtils {

    /**
     * A view intent for the file with its MIME type by extension (an apk opens as a package
     * archive); null when the file is missing.
     */
    public static Intent OpenIntentForFile(Context context, File file) {
        if (!file.exists()) {
            return null;
        }
        String name = file.getName();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = "apk".equals(ext) ? "application/vnd.android.package-archive"
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), type);
        return intent;
    }

    public static void Open(Context context, String path) {
        Intent intent = OpenIntentForFile(context, new File(path));
        if (intent != null) {
            context.startActivity(intent);
        }
    }
}
