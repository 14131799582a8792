package server;

import static server.StandInServer.on;
import static server.Store.fail;
import static server.Store.o;
import static server.Store.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Stand-in server: barrages, chapter replies, comments and replies, likes, and book donations. */
final class SocialRoutes {

    static void add() {
        final Store s = StandInServer.store;

        // ---- barrage ----
        StandInServer.Api all = r -> {
            List<JsonObject> datas = new ArrayList<>();
            for (Store.Barrage b : s.barrages) {
                if (b.chapterId == r.g(1) && (r.p("pmd5") == null || r.p("pmd5").equals(b.pmd5))) {
                    Store.User u = s.users.get(b.userId);
                    datas.add(o("id", b.id, "bookId", b.bookId, "hostId", b.chapterId, "userId", b.userId, "status", 0,
                            "content", b.content, "pmd5", b.pmd5, "iconUrlSmall", u.icon, "userName", u.name,
                            "showTime", Store.time(b.time)));
                }
            }
            return ok("datas", datas);
        };
        on("GET", "/barrage/total/(\\d+)", all);
        on(null, "/barrage/list/(\\d+)", all);
        on("GET", "/barrage/count/(\\d+)", r -> {
            Map<String, Integer> counts = new HashMap<>();
            for (Store.Barrage b : s.barrages) {
                if (b.chapterId == r.g(1)) {
                    counts.merge(b.pmd5, 1, Integer::sum);
                }
            }
            List<JsonObject> datas = new ArrayList<>();
            for (Map.Entry<String, Integer> e : counts.entrySet()) {
                datas.add(o("pmd5", e.getKey(), "count", e.getValue(), "hostId", r.g(1)));
            }
            return ok("datas", datas);
        });
        on("POST", "/barrage/send", r -> {
            Store.Chapter c = s.chapters.get(r.i("chapterId", 0));
            String content = r.p("content") == null ? "" : r.p("content").trim();
            if (r.user == null) {
                return fail(Store.NO_LOGIN, "请先登录");
            }
            if (c == null || r.p("pmd5") == null) {
                return fail(Store.NOT_EXIST, "段落不存在");
            }
            if (content.isEmpty() || content.length() > 100) {
                return fail("text-1", "弹幕须为1到100个字");
            }
            Store.Barrage b = new Store.Barrage();
            b.id = s.id();
            b.bookId = c.book.id;
            b.chapterId = c.id;
            b.userId = r.user.id;
            b.pmd5 = r.p("pmd5");
            b.content = content;
            s.barrages.add(b);
            return ok("barrage", o("id", b.id, "content", content, "pmd5", b.pmd5, "userName", r.user.name,
                    "iconUrlSmall", r.user.icon, "showTime", Store.time(b.time)));
        });

        // ---- short replies under a chapter (type 4) or another object ----
        on("POST", "/comment/detail/reply/add/(\\d+)/(\\d+)", r -> {
            Store.Post p = post(r, s, 'D', r.g(1), r.g(2), 0);
            return p == null ? error(r) : ok("data", bean(s, p, r.user));
        });
        on("GET", "/comment/detail/reply/list/(\\d+)/(\\d+)", r -> {
            List<JsonObject> data = new ArrayList<>();
            for (Store.Post p : posts(s, 'D', r.g(2), r.g(1))) {
                data.add(bean(s, p, r.user));
            }
            if (!r.b("isAsc")) {
                Collections.reverse(data);
            }
            return ok("data", Store.page(data, 1, r.i("pageSize", 100)));
        });
        on("POST", "/comment/detail/reply/(\\d+)/del", r -> delete(r, s, '?'));
        on("GET", "/comment/detail/reply/count", r -> ok("reviewCount", posts(s, 'C', 4, r.i("chapterId", 0)).size(),
                "replyCount", posts(s, 'D', 4, r.i("chapterId", 0)).size()));

        // ---- comments ----
        on("GET", "/comment/list/(\\d+)", r -> {
            int size = r.i("pageSize", 20);
            int count = posts(s, 'C', r.i("objectType", 2), r.g(1)).size();
            return ok("reviewList", o("list", comments(s, r.i("objectType", 2), r.g(1), r.i("page", 1), size, r.user),
                    "totalPage", Store.pages(count, size)));
        });
        on("POST", "/comment/add/(\\d+)", r -> {
            Store.Post p = post(r, s, 'C', r.i("objectType", 2), r.g(1), 0);
            return p == null ? error(r) : ok("data", bean(s, p, r.user), "message", "评论成功");
        });
        on("POST", "/comment/delete/(\\d+)", r -> delete(r, s, 'C'));
        on("GET", "/comment/detail/(\\d+)", r -> {
            Store.Post c = find(s, r.g(1), 'C');
            if (c == null) {
                return fail(Store.NOT_EXIST, "评论不存在");
            }
            List<JsonObject> replies = new ArrayList<>();
            for (Store.Post p : s.posts) {
                if (p.kind == 'R' && p.objectId == c.id) {
                    replies.add(bean(s, p, r.user));
                }
            }
            if (!r.b("isAsc")) {
                Collections.reverse(replies);
            }
            int size = r.i("pageSize", 20);
            return ok("comment", bean(s, c, r.user), "replyList", Store.page(replies, r.i("page", 1), size),
                    "totalPage", Store.pages(replies.size(), size));
        });
        on("POST", "/reply/add/(\\d+)", r -> {
            Store.Post c = find(s, r.g(1), 'C');
            if (c == null && r.user != null) {
                return fail(Store.NOT_EXIST, "评论不存在");
            }
            Store.Post p = post(r, s, 'R', c == null ? 0 : c.objectType, r.g(1), r.i("parentId", 0));
            if (p == null) {
                return error(r);
            }
            Store.User owner = s.users.get(c.userId);
            if (owner != r.user) {
                s.message(owner, 2, replyNotice(s, p, c));
            }
            return ok("data", bean(s, p, r.user), "message", "回复成功");
        });
        on("POST", "/reply/delete/(\\d+)", r -> delete(r, s, 'R'));
        on("GET", "/comment/detail/review/(\\d+)/(\\d+)/good", r -> {
            if (r.user == null) {
                return fail(Store.NO_LOGIN, "请先登录");
            }
            Set<Integer> goods = null;
            if (r.g(1) == 110) {
                for (Store.Comic c : s.comics.values()) {
                    for (Store.ComicChapter ch : c.chapters) {
                        goods = ch.id == r.g(2) ? ch.goods : goods;
                    }
                }
            } else {
                Store.Post p = find(s, r.g(2), '?');
                goods = p == null ? null : p.goods;
            }
            if (goods == null) {
                return fail(Store.NOT_EXIST, "点赞对象不存在");
            }
            if (r.b("good")) {
                goods.add(r.user.id);
            } else {
                goods.remove(r.user.id);
            }
            return ok("status", true, "goodCancel", goods.contains(r.user.id), "good", goods.size());
        });

        // ---- donations to a book ----
        on("GET", "/donate/types", r -> r.user == null ? fail(Store.NO_LOGIN, "请先登录") : ok("money", r.user.money));
        on("GET", "/donate/list/(\\d+)", r -> {
            int size = r.i("pageSize", 20);
            List<JsonObject> list = donateList(s, 2, r.g(1), Integer.MAX_VALUE);
            List<JsonObject> old = new ArrayList<>();
            for (JsonObject d : list) {
                old.add(o("count", d.get("count"), "createTime", d.get("createTime"), "type", d.get("type"),
                        "userName", d.getAsJsonObject("user").get("name"), "iconUrlSmall", d.getAsJsonObject("user").get("icon")));
            }
            return ok("data", o("list", Store.page(list, r.i("page", 1), size), "pageCount", Store.pages(list.size(), size)),
                    "donatelist", Store.page(old, 1, size), "money", r.user == null ? 0 : r.user.money);
        });
        StandInServer.Api donate = r -> {
            Store.Book b = s.books.get(r.g(1));
            JsonArray type = s.seed.donateTypes.get(r.p("type"));
            int count = r.i("inputCount", r.i("count", 0));
            if (r.user == null) {
                return fail(Store.NO_LOGIN, "请先登录");
            }
            if (b == null || type == null || count <= 0) {
                return fail(Store.NOT_EXIST, "打赏对象或礼物不存在");
            }
            int amount = type.get(2).getAsInt() * count;
            if (!s.charge(r.user, amount)) {
                return fail(Store.MONEY_SHORT, "余额不足，请充值");
            }
            s.donate(r.user, 2, b.id, r.i("type", 0), count, amount, r.p("content"));
            s.record(r.user, 3, b.id, b.name, count, amount, "打赏《" + b.name + "》" + type.get(0).getAsString() + count + type.get(1).getAsString());
            int total = 0;
            for (Store.Donation x : s.donations) {
                total += x.objectType == 2 && x.objectId == b.id ? x.amount : 0;
            }
            return ok("message", "打赏成功", "donate", amount, "totalDonate", total, "money", r.user.money);
        };
        on("POST", "/donate/add/book/(\\d+)", donate);
        on("POST", "/donate/(\\d+)", donate);
    }

