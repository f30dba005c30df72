package androidx.fragment.app

import android.app.SharedElementCallback
import android.graphics.Rect
import android.view.View

class Fragment(val enterTransitionCallback: SharedElementCallback?)

/** An operation on [fragment], with the effects still running for it. */
class Operation(val fragment: Fragment) {
    val runningEffects = ArrayList<Effect>()

    fun completeEffect(effect: Effect) {
        runningEffects.remove(effect)
    }
}

class EffectInfo(val operation: Operation)

class Effect(val info: EffectInfo)

/** A transition's state: whether it pops, and the shared elements by name. */
class TransitionState(val isPop: Boolean, val sharedElements: Map<String, View>)

class TransitionImpl {
    companion object {
        /** Puts [view]'s bounds on screen into [rect]. */
        fun getBoundsOnScreen(view: View, rect: Rect) {
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            rect.set(location[0], location[1], location[0] + view.width, location[1] + view.height)
        }
    }
}
