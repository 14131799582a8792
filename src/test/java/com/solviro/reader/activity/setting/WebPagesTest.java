/*
 * Robolectric tests of the in-app web screens. The first logs in, opens the web screen from the
 * Mine tab's edit entry and checks that the contribute page loads with session cookies set. It
 * then calls the view's WebViewClient and DownloadListener directly to see which links start
 * native screens, which load in place, and that a download ends in an installer intent. The second
 * starts home with a VIEW intent that carries a web deep link: while logged out it goes to login
 * with a toast, and after the login result the lottery screen loads the page. Each test takes
 * started intents from a shadow queue, so an intent left there would be read by a later check.
 */
package com.solviro.reader.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solviro.reader.AppDriver;
import com.solviro.reader.R;
import com.solviro.reader.activity.bookdetail.BookDetailActivity;
import com.solviro.reader.activity.home.HomeActivity;
import com.solviro.reader.activity.lottery.LotteryActivity;
import com.solviro.reader.activity.setting.user.UserLoginActivity;
import com.solviro.reader.util.Constants;
import com.solviro.reader.widget.TabView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Test
    public void aWebPageLoadsWithTheSessionAndRoutesItsLinksAndDownloads() throws Exception {
        Activity home = AppDriver.launch();
        AppDriver.login("13800000001");
        // Child 3 of the tab bar is the Mine tab, and its mine_edit entry is what opens the web
        // screen here.
        AppDriver.click(((TabView) home.findViewById(R.id.tab_layout)).getChildAt(3));
        AppDriver.click(home.findViewById(R.id.mine_edit));
        Activity web = AppDriver.next();
        WebView webView = web.findViewById(R.id.web_view);
        String page = Constants.SERVER + "/web/client/contribute";
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        String cookie = CookieManager.getInstance().getCookie(page);
        // The cookie string is the failure message, so a failing run shows what CookieManager
        // holds for the page; both the inf= and sid= parts must be present.
        assertTrue(cookie, cookie.contains("inf=") && cookie.contains("sid="));

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A true return means the client handled the URL itself rather than letting the view
        // navigate; the 3 at the end of the path arrives as the bookId extra.
        assertTrue(client.shouldOverrideUrlLoading(webView, Constants.SERVER + "/web/book/3"));
        Intent book = shadowOf(web).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), book.getComponent().getClassName());
        assertEquals(3, book.getIntExtra("bookId", 0));
        // The return value is not checked; only the screen this route starts matters. Any further
        // intents it queued are drained below, so the null check after the unknown link sees only
        // what that link started.
        client.shouldOverrideUrlLoading(webView, Constants.SERVER + "/user/settingActivity");
        assertEquals(ConfigActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        // a link the router doesn't know loads in place
        while (shadowOf(web).getNextStartedActivity() != null) {
        }
        String other = Constants.SERVER + "/web/agreement";
        // An unknown link also returns true, but the client loads it into the same view, so the
        // last loaded URL changes and no screen starts.
        assertTrue(client.shouldOverrideUrlLoading(webView, other));
        assertEquals(other, shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(web).getNextStartedActivity());
        // The share path opens a popup window on the application rather than starting a screen.
        client.shouldOverrideUrlLoading(webView, Constants.SERVER + "/web/share");
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // a download is fetched into the app's folder and handed to the installer
        shadowOf(webView).getDownloadListener().onDownloadStart(other, "", "", "application/octet-stream", 0);
        // The download completes asynchronously, so the clock moves 100 ms at a time for at most
        // 50 rounds (5 seconds) until an intent is queued; peek leaves it in the queue for the get
        // below.
        for (int i = 0; i < 50 && shadowOf(web).peekNextStartedActivity() == null; i++) {
            AppDriver.advance(100);
        }
        Intent install = shadowOf(web).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A non-empty file at the intent's data path shows that the bytes were written before the
        // installer was started.
        assertTrue(new java.io.File(install.getData().getPath()).length() > 0);
    }

    @Test
    public void aDeepLinkOpensItsPageAfterLoginWhenLoggedOut() {
        AppDriver.startServer();
        AppDriver.bindable(com.solviro.reader.service.ShelfCheckService.class);
        // The page URL is percent-encoded into the Url parameter, so its own query, from=push,
        // stays part of it and is not read as a parameter of the deep link.
        String link = "heiyanapp://web?Url=" + Uri.encode(Constants.SERVER + "/web/lottery?from=push");
        Activity home = AppDriver.open(Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))));
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(home.getString(R.string.login_please), ShadowToast.getTextOfLatestToast());

        AppDriver.login("13800000001");
        // Handing back the login intent's result with code 1, the code LoginJobTest sees on a
        // successful login, lets home go on to the page it held back.
        shadowOf(home).receiveResult(login, 1, new Intent());
        Activity lottery = AppDriver.next();
        assertTrue(lottery instanceof LotteryActivity);
        String loaded = shadowOf((WebView) lottery.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The loaded URL gains a key parameter in front of the link's own from=push, which must
        // stay at the end.
        assertTrue(loaded, loaded.startsWith(Constants.SERVER + "/web/lottery?key=") && loaded.endsWith("&from=push"));

        // a link to a page of another site opens nothing, though the user is logged in
        String outside = "heiyanapp://web?Url=" + Uri.encode("http://example.com/page?from=push");
        Activity other = AppDriver.open(Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(outside))));
        // Every started intent is drained, and none may name LotteryActivity; an intent with no
        // component prints as "null" and passes.
        for (Intent started; (started = shadowOf(other).getNextStartedActivity()) != null; ) {
            assertFalse(started.toString(), String.valueOf(started.getComponent()).contains(LotteryActivity.class.getName()));
        }
    }
}
