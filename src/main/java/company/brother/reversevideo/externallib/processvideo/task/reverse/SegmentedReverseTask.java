/*
 * Reverses a whole video in three steps. It cuts the source into parts with SegmentTask, reverses
 * each part one after another with ReverseSegmentTask, and joins the reversed parts into the
 * output with ConcatTask. Calling setListener starts the chain, and each sub-task's completion
 * callback starts the next: splitVideo, prepareReverse, then reverseSegment once per part, then
 * concatReversed. stage counts finished steps and maps each step's 0-100 progress into its third
 * of the total; currentTask is the running sub-task that cancel stops. Working directories are
 * removed on completion, on error or on cancel.
 */
package company.brother.reversevideo.externallib.processvideo.task.reverse;

import nl.bravobit.ffmpeg.FFmpeg;

import company.brother.reversevideo.util.FileUtils;
import company.brother.reversevideo.util.MediaUtils;
import company.brother.reversevideo.externallib.processvideo.task.ConcatTask;
import company.brother.reversevideo.externallib.processvideo.task.SegmentTask;
import company.brother.reversevideo.externallib.processvideo.task.base.BaseVideoTask;
import company.brother.reversevideo.externallib.processvideo.task.base.VideoTask;
import company.brother.reversevideo.externallib.processvideo.task.base.ProgressListener;
import company.brother.reversevideo.externallib.processvideo.utils.ModifiedTimeComparator;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

/**
 * Reverse video task.
 * <br>
 * Step 1: Split video into small parts.
 * <br>
 * Scope: 0-33%
 * <p>
 * Step 2: Reverse each video part
 * <br>
 * Scope: 33-66%
 * <p>
 * Step 3: Concat into 1 video
 * <br>
 * Scope: 66-100%
 */
public class SegmentedReverseTask extends BaseVideoTask {
    private VideoTask currentTask;
    private File splitDir;
    private File reverseDir;
    private File[] segments;
    /**
     * Number of finished steps, from 0 to 2; every progress formula adds stage * 100 before
     * dividing by 3.
     */
    private int stage;
    private int segmentIndex;
    private FFmpeg executor;

    public SegmentedReverseTask(FFmpeg executor, String source, String output, boolean hasAudio, int audioBitrate, int videoBitrate, String resolution) {
        super(source, output, hasAudio, audioBitrate, videoBitrate, resolution);
        this.executor = executor;
        stage = 0;
    }

    private void splitVideo(int segmentLength) {
        splitDir = FileUtils.resetDir(String.valueOf(System.currentTimeMillis()));
        // The number field is filled per part, giving e.g. split_video000.mp4, split_video001.mp4.
        File file = new File(splitDir, "split_video" + "%03d" + ".mp4");

        currentTask = new SegmentTask(executor, (String) getSource(), file.getAbsolutePath(), hasAudio(), getAudioBitrate(), getVideoBitrate(), getResolution(), segmentLength);
        currentTask.setListener(new ProgressListener() {
            @Override
            public void onProgress(String id, int progress) {
                // Stage is 0 while splitting, so split progress 60 reports 20.
                int updatedProgress = (stage * 100 + progress) / 3;
                getListener().onProgress(getTaskId(), updatedProgress);
            }

            @Override
            public void onError(String id, String message) {
                FileUtils.deleteRecursively(splitDir);
                getListener().onError(getTaskId(), message);
            }

            @Override
            public void onComplete(String id) {
                stage++;
                int updatedProgress = (stage * 100) / 3;
                getListener().onProgress(getTaskId(), updatedProgress);
                // The listing comes in no set order: sorted by name, the parts are reversed in
                // source order, so the newest-first concat puts the last part first.
                segments = FileUtils.listFiles(splitDir);
                Arrays.sort(segments);

                prepareReverse();
            }
        });
    }

    private void prepareReverse() {
        // A second timestamp-named directory holds the reversed parts, apart from the split parts.
        reverseDir = FileUtils.resetDir(String.valueOf(System.currentTimeMillis()));
        reverseSegment();
    }

