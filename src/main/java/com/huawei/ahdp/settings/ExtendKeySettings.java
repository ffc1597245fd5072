package com.huawei.ahdp.settings;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.huawei.ahdp.model.HDPSettings;

/**
 * Chooses the keys of the session's extend key bar: the 31 keys with a check box each. A toggled
 * box adds or removes its key in HDPSettings.extendKeyList, which is saved at once.
 */
public class ExtendKeySettings extends Activity implements CompoundButton.OnCheckedChangeListener
{
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        HDPSettings.getInstance().loadSettings(this);
        ExtendKeyAdapter adapter = new ExtendKeyAdapter(this);
        adapter.checkListener = this;
        listView = new ListView(this);
        listView.setAdapter(adapter);
        setContentView(listView);
    }

    @Override
    public void onCheckedChanged(CompoundButton box, boolean checked)
    {
        HDPSettings settings = HDPSettings.getInstance();
        Integer key = Integer.valueOf(box.getId());
        if (checked && !settings.extendKeyList.contains(key))
        {
            settings.extendKeyList.add(key);
        }
        else if (!checked)
        {
            settings.extendKeyList.remove(key);
        }
        settings.saveSettings(this);
        setResult(RESULT_OK);
    }
}
