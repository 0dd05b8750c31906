package com.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.pelleza.hims.tv.api.APKsInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileUtility {
    /**
     * Set once starting the system installer fails for lack of an activity; from then on the
     * update screen is no longer opened.
     */
    public static boolean activityForInstallProccessNotFoundExceptionAppeared = false;

    public interface DownloadFileListener {
        void onDownloaded(String localSource, String remoteSource);
        void onFailed(String url);
    }

    /**
     * The raw resource's text as it is, line endings included.
     */
    public static String readRawAsString(Context context, int rawResId) throws IOException {
        return readAsString(context.getResources().openRawResource(rawResId));
    }

    /** The stream's text as UTF-8; the stream is closed. */
    static String readAsString(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    static OkHttpClient client;

    /**
     * Downloads url to localPath in the background and reports on the UI thread. The data goes to
     * localPath + ".part" first and is renamed when complete, so localPath never holds a partial
     * file.
     */
    public static void runDownloadFiles(final Activity activity, final String url, final String localPath, final DownloadFileListener listener) {
        if (client == null)
            client = new OkHttpClient();
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (Throwable t) {
            listener.onFailed(url);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                File part = new File(localPath + ".part");
                try {
                    if (!response.isSuccessful())
                        throw new IOException("HTTP " + response.code());
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(part);
                    try {
                        byte[] buffer = new byte[64 * 1024];
                        int n;
                        while ((n = in.read(buffer)) != -1)
                            out.write(buffer, 0, n);
                    } finally {
                        out.close();
                    }
                    File file = new File(localPath);
                    file.delete();
                    if (!part.renameTo(file))
                        throw new IOException("cannot rename " + part);
                } catch (Throwable t) {
                    t.printStackTrace();
                    part.delete();
                    failed();
                    return;
                } finally {
                    response.close();
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloaded(localPath, url);
                    }
                });
            }

            void failed() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailed(url);
                    }
                });
            }
        });
    }

    /**
     * Downloads each APK of the list and hands it to the system installer as soon as it is there.
     */
    public static void runUpdateApplication(final Activity activity, APKsInfo.APKsInfoArray apks) {
        for (APKsInfo apk : apks) {
            runDownloadFiles(activity, apk.file, SystemUtils.generateFileNameForFirmare(activity, apk.file), new DownloadFileListener() {
                @Override
                public void onDownloaded(String localSource, String remoteSource) {
                    runInstallApk(activity, localSource, remoteSource);
                }

                @Override
                public void onFailed(String url) {
                }
            });
        }
    }

    /**
     * Before Android 7 the installer takes the file:// uri; from Android 7 a file:// uri may not
     * leave the app, so the file is shared through the FileProvider declared in the manifest.
     */
    static void runInstallApk(Activity activity, String localSource, String remoteSource) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(localSource));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.parse(SystemUtils.getUriFromFile(activity, remoteSource));
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activityForInstallProccessNotFoundExceptionAppeared = true;
        }
    }
}
