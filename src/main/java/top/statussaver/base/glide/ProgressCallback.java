/*
 * Receives the bytes read so far, the total length and an end-of-body flag.
 */
package top.statussaver.base.glide;

public interface ProgressCallback {
    void update(long bytesRead, long contentLength, boolean done);
}
