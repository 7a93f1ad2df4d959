package company.brother.reversevideo.externallib.processvideo.task;

import b.a.a.d;
import b.a.a.h;
import b.a.a.i;

import company.brother.reversevideo.externallib.processvideo.task.base.CommandTask;
import company.brother.reversevideo.externallib.processvideo.task.base.ProgressListener;
import company.brother.reversevideo.externallib.processvideo.utils.FFmpegCommandScript;
import company.brother.reversevideo.util.FileUtils;
import company.brother.reversevideo.util.MediaUtils;

import java.io.File;

public class SegmentTask extends CommandTask {
    /**
     * Passed through to the split script as the length of each segment.
     */
    private int segmentLength;

    public SegmentTask(h ffmpegAndroid, String inputPath, String outputPath, boolean hasAudios, int speed, int quality, String taskId, int segmentLength) {
        super(ffmpegAndroid, inputPath, outputPath, hasAudios, speed, quality, taskId);
        this.segmentLength = segmentLength;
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
                    // Duration is read from the source file again on every progress line; if it
                    // reads as 0, this throws ArithmeticException.
                    int percent = (int) (getElapsedMs(s) * 100 / MediaUtils.getDurationMs((String) getSource()));
                    getListener().onProgress(getTaskId(), percent);
                }
            }

            @Override
            public void c(String s) {
                super.c(s);
                // Deletes the path given as the output once the split finishes, before completion
                // is reported.
                FileUtils.deleteRecursively(new File((String) getOutput()));

                getListener().onComplete(getTaskId(), s);
            }
        });
    }

    @Override
    public void start(ProgressListener listener) {
        super.start(listener);

        // Source and output must both be String paths, or the casts throw ClassCastException.
        String[] script = FFmpegCommandScript.getInstance().splitScript((String) getSource(), (String) getOutput(), getPreset(), hasAudio(), getQuality(), getSpeed(), segmentLength);
        execute(buildCommand(script));
    }
}
