/*
 * Shows one dynamic post in full and lets the user browse, page and add its comments and likes.
 * The post arrives as a serialized intent extra and fills two header views stacked above a
 * pull-to-refresh list. The list body shows either the comment list or the like list, chosen by
 * operateFlag. Pages are fetched on worker threads into pagingComment or pagingSupport, the lists
 * are changed on the UI thread, and the handler then refreshes the adapter, ends the refresh
 * animation and copies the server total into the header counts. New comments come back from a
 * child screen through onActivityResult, and likes are toggled locally before the server call.
 * Pressing back hands the edited post and its list position to the caller.
 */
package com.telmelio.zanzuba.activity.dynamic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telmelio.controls.MenuItemM;
import com.telmelio.controls.TitleBarM;
import com.telmelio.tools.ConvertM;
import com.telmelio.tools.MachineM;
import com.telmelio.tools.Paging;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.BaseActivity;
import com.telmelio.zanzuba.activity.club.friend.ContactInfoDetailActivity;
import com.telmelio.zanzuba.activity.club.group.GroupInfoActivity;
import com.telmelio.zanzuba.adapter.DynamicCommentAdapter;
import com.telmelio.zanzuba.adapter.DynamicDetailImagesAdapter;
import com.telmelio.zanzuba.adapter.DynamicSupportAdapter;
import com.telmelio.zanzuba.bean.dynamic.Comment;
import com.telmelio.zanzuba.bean.dynamic.Dynamic;
import com.telmelio.zanzuba.bean.dynamic.Support;
import com.telmelio.zanzuba.model.DynamicServerManager;
import com.telmelio.zanzuba.utils.ImageUtil;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.loader.GlideImageLoader;
import com.lzy.imagepicker.ui.ImagePreviewActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the post, both lists and their paging state as fields shared by the click listeners,
 * worker threads and handler, so all reads and writes of the lists happen on the UI thread.
 */
public class DynamicDetailActivity extends BaseActivity {
    private TitleBarM tbmTitle;

    private PullToRefreshListView plvDynamicDetail;

    private DynamicCommentAdapter commentAdapter;
    private DynamicSupportAdapter supportAdapter;

    private MenuItemM mimComment;
    private MenuItemM mimGood;

    /**
     * Selects which list the pull-to-refresh view shows: 0 for comments, 1 for likes. Refresh,
     * load-more and item clicks all branch on it, so it must change together with the adapter.
     */
    private int operateFlag = 0;
    /**
     * Index of this post in the caller's list, read from the intent and sent back unchanged on
     * exit so the caller knows which row to update.
     */
    private int position = 0;

    //listView的头部
    private View vDynamicContent;
    private View vDynamicContentOperate;

    private RelativeLayout rlHead;
    private ImageView ivHeadPhoto;
    private TextView tvUserName;
    private TextView tvBrowse;
    private TextView tvPublishTime;
    private TextView tvFromDevice;
    private TextView tvMessageContent;

    private GridView gvDynamicImages;

    /**
     * Image ids split from the post's comma-separated id string. The grid adapter holds this same
     * list, so it is filled in place rather than replaced.
     */
    private List<String> imagesList = new ArrayList<String>();
    private String imagesString = "";

    private DynamicDetailImagesAdapter imagesAdapter;
    private ImagePicker imagePicker = null;

    private RelativeLayout rlComment;
    private TextView tvComment;
    private View vLineComment;

    private RelativeLayout rlGood;
    private TextView tvGood;
    private View vLineGood;

    private Dynamic dynamic;
    private String dynamicId;

    /**
     * Paging result of the most recent comment request. Load-more reads its next page and page
     * size, and the handler reads its total, so it must be assigned before the success message is
     * sent.
     */
    private Paging pagingComment = null;
    private List<Comment> commentList = new ArrayList<>();

    /**
     * Same role as pagingComment, but for the like list. It stays null until the like tab is first
     * opened.
     */
    private Paging pagingSupport = null;
    private List<Support> supportList = new ArrayList<>();

