package com.example.ninzetfunactivityapp.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file over HTTP into the app's external files folder.
 */
public class HttpDownloader {
    private static final String TAG = "HttpDownloader";

    /**
     * The last path segment of the address, decoded; "download" when the path has none.
     */
    public String getFileName(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        return name == null || name.trim().isEmpty() ? "download" : name;
    }

    /**
     * Saves url into getExternalFilesDir(null)/dir/fileName.
     *
     * @return 0 when done, 1 when the file was there already, -1 when the download failed
     */
    public int downloadFiles(String url, String dir, String fileName, Context context) {
        File folder = new File(context.getExternalFilesDir(null), dir);
        File file = new File(folder, fileName);
        if (file.exists()) {
            return 1;
        }
        HttpURLConnection conn = null;
        try {
            folder.mkdirs();
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "HTTP " + conn.getResponseCode() + " for " + url);
                return -1;
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            }
            return 0;
        } catch (IOException e) {
            Log.e(TAG, "download failed: " + e);
            file.delete();
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
