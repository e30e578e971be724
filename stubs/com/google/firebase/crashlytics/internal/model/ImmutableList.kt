// Stand-in for Crashlytics' internal ImmutableList: an unmodifiable list of the given items.
package com.google.firebase.crashlytics.internal.model

import java.util.Collections

object ImmutableList {
    @JvmStatic
    fun <E> from(vararg items: E): List<E> = Collections.unmodifiableList(items.toList())
}
