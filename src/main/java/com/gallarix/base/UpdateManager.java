/*
 * Runs a version check and self-update: checkUpdate fetches JSON from the server, and when its
 * "version" exceeds the installed versionCode, showNoticeDialog offers the update and
 * showDownloadDialog starts downloadApk on a new thread. The download reports through mHandler,
 * which sets the progress bar and, on finish, dismisses the dialog and calls installApk. The
 * cancel button sets cancelUpdate, which the download loop reads before each buffer.
 */
package com.gallarix.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.gallarix.R;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server (R.string.serverUrl) for the newest version; when it is newer than the
 * installed versionCode, offers it, downloads it into the cache folder with a progress dialog and
 * hands the file to the package installer.
 */
public class UpdateManager {
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;

	private Context mContext;
	private int versionCode;
	private String apkUrl;
	private File apkFile;
	private int progress;
	private boolean cancelUpdate = false;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	/**
	 * Bound to the thread that builds the UpdateManager, so its messages run there and may touch
	 * the dialog; downloadApk only writes progress and posts the message codes.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			}
		}
	};

	public UpdateManager(Context context, int versionCode) {
		this.mContext = context;
		this.versionCode = versionCode;
	}

	/** Asks for the newest version off the main thread and answers on it. */
	public void checkUpdate() {
		HttpUtils.get(mContext.getResources().getString(R.string.serverUrl), new AsyncHttpResponseHandler() {
			@Override
			@Deprecated
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject js = new JSONObject(content);
					// A server "version" of 12 against an installed 11 offers the update; 11 or
					// lower shows the no-update toast.
					if (Integer.parseInt(js.getString("version")) > versionCode) {
						apkUrl = js.getString("url");
						showNoticeDialog();
					} else {
						Toast.makeText(mContext, R.string.soft_update_no, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void showNoticeDialog() {
		new AlertDialog.Builder(mContext).setTitle(R.string.soft_update_title).setMessage(R.string.soft_update_info)
				.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The download dialog is built only after the user agrees, so mProgress
						// and mDownloadDialog stay null until then.
						showDownloadDialog();
					}
				}).setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mDownloadDialog = new AlertDialog.Builder(mContext).setTitle(R.string.soft_updating).setView(v)
				.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The loop checks the flag before each read, so at most the buffer being
						// written finishes after a tap.
						cancelUpdate = true;
					}
				}).show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				downloadApk();
			}
		}).start();
	}

	/** Reads apkUrl into the cache folder; stops early when the download is cancelled. */
	private void downloadApk() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
			int length = conn.getContentLength();
			// The file is named after the URL's last path segment, e.g. a URL ending in
			// "/app-2.apk" writes app-2.apk in the cache folder.
			apkFile = new File(mContext.getCacheDir(), Uri.parse(apkUrl).getLastPathSegment());
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(apkFile);
			int count = 0;
			byte[] buf = new byte[1024];
			int numread;
			while (!cancelUpdate && (numread = is.read(buf)) > 0) {
				fos.write(buf, 0, numread);
				count += numread;
				// The 100L widens the product to long so large downloads don't overflow int; e.g.
				// 512000 of 1024000 bytes gives 50.
				progress = (int) (count * 100L / length);
				mHandler.sendEmptyMessage(DOWNLOAD);
			}
			fos.close();
			is.close();
			// A cancelled download skips the install and leaves the partial file in the cache
			// folder.
			if (!cancelUpdate) {
				mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// Needed because mContext may not be an Activity, and starting an activity from another
		// Context requires a new task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
