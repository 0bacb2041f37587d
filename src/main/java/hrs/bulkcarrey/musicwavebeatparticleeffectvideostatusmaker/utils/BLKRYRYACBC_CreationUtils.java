/*
 * Builds and holds the app's storage paths. The constructor sets a folder named after the app_name
 * string on external storage, with a hidden ".temp" subfolder inside it. The static methods only
 * read these values, so an instance must be constructed before any of them is called.
 */
package hrs.bulkcarrey.musicwavebeatparticleeffectvideostatusmaker.utils;

import android.content.Context;
import android.os.Environment;

import hrs.bulkcarrey.musicwavebeatparticleeffectvideostatusmaker.R;

import java.io.File;

public class BLKRYRYACBC_CreationUtils {

    private static String defaultPath;
    private Context context;

    private static String tempfiles;
    public BLKRYRYACBC_CreationUtils(Context context) {
        this.context = context;
        defaultPath = Environment.getExternalStorageDirectory()+ File.separator+context.getResources().getString(R.string.app_name);

         tempfiles=defaultPath+"/.temp";
    }

    public static void createFolder(Context context)
    {
        File mDefaultFolder = new File(defaultPath);
        File mTempFolder = new File(tempfiles);
        if (!mDefaultFolder.exists()) {
            mDefaultFolder.mkdirs();
        }
        if (!mTempFolder.exists()) {
            mTempFolder.mkdirs();
        }
    }



    /**
     * Both getters add a trailing separator so callers can append a file name directly.
     */
    public static String getDefaultPath()
    {
        return defaultPath+File.separator;
    }
    public static String getTempfiles() {
        return tempfiles+File.separator;
    }
}
