package com.mideto.base.log;

/**
 * The name some callers use for {@link LogUtils}; every member is LogUtils' own.
 */
public class LogUtil extends LogUtils {
}
