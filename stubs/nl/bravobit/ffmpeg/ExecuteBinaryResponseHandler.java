/*
 * Stand-in for the ffmpeg wrapper library's callback: FFmpeg.execute calls these on the main
 * thread. Each does nothing unless overridden.
 */
package nl.bravobit.ffmpeg;

public class ExecuteBinaryResponseHandler {

    public void onStart() {
    }

    /** One line of ffmpeg's output. */
    public void onProgress(String message) {
    }

    /** The whole output of a run that exited with a non-zero code. */
    public void onFailure(String message) {
    }

    /** The whole output of a run that exited with code 0. */
    public void onSuccess(String message) {
    }

    public void onFinish() {
    }
}
