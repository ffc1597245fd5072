package com.huawei.ahdp.service;

/**
 * Session events that the engine reports through LibHDP; i is the engine's result or error code.
 */
public interface SessionEventListener
{
    void onConnectionDone(int iSessionInst, int i);
    void onStartDone(int iSessionInst, int i);
    void onCloseDone(int iSessionInst, int iCause);
    void onDisconnected(int iSessionInst);
    void onDisconnecting(int iSessionInst);
    void onPnaDone(int iSessionInst, int i);
}
