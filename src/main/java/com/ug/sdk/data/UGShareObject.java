package com.ug.sdk.data;

/**
 * What to share: a local image path and a local video path.
 */
public class UGShareObject {

    public String imageUri;
    public String videoUrl;
}
