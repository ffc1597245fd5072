/*
 * Callbacks from ExtendKeyBar: a modifier code with its pressed state, a settings tap, the pin
 * state, and a speech status (1 on press, 2 on stop).
 */
package com.huawei.ahdp.session;

public interface ExtendKeyListener {
    void onModifierKeyChanged(int code, boolean state);
    void onSettingsClicked();
    void onPinChanged(boolean state);
    void onSpeechEvent(int status);
}
