/*
 * Builds QQ share requests for books, comics and arbitrary links, and hands them to the QQ SDK's
 * Tencent instance made in the constructor. Each public share method follows one path: pick the
 * fields, pack a Bundle, then call shareToQQ or shareToQzone. If packing returns null, it calls
 * the listener's onError with code -1 instead. The packers reject blank text or icon and a zero
 * id, and cut titles to 200 characters and summaries to 600. Friend bundles carry imageUrl as one
 * string plus an appName, while Qzone bundles carry imageUrl as a string list and no appName. Book
 * links are built from the mobile host and SITE_DOMAIN; comic links come from the two comic URL
 * bases in Constants.
 */
package com.solviro.reader.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.domain.Comic;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONObject;

public class TencentUtil {

    private static final String TAG = "TencentUtil";
    /**
     * Created once per TencentUtil with the QQ app id from SiteTypeUtil. Every share call in this
     * class sends through it.
     */
    private Tencent mTencent;
    private Context mContext;

    public TencentUtil(Context context) {
        mContext = context;
        mTencent = Tencent.createInstance(SiteTypeUtil.getQQAppId(), mContext);
    }

    /**
     * 封装书籍的分享分享信息
     * @param json 书籍信息
     */
    public void shareToQqFriend(Activity context, JSONObject json, IUiListener uiListener, int chapterId) {

        // A null json returns without calling the listener, so the caller gets neither a share nor
        // an error.
        if (json != null) {
            String iconUrlSmall = JsonUtil.getString(json, "iconUrlSmall");
            // When the small icon lookup gives null, the medium icon is used. If both are missing,
            // the packer rejects the share.
            if (iconUrlSmall == null) {
                iconUrlSmall = JsonUtil.getString(json, "iconUrlMedium");
            }
            // A missing or zero id reaches the packer as 0, which makes it return null and sends
            // the -1 error to uiListener.
            int bookId = JsonUtil.getInt(json, "id");
            String bookName = JsonUtil.getString(json, "name");
            String introduce = JsonUtil.getString(json, "introduce");
            Bundle bundle = packShareQQFrindInfo(bookId, bookName, introduce, iconUrlSmall, chapterId);
            if (bundle == null) {
                uiListener.onError(new UiError(-1, "分享参数有误", "分享参数有误"));
            } else {
                //分享到QQ好友
                mTencent.shareToQQ(context, bundle, uiListener);
            }
        }


    }

    /**
     * 封装书籍的分享分享信息
     * @param json 书籍信息
     */
    public void shareToQqZone(Activity context, JSONObject json, IUiListener uiListener, int chapterId) {

        if (json != null) {
            String iconUrlSmall = JsonUtil.getString(json, "iconUrlSmall");
            if (iconUrlSmall == null) {
                iconUrlSmall = JsonUtil.getString(json, "iconUrlMedium");
            }
            int bookId = JsonUtil.getInt(json, "id");
            String bookName = JsonUtil.getString(json, "name");
            String introduce = JsonUtil.getString(json, "introduce");
            // The Qzone path uses packShareInfo, which stores the icon as a one-item list rather
            // than a single string.
            Bundle bundle = packShareInfo(bookId, bookName, introduce, iconUrlSmall, chapterId);
            if (bundle == null) {
                uiListener.onError(new UiError(-1, "分享参数有误", "分享参数有误"));
            } else {
                //分享到qq空间
                mTencent.shareToQzone(context, bundle, uiListener);
            }
        }
    }

    /**
     * 封装书籍的分享分享信息
     * @param book 书籍信息
     * @param context 发起分享的Activity
     */
    public void shareToQqFriend(Activity context, Book book, IUiListener uiListener, int chapterId) {

        // A null book, like a null json, is dropped without a listener callback.
        if (book != null) {
            // The book's small icon is used with no medium fallback, unlike the JSON variant.
            Bundle bundle = packShareQQFrindInfo(book.getBookId(), book.getBookName(), book.getIntroduce(), book.getIconUrlSmall(), chapterId);
            if (bundle == null) {
                uiListener.onError(new UiError(-1, "分享参数有误", "分享参数有误"));
            } else {
                //分享到QQ好友
                mTencent.shareToQQ(context, bundle, uiListener);
            }
        }


    }

