/*
 * Takes the template preview screen from the launcher's tap to a finished render under
 * Robolectric. open reaches each preview through the launcher's list, so it gets the same intent
 * as in the app. pick drives one slot through the cropper screen: it answers the cropper's image
 * request with a file or a cancel, then hands the cropper's result back to the preview. The tests
 * cover the looping preview clip and its play control, cropping into the tapped slot, the
 * empty-slot check, and full renders of both templates. The render test probes each output with
 * ffprobe, which must be on the PATH.
 */
package hrs.bulkcarrey.musicwavebeatparticleeffectvideostatusmaker.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import hrs.bulkcarrey.musicwavebeatparticleeffectvideostatusmaker.R;
import hrs.bulkcarrey.musicwavebeatparticleeffectvideostatusmaker.utils.BLKRYRYACBC_CopyFilesUtils;
import hrs.bulkcarrey.musicwavebeatparticleeffectvideostatusmaker.utils.BLKRYRYACBC_CreationUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BLKRYRYACBC_VideoPreviewActivityTest {

    /**
     * In launcher order, so a template's index here is its position in the launcher's list.
     */
    private static final List<String> TEMPLATES = Arrays.asList("Beat Wave", "Particle Duo");

    /**
     * A fresh folder for each test, deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BLKRYRYACBC_CreateVideoActivity launcher;
    private File photo;

    @Before
    public void setUp() throws Exception {
        // Built anew for each test; it also creates the app's folders.
        launcher = Robolectric.buildActivity(BLKRYRYACBC_CreateVideoActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        // A landscape photo, so the cropper has to cut it to 9:16.
        photo = folder.newFile("photo.png");
        // 400 by 300, so the image is wider than 9:16 and its sides must be cut.
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(0, 0, 400, 300);
        ImageIO.write(image, "png", photo);
    }

    /** Opens a template as the launcher does: a tap on its item, then the intent that it starts. */
    private BLKRYRYACBC_VideoPreviewActivity open(String template) {
        RecyclerView list = launcher.findViewById(R.id.template_list);
        // Here the whole item view is clicked, not its inner ll view.
        list.findViewHolderForAdapterPosition(TEMPLATES.indexOf(template)).itemView.performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        BLKRYRYACBC_VideoPreviewActivity preview = Robolectric.buildActivity(BLKRYRYACBC_VideoPreviewActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return preview;
    }

    /** Taps a slot and answers the cropper's image pick with the file, or cancels it when null. */
    private CropImageActivity pick(BLKRYRYACBC_VideoPreviewActivity preview, int slot, File image) {
        RecyclerView slots = preview.findViewById(R.id.image_recycler);
        slots.findViewHolderForAdapterPosition(slot).itemView.performClick();
        Intent crop = shadowOf(preview).getNextStartedActivity();
        // Building the cropper runs its onCreate with no saved state, which starts the image pick.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        Intent pick = shadowOf(cropper).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // A null file answers with RESULT_CANCELED and no data; a file answers with RESULT_OK and
        // the file's Uri.
        shadowOf(cropper).receiveResult(pick, image == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                image == null ? null : new Intent().setData(Uri.fromFile(image)));
        // The cropper finishes whatever the pick returned.
        assertTrue(cropper.isFinishing());
        // Delivers the cropper's code and data to the preview under the request that started the
        // cropper, as the system would.
        shadowOf(preview).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        shadowOf(getMainLooper()).idle();
        return cropper;
    }

    /** Idles the main looper until the render started the player; fails when it failed or after about 60 s. */
    private Intent awaitPlayer(BLKRYRYACBC_VideoPreviewActivity preview) throws InterruptedException {
        // 1200 rounds of 50 ms give the render about 60 s.
        for (int i = 0; i < 1200; i++) {
            // Runs work the render posted back to the main thread, such as starting the player.
            shadowOf(getMainLooper()).idle();
            Intent started = shadowOf(preview).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            // Fails at once when the preview shows its failure toast; with no toast yet the text
            // is null and the check passes.
            assertNotEquals("Something went wrong!", ShadowToast.getTextOfLatestToast());
            Thread.sleep(50);
        }
        throw new AssertionError("the render started no activity");
    }

    @Test
    public void previewLoopsTheTemplateClipAndShowsOneEmptySlotPerImage() {
        BLKRYRYACBC_VideoPreviewActivity preview = open("Particle Duo");
        VideoView video = preview.findViewById(R.id.preview_video);
        // The template "Particle Duo" plays the raw clip named particleduo from the app's own
        // package.
        assertEquals("android.resource://" + preview.getPackageName() + "/raw/particleduo", shadowOf(video).getVideoURIString());
        // Checks that the raw resource exists, not just the Uri string.
        assertTrue(preview.getResources().getIdentifier("particleduo", "raw", preview.getPackageName()) != 0);
        // One entry per image the template needs; an empty string marks an empty slot.
        assertEquals(Arrays.asList("", ""), preview.imageList_adapter.getSelectedItems());

        ImageView playPause = preview.findViewById(R.id.video_playpause);
        // After 2 s of playback the play/pause icon is hidden.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, playPause.getVisibility());
        // Tapping the video pauses it and shows the play icon.
        video.performClick();
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, playPause.getVisibility());
        assertEquals(R.drawable.ic_play_arrow_black_24dp, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        playPause.performClick();
        assertTrue(video.isPlaying());
    }

    @Test
    public void aPickedPhotoIsCroppedToNineBySixteenIntoTheTappedSlot() throws Exception {
        BLKRYRYACBC_VideoPreviewActivity preview = open("Particle Duo");
        // A cancelled pick leaves every slot empty.
        pick(preview, 1, null);
        assertEquals(Arrays.asList("", ""), preview.imageList_adapter.getSelectedItems());

        File notAnImage = folder.newFile("note.txt");
        Files.write(notAnImage.toPath(), "not an image".getBytes(StandardCharsets.UTF_8));
        // A text file reads as no image, so the cropper returns its error code with an
        // IOException, and the slots stay empty.
        CropImageActivity cropper = pick(preview, 1, notAnImage);
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, shadowOf(cropper).getResultCode());
        assertTrue(CropImage.getActivityResult(shadowOf(cropper).getResultIntent()).getError() instanceof IOException);
        assertEquals(Arrays.asList("", ""), preview.imageList_adapter.getSelectedItems());

        cropper = pick(preview, 1, photo);
        List<String> slots = preview.imageList_adapter.getSelectedItems();
        assertEquals("", slots.get(0));
        BufferedImage cropped = ImageIO.read(new File(slots.get(1)));
        assertEquals(300, cropped.getHeight());
        // For 9:16 from 400 by 300, 400 * 16 / 9 = 711 exceeds the height, so the height stays 300
        // and the width becomes 300 * 9 / 16 = 168.
        assertEquals(300 * 9 / 16, cropped.getWidth());

        // The same result reaching a recreated preview, where no slot was tapped, fills its first empty slot.
        ActivityController<BLKRYRYACBC_VideoPreviewActivity> recreated = Robolectric.buildActivity(BLKRYRYACBC_VideoPreviewActivity.class, preview.getIntent()).create().start();
        recreated.get().onActivityResult(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        recreated.resume();
        // With no tapped slot on record, the image goes into the first empty slot, slot 0.
        assertEquals(Arrays.asList(slots.get(1), ""), recreated.get().imageList_adapter.getSelectedItems());
    }

    @Test
    public void tickWithAnEmptySlotAsksForTheImagesAndStartsNothing() {
        BLKRYRYACBC_VideoPreviewActivity preview = open("Particle Duo");
        // Only slot 0 is filled out of 2.
        pick(preview, 0, photo);
        preview.findViewById(R.id.ivoption).performClick();
        // The message gives the count the template needs and ends with a space.
        assertEquals("please select 2 images ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(preview).getNextStartedActivity());
    }

    @Test
    public void twoRendersInOneRunEachWriteAnH264VideoAndOpenThePlayer() throws Exception {
        // Both templates render in one test, so a second render in the same process must work too.
        for (String template : TEMPLATES) {
            BLKRYRYACBC_VideoPreviewActivity preview = open(template);
            // totalimages is the number of slots the template needs.
            for (int slot = 0; slot < preview.totalimages; slot++) {
                pick(preview, slot, photo);
            }
            preview.findViewById(R.id.ivoption).performClick();
            Intent player = awaitPlayer(preview);
            assertEquals(BLKRYRYACBC_Video_Player.class.getName(), player.getComponent().getClassName());
            File video = new File(player.getStringExtra("path"));
            // The video must land directly in the default output folder; canonical paths make
            // links and relative parts compare equal.
            assertEquals(new File(BLKRYRYACBC_CreationUtils.getDefaultPath()).getCanonicalPath(), video.getParentFile().getCanonicalPath());
            // Prints the codec of the first video stream only; csv=p=0 drops the section name, so
            // the output is just the codec.
            Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0",
                    "-show_entries", "stream=codec_name", "-of", "csv=p=0", video.getPath()).start();
            assertEquals("h264", new String(probe.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim());
            assertEquals("Video created successfully", ShadowToast.getTextOfLatestToast());
            Robolectric.buildActivity(BLKRYRYACBC_Video_Player.class, player).setup();
            // The preview finishes once it has started the player.
            assertTrue(preview.isFinishing());
        }
        // A template clip that cannot be copied is reported to the caller.
        assertThrows(IOException.class, () -> BLKRYRYACBC_CopyFilesUtils.copyAssetsFiles(launcher, "No Such Effect"));
    }
}
