/*
 * Runs one remote-desktop session screen. onCreate loads the settings, builds a frame of overlaid
 * views, registers itself with SessionState for all five engine callback kinds and starts the
 * connect on its own thread. Engine callbacks run off the UI thread, so they store values in
 * fields and post numbered messages or runnables to uiHandler for the UI thread. A successful
 * connect sets the display size and begins the session; createMainSurface then leads to a
 * SurfaceView sized by the session size times the zoom. Input leaves through SessionState: text
 * and extend keys as virtual keys or Unicode, mouse actions through MouseController. onDestroy
 * stops the camera and speech input, releases the session and unregisters the listeners if this
 * instance still holds them.
 */
package com.huawei.ahdp.session;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.model.SessionState;
import com.huawei.ahdp.model.WaterMaskData;
import com.huawei.ahdp.service.CameraListener;
import com.huawei.ahdp.service.CursorListener;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.service.SessionEventListener;
import com.huawei.ahdp.service.SessionUiListener;
import com.huawei.ahdp.service.WaterMaskListener;
import com.huawei.ahdp.settings.ExtendKeySettings;
import com.huawei.ahdp.utils.ActionButtonBuilder;
import com.huawei.ahdp.utils.ActionMenu;
import com.huawei.ahdp.utils.ActionMenuBuilder;
import com.huawei.ahdp.utils.ActionMenuListener;
import com.huawei.ahdp.utils.AppExpandListAdapter;
import com.huawei.ahdp.utils.AppGroup;
import com.huawei.ahdp.utils.ChildClickListener;
import com.huawei.ahdp.utils.DraggableActionButton;
import com.huawei.ahdp.utils.FloatingDragListener;
import com.huawei.ahdp.utils.NetworkLatencyView;
import com.huawei.ahdp.wi.AppModel;
import com.huawei.ctworkspace.R;

import java.util.ArrayList;
import java.util.List;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * The remote-desktop screen. It connects with the server, user, password and domain of its intent,
 * shows the engine's display, and sends touch, mouse and key input. Engine callbacks arrive on the
 * engine's thread and reach the views through uiHandler. Leaving the screen releases the session.
 */
