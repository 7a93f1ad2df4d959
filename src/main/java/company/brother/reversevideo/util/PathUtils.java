package company.brother.reversevideo.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.io.File;

/**
 * Turns a picked Uri into a file path.
 */
public class PathUtils {

    private static final String EXTERNAL_STORAGE_AUTHORITY = "com.android.externalstorage.documents";

    /**
     * A document Uri of the device's own external storage ("primary:DCIM/x") gives its folder under
     * the external storage directory; anything else (other volumes, other providers) gives null.
     */
    public static String getPath(Context context, Uri uri) {
        // Only content Uris from the external storage documents provider are read. File Uris and
        // other providers give null.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                || !EXTERNAL_STORAGE_AUTHORITY.equals(uri.getAuthority())) {
            return null;
        }

        // DocumentsContract throws IllegalArgumentException for a Uri of this authority that is
        // not a document Uri.
        String documentId = DocumentsContract.getDocumentId(uri);
        int colon = documentId.indexOf(':');
        // The volume id before the colon must be "primary", in any case. Ids of other volumes give
        // null.
        if (colon < 0 || !"primary".equalsIgnoreCase(documentId.substring(0, colon))) {
            return null;
        }
        String relativePath = documentId.substring(colon + 1);
        File root = Environment.getExternalStorageDirectory();
        // "primary:" with nothing after it gives the storage root itself; "primary:DCIM/x" gives
        // "<root>/DCIM/x".
        return relativePath.isEmpty() ? root.getPath() : new File(root, relativePath).getPath();
    }
}
