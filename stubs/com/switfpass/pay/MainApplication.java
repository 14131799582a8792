// Stand-in for the SwiftPass payment SDK's MainApplication (its trade type names).
package com.switfpass.pay;

public class MainApplication {

    public static final String PAY_WX_WAP = "pay.weixin.wappay";
}
