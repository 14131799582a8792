/*
 * Shows a paged list of reply notifications fetched from the message-detail endpoint, with
 * pull-to-refresh, scroll-triggered paging and an emoticon input bar for answering an entry. List
 * requests and reply posts each run on a StringSyncThread that hands its string result to the
 * handler, and handleMessage routes it by its what code. The fields isLoading, loadingMore,
 * page_current and current_status together gate paging: a list request starts only when none is in
 * flight, and the footer status decides whether reaching the list end may ask for another page.
 * Replying needs sendReply to pick a target first; clickSendButton then posts only for a logged-in
 * user with a non-zero target id.
 */
package com.solviro.reader.activity.setting.message;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Selection;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.activity.review.ChapterReviewActivity;
import com.solviro.reader.activity.review.ReviewDetailActivity;
import com.solviro.reader.activity.setting.user.UserLoginActivity;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumEmoticon;
import com.solviro.reader.dic.EnumMessageType;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.dic.EnumSiteType;
import com.solviro.reader.model.domain.EmoticonGroup;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.widget.ErrorView;
import com.solviro.reader.widget.emoticon.EmoticonInputMenu;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own pull-to-refresh listener, error-view retry listener, input-menu listener
 * and adapter reply-click listener, so all user actions funnel into the methods below.
 */
public class ReplyNotificationActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ErrorView.IErrorViewListener,EmoticonInputMenu.OnInputMenuListener,ListAdapterReply.MsgReplyClickListener {
    private ListView listView;
    private ListAdapterReply adapter;
    private View footerView;
    private View emptyView;
    /**
     * True from the moment getData starts a list request until handleMessage processes its
     * WHAT_GET_DATA result; it keeps list requests from overlapping.
     */
    private boolean isLoading;
    /**
     * Footer states passed to setGetMoreStatus; only MORE_STATUS_GET (and HID, by fall-through)
     * re-enables scroll paging.
     */
    private final int MORE_STATUS_HID = -1;
    private final int MORE_STATUS_ERR = 0;
    private final int MORE_STATUS_GET = 1;
    private final int MORE_STATUS_END = 2;
    private final int MORE_STATUS_EMP = 3;
    /**
     * Last footer state set; the footer tap retries only while this is MORE_STATUS_ERR.
     */
    private int current_status = MORE_STATUS_GET;
    /**
     * One-based page sent in the list query; reset to 1 on refresh and incremented by getMoreData
     * before the request.
     */
    private int page_current = 1;
    /**
     * Starts true so the scroll listener cannot request page 2 before the first page has arrived
     * and set the footer to MORE_STATUS_GET.
     */
    private boolean loadingMore = true;
    private Resources res;
    private StringSyncThread thread;
    private static final int PAGE_SIZE = 20;
    /**
     * The same list instance is handed to the adapter, so handleMessage edits it in place and then
     * calls notifyDataSetChanged.
     */
    private List<JSONObject> list = new ArrayList<JSONObject>();
    /**
     * The WHAT_* codes pick the branch in handleMessage; the TYPE_* codes travel as msg.arg1 and
     * tell it whether to clear the list first.
     */
    private static final int WHAT_GET_DATA = 74527;
    private static final int TYPE_REFRESH = 74529;
    private static final int TYPE_ADD = 74530;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressDialog progressDialog;
    private EmoticonInputMenu inputMenu;

    private InputMethodManager imm;
    private static final int WHAT_SEND_DATA = 74528;
    private StringSyncThread sendSyncthread;
    private ImageView imageView_header;
    /**
     * Set while a reply post is pending and cleared when its result arrives, so repeated send taps
     * post only once.
     */
    private boolean isPostSending = false;

    private final int REVIEW_REPLY_TYPE = 6;  //书评回复
    private final int REPLY_REPLY_TYPE = 7;   //回复的回复(楼中楼)

    private ErrorView errorView;

