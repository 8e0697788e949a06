/*
 * Binds Friend rows that are grouped into sections by label, and serves the section tables to an
 * index bar and a pinned header. buildSections walks the list once and fills three parallel
 * arrays: the labels, each section's first row and each row's section. getView, the SectionIndexer
 * methods and handlerPinnedView all read these arrays. The arrays are rebuilt only in the
 * constructor and in notifyDataSetChanged, so any change to mList must be followed by
 * notifyDataSetChanged before the list redraws.
 */
package com.telmelio.zanzuba.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.bean.im.Friend;
import com.telmelio.zanzuba.utils.ImageUtil;
import com.telmelio.zanzuba.widget.PinnedHandler;

import java.util.ArrayList;
import java.util.List;

/***
 * @Description 类描述：通讯录列表（社团、固定入口、赞友）。按连续的分组标签分节：
 * 社团为“社团”，固定入口为“★”，赞友为拼音首字母；每节第一行显示标签，置顶标签由PinnedHeaderListView显示。
 * 每行的tag是ViewHolder，其friend为该行数据；isSelected()的行显示勾选标记。
 */
public class ContactsAdapter extends BaseAdapter implements SectionIndexer, PinnedHandler {

    public static class ViewHolder {
        public Friend friend;
        public TextView tvIndex;
        public ImageView ivPortrait;
        public TextView tvName;
        public TextView tvUnread;
        public CheckBox cbSelect;
    }

    protected Context mContext;
    protected List<Friend> mList;
    /**
     * Filled by buildSections: mSections[s] is a label, mSectionStart[s] is that section's first
     * row and mPositionSection[p] is the section of row p.
     */
    private String[] mSections = new String[0];
    private int[] mSectionStart = new int[0];
    private int[] mPositionSection = new int[0];

    public ContactsAdapter(Context context, List<Friend> list) {
        this.mContext = context;
        this.mList = list;
        buildSections();
    }

    /** 分组标签 */
    public static String getSectionLabel(Friend friend) {
        // Types 1 and 2 get fixed labels; every other type uses its search key character.
        if (friend.getType() == 1) return "社团";
        if (friend.getType() == 2) return "★";
        return String.valueOf(friend.getSearchKey());
    }

    private void buildSections() {
        List<String> sections = new ArrayList<String>();
        List<Integer> starts = new ArrayList<Integer>();
        int size = getCount();
        mPositionSection = new int[size];
        String last = null;
        for (int i = 0; i < size; i++) {
            String label = getSectionLabel(mList.get(i));
            // A section starts only where the label differs from the previous row, so labels must
            // be contiguous. Labels 社团, ★, ★, A, B give sections [社团, ★, A, B], starts [0, 1, 3,
            // 4] and row sections [0, 1, 1, 2, 3]. A label that reappears after a gap forms a
            // second section.
            if (!label.equals(last)) {
                sections.add(label);
                starts.add(i);
                last = label;
            }
            mPositionSection[i] = sections.size() - 1;
        }
        mSections = sections.toArray(new String[sections.size()]);
        mSectionStart = new int[starts.size()];
        for (int i = 0; i < mSectionStart.length; i++) mSectionStart[i] = starts.get(i);
    }

    @Override
    public void notifyDataSetChanged() {
        buildSections();
        super.notifyDataSetChanged();
    }

    public SectionIndexer getSectionIndexer() {
        return this;
    }

    @Override
    public Object[] getSections() {
        return mSections;
    }

    @Override
    public int getPositionForSection(int section) {
        // An empty list returns 0, and an out-of-range section is clamped: a negative index maps
        // to row 0, and one past the end maps to the last section's start.
        if (mSectionStart.length == 0) return 0;
        return mSectionStart[Math.max(0, Math.min(section, mSectionStart.length - 1))];
    }

    @Override
    public int getSectionForPosition(int position) {
        if (mPositionSection.length == 0) return 0;
        // Clamped the same way, so position 10 in a five-row list reports the last row's section.
        return mPositionSection[Math.max(0, Math.min(position, mPositionSection.length - 1))];
    }

    /** pinnedView的tag为列表第一个可见数据行的位置（PinnedHeaderListView设置） */
    @Override
    public void handlerPinnedView(View pinnedView) {
        Object tag = pinnedView.getTag();
        // Text is set only when the header is a TextView, its tag is an Integer row position and
        // at least one section exists.
        if (pinnedView instanceof TextView && tag instanceof Integer && mSections.length > 0) {
            ((TextView) pinnedView).setText(mSections[getSectionForPosition((Integer) tag)]);
        }
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Friend getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated when there is no recycled view or its tag is not a ViewHolder, so
        // views with any other tag are never reused.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contact, parent, false);
            holder = new ViewHolder();
            holder.tvIndex = (TextView) convertView.findViewById(R.id.tv_contact_index);
            holder.ivPortrait = (ImageView) convertView.findViewById(R.id.iv_contact_portrait);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_contact_name);
            holder.tvUnread = (TextView) convertView.findViewById(R.id.tv_contact_unread);
            holder.cbSelect = (CheckBox) convertView.findViewById(R.id.cb_contact_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Friend friend = getItem(position);
        // The row's Friend is kept on the holder so that click handlers can read the item from the
        // view tag.
        holder.friend = friend;
        // A row shows its label only when it is the first row of its section; with starts [0, 1,
        // 3], row 3 shows A and row 4 does not.
        boolean first = getPositionForSection(getSectionForPosition(position)) == position;
        holder.tvIndex.setVisibility(first ? View.VISIBLE : View.GONE);
        holder.tvIndex.setText(getSectionLabel(friend));
        holder.tvName.setText(friend.getNickname());
        bindPortrait(holder.ivPortrait, friend);
        int unread = friend.getUnReadMsgCount();
        holder.tvUnread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        // Counts above 99 are capped, so 150 shows as 99+.
        holder.tvUnread.setText(unread > 99 ? "99+" : String.valueOf(unread));
        // 勾选（如创建讨论组时）的行显示选中标记
        holder.cbSelect.setChecked(friend.isSelected());
        holder.cbSelect.setVisibility(friend.isSelected() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /** 固定入口的portrait是drawable资源名，社团/赞友的是图片文件名 */
    private void bindPortrait(ImageView iv, Friend friend) {
        // Cleared first so a recycled row does not keep the previous friend's picture while a new
        // one loads, or when this friend has none.
        iv.setImageDrawable(null);
        String portrait = friend.getPortrait();
        if (TextUtils.isEmpty(portrait)) return;
        if (friend.getType() == 2) {
            // No type or package is passed, so the name must be a full resource name; 0 means the
            // resource was not found and leaves the image empty.
            int resId = mContext.getResources().getIdentifier(portrait, null, null);
            if (resId != 0) iv.setImageResource(resId);
        } else {
            // Clubs and friends use different ImageUtil path builders at the same middle quality,
            // and the loader fills the view asynchronously.
            String url = friend.getType() == 1 ? ImageUtil.getGroupImagePath(portrait, ImageUtil.IMAGE_QUALITY_MIDDLE)
                    : ImageUtil.getUserImagePath(portrait, ImageUtil.IMAGE_QUALITY_MIDDLE);
            ImageLoader.getInstance().displayImage(url, iv);
        }
    }
}
