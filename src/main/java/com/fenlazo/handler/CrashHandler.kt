package com.fenlazo.handler

/**
 * 统一拦截抛出的异常
 */
class CrashHandler private constructor() : Thread.UncaughtExceptionHandler {
    companion object {
        @JvmStatic
        val instance: CrashHandler by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            CrashHandler()
        }
    }

    private var defaultHandler: Thread.UncaughtExceptionHandler? = null

    /**
     * Replaces the process-wide default handler for every thread and keeps the one it replaces.
     * The lazy instance is created once, under a lock.
     */
    fun init() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler().takeIf { it !== this } ?: defaultHandler
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        defaultHandler?.uncaughtException(t, e)
    }
}
