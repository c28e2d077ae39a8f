/*
 * Checks a remote version file for a newer build of the app, opens an update screen, and
 * downloads, verifies and opens a new APK for installation. runCheck starts a CheckAppVersions
 * task, whose download callback parses the JSON into AppVersions and posts it to the shared
 * handler. The handler then calls checkVersions, which compares it with the installed versionCode
 * and records the day in preferences. runDownApp gives a DownAppFile the same handler, which
 * passes progress and install events to the current DownloadListener. setUpdateAppListener must be
 * called before runCheck, because the check task copies the listener when it is created.
 */
package com.evlarix.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.evlarix.common.Common;
import com.evlarix.network.DataResultCall;
import com.evlarix.network.HttpUtil;
import com.evlarix.view.VersionMessageActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

public class AppUpdateManager {
	/**
	 * Serializable so checkVersions can pass it as an Intent extra to VersionMessageActivity. Gson
	 * fills the fields from the versions JSON by their field names, so renaming a field changes
	 * the JSON key it expects.
	 */
	public static class AppVersions implements Serializable {
		private int versionCode;
		private String versionName;
		private String versionDesc;
		private String apkUrl;
		private boolean isMustUpdate;
		private int minVersioMustUpdate;

		public int getMinVersioMustUpdate() {
			return minVersioMustUpdate;
		}

		public void setMinVersioMustUpdate(int minVersioMustUpdate) {
			this.minVersioMustUpdate = minVersioMustUpdate;
		}

		public String getVersionName() {
			return versionName;
		}

		public void setVersionName(String versionName) {
			this.versionName = versionName;
		}

		public int getVersionCode() {
			return versionCode;
		}

		public void setVersionCode(int versionCode) {
			this.versionCode = versionCode;
		}

		public String getVersionDesc() {
			return versionDesc;
		}

		public void setVersionDesc(String versionDesc) {
			this.versionDesc = versionDesc;
		}

		public String getApkUrl() {
			return apkUrl;
		}

		public void setApkUrl(String apkUrl) {
			this.apkUrl = apkUrl;
		}

		public boolean isMustUpdate() {
			return isMustUpdate;
		}

		public void setMustUpdate(boolean isMustUpdate) {
			this.isMustUpdate = isMustUpdate;
		}
	}

	static AppUpdateManager appUpdateManager;

	/**
	 * Lazily created single instance. The context from the first call is kept for the instance's
	 * lifetime, and contexts passed later are ignored.
	 */
	public static AppUpdateManager getInstance(Context context) {
		if (appUpdateManager == null) {
			appUpdateManager = new AppUpdateManager(context);
		}
		return appUpdateManager;
	}

	SharedPreferencesUtil sharedUtil;
	Context mContext;
	/**
	 * Installed versionCode, set by runCheck and compared in checkVersions. If the package lookup
	 * fails it keeps its previous value, which is 0 at first, so any positive remote code then
	 * counts as newer.
	 */
	int nowVersionCode = 0;
	boolean isMust = false;
	boolean isServiceRun = false;
	Handler handler;
	Thread thread, downThread;
	private DownAppFile downAppFile;

