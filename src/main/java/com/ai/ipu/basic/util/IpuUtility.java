/*
 * Turns an error message or cause into a thrown unchecked RuntimeException.
 */
package com.ai.ipu.basic.util;

public class IpuUtility {
    public static void error(String msg) {
        throw new RuntimeException(msg);
    }

    public static void error(Throwable e) {
        throw new RuntimeException(e);
    }
}
