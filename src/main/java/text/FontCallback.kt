/*
 * Single-method callback that is handed a ready Typeface.
 */
package text

import android.graphics.Typeface

fun interface FontCallback {
    fun onTypefaceReady(typeface: Typeface)
}