    private final int FORM_TYPE_EMPTY = 0;   //表单类型：空
    private final int FORM_TYPE_TEXT = 1;    //表单类型：文本
    private final int FORM_TYPE_AUDIO = 2;   //表单类型：语音
    /**
     * Goes into the reply URL path; sendReply sets it to 6 or 7 for each chosen target.
     */
    private int target_reply_type = REPLY_REPLY_TYPE;   //回复目标类型
    private int form_status = FORM_TYPE_TEXT;   //当前回复表单显示状态 0：空；1：文本；2：语音
    /**
     * Zero means no target has been chosen; clickSendButton refuses to post while it is zero, and
     * clearForm resets it after a successful reply.
     */
    private int target_reply_id;  //回复目的的ID
    private int curReplyId = 0;	  //当前回复的主评论ID
    private String replyText = "";//回复的前缀字符串"回复@张三:"

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusBar(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_notification);

        View rootView = findViewById(R.id.root);
        View toolBar = findViewById(R.id.toolbar);
        setToolBarHeight(rootView, toolBar, "评论与回复", false);
        res = getResources();
        imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        listView = (ListView) findViewById(R.id.listView_reply);
        adapter = new ListAdapterReply(this, list);
        adapter.setMsgReplyClickListener(this);
        footerView = LayoutInflater.from(this).inflate(R.layout.infinite_footer_view, null);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the last page request failed, the tap repeats it: page 1 as a refresh, any
                // later page as an append using the page number already advanced, so a failed page
                // 3 is asked for again as page 3.
                if (current_status == MORE_STATUS_ERR) {
                    getData(page_current == 1 ? TYPE_REFRESH : TYPE_ADD);
                    Toast.makeText(getApplicationContext(), R.string.get_more_click_when_lose, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The footer is added before setAdapter because older ListView versions accept footers
        // only before an adapter is set.
        listView.addFooterView(footerView);
        emptyView = LayoutInflater.from(this).inflate(R.layout.empty_message,null);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject jsonObj = (JSONObject) parent.getAdapter().getItem(position);
                JSONObject host = JsonUtil.getJSONObject(jsonObj, "host");
                // If the nested host carries no hostType (reads 0), the type comes from the item
                // itself and the target id from host.id; otherwise host.hostId is the target id.
                int hostType = JsonUtil.getInt(host, "hostType");
                int reviewId = 0;
                if(hostType == 0) {
                    hostType = JsonUtil.getInt(jsonObj, "hostType");
                    reviewId = JsonUtil.getInt(host, "id");
                } else {
                    reviewId = JsonUtil.getInt(host, "hostId");
                }
                // Type 22 entries open nothing; types other than 22, 4, 6 and 2 also fall through
                // without navigation.
                if(hostType == 22 ) {
                    //该类型没有后续操作
                } else {
                    // Chapter comments open the chapter review screen, passing the resolved id as
                    // the chapter id together with the book and author ids from host.
                    if(hostType == 4) {
                        //章节评论跳转
                        int bookId = JsonUtil.getInt(host, "bookId");
                        Intent intent = new Intent(ReplyNotificationActivity.this, ChapterReviewActivity.class);
                        intent.putExtra("bookId", bookId);
                        intent.putExtra("chapterId", reviewId);
                        intent.putExtra("authorId", JsonUtil.getInt(host, "authorId"));
                        startActivity(intent);
                    } else if(hostType == 6) {
                        //书评评论回复跳转
                        if(JsonUtil.getJSONObject(host, "host") == null){
                            reviewId = JsonUtil.getInt(host, "id");
                        }else{
                            reviewId = JsonUtil.getInt(host, "hostId");
                        }
                    	String bookName = JsonUtil.getString(JsonUtil.getJSONObject(host, "object"), "name");
                    	int userId = JsonUtil.getInt(JsonUtil.getJSONObject(host, "object"), "userId");
                        Intent intent = new Intent(ReplyNotificationActivity.this, ReviewDetailActivity.class);
                        intent.putExtra("commentId", reviewId);
                        intent.putExtra("name", bookName);
                        // is_author is true when the object's owner id equals the userId on the
                        // notification item.
                        intent.putExtra("is_author", userId == JsonUtil.getInt(jsonObj, "userId"));
                        startActivity(intent);
                    } else if(hostType == 2) {
                        //书评跳转
                    	reviewId = JsonUtil.getInt(jsonObj, "objectId");
                        String bookName = JsonUtil.getString(host, "name");
                        int userId = JsonUtil.getInt(JsonUtil.getJSONObject(jsonObj, "object"), "userId");
                        Intent intent = new Intent(ReplyNotificationActivity.this, ReviewDetailActivity.class);
                        intent.putExtra("commentId", reviewId);
                        intent.putExtra("name", bookName);
                        intent.putExtra("is_author", userId == JsonUtil.getInt(jsonObj, "userId"));
                        startActivity(intent);
                    }
                }
            }
        });


        //设置下拉刷新
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshable_view);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_purple, android.R.color.holo_blue_bright, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        inputMenu = (EmoticonInputMenu) findViewById(R.id.emoticon_input_menu);
        inputMenu.setOnInputMenuListener(this);
        inputMenu.bindToContent(swipeRefreshLayout);
        // Caps reply text at 2000 characters in the input menu.
        inputMenu.setMaxInputLimit(2000);
        List<EmoticonGroup> emoticonGroups = new ArrayList<EmoticonGroup>();
        EmoticonGroup emoticonGroup0 = new EmoticonGroup(R.drawable.smile, EnumEmoticon.getEmotionGroup_0());
        emoticonGroups.add(emoticonGroup0);
        //如果是寻梦网还可以添加一组图片表情
        if (Constants.SITE_TYPE == EnumSiteType.SN_DREAM) {
            //添加寻梦网表情
            EmoticonGroup emoticonGroup1 = new EmoticonGroup(R.drawable.sn_yjns, EnumEmoticon.getEmotionGroup_1());
            emoticonGroup1.setType(EnumEmoticon.EmoticonType.BIG);
            emoticonGroups.add(emoticonGroup1);
        }
        inputMenu.init(this, emoticonGroups);
        inputMenu.setHint("回复");
        //设置头像
        imageView_header = inputMenu.getHeaderView();
        if (imageView_header != null) {
            // The stored icon path is prefixed with the image server domain and then stripped of
            // "@!us", so a stored "/u/a.jpg@!us" is loaded as the domain plus "/u/a.jpg"; an empty
            // value falls back to the default head picture.
            String headIcon = ConfigService.getStringValue("userIcon");
            if (StringUtil.strNotNull(headIcon)) {
                headIcon = Constants.IMG_SERVER_DOMAIN + headIcon;
            }
            if (StringUtil.strNotNull(headIcon)) {
                headIcon = headIcon.replace("@!us", "");
            }
            if (StringUtil.strNotNull(headIcon)) {
                ImageLoader.getInstance().displayImage(headIcon, imageView_header, ImageLoaderOptUtils.getHeaderOpt());
            } else {
                imageView_header.setImageResource(R.drawable.head_pic);
            }
        }

        setLoadingView(rootView);

        //加载更多
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The list end counts as reached when the visible range touches totalItemCount,
                // which includes the footer; this fires on every scroll callback, so loadingMore
                // is what keeps it from issuing repeated requests.
                int lastItemId = firstVisibleItem + visibleItemCount;
                if (lastItemId == totalItemCount) {
                    if (!loadingMore) {
                        getMoreData();
                    }
                }
            }

        });

        errorView = (ErrorView) findViewById(R.id.error_view);
        errorView.setListener(this);

        // The first page is requested as a refresh, and the loading view stays until handleMessage
        // calls disLoading.
        getData(TYPE_REFRESH);
        loading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This cancels the list and send request threads and closes the send dialog.
        cancelThread(thread);
        cancelThread(sendSyncthread);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Results arriving after the activity was destroyed are dropped before any view is
        // touched.
        if (onDestory) {
            return false;
        }
        // Both spinners are cleared for either kind of result, since only one may be showing.
        disLoading();
        swipeRefreshLayout.setRefreshing(false);
        String strResult = (String) msg.obj;
        LogUtil.logd("handleMessage", strResult);
        // The send branch treats an unparsable or missing body (null here) as a network failure.
        JSONObject jsonResult = JsonUtil.getJSONObject(strResult);
        switch (msg.what) {
            case WHAT_SEND_DATA:
                //回复发送结果处理
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (jsonResult != null) {
                    if (JsonUtil.getBoolean(jsonResult, "result")) {
                        JSONObject data = JsonUtil.getJSONObject(jsonResult, "data");
                        alert(res.getString(R.string.reply_success));
                        clearForm();
                        //发送后手动隐藏输入法
                        hideIMM();
                    } else {
                        String message = JsonUtil.getString(jsonResult, "message");
                        String code = JsonUtil.getString(jsonResult, "code");
                        // Error code "ac-62" gets a login prompt; other failures show the server
                        // message only when it is non-empty.
                        if ("ac-62".equals(code)) {
                            alert("登录后才能回复哦");
                        } else {
                            if (StringUtil.strNotNull(message)) {
                                alert(message);
                            }
                        }
                    }
                } else {
                    alert(res.getString(R.string.reply_fail_when_lose));
                }
                // Cleared for success and failure alike, so the next send tap can post again.
                isPostSending = false;
                break;
            case WHAT_GET_DATA:
                // List responses use "status" and "result.items", while reply responses use
                // "result" as the success flag.
                boolean status = JsonUtil.getBoolean(jsonResult, "status");
                if (status) {
                    // The list is cleared only after a successful refresh, so a failed refresh
                    // keeps the entries already shown.
                    if (msg.arg1 == TYPE_REFRESH) {
                        list.clear();
                    }
                    JSONObject result = JsonUtil.getJSONObject(jsonResult, "result");
                    if (result != null) {
                        JSONArray data = JsonUtil.getJSONArray(result, "items");
                        if (data != null && data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                list.add(JsonUtil.getJSONObject(data, i));
                                System.out.println("--->回复="+ JsonUtil.getJSONObject(data, i));
                            }
                            adapter.notifyDataSetChanged();
                        }
                        // A full page means more may follow: 20 items set MORE_STATUS_GET, 7 set
                        // MORE_STATUS_END, and an empty page after exactly 20 also ends paging.
                        if (data != null && data.length() >= PAGE_SIZE) {
                            setGetMoreStatus(MORE_STATUS_GET);
                        } else {
                            setGetMoreStatus(MORE_STATUS_END);
                        }
                    } else {
                        setGetMoreStatus(MORE_STATUS_END);
                    }
                } else {
                    // A failed refresh or load-more moves the footer to the error state. The footer
                    // tap retries only in that state.
                    if (msg.arg1 == TYPE_REFRESH || msg.arg1 == TYPE_ADD) {
                        setGetMoreStatus(MORE_STATUS_ERR);
                    }
                }
                // Released for both outcomes, so a failure never blocks later refreshes or
                // retries.
                isLoading = false;
                break;
        }
        return super.handleMessage(msg);
    }

    private void clearForm() {
        inputMenu.clearText();
        target_reply_id = 0;
    }

    /**
     * The type is forwarded to the thread and returns as msg.arg1; a refresh always restarts at
     * page 1.
     */
    private void getData(int type) {
        if (isLoading) {
            return;
        }
        isLoading = true;
        if (type == TYPE_REFRESH) {
            page_current = 1;
        }
        thread = new StringSyncThread(handler,
                Constants.ANDROID_URL_MESSAGE_DETAIL_LIST + "?type=" + EnumMessageType.REPLY.getValue() + "&page=" + page_current + "&pageSize=" + PAGE_SIZE,
                WHAT_GET_DATA, type);
        thread.execute();
    }

    private void getMoreData() {
        // The guard is repeated here because the page number must not advance when getData would
        // refuse the request.
        if (isLoading) {
            return;
        }
        // Set before the request so scroll callbacks stop calling in until setGetMoreStatus
        // reports the result.
        loadingMore = true;
        page_current = page_current + 1;
        getData(TYPE_ADD);
    }

    public void alert(String msg) { // popup toast
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Records the state, sets loadingMore and puts the matching text on the footer; only GET
     * leaves paging enabled.
     */
    public void setGetMoreStatus(int status) {
        current_status = status;
        String msg = "";
        switch (status) {
            case MORE_STATUS_HID:
                // HID hides the footer and then falls through to the GET branch, which enables
                // paging and sets the loading text.
                footerView.setVisibility(View.GONE);
            case MORE_STATUS_GET:
                loadingMore = false;
                msg = res.getString(R.string.loading_more);
                break;
            case MORE_STATUS_ERR:
                loadingMore = true;
                msg = res.getString(R.string.get_more_when_lose);
                break;
            case MORE_STATUS_END:
                loadingMore = true;
                msg = res.getString(R.string.no_more);
                break;
            case MORE_STATUS_EMP:
                loadingMore = true;
                msg = res.getString(R.string.content_is_empty);
                break;
        }
        ((TextView) footerView).setText(msg);
    }

    /**
     * 发表回复的请求，该方法在clickSendButton中调用
     *
     * @param content 回复/留言的内容
     */
    private void sendReplyData(String content) {
        // Only one reply post may be pending; the flag is cleared in handleMessage.
        if(isPostSending) {
            return;
        } else {
            isPostSending = true;
            // The path joins target type and id, e.g. type 7 and id 153 give
            // "/comment/detail/reply/add/7/153".
            String relUrl = "/comment/detail/reply/add/" + target_reply_type + "/" + target_reply_id;
            System.out.println("--->relUrl=" + relUrl);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("content", content);
            sendSyncthread = new StringSyncThread(handler, relUrl, WHAT_SEND_DATA, params);
            sendSyncthread.execute(EnumMethodType.POST);
            // A new dialog is shown for each post; handleMessage or onDestroy dismisses it.
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(R.string.dialog_title);
            progressDialog.setMessage("回复发送中，请稍后...");
            progressDialog.show();
        }

    }

    /**
     * 切换回复他人的留言 显示留言的文字消息
     *
     * @param mRepName 被回复者的名字
     */
    private void setReplyText(String mRepName) {
        // This strips an existing leading "回复@…：" prefix so a new target replaces it instead of
        // stacking. For example, "回复@A：hi" with target B becomes "回复@B：hi". The reluctant match
        // stops at the first full-width colon in the text.
        String reg = "^(回复@.*?：).*";
        Pattern ptn = Pattern.compile(reg);
        String content = inputMenu.getEditTextString();
        String rep = "回复@" + mRepName + "：";
        String exContent = content;
        Matcher mth = ptn.matcher(content);
        if (mth.find()) {
            String ret = mth.group(1);
            exContent = content.replace(ret, "");
        }
        exContent = rep + exContent;
        replyText = rep;
        inputMenu.setText(exContent);
        // Moves the cursor to the end so typing continues after the inserted prefix.
        setSelection();
        inputMenu.requestFocusEditText();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard after focus moves to the edit text, so the user can type the
        // reply.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 添加回复内容时 设置文字输入框光标位置
     */
    private void setSelection() {
        CharSequence ss = inputMenu.getEditTextCharSeq();
        // Only a Spannable text can carry a selection, so other sequences are left as they are.
        if (ss instanceof Spannable) {
            Spannable text = (Spannable) ss;
            Selection.setSelection(text, ss.length());
        }
    }

    /**
     * 利用InputMethodManager 隐藏输入法
     */
    public void hideIMM() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        // The input bar stays hidden until the next sendReply shows it again.
        inputMenu.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        // The footer is reset before reloading; if a request is already in flight, getData ignores
        // this one and the spinner clears when the pending result arrives.
        setGetMoreStatus(MORE_STATUS_GET);
        getData(TYPE_REFRESH);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void clickRefresh() {
        getData(TYPE_REFRESH);
        loading();
    }

    @Override
    public void clickSendButton(String sContent) {
        //先检查是否登录
        if (isLogin()) {
            // A target must have been chosen through sendReply; otherwise the user is asked to tap
            // a comment.
            if(target_reply_id != 0 ) {
                sendReplyData(sContent);
            } else {
                alert("点击想要回复的评论哦");
            }
        } else {
            alert(res.getString(R.string.login_before_comment));
            // Users who are not logged in are sent to the login screen, and the typed text stays
            // in the input.
            startActivity(new Intent(this, UserLoginActivity.class));
        }
    }

    @Override
    public void sendReply(int msgType, int msgId, String author) {
        //弹出输入框
        if(msgType == REVIEW_REPLY_TYPE) {
            target_reply_type = REVIEW_REPLY_TYPE;
        } else {
            target_reply_type = REPLY_REPLY_TYPE;
        }
        target_reply_id = msgId;
        // Rewrites the input text with the new target's prefix before the bar is shown.
        setReplyText(author);//设置回复
        inputMenu.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // When the input menu consumes the back press, for example to close its panel, the
                // event stops here and the activity stays open.
                if (inputMenu.interceptBackPress()) {
                    return true;
                }
                super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
