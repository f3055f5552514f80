// Stand-in for the Facebook SDK's com.facebook.AccessToken: the token of the signed-in Facebook user.
package com.facebook;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    /**
     * Any set token counts; the Facebook SDK also requires it unexpired.
     */
    public static boolean isCurrentAccessTokenActive() {
        return current != null;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
