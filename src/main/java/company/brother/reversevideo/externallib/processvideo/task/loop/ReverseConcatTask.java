/*
 * Produces a looping video. It first reverses the source into a temporary file with
 * SegmentedReverseTask, then joins original and reversed copies alternately into the output with
 * ConcatTask. Calling setListener starts the chain, and the reverse task's completion callback
 * builds the concat task. currentTask always points at the running step, which cancel uses.
 * Progress from both steps is folded into one 0-100 scale, and the temporary directory is deleted
 * when the concat completes or fails, or on cancel.
 */
package company.brother.reversevideo.externallib.processvideo.task.loop;

import nl.bravobit.ffmpeg.FFmpeg;

import company.brother.reversevideo.util.FileUtils;
import company.brother.reversevideo.externallib.processvideo.task.ConcatTask;
import company.brother.reversevideo.externallib.processvideo.task.base.BaseVideoTask;
import company.brother.reversevideo.externallib.processvideo.task.base.VideoTask;
import company.brother.reversevideo.externallib.processvideo.task.base.ProgressListener;
import company.brother.reversevideo.externallib.processvideo.task.reverse.SegmentedReverseTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reverse then concat task.
 * <br>
 * Step 1: Reverse video
 * <br>
 * Scope: 0-100%
 * <p>
 * Step 2: Concat original and reversed videos alternately
 * <br>
 * Scope: 0-100%
 * </p>
 * Caculate percent: Step 1 takes the first 1/segmentCount, Step 2 the rest.
 */
public class ReverseConcatTask extends BaseVideoTask {
    private VideoTask currentTask;
    private File tempDir;
    /**
     * Number of clips joined in step 2 and the divisor of every progress formula, so it must be at
     * least 1; zero divides by zero.
     */
    private int segmentCount;
    private FFmpeg executor;

    public ReverseConcatTask(FFmpeg executor, String source, String output, boolean hasAudio, int audioBitrate, int videoBitrate, String resolution, int segmentCount) {
        super(source, output, hasAudio, audioBitrate, videoBitrate, resolution);
        this.executor = executor;
        this.segmentCount = segmentCount;
    }


    @Override
    public void setListener(ProgressListener listener) {
        super.setListener(listener);
        // The temp directory and first sub-task are created here, not in the constructor, so
        // cancel relies on setListener having run first, as currentTask is null until then.
        tempDir = FileUtils.resetDir(String.valueOf(System.currentTimeMillis()));
        File reversedFile = new File(tempDir, "reverse_temp" + "." + "mp4");
        currentTask = new SegmentedReverseTask(executor, (String) getSource(), reversedFile.getAbsolutePath(), hasAudio(), getAudioBitrate(), getVideoBitrate(), getResolution());
        currentTask.setListener(new ProgressListener() {
            @Override
            public void onProgress(String id, int progress) {
                // Step 1 fills only the first share: with segmentCount 4, reverse progress 50
                // reports 50 / 4 = 12.
                int updatedProgress = progress / segmentCount;
                getListener().onProgress(getTaskId(), updatedProgress);
            }

            @Override
            public void onError(String id, String message) {
                getListener().onError(getTaskId(), message);
            }

            @Override
            public void onComplete(String id) {
                int updatedProgress = 100 / segmentCount;
                getListener().onProgress(getTaskId(), updatedProgress);

                // cancel current task before populating new task
                currentTask.cancel();

                List<File> files = new ArrayList<>();
                for (int i = 0; i < segmentCount; i++) {
                    // Even positions take the source and odd ones the reversed file, so
                    // segmentCount 3 gives source, reversed, source.
                    files.add(i % 2 == 0 ? new File((String) getSource()) : reversedFile);
                }

                currentTask = new ConcatTask(executor, files.toArray(new File[files.size()]),
                        (String) getOutput(), hasAudio(), getAudioBitrate(), getVideoBitrate(), getResolution());
                currentTask.setListener(new ProgressListener() {
                    @Override
                    public void onProgress(String id, int progress) {
                        // Step 2 maps 0-100 onto the remaining share: with segmentCount 4, concat
                        // progress 50 gives (150 + 100) / 4 = 62, and 100 gives exactly 100.
                        int updatedProgress = (progress * (segmentCount - 1) + 100) / segmentCount;
                        getListener().onProgress(getTaskId(), updatedProgress);
                    }

                    @Override
                    public void onError(String id, String message) {
                        FileUtils.deleteRecursively(tempDir);
                        getListener().onError(getTaskId(), message);
                    }

                    @Override
                    public void onComplete(String id) {
                        FileUtils.deleteRecursively(tempDir);
                        getListener().onComplete(getTaskId());
                    }
                });
            }
        });
    }

    @Override
    public void cancel() {
        // Stops whichever step is running, then drops the temporary files, the reversed copy
        // included.
        currentTask.cancel();

        FileUtils.deleteRecursively(tempDir);
    }
}
