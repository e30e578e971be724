/*
 * Holds the key strings for the user id and the install time.
 */
package com.fenlazo.config

object Const {
    //用户id
    const val USER_ID = "uuid"
    //用户安装时间
    const val USER_INSTALLED_TIME = "user_installed_time"
}
