package com.solviro.reader.application.thirdpart;

/**
 * The five share targets that the share dialogs and the reader's more-panel offer.
 */
public interface IShareBookListener {

    void shareToWeiXinUser();

    void shareToWeiXinFriendZone();

    void shareToSinaWeiBo();

    void shareToQqZone();

    void shareToQqFriend();
}
