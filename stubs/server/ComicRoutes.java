package server;

import static server.StandInServer.on;
import static server.Store.fail;
import static server.Store.o;
import static server.Store.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in server: the comic API under {@code /comic/} (numeric status 1 = success), comic
 * chapter purchase, collecting (the comic shelf), ranks, sorts, and comic donations under
 * {@code /comic/donate/}.
 */
final class ComicRoutes {

    static void add() {
        final Store s = StandInServer.store;

        on("GET", "/comic/cartoon/(\\d+)", r -> {
            Store.Comic c = s.comics.get(r.g(1));
            if (c == null) {
                return comicFail(Store.NOT_EXIST, "漫画不存在");
            }
            c.visits++;
            return o("status", 1, "data", o("carton", cartoon(r, s, c), "chapterList", chapters(c, true)));
        });

        on("GET", "/comic/cartoon/collect/action/(\\d+)", r -> {
            Store.Comic c = s.comics.get(r.g(1));
            if (r.user == null) {
                return comicFail(Store.NO_LOGIN, "请先登录");
            }
            if (c == null) {
                return comicFail(Store.NOT_EXIST, "漫画不存在");
            }
            if (!r.user.comicShelf.remove(c.id)) {
                r.user.comicShelf.add(c.id);
            }
            return o("status", 1, "data", o("status", r.user.comicShelf.contains(c.id) ? 0 : 1, "cartoon", cartoon(r, s, c)));
        });

        on("GET", "/comic/chapter/list/(\\d+)", r -> {
            Store.Comic c = s.comics.get(r.g(1));
            return c == null ? comicFail(Store.NOT_EXIST, "漫画不存在")
                    : o("status", 1, "data", o("list", chapters(c, !"false".equals(r.p("asc")))));
        });

        on("GET", "/comic/chapter/content/(\\d+)/(\\d+)", r -> {
            Store.Comic c = s.comics.get(r.g(1));
            Store.User u = r.user;
            if (c == null) {
                return comicFail(Store.NOT_EXIST, "漫画不存在");
            }
            int at = 0;
            Integer read = u == null ? null : u.readPos.get(c.id);
            int wanted = r.g(2) != 0 ? r.g(2) : read != null ? read : c.chapters.get(0).id;
            for (int i = 0; i < c.chapters.size(); i++) {
                at = c.chapters.get(i).id == wanted ? i : at;
            }
            Store.ComicChapter ch = c.chapters.get(at);
            int pre = at > 0 ? c.chapters.get(at - 1).id : -1;
            int next = at + 1 < c.chapters.size() ? c.chapters.get(at + 1).id : -1;
            boolean open = ch.price == 0 || (u != null && u.bought.contains(ch.id));
            if (!open && u != null && "one".equals(r.p("pay")) && s.charge(u, ch.price)) {
                u.bought.add(ch.id);
                s.record(u, 30, c.id, c.name, 1, ch.price, "购买《" + c.name + "》" + ch.name);
                open = true;
            }
            if (!open) {
                boolean tried = u != null && r.p("pay") != null;
                JsonObject json = comicFail(u == null ? Store.NO_LOGIN : tried ? Store.MONEY_SHORT : Store.PAY_NEED,
                        u == null ? "请先登录" : tried ? "余额不足，请充值" : "本话需要购买");
                json.add("data", o("noPay", true, "chapterId", ch.id, "chapterName", ch.name, "chapterPrice", ch.price,
                        "preChapterId", pre, "nextChapterId", next, "isLogin", u != null,
                        "balance", u == null ? 0 : u.money / 100.0, "shell", u == null ? 0 : u.shell / 100.0,
                        "isBalanceNotEnough", u != null && u.money + u.shell < ch.price));
                return json;
            }
            if (u != null) {
                u.readPos.put(c.id, ch.id);
            }
            List<String> pages = new ArrayList<>();
            for (int p = 1; p <= ch.pages; p++) {
                pages.add(r.base + "/img/comic/" + c.id + "/" + ch.id + "/" + p + ".png");
            }
            return o("status", 1, "preChapterId", pre, "nextChapterId", next, "chapterId", ch.id,
                    "chapter", o("id", ch.id, "name", ch.name, "content", pages), "type", o("value", 1),
                    "review", o("goodCount", ch.goods.size(), "good", ch.goods.size(),
                            "isGood", u != null && ch.goods.contains(u.id)),
                    "accounts", o("shell", u == null ? 0 : u.shell / 100.0, "balance", u == null ? 0 : u.money / 100.0));
        });

        on("GET", "/comic/cartoon/recommend/(\\d+)/template", r -> BookRoutes.template(r, s, "comic/" + r.m.group(1)));

        on("GET", "/comic/home/update", r -> {
            List<JsonObject> data = new ArrayList<>();
            for (Store.Comic c : sorted(s, Comparator.comparingInt(c -> c.daysAgo))) {
                data.add(s.comicItem(r.base, c));
            }
            return o("status", 1, "data", data);
        });

        on("GET", "/comic/home/(\\d+)/list", r -> {
            int type = r.g(1);
            List<JsonObject> list = new ArrayList<>();
            Comparator<Store.Comic> order = type == 20 ? Comparator.comparingInt(c -> -c.visits) : Comparator.comparingInt(c -> c.daysAgo);
            for (Store.Comic c : sorted(s, order)) {
                boolean free = true;
                for (Store.ComicChapter ch : c.chapters) {
                    free &= ch.price == 0;
                }
                if ((type != 21 || free) && (type != 22 || c.finished)) {
                    list.add(s.comicItem(r.base, c));
                }
            }
            int size = r.i("pageSize", 20);
            return o("status", 1, "data", BookRoutes.list(o("list", Store.page(list, r.i("page", 1), size),
                    "pageCount", Store.pages(list.size(), size))));
        });

        on("GET", "/comic/cartoon/sort/type", r -> {
            List<JsonObject> data = new ArrayList<>();
            for (JsonObject sort : s.seed.comicSorts) {
                data.add(Store.merge(sort, o("imgUrl", r.base + "/img/comic/sort/" + sort.get("value") + ".png")));
            }
            return o("status", 1, "data", data);
        });

        on("GET", "/comic/cartoon/sort/list/(\\d+)", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (Store.Comic c : s.comics.values()) {
                if (c.sortType == r.g(1)) {
                    list.add(s.comicItem(r.base, c));
                }
            }
            int size = r.i("pageSize", 20);
            return o("status", 1, "data", Store.page(list, r.i("page", 1), size), "pageCount", Store.pages(list.size(), size));
        });