    /**
     * Message codes sent from the worker threads to the handler. Each success code updates one
     * adapter and one count, and each failure code only stops the refresh spinner.
     */
    private final static int HANDLE_SUCCESS_COMMENT = 100;
    private final static int HANDLE_SUCCESS_SUPPORT = 101;
    private final static int HANDLE_FAILED_COMMENT = 102;
    private final static int HANDLE_FAILED_SUPPORT = 103;

    /**
     * Created as a field while the activity is constructed on the main thread, so its messages run
     * on the UI thread, where adapters and views may be touched.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Runs after the comment list has been changed on the UI thread, so the adapter
                // sees the new rows before its refresh.
                case HANDLE_SUCCESS_COMMENT:
                    commentAdapter.notifyDataSetChanged();

                    plvDynamicDetail.onRefreshComplete();

                    // Replaces the local comment count with the server total, which also
                    // overwrites any +1 made by onActivityResult.
                    dynamic.setCommentNumber(pagingComment.getTotal());
                    tvComment.setText("评论" + dynamic.getCommentNumber());
                    break;
                case HANDLE_SUCCESS_SUPPORT:
                    supportAdapter.notifyDataSetChanged();

                    plvDynamicDetail.onRefreshComplete();

                    dynamic.setSupportNumber(pagingSupport.getTotal());
                    tvGood.setText("赞" + dynamic.getSupportNumber());
                    break;
                // A failed load leaves the list and counts as they were and only ends the
                // pull-to-refresh animation.
                case HANDLE_FAILED_COMMENT:
                    plvDynamicDetail.onRefreshComplete();
                    break;
                case HANDLE_FAILED_SUPPORT:
                    plvDynamicDetail.onRefreshComplete();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dynamic_detail);

        // initView must run first, because initData writes into the header views and grid adapter
        // that initView creates.
        initView();
        initData();
    }

    /**
     * Fills the header from the post passed as "dynamicContent" and starts the first comment page.
     * Without that extra, every header view stays empty and no request is sent.
     */
    private void initData() {
        Intent intent = getIntent();

        if(intent != null) {
            dynamic = (Dynamic)intent.getSerializableExtra("dynamicContent");

            if(dynamic != null) {
                dynamicId = dynamic.getDynamicId();

                // The first load always asks for page 1 with 20 rows. Page 1 clears the list
                // before adding, so a later pull-to-refresh does the same.
                getCommentList(1, 20);


                // An empty group id marks a post by a user. Any other value marks a group post,
                // which uses the group's avatar path and a styled name.
                if(TextUtils.isEmpty(dynamic.getGroupId())) {
                    ImageLoader.getInstance().displayImage(ImageUtil.getUserImagePath(dynamic.getHeadimgFid()), ivHeadPhoto);

                    tvUserName.setText(dynamic.getUserName());
                }else{
                    // Builds "group name(college name)" with the bracketed college part coloured
                    // through an HTML font tag. For example, a group "Chess" in college "Arts"
                    // shows "Chess(Arts)", with "(Arts)" in orange.
                    Spanned groupName = Html.fromHtml(dynamic.getGroupName() + "<font color=\"#ff6600\">" + "(" + dynamic.getCollegeName() + ")" + "</font>");
                    tvUserName.setText(groupName);

                    ImageLoader.getInstance().displayImage(ImageUtil.getGroupImagePath(dynamic.getHeadimgFid()), ivHeadPhoto);
                }

                // Uses the same group-id test as above, so tapping the header opens either the
                // user's contact page or the group's info page.
                rlHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(TextUtils.isEmpty(dynamic.getGroupId())) {
                            Intent intent = new Intent(DynamicDetailActivity.this, ContactInfoDetailActivity.class);
                            intent.putExtra("userId", dynamic.getUserId());
                            startActivity(intent);
                        }else{
                            Intent intent = new Intent(DynamicDetailActivity.this, GroupInfoActivity.class);
                            intent.putExtra("groupId", dynamic.getGroupId());
                            intent.putExtra("groupName", dynamic.getGroupName());
                            startActivity(intent);
                        }
                    }
                });

