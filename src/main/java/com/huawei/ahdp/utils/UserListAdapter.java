/*
 * Binds cursor rows into list rows sized from the base width and height given to setScale; each
 * row can expand to show edit, copy and delete buttons. getView sizes each row's views from fixed
 * ratios, tags the arrow container with the row position and attaches the row listeners. It then
 * lets SimpleCursorAdapter bind the cursor data, with ServerUrlViewBinder handling the serverurl
 * column. RowClickListener records the opened row in checkedStates and clickedPosition and redraws
 * the list, and the button listeners send clickedPosition to the static handler. Until setScale is
 * called the base sizes are 0, so every derived size is 0.
 */
package com.huawei.ahdp.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.huawei.ctworkspace.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 查看用户信息数据管理类
 * 
 */
public final class UserListAdapter extends SimpleCursorAdapter {
    private Context context;

    private int layoutId;

    /**
     * Static, so one handler serves every adapter instance and the last setHandler call wins.
     */
    static Handler handler = null;

    /** 基准高和宽 */
    private float baseWidth;

    private float baseHeight;

    /**
     * Holds the decrypted URL of the row ServerUrlViewBinder bound most recently.
     */
    String serverUrl = null;

    /** 中间文字部分高度比例 */
    private float textBlockHeightRatio = 0.09375f;

    /** 右侧部分高度比例 */
    private float rightHeightRatio = 0.0938f;

    /** 标题上边距比例 */
    private float topMarginRatio = 0.0083f;

    /** 字体大小 */
    private float text1SizeRatio = 0.0458f;

    /**
     * Recomputed from the default locale's language at the start of every getView call.
     */
    private float buttonTextSizeRatio = 0.0f;

    private float text2SizeRatio = 0.025f;

    /** 按钮大小 */
    private float buttonWidthRatio = 0.18f;

    private float arrowSizeRatio = 0.1f;

    /**
     * One holder field shared by all rows; getView reassigns it to the row being built before use.
     */
    private ViewHolder holder = null;

    /**
     * Row position of the last arrow tap, sent as arg1 by the edit, copy and delete listeners.
     */
    int clickedPosition = 0;

    /**
     * Keyed by row position; true while that row shows its buttons. A position without an entry
     * shows none.
     */
    Map<Integer, Boolean> checkedStates = null;

    /**
     * Positions of the current and previous arrow tap, -1 when none; RowClickListener compares
     * them to decide whether to close the other rows first.
     */
    int selectedId = -1;

    int lastSelectedId = -1;

    private SimpleCursorAdapter.ViewBinder viewBinder = new ServerUrlViewBinder(
            this);

    /**
     * 构造方法
     * 
     * @param context
     *            上下文
     * @param layout
     *            布局
     * @param c
     *            Cursor对象
     * @param from
     *            字段名数组
     * @param to
     *            ID数组
     */
    @SuppressLint("UseSparseArrays")
    public UserListAdapter(Context context, int layout, Cursor c, String[] from,
            int[] to) {
        super(context, R.layout.userlist_list, c, from, to);
        this.context = context;
        this.layoutId = R.layout.userlist_list;

        checkedStates = new HashMap<Integer, Boolean>();
        // Seeded only for rows present at construction.
        if (null != c && 0 != c.getCount()) {
            for (int i = 0; i < c.getCount(); i++) {
                checkedStates.put(i, false);
            }
        }

        // 数据库查询时对个别字段进行解密处理
        this.setViewBinder(viewBinder);
    }

    /**
     * 设置用于发送按钮点击消息的handler
     * 
     * @param h
     *            handler
     */
    public static void setHandler(Handler h) {
        UserListAdapter.handler = h;
    }

