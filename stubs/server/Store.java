package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The stand-in server's state: users, sessions, balances, shelves, purchases, comments, barrages,
 * donations, orders and the rest, all in memory and seeded from {@code server/seed.json} on the
 * class path. Also holds the shared JSON helpers and the purchase rules every route uses.
 */
final class Store {

    static final Gson GSON = new Gson();
    static final long DAY = 24L * 3600 * 1000;

    // Reader error codes (the app's util.EnumInfo maps them).
    static final String NO_LOGIN = "ac-62";
    static final String MONEY_SHORT = "pay-1";
    static final String PAY_NEED = "pay-2";
    static final String PAY_FAIL = "pay-3";
    static final String PAY_FAIL_SHORT_BOOK = "pay-4";
    static final String PAY_FAIL_FINISH_SALE = "pay-5";
    static final String NOT_EXIST = "obj-1";

    // Record types, as the app's EnumConsumeType numbers them.
    static final Map<Integer, String> RECORD_TYPES = new LinkedHashMap<>();

    static {
        RECORD_TYPES.put(2, "小说章节购买");
        RECORD_TYPES.put(3, "捧场");
        RECORD_TYPES.put(14, "抽奖奖品");
        RECORD_TYPES.put(22, "漫画打赏");
        RECORD_TYPES.put(23, "购买包月");
        RECORD_TYPES.put(26, "优惠套餐购买");
        RECORD_TYPES.put(29, "短篇小说购买");
        RECORD_TYPES.put(30, "漫画章节购买");
        RECORD_TYPES.put(32, "签到奖励");
    }

    // ---- seed model ----
    static final class Seed {
        List<User> users;
        List<Book> books;
        List<JsonObject> sorts, comicSorts, monthlyPlans, products, messageTypes;
        List<Shelf> shelves;
        Map<String, String> ranks;
        List<Comic> comics;
        List<Bale> bales;
        List<Lottery> lotteries;
        List<Mission> missions;
        List<Card> cards;
        Map<String, JsonArray> donateTypes, comicDonateTypes;
        List<String> notices, advertise;
        List<Dialog> dialogs;
        List<List<String>> chat;
        String chatDefault;
        JsonObject version, localLink;
    }

    static final class User {
        int id, money, shell, monthly, tickets, from = 6;
        String name, icon, mobile, email, password, thirdKey;
        long vipUntil;
        final Map<Integer, Long> shelf = new LinkedHashMap<>();
        final Set<Integer> comicShelf = new LinkedHashSet<>();
        final Set<Integer> bought = new HashSet<>();
        final Set<Integer> boughtBooks = new HashSet<>();
        final Set<Integer> autoSub = new HashSet<>();
        final Map<Integer, Integer> readPos = new HashMap<>();
        final Map<Integer, Long> bales = new HashMap<>();
        final Map<Integer, Integer> missionVotes = new HashMap<>();
        final List<Record> records = new ArrayList<>();
        final List<Order> orders = new ArrayList<>();
        final List<Msg> msgs = new ArrayList<>();
        final List<JsonObject> feedback = new ArrayList<>();
        final List<JsonObject> prizes = new ArrayList<>();
        final Set<String> signed = new HashSet<>();
    }

    static final class Book {
        int id, authorId, sortId, daysAgo, shortPrice, originalPrice, visits;
        String name, author, intro;
        boolean finished, free, xianMian, monthly, shortBook;
        JsonObject sale;
        List<Volume> volumes;
        final List<Chapter> chapters = new ArrayList<>();
        final Map<Integer, Integer> votes = new HashMap<>();
    }

    static final class Volume {
        int id;
        String name;
        List<Chapter> chapters;
    }

    static final class Chapter {
        int id, price, index;
        String name, text, additional;
        Book book;
    }

    static final class Shelf {
        String page, shelfId, shelfName;
        int layoutId, type, rank, freeHours;
        List<Integer> books, comics;
    }

