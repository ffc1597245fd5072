package com.huawei.ahdp.patternlock;

import java.util.List;

/**
 * Reports of LockPatternView: a drawing starts, and a drawing is finished with its cells.
 */
public interface PatternListener
{
    void onPatternStart();
    void onPatternDetected(List<PatternCell> pattern);
}
