/*
 * Shows a comic's detail screen: a header with cover, author, category, read count and latest
 * chapter, then a list of JSON rows for the chapter list and the fan donation ranking. Each
 * network request runs on its own StringSyncThread, which posts the response string back through
 * the shared handler with its own what code. handleMessage dispatches on that code to fill the
 * header, append rows, update the like button or fill the donation popup. The jsonList field is
 * shared with the adapter, so each change to it is followed by notifyDataSetChanged. Clicks arrive
 * through onClick, the adapter's item callbacks and the donate view's callbacks, and either open
 * other screens or start the like and donate requests.
 */
package com.solviro.reader.activity.comicDetail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.solviro.reader.R;
import com.solviro.reader.activity.BaseNetListFragment;
import com.solviro.reader.activity.setting.MoneyActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.application.thirdpart.iml.ShareBookListener;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumLocalTType;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.model.domain.Comic;
import com.solviro.reader.model.domain.ComicMark;
import com.solviro.reader.model.service.ComicMarkService;
import com.solviro.reader.model.service.ComicService;
import com.solviro.reader.mvp.widget.LemonToast;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.ImageUtil;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.NumberUtils;
import com.solviro.reader.view.ComicDonateView;
import com.solviro.reader.view.ObservableListView;
import com.solviro.reader.view.ShareBookView;
import com.solviro.reader.widget.ErrorView;
import com.solviro.reader.widget.ExpandableTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComicDetailFragment extends BaseNetListFragment implements View.OnClickListener, ComicDetailAdapter.OnComicDetailItemListener, ComicDonateView.IComicDonateViewListener {
    private static final String TAG = "ComicDetailFragment";

    /**
     * Message codes given to each StringSyncThread and matched in handleMessage; they must stay
     * distinct so each response reaches the right branch.
     */
    private static final int WHAT_COMIC_DETAIL = 601;
    private static final int WHAT_COMIC_LIKE = 602;
    private static final int WHAT_COMIC_FANS = 603;
    private static final int WHAT_COMIC_ACCOUNT = 604;
    private static final int WHAT_COMIC_DONATE = 605;

    private View rootView;
    private ErrorView errorView;
    private ObservableListView listView;
    /**
     * Rows shown below the header. The same list instance is handed to ComicDetailAdapter, so rows
     * change by mutating this list and then calling notifyDataSetChanged. Each row is a JSONObject
     * tagged by a flag key such as "chapter", "header" or "fans".
     */
    private List<JSONObject> jsonList = new ArrayList<>();
    private ComicDetailAdapter adapter;
    private View comicHeader;
    private StringSyncThread comicDetailThread;
    private PopupWindow sharePopupWindow;
    private ShareBookView shareBookView;
    private ImageView likeBtn;

    private StringSyncThread comicLikeThread;
    private StringSyncThread comicFansThread;
    private StringSyncThread comicAccountThread;
    private StringSyncThread comicDonateThread;

    /**
     * Read from the launching intent, defaulting to 14; used in every request URL and passed to
     * each screen this fragment opens.
     */
    private int comicId;
    private String comicName;
    /**
     * lastReadChapterId from the detail response, used as the reading start point when no local
     * reading mark exists.
     */
    private int chapterId;

    /**
     * Built from the detail response in handleComicData, so it stays null until that response has
     * been handled.
     */
    private Comic comic;
    private View comicRead;

    private View donateResultView;
    private PopupWindow donatePopupWindow;
    private ComicDonateView donateView;
    private ImageView donateResultImg;
    private SimpleDraweeView draweeBgView;
    private DraweeController draweeController;
    private SimpleDraweeView draweeflagView;
    private DraweeController draweeflagController;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_comic_detail, container, false);
        View toolBar = rootView.findViewById(R.id.toolbar);
        setToolBarHeight(rootView, toolBar);

        listView = (ObservableListView) rootView.findViewById(R.id.list_view);
        rootView.findViewById(R.id.img_toolbar_back).setOnClickListener(this);
        rootView.findViewById(R.id.detail_share_btn).setOnClickListener(this);
        rootView.findViewById(R.id.detail_like_btn).setOnClickListener(this);
        rootView.findViewById(R.id.detail_donate_btn).setOnClickListener(this);
        likeBtn = (ImageView) rootView.findViewById(R.id.btn_toolbar_like);
        // The header is inflated without a parent and added to the list before the adapter is set,
        // so it scrolls with the rows.
        comicHeader = inflater.inflate(R.layout.comic_detail_header, null);
        comicRead = comicHeader.findViewById(R.id.comic_read);
        comicRead.setOnClickListener(this);
        comicHeader.findViewById(R.id.comic_chapter_list).setOnClickListener(this);

        // Falls back to comic 14 when the intent carries no "comicId" extra.
        comicId = getActivity().getIntent().getIntExtra("comicId", 14);

        adapter = new ComicDetailAdapter(getActivity(), jsonList);
        listView.addHeaderView(comicHeader);
        listView.setAdapter(adapter);
        adapter.setOnDetailItemListener(this);
        shareBookView = new ShareBookView(getActivity());
        shareBookView.findViewById(R.id.btn_share_cancel).setOnClickListener(this);
        // The empty BitmapDrawable background together with outside-touchable and focusable lets a
        // tap outside the popup or the back key dismiss it.
        sharePopupWindow = new PopupWindow(shareBookView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sharePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        sharePopupWindow.setOutsideTouchable(true);
        sharePopupWindow.setFocusable(true);
        sharePopupWindow.setAnimationStyle(R.style.BookShareBottomBarAnim);

        donateView = new ComicDonateView(getActivity());
        donateView.setComicDonateListener(this);
        // Opened by the donate button after the window has been dimmed to 0.4; the dismiss
        // listener restores alpha 1 however the popup closes.
        donatePopupWindow = new PopupWindow(donateView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        donatePopupWindow.setOutsideTouchable(true);
        donatePopupWindow.setFocusable(true);
        donatePopupWindow.setAnimationStyle(R.style.BookShareBottomBarAnim);
        donatePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        // Must run after rootView is set, because the overlay views are looked up inside it.
        initDonateResultView();

        // The loading view has to be registered before getComicDetailData, which toggles it.
        setLoadingView(rootView);
        errorView = (ErrorView) rootView.findViewById(R.id.error_view);
        errorView.setListener(this);


        // Detail and fan ranking are requested in parallel, and their responses may arrive in
        // either order, so the chapter row and the fan rows are appended in arrival order.
        getComicDetailData();
        getComicFansData();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelThread(comicDetailThread);
        cancelThread(comicLikeThread);
        cancelThread(comicFansThread);
        cancelThread(comicAccountThread);
        cancelThread(comicDonateThread);
    }



    /**
     * Sets up the overlay shown after a successful donation. Two Fresco controllers auto-play GIF
     * assets for its background and flag, and tapping the overlay hides it again through onClick.
     */
    private void initDonateResultView() {
        donateResultView = rootView.findViewById(R.id.donate_result_view);
        donateResultView.setOnClickListener(this);
        donateResultImg = (ImageView) donateResultView.findViewById(R.id.donate_result_type);

        draweeBgView = (SimpleDraweeView) donateResultView.findViewById(R.id.donate_result_bg);
        draweeController = Fresco.newDraweeControllerBuilder()
                .setUri("asset:///comic_donate_bg.gif")
                .setAutoPlayAnimations(true)
                .build();
        draweeBgView.setController(draweeController);

        draweeflagView = (SimpleDraweeView) donateResultView.findViewById(R.id.donate_result_flag);
        draweeflagController = Fresco.newDraweeControllerBuilder()
                .setUri("asset:///comic_donate_flag.gif")
                .setAutoPlayAnimations(true)
                .build();
        draweeflagView.setController(draweeflagController);

    }



    /**
     * Requests the first page of 20 ranking entries, handled under WHAT_COMIC_FANS. It is called
     * again after a donation, and the field then points to the new thread.
     */
    private void getComicFansData() {
        String relUrl = Constants.ANDROID_URL_COMIC_DONATE + "donateRankList/108/" + comicId + "?page=1&pageSize=20";
        comicFansThread = new StringSyncThread(handler, relUrl, WHAT_COMIC_FANS);
        comicFansThread.execute();
    }

    /**
     * Fetches the user's balance and name for the donation popup; the response is handled under
     * WHAT_COMIC_ACCOUNT.
     */
    private void getComicAccountData() {
        String relUrl = Constants.ANDROID_URL_COMIC_DONATE + "object/108/donateType";
        comicAccountThread = new StringSyncThread(handler, relUrl, WHAT_COMIC_ACCOUNT);
        comicAccountThread.execute();
    }

    /**
     * Sends a POST whose body map carries the gift type (1 to 4 from the donate view) and the
     * count; the response is handled under WHAT_COMIC_DONATE.
     */
    private void getComicDonateData(int type, int count) {
        String relUrl = Constants.ANDROID_URL_COMIC_DONATE + "object/108/" + comicId + "/donate";
        Map<String,Object> map = new HashMap<>();
        map.put("type", type);
        map.put("inputCount", count);
        comicDonateThread = new StringSyncThread(handler, relUrl, WHAT_COMIC_DONATE, map);
        comicDonateThread.execute(EnumMethodType.POST);
    }

    /**
     * Hides the error view and shows loading before the request. clickRefresh also uses it to
     * retry.
     */
    private void getComicDetailData() {
        errorView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        comicDetailThread = new StringSyncThread(handler, getRelUrl(), WHAT_COMIC_DETAIL);
        comicDetailThread.execute();
    }

    /**
     * Requests the same URL for both like and unlike; the response's data.status tells which state
     * the comic is now in.
     */
    private void sendLikeData() {
        String relUrl = Constants.ANDROID_URL_COMIC + "cartoon/collect/action/" + comicId;
        comicLikeThread = new StringSyncThread(handler, relUrl, WHAT_COMIC_LIKE);
        comicLikeThread.execute();
    }

    /**
     * Detail endpoint for the current comicId, used by getComicDetailData.
     */
    @Override
    public String getRelUrl() {
        return Constants.ANDROID_URL_COMIC + "cartoon/" + comicId;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Once onDestory is set, late responses are dropped before any view is touched.
        if (onDestory) {
            return false;
        }
        String data = (String) msg.obj;
        JSONObject obj = JsonUtil.getJSONObject(data);
        JsonUtil.getString(obj, "code");
        JsonUtil.getString(obj, "message");
        // Loading is hidden for every response, including like, fans, account and donate.
        loadingView.setVisibility(View.INVISIBLE);

        switch (msg.what) {
            case WHAT_COMIC_DETAIL:
                // Status 1 means success. Any other value shows the error view, whose refresh
                // triggers clickRefresh.
                int status = JsonUtil.getInt(obj, "status");
                if (status == 1) {
                    JSONObject objData = JsonUtil.getJSONObject(obj, "data");
                    handleComicData(objData);
                } else {
                    errorView.setVisibility(View.VISIBLE);
                }

                break;
            case WHAT_COMIC_LIKE:
                // The outer status 1 gates the branch; the nested data.status then picks the
                // outcome, with 0 meaning the comic is now liked.
                if (1 == JsonUtil.getInt(obj, "status")) {
                JSONObject jslike = JsonUtil.getJSONObject(obj, "data");
                int likeStatus = JsonUtil.getInt(jslike, "status");
                if (likeStatus == 0) {
                    setBottomLikeBg(true);
                    // The "cartoon" object is stored locally with positionInShelf set to the
                    // current time in milliseconds. A "local_notify" broadcast with COMIC_SHOW_ADD
                    // and the bookId follows, sent only while the fragment is added so getActivity
                    // is non-null.
                    Comic book = ComicService.getComic(JsonUtil.getJSONObject(jslike,"cartoon"));
                    if (book != null) {
                        book.setPositionInShelf(Calendar.getInstance().getTimeInMillis());
                        LogUtil.logd("ComicDetailFragment---bookId", "" + book.getComicId());
                        ComicService.addOrUpdateBook(book);
                        Intent intent = new Intent("local_notify");
                        intent.putExtra("bookId", book.getComicId());
                        intent.putExtra("type", EnumLocalTType.COMIC_SHOW_ADD.getValue());
                        if (isAdded()) {
                            getActivity().sendBroadcast(intent);
                        }
                    }
                    Toast.makeText(getActivity(), "收藏成功", Toast.LENGTH_SHORT).show();
                } else {
                    // Unliking removes the local record by comicId and broadcasts
                    // RELOAD_COMIC_FROM_DB so listeners reload from the database.
                    setBottomLikeBg(false);
                    ComicService.delBook(comicId);
                    Intent intent = new Intent("local_notify");
                    intent.putExtra("type", EnumLocalTType.RELOAD_COMIC_FROM_DB.getValue());
                    if (isAdded()) {
                        getActivity().sendBroadcast(intent);
                    }
                    Toast.makeText(getActivity(), "取消收藏", Toast.LENGTH_SHORT).show();
                }
                }
                break;
            case WHAT_COMIC_FANS:
                // When the ranking array is non-empty, two rows are appended: a section header row
                // flagged "header" with its title, then one row flagged "fans" holding the whole
                // array. An empty or missing array adds nothing.
                Boolean result = JsonUtil.getBoolean(obj, "result");
                if (result) {
                    JSONArray drf = JsonUtil.getJSONArray(obj, "drf");
                    if (drf != null && drf.length() != 0) {
                        JSONObject objFans = new JSONObject();
                        JsonUtil.put(objFans, "name", "粉丝贡献榜");
                        JsonUtil.put(objFans, "header", true);
                        jsonList.add(objFans);
                        JSONObject objFans2 = new JSONObject();
                        JsonUtil.put(objFans2, "fans", true);
                        JsonUtil.put(objFans2, "fansList", drf);
                        jsonList.add(objFans2);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case WHAT_COMIC_ACCOUNT:
                Boolean account = JsonUtil.getBoolean(obj, "result");
                if (account) {
                    JSONObject objAccount = JsonUtil.getJSONObject(obj, "data");
                    if (objAccount != null) {
                        // The balance is scaled by 100 and truncated to int, e.g. 12.5 becomes
                        // 1250.
                        int balance = (int) (JsonUtil.getDouble(objAccount, "balance") * 100);
                        JSONObject vo = JsonUtil.getJSONObject(objAccount, "userVO");
                        String nickName = JsonUtil.getString(vo, "name");
                        donateView.setDonateAccount(nickName, balance);
                    }
                }
                break;
            case WHAT_COMIC_DONATE:
                // On success the overlay is shown and the fan rows are replaced. The loop removes
                // the "fans" row at i, then the header at i-1; this relies on the header having
                // been appended directly before it.
                Boolean comicDonate = JsonUtil.getBoolean(obj, "status");
                if (comicDonate) {
                    donateResultView.setVisibility(View.VISIBLE);

                    for (int i = 0; i < jsonList.size(); i++) {
                        if (JsonUtil.getBoolean(jsonList.get(i), "fans")) {
                            jsonList.remove(i);
                            jsonList.remove(i - 1);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // Requests the ranking again, so the refreshed rows are appended at the end of
                    // jsonList.
                    getComicFansData();

                } else {
                    // On failure the server's message is shown as a toast, and the overlay stays
                    // hidden.
                    Toast.makeText(getActivity(), JsonUtil.getString(obj, "message"), Toast.LENGTH_SHORT).show();
                }
                break;
        }
        // Every branch falls through to the base class's handleMessage, whose result is returned.
        return super.handleMessage(msg);
    }

    /**
     * Fills the header from the "carton" object and converts that object into the Comic used by
     * intents and sharing. A non-empty "chapterList" becomes one row flagged "chapter" holding the
     * whole array.
     */
    private void handleComicData(JSONObject objData) {
        JSONObject comic = JsonUtil.getJSONObject(objData, "carton");
        handleComicHeader(comic);
        this.comic = ComicService.getComic(comic);
        // Sharing is bound to the loaded comic here, so the share view gets its listener from this
        // code only after the detail response arrives.
        shareBookView.setListener(new ShareBookListener(getActivity(), this.comic, 0));
        JSONArray listchapter = JsonUtil.getJSONArray(objData, "chapterList");
        if (listchapter != null && listchapter.length() != 0) {
            JSONObject objchapter = new JSONObject();
            objchapter = new JSONObject();
            JsonUtil.put(objchapter, "chapter", true);
            JsonUtil.put(objchapter, "chapterList", listchapter);
            jsonList.add(objchapter);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Fills the header views from the comic JSON, sets the like icon from favoriteStatus, and
     * loads the cover with a blurred copy as background.
     */
    private void handleComicHeader(JSONObject book) {
        final TextView name = (TextView) comicHeader.findViewById(R.id.comic_name);
        TextView author = (TextView) comicHeader.findViewById(R.id.comic_author);
        TextView sort = (TextView) comicHeader.findViewById(R.id.comic_type);
        TextView dianjiNum = (TextView) comicHeader.findViewById(R.id.comic_click);
        TextView lastChapter = (TextView) comicHeader.findViewById(R.id.comic_chapter_last);
        final View dark_mask = comicHeader.findViewById(R.id.dark_mask);
        final ImageView cover = (ImageView) comicHeader.findViewById(R.id.comic_cover);
        final ImageView coverBg = (ImageView) comicHeader.findViewById(R.id.comic_cover_bg);
        ExpandableTextView book_intro = (ExpandableTextView) comicHeader.findViewById(R.id.expand_text_view_intro);

        String s_name = JsonUtil.getString(book, "name");
        String s_author = JsonUtil.getString(JsonUtil.getJSONObject(book, "user"), "name");
        String s_sort = JsonUtil.getString(book, "sortDesc");
        // The introduction is trimmed before display.
        String s_intro = JsonUtil.getString(book, "introduce").trim();
        String s_coverUrl = JsonUtil.getString(book, "icon");
        String s_lastChapter = JsonUtil.getString(JsonUtil.getJSONObject(book, "lastChapter"), "name");
        chapterId = JsonUtil.getInt(book, "lastReadChapterId");
        comicName = s_name;
        long dianji = JsonUtil.getLong(book, "readPV");
        String s_dianji = NumberUtils.getStringNumber(dianji);

        // A favoriteStatus of 0 counts as liked, the same convention as the like response.
        // onResume also sets the icon from the local store, so whichever runs later decides.
        setBottomLikeBg(JsonUtil.getInt(book, "favoriteStatus") == 0);

        name.setText(s_name);
        author.setText(s_author);
        book_intro.setText(s_intro);
        sort.setText(s_sort);
        dianjiNum.setText(s_dianji);
        // The prefix is two characters, so the colour span runs from index 2 to 2 plus the chapter
        // name's length; for a five-character name, characters 2 to 6 are blue and the prefix
        // keeps the default colour.
        SpannableString spanStr = new SpannableString("更至" + s_lastChapter);
        spanStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.comic_blue)), 2, s_lastChapter.length() + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        lastChapter.setText(spanStr);
        // The cover, blur and mask are loaded only when the application's showImage setting allows
        // it.
        if (ReaderApplication.getInstance().showImage()) {
            ImageLoader.getInstance().displayImage(s_coverUrl, cover, ImageLoaderOptUtils.getComicCoverOpt(),
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            try {
                                // The loaded bitmap is blurred with radius 50 and used as the
                                // header background, with the dark mask shown over it. An
                                // exception here is printed, and the header keeps its text
                                // content.
                                coverBg.setBackgroundDrawable(new BitmapDrawable(ImageUtil.doBlur(bitmap, 50, false)));
                                dark_mask.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_toolbar_back:
                getActivity().finish();
                break;
            case R.id.comic_read:
                Intent intent = new Intent(getActivity(), ComicReadActivity.class);
                intent.putExtra("comicId", comicId);
                intent.putExtra("comic", comic);
                // A local reading mark takes precedence and supplies both chapter and position.
                // Otherwise the server's lastReadChapterId is sent without a position.
                ComicMark comicMark = ComicMarkService.lastReadComicMark(comicId);
                if (comicMark != null) {
                    intent.putExtra("chapterId", comicMark.getChapterId());
                    intent.putExtra("position", comicMark.getPosition());
                } else {
                    intent.putExtra("chapterId", chapterId);
                }
                startActivity(intent);
                break;
            case R.id.comic_chapter_list:
                intent = new Intent(getActivity(), ComicChapterActivity.class);
                intent.putExtra("comicId", comicId);
                intent.putExtra("comic", comic);
                intent.putExtra("comicName", comicName);
                startActivity(intent);
                break;

            case R.id.donate_result_view:
                donateResultView.setVisibility(View.INVISIBLE);
                break;
            case R.id.detail_like_btn:
                // Without a login the user is sent to the login flow and the method returns, so no
                // like request is sent.
                if (!isLogin()) {
                    LemonToast.showToast(R.string.login_before_follow);
                    forceLogOutAndToLoginKeepBookMark();
                    return;
                }
                sendLikeData();
                break;
            case R.id.detail_donate_btn:
                if (!isLogin()) {
                    LemonToast.showToast("登录后才能打赏哦");
                    forceLogOutAndToLoginKeepBookMark();
                    return;
                }
                // Dims the window, requests account data and shows the popup; the account response
                // fills the popup once it arrives.
                backgroundAlpha(0.4f);
                getComicAccountData();
                showDonateView(true);
                break;
            case R.id.btn_share_cancel:
                if (sharePopupWindow != null && sharePopupWindow.isShowing()) {
                    sharePopupWindow.dismiss();
                }
                break;
            case R.id.detail_share_btn:
                // The popup is anchored to the decor view, so it shows only while the fragment has
                // an activity.
                if (getActivity() != null) {
                    sharePopupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                }
                break;
        }
    }

    /**
     * Showing anchors the popup to the bottom of the decor view when an activity exists. Hiding
     * dismisses it only if it is showing, which triggers the dismiss listener that restores alpha.
     */
    private void showDonateView(boolean show) {
        if (show) {
            if (getActivity() != null) {
                donatePopupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            }
        } else {
            if (donatePopupWindow != null && donatePopupWindow.isShowing()) {
                donatePopupWindow.dismiss();
            }
        }
    }

    /**
     * Sets the activity window's alpha with FLAG_DIM_BEHIND: 0.4 while the donate popup is open, 1
     * to restore.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(lp);
    }

    @Override
    public void clickRefresh() {
        getComicDetailData();
    }

    @Override
    public void onResume() {
        super.onResume();
        Comic book = ComicService.getComic(comicId);
        if (book != null) {
            setBottomLikeBg(true);
        } else {
            setBottomLikeBg(false);
        }
    }

    /**
     * True selects comic_detail_like, false selects comic_detail_like2.
     */
    private void setBottomLikeBg(boolean like) {
        likeBtn.setImageResource(like ? R.drawable.comic_detail_like : R.drawable.comic_detail_like2);
    }



    @Override
    public void OnChapterItemClick(int chapterId) {
        Intent intent = new Intent(getActivity(), ComicReadActivity.class);
        intent.putExtra("comicId", comicId);
        intent.putExtra("comic", comic);
        intent.putExtra("chapterId", chapterId);
        startActivity(intent);
    }

    @Override
    public void OnRecomComicItemClick() {

    }

    @Override
    public void OnChapterMoreClick() {
        Intent intent = new Intent(getActivity(), ComicChapterActivity.class);
        intent.putExtra("comicId", comicId);
        intent.putExtra("comic", comic);
        intent.putExtra("comicName", comicName);
        startActivity(intent);
    }

    @Override
    public void OnFansMoreClick() {
        Intent intent = new Intent(getActivity(), ComicDonateActivity.class);
        intent.putExtra("comicId", comicId);
        startActivity(intent);
    }

    @Override
    public void comicDonate(int type, int count) {
        showDonateView(false);
        switch (type) {
            case 1:
                donateResultImg.setBackgroundResource(R.drawable.comic_donate_fish_b);
                break;
            case 2:
                donateResultImg.setBackgroundResource(R.drawable.comic_donate_crap_b);
                break;
            case 3:
                donateResultImg.setBackgroundResource(R.drawable.comic_donate_whale_b);
                break;
            case 4:
                donateResultImg.setBackgroundResource(R.drawable.comic_donate_seafood_b);
                break;
        }
        getComicDonateData(type,count);

    }

    @Override
    public void comicGoCharge() {
        showDonateView(false);
        startActivity(new Intent(getActivity(), MoneyActivity.class));
    }



}
