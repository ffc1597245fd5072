/*
 * A view that inflates the float_center layout over a matching background and shows latency text
 * in green, sized from a base size. setLatency writes the milliseconds and a quality word on two
 * lines. toggleVisibility hides or shows only the text.
 */
package com.huawei.ahdp.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huawei.ctworkspace.R;

/**
 * 网络时延控件类
 * 1. 用于显示网络质量信息
 * 2. 可切换文本的显示与隐藏
 *
 */
public final class NetworkLatencyView extends FrameLayout
{
	private TextView latencyText = null;
	private Context context = null;
	private float textRatio = 0.022f; //文本大小 0.022*基数
	private boolean visible = true; //显示与否标识
	
	public NetworkLatencyView(Context context, int baseSize)
	{
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.float_center, this);
		latencyText = (TextView)this.findViewById(R.id.float_center_text);
		setBackgroundCompat(this.getResources().getDrawable(R.drawable.float_center));

		if( latencyText != null)
		{
			latencyText.setTextColor(Color.parseColor("#84ff00"));

			// The cast truncates the fraction, unlike the +0.5 rounding used by the adapter.
			int textSize = (int)(baseSize*textRatio);
			latencyText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		}
	}
	
	public final void toggleVisibility()
	{
		if(visible)
		{
			// INVISIBLE keeps the text's space, so the view does not change size while the text is
			// hidden.
			latencyText.setVisibility(INVISIBLE);
			visible = false;
		}
		else
		{
			latencyText.setVisibility(VISIBLE);
			visible = true;
		}
	}
	
	public final void setLatency(int latency)
	{
		String quality = "";
		String msLatency = "";
		if(latencyText != null)
		{
			// Values up to 100 map to net_excellent, 101 to 250 to net_generally, and anything
			// above to net_bad, with negative values counting as excellent. For example, 180 shows
			// "180ms", a line break, then the net_generally string.
			if(latency <= 100)
			{
				quality = context.getString(R.string.net_excellent);
			}
			else if(latency <= 250)
			{
				quality = context.getString(R.string.net_generally);
			}
			else
			{
				quality = context.getString(R.string.net_bad);
			}
			
			msLatency = String.valueOf(latency);
			
			latencyText.setText(msLatency+"ms\r\n"+quality);
		}
	}

	@SuppressWarnings("deprecation")
	public final void setBackgroundCompat(Drawable d) {
	    // setBackground exists only from JELLY_BEAN onward, so older systems use the deprecated
	    // setBackgroundDrawable.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	    	setBackground(d);
	    } else {
	    	setBackgroundDrawable(d);
	    }
	}
}
