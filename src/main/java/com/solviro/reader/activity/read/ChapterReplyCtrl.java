/*
 * Drives a chapter comment panel: it loads a chapter's comments page by page into a list, posts a
 * comment on the chapter or a reply to someone else's comment, deletes the user's own comments and
 * toggles likes. Each network action runs as a StringSyncThread tagged with a what code, and
 * getData takes that code with the parsed JSON response and dispatches on it to update the list,
 * the footer status and the input form. Paging state (current_page, current_status, loadingMore)
 * is shared by getReply, the scroll listener and loadReplyToList. The constructor finds the views,
 * and init() must then attach the footer and adapter before loadReplyList, because response
 * handling calls listAdapter.
 */
package com.solviro.reader.activity.read;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Selection;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solviro.reader.R;
import com.solviro.reader.activity.review.ChapterReviewActivity;
import com.solviro.reader.activity.review.ChapterReviewFragment;
import com.solviro.reader.activity.setting.user.UserLoginActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumEmoticon;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.dic.EnumSiteType;
import com.solviro.reader.model.domain.EmoticonGroup;
import com.solviro.reader.model.domain.ReplyBean;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.DateUtils;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.widget.emoticon.EmoticonInputMenu;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChapterReplyCtrl implements EmoticonInputMenu.OnInputMenuListener, SwipeRefreshLayout.OnRefreshListener {
    private ListView replyListView;

    private SwipeRefreshLayout swipeRefreshLayout;

    private ImageView imageView_header;

    private EmoticonInputMenu inputMenu;

    private Resources res;

    private LayoutInflater inflater;

    private View footerView;

    private ReplyAdapter listAdapter;

    /**
     * Backing list for listAdapter. The adapter is built over this same list, so adapter clear()
     * and listData changes act on the same rows.
     */
    private List<ReplyBean> listData = new ArrayList<ReplyBean>();

    private Handler handler;

    private View root;

    private InputMethodManager imm;

    /**
     * Request code passed to startActivityForResult when the login screen is opened.
     */
    private static final int RESULT_CHAPTER_REPLY = 10;

    /**
     * The WHAT_* codes tag each StringSyncThread request so getData can tell which response it is
     * handling.
     */
    private final int WHAT_CHAPTER_REPLY = 10;

    private final int WHAT_POST_REPLY = 11; // 发送章节评论

    private final int WHAT_GET_MORE_REPLY = 12;

    private final int WHAT_DELETE_REPLY = 13;

    private final int WHAT_GOOD_REPLY = 14;

    /**
     * Footer states for setGetMoreStatus. Only MORE_STATUS_GET re-enables scroll loading, by
     * clearing loadingMore.
     */
    private final int MORE_STATUS_HID = -1;

    private final int MORE_STATUS_ERR = 0;

    private final int MORE_STATUS_GET = 1;

    private final int MORE_STATUS_END = 2;

    private final int MORE_STATUS_EMP = 3;

    private final int FORM_TYPE_EMPTY = 0;

    private final int FORM_TYPE_TEXT = 1;

    private final int FORM_TYPE_AUDIO = 2;

    private final int CHAPTER_TYPE = 4;

    private final int REPLY_TYPE = 7;

    private Context ctx;

    private ChapterReviewActivity activity;



    // 作者id
    public int bookAuthorId = 0;

    private ChapterReviewFragment fragment;

    /**
     * Chapter id whose comments were last requested. getData resets it to 0 when the first load
     * fails, so the next loadReplyList for the same chapter counts as a new chapter and requests
     * again.
     */
    private int lastLoadChapter = 0;

    private int lastPlayingIndex = -1;

    /**
     * Mirrors the footer state last set by setGetMoreStatus. The footer click handler retries only
     * while it is MORE_STATUS_ERR.
     */
    private int current_status = MORE_STATUS_GET;

    /**
     * One-based page of the last list request. It is incremented for each scroll load and reset to
     * 1 on retry, refresh or a chapter change.
     */
    private int current_page = 1;

    private int count_per_page = 20;

    /**
     * Together with target_reply_type, chooses the URL that sendReply posts to: the chapter id
     * with CHAPTER_TYPE, or a comment id with REPLY_TYPE.
     */
    private int target_reply_id;

    private int target_reply_type = CHAPTER_TYPE;

    private int form_status = FORM_TYPE_TEXT;

    /**
     * Id of the comment whose delete button was tapped last. The confirm dialog's positive button
     * reads it when it builds the delete URL.
     */
    private int curReplyId = 0;

    private String replyText = "";

    /**
     * True once the current chapter's first page has loaded. loadReplyList reopens the panel
     * without a request only when this is set.
     */
    private boolean lastLoaded = false;

    /**
     * Starts as true, so scroll loading stays off until a page response sets MORE_STATUS_GET. It
     * is set again as soon as a "more" request starts, so a second request cannot fire while one
     * is in flight.
     */
    private boolean loadingMore = true;

    /**
     * The scroll listener loads more pages only while the panel is open. openReplyList sets this
     * and closeReplyList clears it.
     */
    private boolean enableScroll = false;

    // 章节评论是否打开
    private boolean replyListIsOpen = false;

    private boolean isFirstOpen = true;

    private StringSyncThread syncThread;

    private StringSyncThread goodSyncthread;

    private StringSyncThread sendSyncthread;

    private ProgressDialog progressDialog;

    private StringSyncThread delReplySyncThread;

    private int bookId;

    private AlertDialog.Builder builder;

    private String bookPath;

    /**
     * Guards sendReply against a second post while one is pending. The WHAT_POST_REPLY branch of
     * getData clears it whether the post succeeded or not.
     */
    private boolean isPostSending = false;

    public ChapterReplyCtrl(ChapterReviewFragment fragment, Handler handler, View root) {
        this.root = root;
        this.fragment = fragment;
        activity = (ChapterReviewActivity) fragment.getActivity();
        ctx = activity.getApplicationContext();
        res = ctx.getResources();
        this.handler = handler;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        bookId = fragment.bookId;
        bookAuthorId = fragment.authorId;
        // Creates the records directory under the application base path if it is absent. mkdir
        // creates only the last level, so the base path must already exist.
        bookPath = ReaderApplication.getInstance().getBasePath() + "/records";
        File recordDir = new File(bookPath);
        if (!recordDir.exists() && !recordDir.isDirectory()) {
            recordDir.mkdir();
        }

        // One confirmation dialog is built here and reused for every delete. Its positive button
        // posts a delete for whatever curReplyId holds when the dialog is shown.
        this.builder = new AlertDialog.Builder(activity);
        builder.setTitle("温馨提示");
        builder.setMessage("确定删除这条评论吗？");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String relUrl = "/comment/detail/reply/" + curReplyId + "/del";
                delReplySyncThread = new StringSyncThread(handler, relUrl, WHAT_DELETE_REPLY);
                delReplySyncThread.execute(EnumMethodType.POST);
            }
        });
        getViews();
    }

    public void getViews() {
        replyListView = (ListView) root.findViewById(R.id.chapter_review_list);
        replyListView.setFooterDividersEnabled(false);

        // The footer doubles as the status line, and setGetMoreStatus casts it to TextView, so the
        // root of this layout must be a TextView.
        footerView = inflater.inflate(R.layout.infinite_footer_view, null);

        swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.layout_swipe);
        swipeRefreshLayout.setOnRefreshListener(this);

        inputMenu = (EmoticonInputMenu) root.findViewById(R.id.emoticon_input_menu);
        inputMenu.setOnInputMenuListener(this);
        inputMenu.bindToContent(swipeRefreshLayout);
        // Caps comment input at 2000 characters.
        inputMenu.setMaxInputLimit(2000);

        // 添加对应表情
        List<EmoticonGroup> emoticonGroups = new ArrayList<>();
        // The first emoticon group is always offered; the second, big-emoticon group is added only
        // when the site type is SN_DREAM.
        EmoticonGroup emoticonGroup0 = new EmoticonGroup(R.drawable.smile, EnumEmoticon.getEmotionGroup_0());
        emoticonGroups.add(emoticonGroup0);
        // SN_DREAM 站点额外的大表情
        if (Constants.SITE_TYPE == EnumSiteType.SN_DREAM) {
            EmoticonGroup emoticonGroup1 = new EmoticonGroup(R.drawable.sn_yjns, EnumEmoticon.getEmotionGroup_1());
            emoticonGroup1.setType(EnumEmoticon.EmoticonType.BIG);
            emoticonGroups.add(emoticonGroup1);
        }

        inputMenu.init(activity, emoticonGroups);
        inputMenu.setHint("评论本章节");

        // 评论区域 头像
        imageView_header = inputMenu.getHeaderView();
        if( imageView_header != null ) {
            // 头像：
            String iconUrl = ConfigService.getStringValue("userIcon");
            if( StringUtil.strNotNull(iconUrl) ) {
                iconUrl = Constants.IMG_SERVER_DOMAIN + iconUrl;
            }
            // 章节评论，定制为一个尺寸
            if( StringUtil.strNotNull(iconUrl) ) {
                iconUrl = iconUrl.replace("@!us", "");
            }

            if( StringUtil.strNotNull(iconUrl) ) {
                ImageLoader.getInstance().displayImage(iconUrl, imageView_header, ImageLoaderOptUtils.getHeaderOpt());
            } else {
                imageView_header.setImageResource(R.drawable.head_pic);
            }
        }
    }

    public ChapterReplyCtrl init() {
        // The footer is added before setAdapter, because older ListView versions reject footers
        // added afterwards.
        replyListView.addFooterView(footerView);
        listAdapter = new ReplyAdapter(this.ctx, R.layout.chapter_reply_item_view, listData);

        replyListView.setAdapter(listAdapter);

        return this;
    }

    /**
     * Builds the relative list URL. For example, id 42, page size 20 and page 2 give
     * "/comment/list/42?objectType=4&pageSize=20&page=2".
     */
    public String getReplyUrl(int id, int pageSize, int pageNo) {
        return "/comment/list/" + id + "?objectType=" + CHAPTER_TYPE + "&pageSize=" + pageSize + "&page=" + pageNo;
    }

    /**
     * Starts a list request on a background thread. Only WHAT_GET_MORE_REPLY changes paging: a
     * normal call moves to the next page and a retry restarts at page 1. A WHAT_CHAPTER_REPLY call
     * uses current_page as the caller left it.
     */
    public void getReply(int id, int what, boolean isReTry) {
        if( what == WHAT_GET_MORE_REPLY ) {
            loadingMore = true;

            if( !isReTry ) {
                // 不是重新加载
                current_page++;
            } else {
                // 如果是重新加载的话，那么就从第一页开始，重新加载！
                current_page = 1;
            }

        }

        syncThread = new StringSyncThread(handler, getReplyUrl(id, count_per_page, current_page), what);
        syncThread.execute();

    }

    /**
     * Opens the comment panel for a chapter. The listeners are bound only on the first call. A new
     * chapter resets the paging state and requests page 1, and the panel becomes visible when the
     * response arrives. The same chapter, already loaded, is shown at once. The same chapter still
     * loading does nothing, leaving only the loading state visible.
     */
    public void loadReplyList(int chapterId) {
        if( isFirstOpen ) {
            bindReplyListEvent();
            bindCloseBtn();
            isFirstOpen = false;
        }

        replyListIsOpen = true;

        if( chapterId != lastLoadChapter ) {
            // 如果当前章节和上次加载的章节不同
            // 预防万一重复加载，先重置条件，否则只显示loading，不重载。
            lastLoaded = false;
            // 那么显示第一个评论的界面
            current_page = 1; // 页数
            lastLoadChapter = chapterId;
            setTargetToChapter();
            getReply(chapterId, WHAT_CHAPTER_REPLY, false);

        } else if( lastLoaded ) {
            openReplyList();
        }
    }

    public void openReplyList() {
        replyListView.setVisibility(View.VISIBLE);
        enableScroll = true;
        inputMenu.setVisibility(View.VISIBLE);
    }

    /**
     * Closing also empties the input, points the target back at the chapter and hides the
     * keyboard, so a half-written reply is not kept.
     */
    public void closeReplyList() {
        replyListIsOpen = false;
        enableScroll = false;
        clearForm();
        hideIMM();
        replyListView.setVisibility(View.GONE);
        inputMenu.setVisibility(View.GONE);
    }

    public void setTargetToChapter() {
        target_reply_id = lastLoadChapter;
        target_reply_type = CHAPTER_TYPE;
    }

    /**
     * Resets paging to page 1, empties the rows and puts the footer back into the loading state,
     * which re-enables scroll loading.
     */
    public void clearReplyList() {
        current_page = 1;
        listData.clear();
        listAdapter.notifyDataSetChanged();
        setGetMoreStatus(MORE_STATUS_GET);
    }

    private void bindReplyListEvent() {
        replyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row turns the form into a reply to that comment, unless the comment
                // belongs to the current user. A row with no user counts as author id 0.
                ReplyBean reply = ((ReplyBean) replyListView.getAdapter().getItem(position));
                if( reply != null ) {
                    int replyId = reply.getId();
                    int authorId = reply.getUser() == null ? 0 : reply.getUser().getId();
                    // 跟自己的评论不能关联
                    if( authorId != ReaderApplication.getInstance().getMyUserId() ) {
                        // 对评论的评论，一律转成评论
                        String userName = reply.getUser() == null ? "" : reply.getUser().getName();
                        setReplyText(replyId, REPLY_TYPE, userName);
                    }
                }
            }
        });

        replyListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 下拉滚动条可加载更多列表
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if( lastInScreen == totalItemCount && !loadingMore && enableScroll ) {
                    getReply(lastLoadChapter, WHAT_GET_MORE_REPLY, false);
                }
            }
        });

        footerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // After a failed "more" load, tapping the footer clears the list and reloads from
                // page 1 rather than retrying only the failed page.
                if( current_status == MORE_STATUS_ERR ) {
                    // 加载失败时，点击重新加载评论
                    listAdapter.clear();
                    getReply(lastLoadChapter, WHAT_GET_MORE_REPLY, true);

                    alert(res.getString(R.string.get_more_click_when_lose));
                }
            }
        });

    }

    private void bindCloseBtn() {
    }

    /**
     * Cancels the list and send requests that may still be running.
     */
    public void destory() {
        cancel();
    }

    /**
     * The target id and type return to the chapter.
     */
    private void clearForm() {
        this.inputMenu.clearText();
        setTargetToChapter();
    }

    /**
     * Points the form at a comment and rewrites the input. Only the first leading "回复@…：" prefix
     * is matched; it is removed and, for REPLY_TYPE, the new prefix is put in front. For example,
     * "回复@A：hi" with name B becomes "回复@B：hi". The pattern is non-greedy, so it stops at the first
     * full-width colon.
     */
    private void setReplyText(int id, int type, String name) {
        target_reply_id = id;
        target_reply_type = type;

        // 只能替换一次
        Pattern ptn = Pattern.compile("^(回复@.*?：).*");
        String content = inputMenu.getEditTextString();
        String rep = "回复@" + name + "：";
        String ret;
        String exContent = content;
        Matcher matcher = ptn.matcher(content);

        if( matcher.find() ) {
            ret = matcher.group(1);
            exContent = content.replace(ret, "");
        }

        if( type == REPLY_TYPE ) {
            exContent = rep + exContent;
        }

        replyText = rep;
        // 重新设置 文本
        inputMenu.setText(exContent);

        // Unless the form is in audio mode, the cursor moves to the end of the new text and the
        // keyboard opens.
        if( form_status != FORM_TYPE_AUDIO ) {
            setSelection();
            showIMM();
        }
    }

    /**
     * The cursor can be placed only when the edit text holds a Spannable; otherwise the selection
     * is left as it is.
     */
    private void setSelection() {
        CharSequence text = inputMenu.getEditTextCharSeq();
        if( text instanceof Spannable ) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    public void hideIMM() {
        // Focus moves to the list first so that the keyboard is hidden using the token of whatever
        // window view holds focus. The soft input mode is then set to pan, while showIMM switches
        // it to resize.
        replyListView.requestFocus();

        View focusView = fragment.getActivity().getWindow().getCurrentFocus();
        if( focusView != null && focusView.getWindowToken() != null ) {
            imm.hideSoftInputFromWindow(fragment.getActivity().getWindow().getCurrentFocus()
                    .getWindowToken(), 0);
        }

        fragment.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    private void showIMM() {
        inputMenu.requestFocusEditText();
        fragment.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Posts content to the current target. CHAPTER_TYPE posts to the comment endpoint with the
     * chapter id and type, and REPLY_TYPE posts to the reply endpoint with parentId 0. A progress
     * dialog stays up until the WHAT_POST_REPLY response dismisses it.
     */
    private void sendReply(String content) {
        if( !isPostSending ) {
            isPostSending = true;
            String relUrl = "";
            if( target_reply_type == CHAPTER_TYPE ) {
                relUrl = "/comment/add/" + target_reply_id + "?objectType=" + target_reply_type;
            } else if( target_reply_type == REPLY_TYPE ) {
                relUrl = "/reply/add/" + target_reply_id + "?parentId=0";
            }

            Map<String, Object> params = new HashMap<>();
            params.put("content", content);

            sendSyncthread = new StringSyncThread(handler, relUrl, WHAT_POST_REPLY, params);
            sendSyncthread.execute(EnumMethodType.POST);

            progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle(R.string.dialog_title);
            progressDialog.setMessage("回复发送中，请稍后...");
            progressDialog.show();
        }
    }

    /**
     * Sends a like or unlike as a query flag. For example, type 4, good true and id 7 give
     * "/comment/detail/review/4/7/good?good=true".
     */
    public void sendGoodData(int type, boolean good, int reviewId) {
        String relUrl = "/comment/detail/review/" + type + "/" + reviewId + "/good?good=" + good;
        goodSyncthread = new StringSyncThread(handler, relUrl, WHAT_GOOD_REPLY);
        goodSyncthread.execute();
    }

    /**
     * Stores the status, makes the footer visible and sets its text. HID hides the footer again,
     * and GET is the only state that lets scrolling load more. Any value without a case leaves the
     * text empty.
     */
    private void setGetMoreStatus(int status) {
        String msg = "";
        current_status = status;
        footerView.setVisibility(View.VISIBLE);

        switch (status) {
        case MORE_STATUS_HID:
            footerView.setVisibility(View.GONE);
            break;

        case MORE_STATUS_END:
            loadingMore = true;
            msg = res.getString(R.string.no_more);
            break;

        case MORE_STATUS_ERR:
            loadingMore = true;
            msg = res.getString(R.string.get_more_when_lose);
            break;

        case MORE_STATUS_EMP:
            loadingMore = true;
            msg = res.getString(R.string.reply_is_empty);
            break;

        case MORE_STATUS_GET:
            loadingMore = false;
            msg = res.getString(R.string.loading_more);
            break;
        default:
            break;
        }

        ((TextView) footerView).setText(msg);
    }

    /**
     * Appends a newly posted reply to the end of the list. If the list was showing the empty
     * state, the footer moves to "no more", because there is now a row.
     */
    private void addReplyToList(JSONObject reply) {
        listData.add(new Gson().fromJson(reply.toString(), ReplyBean.class));
        listAdapter.notifyDataSetChanged();
        if( current_status == MORE_STATUS_EMP ) {
            setGetMoreStatus(MORE_STATUS_END);
        }
    }

    /**
     * Appends each object in the "list" array, skipping entries that cannot be read. It compares
     * "totalPage" with current_page: with totalPage 3, page 2 keeps loading enabled, while page 3
     * or totalPage 0 ends it. An empty or missing list shows the empty state only on a first load;
     * a later empty page leaves the footer as it was.
     */
    private void loadReplyToList(JSONObject json, boolean isFirst) {
        if( json != null ) {
            JSONArray list = JsonUtil.getJSONArray(json, "list");
            Gson gson = new GsonBuilder().create();

            if( list != null ) {
                int len = list.length();

                if( len > 0 ) {
                    for (int i = 0; i < len; i++) {
                        JSONObject tmp = JsonUtil.getJSONObject(list, i);
                        if( tmp != null ) {
                            listData.add(gson.fromJson(tmp.toString(), ReplyBean.class));
                        }
                    }
                    listAdapter.notifyDataSetChanged();
                    int totalPage = JsonUtil.getInt(json, "totalPage");
                    // 是否还有更多评论
                    if( totalPage > this.current_page && totalPage != 0 ) {
                        setGetMoreStatus(MORE_STATUS_GET);
                    } else {
                        setGetMoreStatus(MORE_STATUS_END);
                    }

                    return;
                }
            }

            if( isFirst ) {
                setGetMoreStatus(MORE_STATUS_EMP);
            }
        }
    }

    /**
     * Handles the parsed response for a what code and returns whether it was treated as handled. A
     * null json is tolerated in every branch except WHAT_CHAPTER_REPLY.
     */
    public boolean getData(int what, JSONObject json) {
        boolean result = false;
        if( what == WHAT_CHAPTER_REPLY ) {
            if( JsonUtil.getBoolean(json, "result") ) {
                loadReplyToList(JsonUtil.getJSONObject(json, "reviewList"), true);
                openReplyList();
                lastLoaded = true;
                result = true;
            } else {
                // Clearing the loaded chapter makes the next loadReplyList for this chapter
                // request again instead of waiting.
                lastLoadChapter = 0;
            }
        } else if( what == WHAT_GET_MORE_REPLY ) {

            if( json != null ) {
                if( JsonUtil.getBoolean(json, "result") ) {
                    loadReplyToList(JsonUtil.getJSONObject(json, "reviewList"), false);
                    result = true;
                } else {
                    // 如果更新失败，那么取消下拉更新
                    swipeRefreshLayout.setRefreshing(false);
                }
            } else {
                // A null response on a "more" load shows the error footer, which the user can tap
                // to retry from page 1. The refresh spinner is stopped in both failure paths.
                setGetMoreStatus(MORE_STATUS_ERR);
                swipeRefreshLayout.setRefreshing(false);
                result = true;
            }
        } else if( what == WHAT_POST_REPLY ) {

            if( progressDialog != null ) {
                progressDialog.dismiss();
            }
            if( json != null ) {
                if( JsonUtil.getBoolean(json, "result") ) {
                    JSONObject reply = JsonUtil.getJSONObject(json, "data");
                    addReplyToList(reply);
                    alert(res.getString(R.string.reply_success));
                    // 成功后清空form
                    clearForm();
                    hideIMM();
                } else {
                    error(json);
                }
            } else {
                alert(res.getString(R.string.reply_fail_when_lose));
            }
            isPostSending = false;
            result = true;
        } else if( what == WHAT_DELETE_REPLY ) {
            if( json != null && JsonUtil.getBoolean(json, "result") ) {
                // Removes the deleted comment by id, then re-sets the adapter to rebuild the list.
                for (int i = 0; i < listData.size(); i++) {
                    int id = listData.get(i).getId();
                    if( id == curReplyId ) {
                        listData.remove(i);
                    }
                }
                listAdapter.notifyDataSetChanged();
                replyListView.setAdapter(listAdapter);
                result = true;
            }

        } else if( what == WHAT_GOOD_REPLY ) {
            if( json != null ) {
                // A like response whose "status" is false goes to error(), which may show a login
                // prompt or the server message.
                boolean status = JsonUtil.getBoolean(json, "status");
                if( !status ) {
                    error(json);
                }
            }
        }

        return result;
    }

    /**
     * If the response code equals "ac-62", it shows the login-required message and opens the login
     * screen. Otherwise it shows the server's message when there is one and stays silent when
     * there is none.
     */
    private void error(JSONObject json) {
        String message = JsonUtil.getString(json, "message");
        String code = JsonUtil.getString(json, "code");
        if( "ac-62".equals(code) ) {
            alert(R.string.login_before_comment);
            // 跳转到登陆界面
            login();
        } else {
            if( StringUtil.strNotNull(message) ) {
                alert(message);
            }
        }
    }

    // 章节评论是否打开
    public boolean isOpen() {
        return replyListIsOpen;
    }

    public void alert(String message) {
        Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
    }

    public void alert(int res) {
        Toast.makeText(ctx, res, Toast.LENGTH_SHORT).show();
    }

    /**
     * Cancels the list and send threads only if they exist and are not already cancelled. The like
     * and delete threads are left running.
     */
    public void cancel() {
        if( syncThread != null && !syncThread.isCancelled() ) {
            syncThread.cancel(true);
        }

        if( sendSyncthread != null && !sendSyncthread.isCancelled() ) {

            sendSyncthread.cancel(true);
        }
    }

    @Override
    public void clickSendButton(String content) {
        if( !fragment.isNetworkConnected() ) {
            alert(res.getString(R.string.network_fail));
        } else if( ReaderApplication.getInstance().userIsLogin() ) {
            sendReply(content.trim());
        } else {
            alert(R.string.login_before_comment);

            login();
        }
    }

    public void login() {
        Intent intent = new Intent(activity, UserLoginActivity.class);
        activity.startActivityForResult(intent, RESULT_CHAPTER_REPLY);
    }

    @Override
    public void onRefresh() {
        listAdapter.clear();
        // 重新从第一页载入
        getReply(lastLoadChapter, WHAT_GET_MORE_REPLY, true);
    }

    // 判断sd卡是否挂载
    public boolean sdcardExists() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public boolean onBack() {
        // Returns whether the input menu consumed the back press.
        return inputMenu.interceptBackPress();
    }

    private class ReplyAdapter extends ArrayAdapter<ReplyBean> {

        private int resourceItem;

        /**
         * Keeps the row layout id so getView can inflate new rows itself.
         */
        public ReplyAdapter(Context context, int res, List<ReplyBean> data) {
            super(context, res, data);
            resourceItem = res;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each bound row turns off the refresh spinner, so a refresh ends as soon as any row
            // is drawn.
            ReplyBean reply = getItem(position);

            ViewCache holder;
            swipeRefreshLayout.setRefreshing(false);

            // Recycled rows reuse the ViewCache stored in the view tag. New rows look up every
            // child view once and store them in a new ViewCache.
            if( convertView != null ) {
                holder = (ViewCache) convertView.getTag();
            } else {
                convertView = inflater.inflate(resourceItem, null);

                holder = new ViewCache();
                holder.author = (TextView) convertView.findViewById(R.id.author);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.head = (ImageView) convertView.findViewById(R.id.reply_head);
                holder.audio = (RelativeLayout) convertView.findViewById(R.id.audio);
                holder.audio_btn = (ImageView) convertView.findViewById(R.id.audio_play_btn);
                holder.duration = (TextView) convertView.findViewById(R.id.audio_duration);
                holder.delete = (TextView) convertView.findViewById(R.id.chapter_review_delete);
                holder.site = (TextView) convertView.findViewById(R.id.site);
                holder.imageView_fans_level = (ImageView) convertView.findViewById(R.id.fans_level);

                holder.goodCount = (TextView) convertView.findViewById(R.id.goodCount);
                holder.goodImg = (CheckBox) convertView.findViewById(R.id.goodImg);
                holder.goodLayout = (LinearLayout) convertView.findViewById(R.id.goodLayout);

                // 增加V认证，vip
                holder.vip_icon = (ImageView) convertView.findViewById(R.id.vip_icon);
                holder.author_icon = (ImageView) convertView.findViewById(R.id.author_icon);

                convertView.setTag(holder);
            }

            String author = null;
            String content;
            String time;
            String head = null;
            int authorId = 0;
            int replyId;

            ReplyBean.UserBean user = reply.getUser();
            if( user != null ) {
                author = user.getName();
                head = user.getIconUrlSmall();
                authorId = user.getId();
            }
            content = reply.getContent();
            // createTime is turned into a Date and formatted as two-digit year, month, day, hours
            // and minutes.
            time = DateUtils.format(new Date(reply.getCreateTime()), "yy-MM-dd HH:mm");
            replyId = reply.getId();

            int userId = ConfigService.getIntValue("userId");

            holder.site.setText("");

            // 头像区域根据是否本人评论作区分
            if( authorId == userId ) {
                holder.delete.setVisibility(View.VISIBLE);
                holder.delete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // replyId is captured per binding, so the dialog deletes the comment of
                        // the row that was tapped, even in a recycled view.
                        curReplyId = replyId;
                        builder.show();

                    }
                });
                // 本人头像 :
                String iconUrl = ConfigService.getStringValue("userIcon");
                if( StringUtil.strNotNull(iconUrl) ) {
                    iconUrl = Constants.IMG_SERVER_DOMAIN + iconUrl;
                }
                // 章节评论，定制为一个尺寸
                if( StringUtil.strNotNull(iconUrl) ) {
                    iconUrl = iconUrl.replace("@!us", "");
                }

                if( StringUtil.strNotNull(iconUrl) ) {
                    ImageLoader.getInstance().displayImage(iconUrl, holder.head, ImageLoaderOptUtils.getHeaderOpt());
                } else {
                    holder.head.setImageResource(R.drawable.head_pic);
                }
            } else {
                holder.delete.setVisibility(View.GONE);
                // Other users' rows load the small icon only when one is present; otherwise the
                // image keeps whatever the view last showed.
                if( StringUtil.strNotNull(head) ) {
                    ImageLoader.getInstance().displayImage(head, holder.head, ImageLoaderOptUtils.getHeaderOpt());
                }
            }


            // 设置作者图标
            if( bookAuthorId != 0 && authorId == bookAuthorId ) {
                holder.author_icon.setVisibility(View.VISIBLE);
            } else {
                holder.author_icon.setVisibility(View.GONE);
            }
            // 作者名字
            holder.author.setText(author);
            holder.author.setTextColor(res.getColor(R.color.grey_dark3));
            holder.vip_icon.setVisibility(View.INVISIBLE);

            holder.time.setText(time);
            // Content is converted to emoticon spans and set as SPANNABLE so the images render
            // inline.
            holder.content.setText(EnumEmoticon.textToEmotion(content, getContext()), TextView.BufferType.SPANNABLE);
            // 点赞：勾选即赞，取消即撤回
            holder.goodCount.setText(String.valueOf(reply.getGood()));
            // The like box starts checked from isGoodCancel. A tap sends its new checked state as
            // the good flag for this comment.
            holder.goodImg.setChecked(reply.isGoodCancel());
            holder.goodImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    sendGoodData(CHAPTER_TYPE, ((CheckBox) v).isChecked(), replyId);
                }
            });
            String fansOrgLevelUrl = null;

            if( StringUtil.strIsNull(fansOrgLevelUrl) ) {
                holder.imageView_fans_level.setVisibility(View.GONE);
            } else {
                holder.imageView_fans_level.setVisibility(View.VISIBLE);
                // Relative level image paths are prefixed with the image host before loading;
                // absolute URLs are used as given.
                if( !fansOrgLevelUrl.startsWith("http") ) {
                    fansOrgLevelUrl = "https://img.reader.example" + fansOrgLevelUrl;
                }
                ImageLoader.getInstance().displayImage(fansOrgLevelUrl, holder.imageView_fans_level);
            }

            return convertView;
        }

        /**
         * Holds one row's child views so that recycled rows skip findViewById.
         */
        public final class ViewCache {
            public TextView author;

            public TextView time;

            public TextView content;

            public TextView goodCount;

            public ImageView author_icon;

            public ImageView vip_icon;

            public CheckBox goodImg;

            public RelativeLayout audio;

            public ImageView head;

            public ImageView audio_btn;

            public TextView duration;

            public TextView delete;

            public TextView site;

            public ImageView imageView_fans_level;

            public LinearLayout goodLayout;

        }

    }

    /**
     * dpi和px的转换Utils
     */
    public static class DensityUtil {

        /**
         * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
         */
        public static int dip2px(Context context, float dpValue) {
            // Multiplies by the display density and adds 0.5 before truncating, which rounds to
            // the nearest pixel for positive values. For example, 15dp at density 1.5 gives 22.5 +
            // 0.5 = 23px.
            final float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dpValue * scale + 0.5f);

        }

        /**
         * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
         */
        public static int px2dip(Context context, float pxValue) {
            // Divides by the density and rounds the same way. For example, 45px at density 1.5
            // gives 30 + 0.5, which truncates to 30dp.
            final float scale = context.getResources().getDisplayMetrics().density;
            return (int) (pxValue / scale + 0.5f);
        }
    }


}
