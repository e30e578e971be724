// Working replacement for splitties-toast (not served): a short Toast on the application context.
package splitties.toast

import android.widget.Toast
import splitties.init.appCtx

fun toast(msg: CharSequence) {
    Toast.makeText(appCtx, msg, Toast.LENGTH_SHORT).show()
}
