/*
 * Callback contract receiving byte counts and a completion flag during body reads.
 */
package top.statussaver.common.glide

interface ProgressListener {
    fun update(bytesRead: Long, contentLength: Long, done: Boolean)
}
