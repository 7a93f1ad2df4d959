/*
 * Joins several video files into one output with ffmpeg and reports progress as a share of their
 * combined length. setListener is the trigger: it stores the listener, sums the input durations,
 * decides whether sound can be kept, builds the concat command and starts it, so each call starts
 * a new run. The response handler maps ffmpeg's failure, progress lines and success onto the
 * stored listener under this task's id.
 */
package company.brother.reversevideo.externallib.processvideo.task;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;
import nl.bravobit.ffmpeg.FFtask;

import company.brother.reversevideo.externallib.processvideo.task.base.CommandTask;
import company.brother.reversevideo.externallib.processvideo.task.base.ProgressListener;
import company.brother.reversevideo.externallib.processvideo.utils.FFmpegCommandScript;
import company.brother.reversevideo.util.MediaUtils;

import java.io.File;

public class ConcatTask extends CommandTask {
    /**
     * Sum of all input durations in ms, used as the denominator for progress. It is added to on
     * every setListener call and is 0 until then.
     */
    private long totalDuration = 0;

    public ConcatTask(FFmpeg ffmpegAndroid, File[] inputFiles, String outputPath, boolean hasAudio, int audioBitrate, int videoBitrate, String resolution) {
        super(ffmpegAndroid, inputFiles, outputPath, hasAudio, audioBitrate, videoBitrate, resolution);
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

                // Only log lines carrying time= report a position. The share is the parsed time
                // over totalDuration, so a time of 5000 against a total of 20000 gives 25.
                if(s.contains("time=")){
                    int percent = (int) (parseLogTime(s) * 100 / totalDuration);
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

        File[] inputFiles = (File[]) getSource();
        String[] inputPaths = new String[inputFiles.length];
        // The sound is kept only when every part has a sound track.
        boolean keepAudio = hasAudio();
        for(int i = 0; i < inputFiles.length; i++) {
            String filePath = inputFiles[i].getAbsolutePath();
            // A file whose duration cannot be read adds 0 to the total.
            totalDuration += MediaUtils.getDurationMs(filePath);
            inputPaths[i] = filePath;
            // With hasAudio() true and per-file checks of true, false, true, keepAudio ends false.
            keepAudio = keepAudio && MediaUtils.hasAudio(filePath);
        }
        String[] command = FFmpegCommandScript.getInstance().concatScript(inputPaths, (String) getOutput(), getResolution(), keepAudio, getAudioBitrate(), getVideoBitrate());
        setSession(executeCommand(command));
    }
}
