package callback

/** Hears how scheduling an event went; handed in, and not kept. */
interface ScheduleCallback
