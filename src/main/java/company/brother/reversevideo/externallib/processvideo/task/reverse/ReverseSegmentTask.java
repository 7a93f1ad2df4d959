/*
 * Reverses one video file with a single FFmpeg run. setListener builds the arguments with
 * FFmpegCommandScript.reverseScript and starts them at once, keeping the returned session so
 * CommandTask.cancel can stop it. FFmpeg's success, progress and failure callbacks are forwarded
 * to the listener under this task's id.
 */
package company.brother.reversevideo.externallib.processvideo.task.reverse;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;
import nl.bravobit.ffmpeg.FFtask;

import company.brother.reversevideo.util.MediaUtils;
import company.brother.reversevideo.externallib.processvideo.task.base.CommandTask;
import company.brother.reversevideo.externallib.processvideo.task.base.ProgressListener;
import company.brother.reversevideo.externallib.processvideo.utils.FFmpegCommandScript;

/**
 * Video reverser
 */
public class ReverseSegmentTask extends CommandTask {
    public ReverseSegmentTask(FFmpeg executor, String source, String output, boolean hasAudio, int audioBitrate, int videoBitrate, String resolution) {
        super(executor, source, output, hasAudio, audioBitrate, videoBitrate, resolution);
    }

    @Override
    protected FFtask executeCommand(String[] commands) {
        return getExecutor().execute(commands, new ExecuteBinaryResponseHandler() {
            @Override
            public void onSuccess(String log) {
                super.onSuccess(log);
                getListener().onComplete(getTaskId());
            }

            @Override
            public void onProgress(String log) {
                super.onProgress(log);

                // Log lines without time= carry no position and are ignored.
                if (log.contains("time=")) {
                    // Progress is the last time= value over the source duration: a parsed time of
                    // 3000 against a duration of 6000 gives 50. The duration is read again for
                    // every log line, and a duration of 0 throws ArithmeticException.
                    int percent = (int) (parseLogTime(log) * 100 / MediaUtils.getDurationMs((String) getSource()));

                    getListener().onProgress(getTaskId(), percent);
                }
            }

            @Override
            public void onFailure(String log) {
                super.onFailure(log);

                getListener().onError(getTaskId(), log);
            }
        });
    }

    @Override
    public void setListener(ProgressListener listener) {
        super.setListener(listener);

        setSession(executeCommand(FFmpegCommandScript.getInstance().reverseScript((String) getSource(), (String) getOutput(), getResolution(), hasAudio(), getAudioBitrate(), getVideoBitrate())));
    }
}