    private void reverseSegment() {
        // Reversed parts are numbered by segmentIndex, e.g. reverse_video002.mp4 for the third
        // part.
        File file = new File(reverseDir, "reverse_video" + String.format(Locale.getDefault(), "%03d", segmentIndex) + ".mp4");

        currentTask = new ReverseSegmentTask(executor, segments[segmentIndex].getAbsolutePath(), file.getAbsolutePath(), hasAudio(), getAudioBitrate(), getVideoBitrate(), getResolution());
        currentTask.setListener(new ProgressListener() {
            @Override
            public void onProgress(String id, int progress) {
                // Part progress first becomes progress over all parts, then a third of the total.
                // With 4 parts, segmentIndex 2, progress 50 and stage 1, this gives (200 + 50) / 4
                // = 62, then (100 + 62) / 3 = 54.
                int updatedProgress = (segmentIndex * 100 + progress) / segments.length;
                updatedProgress = (stage * 100 + updatedProgress) / 3;
                getListener().onProgress(getTaskId(), updatedProgress);
            }

            @Override
            public void onError(String id, String message) {
                cleanup();
                getListener().onError(getTaskId(), message);
            }

            @Override
            public void onComplete(String id) {
                // Each completion either starts the next part or, after the last one, moves on, so
                // parts are reversed strictly one at a time in segments order.
                if (segmentIndex == segments.length - 1) {
                    stage++;
                    int updatedProgress = (stage * 100) / 3;
                    // The split parts are not needed once every part has been reversed.
                    FileUtils.deleteRecursively(splitDir);
                    getListener().onProgress(getTaskId(), updatedProgress);

                    // concat segments after reversing done
                    concatReversed();
                } else {
                    // continue reversing next segment
                    segmentIndex++;
                    reverseSegment();
                }
            }
        });
    }


    private void concatReversed() {
        File[] files = FileUtils.listFiles(reverseDir);
        // A single file needs no sort; a null listing is passed to ConcatTask unchanged.
        if (files != null && files.length > 1) {
            // Newest first puts the part reversed last, the end of the source, at the front, so
            // the joined output plays from end to start.
            Arrays.sort(files, new ModifiedTimeComparator());
        }
        currentTask = new ConcatTask(executor, files, (String) getOutput(), hasAudio(), getAudioBitrate(), getVideoBitrate(), getResolution());
        currentTask.setListener(new ProgressListener() {
            @Override
            public void onProgress(String id, int progress) {
                int updatedProgress = (stage * 100 + progress) / 3;
                // Capped at 100 so the final step never reports more than the whole.
                updatedProgress = updatedProgress > 100 ? 100 : updatedProgress;
                getListener().onProgress(getTaskId(), updatedProgress);
            }

            @Override
            public void onError(String id, String message) {
                cleanup();
                getListener().onError(getTaskId(), message);
            }

            @Override
            public void onComplete(String id) {
                cleanup();
                getListener().onComplete(getTaskId());
            }
        });
    }

    /**
     * Deletes both working directories; it runs on any reverse or concat error, on completion, and
     * from cancel.
     */
    private void cleanup() {
        FileUtils.deleteRecursively(splitDir);
        FileUtils.deleteRecursively(reverseDir);
    }

    @Override
    public void setListener(ProgressListener listener) {
        super.setListener(listener);

        segmentIndex = 0;

        // When getDurationMs returns at most 6, the source is reversed whole as one segment and no
        // split runs. stage is then still 0 while reversing, so reversing reports 0-33 and the
        // concat at most 66.
        if (MediaUtils.getDurationMs((String) getSource()) <= 6L) {
            segments = new File[]{new File((String) getSource())};

            prepareReverse();
        } else {
            splitVideo(6);
        }
    }

    @Override
    public void cancel() {
        // currentTask is set only after setListener has run, so cancel must come after it.
        currentTask.cancel();

        cleanup();
    }
}
