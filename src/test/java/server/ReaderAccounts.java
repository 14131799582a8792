package server;

/**
 * The stand-in server's side of the reader tests' accounts (test code only): what the server holds
 * after a purchase or a bookmark.
 */
public final class ReaderAccounts {

    private ReaderAccounts() {
    }

    private static Store.User user(String mobile) {
        return StandInServer.store.userByMobile(mobile);
    }

    public static int money(String mobile) {
        return user(mobile).money;
    }

    public static Integer readChapter(String mobile, int bookId) {
        return user(mobile).readPos.get(bookId);
    }
}
