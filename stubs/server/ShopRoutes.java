package server;

import static server.StandInServer.on;
import static server.Store.fail;
import static server.Store.o;
import static server.Store.ok;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in server: bundles (bales) and coupons, cards and scratch-card lotteries, author missions,
 * monthly VIP, recharge orders (made and left unpaid: this stand-in never marks an order paid) and
 * the payment records.
 */
final class ShopRoutes {

    private static final Random RANDOM = new Random();

    static void add() {
        final Store s = StandInServer.store;

        // ---- bundles ----
        on("GET", "/bookbale", r -> {
            List<JsonObject> items = new ArrayList<>();
            for (Store.Bale bale : s.seed.bales) {
                items.add(bale(r, s, bale));
            }
            return ok("data", o("items", items));
        });
        on("GET", "/buy/bale/(\\d+)/(\\d+)", r -> {
            Store.Bale bale = bale(s, r.g(1));
            JsonObject price = bale == null ? null : price(bale, r.g(2));
            if (r.user == null) {
                return fail(Store.NO_LOGIN, "请先登录");
            }
            if (price == null) {
                return fail(Store.NOT_EXIST, "套餐不存在");
            }
            int cost = price.get("price").getAsInt();
            Store.Card card = s.cards.get(r.i("cardId", 0));
            if (card != null && coupon(card, r.user, cost)) {
                cost = Math.max(0, cost - card.price);
            } else {
                card = null;
            }
            if (!s.charge(r.user, cost)) {
                return fail(Store.MONEY_SHORT, "余额不足，请充值");
            }
            if (card != null) {
                card.status = "USED";
            }
            long from = Math.max(System.currentTimeMillis(), r.user.bales.getOrDefault(bale.id, 0L));
            r.user.bales.put(bale.id, from + price.get("effectiveDate").getAsInt() * Store.DAY);
            s.record(r.user, 26, 0, bale.name, 1, cost, "购买套餐《" + bale.name + "》");
            return ok("message", "购买成功");
        });
        on("GET", "/coupon/(\\d+)", r -> {
            List<JsonObject> usable = new ArrayList<>();
            for (Store.Bale bale : s.seed.bales) {
                JsonObject price = price(bale, r.g(1));
                for (Store.Card c : s.cards.values()) {
                    if (price != null && coupon(c, r.user, price.get("price").getAsInt())) {
                        usable.add(o("id", c.id, "price", c.price, "minmum", c.minmum));
                    }
                }
            }
            return r.user == null ? fail(Store.NO_LOGIN, "请先登录") : o("status", true, "result", usable);
        });
        on("GET", "/boughtbale", r -> {
            if (r.user == null) {
                return fail(Store.NO_LOGIN, "请先登录");
            }
            List<JsonObject> data = new ArrayList<>();
            for (Map.Entry<Integer, Long> e : r.user.bales.entrySet()) {
                Store.Bale bale = bale(s, e.getKey());
                data.add(o("id", bale.id, "name", bale.name, "endTime", e.getValue(), "bookList", books(r, s, bale)));
            }
            return ok("data", data);
        });

        // ---- cards and lotteries ----
        on("GET", "/lottery/(\\d+)/card", r -> {
            if (r.user == null || r.user.id != r.g(1)) {
                return fail(Store.NO_LOGIN, "请先登录");
            }
            List<JsonObject> items = new ArrayList<>();
            for (Store.Card c : s.cards.values()) {
                if (c.userId == r.user.id) {
                    if (c.finish < System.currentTimeMillis() && "VALID".equals(c.status)) {
                        c.status = "VOID";
                    }
                    Store.Mission m = s.mission(c.missionId);
                    Store.Book b = m == null ? null : s.books.get(m.bookId);
                    JsonObject book = b == null ? null : o("id", b.id, "name", b.name);
                    items.add(o("id", c.id, "lotteryId", c.lotteryId, "enumCardType", c.type, "enumCardStatus", c.status,
                            "name", c.type, "price", c.price, "minmum", c.minmum,
                            "description", o("minmum", c.minmum, "price", c.price).toString(), "finishTime", c.finish,
                            "fromObject", o("lotteryId", c.lotteryId, "book", book), "book", book));
                }
            }
            return o("status", true, "rf", o("items", items));
        });
        on("GET", "/lottery/user/log", r -> r.user == null ? fail(Store.NO_LOGIN, "请先登录")
                : o("status", true, "rf", o("items", r.user.prizes)));
        on("GET", "/lottery/result/(\\w+)", r -> {
            for (Store.Card c : s.cards.values()) {
                if (r.user != null && c.userId == r.user.id && r.m.group(1).equals(c.token)) {
                    return o("status", true, "giftId", c.prize > 0 ? c.id : 0, "gift", o("awardCount", c.prize));
                }
            }
            return fail(Store.NOT_EXIST, "没有这次抽奖");
        });
        on("GET", "/lottery/(\\d+)/(\\d+)", r -> {
            Store.Card c = s.cards.get(r.g(2));
            if (r.user == null) {
                return fail(Store.NO_LOGIN, "请先登录");
            }
            if (c == null || c.userId != r.user.id || !"VALID".equals(c.status) || c.lotteryId != r.g(1)
                    || c.finish < System.currentTimeMillis()) {
                return fail(Store.NOT_EXIST, "刮刮卡不可用");
            }
            Store.Lottery lottery = null;
            for (Store.Lottery l : s.seed.lotteries) {
                lottery = l.id == c.lotteryId ? l : lottery;
            }
            c.status = "USED";
            c.token = Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
            c.prize = lottery == null ? 0 : lottery.awards.get(RANDOM.nextInt(lottery.awards.size()));
            if (c.prize > 0) {
                r.user.money += c.prize;
                s.record(r.user, 14, 0, "", 1, c.prize, "刮刮卡中奖");
            }
            r.user.prizes.add(0, o("date", Store.time(System.currentTimeMillis()), "desc", "刮刮卡",
                    "prize", String.valueOf(c.prize)));
            return o("status", true, "message", c.token);
        });

        // ---- author missions ----
        on("GET", "/mission/list", r -> {
            List<JsonObject> items = new ArrayList<>();
            for (Store.Mission m : s.seed.missions) {
                Store.Book b = s.books.get(m.bookId);
                items.add(Store.merge(mission(r, s, m), o("summary", m.summary, "content", m.content, "days", m.days,
                        "userVO", o("id", b.authorId, "name", b.author), "extra", o("days", m.days),
                        "updateTime", s.updated(b.daysAgo))));
            }
            int size = r.i("pageSize", 20);
            return o("status", true, "data", o("items", Store.page(items, r.i("pageNo", 1), size),
                    "pageCount", Store.pages(items.size(), size)));
        });
        on("GET", "/mission/(\\d+)/detail", r -> {
            Store.Mission m = s.mission(r.g(1));
            if (m == null) {
                return fail(Store.NOT_EXIST, "任务不存在");
            }
            int left = 0;
            for (Store.Card c : s.cards.values()) {
                left += r.user != null && c.userId == r.user.id && c.missionId == m.id && "VALID".equals(c.status) ? 1 : 0;
            }
            Store.Lottery lottery = null;
            for (Store.Lottery l : s.seed.lotteries) {
                lottery = l.id == m.lotteryId ? l : lottery;
            }
            return o("status", true, "leftCard", left, "data", Store.merge(mission(r, s, m),
                    o("type", m.type, "number", m.number, "lottery", o("algorithmType", lottery == null ? 0 : lottery.algorithmType))));
        });

        // ---- monthly VIP ----
        on("GET", "/monthly/list", r -> monthly(r, s, null, r.i("pageNo", 1)));
        on("GET", "/searchVipBookByWord", r -> monthly(r, s, r.p("queryString"), r.i("pageNo", 1)));
        on("GET", "/monthly/detail", r -> o("status", true, "vips", s.seed.monthlyPlans));
        on("POST", "/monthly/buy", r -> {
            JsonObject plan = null;
            for (JsonObject p : s.seed.monthlyPlans) {
                plan = p.get("type").getAsInt() == r.i("type", 0) ? p : plan;
            }
            if (r.user == null) {
                return fail(Store.NO_LOGIN, "请先登录");
            }
            if (plan == null) {
                return fail(Store.NOT_EXIST, "包月套餐不存在");
            }
            int money = plan.get("money").getAsInt();
            if (!s.charge(r.user, money)) {
                return fail(Store.MONEY_SHORT, "余额不足，请充值");
            }
            r.user.vipUntil = Math.max(System.currentTimeMillis(), r.user.vipUntil) + plan.get("intVal").getAsInt() * 30 * Store.DAY;
            s.record(r.user, 23, 0, "", plan.get("intVal").getAsInt(), money, plan.get("desc").getAsString());
            return o("status", true, "message", "开通成功");
        });

        // ---- recharge ----
        on("GET", "/pay/product/list", r -> {
            List<JsonObject> data = new ArrayList<>();
            for (JsonObject p : s.seed.products) {
                data.add(Store.merge(o("extraMoney", 0), p, o("money", p.get("money").getAsInt() + "元")));
            }
            return ok("money", r.user == null ? 0 : r.user.money, "data", data);
        });
        on("POST", "/pay/accounts/alipay4client", r -> {
            Store.Order order = order(r, s, "支付宝");
            if (order == null) {
                return orderFail(r);
            }
            String info = "out_trade_no=" + order.id + "&total_amount=" + order.amount + "&subject=recharge";
            return ok("orderInfo", info, "payUrl", StandInServer.md5(info));
        });
        on("POST", "/pay/accounts/wxpay4client", r -> {
            Store.Order order = order(r, s, "微信支付");
            if (order == null) {
                return orderFail(r);
            }
            String nonce = Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
            JsonObject req = o("appid", "stand-in", "partnerid", "stand-in", "prepayid", "wx" + order.id,
                    "noncestr", nonce, "timestamp", String.valueOf(order.time / 1000), "package", "Sign=WXPay");
            req.addProperty("sign", StandInServer.md5(req.toString()));
            return ok("message", req.toString());
        });
        on("POST", "/accounts/wftpay4client", r -> {
            Store.Order order = order(r, s, "H5支付");
            return order == null ? orderFail(r) : ok("token_id", StandInServer.md5("h5" + order.id));
        });
        on("GET", "/pay/order", r -> {
            if (r.user == null) {
                return fail(Store.NO_LOGIN, "请先登录");
            }
            List<JsonObject> data = new ArrayList<>();
            for (Store.Order order : r.user.orders) {
                if (inRange(r, order.time)) {
                    data.add(o("id", order.id, "type", 0, "typeDesc", "未支付", "createTime", Store.time(order.time),
                            "operatorName", order.channel, "money", (double) order.amount, "realBi", order.amount * 100));
                }
            }
            return ok("data", Store.page(data, r.i("page", 1), 20));
        });

        // ---- records ----
        on("GET", "/accounts/pay/history", r -> {
            if (r.user == null) {
                return fail(Store.NO_LOGIN, "请先登录");
            }
            Map<Integer, Integer> sums = new LinkedHashMap<>();
            for (Store.Record rec : r.user.records) {
                if (inRange(r, rec.time)) {
                    sums.merge(rec.type, rec.price, Integer::sum);
                }
            }
            List<JsonObject> datas = new ArrayList<>();
            for (Map.Entry<Integer, Integer> e : sums.entrySet()) {
                datas.add(o("value", e.getKey(), "desc", Store.RECORD_TYPES.get(e.getKey()), "price", e.getValue()));
            }
            return ok("datas", datas);
        });
        on("GET", "/accounts/pay/history/(\\d+)/detail", r -> {
            if (r.user == null) {
                return fail(Store.NO_LOGIN, "请先登录");
            }
            Map<Integer, JsonObject> byBook = new LinkedHashMap<>();
            for (Store.Record rec : r.user.records) {
                if (rec.type == r.g(1) && inRange(r, rec.time)) {
                    JsonObject row = byBook.computeIfAbsent(rec.bookId, k -> o("bookId", rec.bookId, "bookName", rec.bookName,
                            "type", rec.type, "count", 0, "price", 0, "createTime", rec.time));
                    row.addProperty("count", row.get("count").getAsInt() + rec.count);
                    row.addProperty("price", row.get("price").getAsInt() + rec.price);
                }
            }
            return ok("datas", Store.page(new ArrayList<>(byBook.values()), r.i("pageNo", 1), r.i("pageSize", 20)));
        });
        on("GET", "/accounts/pay/history/(?:detail2/(\\d+)|book/(\\d+)/detail)", r -> {
            if (r.user == null) {
                return fail(Store.NO_LOGIN, "请先登录");
            }
            int type = r.m.group(1) == null ? r.i("type", 0) : r.g(1);
            List<JsonObject> datas = new ArrayList<>();
            for (Store.Record rec : r.user.records) {
                if (rec.type == type && inRange(r, rec.time) && (r.m.group(2) == null || rec.bookId == r.g(2))) {
                    datas.add(o("createTime", Store.time(rec.time), "content", rec.content, "price", rec.price, "remark", rec.remark));
                }
            }
            return ok("datas", Store.page(datas, r.i("pageNo", 1), r.i("pageSize", 20)));
        });
        on("GET", "/accounts/shell/list", r -> {
            if (r.user == null) {
                return fail(Store.NO_LOGIN, "请先登录");
            }
            List<JsonObject> data = new ArrayList<>();
            for (Store.Record rec : r.user.records) {
                if (rec.type == 32 && inRange(r, rec.time)) {
                    long expires = rec.time + 30 * Store.DAY;
                    data.add(o("expiresTime", expires, "expired", expires < System.currentTimeMillis(), "amount", rec.price,
                            "description", rec.content, "balance", r.user.shell));
                }
            }
            return ok("data", Store.page(data, r.i("page", 1), r.i("pageSize", 20)));
        });
    }