    private static JsonObject error(StandInServer.Req r) {
        return r.user == null ? fail(Store.NO_LOGIN, "请先登录") : fail("text-1", "内容须为1到500个字");
    }

    /** Adds a post by the request's user; null when not logged in or the content is empty or too long. */
    static Store.Post post(StandInServer.Req r, Store s, char kind, int objectType, int objectId, int parentId) {
        String content = r.p("content") == null ? "" : r.p("content").trim();
        if (r.user == null || content.isEmpty() || content.length() > 500) {
            return null;
        }
        Store.Post p = new Store.Post();
        p.id = s.id();
        p.kind = kind;
        p.userId = r.user.id;
        p.objectType = objectType;
        p.objectId = objectId;
        p.parentId = parentId;
        p.content = content;
        s.posts.add(p);
        return p;
    }

    static Store.Post find(Store s, int id, char kind) {
        for (Store.Post p : s.posts) {
            if (p.id == id && (kind == '?' || p.kind == kind)) {
                return p;
            }
        }
        return null;
    }

    static JsonObject delete(StandInServer.Req r, Store s, char kind) {
        Store.Post p = find(s, r.g(1), kind);
        if (r.user == null) {
            return fail(Store.NO_LOGIN, "请先登录");
        }
        if (p == null || p.userId != r.user.id) {
            return fail(Store.NOT_EXIST, "只能删除自己的内容");
        }
        s.posts.remove(p);
        s.posts.removeIf(x -> x.kind == 'R' && x.objectId == p.id && p.kind == 'C');
        return ok("message", "已删除");
    }

