package com.ug.sdk.service.share.snapchat;

import com.ug.sdk.service.share.ImageSendShare;

/**
 * Sends an image to Snapchat. 1007 is the code UGShareManager routes to component 6.
 */
public class SnapchatShare extends ImageSendShare {

    public SnapchatShare() {
        super("com.snapchat.android", 1007, "Snapchat");
    }
}