	private AppUpdateManager(Context context) {
		mContext = context;
		sharedUtil = new SharedPreferencesUtil(mContext, "APP_NEW_VERSIONS");
		// A Handler built without a Looper argument binds to the looper of the thread that
		// constructs the manager. Message 100 carries a parsed AppVersions, 101 a download
		// percentage in arg1, and 102 means the installer was opened.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 100) {
					if (msg.obj != null) {
						checkVersions((AppVersions) msg.obj);
					} else {
						if (updateAppListener != null) {
							updateAppListener.onChecked(false);
						}
					}
				} else if (msg.what == 101) {
					if (downloadListener != null) {
						downloadListener.onProgress(msg.arg1);
					}
				} else if (msg.what == 102) {
					if (downloadListener != null) {
						downloadListener.onInstall();
					}
				}
			}
		};

	}

	public void serviceRunCheck(boolean isMust) {
		isServiceRun = true;
		runCheck(isMust);
	}

	/**
	 * isMust true forces a check. Otherwise the check is skipped when today's day-of-year equals
	 * the stored day. That day is stored only when a newer version is found, so on days with no
	 * update every call checks again.
	 */
	public void runCheck(boolean isMust) {
		this.isMust = isMust;
		try {
			nowVersionCode = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionCode;
			if (!this.isMust) {
				Calendar calendar = Calendar.getInstance();
				int nowDay = calendar.get(Calendar.DAY_OF_YEAR);
				int checkDay = sharedUtil.red("CHECK_APP_VERSIONS_DAY", 0);
				// 当天已检查过则不再检查
				if (nowDay == checkDay) {
					return;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		CheckAppVersions checkAppVersions = new CheckAppVersions(mContext,
				handler);
		// The task copies the listener here, so a listener set after this call is not used for its
		// failure callbacks.
		checkAppVersions.setUpdateAppListener(updateAppListener);
		thread = new Thread(checkAppVersions);
		thread.start();
	}

	/**
	 * Replaces the stored DownloadListener and the DownAppFile that cancelDownload acts on. The
	 * handler reports events to whichever listener is current when each message arrives.
	 */
	public void runDownApp(AppVersions appVersions,
			DownloadListener downloadListener) {
		this.downloadListener = downloadListener;
		downAppFile = new DownAppFile(appVersions, mContext, handler);
		downThread = new Thread(downAppFile);
		downThread.run();
	}

	/**
	 * The cancel flag makes later progress and completion callbacks return without reporting or
	 * opening the installer. The HTTP request is also cancelled.
	 */
	public void cancelDownload() {
		if (downAppFile != null) {
			downAppFile.setCancel();
		}
		if (downThread != null) {
			downThread.interrupt();
		}
	}

	UpdateAppListener updateAppListener;
	DownloadListener downloadListener;

	public void setUpdateAppListener(UpdateAppListener listener) {
		updateAppListener = listener;
	}

	public interface UpdateAppListener {
		void onChecked(boolean isNew);

		void onVersionsInfo(AppVersions appVersions);
	}

	public interface DownloadListener {
		void onInstall();

		void onProgress(int progress);
	}

	/**
	 * Ignores null or non-positive version codes without calling onChecked. Example: installed
	 * code 12, remote 13 → the listener gets the info and onChecked(true), code 13 and today's day
	 * are saved, and the update screen opens. With remote 12 the listener gets onChecked(false).
	 */
	private void checkVersions(AppVersions appVersions) {
		if (appVersions == null || appVersions.getVersionCode() <= 0) {
			return;
		}
		if (updateAppListener != null) {
			updateAppListener.onVersionsInfo(appVersions);
		}
		if (appVersions.getVersionCode() > nowVersionCode) {
			if (updateAppListener != null) {
				updateAppListener.onChecked(true);
			}
			Calendar calendar = Calendar.getInstance();
			int nowDay = calendar.get(Calendar.DAY_OF_YEAR);
			sharedUtil.add("APP_VERSIONS", appVersions.getVersionCode());
			sharedUtil.add("CHECK_APP_VERSIONS_DAY", nowDay);
			sharedUtil.commit();

			Intent intent = new Intent(mContext, VersionMessageActivity.class);
			// NEW_TASK is needed because mContext need not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("APPVERSIONS", appVersions);
			mContext.startActivity(intent);

		} else {
			if (updateAppListener != null) {
				updateAppListener.onChecked(false);
			}
		}
	}

	private static class CheckAppVersions implements Runnable {
		private Context mContext;
		private Handler mHandler;
		private UpdateAppListener updateAppListener;
		private String versionsFile = Common.BASE_DIRECTORY
				+ "updates/versions.txt";
		private String updateUrl = "http://" + Common.host("203.0.113.10") + ":8888/apps/versions.txt";

		public CheckAppVersions(Context context, Handler handler) {
			mContext = context;
			mHandler = handler;
		}

		public void setUpdateAppListener(UpdateAppListener listener) {
			updateAppListener = listener;
		}

		String TAG = CheckAppVersions.class.getName();

		@Override
		public void run() {
			// Creates the parent folder of the local versions file before the download writes into
			// it.
			File file = new File(versionsFile);
			File dirFile = file.getParentFile();
			if (dirFile != null && !dirFile.exists()) {
				dirFile.mkdirs();
			}
			HttpUtil.getInstance(this).downloadFile(updateUrl, versionsFile,
					new DataResultCall() {

						@Override
						public void onResponse(String path) {
							try {
								if (TextUtils.isEmpty(path)) {
									return;
								}
								File file = new File(path);
								if (!file.canRead()) {
									return;
								}
								// Reads the whole file in 1024-char chunks. The finally block
								// closes the reader even if a read fails.
								FileReader reader = new FileReader(file);
								int maxLen = 1024;
								char[] buffer = new char[maxLen];
								int len = 0;
								StringBuffer sb = new StringBuffer();
								try {
									while ((len = reader.read(buffer, 0,
											buffer.length)) != -1) {
										sb.append(buffer, 0, len);
									}
								} finally {
									reader.close();
								}
								Gson gson = new Gson();
								// Gson returns null for empty content; then no message is sent and
								// no listener is called.
								AppVersions appVersions = gson.fromJson(
										sb.toString(), AppVersions.class);
								if (appVersions != null) {
									Message msg = new Message();
									msg.what = 100;
									msg.obj = appVersions;
									// Sent one second later through the handler, so checkVersions
									// runs on the handler's thread.
									mHandler.sendMessageDelayed(msg, 1000);
								}
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
								if (updateAppListener != null) {
									updateAppListener.onChecked(false);
								}
							}
						}

						@Override
						public void onProgress(long progress) {
							DebugLog.i(TAG, "downFile progress " + progress
									+ "%");
						}

						@Override
						public void onFailure(int errorCode) {
							DebugLog.i(TAG, "down versions failure");
							if (updateAppListener != null) {
								updateAppListener.onChecked(false);
							}
						}
					});
		}

	}

	private static class DownAppFile implements Runnable {
		private AppVersions appV;
		private Context mContext;
		private Handler mHandler;
		private boolean isCancel = false;

		public DownAppFile(AppVersions appV, Context context, Handler handler) {
			this.appV = appV;
			this.mContext = context;
			this.mHandler = handler;
		}

		public void setCancel() {
			isCancel = true;
			if (http != null) {
				http.cancelRequest();
			}
		}

		private String TAG = DownAppFile.class.getName();
		HttpUtil http;

		@Override
		public void run() {
			// Without an APK URL nothing is downloaded and no listener is called.
			if (appV == null || TextUtils.isEmpty(appV.getApkUrl())) {
				return;
			}

			DebugLog.i(TAG, "准备下载APK：" + appV.getApkUrl());
			// The name uses only the last path part of versionName: "2.1.0" gives QHKT_2.1.0.apk,
			// "beta/2.1" gives QHKT_2.1.apk, and a null name gives QHKT_null.apk.
			String apkFile = Common.BIN_UPDATE_DIRECTORY + "/QHKT_"
					+ new File(String.valueOf(appV.getVersionName())).getName() + ".apk";

			http = HttpUtil.getInstance(this);
			http.downloadFile(appV.getApkUrl(), apkFile, new DataResultCall() {

				@Override
				public void onResponse(String path) {
					if (TextUtils.isEmpty(path)) {
						return;
					}
					File file = new File(path);
					if (!file.exists()) {
						return;
					}
					if (isCancel) {
						return;
					}
					// A file whose package name or signer set differs from the installed app is
					// deleted and never opened.
					if (!isSignedAsInstalledApp(mContext, file)) {
						DebugLog.i(TAG, "APK签名校验失败");
						file.delete();
						return;
					}
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri data = null;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						// 7.0以上
						intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						data = FileProvider.getUriForFile(mContext, mContext
								.getPackageName() + ".provider", file);
					} else {
						data = Uri.fromFile(file);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.setDataAndType(data,
							"application/vnd.android.package-archive");
					mContext.startActivity(intent);
					Message msg = new Message();
					msg.what = 102;
					mHandler.sendMessage(msg);
				}

				@Override
				public void onProgress(long progress) {
					if (isCancel) {
						return;
					}
					DebugLog.i(TAG, "APK下载进度 " + progress + "%");
					Message msg = new Message();
					// The percentage is narrowed to int to fit arg1.
					msg.arg1 = (int) progress;
					msg.what = 101;
					mHandler.sendMessage(msg);
				}

				@Override
				public void onFailure(int errorCode) {
					DebugLog.i(TAG, "下载APK失败，errorCode=" + errorCode);
				}
			});

		}

		/**
		 * Signatures are compared as sets, so order and duplicates don't matter: archive {A, B}
		 * matches installed {B, A}, but {A} does not match {A, B}. Returns false when the archive
		 * cannot be parsed, names another package or has no signatures.
		 */
		private static boolean isSignedAsInstalledApp(Context context, File apk) {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null
					|| !context.getPackageName().equals(archive.packageName)
					|| archive.signatures == null
					|| archive.signatures.length == 0) {
				return false;
			}
			try {
				PackageInfo installed = pm.getPackageInfo(
						context.getPackageName(), PackageManager.GET_SIGNATURES);
				if (installed.signatures == null
						|| installed.signatures.length == 0) {
					return false;
				}
				return new HashSet<Signature>(Arrays.asList(archive.signatures))
						.equals(new HashSet<Signature>(Arrays
								.asList(installed.signatures)));
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

	}

}
