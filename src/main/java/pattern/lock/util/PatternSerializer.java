package pattern.lock.util;

import com.huawei.ahdp.patternlock.PatternCell;

import java.util.List;

/**
 * The text form of a pattern: the cells' indices (row * 3 + column) in drawing order.
 */
public final class PatternSerializer
{
    private PatternSerializer()
    {
    }

    public static String patternToString(List<PatternCell> pattern)
    {
        StringBuilder sb = new StringBuilder();
        for (PatternCell cell : pattern)
        {
            sb.append(cell.row * 3 + cell.column);
        }
        return sb.toString();
    }
}
