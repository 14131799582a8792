/*
 * add() registers each handler on StandInServer by method and path pattern, with ids taken from
 * the pattern's groups through r.g. The lambdas read and change the shared Store and its seed
 * data, and build replies with the o, ok, fail and merge helpers. Purchases of chapters, short
 * books and finish sales all take money through Store.charge and log it through Store.record.
 * Nothing is marked bought when charge returns false.
 */
package server;

import static server.StandInServer.on;
import static server.Store.fail;
import static server.Store.merge;
import static server.Store.o;
import static server.Store.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in server: store templates, library, search, ranks, bookshelf, book detail, chapter
 * catalogue, chapter content with purchase, short-book and finish-sale purchase, auto-subscribe
 * and votes.
 */
final class BookRoutes {

    static void add() {
        final Store s = StandInServer.store;

        on("GET", "/home/version", r -> merge(s.seed.version, ok("apkUrl", r.base + "/apk/reader.apk")));

        on("GET", "/local/link/get", r -> s.linkBound.contains(device(r)) ? fail("link-1", "没有新的推荐")
                : merge(s.seed.localLink, ok("imageUrl", r.base + "/img/link/" + s.seed.localLink.get("linkId") + ".png")));
        on("GET", "/local/link/bind", r -> {
            s.linkBound.add(device(r));
            return ok();
        });

        on("GET", "/(home/18|xianmian|paihang|recommend)/template", r -> template(r, s, r.m.group(1)));

        on("GET", "/recommend/shelfs", r -> {
            for (Store.Shelf shelf : s.seed.shelves) {
                if (shelf.shelfId.equals(r.p("shelfs"))) {
                    JsonObject json = shelf(r, s, shelf);
                    json.add("items", json.get("list"));
                    return ok("status", 1, "data", list(json));
                }
            }
            return fail(Store.NOT_EXIST, "书单不存在");
        });

        on("GET", "/rank/(\\d+)", r -> ok("data", items(r, s, rank(s, r.g(1))), "name", s.seed.ranks.get(r.m.group(1))));

        on("GET", "/signed", r -> r.user == null ? fail(Store.NO_LOGIN, "请先登录")
                : ok("signed", r.user.signed.contains(Store.day(System.currentTimeMillis()))));

        on("GET", "/advertise/check", r -> o("result", s.seed.advertise.contains(r.p("key"))));

        on("GET", "/search/bookstore", r -> {
            List<JsonObject> types = new ArrayList<>();
            for (JsonObject sort : s.seed.sorts) {
                int id = sort.get("sortId").getAsInt();
                types.add(o("id", id, "desc", sort.get("name"), "iconUrl", r.base + "/img/sort/" + id + ".png",
                        "count", bySort(s, id).size()));
            }
            return ok("data", types);
        });

        on("GET", "/search/all", r -> {
            int size = r.i("pageSize", 20);
            List<Store.Book> found = filter(r, s, r.i("sort", 0));
            List<JsonObject> data = new ArrayList<>();
            for (Store.Book b : Store.page(found, r.i("page", 1), size)) {
                JsonObject item = s.bookItem(r.base, b);
                item.addProperty("finished", b.finished ? 1 : 0);
                data.add(item);
            }
            return ok("data", data, "totalPage", Store.pages(found.size(), size));
        });

        on("GET", "/book/all", r -> {
            List<Store.Book> found = filter(r, s, r.i("sort", 0));
            int size = r.i("pageSize", 20);
            return ok("data", items(r, s, Store.page(found, r.i("pageNo", 1), size)), "totalPage", Store.pages(found.size(), size));
        });

        on("GET", "/sort/list", r -> {
            List<JsonObject> data = new ArrayList<>();
            for (JsonObject sort : s.seed.sorts) {
                int id = sort.get("sortId").getAsInt();
                List<Store.Book> books = bySort(s, id);
                data.add(o("sortId", id, "name", sort.get("name"), "value", books.size(),
                        "iconUrlSmall", r.base + "/img/sort/" + id + ".png", "list", items(r, s, books)));
            }
            return ok("data", data);
        });

        on("GET", "/sort/(\\d+)", r -> {
            List<Store.Book> books = bySort(s, r.g(1));
            int size = r.i("pageSize", 20);
            return ok("data", items(r, s, Store.page(books, r.i("pageNo", 1), size)), "totalPage", Store.pages(books.size(), size));
        });

        on("GET", "/search", r -> {
            List<Store.Book> found = search(s, r.p("queryString"));
            List<JsonObject> match = new ArrayList<>();
            for (Store.Book b : found) {
                match.add(o("name", b.name, "bookId", b.id));
            }
            return ok("data", items(r, s, Store.page(found, r.i("pageNo", 1), r.i("pageSize", 20))), "matchBook", match);
        });

        on("GET", "/search/new", r -> {
            List<Store.Book> found = search(s, r.p("condition"));
            int page = r.i("page", 1);
            int size = r.i("pageSize", 20);
            return ok("data", o("items", items(r, s, Store.page(found, page, size)), "haveNextPage", page * size < found.size()));
        });

        // ---- bookshelf ----
        on("GET", "/home/shelf", r -> {
            if (r.user == null) {
                return fail(Store.NO_LOGIN, "请先登录");
            }
            List<JsonObject> data = new ArrayList<>();
            for (int bookId : r.user.shelf.keySet()) {
                Store.Book b = s.books.get(bookId);
                Store.Chapter last = s.last(b);
                Integer read = r.user.readPos.get(bookId);
                Store.Chapter at = read == null ? null : s.chapters.get(read);
                data.add(o("bookId", b.id, "bookName", b.name, "author", b.author, "authorId", b.authorId,
                        "iconUrlSmall", r.base + "/img/cover/" + b.id + ".png", "lastChapterId", last.id,
                        "lastChapterName", last.name, "introduce", b.intro, "updateTime", s.updated(b.daysAgo),
                        "bookStatus", 0, "finished", b.finished,
                        "updateChapterCount", at == null ? 0 : b.chapters.size() - 1 - at.index));
            }
            return ok("data", data);
        });
        on("POST", "/home/shelf/(add|del)", r -> follow(r, s, r.i("bookId", 0), r.m.group(1).equals("add")));
        on("GET", "/book/follow/(\\d+)", r -> follow(r, s, r.g(1), !"false".equals(r.p("add"))));
        on("POST", "/book/(\\d+)/set/read/position", r -> {
            Store.Chapter c = s.chapters.get(r.i("chapterId", 0));
            if (r.user == null) {
                return fail(Store.NO_LOGIN, "请先登录");
            }
            if (c == null || c.book.id != r.g(1)) {
                return fail(Store.NOT_EXIST, "章节不存在");
            }
            r.user.readPos.put(c.book.id, c.id);
            return ok();
        });

        // ---- detail ----
        on("GET", "/book/(\\d+)", r -> {
            Store.Book b = s.books.get(r.g(1));
            if (b == null) {
                return fail(Store.NOT_EXIST, "书籍不存在");
            }
            b.visits++;
            JsonObject detail = s.bookDetail(r.base, b);
            List<JsonObject> chapters = new ArrayList<>();
            for (Store.Chapter c : b.chapters.subList(0, Math.min(3, b.chapters.size()))) {
                chapters.add(o("id", c.id, "name", c.name, "free", free(c)));
            }
            List<Store.Book> recom = new ArrayList<>(s.books.values());
            recom.remove(b);
            Store.Chapter last = s.last(b);
            return ok("data", detail, "book", detail, "donateList", SocialRoutes.donateList(s, 2, b.id, 5),
                    "fansList", SocialRoutes.fans(s, 2, b.id, 3), "friendList", new JsonArray(),
                    "reviewList", o("list", SocialRoutes.comments(s, 2, b.id, 1, 3, r.user), "totalPage", 1),
                    "lastChapter", o("id", last.id, "name", last.name, "free", free(last)), "chapterList", chapters,
                    "recomList", items(r, s, recom.subList(0, Math.min(4, recom.size()))));
        });

        on("GET", "/baledetail/authorMission", r -> {
            int bookId = r.i("bookId", 0);
            List<JsonObject> bales = new ArrayList<>();
            for (Store.Bale bale : s.seed.bales) {
                if (bale.books.contains(bookId)) {
                    bales.add(ShopRoutes.bale(r, s, bale));
                }
            }
            List<JsonObject> missions = new ArrayList<>();
            for (Store.Mission m : s.seed.missions) {
                if (m.bookId == bookId) {
                    missions.add(Store.merge(ShopRoutes.mission(r, s, m), o("content", m.content, "type", m.type, "number", m.number)));
                }
            }
            return ok("data", bales, "authorMissionRF", o("items", missions));
        });

        StandInServer.Api autoSub = r -> {
            Store.Book b = s.books.get(r.g(1));
            if (r.user == null) {
                return fail(Store.NO_LOGIN, "请先登录");
            }
            if (b == null) {
                return fail(Store.NOT_EXIST, "书籍不存在");
            }
            Boolean set = r.path.contains("/add/") ? Boolean.TRUE : r.path.contains("/cancel/") ? Boolean.FALSE
                    : "POST".equals(r.method) && r.p("auto") != null ? Boolean.valueOf(r.b("auto")) : null;
            if (Boolean.TRUE.equals(set)) {
                r.user.autoSub.add(b.id);
            } else if (set != null) {
                r.user.autoSub.remove(b.id);
            }
            boolean on = r.user.autoSub.contains(b.id);
            return ok("auto", on, "autoSubscribe", on, "message", on ? "已开启自动订阅" : "已关闭自动订阅");
        };
        on(null, "/book/(\\d+)/autoSubscribe", autoSub);
        on(null, "/book/(?:check|add|cancel)/auto/subscribe/(\\d+)", autoSub);

        // ---- reading ----
        on(null, "/book/chapter/content/(\\d+)", r -> content(r, s, s.books.get(r.g(1))));

        on("GET", "/book/(\\d+)/chapter", r -> {
            Store.Book b = s.books.get(r.g(1));
            if (b == null) {
                return fail(Store.NOT_EXIST, "书籍不存在");
            }
            JsonArray list = new JsonArray();
            List<JsonObject> consumed = new ArrayList<>();
            for (Store.Volume v : b.volumes) {
                list.add(o("id", v.id, "name", v.name, "free", true, "volume", true));
                for (Store.Chapter c : v.chapters) {
                    String day = Store.day(s.updated(b.daysAgo));
                    list.add(o("id", c.id, "name", c.name, "free", free(c), "volume", false, "price", c.price,
                            "extName", "", "type", 0, "hongbao", 0, "showTime", day, "publishDate", day));
                    if (r.user != null && r.user.bought.contains(c.id)) {
                        consumed.add(o("chapterId", c.id));
                    }
                }
            }
            Integer read = r.user == null ? null : r.user.readPos.get(b.id);
            return ok("list", o("content", list.toString()), "lastReadPosition", read == null ? 0 : read,
                    "chapterConsume", consumed, "isFree", b.free || (r.user != null && r.user.boughtBooks.contains(b.id)),
                    "xianMian", b.xianMian, "shortBook", b.shortBook);
        });

        on("POST", "/book/buy/(\\d+)", r -> {
            Store.Book b = s.books.get(r.g(1));
            if (r.user == null) {
                return fail(Store.NO_LOGIN, "请先登录");
            }
            if (b == null || !b.shortBook) {
                return fail(Store.PAY_FAIL_SHORT_BOOK, "此书不按全本销售");
            }
            if (!r.user.boughtBooks.contains(b.id)) {
                if (!s.charge(r.user, b.shortPrice)) {
                    return payError(r.user, Store.MONEY_SHORT, "余额不足，请充值", b, b.chapters.get(0));
                }
                r.user.boughtBooks.add(b.id);
                s.record(r.user, 29, b.id, b.name, 1, b.shortPrice, "购买短篇《" + b.name + "》");
            }
            return ok("status", true, "message", "购买成功");
        });

        on("GET", "/isSale/(\\d+)", r -> {
            Store.Book b = s.books.get(r.g(1));
            if (b == null) {
                return o("code", 0);
            }
            int unpaid = s.unpaidPrice(r.user, b);
            if (b.sale != null && unpaid > 0) {
                return o("code", 1, "type", 1, "allPrice", unpaid, "sale", b.sale.get("sale"),
                        "salePrice", b.sale.get("salePrice"), "baleId", 0);
            }
            if (b.monthly && !s.isVip(r.user)) {
                return o("code", 1, "type", 2);
            }
            for (Store.Bale bale : s.seed.bales) {
                if (bale.books.contains(b.id) && unpaid > 0) {
                    return o("code", 1, "type", 3, "baleId", bale.id);
                }
            }
            return o("code", 0);
        });

        on("POST", "/buy/sale/(\\d+)", r -> {
            Store.Book b = s.books.get(r.g(1));
            if (r.user == null) {
                return fail(Store.NO_LOGIN, "请先登录");
            }
            int unpaid = b == null ? 0 : s.unpaidPrice(r.user, b);
            if (b == null || b.sale == null || unpaid == 0) {
                return fail(Store.PAY_FAIL_FINISH_SALE, "此书没有完本打折活动");
            }
            int price = b.sale.get("salePrice").getAsInt();
            if (!s.charge(r.user, price)) {
                return fail(Store.MONEY_SHORT, "余额不足，请充值");
            }
            r.user.boughtBooks.add(b.id);
            s.record(r.user, 2, b.id, b.name, b.chapters.size(), price, "完本打折购买《" + b.name + "》");
            return ok("status", true, "message", "购买成功");
        });

        on("POST", "/vote/(\\d+)", r -> {
            Store.Book b = s.books.get(r.g(1));
            int type = r.i("type", 0);
            boolean diamond = type == 3 || type == 4 || type == 6 || type == 8 || type == 10;
            if (r.user == null) {
                return fail(Store.NO_LOGIN, "请先登录");
            }
            if (b == null || type < 1 || type > 10) {
                return fail(Store.NOT_EXIST, "投票对象不存在");
            }
            if (diamond ? r.user.monthly <= 0 : r.user.tickets <= 0) {
                return fail("vote-1", diamond ? "钻石票不足" : "推荐票不足");
            }
            if (diamond) {
                r.user.monthly--;
            } else {
                r.user.tickets--;
            }
            b.votes.merge(type, 1, Integer::sum);
            for (Store.Mission m : s.seed.missions) {
                boolean open = System.currentTimeMillis() < s.started + m.endDays * Store.DAY;
                if (m.bookId == b.id && open && (m.type == 1) != diamond
                        && r.user.missionVotes.merge(m.id, 1, Integer::sum) % m.number == 0) {
                    Store.Card card = new Store.Card();
                    card.userId = r.user.id;
                    card.type = "AUTHOR_LOTTERY";
                    card.missionId = m.id;
                    card.days = m.days;
                    s.addCard(card);
                }
            }
            return ok("message", "投票成功");
        });
    }

