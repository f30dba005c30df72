package callback

/** Hears whether an event was stored: null on success, else the failure. */
fun interface ScheduleCallback {
    fun onSchedule(error: Exception?)
}
