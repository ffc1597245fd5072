/*
 * Wraps one native remote-display session as a process-wide singleton: the first getInstance call
 * builds it and loads the native libraries, and startConnect creates a native instance whose
 * integer handle every other method passes to LibHDP. A handle of 0 means no session, so nearly
 * every call is skipped or returns false until a connection exists, and releaseSession or
 * freeInstance set it back to 0. Listener fields are only stored here and handed out through
 * getters. The last captured screen bitmap is also kept between calls.
 */
package com.huawei.ahdp.model;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.Surface;

import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.service.CameraListener;
import com.huawei.ahdp.service.CursorListener;
import com.huawei.ahdp.service.SessionEventListener;
import com.huawei.ahdp.service.SessionUiListener;
import com.huawei.ahdp.service.WaterMaskListener;

import java.util.List;

public class SessionState {
	/**
	 * Created lazily by the synchronized getInstance, so only one object and one round of library
	 * loading ever happen.
	 */
	private static SessionState sessionInstance= null;
	/**
	 * Package-private; filled by hdp_capture_screen or replaced through set_cache_bitmap.
	 */
	Bitmap cache_bitmap = null;
    int last_width = 0;
    int last_height = 0;
	/**
	 * Native session handle, 0 meaning none; only startConnect assigns a nonzero value, and
	 * releaseSession and freeInstance reset it.
	 */
	private int hdpInstance = 0;
	private SessionEventListener eventListener = null;
	private SessionUiListener uiListener = null;
	private CameraListener cameraListener = null;
	private CursorListener cursorListener = null;
	private WaterMaskListener watermaskListener = null;

	private SessionState() {
		
		// These seven loads are outside the try, so a missing library throws UnsatisfiedLinkError
		// out of the constructor and getInstance, leaving sessionInstance null so the next call
		// retries.
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("HDPDispProtocol");
		System.loadLibrary("HDPBaseApi");
		System.loadLibrary("ogg");
		System.loadLibrary("vorbis");
		System.loadLibrary("speex");
		System.loadLibrary("iconv");
		
		// A failure here is only logged and the object is still built; loading stops at the first
		// library that fails, so the ones after it in this block are not attempted.
		try {
			System.loadLibrary("UsbEncoderCamera");
			System.loadLibrary("HDPCore");
			System.loadLibrary("aHDP");
		
		} catch (UnsatisfiedLinkError e) {
			Log.e("ahdp", "load Library Failed :" + e.toString());
			
		}
		
	}

	public static synchronized SessionState getInstance() {
		if (null == sessionInstance) {
			sessionInstance = new SessionState();
		}
		return sessionInstance;
	}

	public void authUnlockAction(String authAction, String username,
			String password, String domain) {
		if (0 != hdpInstance) {
			LibHDP.authUnlockAction(hdpInstance, authAction, username,
					password, domain);
		}

	}

	/**
	 * Starts the session created by startConnect and returns whatever LibHDP.start reports.
	 */
	public boolean beginSession() {
		return LibHDP.start(hdpInstance);
	}

	public boolean changeResolution(int width, int height) {
		return (0 != hdpInstance) ? (LibHDP.changeResolution(hdpInstance,
				width, height)) : false;
	}
	
	public void clearLastBitmap() {
		if (0 != hdpInstance) {
			LibHDP.clearLastBitmap(hdpInstance);
		}
		
	}

	/**
	 * Frees the handle without stopping the session first; releaseSession does both.
	 */
	public void freeInstance() {
        if( 0 != hdpInstance)
        {
            LibHDP.freeInstance(hdpInstance);
        }
        hdpInstance = 0;
	}

	public CameraListener getCameraListener() {
		return this.cameraListener;
	}

	public CursorListener getCursorListener() {
		return this.cursorListener;
	}

	public SessionEventListener getEventListener() {
		return this.eventListener;
	}

	public void getRunningAppList() {
		if (0 != hdpInstance) {
			LibHDP.getRunningAppList(hdpInstance);
		}
	}

	public SessionUiListener getUIListener() {
		return this.uiListener;
	}
	
	public WaterMaskListener getWMListener() {
		return this.watermaskListener;
	}
	
	public Bitmap get_cache_bitmap(){
        return cache_bitmap;
    }
	
	/**
	 * Each call allocates a fresh ARGB_8888 bitmap at four bytes per pixel (1920 by 1080 gives
	 * 8,294,400 bytes) and lets native code fill it; the parameters shadow the fields, hence the
	 * explicit this.
	 */
	public void hdp_capture_screen(int last_width,int last_height)
	{
	    if(0!=hdpInstance)
	    {
	        this.last_width = last_width;
	        this.last_height = last_height;
	        cache_bitmap = Bitmap.createBitmap(this.last_width,this.last_height, Bitmap.Config.ARGB_8888);
	        LibHDP.getCacheBitmap(hdpInstance,cache_bitmap);
	    }
	}
	
	public void hdp_enbable_fps(boolean status)
    {
        if(0!=hdpInstance)
        {
            LibHDP.enable_fps(hdpInstance,status);
        }
    }

	public void injectTouchToServer(List touches, float force) {
		if (0 != hdpInstance) {
			LibHDP.injectTouchToServer(hdpInstance, touches, force);
		}
	}

	public void insertUnicode(short unicode, int key_state) {
		if (0 != hdpInstance) {
			LibHDP.insertUnicode(hdpInstance, unicode, key_state);
		}

	}

	public void makeSpeechAction(short[] audio_data, int data_length, int nSize,
			int speech_type) {
		if (0 != hdpInstance) {
			LibHDP.makeSpeechAction(hdpInstance, audio_data, data_length,
					nSize, speech_type);
		}
	}

