/*
 * Keeps the class passed to saveMainClass in one shared static field.
 */
package com.ai.ipu.basic.util;

public class MainUtil {
    private static Class<?> mainClass;

    public static void saveMainClass(Class<?> clazz) {
        mainClass = clazz;
    }
}
