/*
 * Bundles many deferred actions into one Runnable: the constructor stores an integer kind and two
 * operands, and run() switches on the kind and casts the operands to what that branch expects. A
 * branch may wire a surface output into a GL renderer, time out a surface-list future, or report
 * results over a Flutter method channel. Others move a task between a queue's pending and active
 * sets or update a camera's attach state. The secondary constructor fixes the kind for
 * output-event notification and takes its operands in the reverse of their stored order. A wrong
 * operand type for the chosen kind fails with a ClassCastException only when run() executes, not
 * at construction.
 */
package app.task

import android.app.job.JobParameters
import android.app.job.JobService
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.hardware.camera2.TotalCaptureResult
import android.location.Location
import android.util.Log
import android.view.Surface
import androidx.camera.core.impl.AttachInfo
import androidx.camera.core.impl.CameraConfig
import androidx.camera.core.impl.CameraListener
import androidx.camera.core.impl.CameraState
import androidx.camera.core.impl.ConstantObservable
import androidx.camera.core.impl.DeferrableSurface
import androidx.concurrent.futures.Completer
import androidx.fragment.app.HostActivity
import callback.ListenerAction
import camera.FutureAdapter
import camera.ReleasableNode
import camera.SurfaceOutputEvent
import camera.SurfaceRequest
import camera2.CameraImpl
import camera2.CaptureCallbackSet
import camera2.CaptureControl
import camera2.CaptureResultListener
import channel.ResultHandler
import com.crescer.parent.CrescerMessagingService
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.messaging.RemoteMessage
import component.ActivityCallback
import concurrent.SharedExecutors
import core.StateObserver
import futures.FutureUtils
import futures.ListFuture
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.firebase.auth.FlutterFirebaseAuthPlugin
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import jobs.SessionResolver
import lifecycle.ActivityObserver
import log.CameraLogger
import mobilescanner.ScannerEventHandler
import mobilescanner.ScannerHandler
import queue.QueuedTask
import queue.TaskQueue
import queue.TaskRequest
import scanresult.ScannerStartInfo
import strictmode.Violation
import text.FontCallback
import util.Consumer
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicReference

/**
 * [Runnable] whose body is selected by [kind]; [target] and [argument]
 * are the two values the selected body works on.
 */
