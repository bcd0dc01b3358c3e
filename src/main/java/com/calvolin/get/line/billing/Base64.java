package com.calvolin.get.line.billing;

/** Standard-alphabet Base64, backed by android.util.Base64. */
public final class Base64 {
    private Base64() {
    }

    /** Padded, single line. */
    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    /** Throws IllegalArgumentException on bad input. */
    public static byte[] decode(String s) {
        return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
    }
}
