/*
 * Declares a class with no members, so only its type carries meaning.
 */
package com.fenlazo.event

class RemoveSplashEvent
