/*
 * Fragment showing the feedback conversation, with a text and emoticon input for sending new
 * feedback. onCreateView builds the list over jsonList with FeedbackAdapter and sets up the input
 * menu, the avatar and the emoticon groups. onActivityCreated then calls clickRefresh to request
 * the list from "/feedback". The list request and the send request both deliver a JSON string to
 * handleMessage through the shared handler, tagged by what. There, a not-logged-in code sends the
 * user to login, and a success either replaces the list or appends the sent item before scrolling
 * to the end. A result of 1 back from login reloads the list.
 */
package com.solviro.reader.activity.setting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.BaseNetListFragment;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumEmoticon;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.dic.EnumSiteType;
import com.solviro.reader.model.domain.EmoticonGroup;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.mvp.widget.LemonToast;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.widget.ErrorView;
import com.solviro.reader.widget.emoticon.EmoticonInputMenu;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackListFrame extends BaseNetListFragment implements EmoticonInputMenu.OnInputMenuListener {

    /**
     * Passed to the login screen and matched in onActivityResult to reload the list after login.
     */
    private static final int REQUEST_CODE_LOGIN_FEEDBACK = 340; // 登陆界面的请求码

    /**
     * Page size sent in the query string; clickRefresh always asks for the page after id 0, so
     * only that page is loaded.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Message what codes that tell handleMessage which request a response belongs to, since both
     * requests post to the same handler.
     */
    private static final int WHAT_FEEDBACK_LIST = 1;
    private static final int WHAT_FEEDBACK_ADD = 2;

    private EmoticonInputMenu inputMenu;
    private ListView listView;
    /**
     * The send request's thread, kept apart from the base class's syncThread used for the list;
     * onDestroy cancels it.
     */
    private StringSyncThread addSyncThread;
    /**
     * Created in performSend and dismissed by handleMessage on the next response of either kind.
     */
    private ProgressDialog pd;
    private ImageView imageView_header;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_feedback, container, false);
        listView = (ListView) rootView.findViewById(R.id.listView_feedback);
        // handleMessage edits this list and then calls notifyDataSetChanged on the adapter built
        // from it.
        jsonList = new ArrayList<JSONObject>();
        listAdapter = new FeedbackAdapter(getActivity(), jsonList);
        listView.setAdapter(listAdapter);

        inputMenu = (EmoticonInputMenu) rootView.findViewById(R.id.emoticon_input_menu);
        inputMenu.setHint(R.string.feedback_say_hint);
        // Two characters is also the minimum that performSend checks before sending.
        inputMenu.setMinInputLimit(2);
        inputMenu.setOnInputMenuListener(this);
        inputMenu.bindToContent(listView);

        imageView_header = inputMenu.getHeaderView();
        if (imageView_header != null) {
            // The "@!us" token is removed from the prefixed URL before loading; when no icon is
            // stored, the bundled head_pic is shown instead.
            String iconUrl = ConfigService.getStringValue("userIcon");
            if (StringUtil.strNotNull(iconUrl)){
                iconUrl = Constants.IMG_SERVER_DOMAIN + iconUrl;
            }
            if (StringUtil.strNotNull(iconUrl)){
                iconUrl = iconUrl.replace("@!us", "");
            }
            if (StringUtil.strNotNull(iconUrl)){
                ImageLoader.getInstance().displayImage(iconUrl, imageView_header, ImageLoaderOptUtils.getHeaderOpt());
            }else {
                imageView_header.setImageResource(R.drawable.head_pic);
            }
        }

        errorView = (ErrorView) rootView.findViewById(R.id.error_view);
        errorView.setListener(this);
        setLoadingView(rootView);

        // 表情面板
        List<EmoticonGroup> emoticonGroups = new ArrayList<>();
        EmoticonGroup emoticonGroup0 = new EmoticonGroup(R.drawable.smile, EnumEmoticon.getEmotionGroup_0());
        emoticonGroups.add(emoticonGroup0);
        // Every build gets the first emoticon group; only SN_DREAM adds a second group of BIG
        // emoticons.
        if (Constants.SITE_TYPE == EnumSiteType.SN_DREAM) { // 追梦有大表情
            EmoticonGroup emoticonGroup1 = new EmoticonGroup(R.drawable.sn_yjns, EnumEmoticon.getEmotionGroup_1());
            emoticonGroup1.setType(EnumEmoticon.EmoticonType.BIG);
            emoticonGroups.add(emoticonGroup1);
        }
        inputMenu.init(getActivity(), emoticonGroups);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs here, after onCreateView has created the views that handleMessage
        // updates.
        clickRefresh();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelThread(addSyncThread);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public String getRelUrl() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_LOGIN_FEEDBACK:
                // Only result code 1 reloads the list; any other code leaves it unchanged.
                if (resultCode == 1) {
                    clickRefresh();
                }
                break;
        }
    }

    @Override
    public void clickRefresh() {
        // The loading view shown here is hidden again by handleMessage when any response arrives.
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.INVISIBLE);
        int lastFeedbackId = 0;
        loadDateFromNet(lastFeedbackId);
    }

    private void loadDateFromNet(int lastFeedbackId) {
        // With lastFeedbackId 0 this builds "/feedback?size=20&lastFeedbackId=0".
        StringBuilder relUrl = new StringBuilder("/feedback");
        relUrl.append("?");
        relUrl.append("size=");
        relUrl.append(PAGE_SIZE);
        relUrl.append("&");
        relUrl.append("lastFeedbackId=");
        relUrl.append(lastFeedbackId);

        // The response string comes back as msg.obj with what set to WHAT_FEEDBACK_LIST.
        syncThread = new StringSyncThread(handler,  relUrl.toString(), WHAT_FEEDBACK_LIST);
        syncThread.execute();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // When the base class's onDestory flag is set, the response is ignored and false is
        // returned without touching any views.
        if (!onDestory) {
            if (loadingView != null) {
                loadingView.setVisibility(View.INVISIBLE);
            }
            if (pd != null) {
                pd.dismiss();
            }
            String jsonStr = (String) msg.obj;
            JSONObject jsonObject = JsonUtil.getJSONObject(jsonStr);
            // A response that does not parse as a JSON object only shows the network failure
            // toast; the list and its scroll position stay unchanged.
            if (jsonObject == null) {
                LemonToast.showToast(R.string.network_fail);
                return false;
            } else {
                String code = JsonUtil.getString(jsonObject, "code");
                // The "ac-62" code is checked before what, so either request can send the user to
                // login with REQUEST_CODE_LOGIN_FEEDBACK.
                if ("ac-62".equals(code)) {
                    LemonToast.showToast(R.string.login_before_feedback);
                    forceLogOutAndToLoginKeepBookMark(REQUEST_CODE_LOGIN_FEEDBACK);
                    return false;
                }

                switch (msg.what) {
                    case WHAT_FEEDBACK_LIST: {
                        boolean result = JsonUtil.getBoolean(jsonObject, "result");
                        if (result) {
                            listView.setVisibility(View.VISIBLE);
                            errorView.setVisibility(View.INVISIBLE);
                            JSONArray array = JsonUtil.getJSONArray(jsonObject, "data");
                            if (array != null) {
                                // Entries of "data" that are not objects are skipped. Rows
                                // replace the existing ones.
                                jsonList.clear();
                                for (int i = 0, size = array.length(); i < size; i++) {
                                    try {
                                        if (array.optJSONObject(i) != null) {
                                            jsonList.add(array.optJSONObject(i));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                listAdapter.notifyDataSetChanged();
                            } else {
                                // A successful result without a "data" array returns early, with
                                // no list change and no scrolling.
                                return false;
                            }
                        } else {
                            // A failed list result hides the list and shows the error view in its
                            // place.
                            listView.setVisibility(View.INVISIBLE);
                            errorView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                    case WHAT_FEEDBACK_ADD:
                        boolean result = JsonUtil.getBoolean(jsonObject, "result");
                        // A successful send clears the input and appends the returned item to the
                        // end of the list without reloading, so that item needs the "send",
                        // "content" and "time" fields the adapter reads.
                        if (result) {
                            inputMenu.clearText();
                            JSONObject sentFeedback = JsonUtil.getJSONObject(jsonObject, "data");
                            if (sentFeedback != null) {
                                jsonList.add(sentFeedback);
                                listAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // isAdded guards against showing a toast when the fragment is no
                            // longer attached and getActivity() would be null.
                            if (isAdded()){
                                Toast.makeText(getActivity(), R.string.send_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    default:
                        break;
                }
                // After any handled response the list scrolls to its newest, bottom row; for
                // example, with 5 rows it selects position 4.
                int count = listAdapter.getCount();
                if (count > 0){
                    listView.setSelection(count - 1);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void clickSendButton(String text) {
        // Called by the input menu when its send button is pressed.
        performSend(text);
    }

    private void performSend(String text) {
        // The network check comes first, then the text must pass strNotNull and be at least 2
        // characters long; "remark" carries the handset info from ReaderApplication.
        if (ReaderApplication.getInstance().isNetworkConnected()) {
            if (StringUtil.strNotNull(text) && text.length()>=2) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("content", text);
                params.put("remark", ReaderApplication.getInstance().getHandSetInfo());
                addSyncThread = new StringSyncThread(handler, "/feedback", WHAT_FEEDBACK_ADD, params);
                // The request is sent as a POST, and the progress dialog shown next is cancelable;
                // handleMessage dismisses it.
                addSyncThread.execute(EnumMethodType.POST);
                pd = ProgressDialog.show(getActivity(), "提示", "正在发送", true, true);
            } else {
                if (isAdded()){
                    Toast.makeText(getActivity(), R.string.please_2_words, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            if (isAdded()){
                Toast.makeText(getActivity(), R.string.network_check_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 拦截返回键，处理表情面板隐藏
     *
     * @return true : 消费事件， false 不处理
     */
    public boolean interceptBackPress() {
        // Delegates to the input menu; before onCreateView has run, inputMenu is null and back is
        // not consumed.
        if (inputMenu != null) {
            return inputMenu.interceptBackPress();
        }
        return false;
    }
}