public class SessionActivity extends Activity implements SessionEventListener, SessionUiListener, CursorListener,
        WaterMaskListener, CameraListener, ExtendKeyListener, ActionMenuListener, ChildClickListener, FloatingDragListener
{
    /**
     * Intent extra keys that onCreate reads and passes, in this order, to startConnect.
     */
    public static final String EXTRA_SERVER = "server";
    public static final String EXTRA_USER = "user";
    public static final String EXTRA_PASSWORD = "password";
    public static final String EXTRA_DOMAIN = "domain";

    /** The engine's mouse action codes. */
    static final int MOUSE_MOVE = 0x0001;
    /**
     * Each mouse code is its own bit, from 0x0001 for a move up to 0x0800 for the wheel.
     */
    static final int MOUSE_LEFT_DOWN = 0x0002;
    static final int MOUSE_LEFT_UP = 0x0004;
    static final int MOUSE_RIGHT_DOWN = 0x0008;
    static final int MOUSE_RIGHT_UP = 0x0010;
    static final int MOUSE_WHEEL = 0x0800;

    /** Virtual key codes of the 31 extend keys, by HDPSettings index; 28 is Ctrl+Alt+Del. */
    private static final int[] EXTEND_KEY_CODES = {0x11, 0x09, 0x12, 0x10, 0x1B, 0x5B, 0x2E, 0x24, 0x23, 0x21, 0x22,
            0x26, 0x28, 0x25, 0x27, 0x2D, 0x70, 0x71, 0x72, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 0x7A, 0x7B, 0,
            0x2C, 0x0D};
    /**
     * The state argument of processVirtualKey; a press of a non-modifier key sends one of each,
     * down first.
     */
    static final int KEY_DOWN = 1;
    static final int KEY_UP = 0;
    /**
     * Request code that onActivityResult matches to reload the extend-key settings once
     * ExtendKeySettings returns.
     */
    private static final int REQUEST_EXTEND_KEYS = 1;

    /** Told of a tap on the session. */
    interface TapListener
    {
        void onTap();
    }

    /** Told when the side menu opens. */
    interface MenuCallback
    {
        void onMenuShown();
    }

    /**
     * Takes the messages and runnables that the engine callbacks post. It is created in onCreate
     * before any listener is registered, so an early callback already finds it.
     */
    SessionHandler uiHandler;
    TouchInputHandler touchHandler;
    SessionTouchDispatcher touchDispatcher;
    FrameLayout contentFrame;
    View contentView;
    SessionView sessionView;
    SurfaceView surfaceView;
    /**
     * Session size from createMainSurface, written on the engine thread; refreshDisplay does
     * nothing while either is 0 or less.
     */
    int sessionWidth = 0;
    int sessionHeight = 0;
    final MouseController mouseController = new MouseController();
    GestureTracker gestureTracker;
    /**
     * Toggled by the floating menu's mouse item through setMouseMode, which shows or hides
     * cursorView to match.
     */
    boolean mouseMode = false;
    CursorView cursorView;
    /** Where the cursor was when mouse mode was last left. */
    CursorPosition cursorPosition;
    float cursorSpeed = 1.0f;
    int pointerX;
    int pointerY;
    /**
     * Last cursor shape and hotspot from changeCursor; message 7 carries no data, so the UI thread
     * reads them from these fields.
     */
    Bitmap cursorBitmap;
    int cursorHotX;
    int cursorHotY;
    /**
     * Setting 12 equal to 1 turns this on in onCreate; turnOnMobileMode also sets it from the
     * engine thread.
     */
    boolean directTouch = false;
    boolean zoomAllowed = true;
    /**
     * Display zoom, kept between 1 and 3 by setZoom; it scales the surface size, the cursor, the
     * caret position and the watermark data.
     */
    float zoomScale = 1.0f;
    int wheelFlag = MOUSE_WHEEL;
    int moveFlag = MOUSE_MOVE;
    int releaseFlag = MOUSE_LEFT_UP;
    int pressFlag = MOUSE_LEFT_DOWN;
    /** Two-finger travel in dp since the last wheel event; one event per wheelThreshold dp. */
    float wheelAccum = 0;
    float wheelThreshold = 20;
    int wheelStep = 120;
    /** Travel in dp before a pending press becomes a drag. */
    float dragThreshold = 8;
    boolean pressPending;
    boolean dragStarted;
    boolean longPressed;
    int mouseX;
    int mouseY;
    /** 1 while the key bar is up without its pin; a tap puts it away. */
    int uiState = 0;
    TapListener tapListener;
    MenuCallback menuCallback;
    /**
     * Declared volatile, so a write on one thread is seen by reads on any other thread.
     */
    volatile boolean sideMenuShown = false;
    LinearLayout slideLayout;
    FrameLayout.LayoutParams slideLayoutParams;
    /**
     * The side menu is hidden by a negative left margin equal to its width and fully shown at 0;
     * with a 1080-pixel short side the menu is 648 pixels wide and starts at -648.
     */
    int minLeftMargin;
    int maxLeftMargin = 0;
    AppExpandListAdapter menuAdapter;
    /** True while the floating button's menu is open; a touch on the session closes it. */
    boolean panelShown = false;
    /**
     * Caret position in view pixels from receiveCaretInfo: the session position times zoomScale,
     * less the scroll, at the caret's bottom edge.
     */
    int caretX;
    int caretY;
    ExtendKeyBar extendKeyBar;
    /**
     * Started and paused only through uiHandler.post, so camera calls stay on the UI thread;
     * onDestroy pauses it as well.
     */
    CameraRedirect camera = new CameraRedirect();
    boolean camSwitchShown = false;
    ImageView camSwitch;
    DraggableActionButton floatButton;
    /**
     * Where the floating button's last drag began, compared in onDragEnd against the touch slop.
     */
    private int dragStartX;
    private int dragStartY;
    ActionMenu floatMenu;
    /** The floating menu's state before the camera expanded it: 1 open, 0 closed, negative none. */
    static int floatMenuState = -1;
    WaterMarkView waterMark;
    SpeechInput speechInput;
    /**
     * Whether the modifier extend keys 0, 2 and 3 are held; index 3 is the Shift that sendText
     * checks, and index 1 is not used.
     */
    private final boolean[] heldModifiers = new boolean[4];

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        HDPSettings settings = HDPSettings.getInstance();
        settings.loadSettings(this);
        // Any value other than 1 leaves direct touch off until the engine calls turnOnMobileMode.
        directTouch = settings.getUserIntSetting(12) == 1;
        // The handler and touch handler exist before buildScreen, which hands touchHandler to the
        // dispatcher and to the keyboard menu item.
        uiHandler = new SessionHandler(this);
        touchHandler = new TouchInputHandler(this);
        cursorPosition = new CursorPosition();
        tapListener = new TapListener()
        {
            @Override
            public void onTap()
            {
                // The caret may have moved; KeyboardLayoutListener keeps it above the keyboard.
                SessionState.getInstance().requestCareInfo(0);
            }
        };
        menuCallback = new MenuCallback()
        {
            @Override
            public void onMenuShown()
            {
                // The side menu is not left open together with the floating menu or the soft
                // keyboard.
                setPanelShown(false);
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(sessionView.getWindowToken(), 0);
            }
        };
        speechInput = new SpeechInput(this);
        // buildScreen creates sessionView, which menuCallback uses, and every view the callbacks
        // touch.
        buildScreen(settings);

        SessionState state = SessionState.getInstance();
        // Registering after buildScreen means a callback that arrives at once finds uiHandler and
        // the views in place.
        state.setEventListener(this);
        state.setUIListener(this);
        state.setCursorListener(this);
        state.setWaterMaskListener(this);
        state.setCameraListener(this);

        // Read on the UI thread and captured final for the connect thread below.
        final Intent intent = getIntent();
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Connecting can block, so it runs off the UI thread; the engine answers through
                // onConnectionDone.
                SessionState.getInstance().startConnect(intent.getStringExtra(EXTRA_SERVER), intent.getStringExtra(EXTRA_USER),
                        intent.getStringExtra(EXTRA_PASSWORD), intent.getStringExtra(EXTRA_DOMAIN));
            }
        }, "SessionConnect").start();
    }

    private void buildScreen(HDPSettings settings)
    {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The shorter screen side sizes the side menu, the app list and the latency view, so they
        // keep one size in both orientations.
        int base = Math.min(metrics.widthPixels, metrics.heightPixels);
        contentFrame = new FrameLayout(this);
        contentFrame.setId(R.id.sessionViewRoot);
        contentFrame.setBackgroundColor(Color.BLACK);
        sessionView = new SessionView(this);
        contentFrame.addView(sessionView, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        contentView = sessionView;

        cursorView = new CursorView(this);
        // cursorScale reads setting 11, so the settings must be loaded before buildScreen runs.
        cursorView.setScale(cursorScale());
        // Stays hidden until setMouseMode turns mouse mode on.
        cursorView.setVisibility(View.GONE);
        contentFrame.addView(cursorView, new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        gestureTracker = new GestureTracker(this);
        // Added after cursorView, so the FrameLayout draws the touch ring above the cursor.
        contentFrame.addView(gestureTracker, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        camSwitch = new ImageView(this);
        camSwitch.setImageResource(R.drawable.float_cam);
        camSwitch.setContentDescription(getString(R.string.session_camera_switch));
        camSwitch.setVisibility(View.GONE);
        camSwitch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                camera.switchCamera();
            }
        });
        // Top right; showCamSwitch shows it while the camera runs, and each click restarts
        // redirection on the next camera.
        contentFrame.addView(camSwitch, new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));

        extendKeyBar = new ExtendKeyBar(this);
        extendKeyBar.setKeyBarListener(this);
        extendKeyBar.refreshKeys(false);
        // Bottom of the frame across its full width, above the views added before it.
        contentFrame.addView(extendKeyBar, new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM));

        // 60% of the short side: on a 1080 by 2340 screen that is 648 pixels.
        int menuWidth = (int) (base * 0.6f);
        slideLayout = new LinearLayout(this);
        slideLayout.setBackgroundColor(Color.WHITE);
        ExpandableListView appList = new ExpandableListView(this);
        // Starts empty; loadAppList fills it just below and again on each app list update.
        menuAdapter = new AppExpandListAdapter(this, new ArrayList<AppGroup>(), new ArrayList<List<AppModel>>(), 1.0f);
        menuAdapter.setBaseSize(base);
        menuAdapter.setChildClickListener(this);
        appList.setAdapter(menuAdapter);
        appList.setOnChildClickListener(this);
        slideLayout.addView(appList, new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        minLeftMargin = -menuWidth;
        slideLayoutParams = new FrameLayout.LayoutParams(menuWidth, MATCH_PARENT);
        // The menu starts fully off screen to the left.
        slideLayoutParams.leftMargin = minLeftMargin;
        contentFrame.addView(slideLayout, slideLayoutParams);
        // Needs menuAdapter, so it follows the adapter's creation.
        loadAppList();

        // The dispatcher is given menuWidth, the distance between the menu's hidden and shown
        // margins.
        touchDispatcher = new SessionTouchDispatcher(this, touchHandler, menuWidth);
        setContentView(contentFrame);

        NetworkLatencyView latency = new NetworkLatencyView(this, base);
        // At the right side's middle, the button leaves the key bar at the bottom free.
        floatButton = new ActionButtonBuilder(this, 1200).setContentView(latency, null).setPosition(3).build();
        floatButton.setDragListener(this);
        floatMenu = new ActionMenuBuilder(this, 1200)
                .addItem(menuItem(R.string.session_keyboard, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Each item first closes the floating menu, then acts.
                        setPanelShown(false);
                        touchHandler.onKeyboardRequest();
                    }
                }))
                .addItem(menuItem(R.string.session_keys, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        setPanelShown(false);
                        // Goes through setKeyBarVisibility, so uiState follows the new visibility
                        // and the pin.
                        setKeyBarVisibility(extendKeyBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    }
                }))
                .addItem(menuItem(R.string.session_mouse, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        setPanelShown(false);
                        setMouseMode(!mouseMode);
                    }
                }))
                .addItem(menuItem(R.string.session_disconnect, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        setPanelShown(false);
                        // Finishing leads to onDestroy, which releases the session.
                        finish();
                    }
                }))
                .setAnchorView(floatButton).build();
        // onOpen and onClose keep panelShown in step with this menu.
        floatMenu.setListener(this);
        // The button starts at the right side, so the items fan out on its left, from below it to above it.
        floatMenu.setAngles(135, 225);
    }

    private View menuItem(int text, View.OnClickListener listener)
    {
        Button item = new Button(this);
        item.setText(text);
        item.setLayoutParams(new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        item.setOnClickListener(listener);
        return item;
    }

    @Override
    protected void onDestroy()
    {
        // The camera and speech input stop before the session is released.
        camera.pause();
        speechInput.release();
        SessionState state = SessionState.getInstance();
        state.releaseSession();
        // If another instance has registered since, its listeners are left in place; only the
        // event listener is compared, and all five are cleared together.
        if (state.getEventListener() == this)
        {
            state.setEventListener(null);
            state.setUIListener(null);
            state.setCursorListener(null);
            state.setWaterMaskListener(null);
            state.setCameraListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // The rest of the handling is message 2 on uiHandler.
        uiHandler.sendEmptyMessage(2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The result code is not checked: settings are reloaded and the keys refreshed whenever
        // the settings screen returns.
        if (requestCode == REQUEST_EXTEND_KEYS)
        {
            HDPSettings.getInstance().loadSettings(this);
            extendKeyBar.refreshKeys(false);
        }
    }

    /**
     * Packs a message number, one int argument and an optional object; Message.obtain takes a
     * pooled message and sendToTarget queues it on uiHandler's thread.
     */
    private void send(int what, int arg1, Object obj)
    {
        Message.obtain(uiHandler, what, arg1, 0, obj).sendToTarget();
    }

    /** The session size for resolution setting 6: 0 is the screen's own size, else the listed size. */
    private int[] displaySize()
    {
        // The index must lie inside resolution_values_str; an entry written as "1920x1080" splits
        // into the size {1920, 1080}.
        int index = HDPSettings.getInstance().getUserIntSetting(6);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        if (index <= 0)
        {
            return new int[] {metrics.widthPixels, metrics.heightPixels};
        }
        String[] size = getResources().getStringArray(R.array.resolution_values_str)[index].split("x");
        return new int[] {Integer.parseInt(size[0]), Integer.parseInt(size[1])};
    }

    // ---- SessionEventListener (engine thread)

    @Override
    public void onConnectionDone(int iSessionInst, int i)
    {
        // A nonzero result posts message 25 with the code and a failure text and begins nothing;
        // zero sets the display size and density, then begins the session on this engine thread.
        if (i != 0)
        {
            send(25, i, getString(R.string.session_connect_failed));
            return;
        }
        int[] size = displaySize();
        SessionState.getInstance().setDisplayInfo(size[0], size[1], getResources().getDisplayMetrics().density);
        SessionState.getInstance().beginSession();
    }

    @Override
    public void onStartDone(int iSessionInst, int i)
    {
        // A started session has a close to wait for before the next connect.
        LibHDP.isCloseDone = false;
    }

    @Override
    public void onCloseDone(int iSessionInst, int iCause)
    {
        // The close is marked done first; while the screen is finishing, no message is posted,
        // since it is already going away.
        LibHDP.isCloseDone = true;
        if (!isFinishing())
        {
            send(25, iCause, getString(R.string.session_disconnected));
        }
    }

    @Override
    public void onDisconnected(int iSessionInst)
    {
        // Posted with code 0, so only the text accompanies it.
        send(25, 0, getString(R.string.session_disconnected));
    }

    @Override
    public void onDisconnecting(int iSessionInst)
    {
        // Message 12 carries a string resource id in arg1, not a string object.
        send(12, R.string.session_disconnecting, null);
    }

    @Override
    public void onPnaDone(int iSessionInst, int i)
    {
        Log.i("SessionActivity", "PNA done: " + i);
    }

    // ---- SessionUiListener (engine thread)

    @Override
    public void createMainSurface(int width, int height)
    {
        // Stored on the engine thread and read on the UI thread after message 1, the same message
        // setZoom sends.
        sessionWidth = width;
        sessionHeight = height;
        send(1, 0, null);
    }

    @Override
    public void releaseMainSurface()
    {
        // Views may only be changed on the UI thread; with surfaceView null, the next
        // refreshDisplay builds a new surface.
        uiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                sessionView.removeView(surfaceView);
                surfaceView = null;
            }
        });
    }

    @Override
    public void netStatusChanged(int status)
    {
        send(8, status, null);
    }

    @Override
    public void receiveCaretInfo(int x, int y, int width, int height)
    {
        // Session coordinates become view pixels: y 100, height 20, zoom 2 and scroll 50 give
        // caretY (100 + 20) × 2 − 50 = 190.
        caretX = (int) (x * zoomScale) - sessionView.getScrollX();
        caretY = (int) ((y + height) * zoomScale) - sessionView.getScrollY();
    }

    @Override
    public void turnOnMobileMode()
    {
        // Switches to direct touch at the engine's request.
        directTouch = true;
    }

    @Override
    public void serverSessionStateChange(int state)
    {
        send(3, state, null);
    }

    @Override
    public void serverSpeechCapability(int state)
    {
        // The engine's zero or nonzero state becomes a view visibility in arg1 of message 6.
        send(6, state != 0 ? View.VISIBLE : View.GONE, null);
    }

    @Override
    public void serverGestureCap(int state)
    {
        // Gesture support on and off are separate messages, 9 and 10.
        send(state != 0 ? 9 : 10, 0, null);
    }

    @Override
    public void setRunningAppList(byte[] password, int mailBox, int width, int height, int hotKey, byte[] domain,
            byte[] accessToken)
    {
        // The list itself is read back from LibHDP, so this only refreshes the menu.
        updateAppList();
    }

    @Override
    public void updateAppList()
    {
        // loadAppList changes the adapter, which must happen on the UI thread; message 11 follows
        // each reload.
        uiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                loadAppList();
                uiHandler.sendEmptyMessage(11);
            }
        });
    }

    /** The side menu lists the published applications of LibHDP in one group. */
    private void loadAppList()
    {
        ArrayList<AppGroup> groups = new ArrayList<AppGroup>();
        ArrayList<List<AppModel>> children = new ArrayList<List<AppModel>>();
        // With no list from LibHDP, the menu gets no group and no children; a list is copied, so
        // later changes in LibHDP need another update.
        if (LibHDP.getAllAppList() != null)
        {
            AppGroup group = new AppGroup();
            group.setName(getString(R.string.session_apps));
            groups.add(group);
            children.add(new ArrayList<AppModel>(LibHDP.getAllAppList()));
        }
        menuAdapter.setData(groups, children);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
    {
        // A null child starts nothing; the click counts as handled either way.
        AppModel app = (AppModel) menuAdapter.getChild(groupPosition, childPosition);
        if (app != null)
        {
            // Starts the app by its name, then closes the side menu.
            SessionState.getInstance().startRailApp(app.getName());
            touchDispatcher.closeMenu();
        }
        return true;
    }

    // ---- CursorListener, WaterMaskListener, CameraListener (engine thread)

    @Override
    public void changeCursor(Bitmap cursor, int hotX, int hotY)
    {
        // The shape and hotspot are written before message 7 is posted, so the UI thread sees the
        // new values.
        cursorBitmap = cursor;
        cursorHotX = hotX;
        cursorHotY = hotY;
        send(7, 0, null);
    }

    @Override
    public void addTextWaterMask(int x, int y, int width, int height, double realFreqMHz, String text)
    {
        // Both watermark data callbacks post a WaterMaskData object as message 24.
        send(24, 0, new WaterMaskData(x, y, width, height, realFreqMHz, text));
    }

    @Override
    public void updateWaterMaskData(int iSessionInst, int x, int y, int width, int height, double realFreqMHz, String text)
    {
        send(24, 0, new WaterMaskData(x, y, width, height, realFreqMHz, text));
    }

    @Override
    public void createLayerWaterMask()
    {
        // Each layer operation is one message: create 13, delete 14, show 15, hide 22 and update
        // 23.
        send(13, 0, null);
    }

    @Override
    public void deleteLayerWaterMask()
    {
        send(14, 0, null);
    }

    @Override
    public void showLayerWaterMask()
    {
        send(15, 0, null);
    }

    @Override
    public void hideLayerWaterMask()
    {
        send(22, 0, null);
    }

    @Override
    public void updateLayerWaterMask()
    {
        send(23, 0, null);
    }

    @Override
    public void startCamera()
    {
        uiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Message 4 is sent only when the camera opened; a failed start has already paused
                // it.
                if (camera.start())
                {
                    uiHandler.sendEmptyMessage(4);
                }
            }
        });
    }

    @Override
    public void pauseCamera()
    {
        uiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Pause works even if the camera never started, and message 5 is sent every time.
                camera.pause();
                uiHandler.sendEmptyMessage(5);
            }
        });
    }

    // ---- ExtendKeyListener

    @Override
    public void onModifierKeyChanged(int code, boolean state)
    {
        SessionState session = SessionState.getInstance();
        // Codes 0, 2 and 3 are held modifiers, 28 is handled by its own engine call, and any other
        // index is a press and release; codes must lie within the table's 0..30.
        if (code == 0 || code == 2 || code == 3)
        {
            // A modifier goes down when its key lights up and up when it is released; a release
            // of a modifier that is not down sends nothing.
            if (state != heldModifiers[code])
            {
                heldModifiers[code] = state;
                session.processVirtualKey(EXTEND_KEY_CODES[code], state ? KEY_DOWN : KEY_UP);
            }
        }
        else if (code == 28)
        {
            session.processCtrlAltDel();
        }
        else
        {
            // For example, index 1 sends 0x09 down, then up.
            session.processVirtualKey(EXTEND_KEY_CODES[code], KEY_DOWN);
            session.processVirtualKey(EXTEND_KEY_CODES[code], KEY_UP);
        }
    }

    @Override
    public void onSettingsClicked()
    {
        // onActivityResult reloads the keys when this screen returns.
        startActivityForResult(new Intent(this, ExtendKeySettings.class), REQUEST_EXTEND_KEYS);
    }

    @Override
    public void onPinChanged(boolean state)
    {
        // A pinned bar stays up when the session is tapped; unpinned, it is passing UI.
        uiState = state || extendKeyBar.getVisibility() != View.VISIBLE ? 0 : 1;
    }

    @Override
    public void onSpeechEvent(int status)
    {
        // Status 1 starts speech input; any other status stops it.
        if (status == 1)
        {
            speechInput.start();
        }
        else
        {
            speechInput.stop();
        }
    }

    // ---- ActionMenuListener

    @Override
    public void onOpen()
    {
        panelShown = true;
    }

    @Override
    public void onClose()
    {
        panelShown = false;
    }

    // ---- FloatingDragListener

    @Override
    public void onDragStart(int x, int y)
    {
        dragStartX = x;
        dragStartY = y;
    }

    @Override
    public void onDragEnd(int x, int y)
    {
        // The move is measured as x plus y distance: 6 by 5 pixels gives 11, and with a slop of 16
        // that changes nothing here.
        if (Math.abs(x - dragStartX) + Math.abs(y - dragStartY) > ViewConfiguration.get(this).getScaledTouchSlop())
        {
            // A drag is no tap, so it opens no menu; the button rests at the nearer side.
            floatButton.setPressed(false);
            // The button's centre decides the side: a 120-wide button at x 400 in a 1080-wide
            // frame has its centre at 460, below 540, so it snaps left.
            boolean left = x + floatButton.getWidth() / 2 < contentFrame.getWidth() / 2;
            // Left snaps to 0, right to the frame width.
            floatButton.snapHorizontal(left ? 0 : contentFrame.getWidth());
            // The items fan out towards the middle of the screen, from below the button to above it.
            floatMenu.setAngles(left ? 45 : 135, left ? -45 : 225);
        }
    }

    @Override
    public boolean isDragLocked()
    {
        // The open menu stands around the button, so the button stays while it is open.
        return floatMenu.isOpen();
    }

    @Override
    public int constrainDrag(int x, int y, int width, int height)
    {
        // The button moves along each axis on which it stays on the screen.
        boolean inX = x >= 0 && x + width <= contentFrame.getWidth();
        boolean inY = y >= 0 && y + height <= contentFrame.getHeight();
        // 0 lets both axes move, 1 only x, 2 only y, −1 neither; a 100-pixel button at x −10, y
        // 200 in a 1080 by 1920 frame is out in x but in y, giving 2.
        return inX && inY ? 0 : inX ? 1 : inY ? 2 : -1;
    }

    // ---- keyboard

    /** Text of the soft keyboard: UTF-16 units with Unicode input (setting 10), key codes otherwise. */
    final void sendText(CharSequence text)
    {
        SessionState session = SessionState.getInstance();
        boolean unicode = HDPSettings.getInstance().getUserIntSetting(10) == 1;
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            // ASCII letters and digits map to their upper-case code, space to 0x20 and newline to
            // 0x0D; anything else gets −1 and goes as Unicode. 'a' and 'A' both give 0x41.
            int code = Character.isLetterOrDigit(c) && c < 0x80 ? Character.toUpperCase(c)
                    : c == ' ' ? 0x20 : c == '\n' ? 0x0D : -1;
            if (unicode || code < 0)
            {
                // One UTF-16 unit per call, so a character outside the basic plane goes as two
                // calls, one per surrogate.
                session.insertUnicode((short) c, 0);
            }
            else
            {
                // A capital letter is its key with Shift held, unless the key bar holds Shift.
                boolean shift = Character.isUpperCase(c) && !heldModifiers[3];
                if (shift)
                {
                    session.processVirtualKey(EXTEND_KEY_CODES[3], KEY_DOWN);
                }
                session.processVirtualKey(code, KEY_DOWN);
                session.processVirtualKey(code, KEY_UP);
                if (shift)
                {
                    session.processVirtualKey(EXTEND_KEY_CODES[3], KEY_UP);
                }
            }
        }
    }

    final void sendBackspace()
    {
        SessionState.getInstance().sendBackspace(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Delete maps to backspace; other keys with a Unicode character go through sendText; the
        // rest get the default handling.
        if (keyCode == KeyEvent.KEYCODE_DEL)
        {
            sendBackspace();
            return true;
        }
        if (event.getUnicodeChar() != 0)
        {
            sendText(String.valueOf((char) event.getUnicodeChar()));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    void showSoftKeyboard()
    {
        // sessionView takes focus first, as the keyboard is shown for the focused view.
        sessionView.requestFocus();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(sessionView, 0);
    }

    // ---- screen parts

    void setKeyBarVisibility(int visibility)
    {
        extendKeyBar.setVisibility(visibility);
        // uiState is 1 only when the bar shows unpinned, so a later tap can put it away.
        uiState = visibility == View.VISIBLE && !extendKeyBar.isPinned() ? 1 : 0;
    }

    void resetUiState()
    {
        // A pinned bar stays up; uiState is cleared either way.
        if (!extendKeyBar.isPinned())
        {
            extendKeyBar.setVisibility(View.GONE);
        }
        uiState = 0;
    }

    void setPanelShown(boolean shown)
    {
        floatMenu.setExpanded(shown);
    }

    private void setMouseMode(boolean on)
    {
        // Entering restores the saved cursor position and leaving saves it, so the cursor comes
        // back where it was.
        mouseMode = on;
        if (on)
        {
            cursorView.setVisibility(View.VISIBLE);
            cursorView.setPosition(cursorPosition.posX, cursorPosition.posY);
            cursorView.showCursor();
        }
        else
        {
            cursorPosition.posX = cursorView.getCursorX();
            cursorPosition.posY = cursorView.getCursorY();
            cursorView.hideCursor();
            cursorView.setVisibility(View.GONE);
        }
    }

    /** Sizes the display to the session size times the zoom; the first call creates it. */
    void refreshDisplay()
    {
        // There is nothing to size before createMainSurface gives a size.
        if (sessionWidth <= 0 || sessionHeight <= 0)
        {
            return;
        }
        // A 1920 by 1080 session at zoom 1.5 is laid out at 2880 by 1620 pixels.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (sessionWidth * zoomScale),
                (int) (sessionHeight * zoomScale));
        if (surfaceView == null)
        {
            surfaceView = new SurfaceView(this);
            surfaceView.getHolder().addCallback(new SurfaceHolder.Callback()
            {
                @Override
                public void surfaceCreated(SurfaceHolder holder)
                {
                    // The engine gets the surface when it is created and gives it up when it is
                    // destroyed.
                    SessionState.getInstance().setMainSurface(holder.getSurface());
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
                {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder)
                {
                    SessionState.getInstance().unsetMainSurface();
                }
            });
            // Index 0 puts the surface beneath any other child of sessionView.
            sessionView.addView(surfaceView, 0, params);
        }
        else
        {
            surfaceView.setLayoutParams(params);
        }
        // The cursor follows the zoom, because cursorScale multiplies by it.
        cursorView.setScale(cursorScale());
    }

    /** The cursor's size setting (11, 0..100) grows it up to twice its size, times the zoom. */
    private float cursorScale()
    {
        // Zoom 2 with setting 50 gives 2 × (1 + 0.5) = 3.
        return zoomScale * (1.0f + HDPSettings.getInstance().getUserIntSetting(11) / 100f);
    }

    void setZoom(float scale)
    {
        // Clamped to 1..3: 0.5 becomes 1 and 4 becomes 3; message 1 then re-lays the display on
        // the UI thread.
        zoomScale = Math.max(1.0f, Math.min(3.0f, scale));
        uiHandler.sendEmptyMessage(1);
    }

    void refreshLayout()
    {
        refreshDisplay();
        contentFrame.requestLayout();
    }

    void onStatusChanged(int state)
    {
        // Only logoff and terminate end the screen; other states are ignored.
        if (state == LibHDP.WTS_SESSION_LOGOFF || state == LibHDP.WTS_SESSION_TERMINATE)
        {
            showToast(getString(R.string.session_logged_off));
            finish();
        }
    }

    void showToast(String text)
    {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    void showCamSwitch()
    {
        // Records whether the floating menu was open when the camera switch appears.
        floatMenuState = floatMenu.isOpen() ? 1 : 0;
        camSwitch.setVisibility(View.VISIBLE);
    }

    void hideCamSwitch()
    {
        camSwitch.setVisibility(View.GONE);
        // Clears any icon that setFloatIcon set.
        floatButton.setBackground(null);
    }

    void setFloatIcon(int resId)
    {
        floatButton.setBackgroundResource(resId);
    }

    // ---- watermark

    private void waterMarkLayer(boolean create, int visibility)
    {
        // Created only when asked and not yet present; index 1 puts it just above sessionView and
        // below the cursor and every other overlay.
        if (waterMark == null && create)
        {
            waterMark = new WaterMarkView(this);
            contentFrame.addView(waterMark, 1, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        }
        if (waterMark != null)
        {
            // An absent layer stays absent when create is false, as in hideWaterMarkLayer.
            waterMark.setVisibility(visibility);
        }
    }

    void createWaterMarkLayer()
    {
        // Created invisible; showWaterMarkLayer makes it visible.
        waterMarkLayer(true, View.INVISIBLE);
    }

    void deleteWaterMarkLayer()
    {
        if (waterMark != null)
        {
            contentFrame.removeView(waterMark);
            waterMark = null;
        }
    }

    void showWaterMarkLayer()
    {
        waterMarkLayer(true, View.VISIBLE);
    }

    void hideWaterMarkLayer()
    {
        waterMarkLayer(false, View.INVISIBLE);
    }

    void updateWaterMarkLayer()
    {
        if (waterMark != null)
        {
            waterMark.invalidate();
        }
    }

    /** The layer is made when the data comes first. */
    void drawWaterMark(WaterMaskData data)
    {
        // A layer made here by data is visible; an existing one keeps its visibility, so a hidden
        // layer stays hidden while its data changes.
        waterMarkLayer(true, waterMark == null ? View.VISIBLE : waterMark.getVisibility());
        // waterMark is not null here, since waterMarkLayer was told to create it.
        waterMark.setData(data, zoomScale);
    }

    /** Tells the user why the session ends, and ends it. */
    void finishWithMessage(int code, String text)
    {
        // A nonzero code is appended: code 5 with the text "Disconnected" shows "Disconnected
        // (5)".
        showToast(code != 0 ? text + " (" + code + ")" : text);
        finish();
    }

    /** View pixels to dp, the unit of the wheel and drag thresholds. */
    float toDp(float distance)
    {
        // 48 pixels at density 3 are 16 dp.
        return distance / getResources().getDisplayMetrics().density;
    }

    static void sleep(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            // An interrupt ends the sleep early; setting the flag again lets the caller still see
            // it.
            Thread.currentThread().interrupt();
        }
    }
}
