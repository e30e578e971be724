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

    /**
     * Replaces the process-wide default handler for every thread. The lazy instance is created
     * once, under a lock.
     */
    fun init() {
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
    }
}