    static final class Comic {
        int id, authorId, sortType, daysAgo, visits;
        String name, author, intro;
        boolean finished;
        List<ComicChapter> chapters;
    }

    static final class ComicChapter {
        int id, pages, price;
        String name;
        final Set<Integer> goods = new HashSet<>();
    }

    static final class Bale {
        int id, endDays;
        String name, description;
        List<Integer> books;
        List<JsonObject> prices;
    }

    static final class Lottery {
        int id, algorithmType;
        List<Integer> awards;
    }

    static final class Mission {
        int id, bookId, lotteryId, type, number, days, endDays;
        String name, summary, content;
    }

    static final class Card {
        int id, userId, missionId, lotteryId, minmum, price, days, prize = -1;
        String type, status = "VALID", token;
        long finish;
    }

    static final class Dialog {
        int bookId, typeId, visits;
        String name, author, intro;
        List<JsonObject> roles;
        List<DialogChapter> chapters;
    }

    static final class DialogChapter {
        int id;
        String name;
        List<List<Object>> lines;
        final Set<Integer> goods = new HashSet<>();
    }

    /** One account movement, shown by the payment-record screens. */
    static final class Record {
        int type, bookId, count, price;
        String bookName, content, remark;
        long time = System.currentTimeMillis();
    }

    static final class Order {
        int id, amount;
        String channel;
        long time = System.currentTimeMillis();
    }

    /** Comment (kind C), reply to a comment (R) or short chapter reply (D). */
    static final class Post {
        int id, userId, objectType, objectId, parentId;
        char kind;
        String content;
        long time = System.currentTimeMillis();
        final Set<Integer> goods = new HashSet<>();
    }

    static final class Barrage {
        int id, bookId, chapterId, userId;
        String pmd5, content;
        long time = System.currentTimeMillis();
    }

    static final class Donation {
        int objectType, objectId, userId, type, count, amount;
        String content;
        long time = System.currentTimeMillis();
    }

    static final class Msg {
        int id, type;
        boolean read;
        long time = System.currentTimeMillis();
        JsonObject body;
    }

    // ---- state ----
    final Seed seed;
    final long started = System.currentTimeMillis();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> sessions = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, String> captchas = new HashMap<>();
    final Map<Integer, Book> books = new LinkedHashMap<>();
    final Map<Integer, Chapter> chapters = new HashMap<>();
    final Map<Integer, Comic> comics = new LinkedHashMap<>();
    final Map<Integer, Card> cards = new LinkedHashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final Set<String> linkBound = new HashSet<>();
    final List<Post> posts = new ArrayList<>();
    final List<Barrage> barrages = new ArrayList<>();
    final List<Donation> donations = new ArrayList<>();
    int nextId = 1000;

    Store() {
        seed = GSON.fromJson(new InputStreamReader(Store.class.getResourceAsStream("/server/seed.json"),
                StandardCharsets.UTF_8), Seed.class);
        for (User u : seed.users) {
            users.put(u.id, u);
            welcome(u);
        }
        for (Book b : seed.books) {
            books.put(b.id, b);
            for (Volume v : b.volumes) {
                for (Chapter c : v.chapters) {
                    c.book = b;
                    c.index = b.chapters.size();
                    b.chapters.add(c);
                    chapters.put(c.id, c);
                }
            }
        }
        for (Comic c : seed.comics) {
            comics.put(c.id, c);
        }
        for (Card c : seed.cards) {
            addCard(c);
        }
    }

    int id() {
        return ++nextId;
    }

    void addCard(Card c) {
        c.id = id();
        c.finish = System.currentTimeMillis() + c.days * DAY;
        Mission m = mission(c.missionId);
        if (m != null) {
            c.lotteryId = m.lotteryId;
        }
        cards.put(c.id, c);
    }

