package company.brother.reversevideo.externallib.processvideo.task;

import b.a.a.d;
import b.a.a.h;
import b.a.a.i;

import company.brother.reversevideo.externallib.processvideo.task.base.CommandTask;
import company.brother.reversevideo.externallib.processvideo.task.base.ProgressListener;
import company.brother.reversevideo.externallib.processvideo.utils.FFmpegCommandScript;
import company.brother.reversevideo.util.MediaUtils;

import java.io.File;

public class ConcatTask extends CommandTask {
    /**
     * Sum of all input durations in ms, used as the denominator for progress. It is added to on
     * every start call and is 0 until then.
     */
    private long totalDuration = 0;

    public ConcatTask(h ffmpegAndroid, File[] inputFiles, String outputPath, boolean hasAudios, int speed, int quality, String taskId) {
        super(ffmpegAndroid, inputFiles, outputPath, hasAudios, speed, quality, taskId);
    }

    @Override
    protected i buildCommand(String[] command) {
        return getFfmpeg().a(command, new d() {
            @Override
            public void a(String s) {
                super.a(s);
                getListener().onFailure(getTaskId());
            }

            @Override
            public void b(String s) {
                super.b(s);

                if(s.contains("time=")){
                    // If every input reports a duration of 0 the sum is 0, and this long division
                    // throws ArithmeticException. Elapsed output can also run past the sum, so
                    // percent may go over 100.
                    int percent = (int) (getElapsedMs(s) * 100 / totalDuration);
                    getListener().onProgress(getTaskId(), percent);
                }
            }

            @Override
            public void c(String s) {
                super.c(s);
                getListener().onComplete(getTaskId(), s);
            }
        });
    }

    @Override
    public void start(ProgressListener listener) {
        super.start(listener);

        // The source must be a File array here; any other source throws ClassCastException.
        File[] inputFiles = (File[]) getSource();
        String[] reversedPaths = new String[inputFiles.length];
        for(int i = 0; i < inputFiles.length; i++) {
            String filePath = inputFiles[i].getAbsolutePath();
            totalDuration += MediaUtils.getDurationMs(filePath);
            reversedPaths[i] = filePath;
        }
        // Paths keep input order, which sets the order of the concatenated output.
        String[] command = FFmpegCommandScript.getInstance().concatScript(reversedPaths, (String) getOutput(), getPreset(), hasAudio(), getQuality(), getSpeed());
        execute(buildCommand(command));
    }
}
