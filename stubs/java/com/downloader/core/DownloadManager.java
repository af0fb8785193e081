/*
 * Stand-in for the downloader's DownloadManager (com.downloader.core), which no registry serves:
 * downloads queued requests one at a time, most urgent first, over HttpURLConnection (so the JVM's
 * http.proxyHost applies), writes them to their destination and reports progress, completion or
 * failure on the main thread.
 */
package com.downloader.core;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.PriorityQueue;

public class DownloadManager {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PriorityQueue<DownloadRequest> queue = new PriorityQueue<>(11, (a, b) ->
            a.priority != b.priority ? b.priority.compareTo(a.priority) : Integer.compare(a.id, b.id));
    private Thread worker;
    private int lastId;

    /** Queues the request and returns its id. */
    public synchronized int add(DownloadRequest request) {
        request.id = ++lastId;
        queue.add(request);
        if (worker == null) {
            worker = new Thread(this::drain, "DownloadManager");
            worker.start();
        }
        return request.id;
    }

    private void drain() {
        while (true) {
            DownloadRequest request;
            synchronized (this) {
                request = queue.poll();
                if (request == null) {
                    worker = null;
                    return;
                }
            }
            run(request);
        }
    }

    private void run(final DownloadRequest request) {
        String error = null;
        int errorCode = 0;
        for (int attempt = 0; attempt <= request.retryPolicy.getMaxRetries(); attempt++) {
            try {
                int status = fetch(request);
                if (status == 0) {
                    deliver(() -> request.statusListener.onDownloadComplete(request.id));
                    return;
                }
                errorCode = status;
                error = "HTTP " + status;
                break;
            } catch (IOException e) {
                errorCode = -1;
                error = e.toString();
            }
        }
        final int code = errorCode;
        final String message = error;
        deliver(() -> request.statusListener.onDownloadFailed(request.id, code, message));
    }

    /** Returns 0 when the file was written, else the HTTP status that refused it. */
    private int fetch(final DownloadRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
        try {
            connection.setConnectTimeout(request.retryPolicy.getTimeoutMs());
            connection.setReadTimeout(request.retryPolicy.getTimeoutMs());
            int status = connection.getResponseCode();
            if (status / 100 != 2) return status;
            long total = connection.getContentLengthLong();
            File file = new File(request.destinationUri.getPath());
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            long done = 0;
            int lastProgress = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    if (progress != lastProgress && done != total) {
                        lastProgress = progress;
                        progress(request, total, done, progress);
                    }
                }
            }
            if (total >= 0 && done != total) throw new IOException("download broken at " + done + " of " + total + " bytes");
            progress(request, done, done, 100);
            return 0;
        } finally {
            connection.disconnect();
        }
    }

    private void progress(final DownloadRequest request, final long total, final long done, final int progress) {
        deliver(() -> request.statusListener.onProgress(request.id, total, done, progress));
    }

    private void deliver(Runnable callback) {
        mainHandler.post(callback);
    }
}
