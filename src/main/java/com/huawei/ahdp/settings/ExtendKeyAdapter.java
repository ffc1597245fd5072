/*
 * List adapter that shows one row per extend key. Each row has the key's name from the shared
 * HDPSettings and a check box that is ticked when the key's index appears in extendKeyList. Rows
 * are recycled through CellViewHolder. Each check box id carries the row position to the
 * caller-supplied checkListener.
 */
package com.huawei.ahdp.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ctworkspace.R;

/*******************************************************************************
 * adapter listing the extend keys with a check box each
 *
 ******************************************************************************/
public final class ExtendKeyAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    /**
     * Set by the owner before the list is shown; getView attaches it to every bound check box.
     */
    public CompoundButton.OnCheckedChangeListener checkListener;
    
    public ExtendKeyAdapter(Context context)
    {
        inflater = LayoutInflater.from(context);
    }
    
    @Override
    public final int getCount()
    {
        // Fixed at 31 rows, positions 0 to 30, and each position is used directly as an extend key
        // index.
        return 31;
    }
    
    @Override
    public final Object getItem(int position)
    {
        // Items are not exposed; getView reads names and state straight from HDPSettings.
        return null;
    }
    
    @Override
    public final long getItemId(int position)
    {
        return 0;
    }
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        CellViewHolder viewHolder;
        if (convertView == null)
        {
            viewHolder = new CellViewHolder();
            convertView = inflater.inflate(R.layout.settings_extendkey_cell, null);
            viewHolder.titleView =
                (TextView)convertView.findViewById(R.id.settings_extendkey_cell_title);
            
            viewHolder.checkBox =
                (CheckBox)convertView.findViewById(R.id.settings_extendkey_cell_checkbox);
            
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (CellViewHolder)convertView.getTag();
        }
        
        HDPSettings hdpSettings = HDPSettings.getInstance();
        viewHolder.titleView.setText(hdpSettings.getExtendKeyName(position));
        
        // One listener serves every box, so the id is what lets it tell rows apart.
        viewHolder.checkBox.setId(position);
        viewHolder.checkBox.setOnCheckedChangeListener(checkListener);
        boolean bCheck = false;
        
        // A linear scan of the saved key list. For example, row 4 is checked only if 4 appears in
        // extendKeyList.
        for (int key : hdpSettings.extendKeyList)
        {
            if (key == position)
            {
                bCheck = true;
                break;
            }
        }
        // The listener is already attached, so a state change made here while rebinding a recycled
        // box also reaches it.
        viewHolder.checkBox.setChecked(bCheck);
        return convertView;
    }
}