    Mission mission(int id) {
        for (Mission m : seed.missions) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    User userByMobile(String mobile) {
        for (User u : users.values()) {
            if (mobile != null && mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    User newUser(String name) {
        User u = new User();
        u.id = id();
        u.name = name;
        u.icon = "/img/user/" + u.id + ".png";
        users.put(u.id, u);
        welcome(u);
        return u;
    }

    /** A new account's notices from the seed. */
    void welcome(User u) {
        for (String notice : seed.notices) {
            message(u, 1, o("content", notice, "title", "通知", "enumObjectType", o("value", 1)));
        }
    }

    String login(User u) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, u.id);
        return sid;
    }

    // ---- purchase rules ----
    boolean isVip(User u) {
        return u != null && u.vipUntil > System.currentTimeMillis();
    }

    boolean canRead(User u, Chapter c) {
        Book b = c.book;
        if (c.price == 0 || b.free || b.xianMian) {
            return true;
        }
        if (u == null) {
            return false;
        }
        if (u.bought.contains(c.id) || u.boughtBooks.contains(b.id) || (b.monthly && isVip(u))) {
            return true;
        }
        for (Bale bale : seed.bales) {
            Long until = u.bales.get(bale.id);
            if (until != null && until > System.currentTimeMillis() && bale.books.contains(b.id)) {
                return true;
            }
        }
        return false;
    }

    /** Takes price from the shell first, then the money; false (nothing taken) when both fall short. */
    boolean charge(User u, int price) {
        if (u.shell + u.money < price) {
            return false;
        }
        int fromShell = Math.min(u.shell, price);
        u.shell -= fromShell;
        u.money -= price - fromShell;
        return true;
    }

    /** Keeps the user's donation of count gifts of a type, worth amount, to an object; newest first. */
    Donation donate(User u, int objectType, int objectId, int type, int count, int amount, String content) {
        Donation d = new Donation();
        d.objectType = objectType;
        d.objectId = objectId;
        d.userId = u.id;
        d.type = type;
        d.count = count;
        d.amount = amount;
        d.content = content;
        donations.add(0, d);
        return d;
    }

    void record(User u, int type, int bookId, String bookName, int count, int price, String content) {
        Record r = new Record();
        r.type = type;
        r.bookId = bookId;
        r.bookName = bookName;
        r.count = count;
        r.price = price;
        r.content = content;
        r.remark = RECORD_TYPES.get(type);
        u.records.add(0, r);
    }

    int unpaidPrice(User u, Book b) {
        int sum = 0;
        for (Chapter c : b.chapters) {
            if (!canRead(u, c)) {
                sum += c.price;
            }
        }
        return sum;
    }

    void message(User to, int type, JsonObject body) {
        Msg m = new Msg();
        m.id = id();
        m.type = type;
        m.body = body;
        to.msgs.add(0, m);
    }

    // ---- JSON views ----
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.add((String) kv[i], tree(kv[i + 1]));
        }
        return o;
    }

