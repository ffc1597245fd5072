package com.huawei.ahdp.model;

/**
 * One watermark update from the engine: the text and the area it is drawn in, in session pixels.
 */
public final class WaterMaskData
{
    public final int x;
    public final int y;
    public final int width;
    public final int height;
    public final double realFreqMHz;
    public final String text;

    public WaterMaskData(int x, int y, int width, int height, double realFreqMHz, String text)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.realFreqMHz = realFreqMHz;
        this.text = text;
    }
}
