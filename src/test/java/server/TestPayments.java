package server;

/**
 * For tests alone: the payment service reports a user's latest recharge order as paid, and its
 * coins (100 a yuan) are credited. Nothing in the app or the stand-ins ever does this.
 */
public final class TestPayments {

    private TestPayments() {
    }

    public static void paid(String mobile) {
        Store.User user = StandInServer.store.userByMobile(mobile);
        credit(mobile, user.orders.get(0).amount * 100);
    }

    /** A recharge of the given coins, reported paid, so that a fresh account has coins to spend. */
    public static void credit(String mobile, int coins) {
        synchronized (StandInServer.store) {
            StandInServer.store.userByMobile(mobile).money += coins;
        }
    }
}
