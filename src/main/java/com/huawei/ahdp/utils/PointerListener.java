package com.huawei.ahdp.utils;

import java.util.List;

/**
 * 点信息监听者接口
 * 
 */
public interface PointerListener {
    /**
     * 触屏消息通知
     * 
     * @param listPointer
     *            点信息列表
     * @param pointerType
     *            触屏消息类型
     */
    void onPointers(List listPointer, int pointerType);

    /**
     * 为 true 时不启动点活动超时检测
     */
    boolean isBlocked();
}
