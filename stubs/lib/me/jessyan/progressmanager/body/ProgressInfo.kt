// Stand-in for ProgressManager's ProgressInfo (me.jessyan.progressmanager; not served by any
// registry): the progress of one download, as its writer reports it and the download screens read it.
package me.jessyan.progressmanager.body

class ProgressInfo(
    /** Bytes received so far. */
    var currentBytes: Long = 0,
    /** Total bytes, or -1 / 0 when unknown. */
    var contentLength: Long = 0,
    /** Bytes received in the last interval. */
    var eachBytes: Long = 0,
    /** Length of the last interval, in milliseconds. */
    var intervalTime: Long = 0,
    var isFinish: Boolean = false,
) {
    /** Whole percent done, 0..100; 0 while the total is unknown. */
    val percent: Int
        get() = if (contentLength <= 0) 0 else (currentBytes * 100 / contentLength).toInt().coerceIn(0, 100)

    /** Bytes per second over the last interval. */
    val speed: Long
        get() = if (intervalTime <= 0) 0 else eachBytes * 1000 / intervalTime
}