    static List<Store.Post> posts(Store s, char kind, int objectType, int objectId) {
        List<Store.Post> l = new ArrayList<>();
        for (Store.Post p : s.posts) {
            if (p.kind == kind && p.objectType == objectType && p.objectId == objectId) {
                l.add(p);
            }
        }
        return l;
    }

    /** Comments on an object, newest first. */
    static List<JsonObject> comments(Store s, int objectType, int objectId, int page, int size, Store.User viewer) {
        List<Store.Post> l = posts(s, 'C', objectType, objectId);
        Collections.reverse(l);
        List<JsonObject> beans = new ArrayList<>();
        for (Store.Post p : Store.page(l, page, size)) {
            beans.add(bean(s, p, viewer));
        }
        return beans;
    }

    static JsonObject bean(Store s, Store.Post p, Store.User viewer) {
        Store.User u = s.users.get(p.userId);
        int replies = 0;
        for (Store.Post x : s.posts) {
            replies += x.kind == 'R' && x.objectId == p.id ? 1 : 0;
        }
        JsonObject user = s.userVO(u);
        return o("id", p.id, "content", p.content, "createTime", p.time, "publishTime", p.time,
                "top", false, "best", false, "replyCount", replies, "good", p.goods.size(),
                "GoodCancel", viewer != null && p.goods.contains(viewer.id), "user", user, "userVO", user,
                "iconUrlSmall", u.icon, "userName", u.name, "vipUser", s.isVip(u), "fansNewIcon", "",
                "objectId", p.objectId, "objectType", p.objectType, "parentId", p.parentId);
    }

