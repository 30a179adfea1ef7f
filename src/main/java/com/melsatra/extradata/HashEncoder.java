/*
 * Turns a string into a short base-36 text key: the MD5 digest of its default-charset bytes is
 * read as a signed big-endian integer, made non-negative with abs, and printed in base 36.
 */
package com.melsatra.extradata;

import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class HashEncoder {

    private byte[] md5(byte[] input) {
        byte[] ret = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(input);
            ret = messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            Log.e("error", e.toString());
        }
        return ret;
    }
    public String hash(String input) {
        return (new BigInteger(md5(input.getBytes()))).abs().toString(36);
    }
}
