/*
 * Declares an empty public class with no fields or methods.
 */
package com.dorberen.util;

public class FacebookUtil {
}
