/*
 * Callbacks through which the engine asks the session screen to create or release its display
 * surface, and reports network status, caret data, session state, server capabilities and
 * application list changes.
 */
package com.huawei.ahdp.service;

/**
 * Display and state changes that the engine reports through LibHDP.
 */
public interface SessionUiListener
{
    void createMainSurface(int width, int height);
    void releaseMainSurface();
    void netStatusChanged(int status);
    void receiveCaretInfo(int keyValue, int shiftState, int lockMask, int mode);
    void turnOnMobileMode();
    void serverSessionStateChange(int state);
    void serverSpeechCapability(int state);
    void serverGestureCap(int state);
    void setRunningAppList(byte[] password, int mailBox, int width, int height, int hotKey, byte[] domain, byte[] accessToken);
    void updateAppList();
}
