/*
 * Lets the user pick one video and returns it to whoever started this screen. On creation it opens
 * the file picker's video screen. When the picker answers, the chosen video becomes a MediaFile
 * placed under "video_extra" in an OK result, and the activity then finishes whatever the outcome.
 * The fragment hook supplies a SelectVideoFragment, while shouldAddFragment reports false.
 */
package company.brother.reversevideo.features.selectvideo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.vincent.filepicker.activity.VideoPickActivity;
import com.vincent.filepicker.filter.entity.VideoFile;

import java.io.File;
import java.util.ArrayList;

import company.brother.reversevideo.base.BaseActivity;
import company.brother.reversevideo.task.MediaFile;

public class SelectActivity extends BaseActivity {


    /**
     * Tag for the debug log of each result code that reaches onActivityResult.
     */
    private static final String TAG = "Example.Studio." + SelectActivity.class.getSimpleName();


    /**
     * Opens the picker by explicit intent. The "MaxNumber" extra caps the choice at one video, and
     * request code 512 is the value onActivityResult checks for.
     */
    private void startVideoPicker()
    {
        Intent intent = new Intent(SelectActivity.this,
                VideoPickActivity.class);

        intent.putExtra("MaxNumber", 1);

        startActivityForResult(intent, 512);
    }

    @Override
    protected void setupViews() {
        // The only setup step here is asking for storage access.
        requestStoragePermissions();
    }

    @Override
    protected Fragment createFragment() {
        return new SelectVideoFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, resultCode + "");
        super.onActivityResult(requestCode, resultCode, data);

        if (RESULT_OK == resultCode) {

            if (requestCode == 512) {

                // The picker returns a list, of one video here; only a picked video is turned into
                // a result. The MediaFile takes the parent folder and file name and is always
                // tagged "mp4".
                ArrayList<VideoFile> picked = data.getParcelableArrayListExtra("ResultPickVideo");
                // A missing or empty list gives null, so no result is set and the caller sees the
                // default cancelled result.
                VideoFile videoFile = picked == null || picked.isEmpty() ? null : picked.get(0);
                if (videoFile != null)
                {
                    // For a picked path such as "/sdcard/DCIM/clip.mp4", the folder passed is
                    // "/sdcard/DCIM".
                    MediaFile mediaFile = new MediaFile(new File(videoFile.getPath()).getParent(),
                            videoFile.getName(), "mp4");
                    Intent intent = new Intent();
                    intent.putExtra("video_extra", mediaFile);
                    setResult(RESULT_OK, intent);
                }
            }
        }

        // Runs for every request and result code, so this screen never stays open after the picker
        // returns.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The picker is launched right after the base setup, so the user goes straight to choosing
        // a video.
        startVideoPicker();
    }

    @Override
    protected boolean shouldAddFragment() {
        return false;
    }

    /**
     * Asks for read and write storage together if either is missing, with request code 1. Nothing
     * is asked when the system says a rationale for read access should be shown first.
     */
    void requestStoragePermissions() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE
                                , Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
    }


}
