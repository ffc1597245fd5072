/*
 * Builds its own row with the title and seek bar under the framework's ids, so
 * Preference.onBindView fills the title and onBindView finds the bar. The progress lives only in
 * this object; the shown code does not persist it.
 */
package com.huawei.ahdp.utils;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A preference with a seek bar from 0 to 100 under its title; the progress is read back with
 * getProgress.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener
{
    private int progress = 0;

    public SeekBarPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent)
    {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // The padding is 16 pixels, not density-independent units.
        layout.setPadding(16, 16, 16, 16);
        TextView title = new TextView(getContext());
        title.setId(android.R.id.title);
        layout.addView(title);
        SeekBar seekBar = new SeekBar(getContext());
        seekBar.setId(android.R.id.progress);
        seekBar.setMax(100);
        layout.addView(seekBar);
        return layout;
    }

    @Override
    protected void onBindView(View view)
    {
        super.onBindView(view);
        SeekBar seekBar = (SeekBar) view.findViewById(android.R.id.progress);
        // The listener is taken off while the stored value is pushed to a rebound bar and put back
        // afterwards, so only the user's drags reach onProgressChanged.
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(this);
    }

    public void setProgress(int progress)
    {
        this.progress = progress;
        // notifyChanged makes the list rebind this preference, which runs onBindView and moves the
        // bar to the new value.
        notifyChanged();
    }

    public int getProgress()
    {
        return progress;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // A drag updates the field at once, before the touch ends, and does not notify the list.
        this.progress = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
