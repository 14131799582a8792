/*
 * Wraps one IWXAPI handle made for the site's app id, which regToWx registers with the installed
 * WeChat app and unRegisterFromWx releases. Sign-in and pay each build one SDK request and send it
 * through that handle, and the answer comes back through the SDK's callback. Every share overload
 * ends in sendUrl. They differ only in where the title, intro and link come from and in the scene:
 * WXSceneSession for one chat, WXSceneTimeline for the moments feed.
 */
package com.solviro.reader.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.domain.Comic;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * Wraps the WeChat SDK: registering, sign-in, pay requests and link shares to a chat or to the
 * moments feed. Book and comic links are built as TencentUtil builds them for QQ.
 */
public class WeiXinUtil {

    /**
     * Thumbnails are scaled to a 150 by 150 pixel square whatever the bitmap's aspect ratio.
     */
    private static final int THUMB_SIZE = 150;

    private IWXAPI api;

    public WeiXinUtil(Context context) {
        // false means the SDK is not asked to check the app's signature.
        api = WXAPIFactory.createWXAPI(context, SiteTypeUtil.getWxAppId(), false);
    }

    public void regToWx() {
        api.registerApp(SiteTypeUtil.getWxAppId());
    }

    public void unRegisterFromWx() {
        api.unregisterApp();
    }

    public boolean isWXAppInstalledAndSupported() {
        // Needs an installed app and an API level at least that of pay support, so it is false on
        // versions too old to pay.
        return api.isWXAppInstalled() && api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
    }

    public boolean openWeixin() {
        return api.openWXApp();
    }

    /** The answer (a code) comes back to WXEntryActivity. */
    public void sendAuth() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // state comes back with the answer, and the current time makes each request's value
        // differ.
        req.state = String.valueOf(System.currentTimeMillis());
        api.sendReq(req);
    }

    /** json: the pay request the server made (appid, partnerid, prepayid, noncestr, timestamp, package, sign). */
    public void sendPayReq(JSONObject json) {
        // With no server answer, nothing is sent.
        if (json == null) {
            return;
        }
        PayReq req = new PayReq();
        req.appId = JsonUtil.getString(json, "appid");
        req.partnerId = JsonUtil.getString(json, "partnerid");
        req.prepayId = JsonUtil.getString(json, "prepayid");
        req.nonceStr = JsonUtil.getString(json, "noncestr");
        req.timeStamp = JsonUtil.getString(json, "timestamp");
        req.packageValue = JsonUtil.getString(json, "package");
        req.sign = JsonUtil.getString(json, "sign");
        api.sendReq(req);
    }

    public void sendUrlToUser(String bookId, Bitmap bitmap, Book book) {
        // Chapter 0 links to the book's landing page, not to a chapter.
        sendUrl(book.getBookName(), book.getIntroduce(), bitmap, getBookUrl(bookId, 0), SendMessageToWX.Req.WXSceneSession);
    }

    public void sendUrlToUser(String bookId, Bitmap bitmap, JSONObject jsonBook, int chapterId) {
        // A nonzero chapterId links to that chapter's reading page.
        sendUrl(JsonUtil.getString(jsonBook, "name"), JsonUtil.getString(jsonBook, "introduce"), bitmap,
                getBookUrl(bookId, chapterId), SendMessageToWX.Req.WXSceneSession);
    }

    public void sendUrlToUser(String comicId, Bitmap bitmap, Comic comic, int chapterId) {
        sendUrl(comic.getComicName(), comic.getIntroduce(), bitmap, getComicUrl(comicId, chapterId), SendMessageToWX.Req.WXSceneSession);
    }

    public void sendUrlToUser(String title, String intro, Bitmap bitmap, String url) {
        sendUrl(title, intro, bitmap, url, SendMessageToWX.Req.WXSceneSession);
    }

    public void sendUrlToFriendZone(String bookId, Bitmap bitmap, Book book) {
        sendUrl(book.getBookName(), book.getIntroduce(), bitmap, getBookUrl(bookId, 0), SendMessageToWX.Req.WXSceneTimeline);
    }

    public void sendUrlToFriendZone(String bookId, Bitmap bitmap, JSONObject jsonBook, int chapterId) {
        sendUrl(JsonUtil.getString(jsonBook, "name"), JsonUtil.getString(jsonBook, "introduce"), bitmap,
                getBookUrl(bookId, chapterId), SendMessageToWX.Req.WXSceneTimeline);
    }

    public void sendUrlToFriendZone(String comicId, Bitmap bitmap, Comic comic, int chapterId) {
        sendUrl(comic.getComicName(), comic.getIntroduce(), bitmap, getComicUrl(comicId, chapterId), SendMessageToWX.Req.WXSceneTimeline);
    }

    public void sendUrlToFriendZone(String title, String intro, Bitmap bitmap, String url) {
        sendUrl(title, intro, bitmap, url, SendMessageToWX.Req.WXSceneTimeline);
    }

    private String getBookUrl(String bookId, int chapterId) {
        if (chapterId == 0) {
            return "http://m." + Constants.SITE_DOMAIN + "/book/" + bookId;
        }
        return "http://m." + Constants.SITE_DOMAIN + "/dialogue/book/" + bookId + "/" + chapterId;
    }

    private String getComicUrl(String comicId, int chapterId) {
        // Same rule as getBookUrl: comic 5 gives the share base plus "5", and chapter 3 gives the
        // read base plus "5/3".
        if (chapterId == 0) {
            return Constants.SHARE_COMIC_URL_BASE_SOLVIRO + comicId;
        }
        return Constants.SHARE_COMIC_READ_URL_BASE_SOLVIRO + comicId + "/" + chapterId;
    }

    private void sendUrl(String title, String intro, Bitmap bitmap, String url, int scene) {
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
        msg.title = title;
        msg.description = intro;
        if (bitmap != null) {
            // A null bitmap sends the link without a thumbnail, and true asks for filtered
            // scaling.
            msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag pairs the SDK's answer with this request, and the timestamp keeps
        // tags apart.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }
}