    static Store.Bale bale(Store s, int id) {
        for (Store.Bale bale : s.seed.bales) {
            if (bale.id == id) {
                return bale;
            }
        }
        return null;
    }

    static JsonObject price(Store.Bale bale, int priceId) {
        for (JsonObject p : bale.prices) {
            if (p.get("id").getAsInt() == priceId) {
                return p;
            }
        }
        return null;
    }

    /** A valid discount coupon of the user's that a purchase of this price may use. */
    static boolean coupon(Store.Card c, Store.User u, int price) {
        return u != null && c.userId == u.id && "DISCOUNT".equals(c.type) && "VALID".equals(c.status)
                && c.finish > System.currentTimeMillis() && price >= c.minmum;
    }

    static List<JsonObject> books(StandInServer.Req r, Store s, Store.Bale bale) {
        List<JsonObject> l = new ArrayList<>();
        for (int id : bale.books) {
            Store.Book b = s.books.get(id);
            l.add(Store.merge(s.bookItem(r.base, b), o("cover", r.base + "/img/cover/" + id + ".png")));
        }
        return l;
    }

    /** A bundle offer as the bundle list and the book detail show it. */
    static JsonObject bale(StandInServer.Req r, Store s, Store.Bale bale) {
        int original = 0;
        for (int id : bale.books) {
            for (Store.Chapter c : s.books.get(id).chapters) {
                original += c.price;
            }
        }
        long begin = s.started;
        long end = s.started + bale.endDays * Store.DAY;
        JsonObject price = Store.merge(bale.prices.get(0), o("beginTime", begin, "endTime", end));
        Long until = r.user == null ? null : r.user.bales.get(bale.id);
        return o("id", bale.id, "name", bale.name, "description", bale.description, "cover", r.base + "/img/bale/" + bale.id + ".png",
                "price", price.get("price"), "originalPrice", original, "balePrice", price, "bookList", books(r, s, bale),
                "beginTime", begin, "endTime", end, "effectiveDate", price.get("effectiveDate"),
                "bought", until != null && until > System.currentTimeMillis());
    }

