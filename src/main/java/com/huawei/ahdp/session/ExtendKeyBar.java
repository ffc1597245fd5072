/*
 * A row of extra keys plus settings, pin and speech buttons, hidden at first, that reports actions
 * to a single ExtendKeyListener. The fixed buttons are given ids -1, -2 and -3, so onClick and
 * onTouch can tell them apart from key buttons, whose ids are the key codes from HDPSettings. Keys
 * 0, 2 and 3 latch as modifiers: each ExtendKeyButton holds its own highlight, and whenever the
 * row is rebuilt or released the listener is told that all three are up. The speech button works
 * by touch: a press starts a take, and a release stops it half a second later.
 */
package com.huawei.ahdp.session;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ctworkspace.R;

public final class ExtendKeyBar extends RelativeLayout implements View.OnClickListener, View.OnTouchListener
{
    private LinearLayout keyLayout;
    private ExtendKeyListener listener;
    private boolean pinned;
    private ImageButton settingsButton;
    private ImageButton pinButton;
    private ImageView speechButton;
    private String ctrlAltDelLabel;
    /** The end of the last take while it waits for its half second; null when none waits. */
    private Runnable speechStop;

    public ExtendKeyBar(Context context)
    {
        super(context);
        this.pinned = false;
        this.ctrlAltDelLabel = "Ctrl+Alt+Del";
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.session_extendkeybar, this, true);
        
        
        
        this.keyLayout = (LinearLayout) this.findViewById(R.id.extendkeybar_keylayout);
        this.settingsButton = (ImageButton) this.findViewById(R.id.extendkeybar_settings);
        if (this.settingsButton != null)
        {
            this.settingsButton.setOnClickListener(this);
            // These negative ids replace the layout ids; key codes in the settings must avoid -1
            // to -3, or their clicks would be routed as fixed buttons.
            this.settingsButton.setId(-1);
        }
        this.pinButton = (ImageButton) this.findViewById(R.id.extendkeybar_pin);
        if (this.pinButton != null)
        {
            this.pinButton.setOnClickListener(this);
            this.pinButton.setId(-2);
        }
        
        this.speechButton = (ImageView) this.findViewById(R.id.Speechbutton);
        if (this.speechButton != null)
        {
            this.speechButton.setOnTouchListener(this);
            this.speechButton.setId(-3);
            this.speechButton.setVisibility(View.GONE);
        }        
        this.setVisibility(View.GONE);
    }

    /**
     * Sends a release for the three codes that refreshKeys makes toggleable, so the listener is
     * never left holding a modifier whose button is gone or unhighlighted; with no listener this
     * does nothing.
     */
    private void clearModifierKeys()
    {
        if (this.listener != null)
        {
            this.listener.onModifierKeyChanged(0, false);
            this.listener.onModifierKeyChanged(2, false);
            this.listener.onModifierKeyChanged(3, false);
        }
    }

    public final void setSpeechButtonVisibility(int visibility)
    {  
    	this.speechButton.setVisibility(visibility);
    }
    
    public final void setKeyBarListener(ExtendKeyListener l)
    {
        this.listener = l;
    }

    public final void refreshKeys(boolean hideCtrlAltDel)
    {
        HDPSettings settings = HDPSettings.getInstance();
        if (this.keyLayout != null)
        {
            // The old buttons are dropped along with their highlight state, so the modifiers are
            // released to match.
            this.keyLayout.removeAllViews();
            this.clearModifierKeys();
            for (int key : settings.extendKeyList)
            {
                // The match is on the display name, ignoring case, so only a key named
                // Ctrl+Alt+Del is left out when hideCtrlAltDel is true.
                if (!hideCtrlAltDel || !settings.getExtendKeyName(key).equalsIgnoreCase(this.ctrlAltDelLabel))
                {
                    ExtendKeyButton button = new ExtendKeyButton(this.getContext());
                    button.setId(key);
                    button.setText(settings.getExtendKeyName(key));
                    button.setOnClickListener(this);
                    // Keys 0, 2 and 3 are modifiers that stay pressed until toggled again
                    if (key == 0 || key == 3 || key == 2)
                    {
                        button.toggleable = 1;
                    }
                    this.keyLayout.addView(button);
                }
            }
        }
    }

    public final boolean isPinned()
    {
        return pinned;
    }

    public final void releaseToggleKeys()
    {
        // Each child is cast to ExtendKeyButton; this holds as long as only refreshKeys adds
        // children to the row.
        for (int i = 0; i < this.keyLayout.getChildCount(); i++)
        {
            ExtendKeyButton button = (ExtendKeyButton) this.keyLayout.getChildAt(i);
            if (button != null && button.toggleable == 1)
            {
                button.setHighlighted(false);
            }
        }
        this.clearModifierKeys();
    }

    @Override
    public final void onClick(View view)
    {
        switch (view.getId())
        {
            case -3:
                break;
            case -2:
                // Each click flips the pin, swaps its icon, and passes the new state to the
                // listener.
                this.pinned = !this.pinned;
                this.pinButton.setImageResource(this.pinned ? R.drawable.keyboard_toolbar_pin_selected
                        : R.drawable.keyboard_toolbar_pin);
                if (this.listener != null)
                {
                    this.listener.onPinChanged(this.pinned);
                }
                break;
            case -1:
                if (this.listener != null)
                {
                    this.listener.onSettingsClicked();
                }
                break;
            default:
                if (this.listener != null)
                {
                    // ExtendKeyButton flips its highlight before it calls this listener, so a
                    // toggle key reports its new state (true on the first click, false on the
                    // second) and a plain key always reports false.
                    this.listener.onModifierKeyChanged(view.getId(), ((ExtendKeyButton) view).isHighlighted());
                }
                break;
        }
    }

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		int id = v.getId();

		switch (id)
		{
		// The speech button has only a touch listener, so it is handled here and not in onClick.
		case -3:
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				if (this.listener != null)
				{
					// A press within half a second of a release ends that take first.
					if (this.speechStop != null)
					{
						removeCallbacks(this.speechStop);
						this.speechStop.run();
					}
					this.listener.onSpeechEvent(1);
					this.speechButton.setImageResource(R.drawable.microphone_highlight);
				}
			}
			else if (MotionEvent.ACTION_UP == event.getAction())
			{
				if (this.listener != null)
				{
					// Releasing ends speech (status 2) half a second later, off the touch callback.
					this.speechStop = new Runnable()
					{
						@Override
						public void run()
						{
							speechStop = null;
							listener.onSpeechEvent(2);
							speechButton.setImageResource(R.drawable.microphone);
						}
					};
					postDelayed(this.speechStop, 500);
				}
			}
			break;
		default:
			break;
		}
		// Returning true consumes every touch event on the button.
		return true;
	}

}