    /**
     * 封装书籍的分享分享信息
     * @param book 书籍信息
     */
    public void shareToQqZone(Activity context, Book book, IUiListener uiListener, int chapterId) {

        if (book != null) {
            Bundle bundle = packShareInfo(book.getBookId(), book.getBookName(), book.getIntroduce(), book.getIconUrlSmall(), chapterId);
            if (bundle == null) {
                uiListener.onError(new UiError(-1, "分享参数有误", "分享参数有误"));
            } else {
                //分享到qq空间
                mTencent.shareToQzone(context, bundle, uiListener);
            }
        }
    }

    /**
     * 将分享的文字,图片,URL等封装到Bundle中用于分享（分享到手机QQ好友）
     *
     * @param title   相应的标题
     * @param intro   相应的简介描述
     * @param iconUrl 图标的url
     * @param url     相应的跳转链接
     */
    public void shareToQQFriend(Activity context, IUiListener listener, String title, String intro, String iconUrl, String url) {
        // Here the caller supplies the target link, so no id or chapter logic applies.
        Bundle bundle = packShareQQFriendInfo(title, intro, iconUrl, url);
        if (bundle == null) {
            listener.onError(new UiError(-1, "分享参数有误", "分享参数有误"));
        } else {
            //分享到QQ好友
            mTencent.shareToQQ(context, bundle, listener);
        }
    }

    /**
     * 将分享的文字,图片,URL等封装到Bundle中用于分享（分享到QQ空间）
     *
     * @param title   相应的标题
     * @param intro   相应的简介描述
     * @param iconUrl 图标的url
     * @param url     相应的跳转链接
     */
    public void shareToQQZone(Activity context, IUiListener listener, String title, String intro, String iconUrl, String url) {
        // Same checks as the friend variant, but the bundle has a list-valued imageUrl and no
        // appName.
        Bundle bundle = packShareQQZoneInfo(title, intro, iconUrl, url);
        if (bundle == null) {
            listener.onError(new UiError(-1, "分享参数有误", "分享参数有误"));
        } else {
            //分享到QQ空间
            mTencent.shareToQzone(context, bundle, listener);
        }
    }


    /**
     * 分享到QQ好友api给定的bundle参数形式
     *
     * @param iconUrl 图标的url
     * @param url     相应的跳转链接
     * @param title   相应的标题
     * @param intro   相应的简介描述
     * @return Bundle 封装好的Bundle对象
     */
    private Bundle packShareQQFriendInfo(String title, String intro, String iconUrl, String url) {
        // Prints all four arguments to standard output before they are validated.
        System.out.println("title = [" + title + "], intro = [" + intro + "], iconUrl = [" + iconUrl + "], url = [" + url + "]");
        Bundle bundle = null;
        // All four strings must pass StringUtil.strIsNull; any one failing leaves the bundle null.
        if (!(StringUtil.strIsNull(iconUrl)
                || StringUtil.strIsNull(url)
                || StringUtil.strIsNull(title)
                || StringUtil.strIsNull(intro)
        )) {
            // Example: a 250-character title keeps its first 200 characters, and a 700-character
            // intro keeps its first 600.
            String titleRes = title.length() > 200 ? title.substring(0, 200) : title;
            String introRes = intro.length() > 600 ? intro.substring(0, 600) : intro;
            //默认应用名字
            bundle = new Bundle();
            bundle.putInt("req_type", 1);
            bundle.putString("title", titleRes);
            bundle.putString("summary", introRes);
            bundle.putString("targetUrl", url);
            bundle.putString("imageUrl", iconUrl);
            // appName here is the site description alone, without the suffix the book and comic
            // friend bundles add.
            bundle.putString("appName", Constants.SITE_TYPE.getDesc());
        }
        return bundle;
    }


    /**
     * 分享到QQ空间api给定的bundle参数形式
     *
     * @param iconUrl 图标的url
     * @param url     相应的跳转链接
     * @param title   相应的标题
     * @param intro   相应的简介描述
     * @return Bundle 封装好的Bundle对象
     */
    public Bundle packShareQQZoneInfo(String title, String intro, String iconUrl, String url) {
        // Prints its arguments to standard output before validation, as the friend packer does.
        System.out.println("title = [" + title + "], intro = [" + intro + "], iconUrl = [" + iconUrl + "], url = [" + url + "]");
        Bundle bundle = null;
        if (!(StringUtil.strIsNull(iconUrl)
                || StringUtil.strIsNull(url)
                || StringUtil.strIsNull(title)
                || StringUtil.strIsNull(intro)
        )) {
            String titleRes = title.length() > 200 ? title.substring(0, 200) : title;
            String introRes = intro.length() > 600 ? intro.substring(0, 600) : intro;
            bundle = new Bundle();
            bundle.putInt("req_type", 1);
            bundle.putString("title", titleRes);
            bundle.putString("summary", introRes);
            bundle.putString("targetUrl", url);
            // The Qzone bundle stores the image as an ArrayList even for one URL.
            ArrayList<String> imgUrlList = new ArrayList<String>();
            imgUrlList.add(iconUrl);
            bundle.putStringArrayList("imageUrl", imgUrlList);
        }
        return bundle;
    }


