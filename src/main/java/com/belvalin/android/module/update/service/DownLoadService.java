/*
 * Downloads an APK through the system DownloadManager and opens it with a view intent once the
 * download finishes. A caller uses start to pass the URL and name. onStartCommand deletes any
 * earlier file at the destination path, then startDownload enqueues the request and registers
 * DownloadCompleteReceiver. The receiver matches the completion broadcast against the stored
 * downloadId, resolves the downloaded URI to a file path with getFilePath, hands the file to
 * openApk, and stops the service. If setting up the download throws, the service opens the store
 * details page for this package instead.
 */
package com.belvalin.android.module.update.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.belvalin.android.module.utils.AppInfoUtils;
import com.belvalin.android.module.utils.LogUtil;
import com.belvalin.android.module.utils.ToastUtils;

import java.io.File;

/**
 * 应用下载服务
 */
public class DownLoadService extends Service {
    private static final String TAG = "DownLoadService";
    private static final String EXTRA_DOWNLOAD_URL = "downloadUrl";
    private static final String EXTRA_APK_NAME = "apkName";
    private static final String FILE_PROVIDER_SUFFIX = ".update.FileProvider";

    private DownloadManager downloadManager;
    /**
     * Registered in startDownload, and unregistered before any new registration and in onDestroy,
     * so at most one is registered at a time.
     */
    private DownloadCompleteReceiver receiver;
    private String downloadUrl;
    /**
     * Id returned by enqueue; the receiver ignores completion broadcasts that carry any other id.
     */
    private long downloadId;
    private String apkName = "";

    @Override
    public void onCreate() {
        super.onCreate();
        ToastUtils.showShort(this.getApplicationContext(), "正在下载中...");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Both extras come from start; apkName becomes the file name stem and the notification
        // title.
        downloadUrl = intent.getStringExtra(EXTRA_DOWNLOAD_URL);
        apkName = intent.getStringExtra(EXTRA_APK_NAME);
        String path;
        // Must match the destination set in startDownload: above API 28 this is the public
        // Downloads folder, e.g. Download/app.apk for name app; otherwise it is a folder named
        // after the APK under the external storage root, e.g. app/app.apk.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                    + "/" + apkName + ".apk";
        } else {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + apkName + "/" + apkName + ".apk";
        }
        if (new File(path).exists()) {
            // The delete result is only logged; the download starts whatever it returns.
            LogUtil.warn(TAG, "deleteResult===" + deleteApkFile(path));
        }
        try {
            startDownload();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(marketIntent);
            } catch (Exception e2) {
                e.printStackTrace();
                ToastUtils.showShort(this.getApplicationContext(), "下载失败!");
            }
        }
        // The service is not restarted if killed; the queued download carries on in
        // DownloadManager, but no receiver is left to open the file.
        return START_NOT_STICKY;
    }

    private void startDownload() {
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // A repeated start command replaces the previous receiver, and downloadId is overwritten,
        // so only the latest download is watched.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        receiver = new DownloadCompleteReceiver();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        //允许通过WiFi和移动网络下载
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        //在漫游状态下是否可以下载
        request.setAllowedOverRoaming(false);
        // The MIME type is guessed from the URL's extension and is null when the extension is
        // unknown.
        request.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(downloadUrl)));
        //在通知栏中显示，默认就是显示的
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        //如果我们希望下载的文件可以被系统的Downloads应用扫描到并管理，
        //我们需要调用Request对象的setVisibleInDownloadsUi方法，传递参数true.
        request.setVisibleInDownloadsUi(true);
        //sdcard的目录下的download文件夹
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkName + ".apk");
        } else {
            request.setDestinationInExternalPublicDir("/" + apkName + "/", apkName + ".apk");
        }
        // Title shown in the notification and in the Downloads UI.
        request.setTitle(apkName);
        //将下载请求加入下载队列
        downloadId = downloadManager.enqueue(request);
        //注册广播接收者，监听下载状态
        registerReceiver(receiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * The service is only started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Entry point for callers; both values are read back in onStartCommand.
     */
    public static void start(Context context, String downloadUrl, String apkName) {
        Intent intent = new Intent(context, DownLoadService.class);
        intent.putExtra(EXTRA_DOWNLOAD_URL, downloadUrl);
        intent.putExtra(EXTRA_APK_NAME, apkName);
        context.startService(intent);
    }

    /**
     * Turns a URI into a file path. File URIs and URIs without a scheme use their path, and
     * content URIs are queried for the DATA column. Any other scheme, a missing column or an empty
     * cursor yields null.
     */
    public String getFilePath(final Context context, final Uri uri) {
        if (uri == null) {
            return null;
        }
        String path = null;
        String scheme = uri.getScheme();
        if (scheme == null)
            path = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (index > -1) {
                        path = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return path;
    }

    /**
     * From API 24 the file is shared through a FileProvider URI whose authority is the package
     * name plus FILE_PROVIDER_SUFFIX, with read and write grants, and its type comes from the
     * content resolver. Before that, a plain file URI is used with a type taken from the
     * extension.
     */
    public void openApk(File file, Context context) {
        Intent intent = new Intent();
        // NEW_TASK is needed because the context here can be the service or the receiver's context
        // rather than an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //执行动作
        intent.setAction(Intent.ACTION_VIEW);
        //执行的数据类型
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(
                    context, AppInfoUtils.getPackageName(this) + FILE_PROVIDER_SUFFIX, file);
            LogUtil.warn(TAG, "file uri path:" + contentUri.getPath());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setDataAndType(contentUri,
                    context.getContentResolver().getType(contentUri));
        } else {
            intent.setDataAndType(Uri.fromFile(file), getMimeType(file));
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort(this.getApplicationContext(), "没有找到打开此类文件的程序!");
        }
    }

    /**
     * Takes the text after the last dot, lowercased; e.g. Update.APK gives apk, and a name without
     * a dot uses the whole name.
     */
    public String getMimeType(File file) {
        String fileName = file.getName();
        String suffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
    }

    /**
     * An inner class, so it can read downloadId and downloadManager from the service that
     * registered it.
     */
    class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //判断这次广播是否为下载任务结束的广播
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())
                    && intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) == downloadId) {
                long downloadCompletedId
                        = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
                // 如果下载文件存在，则打开安装
                if (downloadManager.getUriForDownloadedFile(downloadCompletedId) != null) {
                    openDownloadedFile(context, getFilePath(context,
                            downloadManager.getUriForDownloadedFile(downloadCompletedId)));
                } else {
                    ToastUtils.showShort(DownLoadService.this.getApplicationContext(), "下载失败!");
                }
                // Stops after the matching completion whether or not it succeeded; onDestroy then
                // unregisters this receiver.
                stopSelf();
            }
        }

        /**
         * A null path means the URI could not be resolved; a path to a missing file is also
         * reported as a failed download.
         */
        private void openDownloadedFile(Context context, String filePath) {
            if (filePath == null) {
                ToastUtils.showShort(DownLoadService.this.getApplicationContext(), "下载失败!");
                return;
            }
            File file = new File(filePath);
            if (file.exists()) {
                openApk(file, context);
            } else {
                ToastUtils.showShort(DownLoadService.this.getApplicationContext(), "下载失败!");
            }
        }
    }

    /**
     * Deletes path only if it is a regular file and returns whether the delete succeeded; a
     * directory or missing path returns false.
     */
    public static boolean deleteApkFile(String path) {
        SecurityManager checker = new SecurityManager();
        File myFile = new File(path);
        //检查是否允许删除文件
        checker.checkDelete(path);
        if (myFile.isFile()) {
            return myFile.delete();
        }
        return false;
    }
}
