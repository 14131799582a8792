/*
 * Lets the user pick chapters of one book, pay for them from money plus shell balance, and
 * download them through ChapterDownloadService. onCreateView reads the bookId extra and fires two
 * requests, one for the balance and one for the chapter list, whose JSON replies come back through
 * handleMessage keyed by the WHAT_ codes. A background thread returns the chapters already stored
 * on the device by the same route. The adapter reports selection changes to
 * onChapterSelectionChanged, which picks the buy button's label and whether a click leads to
 * recharge or download, and the service's progress arrives as broadcasts that update the button
 * text.
 */
package com.solviro.reader.activity.chapterDownload;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.activity.BaseNetListFragment;
import com.solviro.reader.activity.setting.MoneyActivity;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumChapterDownloadStatus;
import com.solviro.reader.model.domain.BookContent;
import com.solviro.reader.model.service.BookContentService;
import com.solviro.reader.model.service.ChapterService;
import com.solviro.reader.mvp.widget.LemonToast;
import com.solviro.reader.service.ChapterDownloadService;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.vo.ChapterProto;
import com.solviro.reader.widget.ErrorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChapterDownloadFragment extends BaseNetListFragment
        implements ExpandableListAdapterChapterDownload.OnChapterSelectionChangedListener, View.OnClickListener {

    private View rootView;
    private int bookId;
    private ExpandableListView expandableListView;
    private TextView textView_chapterCount, textView_moneyCount, textView_balance, textView_shell;
    private TextView textView_selectAll, textView_buy;
    private StringSyncThread syncThread;
    private ExpandableListAdapterChapterDownload adapter;
    private int myMoney, myShell;
    private ChapterDownloadReceiver downloadReceiver;
    /**
     * Book id carried by the latest download broadcast; it stays -1 until one arrives, so no real
     * bookId matches it before then.
     */
    private int downloadingBookId = -1;
    /**
     * Set only by onChapterSelectionChanged when the selected cost exceeds money plus shell;
     * onClick reads it to choose recharge over download.
     */
    private boolean needRecharge = false;
    /**
     * Message codes that tell handleMessage which request a reply belongs to.
     */
    private final int WHAT_CHAPTER_LIST = 4570, WHAT_USER_INFO = 4571;
    private final int WHAT_GET_DOWNLOADED_CHAPTER = 7851;
    private final int REQUEST_CODE_LOGIN_DOWNLOAD = 23, REQUEST_CODE_MONEY = 24;
    private final int DOWNLOAD_STATE_DOWNLOADING = 45, DOWNLOAD_STATE_FINISHED = 46;

    /**
     * Starts at 0, which is neither state constant, until a download broadcast arrives.
     */
    private int downloadState;
    /**
     * Written by GetDownloadedChapterThread before it posts WHAT_GET_DOWNLOADED_CHAPTER, then read
     * by handleMessage for that message.
     */
    private List<Integer> downloadedChapterList;
    private boolean isLimitFree = false;
    private boolean isShortBook = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chapter_download, container, false);

        View view = rootView.findViewById(R.id.toolbar);
        setToolBarHeight(rootView, view, "章节下载");
        // A missing extra gives 0; the toast warns, but the screen still loads and requests use
        // book 0.
        bookId = getActivity().getIntent().getIntExtra("bookId", 0);
        if (bookId == 0) {
            LemonToast.showToast("参数错误");
        }

        expandableListView = (ExpandableListView) rootView.findViewById(R.id.expandableListView);
        textView_chapterCount = (TextView) rootView.findViewById(R.id.textView_chapter_download_chapter_count);
        textView_moneyCount = (TextView) rootView.findViewById(R.id.textView_chapter_download_money_count);
        textView_balance = (TextView) rootView.findViewById(R.id.textView_chapter_download_balance);
        textView_shell = (TextView) rootView.findViewById(R.id.textView_chapter_download_shell);

        textView_selectAll = (TextView) view.findViewById(R.id.text_toolbar_all);
        textView_selectAll.setOnClickListener(this);

        textView_buy = (TextView) rootView.findViewById(R.id.textView_chapter_download);
        textView_buy.setOnClickListener(this);
        errorView = (ErrorView) rootView.findViewById(R.id.error_view);
        errorView.setListener(this);

        setLoadingView(rootView);
        textView_buy.setEnabled(false);
        textView_buy.setText("请选择下载的章节");

        // Both requests are sent before the adapter exists; the balance reply checks the adapter
        // for null, and both replies come back through the handler.
        syncUserBalance();
        loadChapterList();

        adapter = new ExpandableListAdapterChapterDownload(getActivity(), null, this);
        expandableListView.setAdapter(adapter);

        downloadReceiver = new ChapterDownloadReceiver();
        // Receives ChapterDownloadService progress for this and other books while the fragment is
        // alive; it is unregistered in onDestroy.
        getActivity().registerReceiver(downloadReceiver, new IntentFilter("intent_filter_chapter_download"));

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(downloadReceiver);
        // When the service is still downloading this book, the user is told the download continues
        // in the background after the screen closes.
        if (isDownloadServiceRunning() && bookId == downloadingBookId) {
            LemonToast.showToast("正在为您后台下载");
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_LOGIN_DOWNLOAD:
                // A resultCode of 1 from the login screen reloads the balance; any other result
                // closes the screen.
                if (resultCode == 1) {
                    syncUserBalance();
                } else {
                    LemonToast.showToast("已取消登录");
                    getActivity().finish();
                }
                break;
            case REQUEST_CODE_MONEY:
                if (isNetworkConnected()) {
                    syncUserBalance();
                }
                break;
        }
    }

    @Override
    public boolean handleMessage(final Message msg) {
        // Replies that arrive after the fragment is destroyed or detached are dropped before any
        // view is touched.
        if(onDestory || !isAdded()){
            return false;
        }
        // Hides the loading indicator on every reply, whichever request it belongs to.
        disLoading();
        String msgString = (String) msg.obj;
        JSONObject json = JsonUtil.getJSONObject(msgString);
        // The error code is read up front and used only by the balance failure branch.
        String code = JsonUtil.getString(json, "code");
        switch (msg.what) {
            case WHAT_CHAPTER_LIST:
                if (JsonUtil.getBoolean(json, "result")) {
                    JSONObject jsonObject = JsonUtil.getJSONObject(json, "list");
                    JSONArray chapterConsume = JsonUtil.getJSONArray(json, "chapterConsume");
                    boolean isFree = JsonUtil.getBoolean(json, "isFree");
                    isLimitFree = JsonUtil.getBoolean(json, "xianMian");
                    isShortBook = JsonUtil.getBoolean(json, "shortBook");
                    String bContent = JsonUtil.getString(jsonObject, "content");
                    // The chapter directory is parsed from the content field of the list object; a
                    // null result leaves the list and error views unchanged.
                    ChapterProto chapterProto = BookContentService.parseContent(bContent);
                    if (chapterProto != null) {
                        expandableListView.setVisibility(View.VISIBLE);
                        adapter.setChapterProto(chapterProto);
                        adapter.notifyDataSetChanged();
                        // A free book marks the whole book as owned; otherwise the chapterId of
                        // each chapterConsume entry becomes the bought set, so a reply with
                        // [{chapterId: 12}, {chapterId: 15}] gives [12, 15].
                        if (isFree) {
                            adapter.setBale(true);
                        } else {
                            if (chapterConsume != null && chapterConsume.length() > 0) {
                                List<Integer> boughtChapter = new ArrayList<>();
                                for (int i = 0; i < chapterConsume.length(); i++) {
                                    JSONObject object = JsonUtil.getJSONObject(chapterConsume, i);
                                    boughtChapter.add(JsonUtil.getInt(object, "chapterId"));
                                }
                                adapter.setBoughtChapter(boughtChapter);
                            }
                        }
                        // Downloaded chapters are read off the main thread and merged later
                        // through WHAT_GET_DOWNLOADED_CHAPTER.
                        new GetDownloadedChapterThread().start();
                        expandableListView.expandGroup(0);

                        if (adapter.isAllChapterSelected()) {
                            textView_selectAll.setText("取消");
                        } else {
                            textView_selectAll.setText("全选");
                        }

                        // Limit-free and short books cannot be downloaded: the dialog cannot be
                        // cancelled by back or outside touch, and any dismissal finishes the
                        // activity.
                        if (isLimitFree) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(R.string.dialog_title_friendly);
                            builder.setMessage("限免图书暂不支持下载呢\n╮(￣▽￣)╭");
                            builder.setPositiveButton("知道了", null);
                            builder.setCancelable(false);
                            AlertDialog dialog = builder.create();
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    getActivity().finish();
                                }
                            });
                            dialog.show();
                        }

                        if (isShortBook) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(R.string.dialog_title_friendly);
                            builder.setMessage("短篇小说暂不支持下载呢，您可以购买全本后在线阅读\n╮(￣▽￣)╭");
                            builder.setPositiveButton("知道了", null);
                            builder.setCancelable(false);
                            AlertDialog dialog = builder.create();
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    getActivity().finish();
                                }
                            });
                            dialog.show();
                        }

                        // 目录缓存
                        BookContent bookContent = new BookContent();
                        bookContent.setBookId(bookId);
                        bookContent.setContent(chapterProto.toByteArray());
                        BookContentService.setBookContentAsync(bookContent);
                    }
                } else {
                    showChapterListErrorView();
                }
                break;

            case WHAT_USER_INFO:
                if (JsonUtil.getBoolean(json, "result")) {
                    myMoney = JsonUtil.getInt(json, "money");
                    myShell = JsonUtil.getInt(json, "shell");
                    textView_balance.setText(String.valueOf(myMoney));
                    textView_shell.setText(String.valueOf(myShell));
                    if (adapter != null) {
                        // The balance is stored first because the adapter's selection processing
                        // ends in the purchase check in onChapterSelectionChanged, which compares
                        // against myMoney plus myShell.
                        adapter.dealSelectedChapter();
                    }
                } else {
                    // This code sends the user to login; the result returns to onActivityResult
                    // under REQUEST_CODE_LOGIN_DOWNLOAD.
                    if ("ac-62".equals(code)) {
                        LemonToast.showToast("请先登录");
                        forceLogOutAndToLoginKeepBookMark(REQUEST_CODE_LOGIN_DOWNLOAD);
                    } else {
                        showChapterListErrorView();
                    }
                }
                break;
            case WHAT_GET_DOWNLOADED_CHAPTER:
                if (adapter != null) {
                    adapter.addDownloadedChapterAll(downloadedChapterList);
                }
                break;
        }
        // The base class still gets every message after the case-specific handling.
        return super.handleMessage(msg);
    }

    public void showChapterListErrorView() {
        expandableListView.setVisibility(View.INVISIBLE);
        errorView.setVisibility(View.VISIBLE);
    }

    public void hideChapterListErrorView() {
        errorView.setVisibility(View.INVISIBLE);
        expandableListView.setVisibility(View.INVISIBLE);
    }

    @Override
    public String getRelUrl() {
        return null;
    }

    public void loadChapterList() {
        hideChapterListErrorView();
        loading();
        syncThread = new StringSyncThread(handler, "/book/" + bookId
                + "/chapter?isDownload=true", WHAT_CHAPTER_LIST);
        syncThread.execute();
    }

    /**
     * Also hides the error view and shows loading, so a retry starts from a clean state.
     */
    private void syncUserBalance() {
        errorView.setVisibility(View.INVISIBLE);
        loading();
        syncThread = new StringSyncThread(handler, "/accounts/people", WHAT_USER_INFO);
        syncThread.execute();
    }

    /**
     * Retrying from the error view reloads both the balance and the chapter list.
     */
    @Override
    public void clickRefresh() {
        syncUserBalance();
        loadChapterList();
    }

    @Override
    public void onChapterSelectionChanged(int selectedChapterCount, int selectedChapterMoney, boolean isAllChapterSelected) {
        textView_chapterCount.setText(String.valueOf(selectedChapterCount));
        textView_moneyCount.setText(String.valueOf(selectedChapterMoney));
        if (isAllChapterSelected) {
            textView_selectAll.setText("取消");
        } else {
            textView_selectAll.setText("全选");
        }
        // Reset first so a previous shortfall does not linger once the selection becomes
        // affordable or empty.
        needRecharge = false;
        // Another book's download running blocks this button's label but leaves its enabled state
        // as it was.
        if (bookId != downloadingBookId && isDownloadServiceRunning()) {
            textView_buy.setText("其它下载任务进行中");
        } else if (selectedChapterCount == 0) {
            textView_buy.setText("请选择下载的章节");
            textView_buy.setEnabled(false);
        } else {
            textView_buy.setEnabled(true);
            if (selectedChapterMoney == 0) {
                textView_buy.setText("免费下载");
            } else if (myMoney + myShell >= selectedChapterMoney) {
                textView_buy.setText("购买并下载");
            } else {
                textView_buy.setText("余额不足，去充值");
                needRecharge = true;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textView_chapter_download:
                if (needRecharge) {
                    startActivityForResult(new Intent(getActivity(), MoneyActivity.class), REQUEST_CODE_MONEY);
                } else {
                    // The service check also catches a download started before this fragment
                    // received any broadcast.
                    if (downloadState == DOWNLOAD_STATE_DOWNLOADING || isDownloadServiceRunning()) {
                        LemonToast.showToast("下载进行中，请稍后再试...");
                    } else if (!isNetworkConnected()) {
                        LemonToast.showToast("请检查网络连接");
                    } else {
                        // An empty or null selection is rejected here, even though the button is
                        // normally disabled when nothing is selected.
                        if (adapter.getSelectedChapterIds() == null || adapter.getSelectedChapterIds().size() == 0) {
                            LemonToast.showToast("请选择需要下载的章节");
                        } else {
                            downloadChapter();
                        }
                    }
                }
                break;
            case R.id.text_toolbar_all:
                if (!adapter.isAllChapterSelected()) {
                    adapter.selectAllChapter();
                    textView_selectAll.setText("取消");
                } else {
                    adapter.unSelectAllChapter();
                    textView_selectAll.setText("全选");
                }
                break;
        }
    }

    public boolean isDownloadServiceRunning() {
        if (isAdded()) {
            boolean isServiceRunning = false;
            ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            // Scans up to 200 running services and matches ChapterDownloadService by class name.
            List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(200);
            if (runningServices.size() > 0) {
                for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServices) {
                    if (runningServiceInfo.service.getClassName().equals(ChapterDownloadService.class.getName())) {
                        isServiceRunning = true;
                        break;
                    }
                }
            }
            return isServiceRunning;
        }
        // A detached fragment has no activity to query, so it reports not running.
        return false;
    }


    /**
     * 启动章节下载服务
     */
    private void downloadChapter() {
        System.out.println("--->准备下载的章节=" + adapter.getSelectedChapterIds());
        // Only the chapter ids and book id are sent; downloadState changes when the service's
        // broadcasts arrive, not here.
        Intent intent = new Intent(getActivity(), ChapterDownloadService.class);
        intent.putIntegerArrayListExtra("chapterIdList", adapter.getSelectedChapterIds());
        intent.putExtra("bookId", bookId);
        getActivity().startService(intent);
    }

    public void onDownloadStarted(final int total) {
        // downloadState is set for any book's download, so onClick refuses a new download while
        // any download runs.
        downloadState = DOWNLOAD_STATE_DOWNLOADING;
        if (bookId == downloadingBookId) {
            textView_buy.setText("下载中：0 / " + total);
        } else {
            textView_buy.setText("其它下载任务进行中");
        }
    }

    public void onDownloadProgressChanged(final int downloadedCount, final int total, final int chapterId, final boolean succeeded) {
        downloadState = DOWNLOAD_STATE_DOWNLOADING;
        // Progress is shown and chapters marked downloaded only when the broadcast's book is the
        // one on screen.
        if (bookId == downloadingBookId) {
            textView_buy.setText("下载中：" + downloadedCount + " / " + total);
            if (succeeded) {
                adapter.addDownloadedChapter(chapterId);
            }
        } else {
            textView_buy.setText("其它下载任务进行中");
        }
    }

    public void onDownloadCompleted(final int total, final List<Integer> downloadedChapterIdList, final List<Integer> downloadFailedChapterIdList) {
        downloadState = DOWNLOAD_STATE_FINISHED;
        if (bookId == downloadingBookId) {
            if (downloadFailedChapterIdList.size() > 0) {
                textView_buy.setText("下载完成，" + downloadedChapterIdList.size() + "章成功，" + downloadFailedChapterIdList.size() + "章失败");
            } else {
                textView_buy.setText("全部章节下载完成");
            }
            // The count label is refreshed from the adapter's current selection after a download
            // of this book finishes.
            int selectedChapterCount = adapter.getSelectedChapterIds().size();
            textView_chapterCount.setText(String.valueOf(selectedChapterCount));
        }
    }

    /**
     * 广播接收器，显示下载状态
     */
    private class ChapterDownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            EnumChapterDownloadStatus type = (EnumChapterDownloadStatus) intent.getSerializableExtra("type");
            // Every broadcast overwrites downloadingBookId before dispatch, so the callbacks below
            // compare bookId against the book that sent it.
            downloadingBookId = intent.getIntExtra("bookId", 0);
            // total is sent with every state, and the progress and completion extras are read only
            // for their own state.
            int total = intent.getIntExtra("total", 0);
            switch (type) {
                case STATE_STARTED:
                    onDownloadStarted(total);
                    break;
                case STATE_PROGRESS_CHANGED:
                    int downloadedCount = intent.getIntExtra("count", 0);
                    int chapterId = intent.getIntExtra("chapterId", 0);
                    boolean succeeded = intent.getBooleanExtra("success", false);
                    onDownloadProgressChanged(downloadedCount, total, chapterId, succeeded);
                    break;
                case STATE_COMPLETE:
                    ArrayList<Integer> downloadedChapterIdList = intent.getIntegerArrayListExtra("downloadedChapterIdList");
                    ArrayList<Integer> downloadFailedChapterIdList = intent.getIntegerArrayListExtra("downloadFailedChapterIdList");
                    onDownloadCompleted(total, downloadedChapterIdList, downloadFailedChapterIdList);
                    break;
            }
        }
    }

    /**
     * Loads the locally stored chapter ids of this book off the main thread, then posts a message
     * so the adapter is updated on the handler's thread.
     */
    private class GetDownloadedChapterThread extends Thread {
        @Override
        public void run() {
            downloadedChapterList = ChapterService.getAllDownloadedChapters(bookId);
            Message msg = handler.obtainMessage();
            msg.what = WHAT_GET_DOWNLOADED_CHAPTER;
            handler.sendMessage(msg);
        }
    }
}