    static JsonElement tree(Object v) {
        if (v instanceof JsonElement) {
            return (JsonElement) v;
        }
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) {
                a.add(tree(x));
            }
            return a;
        }
        if (v instanceof Character) {
            return new JsonPrimitive(String.valueOf(v));
        }
        return GSON.toJsonTree(v);
    }

    static JsonObject ok(Object... kv) {
        JsonObject o = o(kv);
        o.addProperty("result", true);
        return o;
    }

    /** The fields of all parts in one object, later parts winning. */
    static JsonObject merge(JsonObject... parts) {
        JsonObject json = new JsonObject();
        for (JsonObject p : parts) {
            for (String k : p.keySet()) {
                json.add(k, p.get(k));
            }
        }
        return json;
    }

    static JsonObject fail(String code, String message) {
        return o("result", false, "status", false, "code", code, "message", message);
    }

    static String time(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
    }

    static String day(long t) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(t));
    }

    long updated(int daysAgo) {
        return started - daysAgo * DAY;
    }

    String sortName(int sortId) {
        for (JsonObject s : seed.sorts) {
            if (s.get("sortId").getAsInt() == sortId) {
                return s.get("name").getAsString();
            }
        }
        return "";
    }

    JsonObject userVO(User u) {
        return u == null ? o("name", "", "iconUrlSmall", "", "icon", "")
                : o("id", u.id, "userId", u.id, "name", u.name, "icon", u.icon, "iconUrlSmall", u.icon);
    }

    Chapter last(Book b) {
        return b.chapters.get(b.chapters.size() - 1);
    }

    /** A book as the lists, shelves and templates read it (both naming styles). */
    JsonObject bookItem(String base, Book b) {
        Chapter last = last(b);
        String icon = base + "/img/cover/" + b.id + ".png";
        long t = updated(b.daysAgo);
        return o("bookId", b.id, "id", b.id, "bookName", b.name, "name", b.name, "authorName", b.author,
                "author", b.author, "authorId", b.authorId, "content", b.intro, "introduce", b.intro,
                "iSummary", b.intro, "firstSummary", b.intro, "sort", sortName(b.sortId), "sortId", b.sortId,
                "updateTime", t, "updateTimeStr", day(t), "showTime", day(t), "iconUrlSmall", icon,
                "iconUrlMedium", icon, "iconUrlLarge", icon, "icon", icon,
                "imageUrl", base + "/img/banner/" + b.id + ".png", "url", base + "/web/book/" + b.id,
                "xianMian", b.xianMian, "daZhe", b.sale != null, "finished", b.finished, "isBale", inBale(b.id),
                "isMonthly", b.monthly, "isSale", b.sale != null, "words", words(b), "bookStatus", 0,
                "lastChapterId", last.id, "lastChapterName", last.name, "lastChapterFree", last.price == 0,
                "fee", !b.free);
    }

    /** A book in the detail format (BookService.getBook). */
    JsonObject bookDetail(String base, Book b) {
        Chapter last = last(b);
        String icon = base + "/img/cover/" + b.id + ".png";
        return o("id", b.id, "name", b.name, "author", o("id", b.authorId, "name", b.author),
                "bookSortType", o("desc", sortName(b.sortId)), "introduce", b.intro, "icon", icon,
                "iconUrlSmall", icon, "iconUrlMedium", icon, "iconUrlLarge", icon, "words", words(b),
                "finished", b.finished, "status", 0, "lastChapterId", last.id, "lastChapterName", last.name,
                "updateTime", updated(b.daysAgo));
    }

    boolean inBale(int bookId) {
        for (Bale bale : seed.bales) {
            if (bale.books.contains(bookId)) {
                return true;
            }
        }
        return false;
    }

    static int words(Book b) {
        int n = 0;
        for (Chapter c : b.chapters) {
            n += c.text.length();
        }
        return n;
    }

    /** A comic in both the comic and the book naming, as the comic screens and shelves read it. */
    JsonObject comicItem(String base, Comic c) {
        ComicChapter last = c.chapters.get(c.chapters.size() - 1);
        String icon = base + "/img/comic/" + c.id + ".png";
        long t = updated(c.daysAgo);
        return o("id", c.id, "bookId", c.id, "name", c.name, "bookName", c.name, "icon", icon, "imgUrl", icon,
                "iconUrlMedium", icon, "iconUrlSmall", icon, "imageUrl", base + "/img/comic/banner/" + c.id + ".png",
                "user", o("id", c.authorId, "name", c.author), "authorName", c.author, "introduce", c.intro, "content", c.intro,
                "sortDesc", comicSort(c.sortType), "sort", comicSort(c.sortType), "updateTime", t,
                "isOpen", true, "finished", c.finished, "finish", c.finished, "readPV", c.visits,
                "lastChapter", o("id", last.id, "name", last.name, "free", last.price == 0), "diffCount", 0);
    }

    String comicSort(int value) {
        for (JsonObject s : seed.comicSorts) {
            if (s.get("value").getAsInt() == value) {
                return s.get("desc").getAsString();
            }
        }
        return "";
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static int pages(int count, int size) {
        return Math.max(1, (count + size - 1) / size);
    }
}
