package com.huawei.ahdp.service;

/**
 * Watermark layer operations and data that the engine reports through LibHDP.
 */
public interface WaterMaskListener
{
    void addTextWaterMask(int x, int y, int width, int height, double realFreqMHz, String text);
    void createLayerWaterMask();
    void deleteLayerWaterMask();
    void showLayerWaterMask();
    void hideLayerWaterMask();
    void updateLayerWaterMask();
    void updateWaterMaskData(int iSessionInst, int x, int y, int width, int height, double realFreqMHz, String text);
}
