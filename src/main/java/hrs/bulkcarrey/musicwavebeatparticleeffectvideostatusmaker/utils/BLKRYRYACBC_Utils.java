/*
 * Holds a single static video path that any class can read or set.
 */
package hrs.bulkcarrey.musicwavebeatparticleeffectvideostatusmaker.utils;

public class BLKRYRYACBC_Utils {
    public static String videoPath;
}
