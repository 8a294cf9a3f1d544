/*
 * Stand-in for the maker's sign-in module: the readable reason of an error message.
 */
package com.valnofen.usermodule.ui.util;

public class UiUtil {

    public static String getErrorReason(String msg) {
        return msg == null || msg.isEmpty() ? "未知错误" : msg;
    }
}