        on("GET", "/comic/shelf/list", r -> {
            if (r.user == null) {
                return comicFail(Store.NO_LOGIN, "请先登录");
            }
            List<JsonObject> list = new ArrayList<>();
            for (int id : r.user.comicShelf) {
                list.add(cartoon(r, s, s.comics.get(id)));
            }
            return o("status", 1, "data", o("cartoonList", Store.page(list, 1, r.i("pageSize", 100))));
        });

        // ---- comic donations (object type 108) ----
        on("GET", "/comic/donate/donateRankList/108/(\\d+)", r -> {
            int size = r.i("pageSize", 10);
            List<JsonObject> fans = SocialRoutes.fans(s, 108, r.g(1), Integer.MAX_VALUE);
            return ok("drf", Store.page(fans, r.i("page", 1), size), "pageCount", Store.pages(fans.size(), size));
        });
        on("GET", "/comic/donate/object/108/donateType", r -> r.user == null ? fail(Store.NO_LOGIN, "请先登录")
                : ok("data", o("balance", r.user.money / 100.0, "userVO", s.userVO(r.user)), "types", s.seed.comicDonateTypes));
        on("POST", "/comic/donate/object/108/(\\d+)/donate", r -> {
            Store.Comic c = s.comics.get(r.g(1));
            JsonArray type = s.seed.comicDonateTypes.get(r.p("type"));
            int count = r.i("inputCount", 0);
            if (r.user == null) {
                return fail(Store.NO_LOGIN, "请先登录");
            }
            if (c == null || type == null || count <= 0) {
                return fail(Store.NOT_EXIST, "打赏对象或礼物不存在");
            }
            int amount = type.get(1).getAsInt() * count;
            if (!s.charge(r.user, amount)) {
                return fail(Store.MONEY_SHORT, "余额不足，请充值");
            }
            s.donate(r.user, 108, c.id, r.i("type", 0), count, amount, null);
            s.record(r.user, 22, c.id, c.name, count, amount, "打赏《" + c.name + "》" + type.get(0).getAsString() + "×" + count);
            return ok("status", true, "message", "打赏成功");
        });
    }

    static JsonObject comicFail(String code, String message) {
        JsonObject json = fail(code, message);
        json.addProperty("status", 0);
        return json;
    }

    static List<Store.Comic> sorted(Store s, Comparator<Store.Comic> order) {
        List<Store.Comic> l = new ArrayList<>(s.comics.values());
        l.sort(order);
        return l;
    }

    /** The comic detail object: the item plus this reader's last read chapter and collect state. */
    static JsonObject cartoon(StandInServer.Req r, Store s, Store.Comic c) {
        JsonObject json = s.comicItem(r.base, c);
        Integer read = r.user == null ? null : r.user.readPos.get(c.id);
        json.addProperty("lastReadChapterId", read == null ? 0 : read);
        json.addProperty("favoriteStatus", r.user != null && r.user.comicShelf.contains(c.id) ? 0 : 1);
        return json;
    }

    static List<JsonObject> chapters(Store.Comic c, boolean asc) {
        List<JsonObject> l = new ArrayList<>();
        for (Store.ComicChapter ch : c.chapters) {
            l.add(o("id", ch.id, "name", ch.name, "free", ch.price == 0, "price", ch.price));
        }
        if (!asc) {
            Collections.reverse(l);
        }
        return l;
    }
}