    /**
     * 清除点击选择的对象
     */
    public final void clearSelection() {
        // Sets keys 0 to size() - 1 to false rather than emptying the map, then redraws the list.
        lastSelectedId = -1;
        selectedId = -1;

        if (null != checkedStates) {
            for (int i = 0; i < checkedStates.size(); i++) {
                checkedStates.put(i, false);
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * 设置基准
     * 
     * @param htmlWidth
     *            基准宽
     * @param htmlHeight
     *            基准高
     */
    public final void setScale(float htmlWidth, float htmlHeight) {
        this.baseHeight = htmlHeight;
        this.baseWidth = htmlWidth;
    }

    @Override
    public final View getView(final int position, View convertView,
            ViewGroup parent) {
        // 按语言调整按钮字体大小
        String language = Locale.getDefault().getLanguage();

        // E.g. at baseWidth 720, French button text is 0.033 × 720 = 23.76 px against 32.976 px
        // for the default ratio.
        if ("fr".equals(language)) {
            buttonTextSizeRatio = 0.033f;
        } else if ("es".equals(language)) {
            buttonTextSizeRatio = 0.038f;
        } else if ("de".equals(language)) {
            buttonTextSizeRatio = 0.04f;
        } else {
            buttonTextSizeRatio = 0.0458f;
        }

        if (context != null) {
            // A view is inflated only when none is passed in for reuse; a reused view brings back
            // its holder through its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(
                        context.getApplicationContext()).inflate(layoutId,
                        null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView
                        .findViewById(R.id.user_list_text1);
                holder.subtitle = (TextView) convertView
                        .findViewById(R.id.user_list_text2);
                holder.textContainer = (RelativeLayout) convertView
                        .findViewById(R.id.user_list_text);
                holder.rightContainer = (RelativeLayout) convertView
                        .findViewById(R.id.user_list_right);
                holder.arrowContainer = (RelativeLayout) convertView
                        .findViewById(R.id.relative_right_arrow);
                holder.editButton = (Button) convertView
                        .findViewById(R.id.btnEdit);
                holder.copyButton = (Button) convertView
                        .findViewById(R.id.btnCopy);
                holder.deleteButton = (Button) convertView
                        .findViewById(R.id.btnDelete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 标题
            if (holder.title != null) {
                RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) holder.title
                        .getLayoutParams();
                // E.g. baseHeight 1280 gives a top margin of (int) 10.624 = 10 px.
                viewParams.topMargin = (int) (topMarginRatio * baseHeight);
                holder.title.setLayoutParams(viewParams);
                float textSize = text1SizeRatio * baseWidth;
                // Sizes are raw pixels (COMPLEX_UNIT_PX), so they follow baseWidth and ignore the
                // font scale setting.
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.title.setTextColor(Color.parseColor("#050505"));
            }

            // 子标题
            if (holder.subtitle != null) {
                ViewGroup.LayoutParams viewParams = holder.subtitle.getLayoutParams();
                holder.subtitle.setLayoutParams(viewParams);
                float textSize = text2SizeRatio * baseWidth;
                holder.subtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        textSize);
                holder.subtitle.setTextColor(Color.parseColor("#080808"));
            }

            // 文字部分
            if (holder.textContainer != null) {
                ViewGroup.LayoutParams viewParams = holder.textContainer
                        .getLayoutParams();
                // The width goes back to wrap content on every call, because a reused view may
                // still carry the narrowed width of an expanded row.
                viewParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                viewParams.height = (int) (textBlockHeightRatio * baseHeight);
                holder.textContainer.setLayoutParams(viewParams);
            }

            // 最右侧部分
            if (holder.rightContainer != null) {
                ViewGroup.LayoutParams viewParams = holder.rightContainer
                        .getLayoutParams();
                viewParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                viewParams.height = (int) (rightHeightRatio * baseHeight);
                holder.rightContainer.setLayoutParams(viewParams);
            }

            if (holder.arrowContainer != null) {
                RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) holder.arrowContainer
                        .getLayoutParams();
                viewParams.width = (int) (baseWidth * arrowSizeRatio);
                viewParams.height = (int) (baseHeight * arrowSizeRatio);
                holder.arrowContainer.setLayoutParams(viewParams);
                // The id is the row position, which RowClickListener reads back from v.getId().
                holder.arrowContainer.setId(position);
                holder.arrowContainer.setOnClickListener(new RowClickListener(
                        this));
            }

            if (holder.editButton != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.editButton
                        .getLayoutParams();
                // E.g. baseWidth 720 gives buttons (int) 129.6 = 129 px wide.
                params.width = (int) (baseWidth * buttonWidthRatio);
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                holder.editButton.setLayoutParams(params);
                float textSize = buttonTextSizeRatio * baseWidth;
                holder.editButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        textSize);
                holder.editButton.setOnClickListener(new EditClickListener(
                        this));
            }

            if (holder.copyButton != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.copyButton
                        .getLayoutParams();
                params.width = (int) (baseWidth * buttonWidthRatio);
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                holder.copyButton.setLayoutParams(params);
                float textSize = buttonTextSizeRatio * baseWidth;
                holder.copyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        textSize);
                holder.copyButton.setOnClickListener(new CopyClickListener(
                        this));
            }

            if (holder.deleteButton != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.deleteButton
                        .getLayoutParams();
                params.width = (int) (baseWidth * buttonWidthRatio);
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                holder.deleteButton.setLayoutParams(params);
                float textSize = buttonTextSizeRatio * baseWidth;
                holder.deleteButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        textSize);
                holder.deleteButton.setOnClickListener(new DeleteClickListener(
                        this));
            }

            // A row with no entry or mapped to false gets the else branch and hides its buttons.
            if (Boolean.TRUE.equals(checkedStates.get(position))) {
                holder.editButton.setVisibility(View.VISIBLE);
                holder.copyButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.VISIBLE);

                ViewGroup.LayoutParams params = holder.textContainer
                        .getLayoutParams();
                // Narrows the text block to leave room for three buttons, the arrow and a 0.08
                // margin: at baseWidth 720, (1 − 0.54 − 0.1 − 0.08) × 720 ≈ 201.6, truncated to
                // 201.
                params.width = (int) ((1.0f - buttonWidthRatio * 3
                        - arrowSizeRatio - 0.08) * baseWidth);
                params.height = (int) (textBlockHeightRatio * baseHeight);
                holder.textContainer.setLayoutParams(params);
            } else {
                // INVISIBLE rather than GONE, so the hidden buttons keep their layout space.
                holder.editButton.setVisibility(View.INVISIBLE);
                holder.copyButton.setVisibility(View.INVISIBLE);
                holder.deleteButton.setVisibility(View.INVISIBLE);
            }
        }

        // super.getView binds the cursor row into the view prepared above; with a null context
        // none of the sizing runs first.
        return super.getView(position, convertView, parent);
    }

}
