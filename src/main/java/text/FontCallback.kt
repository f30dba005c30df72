package text

import android.graphics.Typeface

/** Takes a loaded typeface; handed in. */
fun interface FontCallback {
    fun onTypefaceReady(typeface: Typeface)
}
