package kd.bos.ksql.util;

import java.util.Objects;

/**
 * Stand-in for the kd.bos platform's string helpers.
 */
public class StringUtil {
    /** Null-safe equality. */
    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }
}