    static JsonObject mission(StandInServer.Req r, Store s, Store.Mission m) {
        Store.Book b = s.books.get(m.bookId);
        long end = s.started + m.endDays * Store.DAY;
        return o("id", m.id, "name", m.name, "repeat", true, "status2", System.currentTimeMillis() < s.started ? 1 : 2,
                "startTime", s.started, "endTime", end, "book", Store.merge(s.bookItem(r.base, b),
                        o("summary", b.intro, "extra", o("days", m.days))));
    }

    static JsonObject monthly(StandInServer.Req r, Store s, String words, int page) {
        List<JsonObject> data = new ArrayList<>();
        for (Store.Book b : BookRoutes.filter(r, s, r.i("sort", 0))) {
            if (b.monthly && (words == null || b.name.contains(words) || b.author.contains(words))) {
                data.add(Store.merge(s.bookItem(r.base, b), o("type", s.sortName(b.sortId))));
            }
        }
        int size = r.i("pageSize", 20);
        return ok("data", Store.page(data, page, size), "totalPage", Store.pages(data.size(), size));
    }

    static Store.Order order(StandInServer.Req r, Store s, String channel) {
        int amount = r.i("amount", 0);
        if (r.user == null || amount <= 0) {
            return null;
        }
        Store.Order order = new Store.Order();
        order.id = s.id();
        order.amount = amount;
        order.channel = channel;
        r.user.orders.add(0, order);
        return order;
    }

    static JsonObject orderFail(StandInServer.Req r) {
        return r.user == null ? fail(Store.NO_LOGIN, "请先登录") : fail("pay-6", "充值金额不正确");
    }

    /** Whether a time lies in the begindate..enddate days (yyyy-MM-dd, both ends included, either may be absent). */
    static boolean inRange(StandInServer.Req r, long time) {
        String day = Store.day(time);
        String from = r.p("begindate") != null ? r.p("begindate") : r.p("beginDate");
        String to = r.p("enddate") != null ? r.p("enddate") : r.p("endDate");
        return (from == null || from.isEmpty() || day.compareTo(from) >= 0) && (to == null || to.isEmpty() || day.compareTo(to) <= 0);
    }
}
