/*
 * Drives the gallery and the video player under Robolectric. setUp lets the launcher create the
 * app's folder and copies the bundled beatwave clip there as 1000.mp4 and 2000.mp4. It then builds
 * the gallery from the intent that the launcher's My Creation button starts, as a user would open
 * it. tap turns a grid cell into the intent it starts, and openPlayer builds that intent into a
 * running player. The tests check listing order and rescanning, play, pause and time labels,
 * sharing through the file provider, and deleting.
 */
package hrs.bulkcarrey.musicwavebeatparticleeffectvideostatusmaker.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import hrs.bulkcarrey.musicwavebeatparticleeffectvideostatusmaker.R;
import hrs.bulkcarrey.musicwavebeatparticleeffectvideostatusmaker.utils.BLKRYRYACBC_Utils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BLKRYRYACBC_MyCreationTest {

    /**
     * The app's folder on external storage, where the gallery looks for videos.
     */
    private File folder;
    /**
     * Kept as a controller so a test can pause and resume the gallery to make it rescan.
     */
    private ActivityController<BLKRYRYACBC_MyCreation> gallery;

    /** Two videos in the app's folder, then the gallery opened from the launcher's button. */
    @Before
    public void setUp() throws Exception {
        BLKRYRYACBC_CreateVideoActivity launcher = Robolectric.buildActivity(BLKRYRYACBC_CreateVideoActivity.class).setup().get();
        folder = new File(Environment.getExternalStorageDirectory(), launcher.getString(R.string.app_name));
        // The tests expect 2000.mp4 to be listed before 1000.mp4.
        addVideo("1000.mp4");
        addVideo("2000.mp4");
        launcher.findViewById(R.id.my_creation).performClick();
        // The gallery is built from the launcher's own started intent rather than a hand-made one.
        gallery = Robolectric.buildActivity(BLKRYRYACBC_MyCreation.class, shadowOf(launcher).getNextStartedActivity()).setup();
        shadowOf(getMainLooper()).idle();
    }

    private File addVideo(String name) throws Exception {
        File video = new File(folder, name);
        // The source path is resolved against the working directory, so the tests must run from
        // the module root.
        Files.copy(new File("src/main/res/raw/beatwave.mp4").toPath(), video.toPath());
        return video;
    }

    /** Taps a grid cell and returns the intent that the tap starts. */
    private Intent tap(int position) {
        GridView grid = gallery.get().findViewById(R.id.gridview);
        // The cell view is made fresh and not attached to the grid, so a click on it reaches only
        // a listener set on the cell by the adapter, not the grid's item click listener.
        grid.getAdapter().getView(position, null, grid).performClick();
        // Null when the tap started nothing.
        return shadowOf(gallery.get()).getNextStartedActivity();
    }

    private BLKRYRYACBC_Video_Player openPlayer(int position) {
        // setup runs create, start and resume, so the player is already playing when this returns.
        return Robolectric.buildActivity(BLKRYRYACBC_Video_Player.class, tap(position)).setup().get();
    }

    @Test
    public void galleryListsVideosNewestFirstDropsTempAndRescansOnResume() throws Exception {
        // The launcher created .temp, but after the gallery opens it is gone.
        assertFalse(new File(folder, ".temp").exists());
        // The static list holds full paths; 2000.mp4 comes first.
        assertEquals(Arrays.asList(new File(folder, "2000.mp4").getPath(), new File(folder, "1000.mp4").getPath()), BLKRYRYACBC_MyCreation.videos);
        GridView grid = gallery.get().findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());

        Intent player = tap(0);
        assertEquals(BLKRYRYACBC_Video_Player.class.getName(), player.getComponent().getClassName());
        assertEquals(new File(folder, "2000.mp4").getPath(), player.getStringExtra("path"));
        // Tapping a cell also sets the shared static videoPath to the tapped file.
        assertEquals(player.getStringExtra("path"), BLKRYRYACBC_Utils.videoPath);

        addVideo("3000.mp4");
        // Pause then resume makes the gallery rescan its folder; the grid looked up before the
        // pause shows the new count, so the rescan reaches the existing grid.
        gallery.pause().resume();
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(new File(folder, "3000.mp4").getPath(), BLKRYRYACBC_MyCreation.videos.get(0));
    }

    @Test
    public void playerPausesResumesAndShowsTimes() {
        BLKRYRYACBC_Video_Player player = openPlayer(0);
        VideoView video = player.findViewById(R.id.bg_video);
        ImageView playPause = player.findViewById(R.id.play_pause);
        // The player starts playback on its own, with no tap needed.
        assertTrue(video.isPlaying());

        playPause.performClick();
        assertFalse(video.isPlaying());
        // getCreatedFromResId tells which drawable the icon was last set from.
        assertEquals(R.drawable.play_btn, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        playPause.performClick();
        assertTrue(video.isPlaying());
        assertEquals(R.drawable.pause_btn, shadowOf(playPause.getDrawable()).getCreatedFromResId());

        // With a duration of 125000 ms and a position of 3000 ms, the labels read 02:05 and 00:03;
        // 20 ms of looper time is enough for the player's posted update to run.
        shadowOf(video).setDuration(125000);
        video.seekTo(3000);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals("00:03", ((TextView) player.findViewById(R.id.start_time)).getText().toString());
        assertEquals("02:05", ((TextView) player.findViewById(R.id.end_time)).getText().toString());
    }

    @Test
    public void playerSharesThroughTheFileProvider() {
        BLKRYRYACBC_Video_Player player = openPlayer(0);
        player.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT, and the video's Uri sits in that
        // inner intent's EXTRA_STREAM.
        Uri stream = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(player.getPackageName() + ".provider", stream.getAuthority());
        // Only the file name is checked, since the rest of the path depends on how the provider
        // maps folders.
        assertTrue(stream.getPath().endsWith("/2000.mp4"));
    }

    @Test
    public void playerDeletesOnlyOnYes() {
        // Keeps the controller so the test can later drive the player through destroy.
        ActivityController<BLKRYRYACBC_Video_Player> controller = Robolectric.buildActivity(BLKRYRYACBC_Video_Player.class, tap(0)).setup();
        BLKRYRYACBC_Video_Player player = controller.get();
        File video = new File(folder, "2000.mp4");

        player.findViewById(R.id.delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No closes the dialog and leaves both the file and the player in place.
        dialog.findViewById(R.id.no).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(video.exists());
        assertFalse(player.isFinishing());

        player.findViewById(R.id.delete).performClick();
        // Yes deletes the file, shows a toast and finishes the player.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertFalse(video.exists());
        assertEquals("File Deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
        controller.pause().stop().destroy();
        // After destroy, no update callback is still queued on the player's handler.
        assertFalse(player.seekHandler.hasCallbacks(player.run));
    }
}
