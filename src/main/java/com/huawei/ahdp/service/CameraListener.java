package com.huawei.ahdp.service;

/**
 * The engine asks the session to start or pause camera redirection.
 */
public interface CameraListener
{
    void startCamera();
    void pauseCamera();
}