class TaskRunner(
    val kind: Int,
    val target: Any?,
    val argument: Any?,
) : Runnable {

    /**
     * Stores the atomic reference as target and the output as argument, the order the output-event
     * branch reads them in.
     */
    constructor(output: SurfaceOutput, consumerRef: AtomicReference<*>) :
        this(TYPE_NOTIFY_OUTPUT_EVENT, consumerRef, output)

    /**
     * The unchecked cast is needed where byKey is treated as a HashMap of nullable keys and values
     * so an entry can be removed.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            TYPE_ATTACH_OUTPUT -> {
                val processor = target as SurfaceProcessor
                val output = argument as SurfaceOutput
                val executor = processor.executor
                val listener = ListenerAction(1, processor, output)
                // Installing the executor and listener and reading closePending all happen under
                // output.lock; a close that was requested before attachment is then replayed by
                // requestClose() outside the lock.
                val closePending = synchronized(output.lock) {
                    output.executor = executor
                    output.eventListener = listener
                    output.closePending
                }
                if (closePending) {
                    output.requestClose()
                }
                val surface = output.surface
                val renderer = processor.renderer
                // Both checks run before the renderer's output map is touched, guarding the map
                // access below.
                renderer.checkInitialized(true)
                renderer.checkGlThread()
                // A surface that is already registered keeps its value; a new one starts as
                // GlRenderer.NO_OUTPUT. Since the processor then maps the output to that surface,
                // several outputs can share one renderer entry.
                if (!renderer.outputSurfaces.containsKey(surface)) {
                    renderer.outputSurfaces[surface] = GlRenderer.NO_OUTPUT
                }
                processor.outputs[output] = surface
            }
            TYPE_CREATE_INPUT_SURFACE -> {
                val processor = target as SurfaceProcessor
                val request = argument as SurfaceRequest
                // The count goes up before the renderer checks, so it is raised even if a check
                // throws.
                processor.inputSurfaceCount++
                val renderer = processor.renderer
                renderer.checkInitialized(true)
                renderer.checkGlThread()
                // The texture is bound to the renderer's texture id and sized to the request's
                // resolution, for example a 1920x1080 request gives a 1920x1080 default buffer.
                val texture = SurfaceTexture(renderer.textureId)
                val bufSize = request.resolution
                texture.setDefaultBufferSize(bufSize.getWidth(), bufSize.getHeight())
                val surface = Surface(texture)
                request.provideSurface(surface, processor.executor, InputSurfaceListener(processor, texture, surface))
                // The frame listener is attached after the surface is provided, and its callbacks
                // arrive on processor.handler.
                texture.setOnFrameAvailableListener(processor, processor.handler)
            }
            TYPE_NOTIFY_OUTPUT_EVENT -> {
                // The consumer is read from the reference when this runs, so whichever consumer is
                // set at that moment receives the event; an empty reference makes the cast to
                // Consumer throw.
                val output = argument as SurfaceOutput
                ((target as AtomicReference<*>).get() as Consumer).accept(SurfaceOutputEvent(output))
            }
            TYPE_DELIVER_TYPEFACE -> (target as FontCallback).onTypefaceReady(argument as Typeface)
            TYPE_HANDLE_MESSAGE -> CrescerMessagingService.handleMessage(
                target as CrescerMessagingService, argument as RemoteMessage,
            )
            TYPE_SEND_LOCATION -> {
                val location = target as Location?
                val result = argument as MethodChannel.Result
                // A null location is still answered with success(null), not an error; otherwise
                // accuracy is widened from Float to Double so the three map values are all
                // doubles.
                if (location != null) {
                    result.success(
                        mapOf(
                            "latitude" to location.getLatitude(),
                            "longitude" to location.getLongitude(),
                            "accuracy" to location.getAccuracy().toDouble(),
                        ),
                    )
                } else {
                    result.success(null)
                }
            }
            TYPE_SURFACE_TERMINATED -> {
                val surface = target as DeferrableSurface
                val stackTraceForLossAnalysis = argument as String
                try {
                    // Blocks until the termination future completes; only a normal completion
                    // decrements the global total count and logs both counts.
                    surface.terminationFuture.get()
                    val totalCount = DeferrableSurface.totalCount.decrementAndGet()
                    surface.logCounts("Surface terminated", totalCount, DeferrableSurface.usedCount.get())
                } catch (e: Exception) {
                    // The caller-supplied stack trace is logged before the throw, so it is
                    // recorded even though the thrown exception carries only the original cause.
                    CameraLogger.error(
                        "DeferrableSurface",
                        "Unexpected surface termination for " + surface + "\nStack Trace:\n" + stackTraceForLossAnalysis,
                    )
                    // The exception is built while holding surface.lock, so the closed and use_count
                    // values in the message are read together.
                    synchronized(surface.lock) {
                        throw IllegalArgumentException(
                            String.format(
                                "DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.",
                                surface, surface.closed, surface.useCount,
                            ),
                            e,
                        )
                    }
                }
            }
            TYPE_SURFACE_LIST_TIMEOUT -> {
                val surfaceList = target as ListFuture
                val completer = argument as Completer
                // If the list already completed nothing happens and the completer is left alone;
                // otherwise the completer fails first and the list future is then cancelled with
                // interruption allowed.
                if (!surfaceList.isDone) {
                    completer.setException(TimeoutException("Cannot complete surfaceList within " + 5000))
                    surfaceList.cancel(true)
                }
            }
            // The argument, which may be null, is sent unchanged as the success value.
            TYPE_SEND_RESULT -> (target as ResultHandler).result.success(argument)
            TYPE_START_TASK -> {
                val task = target as QueuedTask
                val request = argument as TaskRequest
                // Order matters: the request's prepare step runs before the task is bound to the
                // request, and onStart runs last, so it sees task.request already set.
                request.prepare.run()
                task.request = request
                task.onStart.run()
            }
            TYPE_FINISH_TASK -> {
                val queue = target as TaskQueue
                val task = argument as QueuedTask
                // The queue stays locked for the whole move, so pending, active and byKey change
                // together.
                synchronized(queue) {
                    // The snapshot is taken before this task joins active, so the task is started
                    // once here and the loop then restarts only the tasks that were already
                    // active.
                    val activeBefore = HashSet(queue.active)
                    queue.pending.remove(task)
                    queue.active.add(task)
                    val request = task.request
                    val handle = request?.handle
                    // Keyed entries stay registered only while their owner is finished.
                    if (request == null || handle == null || !handle.owner.isFinished()) {
                        // When the request is null the outer condition holds but key() is never
                        // reached, so nothing is removed.
                        if (task.request?.key() != null) {
                            (queue.byKey as HashMap<Any?, Any?>).remove(task.request?.key())
                        }
                    }
                    queue.start(task)
                    for (other in activeBefore) {
                        queue.start(other)
                    }
                }
            }
            TYPE_OBSERVE_LIFECYCLE -> {
                val host = target as HostActivity
                val callback = argument as ActivityCallback
                host.lifecycle.addObserver(ActivityObserver(1, callback, host))
            }
            TYPE_FINISH_JOB -> {
                val service: JobService = target as JobInfoSchedulerService
                val params = argument as JobParameters
                // Passing false tells JobService that the job is finished and should not be
                // rescheduled.
                service.jobFinished(params, false)
            }
            TYPE_EMIT_EVENT -> {
                val handler = target as ScannerEventHandler
                val event = argument as Map<*, *>
                // With no event sink set, the event is dropped without error.
                handler.eventSink?.success(event)
            }
            TYPE_SCANNER_ERROR -> {
                val scanner = target as ScannerHandler
                val message = argument as String
                // pendingResult is cleared after use, so one method-channel result is answered at
                // most once; with none pending, the error is dropped.
                scanner.pendingResult?.error("MobileScanner", message, null)
                scanner.pendingResult = null
            }
            TYPE_SCANNER_STARTED -> {
                val result = target as MethodChannel.Result
                val info = argument as ScannerStartInfo
                // Width and height are nested under size, while the other three values sit at the
                // top level of the reply.
                result.success(
                    mapOf(
                        "textureId" to info.textureId,
                        "size" to mapOf("width" to info.width, "height" to info.height),
                        "currentTorchState" to info.torchState,
                        "numberOfCameras" to info.cameraCount,
                    ),
                )
            }
            TYPE_SCANNER_BARCODE -> {
                val scanner = target as ScannerHandler
                val barcodes = argument as List<*>
                // Like the error branch, the pending result is answered once and then cleared;
                // with none pending, the barcodes are dropped.
                scanner.pendingResult?.success(mapOf("name" to "barcode", "data" to barcodes))
                scanner.pendingResult = null
            }
            TYPE_AUTH_TASK -> FlutterFirebaseAuthPlugin.M(
                target as FlutterFirebaseAuthPlugin, argument as TaskCompletionSource<*>,
            )
            TYPE_CORE_TASK -> {
                val appName = target as String
                FlutterFirebaseCorePlugin.m(argument as TaskCompletionSource<*>, appName)
            }
            TYPE_STRICT_MODE_DEATH -> {
                val fragmentName = target as String
                val violation = argument as Violation
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in " + fragmentName, violation)
                // The violation is logged and then rethrown, so it leaves run() and reaches
                // whatever executes this runnable.
                throw violation
            }
            TYPE_AWAIT_SESSION -> {
                val control = target as CaptureControl
                val completer = argument as Completer
                // The session id is read once when this runs; the resolver's future is then tied
                // to the completer on the shared default executor.
                val sessionId = control.sessionId()
                FutureUtils.propagate(
                    true,
                    FutureAdapter.from(SessionResolver(control, sessionId)),
                    completer,
                    SharedExecutors.defaultExecutor(),
                )
            }
            TYPE_NOTIFY_STATE -> (target as CameraListener).onStateChanged(
                argument as CameraState,
            )
            TYPE_NOTIFY_CONFIG -> (target as CameraListener).onConfigChanged(
                argument as CameraConfig,
            )
            TYPE_CAPTURE_RESULT -> {
                val callbacks = target as CaptureCallbackSet
                val captureResult = argument as TotalCaptureResult
                val completed = HashSet<CaptureResultListener>()
                val listeners = callbacks.listeners
                for (listener in listeners) {
                    // Listeners returning true are collected and removed only after the loop, so
                    // the set is not changed while it is being iterated.
                    if (listener.onCaptureResult(captureResult)) {
                        completed.add(listener)
                    }
                }
                if (!completed.isEmpty()) {
                    listeners.removeAll(completed)
                }
            }
            TYPE_CHECK_ATTACHED -> {
                val camera = target as CameraImpl
                val completer = argument as Completer
                val useCase = camera.useCase
                // Without a use case the completer gets false; otherwise attachment is looked up
                // by the id derived from that use case.
                if (useCase == null) {
                    completer.set(false)
                } else {
                    val useCaseId = CameraImpl.useCaseId(useCase)
                    completer.set(camera.attachState.isAttached(useCaseId))
                }
            }
            TYPE_RELEASE_SURFACE -> {
                val surface = target as Surface
                val texture = argument as SurfaceTexture
                // The surface is released before the texture that backs it.
                surface.release()
                texture.release()
            }
            TYPE_USE_CASE_INACTIVE -> {
                val camera = target as CameraImpl
                val useCaseId = argument as String
                camera.debugLog("Use case " + useCaseId + " INACTIVE", null)
                // An inactive use case leaves attachInfo only when it is also detached; otherwise
                // the entry stays with active cleared. refresh() runs either way, even for an id
                // not in the map.
                val attachInfo = camera.attachState.attachInfo
                if (attachInfo.containsKey(useCaseId)) {
                    val info = attachInfo[useCaseId] as AttachInfo
                    info.active = false
                    if (!info.attached) {
                        attachInfo.remove(useCaseId)
                    }
                }
                camera.refresh()
            }
            TYPE_ADD_OBSERVER -> {
                val observer = target as StateObserver
                val observable = argument as ConstantObservable
                observable.addObserver(observer)
            }
            else -> {
                val first = target as ReleasableNode
                // The second node may be null and is then skipped; the first is always released,
                // and before the second.
                val second = argument as ReleasableNode?
                first.release()
                second?.release()
            }
        }
    }

    /**
     * Values 0 to 27 select the named branches; any other kind, such as 28, runs the else branch
     * that releases ReleasableNodes.
     */
    companion object {
        private const val TYPE_ATTACH_OUTPUT = 0
        private const val TYPE_CREATE_INPUT_SURFACE = 1
        private const val TYPE_NOTIFY_OUTPUT_EVENT = 2
        private const val TYPE_DELIVER_TYPEFACE = 3
        private const val TYPE_HANDLE_MESSAGE = 4
        private const val TYPE_SEND_LOCATION = 5
        private const val TYPE_SURFACE_TERMINATED = 6
        /**
         * DeferredRunner builds a TaskRunner with kind 7, which reaches the surface-list timeout
         * branch through this value.
         */
        private const val TYPE_SURFACE_LIST_TIMEOUT = 7
        private const val TYPE_SEND_RESULT = 8
        private const val TYPE_START_TASK = 9
        private const val TYPE_FINISH_TASK = 10
        private const val TYPE_OBSERVE_LIFECYCLE = 11
        private const val TYPE_FINISH_JOB = 12
        private const val TYPE_EMIT_EVENT = 13
        private const val TYPE_SCANNER_ERROR = 14
        private const val TYPE_SCANNER_STARTED = 15
        private const val TYPE_SCANNER_BARCODE = 16
        private const val TYPE_AUTH_TASK = 17
        private const val TYPE_CORE_TASK = 18
        private const val TYPE_STRICT_MODE_DEATH = 19
        private const val TYPE_AWAIT_SESSION = 20
        private const val TYPE_NOTIFY_STATE = 21
        private const val TYPE_NOTIFY_CONFIG = 22
        private const val TYPE_CAPTURE_RESULT = 23
        private const val TYPE_CHECK_ATTACHED = 24
        private const val TYPE_RELEASE_SURFACE = 25
        private const val TYPE_USE_CASE_INACTIVE = 26
        private const val TYPE_ADD_OBSERVER = 27
    }
}
