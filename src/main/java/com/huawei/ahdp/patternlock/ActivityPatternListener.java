package com.huawei.ahdp.patternlock;

import java.util.List;

/**
 * Hands a finished drawing to the flow of the activity's pattern mode.
 */
final class ActivityPatternListener implements PatternListener
{
    private LockPatternActivity activity;

    ActivityPatternListener(LockPatternActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onPatternStart()
    {
        // Outside the confirm step, a new drawing shows the mode's own hint again.
        if (!activity.isConfirming)
        {
            LockPatternActivity.refreshHint(activity, activity.patternMode);
        }
    }

    @Override
    public final void onPatternDetected(List<PatternCell> pattern)
    {
        switch (activity.patternMode)
        {
            case CreatePattern:
                LockPatternActivity.onNewPatternDrawn(activity, pattern);
                break;
            case ModifyPattern:
                LockPatternActivity.verifyPatternToModify(activity, pattern);
                break;
            case ClearPattern:
                LockPatternActivity.verifyPatternToClear(activity, pattern);
                break;
            default:
                break;
        }
    }
}
