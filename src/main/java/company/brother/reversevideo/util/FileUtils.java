/*
 * Static helpers for directories, file deletion, reading a text asset, and sending files to other
 * apps through FileProvider content URIs. The share methods grant each receiving app read access
 * explicitly only on API 19 and below, and revokeSharePermission undoes that on the same levels.
 * On newer levels they rely on the read flag set on the intent.
 */
package company.brother.reversevideo.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
    private static final String TAG = "Sample.Studio." + FileUtils.class.getSimpleName();

    /**
     * getDcimSubdir creates the folder if it is missing. Any existing folder is then deleted with
     * its contents and made again, so the caller gets an empty folder under DCIM.
     */
    public static File resetDir(String dirName){
        File dir = getDcimSubdir(dirName);
        if(dir.exists())
            deleteRecursively(dir);
        // mkdir makes only the last path level and its result is not checked, so the returned File
        // may not exist.
        dir.mkdir();

        return dir;
    }

    public static final String readAssetFile(Context context, String fileName) {
        StringBuilder buf = new StringBuilder();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"));
            String str = null;

            // readLine drops line breaks and nothing is put back, so an asset holding a, newline,
            // b reads as ab.
            while ((str = br.readLine()) != null) {
                buf.append(str);
            }
        } catch (IOException e) {
            // On a read error the text gathered so far is returned, which may be empty.
            Log.e(TAG, "error in read asset file: \n" + e.toString());
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Log.e(TAG, "error in closing BufferReader: \n" + e.toString());
                }

            }
        }
        return buf.toString();
    }

    public static List<Integer> toIntegerList(int[] seeks){
        List<Integer> list = new ArrayList<>();
        for(int seek : seeks)
            list.add(seek);

        return list;
    }

    public static void revokeSharePermission(File file, String providerName, Context context){
        if(Build.VERSION.SDK_INT <= 19) {
            context.revokeUriPermission(FileProvider.getUriForFile(context, providerName, file), Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    public static void shareFile(File file, String mimeType, String providerName, String chooseTitle, Context context){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(mimeType);
        Uri uri = FileProvider.getUriForFile(context, providerName, file);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if(Build.VERSION.SDK_INT <= 19) {
            // Each app that can handle the share intent is granted read access to the URI.
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        // When no app can handle the intent, the chooser is not shown and nothing signals it.
        if (shareIntent.resolveActivity(context.getPackageManager()) != null)
            context.startActivity(Intent.createChooser(shareIntent, chooseTitle));
    }

    public static void deleteFiles(List<File> files){
        for(File file : files)
            deleteFile(file);
    }

    public static void shareFiles(List<File> files, String mimeType, String providerName, String chooseTitle, Context context){
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType(mimeType);
        ArrayList<Uri> fileUris = new ArrayList<>();
        for(File file : files){
            Uri uri = FileProvider.getUriForFile(context, providerName, file);
            fileUris.add(uri);
        }
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if(Build.VERSION.SDK_INT <= 19){
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for(ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                // Every file URI is granted to every matching app, so 3 apps and 2 files make 6
                // grants.
                for(Uri uri : fileUris)
                    context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }

        if (shareIntent.resolveActivity(context.getPackageManager()) != null)
            context.startActivity(Intent.createChooser(shareIntent, chooseTitle));
    }

    public static boolean isDialogShowing(androidx.fragment.app.DialogFragment dialogFragment){
        // False for a null fragment, one with no dialog, a hidden dialog, or a fragment being
        // removed.
        return dialogFragment != null && dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing() && ! dialogFragment.isRemoving();
    }

    public static boolean deleteRecursively(File dir) {
        if (dir == null || ! dir.exists())
            return true;
        // A null or missing path returns true. Children are deleted first, depth first, because
        // File.delete fails on a non-empty directory. The first failure stops the walk and returns
        // false, leaving the rest in place.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            // list returns null on an I/O error. Then no children are removed, and the final
            // delete fails if the directory still holds any.
            if(children != null) {
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteRecursively(new File(dir, children[i]));
                    if (! success)
                        return false;
                }
            }
        }

        return dir.delete();
    }

    public static File[] listFilesFiltered(File dir, FileFilter filter){
        // A null directory gives null. File.listFiles also gives null when the path is not a
        // directory or cannot be read.
        if(dir != null)
            return dir.listFiles(filter);
        return null;
    }

    public static File getDcimSubdir(String subdirName){
        File cameraDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File subdir = new File(cameraDir, subdirName);
        if(!subdir.exists()){
            subdir.mkdir();
        }
        return subdir;
    }

    public static File[] listFiles(File dir){
        if(dir != null)
            return dir.listFiles();

        return null;
    }

    /**
     * Only the last path level is created and mkdir's result is ignored, so a missing parent
     * leaves the returned File absent.
     */
    public static File getOrCreateDir(String path){
        File file = new File(path);
        if(!file.exists()){
            file.mkdir();
        }

        return file;
    }

    public static boolean deleteFile(File file){
        // A missing file counts as deleted.
        if(file.exists())
            return file.delete();
        return true;
    }
}