    /** The message-centre notice of a reply to someone's comment. */
    static JsonObject replyNotice(Store s, Store.Post reply, Store.Post comment) {
        Store.User from = s.users.get(reply.userId);
        Store.User to = s.users.get(comment.userId);
        Store.Book b = s.books.get(comment.objectId);
        Store.Chapter c = s.chapters.get(comment.objectId);
        String bookName = b != null && comment.objectType == 2 ? b.name : c != null ? c.book.name : "";
        int bookId = b != null && comment.objectType == 2 ? b.id : c != null ? c.book.id : 0;
        JsonObject host = o("hostType", 6, "id", comment.id, "hostId", comment.objectId, "bookId", bookId,
                "authorId", 0, "name", bookName, "host", bookName, "content", comment.content,
                "userVO", s.userVO(to), "object", o("name", bookName, "userId", to.id));
        return o("objectId", comment.id, "userId", from.id, "hostType", 6, "createTime", reply.time,
                "content", reply.content, "iconUrlSmall", from.icon, "name", from.name, "userVO", s.userVO(from),
                "enumObjectType", o("value", 7), "enumHostType", o("value", 6), "host", host,
                "object", o("content", reply.content, "userId", from.id, "userVO", s.userVO(from),
                        "object", o("content", comment.content, "userId", to.id, "userVO", s.userVO(to))));
    }

    /** Donations to an object (2 = book, 108 = comic), newest first. */
    static List<JsonObject> donateList(Store s, int objectType, int objectId, int max) {
        List<JsonObject> l = new ArrayList<>();
        for (Store.Donation d : s.donations) {
            if (d.objectType == objectType && d.objectId == objectId && l.size() < max) {
                JsonArray type = (objectType == 2 ? s.seed.donateTypes : s.seed.comicDonateTypes).get(String.valueOf(d.type));
                l.add(o("user", s.userVO(s.users.get(d.userId)), "count", d.count, "donateClazz", type.get(0),
                        "donateUnit", objectType == 2 ? type.get(1) : "", "createTime", Store.time(d.time),
                        "type", d.type, "content", d.content == null ? "" : d.content, "money", d.amount));
            }
        }
        return l;
    }

    /** Donors by total amount, largest first: userVO, name, fans value. */
    static List<JsonObject> fans(Store s, int objectType, int objectId, int max) {
        Map<Integer, Integer> sums = new HashMap<>();
        for (Store.Donation d : s.donations) {
            if (d.objectType == objectType && d.objectId == objectId) {
                sums.merge(d.userId, d.amount, Integer::sum);
            }
        }
        List<Map.Entry<Integer, Integer>> ranked = new ArrayList<>(sums.entrySet());
        ranked.sort((a, b) -> b.getValue() - a.getValue());
        List<JsonObject> l = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : ranked.subList(0, Math.min(max, ranked.size()))) {
            Store.User u = s.users.get(e.getKey());
            l.add(o("userVO", s.userVO(u), "name", u.name, "iconUrlSmall", u.icon, "iconNewUrl", "", "fans", e.getValue(),
                    "money", e.getValue()));
        }
        return l;
    }
}