    /**
     * 将书籍的标题,简介,图片,跳转链接封装到Bundle中用于分享到QQ空间
     *
     * @param chapterId 章节ID，为0时分享书籍页
     */
    public Bundle packShareInfo(int bookId, String bookName, String introduce, String iconUrl, int chapterId) {
        System.out.println("bookId = [" + bookId + "], bookName = [" + bookName + "], introduce = [" + introduce + "], iconUrl = [" + iconUrl + "]");
        Bundle bundle = null;
        // This uses an early return of the still-null bundle, which gives the same result as the
        // wrapped condition in the friend packers.
        if ((StringUtil.strIsNull(bookName)
                || StringUtil.strIsNull(introduce)
                || StringUtil.strIsNull(iconUrl)
                || bookId == 0
        )) {
            return bundle;
        }
        if (bookName.length() > 200) {
            bookName = bookName.substring(0, 200);
        }

        if (introduce.length() > 600) {
            introduce = introduce.substring(0, 600);
        }

        String openUrl = "";
        // Example: bookId 42 with chapterId 0 links to the mobile host plus /book/42. With
        // chapterId 7 it links to /dialogue/book/42/7. Any nonzero chapterId, even a negative one,
        // takes the chapter form.
        if (chapterId == 0) {
            openUrl = openUrl+ "http://m." + Constants.SITE_DOMAIN + "/book/" + bookId;
        } else {
            openUrl = openUrl + "http://m." + Constants.SITE_DOMAIN + "/dialogue/book/" + bookId + "/" + chapterId;
        }
        bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", bookName);
        bundle.putString("summary", introduce);
        bundle.putString("targetUrl", openUrl);
        ArrayList<String> imgUrlList = new ArrayList<String>();
        imgUrlList.add(iconUrl);
        bundle.putStringArrayList("imageUrl", imgUrlList);

        return bundle;
    }


    /**
     * 分享到QQ好友api给定的bundle参数形式
     *
     * @param bookId       书籍ID
     * @param bookName     名称
     * @param introduce    简介
     * @param iconUrlSmall 图标
     * @param chapterId    章节ID，为0时分享书籍页
     * @return Bundle 封装好的Bundle对象
     */
    private Bundle packShareQQFrindInfo(int bookId, String bookName, String introduce, String iconUrlSmall, int chapterId) {
        // Same validation and truncation as packShareInfo, but the icon goes in as a single string
        // and an appName is added.
        Bundle bundle = null;
        if (!(StringUtil.strIsNull(bookName)
                || StringUtil.strIsNull(introduce)
                || StringUtil.strIsNull(iconUrlSmall)
                || bookId == 0
        )) {
            if (bookName.length() > 200) {
                bookName = bookName.substring(0, 200);
            }

            if (introduce.length() > 600) {
                introduce = introduce.substring(0, 600);
            }

            String openUrl = "";
            if (chapterId == 0) {
                openUrl = openUrl + "http://m." + Constants.SITE_DOMAIN + "/book/" + bookId;
            } else {
                // Chapter links here use the m. host like book links; the Qzone book variant uses
                // m. for both as well.
                openUrl = openUrl + "http://m." + Constants.SITE_DOMAIN + "/dialogue/book/" + bookId + "/" + chapterId;
            }

            bundle = new Bundle();
            bundle.putInt("req_type", 1);
            bundle.putString("title", bookName);
            bundle.putString("summary", introduce);
            bundle.putString("targetUrl", openUrl);
            bundle.putString("imageUrl", iconUrlSmall);
            // The site description plus "阅读" tells book shares apart from comic shares, which add
            // "漫画".
            bundle.putString("appName", Constants.SITE_TYPE.getDesc() + "阅读");// 应用程序名称
        }

        return bundle;
    }

    /**
     * 封装漫画的分享分享信息
     * @param comic 漫画信息
     * @param context 发起分享的Activity
     */
    public void shareToQqFriend(Activity context, Comic comic, IUiListener uiListener, int chapterId) {

        // A null comic returns without a listener callback.
        if (comic != null) {
            Bundle bundle = packComicShareQQFrindInfo(comic.getComicId(), comic.getComicName(), comic.getIntroduce(), comic.getIconUrlSmall(), chapterId);
            if (bundle == null) {
                uiListener.onError(new UiError(-1, "分享参数有误", "分享参数有误"));
            } else {
                //分享到QQ好友
                mTencent.shareToQQ(context, bundle, uiListener);
            }
        }


    }

