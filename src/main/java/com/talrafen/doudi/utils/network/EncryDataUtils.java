package com.talrafen.doudi.utils.network;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Signs request parameters: the MD5 hex digest of the parameter string joined to the action name. */
public class EncryDataUtils {

    public static String encryData(String params, String action) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((params + action).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
