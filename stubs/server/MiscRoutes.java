package server;

import static server.StandInServer.on;
import static server.Store.fail;
import static server.Store.o;
import static server.Store.ok;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Stand-in server: message centre, feedback, the chat bot's outside service (answered here from
 * the seed's keyword table), dialogue novels under {@code /dialog}, the web pages the app opens in
 * its WebView, and placeholder images under {@code /img/}.
 */
final class MiscRoutes {

    private static final Random RANDOM = new Random();

    static void add() {
        final Store s = StandInServer.store;

        // ---- message centre ----
        on("GET", "/message/types", r -> {
            if (r.user == null) {
                return fail(Store.NO_LOGIN, "请先登录");
            }
            List<JsonObject> types = new ArrayList<>();
            for (JsonObject t : s.seed.messageTypes) {
                int value = t.get("value").getAsInt();
                int unread = 0;
                Store.Msg latest = null;
                for (Store.Msg m : r.user.msgs) {
                    if (m.type == value) {
                        unread += m.read ? 0 : 1;
                        latest = latest == null ? m : latest;
                    }
                }
                types.add(Store.merge(t, o("count", unread, "content", latest == null ? "" : latest.body.get("content"),
                        "notice", latest == null ? null : Store.merge(latest.body, o("data", latest.time)),
                        "data", latest == null ? 0 : latest.time)));
            }
            return o("status", true, "result", types);
        });
        on("GET", "/message/readAll", r -> {
            if (r.user == null) {
                return fail(Store.NO_LOGIN, "请先登录");
            }
            for (Store.Msg m : r.user.msgs) {
                m.read = true;
            }
            return o("status", true);
        });
        on("GET", "/message/list", r -> {
            if (r.user == null) {
                return fail(Store.NO_LOGIN, "请先登录");
            }
            List<JsonObject> items = new ArrayList<>();
            for (Store.Msg m : r.user.msgs) {
                if (m.type == r.i("type", 1)) {
                    items.add(Store.merge(m.body, o("id", m.id, "createTime", m.time, "read", m.read)));
                }
            }
            List<JsonObject> page = Store.page(items, r.i("page", 1), r.i("pageSize", 20));
            for (Store.Msg m : r.user.msgs) {
                if (m.type == r.i("type", 1)) {
                    m.read = true;
                }
            }
            return o("status", true, "result", o("items", page));
        });

        // ---- feedback ----
        on("GET", "/feedback", r -> {
            if (r.user == null) {
                return fail(Store.NO_LOGIN, "请先登录");
            }
            List<JsonObject> data = new ArrayList<>();
            for (JsonObject f : r.user.feedback) {
                if (f.get("id").getAsInt() > r.i("lastFeedbackId", 0) && data.size() < r.i("size", 20)) {
                    data.add(f);
                }
            }
            return ok("data", data);
        });
        on("POST", "/feedback", r -> {
            String content = r.p("content") == null ? "" : r.p("content").trim();
            if (r.user == null) {
                return fail(Store.NO_LOGIN, "请先登录");
            }
            if (content.length() < 2) {
                return fail("text-1", "请至少输入2个字");
            }
            JsonObject mine = o("id", s.id(), "content", content, "send", true, "time", System.currentTimeMillis(),
                    "remark", r.p("remark"));
            r.user.feedback.add(mine);
            String answer = "已收到您的反馈，我们会尽快处理。";
            r.user.feedback.add(o("id", s.id(), "content", answer, "send", false, "time", System.currentTimeMillis()));
            s.message(r.user, 4, o("content", answer, "title", "反馈与帮助", "enumObjectType", o("value", 4)));
            return ok("data", mine);
        });

        // ---- chat bot (the app's outside chat service) ----
        on("GET", "/openapi/api", r -> {
            String info = r.p("info") == null ? "" : r.p("info");
            String text = s.seed.chatDefault;
            for (List<String> pair : s.seed.chat) {
                text = info.contains(pair.get(0)) ? pair.get(1) : text;
            }
            return o("code", 100000, "text", text);
        });

        // ---- dialogue novels ----
        on("GET", "/dialog(?:/50(\\d+))?/list", r -> {
            List<JsonObject> items = new ArrayList<>();
            for (Store.Dialog d : s.seed.dialogs) {
                if (r.m.group(1) == null || d.typeId == r.g(1)) {
                    String icon = r.base + "/img/dialog/" + d.bookId + ".png";
                    items.add(o("bookId", d.bookId, "bookName", d.name, "author", d.author, "introduce", d.intro,
                            "iconUrl", icon, "iconUrlSmall", icon, "chapterCount", d.chapters.size()));
                }
            }
            int size = r.i("pageSize", 20);
            return ok("data", o("items", Store.page(items, r.i("pageNo", 1), size), "pageCount", Store.pages(items.size(), size)));
        });
        on("GET", "/dialog/chapter([12])/(\\d+)(?:/(\\d+))?", r -> {
            Store.Dialog d = dialog(s, r.g(2));
            if (d == null) {
                return fail(Store.NOT_EXIST, "作品不存在");
            }
            int wanted = r.m.group(3) != null ? r.g(3) : r.i("chapterId", 0);
            Integer read = r.user == null ? null : r.user.readPos.get(d.bookId);
            int at = -1;
            for (int i = 0; i < d.chapters.size(); i++) {
                at = d.chapters.get(i).id == (wanted != 0 ? wanted : read != null ? read : -1) ? i : at;
            }
            if (r.m.group(1).equals("2") && at >= 0 && r.p("next") != null) {
                at += r.b("next") ? 1 : -1;
                if (at < 0 || at >= d.chapters.size()) {
                    return fail(Store.NOT_EXIST, "没有更多章节了");
                }
            }
            Store.DialogChapter c = d.chapters.get(Math.max(0, at));
            at = d.chapters.indexOf(c);
            d.visits++;
            if (r.user != null) {
                r.user.readPos.put(d.bookId, c.id);
            }
            List<JsonObject> lines = new ArrayList<>();
            for (List<Object> line : c.lines) {
                lines.add(o("roleId", ((Number) line.get(0)).intValue(), "content", line.get(1)));
            }
            List<JsonObject> roles = new ArrayList<>();
            for (JsonObject role : d.roles) {
                roles.add(Store.merge(role, o("id", role.get("roleId"),
                        "roleImg", r.base + "/img/role/" + d.bookId + "-" + role.get("roleId") + ".png")));
            }
            return ok("chapterId", c.id, "chapterName", c.name, "chapterIndex", at + 1, "chapterCount", d.chapters.size(),
                    "diaList", lines, "roleList", roles, "GoodCancel", r.user != null && c.goods.contains(r.user.id),
                    "good", c.goods.size(), "replyCount", SocialRoutes.posts(s, 'D', 5, c.id).size(),
                    "nextChapterId", at + 1 < d.chapters.size() ? d.chapters.get(at + 1).id : -1);
        });
        on("GET", "/dialog/chapter/(\\d+)/good", r -> {
            if (r.user == null) {
                return fail(Store.NO_LOGIN, "请先登录");
            }
            for (Store.Dialog d : s.seed.dialogs) {
                for (Store.DialogChapter c : d.chapters) {
                    if (c.id == r.g(1)) {
                        if (r.b("good")) {
                            c.goods.add(r.user.id);
                        } else {
                            c.goods.remove(r.user.id);
                        }
                        return ok("GoodCancel", c.goods.contains(r.user.id), "good", c.goods.size());
                    }
                }
            }
            return fail(Store.NOT_EXIST, "章节不存在");
        });
        on("GET", "/dialog/book/(\\d+)/chapter", r -> {
            Store.Dialog d = dialog(s, r.g(1));
            if (d == null) {
                return fail(Store.NOT_EXIST, "作品不存在");
            }
            List<JsonObject> list = new ArrayList<>();
            for (Store.DialogChapter c : d.chapters) {
                list.add(o("id", c.id, "name", c.name, "volume", false));
            }
            String icon = r.base + "/img/dialog/" + d.bookId + ".png";
            return ok("bookName", d.name, "bookAuthor", d.author, "visitorCount", d.visits, "chapterCount", d.chapters.size(),
                    "iconUrl", icon, "iconUrlSmall", icon, "introduce", d.intro, "list", o("content", list));
        });

        // ---- web pages ----
        StandInServer.Api sign = r -> {
            Store.User u = webUser(r, s);
            if (u == null) {
                return new StandInServer.Html("每日签到", "<p>请先登录后再签到。</p>");
            }
            String today = Store.day(System.currentTimeMillis());
            if ("POST".equals(r.method) && u.signed.add(today)) {
                u.shell += 10;
                s.record(u, 32, 0, "", 1, 10, "每日签到奖励10柠檬券");
            }
            return new StandInServer.Html("每日签到", "<p>" + esc(u.name) + "，" + (u.signed.contains(today)
                    ? "今天已签到，柠檬券余额 " + u.shell + "。</p>"
                    : "今天还没有签到。</p><form method=\"post\"><button>签到领10柠檬券</button></form>"));
        };
        on(null, "/web/sign", sign);
        on(null, "/apk/sign", sign);
        on(null, "/web/lottery", r -> {
            Store.User u = webUser(r, s);
            if (u == null) {
                return new StandInServer.Html("节日抽奖", "<p>请先登录。</p>");
            }
            Store.Card card = null;
            int left = 0;
            for (Store.Card c : s.cards.values()) {
                if (c.userId == u.id && "LOTTERY".equals(c.type) && "VALID".equals(c.status) && c.finish > System.currentTimeMillis()) {
                    card = card == null ? c : card;
                    left++;
                }
            }
            String result = "";
            if ("POST".equals(r.method) && card != null) {
                List<Integer> awards = s.seed.lotteries.get(0).awards;
                card.status = "USED";
                card.prize = awards.get(RANDOM.nextInt(awards.size()));
                u.money += card.prize;
                if (card.prize > 0) {
                    s.record(u, 14, 0, "", 1, card.prize, "节日抽奖中奖");
                }
                u.prizes.add(0, o("date", Store.time(System.currentTimeMillis()), "desc", "节日抽奖", "prize", String.valueOf(card.prize)));
                result = "<p>" + (card.prize > 0 ? "恭喜获得 " + card.prize + " 柠檬币！" : "很遗憾，没有中奖。") + "</p>";
                left--;
            }
            return new StandInServer.Html("节日抽奖", result + "<p>剩余抽奖券：" + left + " 张</p>"
                    + (left > 0 ? "<form method=\"post\"><button>抽一次</button></form>" : ""));
        });
        on("GET", "/web/agreement", r -> new StandInServer.Html("用户协议",
                "<p>注册即表示您同意遵守本站的阅读与评论规范，文明发言，尊重作者的劳动。</p>"));
        on("GET", "/web/bale/header", r -> {
            Store.User u = webUser(r, s);
            return new StandInServer.Html("优惠套餐", u == null ? "<p>登录后购买套餐更优惠。</p>"
                    : "<p>" + esc(u.name) + "，您的余额：" + u.money + " 柠檬币，柠檬券：" + u.shell + "</p>");
        });
        on("GET", "/web/bale/desc", r -> new StandInServer.Html("套餐规则",
                "<p>购买套餐后，套餐内的书在有效期内可免费阅读全部章节；可使用满足门槛的优惠券抵扣。</p>"));
        on("GET", "/web/bale/coupon", r -> {
            Store.User u = webUser(r, s);
            StringBuilder list = new StringBuilder();
            for (Store.Card c : s.cards.values()) {
                if (u != null && c.userId == u.id && "DISCOUNT".equals(c.type)) {
                    list.append("<li>满").append(c.minmum).append("减").append(c.price).append("（").append(c.status).append("）</li>");
                }
            }
            return new StandInServer.Html("超值兑换", u == null ? "<p>请先登录。</p>" : "<ul>" + list + "</ul>");
        });
        on("GET", "/web/invitation", r -> {
            Store.User u = webUser(r, s);
            return new StandInServer.Html("邀请好友", u == null ? "<p>请先登录。</p>" : "<p>您的邀请码：" + (100000 + u.id)
                    + "</p><p>分享链接：" + r.base + "/web/share/invitation?name=" + u.id + "&amp;extCode=" + (100000 + u.id) + "</p>");
        });
        on("GET", "/web/share/invitation", r -> {
            Store.User u = s.users.get(r.i("name", 0));
            return new StandInServer.Html("柠檬阅读邀请", "<p>" + (u == null ? "好友" : esc(u.name)) + " 邀请你一起来读书，邀请码 "
                    + esc(r.p("extCode")) + "。</p>");
        });
        on("GET", "/web/comic/(?:read/)?(\\d+)(?:/(\\d+))?", r -> {
            Store.Comic c = s.comics.get(r.g(1));
            return c == null ? null : new StandInServer.Html(esc(c.name), "<p>" + esc(c.intro) + "</p>");
        });
        on("GET", "/web/book/(\\d+)(/sign/bookfans)?", r -> {
            Store.Book b = s.books.get(r.g(1));
            if (b == null) {
                return null;
            }
            StringBuilder fans = new StringBuilder();
            for (JsonObject f : SocialRoutes.fans(s, 2, b.id, 10)) {
                fans.append("<li>").append(esc(f.get("name").getAsString())).append("：").append(f.get("fans")).append("</li>");
            }
            return new StandInServer.Html(esc(b.name), r.m.group(2) == null ? "<p>" + esc(b.intro) + "</p>"
                    : "<p>粉丝榜</p><ol>" + fans + "</ol>");
        });
        on("GET", "/web/client/contribute", r -> new StandInServer.Html("投稿专区",
                "<p>欢迎投稿！请将作品简介与前三章发送至 contribute@example.com。</p>"));
        on("GET", "/web/subject/beanRule", r -> new StandInServer.Html("柠檬券规则",
                "<p>柠檬券可用于购买章节，购买时优先扣除柠檬券，自获得之日起30天内有效。</p>"));
        on("GET", "/web2/qq/login", r -> new StandInServer.Html("QQ登录", "<p>此环境中没有QQ登录服务，请使用手机号登录。</p>"));

        // ---- images ----
        on("GET", "/img/.*", r -> {
            byte[] upload = s.uploads.get(r.path);
            if (upload != null) {
                return upload;
            }
            boolean wide = r.path.contains("banner") || r.path.contains("/bale/") || r.path.contains("/link/");
            boolean page = r.path.matches("/img/comic/\\d+/.*");
            return StandInServer.png(r.path, wide ? 360 : page ? 360 : r.path.contains("/cover/") ? 120 : 96,
                    wide ? 160 : page ? 480 : r.path.contains("/cover/") ? 160 : 96, null);
        });
    }

    static Store.Dialog dialog(Store s, int bookId) {
        for (Store.Dialog d : s.seed.dialogs) {
            if (d.bookId == bookId) {
                return d;
            }
        }
        return null;
    }

    /** The web page's user: from the RSA "key" (userId#device), else from the session cookie. */
    static Store.User webUser(StandInServer.Req r, Store s) {
        String key = StandInServer.rsa(r.p("key"));
        if (key != null && key.contains("#")) {
            try {
                return s.users.get(Integer.parseInt(key.substring(0, key.indexOf('#'))));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return r.user;
    }

    static String esc(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
