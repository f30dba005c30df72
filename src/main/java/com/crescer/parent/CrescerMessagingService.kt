/*
 * Shows each Firebase Cloud Messaging message as a notification. onMessageReceived runs off the
 * main thread and posts a TaskRunner to the main looper; handleMessage ensures the channel, then
 * builds and posts the notification.
 */
package com.crescer.parent

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Handler
import android.os.Looper
import app.task.TaskRunner
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class CrescerMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        Handler(Looper.getMainLooper()).post(TaskRunner(4, this, message))
    }

    companion object {
        private const val CHANNEL_ID = "messages"

        /** Takes title and body from the message's notification, else from its data. */
        fun handleMessage(service: CrescerMessagingService, message: RemoteMessage) {
            // Creating a channel with an existing id adds no second channel, so this can run for
            // every message.
            val manager = service.getSystemService(NotificationManager::class.java)!!
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_DEFAULT),
            )
            val notification = Notification.Builder(service, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(message.notification?.title ?: message.data["title"])
                .setContentText(message.notification?.body ?: message.data["body"])
                .setAutoCancel(true)
                .build()
            // Using the message id's hash code as the notification id makes a repeated id replace
            // its earlier notification; a null id hashes to 0.
            manager.notify(message.messageId.hashCode(), notification)
        }
    }
}
