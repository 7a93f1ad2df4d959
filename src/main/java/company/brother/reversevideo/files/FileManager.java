package company.brother.reversevideo.files;

import company.brother.reversevideo.task.MediaFile;

import java.util.List;

/**
 * The videos of the output folder. Work runs off the main thread; callbacks come back on it.
 */
public interface FileManager {

    interface LoadCallback {
        /**
         * Called on the main thread with a list of its own, which the caller may change freely.
         */
        void onLoaded(List<MediaFile> files);
    }

    interface DeleteCallback {
        void onDeleted();
    }

    /**
     * Newest first; the list is read from disk once and then kept until invalidate(), deleteFiles
     * or renameFile.
     */
    void loadFiles(LoadCallback callback);

    /**
     * The kept list is dropped after the files are deleted and before the callback, so a load made
     * from the callback reads the folder again.
     */
    void deleteFiles(List<MediaFile> files, DeleteCallback callback);

    /**
     * Gives the file a new name (without extension) in the same folder, keeping its extension.
     */
    void renameFile(MediaFile file, String newName);

    /**
     * Drops the kept list, so the next load reads the folder again.
     */
    void invalidate();
}
