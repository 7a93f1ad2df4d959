package company.brother.reversevideo.files;

import company.brother.reversevideo.externallib.processvideo.utils.ModifiedTimeComparator;
import company.brother.reversevideo.settings.SettingStore;
import company.brother.reversevideo.task.MediaFile;
import company.brother.reversevideo.util.AppExecutors;
import company.brother.reversevideo.util.FileUtils;
import company.brother.reversevideo.util.VideoFileFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every operation runs on the single disk thread, so loads, deletes, renames and invalidations
 * happen in the order they were asked for; the cache is only touched there.
 */
public class FileManagerImpl implements FileManager {

    private final SettingStore settings;
    /**
     * Created per manager rather than injected, so requests keep their order only among calls on
     * the same instance.
     */
    private final AppExecutors executors = new AppExecutors();
    /**
     * Null means the folder has not been read yet. It is read and written only inside tasks on the
     * disk executor.
     */
    private List<MediaFile> cache;

    public FileManagerImpl(SettingStore settings) {
        this.settings = settings;
    }

    @Override
    public void loadFiles(LoadCallback callback) {
        executors.getDiskIo().execute(() -> {
            if (cache == null) {
                cache = readFolder();
            }
            // Each callback gets its own copy, so the cache never changes under a caller.
            List<MediaFile> files = new ArrayList<>(cache);
            // The copy is taken on the disk thread before posting, so a later invalidate or delete
            // cannot change what this callback receives.
            executors.getMainThread().execute(() -> callback.onLoaded(files));
        });
    }

    @Override
    public void deleteFiles(List<MediaFile> files, DeleteCallback callback) {
        // Copied now: the caller may clear its list before the disk thread gets to it.
        List<MediaFile> toDelete = new ArrayList<>(files);
        executors.getDiskIo().execute(() -> {
            for (MediaFile file : toDelete) {
                FileUtils.deleteFile(new File(file.getPath()));
            }
            // Dropped whether or not each delete succeeded, so the next load shows what is really
            // on disk.
            cache = null;
            executors.getMainThread().execute(callback::onDeleted);
        });
    }

    @Override
    public void renameFile(MediaFile file, String newName) {
        executors.getDiskIo().execute(() -> {
            // For a directory "/a", the name "b" and the extension "mp4", this gives "/a/b.mp4".
            File target = new File(file.getDirectory(), newName + "." + file.getExtension());
            // The cache is dropped whether or not the rename took place. Nothing is reported back
            // to the caller.
            new File(file.getPath()).renameTo(target);
            cache = null;
        });
    }

    @Override
    public void invalidate() {
        executors.getDiskIo().execute(() -> cache = null);
    }

    private List<MediaFile> readFolder() {
        List<MediaFile> files = new ArrayList<>();
        File[] videos = FileUtils.listFilesFiltered(new File(settings.getPath()), new VideoFileFilter());
        // A null listing gives an empty list, which loadFiles then keeps like any other read.
        if (videos == null) {
            return files;
        }
        Arrays.sort(videos, new ModifiedTimeComparator());
        for (File video : videos) {
            String fileName = video.getName();
            // The split is at the last dot, so "a.b.mp4" gives the name "a.b" and the extension
            // "mp4".
            int dot = fileName.lastIndexOf('.');
            files.add(new MediaFile(video.getParent(), fileName.substring(0, dot),
                    fileName.substring(dot + 1)));
        }
        return files;
    }
}