    static String device(StandInServer.Req r) {
        return r.user != null ? "u" + r.user.id : "d" + r.cookies.get("inf");
    }

    static boolean free(Store.Chapter c) {
        return c.price == 0 || c.book.free || c.book.xianMian;
    }

    static List<JsonObject> list(JsonObject... items) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject i : items) {
            l.add(i);
        }
        return l;
    }

    static List<JsonObject> items(StandInServer.Req r, Store s, List<Store.Book> books) {
        List<JsonObject> l = new ArrayList<>();
        for (Store.Book b : books) {
            l.add(s.bookItem(r.base, b));
        }
        return l;
    }

    static List<Store.Book> bySort(Store s, int sortId) {
        List<Store.Book> l = new ArrayList<>();
        for (Store.Book b : s.books.values()) {
            if (sortId == 0 || b.sortId == sortId) {
                l.add(b);
            }
        }
        return l;
    }

    /** Rank 1 = most read and voted, 2 = newest, 3 = finished books. */
    static List<Store.Book> rank(Store s, int type) {
        List<Store.Book> l = new ArrayList<>();
        for (Store.Book b : s.books.values()) {
            if (type != 3 || b.finished) {
                l.add(b);
            }
        }
        l.sort(type == 1 ? Comparator.comparingInt((Store.Book b) -> -b.visits - b.votes.values().stream().mapToInt(Integer::intValue).sum())
                : Comparator.comparingInt(b -> b.daysAgo));
        return l;
    }

    /** The library's and the monthly channel's filters: free, finish, words, updateDay and order (4 newest, 6 most words, else, as 1-3, most read). */
    static List<Store.Book> filter(StandInServer.Req r, Store s, int sortId) {
        List<Store.Book> l = new ArrayList<>();
        for (Store.Book b : bySort(s, sortId)) {
            int words = Store.words(b);
            // the app sends free and finish as "true"/"false" ("" for all), words and updateDay -1 for all
            String free = r.p("free");
            String finish = r.p("finish");
            int wordsId = r.i("words", 0);
            boolean ok = (free == null || free.isEmpty() || "true".equals(free) == (b.free || b.xianMian))
                    && (finish == null || finish.isEmpty() || "true".equals(finish) == b.finished)
                    && (wordsId <= 0 || (wordsId == 1 ? words < 300000 : wordsId == 2 ? words >= 300000 && words < 500000
                            : wordsId == 3 ? words >= 500000 && words < 1000000 : words >= 1000000))
                    && (r.i("updateDay", 0) <= 0 || b.daysAgo <= r.i("updateDay", 0));
            if (ok) {
                l.add(b);
            }
        }
        int order = r.i("order", 0);
        if (order > 0) {
            l.sort(order == 4 ? Comparator.comparingInt((Store.Book b) -> b.daysAgo)
                    : order == 6 ? Comparator.comparingInt((Store.Book b) -> -Store.words(b)) : Comparator.comparingInt(b -> -b.visits));
        }
        return l;
    }

    static List<Store.Book> search(Store s, String q) {
        List<Store.Book> l = new ArrayList<>();
        for (Store.Book b : s.books.values()) {
            if (q != null && !q.isEmpty() && (b.name.contains(q) || b.author.contains(q) || s.sortName(b.sortId).contains(q))) {
                l.add(b);
            }
        }
        return l;
    }

    static JsonObject template(StandInServer.Req r, Store s, String page) {
        List<JsonObject> data = new ArrayList<>();
        for (Store.Shelf shelf : s.seed.shelves) {
            if (shelf.page.equals(page)) {
                data.add(shelf(r, s, shelf));
            }
        }
        return ok("status", 1, "data", data);
    }

    static JsonObject shelf(StandInServer.Req r, Store s, Store.Shelf shelf) {
        List<JsonObject> list = new ArrayList<>();
        if (shelf.comics != null) {
            for (int id : shelf.comics) {
                list.add(s.comicItem(r.base, s.comics.get(id)));
            }
        } else {
            List<Store.Book> books = new ArrayList<>();
            for (int id : shelf.books == null ? new ArrayList<Integer>() : shelf.books) {
                books.add(s.books.get(id));
            }
            list = items(r, s, shelf.rank > 0 ? rank(s, shelf.rank) : books);
        }
        long end = s.started + shelf.freeHours * 3600000L;
        // name/items: the same shelf as the readers' chapter-end recommendation (LayoutFactory's old API) reads it
        return o("shelfId", shelf.shelfId, "shelfName", shelf.shelfName, "name", shelf.shelfName, "layoutId", shelf.layoutId,
                "type", shelf.type, "config", "{}", "list", list, "items", list, "startTime", Store.time(s.started),
                "endTime", Store.time(end), "d_value", Math.max(0, end - System.currentTimeMillis()));
    }

    static JsonObject follow(StandInServer.Req r, Store s, int bookId, boolean add) {
        Store.Book b = s.books.get(bookId);
        if (r.user == null) {
            return fail(Store.NO_LOGIN, "请先登录");
        }
        if (b == null) {
            return fail(Store.NOT_EXIST, "书籍不存在");
        }
        if (add) {
            r.user.shelf.put(bookId, System.currentTimeMillis());
        } else {
            r.user.shelf.remove(bookId);
        }
        return ok("data", s.bookDetail(r.base, b), "message", add ? "已加入书架" : "已移出书架");
    }

    /**
     * The chapter-content reply: the chapter asked for (chapterId; with next=true|false its
     * neighbour; without either the last read or first chapter), bought on pay=one|auto or buy=true
     * (or with auto-subscribe on), its text DES-encrypted in "message" and its check key in "key".
     */
    static JsonObject content(StandInServer.Req r, Store s, Store.Book b) throws Exception {
        if (b == null) {
            return fail(Store.NOT_EXIST, "书籍不存在");
        }
        Store.User u = r.user;
        Store.Chapter cur = s.chapters.get(r.i("chapterId", 0));
        if (cur != null ? cur.book != b : r.i("chapterId", 0) != 0) {
            return fail(Store.NOT_EXIST, "章节不存在");
        }
        Store.Chapter c = cur;
        String next = r.p("next");
        if (cur != null && next != null) {
            int at = cur.index + ("true".equals(next) ? 1 : -1);
            if (at < 0 || at >= b.chapters.size()) {
                return merge(place(b, cur), fail(Store.NOT_EXIST, at < 0 ? "已经是第一章了" : "已经是最后一章了"));
            }
            c = b.chapters.get(at);
        } else if (cur == null) {
            Integer read = u == null ? null : u.readPos.get(b.id);
            c = read != null ? s.chapters.get(read) : b.chapters.get(0);
        }
        if (!s.canRead(u, c)) {
            String pay = r.p("pay");
            boolean buy = pay != null || r.b("buy") || (u != null && u.autoSub.contains(b.id));
            if (u == null) {
                return merge(place(b, c), fail(Store.NO_LOGIN, "请先登录后阅读"));
            }
            if (!buy) {
                return payError(u, Store.PAY_NEED, "本章需要购买", b, c);
            }
            if (b.shortBook) {
                return payError(u, Store.PAY_FAIL_SHORT_BOOK, "此书按全本销售，请购买全本", b, c);
            }
            if (!s.charge(u, c.price)) {
                return payError(u, Store.MONEY_SHORT, "余额不足，请充值", b, c);
            }
            u.bought.add(c.id);
            s.record(u, 2, b.id, b.name, 1, c.price, "购买《" + b.name + "》" + c.name);
            if ("auto".equals(pay)) {
                u.autoSub.add(b.id);
            }
        }
        b.visits++;
        JsonObject json = place(b, c);
        json.addProperty("result", true);
        json.addProperty("message", StandInServer.des(c.text, c.id));
        json.addProperty("key", StandInServer.md5(c.text).substring(0, 16));
        json.addProperty("additional", c.additional == null ? "" : c.additional);
        return json;
    }

    /** Where a chapter sits: its id, title and neighbours (-1 = none). */
    static JsonObject place(Store.Book b, Store.Chapter c) {
        int i = c.index;
        return o("bookId", b.id, "chapterId", c.id, "title", c.name,
                "preChapterId", i > 0 ? b.chapters.get(i - 1).id : -1,
                "nextChapterId", i + 1 < b.chapters.size() ? b.chapters.get(i + 1).id : -1,
                "isFirst", i == 0, "isLast", i == b.chapters.size() - 1);
    }

    static JsonObject payError(Store.User u, String code, String message, Store.Book b, Store.Chapter c) {
        return merge(place(b, c), fail(code, message), o("balance", u.money / 100.0, "shell", u.shell / 100.0,
                "chapterPrice", c.price, "chapterWords", c.text.length(), "sortType", b.shortBook,
                "shortPrice", b.shortPrice, "originalPrice", b.originalPrice));
    }
}
