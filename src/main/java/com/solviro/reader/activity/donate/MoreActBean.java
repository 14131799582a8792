/*
 * Holds one reply of donation records: Gson fills the private fields by reflection, so they have
 * no setters, and keys absent from the reply leave a field null or zero. data holds the page count
 * and the list of records, each with the user who gave, its content and its amounts.
 */
package com.solviro.reader.activity.donate;

import java.util.List;

/**
 * A page of donation records as the server sends it (Gson; field names are the reply's keys).
 */
public class MoreActBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int pageCount;
        private List<ListBean> list;

        public int getPageCount() {
            return pageCount;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private UserBean user;
            private String donateClazz;
            /**
             * A missing count key reads as 0, the same as an explicit zero.
             */
            private int count;
            private String donateUnit;
            private String createTime;
            private int type;
            private String content;

            public UserBean getUser() {
                return user;
            }

            public String getDonateClazz() {
                return donateClazz;
            }

            public int getCount() {
                return count;
            }

            public String getDonateUnit() {
                return donateUnit;
            }

            public String getCreateTime() {
                return createTime;
            }

            public int getType() {
                return type;
            }

            public String getContent() {
                return content;
            }

            /**
             * Only the name and icon of the giving user are read from the reply; Gson ignores
             * other keys of that object.
             */
            public static class UserBean {
                private String name;
                private String icon;

                public String getName() {
                    return name;
                }

                public String getIcon() {
                    return icon;
                }
            }
        }
    }
}
