/*
 * Checks, under Robolectric, what TaskRunner and DeferredRunner send back for each integer kind
 * when given messaging, job, transport, location, scanner and Firebase objects. Most tests compare
 * the whole ordered list of replies, so the assertions also prove that nothing extra was sent,
 * such as a second answer or an event with no sink. The scheduler runs its work inline, so the
 * store and error callbacks can be checked as soon as schedule returns. Work posted to the main
 * looper runs only after an explicit idle.
 */
package app.task

import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobParameters
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Looper
import channel.ResultHandler
import com.crescer.parent.CrescerMessagingService
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.messaging.RemoteMessage
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.firebase.auth.FlutterFirebaseAuthPlugin
import io.flutter.plugins.firebase.auth.GeneratedAndroidFirebaseAuth
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingPlugin
import jobs.EventStore
import mobilescanner.ScannerEventHandler
import mobilescanner.ScannerHandler
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.mock
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import scanresult.ScannerStartInfo
import scheduler.EventScheduler
import transport.TransportEvent
import transport.TransportTarget
import uploader.BackendImpl
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class MessagingTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new test instance for each test method, so this recorder starts empty in
     * every test.
     */
    private val replies = Replies()
    private val store = EventStore()
    /**
     * The executor runs each task on the calling thread, and only the backend name "cct" is
     * registered, so any other target name is rejected.
     */
    private val scheduler = EventScheduler(Executor { it.run() }, mapOf("cct" to BackendImpl()), store)
    /**
     * The metadata holds only "k", so any other key found in the store was added by the scheduler.
     */
    private val event = TransportEvent("open", "{}", mapOf("k" to "v"))

    /**
     * One class serves both reply interfaces because their success methods have the same
     * signature.
     */
    private class Replies : MethodChannel.Result, EventChannel.EventSink {
        val calls = ArrayList<Any?>()

        override fun success(result: Any?) {
            calls.add(result)
        }

        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            // Errors become one "code: message" string and the details are dropped, for example
            // "MobileScanner: no camera".
            calls.add("$errorCode: $errorMessage")
        }
    }

    @Test
    fun pushedMessageIsNotified() {
        val service = Robolectric.buildService(CrescerMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("title", "Hi"); putString("body", "There") }))
        // Drains posted work so the notification exists before it is read; single() fails on zero
        // notifications or more than one.
        shadowOf(Looper.getMainLooper()).idle()
        val extras = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single().extras
        assertEquals("Hi", extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("There", extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    @Test
    fun jobFinishesWithoutReschedule() {
        val service = Robolectric.buildService(JobInfoSchedulerService::class.java).create().get()
        // A true return means the job keeps running after onStartJob, so the finish flags are read
        // only after the looper idles.
        assertTrue(service.onStartJob(mock(JobParameters::class.java)))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(service).isJobFinished)
        assertFalse(shadowOf(service).isRescheduleNeeded)
    }

    @Test
    fun storesDecoratedEventOnlyForRegisteredBackend() {
        val errors = ArrayList<Exception?>()
        // The callbacks run in schedule order: the unknown target reports an
        // IllegalArgumentException, and the registered one reports null.
        scheduler.schedule(TransportTarget("none"), event) { errors.add(it) }
        scheduler.schedule(TransportTarget("cct"), event) { errors.add(it) }
        assertEquals(listOf(IllegalArgumentException::class.java, null), errors.map { it?.javaClass })
        // There is one entry, so the rejected event was never stored.
        val stored = store.events.entries.single()
        assertEquals(TransportTarget("cct"), stored.key)
        // The stored copy keeps "k" and gains "model" set to the device model.
        assertEquals(listOf("v", Build.MODEL), stored.value.single().metadata.let { listOf(it["k"], it["model"]) })
    }

    @Test
    fun sendsLocationOrNull() {
        val location = Location("gps").apply { latitude = 1.5; longitude = 2.5; accuracy = 3.5f }
        TaskRunner(5, location, replies).run()
        TaskRunner(5, null, replies).run()
        // The Float accuracy arrives as the Double 3.5, and a null location is answered with a
        // null success rather than an error.
        assertEquals(listOf(mapOf("latitude" to 1.5, "longitude" to 2.5, "accuracy" to 3.5), null), replies.calls)
    }

    @Test
    fun sendsResult() {
        TaskRunner(8, ResultHandler(replies), "ok").run()
        assertEquals(listOf("ok"), replies.calls)
    }

    @Test
    fun emitsScannerEventOnlyToSink() {
        val handler = ScannerEventHandler()
        // With no sink set, this event is dropped without any reply.
        TaskRunner(13, handler, mapOf("dropped" to 1)).run()
        handler.eventSink = replies
        TaskRunner(13, handler, mapOf("sent" to 2)).run()
        assertEquals(listOf(mapOf("sent" to 2)), replies.calls)
    }

    @Test
    fun scannerAnswersPendingResultOnce() {
        val scanner = ScannerHandler()
        scanner.pendingResult = replies
        // The error answers the pending result and clears it, so the list reply that follows has
        // nothing to answer and is dropped.
        TaskRunner(14, scanner, "no camera").run()
        TaskRunner(16, scanner, listOf("late")).run()
        scanner.pendingResult = replies
        // After re-arming, the list is wrapped as a "barcode" map, and the later error at kind 14
        // is dropped again.
        TaskRunner(16, scanner, listOf("code")).run()
        TaskRunner(14, scanner, "late").run()
        assertEquals(listOf("MobileScanner: no camera", mapOf("name" to "barcode", "data" to listOf("code"))), replies.calls)
    }

    @Test
    fun answersScannerStarted() {
        TaskRunner(15, replies, ScannerStartInfo(7, 1280, 720, 0, 2)).run()
        val size = mapOf("width" to 1280, "height" to 720)
        // The texture id is widened to Long, and width and height are nested under "size".
        assertEquals(listOf(mapOf("textureId" to 7L, "size" to size, "currentTorchState" to 0, "numberOfCameras" to 2)), replies.calls)
    }

    @Test
    fun coreCallsAnswerAppThenDeleteItOnce() {
        val options = FirebaseOptions.Builder().setApplicationId("1:1:android:1").setProjectId("p").setApiKey("k").build()
        // A named app leaves the default app alone, and deleting it by name is what the later
        // calls test.
        val app = FirebaseApp.initializeApp(context, options, "second")
        val info = TaskCompletionSource<Any?>()
        DeferredRunner(FlutterFirebaseCorePlugin(), app, info, 9).run()
        val answer = mapOf("name" to "second", "options" to mapOf("apiKey" to "k", "appId" to "1:1:android:1", "projectId" to "p"))
        assertEquals(answer, info.task.result)
        val deleted = TaskCompletionSource<Any?>()
        TaskRunner(18, "second", deleted).run()
        assertTrue(deleted.task.isSuccessful)
        val missing = TaskCompletionSource<Any?>()
        // Deleting the same name a second time fails, because FirebaseApp.getInstance throws
        // IllegalStateException for an unknown name.
        TaskRunner(18, "second", missing).run()
        assertTrue(missing.task.exception is IllegalStateException)
    }

    @Test
    fun messagingCallSetsAutoInit() {
        val plugin = FlutterFirebaseMessagingPlugin()
        val task = TaskCompletionSource<Any?>()
        DeferredRunner(plugin, mapOf("enabled" to true), task, 10).run()
        assertTrue(plugin.autoInitEnabled)
        // The flag set on the plugin is also echoed back under "isAutoInitEnabled".
        assertEquals(mapOf("isAutoInitEnabled" to true), task.task.result)
    }

    @Test
    fun authCallsFindNoUser() {
        val errors = ArrayList<Throwable>()
        val result = object : GeneratedAndroidFirebaseAuth.Result<Any?> {
            // Reaching success fails the test, because no user is ever signed in.
            override fun success(result: Any?) = fail()

            override fun error(error: Throwable) {
                errors.add(error)
            }
        }
        DeferredRunner(GeneratedAndroidFirebaseAuth.AuthPigeonFirebaseApp("main"), result, true, 8).run()
        assertEquals("No user is signed in to main", errors.single().message)
        val signOut = TaskCompletionSource<Any?>()
        // Signing out succeeds even with no user signed in.
        TaskRunner(17, FlutterFirebaseAuthPlugin(), signOut).run()
        assertTrue(signOut.task.isSuccessful)
    }
}
