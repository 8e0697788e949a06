/*
 * Lets the user pick a college and returns its ID and name to the caller. On start it loads
 * colleges for the cached province and city, and each non-blank edit of the filter field loads
 * colleges matching the text. Both loaders fetch on a background thread, refill the shared list on
 * the UI thread, and send message 1 so the handler refreshes the adapter. Tapping a row finishes
 * with result code 2004 and that row's extras; the cancel button finishes with 2005 and no data.
 */
package com.telmelio.zanzuba.widget;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.telmelio.controls.TitleBarM;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.BaseActivity;
import com.telmelio.zanzuba.adapter.CollegeListAdapter;
import com.telmelio.zanzuba.cache.BaseCache;
import com.telmelio.zanzuba.manager.GroupManager;
import com.telmelio.zanzuba.model.GroupServerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择学校界面
 *
 */
public class SelectCollegeActivity extends BaseActivity {

    /**
     * These keys serve both as map keys in each college entry and as extra names in the result
     * Intent, so the maps from GroupManager.getCollegeList must use them.
     */
    public static final String COLLEGEID = "collegeId";

    public static final String COLLEGENAME = "collegeName";

    private ListView lvSelectCollege;

    /**
     * The adapter is built on this same list object, so loaders clear and refill it in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private List<HashMap<String, String>> collegeList = new ArrayList<>();

    private CollegeListAdapter collegeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_college);
        // The fetch started here applies its result through runOnUiThread, which cannot run until
        // onCreate returns on the UI thread, so initView has created the adapter by then.
        initData();
        initView();
    }

    private void initData() {
        // With no cached city, the list stays empty until the user types a filter.
        if (!TextUtils.isEmpty(BaseCache.cityName)) {
            getCollegeListCityName();
        }
    }

    private void getCollegeListCityName() {
        loading.showDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String collegeInfo = GroupServerManager.CreateGroupServerManager()
                            .getCollegeListCityName(SelectCollegeActivity.this, BaseCache.provinceName, BaseCache.cityName);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            collegeList.clear();
                            // Clearing and refilling happen on the UI thread, so the adapter only
                            // sees the list change on that thread.
                            collegeList.addAll(GroupManager.getCollegeList(collegeInfo));
                            handler.sendEmptyMessage(1);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The loading dialog is dismissed after the request, whether it succeeded or
                    // threw.
                    loading.dismiss();
                }
            }
        }).start();
    }

    private void getCollegeListFilter(final String filterContent) {
        // Filter requests show no loading dialog, and each edit starts its own thread, so several
        // requests can be in flight and the list shows whichever response is applied last.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String collegeInfo = GroupServerManager.CreateGroupServerManager()
                            .getCollegeListFilter(SelectCollegeActivity.this, filterContent);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            collegeList.clear();
                            collegeList.addAll(GroupManager.getCollegeList(collegeInfo));
                            handler.sendEmptyMessage(1);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void initView() {
        TitleBarM tbmTitle = (TitleBarM) findViewById(R.id.tbm_select_college);
        tbmTitle.setBackColor(getResources().getColor(R.color.mainColor));
        tbmTitle.setLeftVisible(true);
        tbmTitle.setLeftText("取消");
        tbmTitle.setLeftTextColor(getResources().getColor(android.R.color.white));
        tbmTitle.setLeftTextColorSelected(getResources().getColor(R.color.textSelected));
        tbmTitle.setLeftBackImage(R.drawable.title_back);
        tbmTitle.setLeftBackImageSeleted(R.drawable.title_back_selected);
        tbmTitle.setTitleVisible(true);
        tbmTitle.setTitlePosition(1);
        tbmTitle.setTitleText("选择学校");
        tbmTitle.setOnClickLisenerL(new TitleBarM.OnClickListenerL() {
            @Override
            public void onClick(View v) {
                setResult(2005, null);
                finish();
            }
        });
        EditText etInputFilter = (EditText)findViewById(R.id.et_input_filter);
        etInputFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank or whitespace-only text triggers no request, so clearing the field keeps
                // the last results.
                if (!s.toString().trim().equals("")) {
                    getCollegeListFilter(s.toString().trim());
                }
            }
        });
        lvSelectCollege = (ListView) findViewById(R.id.lv_select_college);
        collegeAdapter = new CollegeListAdapter(this, R.layout.item_select_college, collegeList);
        lvSelectCollege.setAdapter(collegeAdapter);
        lvSelectCollege.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra(COLLEGEID, collegeList.get(position).get(COLLEGEID));
                intent.putExtra(COLLEGENAME, collegeList.get(position).get(COLLEGENAME));
                setResult(2004, intent);
                finish();
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 1, sent by both loaders after refilling the list, is handled; any other
            // message is ignored.
            switch (msg.what) {
                case 1:
                    if (collegeAdapter != null) {
                        collegeAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };
}
