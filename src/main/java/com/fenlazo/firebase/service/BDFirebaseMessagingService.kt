/*
 * Handles Firebase Cloud Messaging callbacks. Only a token refresh does any work: the last token
 * is kept in SpUtil under "FirebaseMessagingToken", and a changed token is passed to
 * FirebaseManager.uploadFCMToken. The deleted-message and received-message callbacks only call the
 * base class.
 */
package com.fenlazo.firebase.service

import android.text.TextUtils
import com.fenlazo.SpUtil
import com.fenlazo.firebase.FirebaseManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class BDFirebaseMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        //FirebaseMessaging token设置更新
        val old = SpUtil.getIntance().getString("FirebaseMessagingToken", "")
        // The stored default is "", so a first non-empty token never matches and is both stored
        // and uploaded. A repeated token triggers no upload.
        if (!TextUtils.equals(token, old)) {
            SpUtil.getIntance().putString("FirebaseMessagingToken", token)
            FirebaseManager.uploadFCMToken(token)
        }
    }

    override fun onDeletedMessages() {
        super.onDeletedMessages()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
    }
}