    /**
     * 封装漫画的分享分享信息
     * @param comic 漫画信息
     */
    public void shareToQqZone(Activity context, Comic comic, IUiListener uiListener, int chapterId) {

        if (comic != null) {
            Bundle bundle = packComicShareInfo(comic.getComicId(), comic.getComicName(), comic.getIntroduce(), comic.getIconUrlSmall(), chapterId);
            if (bundle == null) {
                uiListener.onError(new UiError(-1, "分享参数有误", "分享参数有误"));
            } else {
                //分享到qq空间
                mTencent.shareToQzone(context, bundle, uiListener);
            }
        }
    }

    /**
     * 分享到QQ好友api给定的bundle参数形式
     *
     * @param comicId      漫画ID
     * @param comicName    名称
     * @param introduce    简介
     * @param iconUrlSmall 图标
     * @param chapterId    章节ID，为0时分享漫画页
     * @return Bundle 封装好的Bundle对象
     */
    private Bundle packComicShareQQFrindInfo(int comicId, String comicName, String introduce, String iconUrlSmall, int chapterId) {
        Bundle bundle = null;
        // The icon, name and intro must each pass strIsNull, and comicId must be nonzero, or null
        // comes back.
        if (!(StringUtil.strIsNull(comicName)
                || StringUtil.strIsNull(introduce)
                || StringUtil.strIsNull(iconUrlSmall)
                || comicId == 0
        )) {
            if (comicName.length() > 200) {
                comicName = comicName.substring(0, 200);
            }

            if (introduce.length() > 600) {
                introduce = introduce.substring(0, 600);
            }

            String openUrl = "";
            if (chapterId == 0) {
                // Comic links join a Constants base with the id, e.g. comicId 9 gives the page
                // base plus "9". With chapterId 3 the read base plus "9/3" is used instead.
                openUrl = Constants.SHARE_COMIC_URL_BASE_SOLVIRO + comicId;
            } else {
                openUrl = Constants.SHARE_COMIC_READ_URL_BASE_SOLVIRO + comicId + "/" + chapterId;
            }

            bundle = new Bundle();
            bundle.putInt("req_type", 1);
            bundle.putString("title", comicName);
            bundle.putString("summary", introduce);
            bundle.putString("targetUrl", openUrl);
            bundle.putString("imageUrl", iconUrlSmall);
            bundle.putString("appName", Constants.SITE_TYPE.getDesc() + "漫画");// 应用程序名称
        }

        return bundle;
    }

    /**
     * 将漫画的标题,简介,图片,跳转链接封装到Bundle中用于分享到QQ空间
     *
     * @param chapterId 章节ID，为0时分享漫画页
     */
    public Bundle packComicShareInfo(int comicId, String comicName, String introduce, String iconUrl, int chapterId) {
        // Prints the comic's fields to standard output before validation.
        System.out.println("bookId = [" + comicId + "], bookName = [" + comicName + "], introduce = [" + introduce + "], iconUrl = [" + iconUrl + "]");
        Bundle bundle = null;
        if ((StringUtil.strIsNull(comicName)
                || StringUtil.strIsNull(introduce)
                || StringUtil.strIsNull(iconUrl)
                || comicId == 0
        )) {
            return bundle;
        }
        if (comicName.length() > 200) {
            comicName = comicName.substring(0, 200);
        }

        if (introduce.length() > 600) {
            introduce = introduce.substring(0, 600);
        }

        String openUrl = "";
        if (chapterId == 0) {
            // The link is built the same way as in the friend comic packer, so friend and Qzone
            // shares of one comic point to the same address.
            openUrl = Constants.SHARE_COMIC_URL_BASE_SOLVIRO + comicId;
        } else {
            openUrl = Constants.SHARE_COMIC_READ_URL_BASE_SOLVIRO + comicId + "/" + chapterId;
        }
        bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", comicName);
        bundle.putString("summary", introduce);
        bundle.putString("targetUrl", openUrl);
        // As with book Qzone shares, the icon is wrapped in a one-item list.
        ArrayList<String> imgUrlList = new ArrayList<String>();
        imgUrlList.add(iconUrl);
        bundle.putStringArrayList("imageUrl", imgUrlList);

        return bundle;
    }

}
