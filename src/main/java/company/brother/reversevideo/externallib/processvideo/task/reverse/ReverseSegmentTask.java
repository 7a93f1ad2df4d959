package company.brother.reversevideo.externallib.processvideo.task.reverse;

import b.a.a.d;
import b.a.a.h;
import b.a.a.i;

import company.brother.reversevideo.util.MediaUtils;
import company.brother.reversevideo.externallib.processvideo.task.base.CommandTask;
import company.brother.reversevideo.externallib.processvideo.task.base.ProgressListener;
import company.brother.reversevideo.externallib.processvideo.utils.FFmpegCommandScript;

/**
 * Video reverser
 */
public class ReverseSegmentTask extends CommandTask {
    public ReverseSegmentTask(h executor, String source, String output, boolean hasAudio, int quality, int speed, String preset) {
        super(executor, source, output, hasAudio, quality, speed, preset);
    }

    @Override
    protected i executeCommand(String[] commands) {
        // The command starts as soon as the listener is set; a listener must be in place because
        // every callback calls it without a null check.
        return getExecutor().a(commands, new d() {
            @Override
            public void a(String log) {
                super.a(log);
                getListener().onComplete(getTaskId());
            }

            @Override
            public void b(String log) {
                super.b(log);

                if (log.contains("time=")) {
                    // Converts the logged time into a percent of this segment's duration, e.g.
                    // 3000 ms of 6000 ms gives 50. A duration of zero throws ArithmeticException.
                    int percent = (int) (parseLogTime(log) * 100 / MediaUtils.getDurationMs((String) getSource()));

                    getListener().onProgress(getTaskId(), percent);
                }
            }

            @Override
            public void c(String log) {
                super.c(log);

                getListener().onError(getTaskId(), log);
            }
        });
    }

    @Override
    public void setListener(ProgressListener listener) {
        super.setListener(listener);

        setSession(executeCommand(FFmpegCommandScript.getInstance().reverseScript((String) getSource(), (String) getOutput(), getPreset(), hasAudio(), getQuality(), getSpeed())));
    }
}
