package com.huawei.ahdp.utils;

import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 本地用户界面View类
 * 
 */
final class ViewHolder {
    /** 标题 */
    TextView title;

    /** 标题下方子标题 */
    TextView subtitle;

    /** 文字区 */
    RelativeLayout textContainer;

    /** 最右侧区域 */
    RelativeLayout rightContainer;

    /** 编辑按钮 */
    Button editButton;

    /** 复制按钮 */
    Button copyButton;

    /** 删除按钮 */
    Button deleteButton;

    /** 右箭头点击区 */
    RelativeLayout arrowContainer;
}
