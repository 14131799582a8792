/*
 * Shows one comment with its replies and lets the user answer either the comment or a specific
 * reply. A ReviewDetailPresenter does the loading, paging, sending and deleting, and it calls back
 * through the view methods here to fill the list and the header, show progress and switch the
 * loading, empty and error views. The adapter carries a header describing the comment itself.
 * Tapping that header targets the comment, and tapping another user's reply targets that reply;
 * the chosen target is kept for the next send. Showing a progress dialog marks the screen as
 * edited, which back turns into result 1.
 */
package com.solviro.reader.activity.review;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.activity.setting.user.UserLoginActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.dic.EnumEmoticon;
import com.solviro.reader.model.domain.EmoticonGroup;
import com.solviro.reader.model.domain.ReplyBean;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.mvp.adapter.ReviewListAdapter;
import com.solviro.reader.mvp.icontact.IReviewDetailContact;
import com.solviro.reader.mvp.presenter.ReviewDetailPresenter;
import com.solviro.reader.mvp.widget.LemonToast;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.DateUtils;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.widget.ErrorView;
import com.solviro.reader.widget.emoticon.EmoticonInputMenu;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description: 评论/回复的详情
 */
public class ReviewDetailActivity extends BaseFragmentActivity
        implements ErrorView.IErrorViewListener,
        EmoticonInputMenu.OnInputMenuListener,
        IReviewDetailContact.IReviewDetailView,
        ReviewListAdapter.OnDeleteClickListener {

    private RecyclerView recyclerView;
    private ReviewListAdapter adapter;
    private LayoutInflater inflater;
    private EmoticonInputMenu inputMenu;
    private ProgressDialog progressDialog;
    private View reviewDetailHeader;
    private ImageView imageView_header;

    /**
     * Also serves as the adapter's backing list. loadComplete changes it in place and then
     * notifies, so the field must not be reassigned.
     */
    public ArrayList<ReplyBean> replyBeanList = new ArrayList<>();

    private IReviewDetailContact.IReviewDetailPresenter presenter;

    /**
     * Id of the reply being answered, where 0 means the comment itself. setReply writes it and
     * performSend reads it.
     */
    private int target_reply_id;
    private int commentId;
    private boolean isEdited;

    /**
     * Modes passed to setReply: REVIEW_TYPE targets the comment, and REPLY_TYPE also puts a
     * reply-to tag in front of the text.
     */
    private final int REVIEW_TYPE = 6;
    private final int REPLY_TYPE = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false);
        setContentView(R.layout.activity_review_detail);
        inflater = getLayoutInflater();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list stays hidden until the presenter shows it through setRecyclerViewVisibility.
        recyclerView.setVisibility(View.INVISIBLE);

        adapter = new ReviewListAdapter(this, replyBeanList);
        adapter.setHideReply(true);
        adapter.setOnDeleteClickListener(this);
        recyclerView.setAdapter(adapter);

        reviewDetailHeader = inflater.inflate(R.layout.review_detail_header, null);
        reviewDetailHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setReply(0, REVIEW_TYPE, "");
            }
        });
        adapter.addHeaderView(reviewDetailHeader);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                final ReplyBean replyBean = (ReplyBean) adapter.getItem(position);
                if (replyBean != null) {
                    final int replyId = replyBean.getId();
                    final int authorId = replyBean.getUser().getId();
                    // The user's own replies cannot be answered, so tapping one does nothing.
                    if (authorId != ReaderApplication.getInstance().getMyUserId()) {
                        String replyName = replyBean.getUser().getName();
                        setReply(replyId, REPLY_TYPE, replyName);
                    }
                }
            }
        });

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Requests the next page for the same comment; the second flag is false here,
                // while the first load and refresh pass true, true.
                presenter.getMoreData(commentId, false);
            }
        }, recyclerView);

        View rootView = findViewById(R.id.root);
        View toolBar = findViewById(R.id.toolbar);
        setToolBarHeight(rootView, toolBar, false);
        setToobatTitle(getIntent().getExtras().getString("name"));

        setLoadingView(rootView);
        setEmptyView(rootView);
        setErrorView(rootView);
        setErrorViewListener(this);

        inputMenu = (EmoticonInputMenu) findViewById(R.id.emoticon_input_menu);
        inputMenu.setOnInputMenuListener(this);
        inputMenu.setHint(R.string.review_edittext_hint);
        inputMenu.bindToContent(recyclerView);
        inputMenu.setMaxInputLimit(10000);
        imageView_header = inputMenu.getHeaderView();
        if (imageView_header != null) {
            // The stored icon path is joined to the image server domain and its "@!us" suffix is
            // removed. With no stored path, the default head picture is shown.
            String iconUrl = ConfigService.getStringValue("userIcon");
            if (StringUtil.strNotNull(iconUrl)) {
                iconUrl = Constants.IMG_SERVER_DOMAIN + iconUrl;
            }
            if (StringUtil.strNotNull(iconUrl)) {
                iconUrl = iconUrl.replace("@!us", "");
            }
            if (StringUtil.strNotNull(iconUrl)) {
                ImageLoader.getInstance().displayImage(iconUrl,
                        imageView_header, ImageLoaderOptUtils.getHeaderOpt());
            } else {
                imageView_header.setImageResource(R.drawable.head_pic);
            }

        }

        // Only one emoticon group is offered, and its tab uses the smile drawable.
        List<EmoticonGroup> emoticonGroups = new ArrayList<>();
        EmoticonGroup emoticonGroup0 = new EmoticonGroup(R.drawable.smile, EnumEmoticon.getEmotionGroup_0());
        emoticonGroups.add(emoticonGroup0);
        inputMenu.init(this, emoticonGroups);
        // commentId defaults to 0 without the extra. Loading starts only after the presenter is
        // attached; setReply then targets the comment and raises the keyboard.
        commentId = getIntent().getIntExtra("commentId", 0);
        presenter = new ReviewDetailPresenter();
        presenter.attachView(this);
        presenter.getData(commentId, true, true);
        setReply(0, REVIEW_TYPE, "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Retrying from the error view reloads from the first page with the same flags as the first
     * load.
     */
    @Override
    public void clickRefresh() {
        presenter.getData(commentId, true, true);
    }

    private void performSend(String commentString) {
        // target_reply_id is whatever setReply chose last, so later sends keep that target until
        // another item or the header is tapped.
        presenter.sendReply(commentId, target_reply_id, commentString);
        hideIMM();
    }

    public void setReply(int replyId, int type, String replyName) {
        target_reply_id = replyId;
        // Removes a leading reply tag from the current text and, for REPLY_TYPE, puts a new one in
        // front. For example, "回复@A：hi" answering B gives "回复@B：hi", while REVIEW_TYPE gives "hi".
        // The greedy group runs to the last full-width colon.
        Pattern ptn = Pattern.compile("^(回复@.*：).*");
        String content = inputMenu.getEditTextString();
        String rep = "回复@" + replyName + "：";
        String exContent = content;
        Matcher matcher = ptn.matcher(content);
        if (matcher.find()) {
            String ret = matcher.group(1);
            exContent = content.replace(ret, "");
        }
        if (type == REPLY_TYPE) {
            exContent = rep + exContent;
        }

        // The result goes to the hint, not to the editor text, and the cursor is then moved to the
        // end of the current text.
        inputMenu.setHint(exContent);
        CharSequence text = inputMenu.getEditTextCharSeq();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
        inputMenu.requestFocusEditText();
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks for the keyboard to be shown for the focused input, whatever its current state.
        imm.showSoftInput(getCurrentFocus(), 0);
    }

    public void hideIMM() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard with HIDE_NOT_ALWAYS as the hide flag, so a keyboard that was
        // shown with SHOW_FORCED is not hidden.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void clickSendButton(String commentString) {
        // Without a login, the text stays in the input and the login screen opens; nothing is sent
        // automatically after the user logs in.
        if (isLogin()) {
            performSend(commentString);
        } else {
            LemonToast.showToast(R.string.login_before_comment);
            startActivity(new Intent(this, UserLoginActivity.class));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back goes to the input menu first. Only when the menu does not consume it
                    // does the activity handle back, setting result 1 if anything was edited and 0
                    // otherwise.
                    if (inputMenu.interceptBackPress()) {
                        return true;
                    } else {
                        result = super.onKeyDown(keyCode, event);
                        System.out.println("--->isEdited=" + isEdited);
                        setResult(isEdited ? 1 : 0);
                    }
                }
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    public void setErrorViewVisibility(int visibility) {
        setErrorVisibility(visibility);
    }

    @Override
    public void setEmptyViewVisibility(int visibility) {
        setEmptyVisibility(visibility);
    }

    @Override
    public void setRecyclerViewVisibility(int visibility) {
        recyclerView.setVisibility(visibility);
    }

    @Override
    public void loadComplete(List<ReplyBean> list, boolean isHasMore, boolean isClear) {
        // isClear replaces the list, as on the first page or a refresh; otherwise the page is
        // appended. isHasMore chooses between the ready-for-next-page footer and the end-of-list
        // footer.
        if (isClear) {
            replyBeanList.clear();
        }
        if (list != null && list.size() > 0) {
            replyBeanList.addAll(list);
        }
        adapter.notifyDataSetChanged();

        if (isHasMore) {
            adapter.loadMoreComplete();
        } else {
            adapter.loadMoreEnd();
        }
    }

    @Override
    public void loadHeaderComplete(ReplyBean reviewInfo) {
        ImageView header = (ImageView) reviewDetailHeader.findViewById(R.id.author_head);
        TextView textView_name = (TextView) reviewDetailHeader.findViewById(R.id.user_name);
        final TextView textView_mark = (TextView) reviewDetailHeader.findViewById(R.id.mark);
        TextView textView_time = (TextView) reviewDetailHeader.findViewById(R.id.time);
        TextView textView_summary = (TextView) reviewDetailHeader.findViewById(R.id.review_summary);
        TextView textView_delete = (TextView) reviewDetailHeader.findViewById(R.id.review_delete);
        ImageView imageView_vip = (ImageView) reviewDetailHeader.findViewById(R.id.vip_icon);
        TextView textView_reply_count = (TextView) reviewDetailHeader.findViewById(R.id.review_count);
        View layout_replyCount = reviewDetailHeader.findViewById(R.id.layout_reply_count);

        ImageLoader.getInstance().displayImage(reviewInfo.getUser().getIconUrlSmall(), header,
                ImageLoaderOptUtils.getHeaderOpt());
        textView_name.setText(reviewInfo.getUser().getName());
        // Date reads createTime as epoch milliseconds.
        textView_time.setText(DateUtils.convertToShowStr(new Date(reviewInfo.getCreateTime())));
        textView_summary.setText(EnumEmoticon.textToEmotion(reviewInfo.getContent(), this));
        // A reply count of 12, for example, becomes "共12条".
        textView_reply_count.setText(String.format("共%d条", reviewInfo.getReplyCount()));

        imageView_vip.setVisibility(View.GONE);

        // Builds coloured HTML tags for pinned and featured comments; when neither flag is set,
        // the mark text is empty.
        String markText = (reviewInfo.isTop() ? "<font color='#29b930'>[置顶]</font>" : "")
                + (reviewInfo.isBest() ? "<font color='#ff900e'>[精华]</font>" : "");
        textView_mark.setText(Html.fromHtml(markText));
        layout_replyCount.setVisibility(View.GONE);
        // Only the comment's author sees the delete link, and INVISIBLE keeps its space in the
        // layout.
        textView_delete.setVisibility(reviewInfo.getUser().getId() == ReaderApplication.getInstance().getMyUserId() ? View.VISIBLE : View.INVISIBLE);
        textView_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ReviewDetailActivity.this);
                builder.setTitle("温馨提示");
                builder.setMessage("确定删除这条评论吗？");
                builder.setNegativeButton("取消", null);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes the whole comment shown in the header, not one reply.
                        presenter.deleteComment(commentId);
                    }
                });
                builder.show();
            }
        });
    }

    @Override
    public void showProgress(String msg) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.dialog_title);
        progressDialog.setMessage(msg);
        progressDialog.show();
        // Any operation that shows progress counts as an edit, so leaving with back later returns
        // result 1.
        isEdited = true;
    }

    @Override
    public void disProgress() {
        // Does nothing when no dialog was ever created or when it is no longer showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void hideInput() {
        inputMenu.hideKeyboard();
    }

    @Override
    public void clearInput() {
        inputMenu.clearText();
    }

    @Override
    public void finish(int resultCode) {
        // Always sets result 1, whatever resultCode is passed in.
        setResult(1);
        finish();
    }

    @Override
    public void onLoadMoreError() {
        adapter.loadMoreFail();
    }

    @Override
    public void setLoadingViewVisibility(int visibility) {
        setLoadingVisibility(visibility);
    }

    @Override
    public void onDeleteClick(final int replyId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage("确定删除这条回复吗？");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletes a single reply of this comment, using the id the adapter passed in.
                presenter.deleteReply(commentId, replyId);
            }
        });
        builder.show();
    }
}
