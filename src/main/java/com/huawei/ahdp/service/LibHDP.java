/*
 * Bridges the Java side of a remote desktop client to a native session library. Public static
 * wrappers check an int session handle and forward to native methods. Private on* callbacks,
 * entered from native code, pass events to whichever listener SessionState holds at that moment. A
 * handle comes from newInstance, takes connection info and connects through connect, then runs
 * through start, stop and freeInstance; most wrappers treat handle 0 as no session and do nothing.
 * The class also keeps process-wide static state shared with the UI (client type, VM and app list
 * responses, session flags, workspace user, encrypted token, domain and address), plus helpers for
 * update checks, storage space, bitmaps and decryption.
 */
package com.huawei.ahdp.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Base64;
import android.util.Log;
import android.view.Surface;

import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.model.SessionState;
import com.huawei.ahdp.utils.CryptoUtil;
import com.huawei.ahdp.wi.AppModel;
import com.huawei.ahdp.wi.GetVMListRsp;
import com.huawei.ahdp.wi.PasswordUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class LibHDP {
	/**
	 * Sent to the native layer by setDeviceType, which newInstance calls after each instance is
	 * created.
	 */
	static boolean g_DeviceType = true;
	/**
	 * Starts at 0 and is changed only through setClientType, which can move it away from 0 at most
	 * once; the version suffix in getAppVersionName depends on it.
	 */
	private static int clientType = LibHDP.CLIENT_TYPE_DEFAULT;
	private static GetVMListRsp vmListRsp = null;
	private static GetVMListRsp appListRsp = null;
	private static boolean isSessionTypeApp = false;
	private static boolean isSessionTypeShareD = false;
	public static final int Build_ID = 61008;
	/**
	 * new Handler() binds to the Looper of the thread that first loads this class, and Android
	 * throws if that thread has none; setHandler can replace it later.
	 */
	static Handler mHandler = new Handler();
	
	public static final int CLIENT_TYPE_DEFAULT = 0;
	public static final int CLIENT_TYPE_CHINA_LIFE = 1;
	public static final int CLIENT_TYPE_SSL = 2;
	public static final int CLIENT_TYPE_TELECOM = 3;
	public static final int CLIENT_TYPE_UNICOM = 4;
	static int progress = 0;
	static float iTotalSize = 4400;
	static InputStream in = null;
	static FileOutputStream fos = null;
	public static boolean downFlag = true;
	public static boolean isCloseDone = true;
	public static String downloadAPKName = "aHDP.apk";
	private static final String TAG = "LibHDP";
	
	// 终端连接状态
	public final static int WTS_INIT = 0;// 初始状态
	public final static int WTS_CONSOLE_CONNECT = 1; //物理机与终端建链（物理机登录完成事件）
	public final static int WTS_CONSOLE_DISCONNECT = 2;//物理机与终端断链（物理机登出事件）
	public final static int WTS_REMOTE_CONNECT = 3;//虚机与终端建链（虚机登录完成事件）
	public final static int WTS_REMOTE_DISCONNECT = 4;//虚机与终端断链（虚机登出事件）
	public final static int WTS_SESSION_LOGON = 5;
	public final static int WTS_SESSION_LOGOFF = 6;
	public final static int WTS_SESSION_LOCK = 7;
	public final static int WTS_SESSION_UNLOCK = 8;
	public final static int WTS_SESSION_REMOTE_CONTROL = 9;
	public final static int WTS_SESSION_CREATE = 10;
	public final static int WTS_SESSION_TERMINATE = 11;

	public static final int hdp_fail = -1;
	public static final int hdp_success = 0;
	
	/* create a new instance */
	private static native int hdp_new(boolean isCanvas);
	
	/* start a session */
	private static native void hdp_start(int iSessionInst);
	
	/* stop a session */
	private static native void hdp_stop(int iSessionInst);

	/* close and release a session object instance */
	private static native void hdp_free(int iSessionInst);
	
	/* set the remote server info */
	private static native void hdp_set_connection_info(int iSessionInst, String strServer, String strUserId,
			String strPassWord, String strDomain);
	
	/* set the main surface */
	private static native void hdp_setMainSurface(int iSessionInst, Surface oMainSurface);
	
	/* unset the main surface */
	private static native void hdp_unsetMainSurface(int iSessionInst);

	/* set the display info */
	private static native void hdp_set_display_info(int iSessionInst, int iWidth, int iHeight, double dFactor);
	
	/* set the client info */
	private static native void hdp_setClientInformation(int iSessionInst, String address, String sn, String deviceType, String version, String networkType);
	/* notify mouse event to server */
	private static native void hdp_notifyMouseMessage(int iSessionInst, int iActionId, int iXPos, int iYPos, int iButton, int iRemoteState);

	/* notify keyboard event to server */
	private static native void hdp_notifykeyboardMessage(int iSessionInst, int iKeyCode, int iSsoLockState);
	
	private static native void hdp_sendBackspace(int iSessionInst, int iSsoLockState);
	
	private static native void hdp_insertUnicode(int iSessionInst, short iKeyCode, int iSsoLockState);
	
	private static native void hdp_sendCtrlAltDel(int iSessionInst);
	
	private static native void hdp_startRailApp(int iSessionInst, String str);
	
	private static native boolean hdp_sendCameraList(int iSessionInst, int width, int height);
	
	private static native void hdp_sendCamerBuffer2Server(int iSessionInst, int iFinish, byte bFormat[]);
	
	/* send window active status to server if application face change between forground and background */
	private static native void hdp_sendWindowStatusToServer(int iSessionInst, boolean bWindowActive);
	private static native void hdp_clearLastBitmap();
	private static native void hdp_getCacheBitmap(int iSessionInst, Bitmap bmp);
	
	private static native void hdp_setRailWindowActive(int iSessionInst, int iWindowId);
	
	private static native void hdp_requestCaretinfo(int iSessionInst, int iSsoLockState);
	private static native void hdp_injectTouchToServer(int iSessionInst, List<HashMap<String,Integer>> injectTouch, float scale);
	
	/* push user and password for authorization unlock */
	private static native void hdp_authUnlockAction(int iSessionInst, String strUser, String strPasswd, String strDomain, String strAccessToken);
	
	private static native void hdp_setHdpSettings(HDPSettings.NativeSettings settings);
	private static native void hdp_setNativeIp(String ip);
	private static native void hdp_enableFps(int iSessionInst, boolean isShow);
	/* set connection info for encpassword and unlock */
	private static native void hdp_set_connection_info(int iSessionInst, int iEncPassLen, String encPassword);
	
	private static native void hdp_getRunningAppList(int iSessionInst);
	
	private static native void hdp_setAppinfo(int iSessionInst);

	/* make speech action */
	private static native void hdp_makeSpeechAction(int iSessionInst, short[] cUnicodeBuff, int iLen, int iFinish, int iSsoLockState);
	
	private static native int native_setDeviceType(boolean g_DeviceType);

	private static native int native_getDeviceType();
	private static native boolean hdp_change_resolution(int iSessionInst, int width, int height);
	private static native boolean hdp_sendResolutionList(int iSessionInst, int[][] res);

	public static void enable_fps(int iSessionInst,boolean isShow){
		if(iSessionInst!=0){
			hdp_enableFps(iSessionInst, isShow);
		}
	}
	
	/**
	 * Unlike most wrappers here, this one forwards without checking the handle for 0.
	 */
	public static void setClientInformation(int iSessionInst, String address, String sn, String deviceType, String version, String networkType){
		hdp_setClientInformation(iSessionInst, address, sn, deviceType, version, networkType);
	}
	/**
	 * Storage counts as available only when its state is exactly MEDIA_MOUNTED; read-only mounts
	 * and every other state fail this test.
	 */
	public static boolean externalMemoryAvailable() {
		return android.os.Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
	@SuppressLint("NewApi")
	public static long getAvailableExternalMemorySize() {
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = 1;
			long availableBlocks = 1;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				blockSize = stat.getBlockSizeLong();
				availableBlocks = stat.getAvailableBlocksLong();
			} else {
				blockSize = stat.getBlockSize();
				availableBlocks = stat.getAvailableBlocks();
			}
			return availableBlocks * blockSize;
		} else {
			return -1;
		}
	}

	//判断是否可升级
	public static boolean checkUpdate(Context context, String newVersionName) {
		// Stays false when either argument is null or when compareVersion throws, because compareR
		// keeps its initial 0 in that case.
		boolean flag = false;
		if (context != null && newVersionName != null) {
			String oldVersionName = getAppVersionName(context);
			int compareR = 0;
			try {
				compareR = compareVersion(newVersionName, oldVersionName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Only a strictly newer version counts; an equal version gives 0 and an older one a
			// negative value.
			if (compareR > 0) {
				flag = true;
			}
		}
		return flag;
	}

	/* compare two dotted version strings; positive if version1 is newer */
	public static int compareVersion(String version1, String version2) throws Exception {
		// If both strings have no segments in common to compare, diff stays 0 and the segment
		// counts decide the result.
		int diff = 0;
		if (version1 == null || version2 == null) {
			throw new Exception("compareVersion error:illegal params.");
		}
		String[] versionArray1 = version1.split("\\.");
		String[] versionArray2 = version2.split("\\.");
		int minLength = Math.min(versionArray1.length, versionArray2.length);
		for (int idx = 0; idx < minLength; idx++) {
			// Segments are compared by length first, so numeric text orders correctly without
			// parsing. For "1.10.2" against "1.9.5", "10" is longer than "9", so the method
			// returns 1 without looking at later segments.
			diff = versionArray1[idx].length() - versionArray2[idx].length();
			if (diff != 0) {
				break;
			}
			// For segments of equal length, String.compareTo decides, character by character. "12"
			// against "19" gives a negative difference, and non-digit text is ordered the same
			// way.
			diff = versionArray1[idx].compareTo(versionArray2[idx]);
			if (diff != 0) {
				break;
			}
		}
		// When every shared segment matches, the longer version wins: "1.2.1" against "1.2"
		// returns 3 - 2 = 1.
		return diff == 0 ? versionArray1.length - versionArray2.length : diff;
	}

	//获取当前客户端的版本号
	public static String getAppVersionName(Context context) {
		// If an exception occurs before versionName is assigned, the empty string is returned as
		// it stands and the fallback below is skipped.
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (isChinaLifeClient()) {
				versionName = versionName + ".3";
			} else if (isTelecomClient()) {
				versionName = versionName + ".1";
			} else if (isUnicomClient()) {
				versionName = versionName + ".2";
			}
			// An empty package version falls back to a fixed default string so that compareVersion
			// still has segments to compare.
			if (versionName == null || versionName.length() <= 0) {
				versionName = "1.5.10001";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}
	
	public static void downloadAPK(final String apkLoadUrl,
			final Context context) {
		// The target folder and file name are built from the external storage root; the download
		// itself runs on a new thread, so this method returns at once.
		String rootFolder = Environment.getExternalStorageDirectory()
				+ "/FusionAccess";
		String savePath = rootFolder + "/aHDP.apk";
		// Reset before the task starts; ApkDownloadTask reads this public static flag, which other
		// code may also change.
		downFlag = true;
		new Thread(new ApkDownloadTask(rootFolder, savePath, apkLoadUrl))
				.start();
	}
	public static void setDeviceType() {
		native_setDeviceType(g_DeviceType);
	}

	/**
	 *Return the Android release version of the current phone system
	 *
	 * @return 系统版本号
	 */
	public static String getSdkVersion() {
		return android.os.Build.VERSION.RELEASE;
	}
	
	/* set sctivity handler */
	public static void setHandler(Handler mHandler) {
		LibHDP.mHandler = mHandler;
	}
	
	/**
	 * Walks every network interface and passes the first non-loopback address it finds to native
	 * code, then stops. That address may be IPv4 or IPv6, depending on enumeration order. A
	 * SocketException is swallowed, and no address is sent in that case.
	 */
	private static void getLocalIpAddress(int iSessionInst){
        try {

        	Enumeration<NetworkInterface> enNetI = NetworkInterface.getNetworkInterfaces(); //获取本地网络接口信息。
	        while (enNetI.hasMoreElements()) {
	              NetworkInterface netI = enNetI.nextElement();
	              Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses(); 
	              while (enumIpAddr.hasMoreElements()) {
	              InetAddress inetAddres = enumIpAddr.nextElement();
		            if (!inetAddres.isLoopbackAddress()) { 
		            	hdp_setNativeIp(inetAddres.getHostAddress()); 
		            	return;
		            }
	            }   
       	}
       }
       catch (SocketException ex) {
        }
	}
	
	/* generate a new instance */ 
	public static int newInstance()
	{
		// Native settings from the HDPSettings singleton are pushed before the instance is
		// created, and the device type right after it, so each new instance follows this same
		// order.
		hdp_setHdpSettings(HDPSettings.getInstance().nativeSettings);
		// The returned handle is what every other wrapper receives; they treat 0 as no instance.
		int iSessionInst = hdp_new(false);
		setDeviceType();
		return iSessionInst;
	}
	
	/* start a session */
	public static boolean start(int iSessionInst)
	{
		// A handle of 0 is reported as false without calling into native code; true only means the
		// start request was issued.
		if(iSessionInst == 0)
			return false;
		hdp_start(iSessionInst);
		return true;
	}
	
	/* start a rail application */
	public static void startRailApp(int iSessionInst, String str)
	{
		if(iSessionInst == 0)
			return;	
		// A null application string is ignored silently, while a non-null one is forwarded.
		if(str != null) {
			hdp_startRailApp(iSessionInst, str);	
		}
	}
	
	public static void sendCameraBuffer2Server(int iSessionInst, int iFinish, byte[] bFormat) {
		if(iSessionInst == 0)
			return;	
		hdp_sendCamerBuffer2Server(iSessionInst, iFinish, bFormat);	
	}
	
	public static void requestCaretinfo(int iSessionInst, int iSsoLockState) {
		if(iSessionInst == 0)
			return;	
		hdp_requestCaretinfo(iSessionInst, iSsoLockState);	
	}

	public static void sendCtrlAltDel(int iSessionInst) {
		if(iSessionInst == 0)
			return;
		hdp_sendCtrlAltDel(iSessionInst);	
	}
	
	public static boolean sendCameraList(int iSessionInst, int width, int height) {
		if(iSessionInst == 0)
			return false;
		return hdp_sendCameraList(iSessionInst, width, height);
	}
	
	/* stop a session */
	public static void stop(int iSessionInst)
	{
		if(iSessionInst == 0){
			return;
		}
		hdp_stop(iSessionInst);
	}
	
	/* close and release a session object instance */
	public static void freeInstance(int iSessionInst)
	{
		// Unlike stop and the other wrappers, this forwards the handle without a 0 check.
		hdp_free(iSessionInst);
	}

	/* connect to a session */
	public static boolean connect(int iSessionInst,String encPassword)
	{
		// For this overload, encPassword must be non-null: its length() is read before the native
		// call, so null throws NullPointerException.
		if(iSessionInst == 0){
			return false;
		}
		// Connection info has to be handed to the native instance before hdp_connect, which
		// connects with whatever info was set last.
		hdp_set_connection_info(iSessionInst, encPassword.length(), encPassword);
		hdp_connect(iSessionInst);
		return true;
	}
	/* connect to a session */
	public static boolean connect(int iSessionInst, String infoIp, 
			String user, String password, String domain)
	{
		if(iSessionInst == 0){
			return false;
		}
		// The plain credential overload uses the same order: store server, user, password and
		// domain, then connect.
		hdp_set_connection_info(iSessionInst, infoIp, user, password, domain); 
		hdp_connect(iSessionInst);
		return true;
	}
	
	private static native void hdp_connect(int iSessionInst);

	/* set the display mode */
    public static void setDisplayInfo(int iSessionInst, int width, int height, double factor){
    	if(iSessionInst == 0)
			return;	
		hdp_set_display_info(iSessionInst, width, height, factor);
	}
    
    //设置当前连接session的状态
	public static void setRailWindowActive(int iSessionInst, int iWindowState){
		if(iSessionInst == 0)
    	   return;
		hdp_setRailWindowActive(iSessionInst, iWindowState);
	}
	
	public static boolean sendResolutionList(int iSessionInst, int[][] res) {
		if(iSessionInst == 0)
    	   return false;
		return hdp_sendResolutionList(iSessionInst, res);
	}
	
	//set the main surface
	public static void setMainSurface(int iSessionInst, Surface oMainSurface){
		if(iSessionInst == 0)
    	   return;
		hdp_setMainSurface(iSessionInst, oMainSurface);
	}

	//unset the main surface
	public static void unsetMainSurface(int iSessionInst){
		if(iSessionInst == 0)
    	   return;
		hdp_unsetMainSurface(iSessionInst);
	}
	
	/* send window active status to server if application face change between forground and background */
	public static void sendWindowStatusToServer(int iSessionInst, boolean bWindowActive) {
		if(iSessionInst == 0)
    	   return;
		hdp_sendWindowStatusToServer(iSessionInst, bWindowActive);
	}
	
	public static void setAppinfo(int iSessionInst) {
		if (iSessionInst == 0)
			return;
		hdp_setAppinfo(iSessionInst);
	}

	public static void getRunningAppList(int iSessionInst) {
		if (iSessionInst == 0)
			return;
		hdp_getRunningAppList(iSessionInst);
	}

	/* make speech action */
	public static void makeSpeechAction(int iSessionInst, short[] unicodeBuff, int len, int finish, int inputType) {
		if (iSessionInst == 0)
			return;
		hdp_makeSpeechAction(iSessionInst, unicodeBuff, len, finish, inputType);
	}
	
	/* notify mouse event to server */
	public static void notifyMouseEvent(int iSessionInst, int iActionId, int iXPos, int iYPos, int mEvent, int ssoState){
		if(iSessionInst == 0)
    	   return;
		hdp_notifyMouseMessage(iSessionInst, iActionId, iXPos, iYPos, mEvent, ssoState);	
	}
	
	/* notify keyboard event to server */
	public static void notifyKeyboard(int iSessionInst, int keycode, int inputType){
		if(iSessionInst == 0)
    	   return;
		hdp_notifykeyboardMessage(iSessionInst, keycode, inputType);	
	}
	
	public static void insertUnicode(int iSessionInst, short key, int inputType){
		if(iSessionInst == 0)
    	   return;
		hdp_insertUnicode(iSessionInst, key, inputType);	
	}
	
	public static void sendBackspace(int iSessionInst, int inputType){
		if(iSessionInst == 0)
    	   return;
		hdp_sendBackspace(iSessionInst, inputType); 
	}
	
	//change the resolution of session
	public static boolean changeResolution(int iSessionInst, int width, int height) {
		if(iSessionInst == 0)
    	   return false;
		return hdp_change_resolution(iSessionInst, width, height);
	}
	
	/* decode a mask bitmap from its raw data */
	public static Bitmap MaskToBitMap(byte bmpData[], byte[] rect) {
		// The rect argument plays no part in decoding. A null result means either BitmapFactory
		// could not decode the bytes or an exception was caught and logged.
		Bitmap bmp = null;
		try { 
			bmp = BitmapFactory.decodeStream(new ByteArrayInputStream(bmpData));
		} catch (Exception e) {
			Log.e("xx", "Error:" + e.getMessage());
		}  
		return bmp;
	}
	
	/* Zoom bitmap */
    public static Bitmap ScaleBitMap(Bitmap bmp, float wRate, float hRate) {
    	// A zero factor on either axis returns the input bitmap itself rather than a scaled copy.
    	if( 0 == wRate || 0 == hRate ) {
    		return bmp;
    	}
        Matrix matrix = new Matrix();
        matrix.postScale(wRate, hRate); // 长和宽放大缩小的比例
 
        // The copy has the source size times the factors: a 200x100 bitmap with rates 0.5 and 0.5
        // becomes 100x50. Filtering is on.
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }

	/* decode a Base64 string into a bitmap */
	public static Bitmap StringToBitMap(String string) {
		Bitmap bitmap = null;
		try {
			// Malformed Base64 throws IllegalArgumentException, which is caught, so callers get
			// null for both bad Base64 and undecodable image data.
			byte[] bitmapArray = Base64.decode(string, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
		} catch (Exception e) {
		}
		return bitmap;
	}

	/* draw the two bitmaps over each other in lighten mode */
	public static Bitmap createBitmap(Bitmap background, Bitmap foreground) {
		// The output takes the background's size and config; foreground pixels outside those
		// bounds are cropped.
		Bitmap result = Bitmap.createBitmap(background.getWidth(), background.getHeight(), background.getConfig());
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		// LIGHTEN keeps the lighter value of the two layers where they overlap, so drawing the
		// foreground second at the origin can only brighten the background, never darken it.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
		canvas.drawBitmap(background, new Matrix(), paint);
		canvas.drawBitmap(foreground, new Matrix(), paint);
		return result;
	}
   
   public static void authUnlockAction(int iSessionInst,String strUser,String strPasswd,String strDomain,String strAccessToken){
		// User and password must be non-null; domain and access token are passed through even when
		// null.
		if(iSessionInst == 0 || strUser==null || strPasswd==null)
    	   return;
		hdp_authUnlockAction(iSessionInst,strUser,strPasswd,strDomain,strAccessToken);
	}
   
   public static void clearLastBitmap(int iSessionInst) {
	   if(iSessionInst == 0)
		   	return;
	   // The handle only gates this call; the native call itself takes no session argument.
	   hdp_clearLastBitmap();
   }
   public static void getCacheBitmap(int iSessionInst, Bitmap bmp) {
	   if(iSessionInst == 0)
		   	return;
	   hdp_getCacheBitmap( iSessionInst, bmp );
   }
   
   public static void injectTouchToServer(int iSessionInst, List<HashMap<String,Integer>> injectTouch, float scale) {
	   if(iSessionInst == 0)
		   	return;
	   hdp_injectTouchToServer( iSessionInst, injectTouch, scale );
   }
   
   public static void clearSSLInfo(){
	   // Both SSL key store fields are reset to null together.
	   keyStore_path = null;
	   keyStore_pass = null;
   }
   
	public static void setClientType(int type) {
		// The type can be set only while it is still 0. setClientType(3) followed by
		// setClientType(2) leaves 3, but an initial setClientType(0) keeps 0, so a later call can
		// still change it.
		if (LibHDP.clientType == CLIENT_TYPE_DEFAULT) {
			// Any value above 5 is stored as type 1, so setClientType(9) leaves the client type at
			// 1. Values 0 to 5 are stored as given, and negative values pass through unchanged.
			if (type > 5) {
				LibHDP.clientType = CLIENT_TYPE_CHINA_LIFE;
			} else {
				LibHDP.clientType = type;
			}
		}
	}
	
	public static boolean isDefaultClient() {
		return LibHDP.clientType == CLIENT_TYPE_DEFAULT;
	}

	public static boolean isChinaLifeClient() {
		return LibHDP.clientType == CLIENT_TYPE_CHINA_LIFE;
	}
	
	public static boolean isTelecomClient() {
		return LibHDP.clientType == CLIENT_TYPE_TELECOM;
	}
	
	public static boolean isUnicomClient() {
		return LibHDP.clientType == CLIENT_TYPE_UNICOM;
	}

	public static boolean isSSLClient() {
		return LibHDP.clientType == CLIENT_TYPE_SSL;
	}
	
	/**
	 * Public and mutable; clearSSLInfo resets this field and keyStore_pass together.
	 */
	public static String keyStore_path = null;
	
	public static String keyStore_pass = null;
	
	public static GetVMListRsp getVmListRsp() {
		return LibHDP.vmListRsp;
	}

	public static void setVmListRsp(GetVMListRsp vmListRsp) {
		LibHDP.vmListRsp = vmListRsp;
	}
	
	public static GetVMListRsp getAppListRsp() {
		return LibHDP.appListRsp;
	}

	public static void setAppListRsp(GetVMListRsp appListRsp) {
		LibHDP.appListRsp = appListRsp;
	}

	/**
	 * Filled only by setAllAppList, and holds only entries whose app type is not 1; null until
	 * that method receives a non-null list.
	 */
	private static ArrayList<AppModel> allAppList;

	public static ArrayList<AppModel> getAllAppList() {
		return allAppList;
	}

	public static boolean isSessionTypeApp() {
		return isSessionTypeApp;
	}

	public static void setSessionTypeApp(boolean isSession) {
		isSessionTypeApp = isSession;
	}

	public static boolean isSessionTypeShareD() {
		return isSessionTypeShareD;
	}

	public static void setSessionTypeShareD(boolean isSession) {
		isSessionTypeShareD = isSession;
	}
	
	private static String wiUser;
	
	/**
	 * Holds the token only in encrypted form, as returned by CryptoUtil.encrypt; getToken decrypts
	 * it on each read.
	 */
	private static String wiToken;
	
	private static String wiDomain;
	
	private static String wiAddress;
	
	public static short[] getUnicode(String str) {
		// Each UTF-16 code unit becomes one short, so a character outside the BMP takes two
		// entries. "ab" gives {97, 98}, an empty string gives an empty array, and null throws
		// NullPointerException.
		short[] result = new short[str.length()];
		for (int i = 0; i < str.length(); i++) {
			result[i] = (short) str.charAt(i);
		}
		return result;
	}
	
	public static String getUser() {
		return wiUser;
	}
	
	public static void setUser(String wiUser) {
		LibHDP.wiUser = wiUser;
	}

	public static String getToken(Context context, String token) {
		// Decrypts the stored wiToken written by setToken or setAllAppList. A failure is printed
		// and null is returned.
		String obToken = null;
		try {
			obToken = LibHDP.decrypt(context, LibHDP.wiToken);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obToken;
	}
	public static void setToken(Context context,String wiToken,String wiTokenPrivate){
		try {
			// Only the encrypted form is kept; if encryption throws, the previous wiToken stays in
			// place.
			LibHDP.wiToken = LibHDP.encrypt(context,wiToken);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getDomain() {
		return wiDomain;
	}
	
	public static void setDomain(String wiDomain) {
		LibHDP.wiDomain = wiDomain;
	}
	
	public static String getWiAddress() {
		return wiAddress;
	}
	
	public static void setWiAddress(String wiAddress) {
		LibHDP.wiAddress = wiAddress;
	}
	
	public static void setAllAppList(Context context, ArrayList<AppModel> appList,
			boolean isSessionTypeApp,boolean isSessionTypeShareD, String user,
			String domain, String token,String wiAddress) {
		// Session flags, user, domain and address are overwritten on each call. The token is
		// replaced only if encryption succeeds.
		LibHDP.isSessionTypeApp = isSessionTypeApp;
		LibHDP.isSessionTypeShareD = isSessionTypeShareD;
		wiUser = user;
		try {
			wiToken = LibHDP.encrypt(context, token);
		} catch (Exception e) {
			e.printStackTrace();
		}
		wiDomain = domain;
		
		LibHDP.wiAddress = wiAddress;
		
		// A null appList leaves allAppList as it was. Otherwise a fresh list replaces it, holding
		// every entry whose type is not 1: types 0, 1, 2 in give 0 and 2 out, in the same order.
		if (appList != null) {
			allAppList = new ArrayList<AppModel>();
			for (AppModel appModel : appList) {
				if (appModel.getAppType() != 1) {
					allAppList.add(appModel);
				}
			}
		}
	}
	
	public static String decrypt(Context context, String encodeStr) {
		// The Context parameter plays no part; this and encrypt delegate straight to CryptoUtil.
		return CryptoUtil.decrypt(encodeStr);
	}
	
	public static String encrypt(Context context, String encodeStr) {
		return CryptoUtil.encrypt(encodeStr);
	}
	
	/**
	 * Decrypt data stored in the old format
	 * @param context
	 * @param encodeStr
	 * @param tongPrivateKey
	 * @return the decrypted string, or null if no old key is stored
	 * @throws InvalidAlgorithmParameterException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	public static String decryptOld(Context context, String encodeStr, String tongPrivateKey) throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		// Key text saved under the preferences file and key shown here; null when nothing was
		// saved.
		String oldPrivateKey = context.getSharedPreferences("MainActivityShared", Context.MODE_PRIVATE).getString(
				"ID_KIMI_STRING", null); // 取出原来保存的普通数据的密钥
		// Only a key of exactly 16 characters is used. Any other length, or no key, makes the
		// method return null without touching encodeStr.
		if (oldPrivateKey != null && oldPrivateKey.length() == 16) {
			// The first character of the ciphertext picks the scheme and is stripped with
			// substring(1) before decoding: '#' uses PasswordUtil.decrypt with the key text, '$'
			// uses decryptAes. An empty encodeStr throws StringIndexOutOfBoundsException here.
			if ('#' == encodeStr.charAt(0) || '$' == encodeStr.charAt(0)) { // 只处理原密文首字节是#或$
				if ('#' == encodeStr.charAt(0)) {
					return PasswordUtil.decrypt(encodeStr.substring(1), tongPrivateKey, oldPrivateKey);
				} else {
					return PasswordUtil.decryptAes(encodeStr.substring(1), oldPrivateKey);
				}
			} else {
				// Without a prefix the whole string is decrypted, and the key text is first
				// converted through hexStringToBytes, unlike the '#' branch, which passes the key
				// as a string.
				return PasswordUtil.decrypt(encodeStr, tongPrivateKey, PasswordUtil.hexStringToBytes(oldPrivateKey));
			}

		} else {
			return null;
		}
	}

	/**
	 * event for using callback to add a text water mask
	 */
	private static void onAddTextWaterMask(int iSessionInst, int x, int y, int width, int height, double realFreqMHz, byte larTextB[]) {
		// Each callback below fetches the listener from the SessionState singleton at the moment
		// of the event, so an event is dropped when no listener is registered yet.
		WaterMaskListener listener = SessionState.getInstance().getWMListener();
		String larText = "";
		if (listener != null) {
			try {
				// The text is decoded only when a listener exists. UTF-8 is a charset every Java
				// platform must support, so the catch branch is not expected in practice; if it
				// did run, the listener would receive an empty string.
				larText = new String(larTextB, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, "Couldn't convert the jbyteArray to UTF-8");
				e.printStackTrace();
			}
			listener.addTextWaterMask(x, y, width, height, realFreqMHz, larText);
		}
	}

	/**
	 * event for using callback to update cursor display
	 * 
	 * @param info
	 *            cursor information as 'Object'
	 * @param xoff
	 *            cursor x delta as 'int'
	 * @param yoff
	 *            cursor y delta as 'int'.
	 */
	private static void onChangeCursor(Object info, int xoff, int yoff) {
		// The native side must pass a Bitmap here; any other object type throws ClassCastException
		// before the listener is consulted.
		Bitmap cursor = (Bitmap) info;
		CursorListener listener = SessionState.getInstance().getCursorListener();
		if (listener != null) {
			listener.changeCursor(cursor, xoff, yoff);
		}
	}

	/**
	 * receive disconnet
	 * 
	 */
	private static void onClose(int iSessionInst, int iCause) {
		SessionEventListener listener = SessionState.getInstance().getEventListener();
		if (listener != null) {
			// The cause code is passed to the listener unchanged, together with the handle.
			listener.onCloseDone(iSessionInst, iCause);
		}
	}

	/**
	 * receive connect done
	 * 
	 * @param i
	 *            session error code int.
	 */
	private static void onConnection(int iSessionInst, int i) {
		Log.v(TAG, "onConnection " + iSessionInst + " " + i);
		SessionEventListener listener = SessionState.getInstance().getEventListener();
		if (listener != null) {
			// The code i goes to the listener as given; what each value means is left to the
			// listener.
			listener.onConnectionDone(iSessionInst, i);
		}
	}

	/**
	 * receive start done
	 */
	private static void onStart(int iSessionInst, int i) {
		SessionEventListener listener = SessionState.getInstance().getEventListener();
		if (listener != null) {
			listener.onStartDone(iSessionInst, i);
		}
	}

	/**
	 * receive create main surface from native codes
	 * 
	 * @param iSessionInst
	 *            session instance as int
	 * @param width
	 *            main surface width as int
	 * @param height
	 *            main surface height as int
	 */
	private static void onCreateMainSurface(int iSessionInst, int width, int height) {
		SessionUiListener listener = SessionState.getInstance().getUIListener();
		if (listener != null) {
			// Only width and height reach the listener; the session handle is not forwarded.
			listener.createMainSurface(width, height);
		}
	}

	/**
	 * event for using callback to update layer water mask list
	 * 
	 */
	private static void onCreateLayerWaterMask() {
		WaterMaskListener listener = SessionState.getInstance().getWMListener();
		if (listener != null) {
			listener.createLayerWaterMask();
		}	
	}

	/**
	 * event for using callback to update layer water mask list
	 * 
	 */
	private static void onDelLayerWaterMask() {
		WaterMaskListener listener = SessionState.getInstance().getWMListener();
		if (listener != null) {
			listener.deleteLayerWaterMask();
		}
	}

	/**
	 * event for using callback to disconnect one user
	 * 
	 */
	private static void onDisconnected(int iSessionInst, int e) {
		SessionEventListener listener = SessionState.getInstance().getEventListener();
		if (listener != null) {
			// Only the handle is forwarded to the listener; the int e is not passed on.
			listener.onDisconnected(iSessionInst);
		}
	}

	/**
	 * event for using callback to disconnect one user by web server
	 * 
	 */
	private static void onDisconnecting(int iSessionInst, int e) {
		SessionEventListener listener = SessionState.getInstance().getEventListener();
		if (listener != null) {
			// As in onDisconnected, the listener receives only the handle.
			listener.onDisconnecting(iSessionInst);
		}
	}

	/**
	 * event for using callback to update layer water mask list
	 */
	private static void onShowLayerWaterMask() {
		WaterMaskListener listener = SessionState.getInstance().getWMListener();
		if (listener != null) {
			listener.showLayerWaterMask();
		}
	}

	/**
	 * event for using callback to update layer water mask list
	 * 
	 */
	private static void onHideLayerWaterMask() {
		WaterMaskListener listener = SessionState.getInstance().getWMListener();
		if (listener != null) {
			listener.hideLayerWaterMask();
		}
	}

	/**
	 * event for using callback to update layer water mask list
	 * 
	 */
	private static void onUpdateLayerWaterMask() {
		WaterMaskListener listener = SessionState.getInstance().getWMListener();
		if (listener != null) {
			listener.updateLayerWaterMask();
		}
	}

	/**
	 * event for receiving the mobile net status
	 * 
	 */
	private static void onNetStatusChange(int status) {
		SessionUiListener listener = SessionState.getInstance().getUIListener();
		if (listener != null) {
			listener.netStatusChanged(status);
		}
	}

	/**
	 * receive pna done
	 * 
	 * @param i
	 *            session error code int
	 */
	private static void onPna(int iSessionInst, int i) {
		SessionEventListener listener = SessionState.getInstance().getEventListener();
		if (listener != null) {
			listener.onPnaDone(iSessionInst, i);
		}
	}

	private static void onRestartCamera(int ret) {
		SessionState.getInstance().getCameraListener();
	}

	private static void onPauseCamera(int ret) {
		// Pause and start requests reach the camera listener only if one is registered when the
		// event arrives.
		CameraListener l = SessionState.getInstance().getCameraListener();
		if (l != null) {
			l.pauseCamera();
		}
	}
	
	private static void onStartCamera(int ret) {
		CameraListener l = SessionState.getInstance().getCameraListener();
		if (l != null) {
			l.startCamera();
		}
	}
	
	/**
	 * receive care key from native code
	 * 
	 * @param iKeyValue
	 *            iKeyValue of this care key
	 * @param iShiftState
	 *            shift state
	 * @param iLockMask
	 *            lock mask
	 * @param iMode
	 *            caret mode
	 */
	private static void onReceiveCareInfo(int iSessionInst, int iKeyValue, int iShiftState, int iLockMask,
			int iMode) {
		SessionUiListener listener = SessionState.getInstance().getUIListener();
		if (listener != null) {
			// All four caret values are forwarded unchanged, without the session handle.
			listener.receiveCaretInfo(iKeyValue, iShiftState, iLockMask, iMode);
		}
	}

	private static void onTurnOnMobileMode(int mobileMode) {
		SessionUiListener listener = SessionState.getInstance().getUIListener();
		if (listener != null) {
			// The mobileMode value is not forwarded; the listener receives only the turn-on call.
			listener.turnOnMobileMode();
		}
	}

	/**
	 * event for using callback to release the main surface
	 * 
	 * @param id
	 *            main surface layer id as int
	 */
	private static void onReleaseMainSurface(int id) {
		SessionUiListener listener = SessionState.getInstance().getUIListener();
		if (listener != null) {
			listener.releaseMainSurface();
		}
	}
	
	
	/**
	 * notify the java layer to update the status
	 * 
	 */
	private static void onServerSessionStateChange(int iSessionInst, int oState) {
		SessionUiListener listener = SessionState.getInstance().getUIListener();
		if (listener != null) {
			// The state value is passed through unchanged and without the handle; the WTS_
			// constants above list the session state codes used in this class.
			listener.serverSessionStateChange(oState);
		}
	}

	/* notify the java layer to update the status */
	private static void onServerSpeechCapbility(int iSessionInst, int iSsoLockState) {
		SessionUiListener listener = SessionState.getInstance().getUIListener();
		if (listener != null) {
			listener.serverSpeechCapability(iSsoLockState);
		}
	}

	/* notify the java layer of the server gesture capability */
	private static void onServerGestureCap(int iSessionInst, int oState) {
		SessionUiListener listener = SessionState.getInstance().getUIListener();
		if (listener != null) {
			listener.serverGestureCap(oState);
		}
	}
	
	//通知java获取当前登陆VM所发布的app列表
	private static void onSetRunningAppList(byte[] obPassword ,int iMailBox,int width,int height,int hotKey,byte[] obDomain,byte[] obAccessToken) {
		SessionUiListener listener = SessionState.getInstance().getUIListener();
		if (listener != null) {
			// The byte arrays are passed to the listener as received, without conversion to
			// strings, unlike the watermark callbacks, which decode their text.
			listener.setRunningAppList(obPassword,iMailBox,width,height,hotKey,obDomain,obAccessToken);
		}
	}
	
	private static void onUpdateAppListEvnet(int iSessionInst) {
		SessionUiListener listener = SessionState.getInstance().getUIListener();
		if (listener != null) {
			listener.updateAppList();
		}
	}
	
	private static void onUpdateWaterMaskData(int iSessionInst, int x, int y, int width, int height, double realFreqMHz, byte larTextB[]) {
		WaterMaskListener listener = SessionState.getInstance().getWMListener();
		String larText = "";
		if (listener != null) {
			try {
				// Same decoding as onAddTextWaterMask: the UTF-8 text is built only when a
				// listener exists, and this callback also forwards the session handle.
				larText = new String(larTextB, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, "Couldn't convert the jbyteArray to UTF-8");
				e.printStackTrace();
			}
			listener.updateWaterMaskData(iSessionInst, x, y, width, height, realFreqMHz, larText);
		}
	}
}
