/*
 * Shows an advertising shelf page fetched from a site-specific relative URL. When the reply
 * arrives in handleMessage, the JSON "data" array goes to a BaseGenerateLayout, which builds the
 * page into the ListView, and the error view is shown when "result" is not true. onCreateView must
 * run before any reply is handled, since it assigns listView, the loading view and errorView. The
 * layout generator is created lazily or on each resume.
 */
package com.solviro.reader.activity.home.topAdvertise;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solviro.reader.R;
import com.solviro.reader.activity.BaseNetListFragment;
import com.solviro.reader.activity.home.BaseGenerateLayout;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.widget.ErrorView;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopAdvertiseFragment extends BaseNetListFragment{
    public BaseGenerateLayout gl;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replaces any earlier generator on every resume. getGenerateLayout still applies the
        // default layout id to this instance before use.
        gl = new BaseGenerateLayout(getActivity().getApplicationContext(),this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_advertise, null);
        listView = (ListView) view.findViewById(R.id.root);
        setLoadingView(view);
        errorView = (ErrorView) view.findViewById(R.id.error_view);
        if (errorView != null) {
            errorView.setListener(this);
        }
        // Set after the views are bound, so it applies to loads made once the view exists.
        showLoadingWhileLoading = false;
        return view;
    }

    @Override
    public String getRelUrl() {
        String relUrl;
        // Each SITE_TYPE selects its own shelf key. Any site type not listed falls back to the
        // LEMON key.
        switch (Constants.SITE_TYPE) {
            case LEMON:
                relUrl = "/recommend/shelfs?shelfs=APP_TOP_ADVERTISE_SOLVIRO";
                break;
            case RUO_CHU:
                relUrl = "/recommend/shelfs?shelfs=APP_TOP_ADVERTISE_RUOCHU";
                break;
            case RUO_XIA:
                relUrl = "/recommend/shelfs?shelfs=APP_TOP_ADVERTISE_RUOXIA";
                break;
            default:
                relUrl = "/recommend/shelfs?shelfs=APP_TOP_ADVERTISE_SOLVIRO";
                break;
        }
        return relUrl;
    }


    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;
        // Replies arriving after the fragment is destroyed are ignored and reported as unhandled.
        if (!onDestory) {
            loadingView.setVisibility(View.INVISIBLE);
            // msg.obj is expected to be the raw JSON response string.
            String HomeTopadvertise = (String) msg.obj;
            JSONObject data =  JsonUtil.getJSONObject(HomeTopadvertise);
            LogUtil.logd("recommend",HomeTopadvertise);
            // The flag stays true unless "result" is true, so unparseable JSON or a false result
            // leaves the error view visible.
            boolean flag = true;
            if (JsonUtil.getBoolean(data, "result")) {
                JSONArray dataArray = JsonUtil.getJSONArray(data, "data");
                getGenerateLayout().createPage(dataArray, listView);
                flag = false;
            }
            if (errorView != null) {
                errorView.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
            }
            result = true;
        }
        return result;
    }
    private BaseGenerateLayout getGenerateLayout() {
        if (gl == null) {
            gl = new BaseGenerateLayout(getActivity().getApplicationContext(), this);
        }
        // Applied on every call, not only at creation.
        gl.setDefaultLayoutId(4);
        return gl;
    }
}
