// Stand-in for the old Weibo SDK's WeiboParameters: a request's form fields.
package com.sina.weibo.sdk.net;

import java.util.LinkedHashMap;

public class WeiboParameters extends LinkedHashMap<String, String> {
}
