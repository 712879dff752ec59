/*
 * Process-wide uncaught-exception handler that adds no handling of its own and passes each
 * exception to the handler that was the default before register ran.
 */
package com.alvoria.phone.utils;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private CrashHandler() {
    }

    /**
     * register must run before any exception arrives, since uncaughtException forwards to the
     * handler saved here.
     */
    public void register() {
        // 获取系统默认的UncaughtExceptionHandler
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // 将当前实例设置为系统默认的异常处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        defaultHandler.uncaughtException(t, e);
    }

    // 静态类实现的单例
    private static class SingletonHolder {
        static final CrashHandler INSTANCE = new CrashHandler();
    }
}
