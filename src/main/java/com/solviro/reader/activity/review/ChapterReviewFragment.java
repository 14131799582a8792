/*
 * Builds the chapter comment view. It reads the book, author and chapter ids from the host
 * activity's intent, creates a ChapterReplyCtrl bound to this fragment's handler and root view,
 * and starts loading the replies for the chapter. Handler messages go to that controller first,
 * and only the ones it does not claim fall through to the base class.
 */
package com.solviro.reader.activity.review;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragment;
import com.solviro.reader.activity.read.ChapterReplyCtrl;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;

import org.json.JSONObject;

/**
 * Description: 章节评论 Fragment
 */
public class ChapterReviewFragment extends BaseFragment {
    private View rootView;

    public ChapterReplyCtrl chapterReplyCtrl;
    public int bookId;
    public int currChapterId;
    public int authorId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chapter_review, container, false);
        // Missing extras default to 0, so a launch without "chapterId" loads the replies for
        // chapter 0.
        bookId = this.getActivity().getIntent().getIntExtra("bookId", 0);
        authorId = this.getActivity().getIntent().getIntExtra("authorId", 0);
        currChapterId = this.getActivity().getIntent().getIntExtra("chapterId", 0);
        LogUtil.logi("chapterId------", currChapterId + "");

        chapterReplyCtrl = new ChapterReplyCtrl(this, handler, rootView).init();
        chapterReplyCtrl.loadReplyList(currChapterId);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean handleMessage(Message msg) {
        boolean result = true;
        String str = (String) msg.obj;
        JSONObject jObj = JsonUtil.getJSONObject(str);

        // getData returns true when the controller consumed the message, which leaves result true;
        // any other what goes to the base handler.
        if (chapterReplyCtrl.getData(msg.what, jObj)) {
        } else {
            switch (msg.what) {
                default:
                    result = super.handleMessage(msg);
                    break;
            }
        }
        return result;
    }

    public boolean interceptBackPress() {
        // The controller is null until onCreateView has run, and back is then not intercepted.
        if (chapterReplyCtrl != null) {
            return chapterReplyCtrl.onBack();
        }
        return false;
    }
}
