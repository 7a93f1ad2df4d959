// Stand-in for the file picker library's com.vincent.filepicker.activity.VideoPickActivity (not
// served by any registry here): lists the video files found under the device's external storage
// (its root, and the public media folders where they lie elsewhere, as under Robolectric),
// and returns the tapped one with RESULT_OK in the extra "ResultPickVideo", a list of VideoFile.
// Back returns RESULT_CANCELED.
package com.vincent.filepicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vincent.filepicker.filter.entity.VideoFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * The library's picker queries the media store for videos; this stub walks the file system
 * instead.
 */
public class VideoPickActivity extends Activity {
    private static final String RESULT_PICK_VIDEO = "ResultPickVideo";
    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".3gp", ".mkv", ".webm", ".mov", ".m4v"};
    private static final int MAX_DEPTH = 8;
    private static final String[] MEDIA_FOLDERS = {Environment.DIRECTORY_DCIM,
            Environment.DIRECTORY_MOVIES, Environment.DIRECTORY_DOWNLOADS};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Select a video");

        File root = Environment.getExternalStorageDirectory();
        Set<String> found = new TreeSet<>();
        collectVideos(root, 0, found);
        for (String folder : MEDIA_FOLDERS) {
            File dir = Environment.getExternalStoragePublicDirectory(folder);
            if (!dir.getAbsolutePath().startsWith(root.getAbsolutePath() + File.separator)) {
                collectVideos(dir, 0, found);
            }
        }
        List<String> paths = new ArrayList<>(found);
        List<String> labels = new ArrayList<>();
        for (String path : paths) {
            File file = new File(path);
            labels.add(file.getName() + "\n" + file.getParent());
        }

        FrameLayout content = new FrameLayout(this);
        ListView list = new ListView(this);
        TextView empty = new TextView(this);
        empty.setText("No videos found");
        empty.setGravity(Gravity.CENTER);
        content.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        content.addView(empty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        list.setEmptyView(empty);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        // One tap returns at once here, while the library lets several videos be chosen before
        // returning.
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent result = new Intent();
            ArrayList<VideoFile> picked = new ArrayList<>();
            picked.add(new VideoFile(paths.get(position)));
            result.putParcelableArrayListExtra(RESULT_PICK_VIDEO, picked);
            setResult(RESULT_OK, result);
            finish();
        });
        setContentView(content);
    }

    private static void collectVideos(File dir, int depth, Set<String> out) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                if (depth < MAX_DEPTH && !child.getName().startsWith(".")) {
                    collectVideos(child, depth + 1, out);
                }
            } else if (isVideo(child.getName())) {
                out.add(child.getAbsolutePath());
            }
        }
    }

    private static boolean isVideo(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String extension : VIDEO_EXTENSIONS) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
