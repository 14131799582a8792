/*
 * Shows a screen where a user picks one of six donation kinds from header icons, sets a count and
 * a message, and sends a reward for a book, above a paged list of earlier donations. onCreate
 * binds views, builds the adapter and its header, then starts background requests for the balance
 * and the first list page. Each request is a StringSyncThread whose JSON reply comes back, tagged
 * with a what code, to handleMessage, which updates the balance, the list or the donate result.
 * The fields type, dType, money and page are shared state: icon clicks change type and dType, the
 * balance reply sets money, and each successful list reply advances page.
 */
package com.solviro.reader.activity.donate;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.activity.setting.MoneyActivity;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumDonateType;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.mvp.widget.LemonToast;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.view.BallLoadingView;
import com.solviro.reader.widget.ErrorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RewardActivity extends BaseFragmentActivity implements View.OnClickListener, ErrorView.IErrorViewListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * What codes tagging each background request so handleMessage can tell the replies apart:
     * balance, donation list and donate, one each.
     */
    private static final int WHAT_GET_CONTENT = 1;
    private static final int WHAT_BOOK_DONATE_LIST = 3;
    private static final int WHAT_BOOK_PENG_CHAHNG = 4;

    /**
     * Currently chosen donation type code; starts at 1 and is replaced by the first icon's tag in
     * initHeaderView when no enum matches 1.
     */
    private int type = 1;
    /**
     * iconList and selectList are filled in the same order, so index i in both refers to the same
     * option; setSelection relies on this pairing.
     */
    private List<ImageView> iconList = new ArrayList<>();
    private List<ImageView> selectList = new ArrayList<>();

    private EnumDonateType dType;

    TextView titleName;
    TextView titleNotice;

    TextView tvMoney;
    TextView tvBalance;

    TextView tvAdd;
    TextView tvCut;
    EditText etNumber;
    EditText etContent;
    TextView btnSure;
    TextView tvAmple;
    TextView tvNone;
    private Unbinder unbinder;

    /**
     * Balance from the latest balance reply; it stays 0 until one arrives, so before that every
     * positive cost counts as more than the balance.
     */
    private int money;
    private DonateDialog donateDialog;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    MoreActAdapter adapter;
    @BindView(R.id.sr_layout)
    SwipeRefreshLayout srLayout;
    private DonateDialogView donateViewDialog;

    private StringSyncThread pengchangSyncThread;

    private int firstType;

    /**
     * Backing list handed to the adapter; pages are appended here and onRefresh clears it, and the
     * adapter learns of changes through notifyDataSetChanged.
     */
    List<MoreActBean.DataBean.ListBean> mList = new ArrayList<>();

    /**
     * Next page to request, starting at 1; it is advanced only after a successful list reply
     * reports more pages.
     */
    private int page = 1;
    private final static int PAGE_SIZE = 10;

    private int bookId;
    /**
     * Type codes parsed from the icon tags, in icon order, used to map a type back to its icon
     * index.
     */
    private List<Integer> typeList = new ArrayList<>();

    @BindView(R.id.error_view)
    ErrorView errorView;
    View headerView;
    @BindView(R.id.loading_view)
    BallLoadingView loadingView;
    private StringSyncThread syncThreadList;

    /**
     * Handles every reply posted by the background threads. The JSON is parsed before the empty
     * check; a non-empty reply is dispatched by what, while an empty reply counts as a network
     * failure for the donate and list requests only. Every path ends by returning the base
     * handler's result.
     */
    @Override
    public boolean handleMessage(Message msg) {
        String json = (String) msg.obj;
        JSONObject rs = JsonUtil.getJSONObject(json);
        String message = JsonUtil.getString(rs, "message");
        String code = JsonUtil.getString(rs, "code");
        if (!TextUtils.isEmpty(json)) {
            switch (msg.what) {
                case WHAT_GET_CONTENT:
                    if (JsonUtil.getBoolean(rs, "result")) {
                        money = JsonUtil.getInt(rs, "money");
                        // The cost is read back from tvMoney so the warning matches what the user
                        // sees; for example a balance of 50 against a shown cost of 60 makes
                        // tvAmple visible.
                        int payMoney = Integer.valueOf(tvMoney.getText().toString().trim());
                        if (money < payMoney) {
                            tvAmple.setVisibility(View.VISIBLE);
                        } else {
                            tvAmple.setVisibility(View.INVISIBLE);
                        }
                        tvBalance.setText(String.valueOf(money));
                    }
                    break;
                case WHAT_BOOK_PENG_CHAHNG:
                    // On success, clickRefresh reloads the list from page 1 and refetches the
                    // balance, so the new donation and the lower balance appear.
                    if (JsonUtil.getBoolean(rs, "result")) {
                        LemonToast.showToast("打赏成功");
                        clickRefresh();
                    } else {
                        LemonToast.showToast(message);
                        // 余额不足，去充值
                        if ("pay-1".equals(code)) {
                            startActivity(new Intent(this, MoneyActivity.class));
                        }
                    }
                    break;
                case WHAT_BOOK_DONATE_LIST:
                    // Any list reply ends the first-load or refresh state, so the error and
                    // loading views are hidden before the result is examined.
                    errorView.setVisibility(View.INVISIBLE);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (JsonUtil.getBoolean(rs, "result")) {
                        MoreActBean beanBack = JsonUtil.JsonToBean(json, MoreActBean.class);
                        srLayout.setEnabled(true);
                        srLayout.setRefreshing(false);
                        //第一次加载，显示空list布局
                        if (adapter.getData().size() == 0
                                && (beanBack.getData().getList() == null || beanBack.getData().getList().size() == 0)) {
                            // tvNone sits in the header, so the empty message shows while the
                            // donate form stays usable; the early return skips the paging steps.
                            tvNone.setVisibility(View.VISIBLE);
                            return super.handleMessage(msg);
                        }
                        tvNone.setVisibility(View.GONE);
                        // Appended rather than replaced: a refresh empties mList beforehand in
                        // onRefresh, so the same path serves page 1 and later pages.
                        mList.addAll(beanBack.getData().getList());
                        adapter.notifyDataSetChanged();
                        // Example: with pageCount 3, the replies for pages 1 and 2 call
                        // loadMoreComplete and move page to 2 and then 3; the page 3 reply calls
                        // loadMoreEnd, so the adapter stops asking for more.
                        if (page < beanBack.getData().getPageCount()) {
                            adapter.loadMoreComplete();
                            page++;
                        } else adapter.loadMoreEnd();
                    } else {
                        // A failed list reply re-enables pull-to-refresh; with nothing loaded yet
                        // the full error view shows, otherwise the adapter shows its load-more
                        // failure footer.
                        adapter.loadMoreComplete();
                        srLayout.setEnabled(true);
                        srLayout.setRefreshing(false);
                        if (adapter.getData().size() == 0) {
                            //第一次也显示网络异常哦
                            errorView.setVisibility(View.VISIBLE);
                        } else {
                            adapter.loadMoreFail();
                        }
                    }
                    break;
            }
        } else if (msg.what == WHAT_BOOK_PENG_CHAHNG) {
            LemonToast.showToast("网络异常");
        } else if (msg.what == WHAT_BOOK_DONATE_LIST) {
            loadingView.setVisibility(View.INVISIBLE);
            adapter.loadMoreComplete();
            srLayout.setEnabled(true);
            srLayout.setRefreshing(false);
            if (adapter.getData().size() == 0) {
                //第一次也显示网络异常哦
                errorView.setVisibility(View.VISIBLE);
            } else {
                adapter.loadMoreFail();
            }
        }
        return super.handleMessage(msg);
    }

    /**
     * Order matters: views are bound before initView reads bookId from the intent, initAdapter
     * builds the header that the replies later update, and only then does initLogic start the
     * requests.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setStatusBar(true);
        setContentView(R.layout.activity_reward);
        unbinder = ButterKnife.bind(this);
        initView();
        initAdapter();
        initLogic();
    }

    /**
     * The balance is fetched only when logged in; the list is always requested, and the loading
     * view stays visible until a list reply hides it.
     */
    private void initLogic() {
        if (isLogin()) {
            getMoney();
        }

        getListData();

        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Cancels any earlier balance request before starting a new one; handleMessage reads the
     * balance from the money key of the reply.
     */
    private void getMoney() {
        cancelThread(syncThread);
        syncThread = new StringSyncThread(handler, "/donate/types", WHAT_GET_CONTENT);
        syncThread.execute();
    }

    /**
     * Requests the current page of this book's donation list, PAGE_SIZE entries at a time; for
     * example bookId 12 on page 2 gives /donate/list/12?pageSize=10&page=2.
     */
    private void getListData() {
        cancelThread(syncThreadList);
        syncThreadList = new StringSyncThread(handler, "/donate/list/" + bookId + "?pageSize=" + PAGE_SIZE + "&page=" + page, WHAT_BOOK_DONATE_LIST);
        syncThreadList.execute();
    }

    /**
     * Posts the chosen type, count and message for the book, cancelling any earlier donate request
     * first. Both the header's confirm button and the dialog opened from a list row send through
     * here.
     */
    private void sendReward(int type, int number, String content) {
        cancelThread(pengchangSyncThread);
        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        map.put("inputCount", number);
        map.put("content", content);
        pengchangSyncThread = new StringSyncThread(handler, "/donate/add/book/" + bookId, WHAT_BOOK_PENG_CHAHNG, map);
        pengchangSyncThread.execute(EnumMethodType.POST);
    }

    /**
     * 初始化RecyclerView
     */
    private void initAdapter() {
        adapter = new MoreActAdapter(mList);
        rvList.setLayoutManager(new GridLayoutManager(this, 1));
        srLayout.setOnRefreshListener(this);
        srLayout.setColorSchemeResources(android.R.color.holo_purple, android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // This replaces the grid manager set above, so the linear manager is the one in effect.
        rvList.setLayoutManager(new LinearLayoutManager(this));
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Pull-to-refresh stays disabled while the next page loads; each list reply path
                // in handleMessage turns it back on.
                srLayout.setEnabled(false);
                getListData();
            }
        }, rvList);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
                // Tapping a donation row opens a detail dialog for that entry; its donate action
                // passes the entry's type on to openDonateDialog.
                final DonateDialogView donateViewDialog = new DonateDialogView(RewardActivity.this, R.style.setting_dialog);
                donateViewDialog.setListener(new DonateDialogView.IDonateDialogViewListener() {
                    @Override
                    public void close() {
                        donateViewDialog.dismiss();
                    }

                    @Override
                    public void goDonate() {
                        MoreActBean.DataBean.ListBean data = donateViewDialog.getBean();
                        int type = data.getType();
                        openDonateDialog(type, donateViewDialog);
                    }
                });
                donateViewDialog.setBean(mList.get(position));
                donateViewDialog.show();
            }
        });
        initHeaderView();
        rvList.setAdapter(adapter);
    }

    /**
     * 初始化打赏header
     */
    private void initHeaderView() {
        // Builds the donate form as an adapter header so it scrolls with the list. Icons and
        // selection marks are looked up in matching order, and each icon's tag holds its type
        // code.
        headerView = getLayoutInflater().inflate(R.layout.activity_more_donate_header_reward, (ViewGroup) rvList.getParent(), false);
        adapter.addHeaderView(headerView);

        iconList.add((ImageView) headerView.findViewById(R.id.imageView_donate_1));
        iconList.add((ImageView) headerView.findViewById(R.id.imageView_donate_2));
        iconList.add((ImageView) headerView.findViewById(R.id.imageView_donate_3));
        iconList.add((ImageView) headerView.findViewById(R.id.imageView_donate_4));
        iconList.add((ImageView) headerView.findViewById(R.id.imageView_donate_5));
        iconList.add((ImageView) headerView.findViewById(R.id.imageView_donate_6));

        selectList.add((ImageView) headerView.findViewById(R.id.imageView_select_1));
        selectList.add((ImageView) headerView.findViewById(R.id.imageView_select_2));
        selectList.add((ImageView) headerView.findViewById(R.id.imageView_select_3));
        selectList.add((ImageView) headerView.findViewById(R.id.imageView_select_4));
        selectList.add((ImageView) headerView.findViewById(R.id.imageView_select_5));
        selectList.add((ImageView) headerView.findViewById(R.id.imageView_select_6));

        titleName = (TextView) headerView.findViewById(R.id.donate_name);
        titleNotice = (TextView) headerView.findViewById(R.id.donate_notice);

        tvMoney = (TextView) headerView.findViewById(R.id.tv_money);
        tvBalance = (TextView) headerView.findViewById(R.id.tv_balance);
        tvAdd = (TextView) headerView.findViewById(R.id.tv_add);
        tvCut = (TextView) headerView.findViewById(R.id.tv_cut);
        etNumber = (EditText) headerView.findViewById(R.id.et_number);
        etContent = (EditText) headerView.findViewById(R.id.content);
        btnSure = (TextView) headerView.findViewById(R.id.do_donate);
        tvAmple = (TextView) headerView.findViewById(R.id.tv_ample);
        tvNone = (TextView) headerView.findViewById(R.id.tv_none);

        tvAdd.setOnClickListener(this);
        tvCut.setOnClickListener(this);
        btnSure.setOnClickListener(this);

        // The first icon's tag is the fallback type when type 1 has no enum; if that fails too,
        // the header is left without a selection, listeners or count watcher.
        String firstTag = iconList.get(0).getTag().toString().trim();
        firstType = StringUtil.str2Int(firstTag);

        dType = EnumDonateType.getEnum(type);
        if (dType == null) {
            dType = EnumDonateType.getEnum(firstType);
            type = firstType;
            if (dType == null) {
                return;
            }
        }
        ImageView imgView = (ImageView) headerView.findViewById(R.id.img);
        if (imgView != null) {
            imgView.setImageResource(dType.getLargeResId());
        }

        // Each icon click selects that icon, switches type and dType, refreshes the title, price
        // note, default message and cost, then hides the keyboard and rechecks the balance.
        for (int i = 0; i < iconList.size(); i++) {
            final int selectIndex = i;
            if (iconList.get(i) != null) {
                final String tagStr = iconList.get(i).getTag().toString().trim();
                int tmpType = StringUtil.str2Int(tagStr);
                typeList.add(tmpType);
                iconList.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setSelection(selectIndex);
                        String str = (String) v.getTag();
                        type = StringUtil.str2Int(str);
                        dType = EnumDonateType.getEnum(type);
                        if (dType != null) {
                            titleName.setText(dType.getClazz());
                            etContent.setText(dType.getDesc());
                            titleNotice.setText("(" + dType.getPrice() + "柠檬币/" + dType.getUnit() + ")");
                            // Cost is unit price times the current count; for example price 5 with
                            // count 3 shows 15.
                            tvMoney.setText("" + dType.getPrice() * Integer.valueOf(etNumber.getText().toString().trim()));
                            etContent.clearFocus();
                            etNumber.clearFocus();
                            hideKeybord();
                            checkAmple();
                        }
                    }
                });
            }
        }
        // Initial state: the icon matching type is marked (index 0 if none matches), the count
        // starts at 1 and the cost at one unit's price.
        int selectIndex = getSelectionFromType(type);
        setSelection(selectIndex);
        titleName.setText(dType.getClazz());
        titleNotice.setText("(" + dType.getPrice() + "柠檬币/" + dType.getUnit() + ")");
        tvMoney.setText(String.valueOf(dType.getPrice()));
        etNumber.setText("1");
        etNumber.setSelection(etNumber.getText().toString().length());
        headerView.findViewById(R.id.do_donate).setOnClickListener(this);
        etNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the count field resets it to 1, which fires this watcher again with a
                // non-empty value; after that the cursor moves to the end and the cost and balance
                // check are recomputed.
                if (TextUtils.isEmpty(etNumber.getText().toString().trim())) {
                    etNumber.setText("1");
                    etNumber.setSelection(etNumber.getText().toString().length());
                }
                etNumber.setSelection(etNumber.getText().toString().length());
                tvMoney.setText(String.valueOf(dType.getPrice() * Integer.valueOf(etNumber.getText().toString().trim())));
                checkAmple();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etContent.setText(dType.getDesc());
    }

    /**
     * 设置选中状态
     */
    private void setSelection(int index) {
        //恢复初始状态
        for (int i = 0; i < iconList.size(); i++) {
            iconList.get(i).setAlpha(0.5f);
        }
        for (int i = 0; i < selectList.size(); i++) {
            selectList.get(i).setVisibility(View.INVISIBLE);
        }
        iconList.get(index).setAlpha(1f);
        selectList.get(index).setVisibility(View.VISIBLE);
    }

    /**
     * 获取选中下标
     */
    private int getSelectionFromType(int type) {
        int i;
        for (i = 0; i < typeList.size(); i++) {
            if (typeList.get(i) == type) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Reads bookId (0 when absent) and the title from the intent, falling back to a default title
     * when it is empty; bookId is used by every later request.
     */
    private void initView() {
        View rootView = findViewById(R.id.root);
        View toolBar = findViewById(R.id.toolbar);
        errorView = (ErrorView) findViewById(R.id.error_view);
        errorView.setListener(this);
        bookId = getIntent().getIntExtra("bookId", 0);
        String title = getIntent().getStringExtra("title");
        if (StringUtil.strIsNull(title)) {
            title = "我要打赏";
        }
        setToolBarHeight(rootView, toolBar, title);

        setLoadingView(rootView);
    }

    /**
     * Plus and minus step the count by one without going below 1 (minus at 1 stays 1), then
     * recompute the cost as price times count and recheck the balance; the confirm button sends
     * the reward only after judge passes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add:
                int number = Integer.valueOf(etNumber.getText().toString().trim()) + 1;
                etNumber.setText(String.valueOf(number));
                etNumber.setSelection(etNumber.getText().toString().length());
                tvMoney.setText(String.valueOf(dType.getPrice() * Integer.valueOf(etNumber.getText().toString().trim())));
                checkAmple();
                break;
            case R.id.tv_cut:
                int number1 = Integer.valueOf(etNumber.getText().toString().trim());
                if (number1 <= 1) {
                    etNumber.setText("1");
                } else {
                    etNumber.setText(String.valueOf(--number1));
                }
                etNumber.setSelection(etNumber.getText().toString().length());
                tvMoney.setText(String.valueOf(dType.getPrice() * Integer.valueOf(etNumber.getText().toString().trim())));
                checkAmple();
                break;
            case R.id.do_donate:
                if (judge()) {
                    sendReward(dType.getValue(), Integer.valueOf(etNumber.getText().toString().trim()), etContent.getText().toString());
                }
                break;
        }
    }


    /**
     * Checks in order: login (otherwise the user is sent to log in), a positive count parsed with
     * str2Int0, then a non-empty message; shows a toast for the first failure and returns true
     * only when every check passes.
     */
    private boolean judge() {
        //判断是否登录
        boolean go = false;
        if (!isLogin()) {
            LemonToast.showToast("请您先登录");
            forceLogOutAndToLoginKeepBookMark();
        } else {
            String text = etNumber.getText().toString().trim();
            int count = StringUtil.str2Int0(text);
            if (count <= 0) {
                LemonToast.showToast("请输入正确的数量");
            } else {
                String content = etContent.getText().toString();
                if (StringUtil.strIsNull(content)) {
                    LemonToast.showToast("请输入内容");
                } else {
                    go = true;
                }
            }
        }
        return go;
    }

    /**
     * Shows the loading view and reloads the list and balance; also called after a successful
     * donation.
     */
    @Override
    public void clickRefresh() {
        loadingView.setVisibility(View.VISIBLE);
        onRefresh();
    }

    /**
     * Resets to page 1 with an empty list before requesting, so the list reply rebuilds it from
     * scratch; the balance is refetched as well.
     */
    @Override
    public void onRefresh() {
        mList.clear();
        page = 1;
        getListData();
        getMoney();
    }

    /**
     * Shows the warning when the balance is below the displayed cost; when logged out it does
     * nothing and the warning keeps its last state.
     */
    private void checkAmple() {
        if (isLogin()) {
            if (money < Integer.valueOf(tvMoney.getText().toString().trim())) {
                tvAmple.setVisibility(View.VISIBLE);
            } else {
                tvAmple.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 打开打赏弹窗
     */
    public void openDonateDialog(int type, Dialog dialog) {
        if (!isLogin()) {
            LemonToast.showToast("请您先登录");
            forceLogOutAndToLoginKeepBookMark();
        } else {
            dialog.dismiss();
            final DonateDialog donateDialog = new DonateDialog(this, R.style.setting_dialog);
            donateDialog.setListener(new DonateDialog.IDonateDialogListener() {
                @Override
                public void doDonate(int type, int number, String content) {
                    donateDialog.dismiss();
                    sendReward(type, number, content);
                }

                @Override
                public void goPay() {
                }
            });
            donateDialog.setType(type > 0 ? type : 0);
            donateDialog.setMoney(money);
            donateDialog.show();
        }
    }

    /**
     * Releases the ButterKnife binding made in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }
}
