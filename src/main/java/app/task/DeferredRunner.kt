/*
 * Packs many unrelated deferred actions into one Runnable type. The constructor records up to
 * three operands and an integer kind, and run() switches on that kind. Each branch casts the
 * operands to the types it expects and performs one action, such as initializing a renderer and
 * completing a future, ending a view transition, firing a shared-element callback or storing a
 * transport event. Operands and kind are fixed at construction, so a caller must pass values whose
 * order and types match what the chosen branch casts to, or run() fails with a ClassCastException.
 * Only the event-scheduling kind uses the extra callback field, which the secondary constructor
 * sets.
 */
package app.task

import android.graphics.Rect
import android.hardware.camera2.CameraCaptureSession
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import androidx.camera.core.impl.StoreRunner
import androidx.concurrent.futures.Completer
import androidx.fragment.app.Effect
import androidx.fragment.app.Operation
import androidx.fragment.app.TransitionImpl
import androidx.fragment.app.TransitionState
import callback.ScheduleCallback
import camera.RenderConfig
import capture.SessionCallbackCompat
import capture.SessionStateCallback
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp
import concurrent.EntryDispatcher
import concurrent.TimeoutExecutor
import futures.ListFuture
import io.flutter.plugins.firebase.auth.FlutterFirebaseAuthUser
import io.flutter.plugins.firebase.auth.GeneratedAndroidFirebaseAuth
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingPlugin
import scheduler.EventScheduler
import transport.TransportEvent
import transport.TransportTarget

/**
 * [Runnable] whose body is selected by [kind]; [target], [argument] and
 * [extra] are the values the selected body works on.
 */
