package kr.co.tordetor.threelinediary.common.restapi;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file over HTTP on a background thread; the callback runs on the main thread.
 */
public class FileDownloadManager {

    public interface FileDownloadCallback {
        void onStartDownload();

        /**
         * Called only when the server tells the file size.
         */
        void onUpdateProgress(long downloaded, long fileSize);

        void onComplete(String localPath);

        void onFailure(Exception e);
    }

    public static void downloadPDFFile(final String destDir, final String fileName, final String fileUrl, final FileDownloadCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            handler.post(callback::onStartDownload);
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(fileUrl).openConnection();
                final int code = connection.getResponseCode();
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code + " " + fileUrl);
                }
                final long fileSize = connection.getContentLength();
                final File dir = new File(destDir);
                dir.mkdirs();
                final File file = new File(dir, fileName);
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long downloaded = 0;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        downloaded += read;
                        if (fileSize > 0) {
                            final long done = downloaded;
                            handler.post(() -> callback.onUpdateProgress(done, fileSize));
                        }
                    }
                }
                handler.post(() -> callback.onComplete(file.getAbsolutePath()));
            } catch (final Exception e) {
                handler.post(() -> callback.onFailure(e));
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }).start();
    }
}
