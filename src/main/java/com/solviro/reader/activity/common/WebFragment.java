package com.solviro.reader.activity.common;

/**
 * The web page fragment that WebActivity adds: BaseWebFragment as it is, loading the activity's
 * "loadUrl" extra and opening the page's links in other screens.
 */
public class WebFragment extends BaseWebFragment {
}