class DeferredRunner(
    val target: Any?,
    val argument: Any?,
    val extra: Any?,
    val kind: Int,
) : Runnable {

    /**
     * Set only by the four-argument constructor and null for every other runner; the scheduling
     * branch then skips every notification through its safe calls.
     */
    private var callback: ScheduleCallback? = null

    // The schedule callback hears how the event was stored.
    constructor(
        scheduler: EventScheduler,
        transportTarget: TransportTarget,
        callback: ScheduleCallback,
        event: TransportEvent,
    ) : this(scheduler, transportTarget, event, TYPE_SCHEDULE_EVENT) {
        this.callback = callback
    }

    override fun run() {
        // Any kind not among the named constants, including values above 10, falls to the else
        // branch, which treats the operands as a session state callback, a capture session and a
        // surface.
        when (kind) {
            TYPE_RUNNABLE -> {
                val processor = target as SurfaceProcessor
                val whenReleased = argument as Runnable
                val otherwise = extra as Runnable
                // Exactly one of the two runnables runs, chosen by the released flag as read when
                // run() executes, not when this runner was built.
                if (processor.released) {
                    whenReleased.run()
                } else {
                    otherwise.run()
                }
            }
            TYPE_INIT_RENDERER -> {
                val processor = target as SurfaceProcessor
                val config = argument as RenderConfig
                val completer = extra as Completer
                // Only RuntimeException is passed to completer.setException; any other throwable
                // propagates out of run().
                try {
                    processor.renderer.initialize(config)
                    // Completes with null as the success value, so waiters learn only that
                    // initialization finished without a RuntimeException.
                    completer.set(null)
                } catch (e: RuntimeException) {
                    completer.setException(e)
                }
            }
            TYPE_DISPATCH_ENTRY -> (target as EntryDispatcher).dispatch(
                argument as EntryHandler, extra as MutableMap.MutableEntry<*, *>,
            )
            // Does not fire the timeout here: it queues a TaskRunner of kind 7, the surface-list
            // timeout, on the executor, and that runner fails the completer only if the list
            // future is still not done when it runs.
            TYPE_SURFACE_LIST_TIMEOUT -> (target as TimeoutExecutor).execute(
                TaskRunner(7, argument as ListFuture, extra as Completer),
            )
            TYPE_END_VIEW_TRANSITION -> {
                val container = target as ViewGroup
                val view = argument as View
                val effect = extra as Effect
                // The view transition is ended before the effect's operation completes it.
                container.endViewTransition(view)
                effect.info.operation.completeEffect(effect)
            }
            TYPE_TRANSITION_CALLBACK -> {
                val inOperation = target as Operation
                val outOperation = argument as Operation
                val transition = extra as TransitionState
                val inFragment = inOperation.fragment
                val outFragment = outOperation.fragment
                val isPop = transition.isPop
                val sharedElements = transition.sharedElements
                (if (isPop) {
                    outFragment.enterTransitionCallback
                } else {
                    inFragment.enterTransitionCallback
                })?.onSharedElementEnd(ArrayList(sharedElements.keys), ArrayList(sharedElements.values), null)
            }
            // Target is not read in this branch; only the view and the rect are passed on.
            TYPE_SET_EPICENTER -> TransitionImpl.getBoundsOnScreen(
                argument as View, extra as Rect,
            )
            TYPE_SCHEDULE_EVENT -> {
                val scheduler = target as EventScheduler
                val transportTarget = argument as TransportTarget
                val backendName = transportTarget.backendName
                val event = extra as TransportEvent
                val logger = EventScheduler.LOGGER
                // An unregistered backend is logged and nothing is stored. Any exception from
                // lookup, decorate or the locked write is logged and handed to the callback, so
                // run() never throws here.
                try {
                    // Lookup is by the transport target's backend name; a null result is the
                    // unregistered case.
                    val backend = scheduler.backendRegistry.get(backendName)
                    if (backend == null) {
                        val errorMsg = "Transport backend '$backendName' is not registered"
                        logger.warning(errorMsg)
                        callback?.onSchedule(IllegalArgumentException(errorMsg))
                    } else {
                        // The backend decorates the event first, and the decorated value, not the
                        // original event, is what the StoreRunner writes under the scheduler's
                        // guard.
                        val decorated = backend.decorate(event)
                        scheduler.guard.runLocked(StoreRunner(scheduler, transportTarget, decorated, 1))
                        // Success is reported with a null error, and only after runLocked has
                        // returned.
                        callback?.onSchedule(null)
                    }
                } catch (e: Exception) {
                    logger.warning("Error scheduling event " + e.message)
                    callback?.onSchedule(e)
                }
            }
            // Operands are forwarded in stored order as the three arguments of the static call;
            // extra must be a non-null Boolean because it is cast with a plain as.
            TYPE_CALLBACK_USER_INFO -> FlutterFirebaseAuthUser.F(
                target as GeneratedAndroidFirebaseAuth.AuthPigeonFirebaseApp,
                argument as GeneratedAndroidFirebaseAuth.Result<*>, extra as Boolean,
            )
            TYPE_CORE_APP -> FlutterFirebaseCorePlugin.n(
                target as FlutterFirebaseCorePlugin, argument as FirebaseApp, extra as TaskCompletionSource<*>,
            )
            TYPE_MESSAGING -> FlutterFirebaseMessagingPlugin.p(
                target as FlutterFirebaseMessagingPlugin, argument as Map<*, *>, extra as TaskCompletionSource<*>,
            )
            else -> {
                // Only the state callback's delegate, not the callback itself, is given to the
                // compat helper along with the session and surface.
                val stateCallback = target as SessionStateCallback
                val session = argument as CameraCaptureSession
                val surface = extra as Surface
                SessionCallbackCompat.onSurfacePrepared(
                    stateCallback.delegate, session, surface,
                )
            }
        }
    }

    /**
     * Callers of the primary constructor pass raw ints that must equal these values; any other int
     * selects the else branch in run().
     */
    companion object {
        private const val TYPE_RUNNABLE = 0
        private const val TYPE_INIT_RENDERER = 1
        private const val TYPE_DISPATCH_ENTRY = 2
        private const val TYPE_SURFACE_LIST_TIMEOUT = 3
        private const val TYPE_END_VIEW_TRANSITION = 4
        private const val TYPE_TRANSITION_CALLBACK = 5
        private const val TYPE_SET_EPICENTER = 6
        /**
         * The secondary constructor always uses this value, so a runner built with a schedule
         * callback always takes the scheduling branch.
         */
        private const val TYPE_SCHEDULE_EVENT = 7
        private const val TYPE_CALLBACK_USER_INFO = 8
        private const val TYPE_CORE_APP = 9
        private const val TYPE_MESSAGING = 10
    }
}
