/*
 * Shows the comments posted on one paragraph of a chapter and lets the user post a new one. The
 * intent extras supply the book, chapter, paragraph text and its pmd5 key, and onCreate binds the
 * views, builds the emoticon input menu and calls getComment. Each request runs on a
 * StringSyncThread that reports back through handler with WHAT_BARRAGE or WHAT_BARRAGE_SEND. Every
 * request shows the loading view and blocks touches until handleMessage clears them. A successful
 * send refetches the list and broadcasts the new text, and clickRefresh on the error view
 * refetches after a failed load.
 */
package com.solviro.reader.activity.barrage;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.activity.setting.user.UserLoginActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumEmoticon;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.dic.EnumSiteType;
import com.solviro.reader.model.domain.Barrage;
import com.solviro.reader.model.domain.EmoticonGroup;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.widget.ErrorView;
import com.solviro.reader.widget.ExpandableTextView;
import com.solviro.reader.widget.emoticon.EmoticonInputMenu;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BarrageDetailActivity extends BaseFragmentActivity implements ErrorView.IErrorViewListener,
        EmoticonInputMenu.OnInputMenuListener {
    private View rootView;
    private View toolBar;
    private ListView listView;
    private ListAdapterParagraphComment adapter;
    /**
     * Backing list handed to the adapter; handleMessage clears and refills this same instance,
     * then calls notifyDataSetChanged, rather than replacing it.
     */
    private List<Barrage> barrageList = new ArrayList<Barrage>();
    /**
     * Holds only the most recent request; each call to sendComment or getComment overwrites it,
     * and onDestroy cancels whatever it refers to at that moment.
     */
    private StringSyncThread syncThread;
    private int bookId;
    private int chapterId;
    private String bookCover;
    private String bookName;
    private String chapterName;
    private String content;
    /**
     * Identifies the paragraph being commented on; it is sent to the server with both the fetch
     * and the post.
     */
    private String pmd5;

    private ErrorView errorView;
    private TextView emptyView;
    private TextView textView_count,textView_chapterName;
    private ImageView imageView_cover,imageView_header,imageView_back;
    private TextView textView_bookName;
    private ExpandableTextView et_content;
    private TextView textView;
    private EmoticonInputMenu inputMenu;

    private TextView textView_loadingView;

    /**
     * Message codes that tell handleMessage which request a reply belongs to; the two values must
     * differ.
     */
    private final int WHAT_BARRAGE_SEND = 58;
    private final int WHAT_BARRAGE = 59;

    @Override
    protected void onCreate(Bundle arg0) {
        // Window features have to be requested before content is set, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(arg0);
        setContentView(R.layout.activity_barrage_detail);
        Bundle bundle = this.getIntent().getExtras();
        // Without extras the ids stay 0 and the strings stay null, and the screen still fetches
        // with those values.
        if (bundle != null){
            bookId = bundle.getInt("bookId");
            chapterId = bundle.getInt("chapterId");
            bookCover = bundle.getString("bookCover");
            bookName = bundle.getString("bookName");
            chapterName = bundle.getString("chapterName");
            content = bundle.getString("content");
            pmd5 = bundle.getString("pmd5");
        }
        rootView = findViewById(R.id.root);
        toolBar = findViewById(R.id.toolbar);
        textView_count = (TextView) findViewById(R.id.textView_comment_count);
        textView_bookName = (TextView) findViewById(R.id.title);
        textView_chapterName = (TextView) findViewById(R.id.textView_chapter_name);
        imageView_cover = (ImageView) findViewById(R.id.img_book_cover);
        imageView_back = (ImageView) findViewById(R.id.img_back);
        imageView_header = (ImageView) findViewById(R.id.img_head);
        // loadingView comes from the base class and is checked for null before each use below.
        setLoadingView(rootView);
        if (loadingView != null){
            textView_loadingView = (TextView) loadingView.findViewById(R.id.text_view);
        }
        errorView = (ErrorView) findViewById(R.id.error_view);
        errorView.setListener(this);
        listView = (ListView) findViewById(R.id.listview);
        emptyView = (TextView) findViewById(R.id.empty_view);
        adapter = new ListAdapterParagraphComment(this, barrageList);
        listView.setAdapter(adapter);
        // 软键盘
        inputMenu = (EmoticonInputMenu) findViewById(R.id.emoticon_input_menu);
        inputMenu.setHint("输入吐槽内容");
        inputMenu.setMinInputLimit(1);
        inputMenu.setOnInputMenuListener(this);
        View listContainer = findViewById(R.id.list_container);
        inputMenu.bindToContent(listContainer);
        // The plain smiley group is always offered; the large-emoticon group is added, marked BIG,
        // only when Constants.SITE_TYPE is SN_DREAM.
        List<EmoticonGroup> emoticonGroups = new ArrayList<EmoticonGroup>();
        EmoticonGroup emoticonGroup0 = new EmoticonGroup(R.drawable.smile, EnumEmoticon.getEmotionGroup_0());
        emoticonGroups.add(emoticonGroup0);
        if (Constants.SITE_TYPE == EnumSiteType.SN_DREAM) {
            EmoticonGroup emoticonGroup1 = new EmoticonGroup(R.drawable.sn_yjns, EnumEmoticon.getEmotionGroup_1());
            emoticonGroup1.setType(EnumEmoticon.EmoticonType.BIG);
            emoticonGroups.add(emoticonGroup1);
        }
        inputMenu.init(this, emoticonGroups);
        et_content = (ExpandableTextView) findViewById(R.id.expand_text_view);
        chaptContent = (TextView) findViewById(R.id.chapter_content);
        // Hides the soft keyboard before finishing so it does not stay up after this screen
        // closes.
        imageView_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputMenu.hideKeyboard();
                finish();
            }
        });
        // The paragraph text is shown twice, in the expandable view and in the plain chaptContent
        // view.
        et_content.setText(content);
        chaptContent.setText(content);
        textView_bookName.setText(bookName);
        textView_chapterName.setText(chapterName);
        if (ReaderApplication.getInstance().showImage()){
            ImageLoader.getInstance().displayImage(bookCover,imageView_cover, ImageLoaderOptUtils.getBookCoverOpt());
        }
        String iconUrl = ConfigService.getStringValue("userIcon");
        // Builds the avatar URL in steps: a stored path gets the image domain prefixed and any
        // @!us marker removed, so a stored "/u/7.jpg@!us" becomes IMG_SERVER_DOMAIN + "/u/7.jpg";
        // with nothing stored the bundled head_pic drawable is used instead.
        if (StringUtil.strNotNull(iconUrl)) {
            iconUrl = Constants.IMG_SERVER_DOMAIN + iconUrl;
        }
        if (StringUtil.strNotNull(iconUrl)) {
            iconUrl = iconUrl.replace("@!us", "");
        }
        if (StringUtil.strNotNull(iconUrl)) {
            ImageLoader.getInstance().displayImage(iconUrl,imageView_header, ImageLoaderOptUtils.getHeaderOpt());
        } else {
            imageView_header.setImageResource(R.drawable.head_pic);
        }
        if(Build.VERSION.SDK_INT >= 19){
        }
        // The list is loaded last, once the adapter, loading view and error view all exist to
        // receive the reply.
        getComment(pmd5);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // When the base class's onDestory flag is set, the reply is dropped before any view is
        // touched.
        if (onDestory) {
            return false;
        }
        // Touches and the loading view are restored for every reply, success or failure, before
        // the payload is read.
        enableClick();
        String callbackStr = (String) msg.obj;
        JSONObject json = JsonUtil.getJSONObject(callbackStr);
        String message = JsonUtil.getString(json, "message");
        String code = JsonUtil.getString(json, "code");
        disLoading();
        switch (msg.what) {
            case WHAT_BARRAGE_SEND:
                String content;
                boolean result = JsonUtil.getBoolean(json, "result");
                JSONObject jsonObj = JsonUtil.getJSONObject(json, "barrage");
                content = JsonUtil.getString(jsonObj, "content");
                // On success the input is cleared and the list reloaded, and the
                // action_send_danmaku_complete broadcast carries the content the server returned
                // under barrage, not the text typed here.
                if (result) {
                    showToast("发送成功");
                    inputMenu.clearText();
                    getComment(pmd5);
                    Intent intent = new Intent();
                    intent.setAction("action_send_danmaku_complete");
                    intent.putExtra("content",content);
                    sendBroadcast(intent);
                } else {
                    // 登陆时间过期
                    if ((StringUtil.strNotNull(code) && "ac-62".equals(code)) || !ReaderApplication.getInstance().userIsLogin()) {
                        showToast("请先登录");
                        Intent intent = new Intent(this, UserLoginActivity.class);
                        startActivity(intent);
                    } else {
                        if (StringUtil.strNotNull(message)) {
                            showToast(message);
                        } else {
                            showToast("发送失败");
                        }
                    }
                }
                break;
            case WHAT_BARRAGE:
                boolean result0 = JsonUtil.getBoolean(json, "result");
                if (result0) {
                    // The old list is cleared only after a successful reply, so a failed reload
                    // keeps the comments already shown.
                    barrageList.clear();
                    JSONArray datas = JsonUtil.getJSONArray(json, "datas");
                    if (datas != null) {
                        for (int i = 0; i < datas.length(); i++) {
                            Barrage barrage = new Barrage();
                            JSONObject data = JsonUtil.getJSONObject(datas, i);
                            // Entries that are not JSON objects are skipped; each remaining one is
                            // copied field by field into a new Barrage.
                            if (data != null) {
                                barrage.bookId = JsonUtil.getInt(data, "bookId");
                                barrage.status = JsonUtil.getInt(data, "status");
                                barrage.userId = JsonUtil.getInt(data, "userId");
                                barrage.hostId = JsonUtil.getInt(data, "hostId");
                                barrage.content = JsonUtil.getString(data, "content");
                                barrage.id = JsonUtil.getString(data, "id");
                                barrage.iconUrlSmall = JsonUtil.getString(data,"iconUrlSmall");
                                barrage.userName = JsonUtil.getString(data,"userName");
                                barrage.pmd5 = JsonUtil.getString(data,"pmd5");
                                barrage.showTime = JsonUtil.getString(data, "showTime");
                                barrageList.add(barrage);
                            }
                        }
                        textView_count.setText(String.valueOf(datas.length()));
                        adapter.notifyDataSetChanged();
                        // An empty datas array shows the empty view, and any items hide it again.
                        if (datas.length() == 0) {
                            if (emptyView != null) {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (emptyView != null) {
                                emptyView.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // A successful reply without datas returns false at once and never reaches
                        // the base class's handleMessage.
                        return false;
                    }
                } else {
                        // A reply that has text but a false result shows the server message or a
                        // generic load-failure toast; with no response text at all the error view
                        // appears, and its refresh button leads to clickRefresh.
                        if (StringUtil.strNotNull(callbackStr)) {
                            if (StringUtil.strNotNull(message)) {
                                showToast(message);
                            } else {
                                showToast("加载失败");
                            }
                        } else {
                            if (errorView != null) {
                                errorView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                break;
        }
        // Both handled cases end by passing the message to the base class's handleMessage and
        // returning its result.
        return super.handleMessage(msg);
    }

    /**
     * Plain text view for the paragraph; it is declared here but assigned in onCreate.
     */
    private TextView chaptContent;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancelThread is handed the latest request; a reply that still comes in is dropped by the
        // onDestory check in handleMessage.
        cancelThread(syncThread);
    }

    /**
     * 发送弹幕
     *
     * @param comment
     */
    private void sendComment(String comment) {
        // Sends bookId, chapterId, pmd5 and the comment text by POST, and the reply comes back as
        // WHAT_BARRAGE_SEND; meanwhile the loading view shows the sending text and touches stay
        // blocked until handleMessage restores them.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("bookId", bookId);
        params.put("chapterId", chapterId);
        params.put("pmd5", pmd5);
        params.put("content", comment);
        syncThread = new StringSyncThread(handler, Constants.ANDROID_URL_BARRAGE_SEND, WHAT_BARRAGE_SEND, params);
        syncThread.execute(EnumMethodType.POST);
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            disableClick();
            // 发送评论
            if (textView_loadingView != null) {
                textView_loadingView.setText(R.string.sending);
                textView_loadingView.setVisibility(View.VISIBLE);
            }
        }

    }

    private void getComment(String pmd5) {
        // The chapter goes in the path and the paragraph in the query, so chapterId 12 and pmd5
        // "abc" give ANDROID_URL_BARRAGE + "/12?pmd5=abc"; the reply comes back as WHAT_BARRAGE.
        syncThread = new StringSyncThread(handler, Constants.ANDROID_URL_BARRAGE+"/"+chapterId+"?pmd5="+pmd5, WHAT_BARRAGE);
        syncThread.execute(EnumMethodType.GET);
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            disableClick();
            if (textView_loadingView != null) {
                textView_loadingView.setText(R.string.loading);
                textView_loadingView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 禁止界面点击
     */
    @SuppressWarnings("deprecation")
    public void disableClick() {
        // FLAG_NOT_TOUCHABLE makes the whole window ignore touches while a request is running;
        // enableClick clears it when the reply arrives.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * 放开界面点击
     */
    @SuppressWarnings("deprecation")
    public void enableClick() {
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void clickRefresh() {
        // Hides the error view before reloading; it reappears only if this load also gets no
        // response text.
        errorView.setVisibility(View.INVISIBLE);
        getComment(pmd5);
    }


    @Override
    public void clickSendButton(String content) {
        // Called by the input menu when its send button is pressed; the text goes straight to
        // sendComment.
        sendComment(content);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Back is first offered to the input menu, and if the menu intercepts it the
                    // activity stays open.
                    if (inputMenu.interceptBackPress()){
                        return true;
                    }
                    super.onKeyDown(keyCode,event);
                    break;
            }
        }
        return super.onKeyDown(keyCode,event);
    }


}
