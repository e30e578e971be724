/*
 * Runs the Play in-app review flow in two steps: it requests a ReviewInfo, and only if that
 * request succeeds launches the review dialog with it. successCall is tied to completion of the
 * launch, failCall to failure of the request.
 */
package com.fenlazo.firebase.appReview

import android.app.Activity

import com.fenlazo.log.LogUtil
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory

import java.lang.ref.SoftReference

class ReviewUtil {
    companion object {

        /**
         * 开启应用内评分流程
         */
        @JvmStatic
        fun openReviewDialog(
            activity: Activity,
            successCall: (() -> Unit)? = null,
            failCall: (() -> Unit)? = null
        ) {
            // get on a SoftReference made from a live parameter returns that activity; the return
            // only runs if it yields null.
            val reviewActivity = SoftReference(activity).get() ?: return
            val manager = ReviewManagerFactory.create(reviewActivity)
            val task = manager.requestReviewFlow()

            task.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    LogUtil.d("review","成功了 task")
                    val reviewInfo: ReviewInfo = task.result
                    val flow = manager.launchReviewFlow(activity, reviewInfo)
                    // The completion listener runs for every outcome, so successCall also fires
                    // when the launch fails or is cancelled.
                    flow.addOnCompleteListener { _ ->
                        successCall?.invoke()
                        LogUtil.d("review","成功了 flow")
                    }.addOnFailureListener {
                        LogUtil.d("----", it.message.toString())
                    }.addOnCanceledListener {
                        LogUtil.d("----", "用户取消")
                    }.addOnSuccessListener { aVoid -> LogUtil.d("----", "成功吊起") }
                } else {
                    // Only a failed request reaches here; launch failures never call failCall.
                    failCall?.invoke()
                    val exception = task.exception
                    exception?.printStackTrace()
                    LogUtil.d("review","失败 task")
                }
            }
        }
    }
}
