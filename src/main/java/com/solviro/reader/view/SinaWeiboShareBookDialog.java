/*
 * Dialog that previews a book (cover, 《name》, author, intro) next to a text box and, on share,
 * posts a Weibo status built from that preview plus the typed words and a book link. Book details
 * come either from setData(Book), read when the view is created, or from the five-argument
 * setData. The access token and request listener must be set before share is pressed. Both buttons
 * hide the keyboard and dismiss the dialog, and share only sends when the network is up.
 */
package com.solviro.reader.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseDialog;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.util.SiteTypeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;

public class SinaWeiboShareBookDialog extends BaseDialog implements View.OnClickListener {

    private EditText sayEditText;
    private TextView bookIntroTextView;
    private TextView bookNameTextView;
    private int bookId;
    private String bookName;
    private String authorName;
    private String intro;
    private String iconUrl;

    /**
     * Receives the outcome of the status update; it is passed straight to StatusesAPI.
     */
    private RequestListener mRequestListener;

    //封装了 “access_token”，“uid” 等的对象，保存用户相关信息
    private Oauth2AccessToken mAccessToken;

    //定义输入法管理器
    private InputMethodManager imm;

    private Book book;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for hideIMM, which therefore only works after this view has been created.
        imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        View view = inflater.inflate(R.layout.dialog_share, null);
        view.findViewById(R.id.close_btn).setOnClickListener(this);
        view.findViewById(R.id.share_btn).setOnClickListener(this);
        sayEditText = (EditText) view.findViewById(R.id.say_words);
        ImageView imgView = (ImageView) view.findViewById(R.id.img);
        // A Book set through setData overrides any fields set by the five-argument setData;
        // without a Book those fields are shown as they are.
        if (book != null) {
            bookId = book.getBookId();
            bookName = book.getBookName();
            authorName = book.getAuthorName();
            intro = book.getIntroduce();
            iconUrl = book.getIconUrlSmall();
        }
        ImageLoader.getInstance().displayImage(iconUrl, imgView);
        bookNameTextView = (TextView) view.findViewById(R.id.text_book_name);
        TextView bookAuther = (TextView) view.findViewById(R.id.text_book_auther);
        bookIntroTextView = (TextView) view.findViewById(R.id.text_book_intro);
        // The 《》 wrapping also ends up in the shared text, because getSayWords reads the name back
        // from this TextView.
        bookNameTextView.setText(String.format("《%s》", bookName));
        bookAuther.setText(authorName);
        bookIntroTextView.setText(intro);

        return view;
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before dismissing so it does not stay up after the dialog window
        // closes.
        if (v.getId() == R.id.close_btn) {
            hideIMM();
            dismiss();
        } else if (v.getId() == R.id.share_btn) {
            hideIMM();
            // The dialog is dismissed whether or not the post could be sent.
            sendUrl();
            dismiss();
        }
    }

    public void setData(Book book){
        this.book = book;
    }

    public void setData(int bookId, String bookName, String authorName, String intro, String iconUrl) {
        this.bookId = bookId;
        this.bookName = bookName;
        this.authorName = authorName;
        this.intro = intro;
        this.iconUrl = iconUrl;
    }

    public void setRequestListener(RequestListener requestListener) {
        mRequestListener = requestListener;
    }

    public void setOauth2AccessToken(Oauth2AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    private void sendUrl() {
        if (ReaderApplication.getInstance().isNetworkConnected()) {
            String url = getSayWords();
            StatusesAPI statusesAPI = new StatusesAPI(mAccessToken);
            statusesAPI.update(url, "0.0", "0.0", mRequestListener);
            // The typed words are cleared as soon as the request is issued, whatever its outcome.
            clearWords();
        } else {
            // When offline, nothing is posted and the typed words stay in the box.
            Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the status as name, intro, "-- ", words, then the link; e.g. name 《A》, intro
     * "Short.", words "Nice" and bookId 12 give 《A》Short.-- Nice followed by the share base URL
     * with 12 appended.
     */
    private String getSayWords() {
        String shareBookUrl = SiteTypeUtil.getShareBaseUrl() + bookId;
        String words = sayEditText.getText().toString().trim();
        String bookName = bookNameTextView.getText().toString().trim();
        String bookIntro = bookIntroTextView.getText().toString().trim();

        // Intros over 30 characters keep their first 30 plus "... "; shorter ones run straight on
        // after the name with no separator.
        if (bookIntro.length() > 30) {
            bookIntro = bookIntro.substring(0, 30) + "... ";
        }
        return String.format("%s%s-- %s %s", bookName, bookIntro, words, shareBookUrl);
    }

    private void clearWords() {
        sayEditText.setText("");
    }

    public void hideIMM() {
        imm.hideSoftInputFromWindow(sayEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    public interface ISinaWeiBoShareBookListener {
        void onSinaWeiboShareBookDialogclose();
    }
}
