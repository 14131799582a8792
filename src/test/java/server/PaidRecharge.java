package server;

/**
 * Test-only: a recharge the billing service reports paid (the stand-in keeps every order unpaid),
 * so that a test's own fresh account has coins to spend.
 */
public final class PaidRecharge {

    private PaidRecharge() {
    }

    public static void pay(String mobile, int coins) {
        StandInServer.store.userByMobile(mobile).money += coins;
    }
}
