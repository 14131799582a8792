/*
 * Hosts the review list for one object and routes login and editing results back to it. onCreate
 * copies objectId, authorId, objectType and name from the launching Intent into fields and into
 * the arguments of a ReviewListFragment, or reuses the fragment already in the container after
 * recreation. Tapping the edit icon opens EditReviewActivity when the user is logged in, and
 * otherwise sends the user to log in first under REQUEST_CODE_LOGIN_ADD_COMMENT. Results under
 * ReviewListFragment.REQUEST_CODE are passed to every fragment in list, so a finished edit reaches
 * the list.
 */
package com.solviro.reader.activity.review;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class ReviewListActivity extends BaseFragmentActivity implements View.OnClickListener
{

    private View toolBar;
    private ReviewListFragment reviewListFragment;
    /**
     * Fragments that receive forwarded results; it holds at most the one fragment added or found
     * in onCreate.
     */
    private List<ReviewListFragment> list = new ArrayList<>();
    private View rootView;
    private String name;
    private int objectId;
    private View editReview;
    private int authorId;
    private int objectType;
    /**
     * Request code for the login screen opened from onClick; a result code of 1 on return
     * continues on to the editor.
     */
    private final int REQUEST_CODE_LOGIN_ADD_COMMENT = 3021;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStatusBar(true);
        setContentView(R.layout.activity_review_list);
        rootView = findViewById(R.id.root);
        toolBar = findViewById(R.id.toolbar);
        editReview = toolBar.findViewById(R.id.img_edit_review);
        editReview.setOnClickListener(this);
        // Missing extras default to 0, and name to null; these values are passed on to the
        // fragment and the editor.
        objectId = getIntent().getIntExtra("objectId", 0);
        authorId = getIntent().getIntExtra("authorId", 0);
        objectType = getIntent().getIntExtra("objectType", 0);
        name = getIntent().getStringExtra("name");
        setToolBarHeight(rootView, toolBar);
        setToobatTitle(name);

        // After a configuration change the fragment manager restores the fragment, so a new one is
        // created only when the container is empty; otherwise a second list would be stacked on
        // top.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (fragment == null) {
            reviewListFragment = new ReviewListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("authorId", authorId);
            bundle.putString("name", name);
            bundle.putInt("objectId", objectId);
            bundle.putInt("objectType", objectType);
            reviewListFragment.setArguments(bundle);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment, reviewListFragment)
                    .commitAllowingStateLoss();
            // Registering the fragment here lets onActivityResult forward results to it.
            list.add(reviewListFragment);
        } else if (fragment instanceof ReviewListFragment) {
            reviewListFragment = (ReviewListFragment) fragment;
            list.add(reviewListFragment);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        System.out.println("--->A onActivityResult" + requestCode + "," + resultCode);
        switch (requestCode) {
            case REQUEST_CODE_LOGIN_ADD_COMMENT:
                // Only result code 1 from the login flow opens the editor; any other code leaves
                // the user on the list.
                if (resultCode == 1) {
                    goEditReviewActivity();
                }
                break;
            // EditReviewActivity is started with this same code, so its result arrives here and is
            // passed on; the fragment reloads when the code is 1.
            case ReviewListFragment.REQUEST_CODE:
                for (ReviewListFragment fragment : list) {
                    fragment.onActivityResult(requestCode, resultCode, intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.img_edit_review:
                // A logged-out user gets a toast and the login screen, and the edit resumes only
                // through onActivityResult.
                if (isLogin()) {
                    goEditReviewActivity();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.login_before_comment,
                            Toast.LENGTH_SHORT).show();
                    forceLogOutAndToLoginKeepBookMark(REQUEST_CODE_LOGIN_ADD_COMMENT);
                }
                break;

        }
    }

    private void goEditReviewActivity()
    {
        // Only objectId and objectType are sent; the editor is given neither name nor authorId.
        Intent intent = new Intent(this, EditReviewActivity.class);
        intent.putExtra("objectId", objectId);
        intent.putExtra("objectType", objectType);
        startActivityForResult(intent, ReviewListFragment.REQUEST_CODE);
    }
}
