/*
 * Maps the servers' error codes to English texts shown to the user, using a table filled once when
 * ErrorCode is first used.
 */
package com.ug.sdk.common.constants;

import android.util.SparseArray;

public class Constants {

    /**
     * Texts for the server's error codes. A code it doesn't know gives "".
     */
    public static class ErrorCode {

        /**
         * SparseArray keys on the int code directly, without boxing.
         */
        private static final SparseArray<String> texts = new SparseArray<>();

        static {
            texts.put(404, "This account does not exist.");
            texts.put(10001, "The sign-in of the third-party account is not valid.");
            texts.put(10002, "This account is already bound to another platform.");
            texts.put(10003, "This third-party account is already linked to another account.");
            texts.put(10004, "This account is not bound to that platform.");
            texts.put(10101, "The verification code is wrong or has expired.");
            texts.put(10102, "No account was found for this phone number or email.");
            texts.put(10103, "The password is wrong.");
            texts.put(10104, "This phone number is already registered.");
            texts.put(10105, "The two passwords are not the same.");
            texts.put(10106, "This account is already bound to another account.");
            texts.put(10201, "The order was not found.");
            texts.put(10301, "The login has expired. Please log in again.");
        }

        public static String getErrorCode(int code) {
            // For example, 10103 gives the wrong-password text, while -1, which UserApi's post
            // uses for transport failures, gives "".
            return texts.get(code, "");
        }
    }
}
