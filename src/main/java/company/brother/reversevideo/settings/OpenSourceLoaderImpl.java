/*
 * Loads the bundled open_src.html asset off the main thread and returns its text through a
 * ResultCallback. load queues loadAndDeliver on the disk executor; that method reads the asset and
 * then posts the result to the main-thread executor, so the callback runs there.
 */
package company.brother.reversevideo.settings;

import android.content.Context;

import company.brother.reversevideo.base.ResultCallback;
import company.brother.reversevideo.util.AppExecutors;
import company.brother.reversevideo.util.FileUtils;

public class OpenSourceLoaderImpl implements OpenSourceLoader {

    private Context context;
    private AppExecutors appExecutors;

    public OpenSourceLoaderImpl(Context context, AppExecutors appExecutors) {
        this.appExecutors = appExecutors;
        this.context = context;
    }

    private static void assignContent(ResultCallback callback, String content) {
        callback.onResult(content);
    }

    // reads the asset on the disk thread, then delivers it on the main thread
    private void loadAndDeliver(ResultCallback callback) {
        String content = FileUtils.readAssetFile(context, "open_src.html");
        appExecutors.getMainThread().execute(() -> assignContent(callback, content));
    }

    @Override
    public void load(ResultCallback callback) {
        // Returns at once; the callback fires later, after both executor hops.
        appExecutors.getDiskIo().execute(() -> loadAndDeliver(callback));
    }
}
