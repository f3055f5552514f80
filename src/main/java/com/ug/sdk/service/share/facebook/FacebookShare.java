package com.ug.sdk.service.share.facebook;

import com.ug.sdk.service.share.ImageSendShare;

/**
 * Sends an image to Facebook. UGShareManager routes every code it does not know (1003 here) to
 * component 1.
 */
public class FacebookShare extends ImageSendShare {

    public FacebookShare() {
        super("com.facebook.katana", 1003, "Facebook");
    }
}
