// Stand-in for the TalkingData ad-tracking SDK (analytics): a plain stand-in; the calls do nothing.
package com.tendcloud.appcpa;

public class TalkingDataAppCpa {

    public static void onRegister(String accountId) {
    }

    public static void onCustEvent1() {
    }
}
