/*
 * Posts each job's work to the main looper; true from onStartJob keeps the job open after return,
 * and true from onStopJob asks for a reschedule.
 */
package com.google.android.datatransport.runtime.scheduling.jobscheduling

import android.app.job.JobParameters
import android.app.job.JobService
import android.os.Handler
import android.os.Looper
import app.task.TaskRunner

class JobInfoSchedulerService : JobService() {
    override fun onStartJob(params: JobParameters): Boolean {
        Handler(Looper.getMainLooper()).post(TaskRunner(12, this, params))
        return true
    }

    override fun onStopJob(params: JobParameters) = true
}
