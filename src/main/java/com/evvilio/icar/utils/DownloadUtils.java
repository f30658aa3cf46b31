/*
 * Single shared downloader that streams an HTTP response into a file through an asynchronous
 * OkHttp call. download builds the request and enqueues it. On OkHttp's callback thread, the body
 * is copied in 8 KB chunks, with progress reported no more often than REFRESH_INTERVAL. Every
 * listener call is posted to mainHandler, so the listener sees either throttled progress, one
 * final report and then success, all in order, or a single failure.
 */
package com.evvilio.icar.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import me.jessyan.progressmanager.body.ProgressInfo;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a URL into a file. Progress, success and failure reach the listener on the main
 * thread.
 */
public class DownloadUtils {

    /**
     * Shortest time between two progress reports, in milliseconds.
     */
    private static final long REFRESH_INTERVAL = 150;

    /**
     * Created lazily under the class lock in getInstance, so all callers share one OkHttpClient.
     */
    private static DownloadUtils instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized DownloadUtils getInstance() {
        if (instance == null) {
            instance = new DownloadUtils();
        }
        return instance;
    }

    /**
     * Saves url as saveDir/fileName; a partly written file is deleted on failure.
     */
    public void download(String url, String saveDir, String fileName, final OnDownloadListener listener) {
        final File file = new File(saveDir, fileName);
        Request request;
        try {
            // A malformed URL or unsupported scheme throws here. The failure is still reported on
            // the main thread, and no call is made.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            postFailed(listener);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postFailed(listener);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                // A non-2xx status also counts as a failure. The response is closed so that its
                // connection is released.
                if (!response.isSuccessful() || body == null) {
                    response.close();
                    postFailed(listener);
                    return;
                }
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    File dir = file.getParentFile();
                    if (dir != null && !dir.exists()) {
                        // The result of mkdirs is not checked. If the folder cannot be created,
                        // opening the file throws, and the catch reports the failure.
                        dir.mkdirs();
                    }
                    // This is -1 when the server sends no length.
                    long total = body.contentLength();
                    long current = 0;
                    long lastBytes = 0;
                    long lastTime = System.currentTimeMillis();
                    is = body.byteStream();
                    fos = new FileOutputStream(file);
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        current += len;
                        long now = System.currentTimeMillis();
                        // Example: if 307200 bytes have arrived 160 ms after the last report, one
                        // report goes out with current 307200, the total, the bytes since that
                        // report and the 160 ms. Reads that come within 150 ms of the last report
                        // send nothing.
                        if (now - lastTime >= REFRESH_INTERVAL) {
                            postProgress(listener, new ProgressInfo(current, total,
                                    current - lastBytes, now - lastTime, false));
                            lastTime = now;
                            lastBytes = current;
                        }
                    }
                    fos.flush();
                    long now = System.currentTimeMillis();
                    // The final report is always sent and flagged finished. When the length was
                    // unknown, current is used as the total, so a total of -1 with 52000 bytes
                    // read is reported as 52000 of 52000.
                    postProgress(listener, new ProgressInfo(current, total > 0 ? total : current,
                            current - lastBytes, now - lastTime, true));
                    // Posted after the final progress report on the same handler, so success
                    // always arrives last.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadSuccess();
                        }
                    });
                } catch (IOException e) {
                    // The output is closed before the file is deleted, then set to null so that
                    // finally does not close it again.
                    PictureFileUtils.close(fos);
                    fos = null;
                    file.delete();
                    postFailed(listener);
                } finally {
                    PictureFileUtils.close(is);
                    PictureFileUtils.close(fos);
                    // Closing the response on every path frees its connection.
                    response.close();
                }
            }
        });
    }

    private void postProgress(final OnDownloadListener listener, final ProgressInfo progressInfo) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloading(progressInfo);
            }
        });
    }

    private void postFailed(final OnDownloadListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadFailed();
            }
        });
    }

    public interface OnDownloadListener {
        void onDownloadSuccess();

        void onDownloading(ProgressInfo progressInfo);

        void onDownloadFailed();
    }
}
