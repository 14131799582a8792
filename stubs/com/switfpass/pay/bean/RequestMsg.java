// Stand-in for the SwiftPass payment SDK's RequestMsg: one payment request.
package com.switfpass.pay.bean;

public class RequestMsg {

    private String tokenId;
    private String tradeType;

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }
}
