/*
 * Asks the system document picker, through an ActivityResultLauncher, to create a CSV or JSON
 * file. Separately, it writes or reads whole text files at a content Uri through a
 * ContentResolver. The request methods only launch the picker, and the chosen Uri comes back in
 * the launcher's result. Failures in the I/O methods are printed and turned into false or null.
 */
package jp.teldera.app_barcodereader.util;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class ExportUtil {
    public static void requestOutputTextCsv(String filename, ActivityResultLauncher<Intent> launcher) {
        if (filename == null || launcher == null) {
            return;
        }
        // ACTION_CREATE_DOCUMENT with CATEGORY_OPENABLE lets the user choose where the file goes.
        // EXTRA_TITLE is only the suggested name, and the user may change it.
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/csv");
        intent.putExtra(Intent.EXTRA_TITLE, filename);
        launcher.launch(intent);
    }
    public static void requestOutputJson(String filename, ActivityResultLauncher<Intent> launcher) {
        if (filename == null || launcher == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/json");
        intent.putExtra(Intent.EXTRA_TITLE, filename);
        launcher.launch(intent);
    }

    public static boolean executeOutputText(ContentResolver contentResolver, Uri fileUri, String text) {
        if (contentResolver == null || fileUri == null || text == null) {
            return false;
        }
        try {
            try (OutputStream stream = contentResolver.openOutputStream(fileUri)) {
                if (stream == null) {
                    throw new Exception("OutputStream is null");
                }
                // getBytes uses the platform default charset, which is UTF-8 on Android. If
                // closing the stream throws after this line, that exception replaces the pending
                // true and the method returns false.
                stream.write(text.getBytes());
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String executeInputText(ContentResolver contentResolver, Uri fileUri) {
        if (contentResolver == null || fileUri == null) {
            return null;
        }

        try {
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[1024];
            // If openInputStream returns null, the reader constructor throws and the method
            // returns null. An empty file gives an empty string. The reader decodes with the
            // default charset, matching executeOutputText.
            try (InputStream stream = contentResolver.openInputStream(fileUri); InputStreamReader reader = new InputStreamReader(stream)) {
                while (true) {
                    int len = reader.read(buf);
                    if (len < 0) {
                        break;
                    }
                    sb.append(buf, 0, len);
                }
            }
            return sb.toString();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
