package com.fenlazo

import com.unity3d.player.UnityPlayer

/**
 * Sends results to the Unity side. setCallParams keeps the receiving object and method for the
 * one-argument invokeMethod.
 */
object AndroidCallUnityHelper {
    private var gameObject = ""
    private var methodName = ""

    @JvmStatic
    fun setCallParams(obj: String, method: String) {
        gameObject = obj
        methodName = method
    }

    @JvmStatic
    fun invokeMethod(param: String) {
        invokeMethod(gameObject, methodName, param)
    }

    @JvmStatic
    fun invokeMethod(obj: String, method: String, param: String) {
        UnityPlayer.UnitySendMessage(obj, method, param)
    }
}
