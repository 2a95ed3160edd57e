// Stand-in for FileProvider7 (com.zhy.base.fileprovider), which no registry here serves: a
// content:// URI from the support library's FileProvider under the authority
// "<package>.android7.fileprovider" from Android 7 on, a file:// URI before.
package com.zhy.base.fileprovider;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FileProvider7 {

    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".android7.fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
