/*
 * Data holder for a response with a message, an int money total, a result flag and a list of
 * DataBean items, plus toString methods that print every field.
 */
package com.solviro.reader.mvp.entry;

import java.util.List;

public class LemonCouponEntry {

    private String message;
    /**
     * This money is an int, but DataBean.money is a String, so the two cannot be combined without
     * parsing.
     */
    private int money;
    private boolean result;
    private List<DataBean> data;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // data is printed through the list's own toString, which calls DataBean.toString for each
        // element; an unset list prints as "null".
        return "LemonCouponEntry(message=" + getMessage() + ", " +
                               "money=" + getMoney() + ", " +
                               "result=" + isResult() + ", " +
                               "data=" + getData() + ")";
    }

    public String getMessage() {
        return message;
    }

    public int getMoney() {
        return money;
    }

    public boolean isResult() {
        return result;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String desc;
        private String money;
        private String productId;
        /**
         * An int kept beside the String money; toString prints both.
         */
        private int extraMoney;

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setExtraMoney(int extraMoney) {
            this.extraMoney = extraMoney;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        @Override
        public String toString() {
            return "LemonCouponEntry.DataBean(desc=" + getDesc() + ", " +
                                            "money=" + getMoney() + ", " +
                                            "productId=" + getProductId() + ", " +
                                            "extraMoney=" + getExtraMoney() + ")";
        }

        public String getDesc() {
            return desc;
        }

        public String getMoney() {
            return money;
        }

        public String getProductId() {
            return productId;
        }

        public int getExtraMoney() {
            return extraMoney;
        }

    }
}
