/*
 * Copies one file named "logger" from an effect's asset folder into a matching subfolder of the
 * temp directory, and lists what an asset folder contains. The target root is the static temp path
 * kept by BLKRYRYACBC_CreationUtils. The copy is skipped when the target file already exists, and
 * a copy that fails partway is deleted before the error is rethrown.
 */
package hrs.bulkcarrey.musicwavebeatparticleeffectvideostatusmaker.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BLKRYRYACBC_CopyFilesUtils {

    public static String[] listAssetFolders(String path, Context context) {
        // If listing throws an IOException, this empty array is returned, so callers get zero
        // entries instead of an exception.
        String[] list = new String[0];
        try {
            list = context.getAssets().list(path);
        } catch (IOException e) {
        }
        return list;
    }

    /**
     * For path "x", the source is "Effects/x/logger" and the target is "<temp>/x/logger".
     */
    public static void copyAssetsFiles(Context context, String path) throws IOException {
        AssetManager assetManager = context.getAssets();
        // The temp path comes from static state, so a BLKRYRYACBC_CreationUtils must have been
        // constructed first.
        File mFolder = new File(BLKRYRYACBC_CreationUtils.getTempfiles(), path);
        if (!mFolder.exists()) {
            // This creates any missing parent folders too, because the temp root itself may not
            // exist yet.
            mFolder.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;

        try {
            StringBuilder sb = new StringBuilder();
            sb.append("Effects/");
            sb.append(path);
            sb.append("/logger");
            in = assetManager.open(sb.toString());
            File outFile = new File(mFolder, "logger");
            Log.e("sb.toString()", sb.toString());
            Log.e("outFile", outFile.getAbsolutePath());

            // Only copy when the file is not already in the temp folder
            if (!outFile.exists()) {
                // The output stream is opened only when a copy happens; otherwise out stays null,
                // and both the catch and the finally blocks depend on that.
                out = new FileOutputStream(outFile);
                copyFileToStorage(in, out);
            }
        } catch (IOException e) {
            // A copy cut short is removed, so a later call does not skip it as already copied.
            if (out != null) new File(mFolder, "logger").delete();
            // Rethrowing after the cleanup lets the caller still see the failure.
            throw e;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // NOOP
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // NOOP
                }
            }
        }
    }

    /**
     * Bytes pass through a 1 KB buffer until read returns -1; neither stream is closed here, which
     * is left to the caller.
     */
    private static void copyFileToStorage(InputStream inputStream, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

}
