/*
 * Draws one cell of the sign-in month grid for each map. signFlag chooses between a header, a
 * blank, a plain day and a highlighted day, and the day number is derived from the cell's
 * position.
 */
package com.telmelio.zanzuba.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.telmelio.tools.AdapterM;
import com.telmelio.tools.DateM;
import com.telmelio.tools.ViewHolderM;
import com.telmelio.zanzuba.R;

import java.util.HashMap;
import java.util.List;

/***
 * @Description 类描述：签到月历（7列）。signFlag：-100星期表头，-1月初前的空格，0未签到，1已签到
 */
public class SignAdapter extends AdapterM<HashMap<String, String>> {

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    public SignAdapter(Context context, int resourceId, List<HashMap<String, String>> dataList) {
        super(context, resourceId, dataList);
    }

    @Override
    public void convert(ViewHolderM holder, HashMap<String, String> model) {
        int position = holder.getPosition();
        String flag = model.get("signFlag");
        TextView tvDay = holder.getView(R.id.tv_sign_day);
        // Colors are reset on every bind because cells are recycled and only some branches set
        // them.
        tvDay.setBackgroundColor(Color.TRANSPARENT);
        tvDay.setTextColor(mContext.getResources().getColor(R.color.text));
        if ("-100".equals(flag)) {
            // Header cells are expected in the first seven positions; a header at any later
            // position gets empty text.
            tvDay.setText(position < WEEK.length ? WEEK[position] : "");
            tvDay.setTextColor(mContext.getResources().getColor(R.color.mainColor));
        } else if ("-1".equals(flag)) {
            tvDay.setText("");
        } else {
            // The day number counts from the first cell after the header row and the leading
            // blanks: if DateM.getWeekOne returns 3, position 10 gives 10 - 7 - 3 + 1 = 1. This
            // assumes exactly seven header cells and as many -1 cells as that offset.
            tvDay.setText(String.valueOf(position - 7 - DateM.getWeekOne() + 1));
            if ("1".equals(flag)) {
                tvDay.setBackgroundColor(mContext.getResources().getColor(R.color.mainColor));
                tvDay.setTextColor(Color.WHITE);
            }
        }
    }
}
