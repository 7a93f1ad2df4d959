/*
 * Splits one input video into pieces with ffmpeg and reports progress against the input's
 * duration. Calling setListener stores the listener, builds the split command from the source,
 * output, encoding settings and segmentLength, and starts it. The response handler then forwards
 * failure, progress and success to that listener under this task's id.
 */
package company.brother.reversevideo.externallib.processvideo.task;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;
import nl.bravobit.ffmpeg.FFtask;

import company.brother.reversevideo.externallib.processvideo.task.base.CommandTask;
import company.brother.reversevideo.externallib.processvideo.task.base.ProgressListener;
import company.brother.reversevideo.externallib.processvideo.utils.FFmpegCommandScript;
import company.brother.reversevideo.util.MediaUtils;

public class SegmentTask extends CommandTask {
    /**
     * Set once in the constructor and read only when setListener builds the split command.
     */
    private int segmentLength;

    public SegmentTask(FFmpeg ffmpegAndroid, String inputPath, String outputPath, boolean hasAudio, int audioBitrate, int videoBitrate, String resolution, int segmentLength) {
        super(ffmpegAndroid, inputPath, outputPath, hasAudio, audioBitrate, videoBitrate, resolution);
        this.segmentLength = segmentLength;
    }

    @Override
    protected FFtask executeCommand(String[] command) {
        return getExecutor().execute(command, new ExecuteBinaryResponseHandler() {
            @Override
            public void onFailure(String s) {
                super.onFailure(s);
                getListener().onError(getTaskId(), s);
            }

            @Override
            public void onProgress(String s) {
                super.onProgress(s);

                if(s.contains("time=")){
                    // The source duration is read from the file's metadata again on every progress
                    // line. A log time of 3000 against a 12000 ms source gives 25.
                    int percent = (int) (parseLogTime(s) * 100 / MediaUtils.getDurationMs((String) getSource()));
                    getListener().onProgress(getTaskId(), percent);
                }
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                getListener().onComplete(getTaskId());
            }
        });
    }

    @Override
    public void setListener(ProgressListener listener) {
        super.setListener(listener);

        String[] script = FFmpegCommandScript.getInstance().splitScript((String) getSource(), (String) getOutput(), getResolution(), hasAudio(), getAudioBitrate(), getVideoBitrate(), segmentLength);
        setSession(executeCommand(script));
    }
}