                tvBrowse.setText(dynamic.getViewNumber() + "人浏览");
                tvPublishTime.setText(dynamic.getShowTime());
                tvFromDevice.setText(dynamic.getEquipment_name());
                tvMessageContent.setText(dynamic.getContent());

                imagesString = dynamic.getImgFids();

                if(!TextUtils.isEmpty(imagesString)) {
                    // Ids are separated by commas, so "a,b,c" yields three images. The grid height
                    // is set only when at least one id exists.
                    imagesList.addAll(Arrays.asList(imagesString.split(",")));

                    changeGridViewHeight();
                }

                tvComment.setText("评论" + dynamic.getCommentNumber());
                tvGood.setText("赞" + dynamic.getSupportNumber());

                // The like button's icon starts from the post's own liked flag, and the click
                // handler later toggles both together.
                if(dynamic.getIsSupport()){
                    mimGood.setBackground(R.drawable.icon_good_selected);
                }else{
                    mimGood.setBackground(R.drawable.icon_good);
                }

                position = intent.getIntExtra("position", 0);
            }
        }
    }

    /*
    * 添加评论
    * */
    private void addComment() {
        // Request code 1 is sent, but onActivityResult tests only the result code.
        Intent intent = new Intent(DynamicDetailActivity.this, AddCommentActivity.class);
        intent.putExtra("dynamicId", dynamicId);
        startActivityForResult(intent, 1);
    }

    /*
    * 回复评论
    * */
    private void replyComment(String replyToUserId, String replyToUserName) {
        // Same screen as addComment, plus the target user's id and name so the new comment is
        // written as a reply.
        Intent intent = new Intent(DynamicDetailActivity.this, AddCommentActivity.class);
        intent.putExtra("dynamicId", dynamicId);
        intent.putExtra("replyToUserName", replyToUserName);
        intent.putExtra("replyToUserId", replyToUserId);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The child screen signals a new comment with result code 1 and returns it under
        // "commentInfo". Any other result code, including the platform's cancel code, leaves the
        // list unchanged.
        if(resultCode == 1) {
            Comment comment = (Comment)data.getSerializableExtra("commentInfo");
            // The new comment is put at index 0, so it appears directly under the two header rows
            // without a reload.
            commentList.add(0, comment);
            commentAdapter.notifyDataSetChanged();

            // The count is raised by one locally. A later successful load replaces it with the
            // server total.
            dynamic.setCommentNumber(dynamic.getCommentNumber() + 1);
            tvComment.setText("评论" + dynamic.getCommentNumber());
        }
    }

    /*
    * 添加点赞
    * */
    private void addSupport() {
        // The server call runs off the UI thread, and its outcome is not reported back. Exceptions
        // are only printed, so the toggled icon and count stay as the click handler set them.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DynamicServerManager.CreateDynamicServerManager().addSupport(DynamicDetailActivity.this, dynamicId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        thread.start();
    }

    /*
    * 根据动态id获取评论列表
    * */
    private void getCommentList(final int pageNo, final int pageSize) {
        // Fetches one comment page on a new thread. pageNo 1 means refresh and replaces the list,
        // while a higher number appends.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    pagingComment = DynamicServerManager.CreateDynamicServerManager().getCommentList(DynamicDetailActivity.this,
                            dynamicId, pageNo, pageSize);

                    // A null result is treated like an exception: the failure message only ends
                    // the refresh animation.
                    if(pagingComment == null) {
                        handler.sendEmptyMessage(HANDLE_FAILED_COMMENT);
                    }else{
                        // The list is shared with the adapter, so it is changed on the UI thread.
                        // The handler is told afterwards so that the notify call follows the
                        // change.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(pageNo == 1) {
                                    commentList.clear();
                                }

                                // The paging object returns a generic array that is cast to
                                // Comment[] before its rows are appended in server order.
                                commentList.addAll(Arrays.asList((Comment[]) pagingComment.getList()));

                                handler.sendEmptyMessage(HANDLE_SUCCESS_COMMENT);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(HANDLE_FAILED_COMMENT);
                }
            }
        });

        thread.start();
    }

    /*
    * 根据动态ID获取动态点赞列表
    * */
    private void getSupportList(final int pageNo, final int pageSize) {
        // Mirrors getCommentList for likes, storing paging in pagingSupport and rows in
        // supportList, and uses the support message codes.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    pagingSupport = DynamicServerManager.CreateDynamicServerManager().getSupportList(DynamicDetailActivity.this,
                            dynamicId, pageNo, pageSize);

                    if(pagingSupport == null) {
                        handler.sendEmptyMessage(HANDLE_FAILED_SUPPORT);
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // As with comments, page 1 means a refresh, so existing rows are
                                // dropped before the new page is added.
                                if(pageNo == 1) {
                                    supportList.clear();
                                }

                                supportList.addAll(Arrays.asList((Support[]) pagingSupport.getList()));

                                handler.sendEmptyMessage(HANDLE_SUCCESS_SUPPORT);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(HANDLE_FAILED_SUPPORT);
                }
            }
        });

        thread.start();
    }

    /**
     * 根据图片的数量显示九宫格
     */
    private void changeGridViewHeight() {
        // Sizes the grid to fit all its rows, since a grid nested in a list header does not size
        // itself to its content.
        int totalHeight = 0;

        // The loop steps by 3, so it runs once per row of three, which is the number of images
        // divided by 3 and rounded up. Five images give i = 0 and 3, which is two rows.
        for(int i = 0; i < imagesList.size(); i+=3) {
            // Each cell is a third of the screen width after 48dp of margins, and each row adds
            // 8dp of spacing. For example, on a 1080px screen where 48dp is 144px and 8dp is 24px,
            // a cell is (1080 - 144) / 3 = 312, a row is 336, and two rows are 672.
            int eachWidth = (MachineM.getWidth(this) - ConvertM.dp2px(this, 48)) / 3;

            totalHeight += eachWidth+ ConvertM.dp2px(this, 8);
        }

        // The existing layout params are changed and set back, so the new height takes effect
        // while the layout's other settings are kept.
        ViewGroup.LayoutParams params = gvDynamicImages.getLayoutParams();
        params.height = totalHeight;
        gvDynamicImages.setLayoutParams(params);

        imagesAdapter.notifyDataSetChanged();
    }

    private void commentItemClick() {
        // Switching back to comments swaps the adapter without reloading, so the rows already
        // fetched stay visible.
        operateFlag = 0;

        vLineComment.setVisibility(View.VISIBLE);
        vLineGood.setVisibility(View.GONE);

        // The adapter swap keeps the two header views, because they were added to the inner
        // ListView, not to the adapter.
        plvDynamicDetail.setAdapter(commentAdapter);
    }

    private void goodItemClick() {
        operateFlag = 1;

        vLineComment.setVisibility(View.GONE);
        vLineGood.setVisibility(View.VISIBLE);

        plvDynamicDetail.setAdapter(supportAdapter);

        // Likes are fetched only the first time the tab is opened with an empty list. After that,
        // only pull-to-refresh or load-more fetch again.
        if(supportList.size() == 0) {
            getSupportList(1, 20);
        }
    }

    /**
     * 图片预览设置
     * @param position
     */
    private void imagePreview(int position, List<String> imageList) {
        // The image picker is a shared instance that is given the Glide loader once, on the first
        // preview.
        if (imagePicker == null) {
            imagePicker = ImagePicker.getInstance();
            imagePicker.setImageLoader(new GlideImageLoader());
        }

        // Turns each stored image id into a full path so the preview screen can load every image
        // and open at the tapped index.
        ArrayList<ImageItem> imageItems = new ArrayList<>();
        for(String item : imageList) {
            imageItems.add(new ImageItem(ImageUtil.getDynamicImagePath(item)));
        }

        Intent intent = new Intent(DynamicDetailActivity.this, ImagePreviewActivity.class);
        intent.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position);
        intent.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, imageItems);
        intent.putExtra("isOrigin",false);
        intent.putExtra("isCommonView",true);
        startActivity(intent);
    }

    private void initView() {
        // Sets up the title bar, the list with both adapters, the list listeners, the header views
        // and the bottom comment and like buttons.
        tbmTitle = (TitleBarM)findViewById(R.id.tbm_dynamic_detail);
        tbmTitle.setTitleText("动态详情");
        tbmTitle.setBackColor(getResources().getColor(R.color.mainColor));
        tbmTitle.setLeftVisible(true);
        tbmTitle.setLeftText("动态");
        tbmTitle.setLeftTextColor(getResources().getColor(android.R.color.white));
        tbmTitle.setLeftTextColorSelected(getResources().getColor(R.color.textSelected));
        tbmTitle.setLeftBackImage(R.drawable.title_back);
        tbmTitle.setLeftBackImageSeleted(R.drawable.title_back_selected);
        tbmTitle.setTitleVisible(true);
        tbmTitle.setTitleTextSize(20);
        tbmTitle.setTitlePosition(1);
        tbmTitle.setRightVisible(false);
        tbmTitle.setRightText("分享");

        tbmTitle.setOnClickLisenerL(new TitleBarM.OnClickListenerL() {
            @Override
            public void onClick(View l) {
                // Returns the post, including any changed counts and liked flag, under the same
                // key it arrived with, together with the original position.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("dynamicContent", dynamic);
                intent.putExtras(bundle);
                intent.putExtra("position", position);
                // The caller is expected to match result code 2007 to update its row.
                setResult(2007, intent);

                finish();
            }
        });

        tbmTitle.setOnClickLisenerR(new TitleBarM.OnClickListenerR() {
            @Override
            public void onClick(View r) {
            }
        });

        plvDynamicDetail = (PullToRefreshListView)findViewById(R.id.plv_dynamic_detail);

        commentAdapter = new DynamicCommentAdapter(DynamicDetailActivity.this, R.layout.item_dynamic_comment, commentList);
        // Both adapters reuse the comment row layout and wrap the live list fields, so changing
        // the lists and calling notify is enough to refresh them.
        supportAdapter = new DynamicSupportAdapter(DynamicDetailActivity.this, R.layout.item_dynamic_comment, supportList);

        // Comments are the default view, which matches operateFlag's starting value of 0.
        plvDynamicDetail.setAdapter(commentAdapter);

        //下拉刷新
        plvDynamicDetail.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
                // Pull-to-refresh reloads page 1 of whichever list is showing.
                if(operateFlag == 0) {
                    getCommentList(1, 20);
                }else{
                    getSupportList(1, 20);
                }
            }
        });

        //加载更多
        plvDynamicDetail.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if(operateFlag == 0) {
                    // Load-more runs only after a first page has arrived and the server reports
                    // another page. It asks for the next page with the page size the server
                    // returned.
                    if (pagingComment != null && pagingComment.getHasNextPage()) {
                        getCommentList(pagingComment.getNextPage(), pagingComment.getPageSize());
                    }
                }else{
                    if (pagingSupport != null && pagingSupport.getHasNextPage()) {
                        getSupportList(pagingSupport.getNextPage(), pagingSupport.getPageSize());
                    }
                }
            }
        });

        //单击列表项
        plvDynamicDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(operateFlag == 0) {
                    // the first three rows are list headers
                    if (position > 2) {
                        // Subtracting 3 maps the list position to a comment index, so position 3
                        // is the first comment. Taps on like rows do nothing.
                        replyComment(commentList.get(position - 3).getUserId(), commentList.get(position-3).getUserName());
                    }
                }
            }
        });

        // The header views are added before the list is filled or shown, and initData later
        // depends on them.
        initListViewHead();

        mimComment = (MenuItemM)findViewById(R.id.mim_comment);
        mimComment.setGravity(Gravity.CENTER);
        mimComment.setIconStyle(1);
        mimComment.setBackground(R.drawable.icon_comment);
        mimComment.setText("评论");
        mimComment.setTextColor(getResources().getColor(R.color.text));

        mimComment.setOnClickListener(new MenuItemM.OnClickListenerM() {
            @Override
            public void onClick(View m) {
                addComment();
            }
        });

        mimGood = (MenuItemM)findViewById(R.id.mim_good);
        mimGood.setGravity(Gravity.CENTER);
        mimGood.setIconStyle(1);
        mimGood.setText("赞");
        mimGood.setTextColor(getResources().getColor(R.color.text));

        mimGood.setOnClickListener(new MenuItemM.OnClickListenerM() {
            @Override
            public void onClick(View m) {

                // The icon, liked flag and count are flipped locally at once, and addSupport then
                // sends the same single call in either direction. For example, a count of 5
                // becomes 6 when liking and 4 when unliking.
                if(dynamic.getIsSupport()){
                    mimGood.setBackground(R.drawable.icon_good);

                    dynamic.setIsSupport(false);
                    dynamic.setSupportNumber(dynamic.getSupportNumber() - 1);

                    tvGood.setText("赞" + dynamic.getSupportNumber());
                }else{
                    mimGood.setBackground(R.drawable.icon_good_selected);

                    dynamic.setIsSupport(true);
                    dynamic.setSupportNumber(dynamic.getSupportNumber() + 1);

                    tvGood.setText("赞" + dynamic.getSupportNumber());
                }

                // Runs after the local change, so the interface updates without waiting for the
                // server.
                addSupport();
            }
        });
    }

    /**
     * Inflates two headers, the post body with its image grid and the comment and like tabs, and
     * finds the views that initData and the handler update.
     */
    private void initListViewHead() {
        vDynamicContent = View.inflate(DynamicDetailActivity.this, R.layout.layout_dynamic_detail_content, null);
        vDynamicContentOperate = View.inflate(DynamicDetailActivity.this, R.layout.layout_dynamic_detail_operate, null);

        ListView lvDynamicDetail = plvDynamicDetail.getRefreshableView();
        // The post content is added before the tab row, so it sits above the tabs in the list.
        lvDynamicDetail.addHeaderView(vDynamicContent);
        lvDynamicDetail.addHeaderView(vDynamicContentOperate);

        rlHead = (RelativeLayout)vDynamicContent.findViewById(R.id.rl_head);
        ivHeadPhoto = (ImageView)vDynamicContent.findViewById(R.id.iv_head_photo);
        tvUserName = (TextView)vDynamicContent.findViewById(R.id.tv_user_name);
        tvBrowse = (TextView)vDynamicContent.findViewById(R.id.tv_browse);
        tvPublishTime = (TextView)vDynamicContent.findViewById(R.id.tv_publish_time);
        tvFromDevice = (TextView)vDynamicContent.findViewById(R.id.tv_from_device);
        tvMessageContent = (TextView)vDynamicContent.findViewById(R.id.tv_message_content);

        gvDynamicImages = (GridView)vDynamicContent.findViewById(R.id.gv_dynamic_images);

        imagesAdapter = new DynamicDetailImagesAdapter(DynamicDetailActivity.this, R.layout.item_preview_image, imagesList);
        gvDynamicImages.setAdapter(imagesAdapter);

        gvDynamicImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped cell's position is used directly as an index into imagesList, since
                // the grid adapter holds that same list.
                imagePreview(position, imagesList);
            }
        });

        rlComment = (RelativeLayout)vDynamicContentOperate.findViewById(R.id.rl_comment);
        tvComment = (TextView)vDynamicContentOperate.findViewById(R.id.tv_comment);
        vLineComment = vDynamicContentOperate.findViewById(R.id.v_line_comment);

        rlGood = (RelativeLayout)vDynamicContentOperate.findViewById(R.id.rl_good);
        tvGood = (TextView)vDynamicContentOperate.findViewById(R.id.tv_good);
        vLineGood = vDynamicContentOperate.findViewById(R.id.v_line_good);

        rlComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentItemClick();
            }
        });

        rlGood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goodItemClick();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each page-start and resume call is paired with the page-end and pause calls in onPause,
        // so the analytics agent can time this screen.
        MobclickAgent.onPageStart(DynamicDetailActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page before pausing the session, the reverse of the order used in onResume.
        MobclickAgent.onPageEnd(DynamicDetailActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }
}