	public void processCtrlAltDel() {
		if (0 != hdpInstance) {
			LibHDP.sendCtrlAltDel(hdpInstance);
		}
	}

	public void processMouseEvent(int x, int y, int wheelMovement,
			int left_state, int right_state) {
		if (0 != hdpInstance) {
			LibHDP.notifyMouseEvent(hdpInstance, x, y, wheelMovement,
					left_state, right_state);
		}

	}

	/**
	 * Unicode and virtual keys both go through the same notifyKeyboard call, so only the value the
	 * caller passes tells them apart.
	 */
	public void processUnicodeKey(int unicode, int key_state) {
		if (0 != hdpInstance) {
			LibHDP.notifyKeyboard(hdpInstance, unicode, key_state);
		}
	}

	public void processVirtualKey(int key, int key_state) {
		if (0 != hdpInstance) {
			LibHDP.notifyKeyboard(hdpInstance, key, key_state);
		}

	}
	
	/**
	 * Stops the session before freeing its handle; the field is cleared even when no session
	 * existed.
	 */
	public void releaseSession() {
		if (0 != hdpInstance) {
		    
            LibHDP.stop(hdpInstance);
            LibHDP.freeInstance(hdpInstance);
            
		}
		hdpInstance= 0;
	}

	public void requestCareInfo(int type) {
		if (0 != hdpInstance) {
			LibHDP.requestCaretinfo(hdpInstance, type);
		}
	}

	public void sendBackspace(int key_state) {
		if (0 != hdpInstance) {
			LibHDP.sendBackspace(hdpInstance, key_state);
		}
	}

	public void sendCameraBuffer2Server(int i, byte[] buffer) {
		if (0 != hdpInstance) {
			LibHDP.sendCameraBuffer2Server(hdpInstance, i, buffer);
		}

	}

	public boolean sendCamraList(int cameraIndex, int cameraCount) {
		return (0 != hdpInstance) ? LibHDP.sendCameraList(hdpInstance, cameraIndex, cameraCount)
				: false;

	}

	public boolean sendResolutionList(int[][] resolutions) {
		return (0 != hdpInstance) ? LibHDP.sendResolutionList(hdpInstance, resolutions)
				: false;

	}

	public void sendWindowStatusToServer(boolean STATUS) {
		if (0 != hdpInstance) {
			LibHDP.sendWindowStatusToServer(hdpInstance, STATUS);
		}

	}

	public void setAppinfo() {
	    
        if (0 != hdpInstance) {
            LibHDP.setAppinfo(hdpInstance);
        }

	}

	public void setCameraListener(CameraListener listener) {
		this.cameraListener = listener;

	}

	public void setClientInformation(String client_name, String term_version,
			String os_version, String client_addr, String client_time) {
		if (0 != hdpInstance) {
			LibHDP.setClientInformation(hdpInstance, client_name, term_version,
					os_version, client_addr, client_time);
		}
	}

	public void setCursorListener(CursorListener listener) {
		this.cursorListener = listener;

	}

	public void setDisplayInfo(int color_depth, int screen_width,
			double scale_factor) {
		if (0 != hdpInstance) {
			LibHDP.setDisplayInfo(hdpInstance, color_depth, screen_width,
					scale_factor);
		}

	}

	public void setEventListener(SessionEventListener listener) {
		this.eventListener = listener;

	}

	public void setMainSurface(Surface surface) {
		if (0 != hdpInstance) {
			LibHDP.setMainSurface(hdpInstance, surface);
		}
	}

	public void setRailWindowActive(int nwindowid) {
		if (0 != hdpInstance) {
			LibHDP.setRailWindowActive(hdpInstance, nwindowid);
		}

	}

	public void setUIListener(SessionUiListener listener) {
		this.uiListener = listener;

	}
	
	public void setWaterMaskListener(WaterMaskListener listener) {
		this.watermaskListener = listener;

	}
	
	public void set_cache_bitmap(Bitmap mediaBitmap){
        cache_bitmap = mediaBitmap;
    }

	/**
	 * Blocks the calling thread, polling LibHDP.isCloseDone every 2 seconds; an interrupt is only
	 * printed and the wait goes on. Any current session is then stopped and freed before a new
	 * handle is made, and false is returned when newInstance yields 0.
	 */
	public boolean startConnect(String connectionInfo) {
	    
	    // Wait until the previous session has finished closing
	    while(!LibHDP.isCloseDone) {
	        try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
	    }
	    
		if (0 != hdpInstance) {
			releaseSession();
		}
		hdpInstance = LibHDP.newInstance();
	    return ( hdpInstance != 0 ) ? (LibHDP.connect(hdpInstance, connectionInfo)) : false;
	}

	/**
	 * Replaces any current session like the other overload, but without waiting for isCloseDone.
	 */
	public boolean startConnect(String address, String userName, String password, String domain) {
		if (0 != hdpInstance) {
			releaseSession();
		}
		hdpInstance = LibHDP.newInstance();
		return (hdpInstance != 0) ? (LibHDP
				.connect(hdpInstance, address, userName, password, domain)) : false;
	}

	public void startRailApp(String filename) {
		if (0 != hdpInstance) {
			LibHDP.startRailApp(hdpInstance, filename);
		}

	}

	/**
	 * Stops the session but keeps the handle, so later calls still reach native code until
	 * releaseSession or freeInstance.
	 */
	public void stopSession() {
		if (0 != hdpInstance) {
			LibHDP.stop(hdpInstance);
		}

	}
	
	public void unsetMainSurface() {
		if (0 != hdpInstance) {
			LibHDP.unsetMainSurface(hdpInstance);
		}
			
	}

}
