/*
 * Runs the launcher under Robolectric and checks, in one pass, four things. It creates a .temp
 * folder in the app's folder on external storage. It lists both effect templates in asset order,
 * each with a thumbnail. A tap on the second template starts the preview screen, with the template
 * name in the "assets" extra. The My Creation button starts the gallery.
 */
package hrs.bulkcarrey.musicwavebeatparticleeffectvideostatusmaker.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hrs.bulkcarrey.musicwavebeatparticleeffectvideostatusmaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BLKRYRYACBC_CreateVideoActivityTest {

    /** Also the README's start command: it prints the templates that the launcher lists. */
    @Test
    public void listsTemplatesAndOpensThemAndMyCreation() throws Exception {
        BLKRYRYACBC_CreateVideoActivity activity = Robolectric.buildActivity(BLKRYRYACBC_CreateVideoActivity.class).setup().get();
        // Runs the main looper's pending work so the list has laid out and bound its items before
        // their view holders are read.
        shadowOf(getMainLooper()).idle();

        // The app's folder is named after the app_name string, directly under external storage.
        File folder = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name));
        assertTrue(new File(folder, ".temp").isDirectory());

        RecyclerView list = activity.findViewById(R.id.template_list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Works only while every item is bound on screen; a position that was not laid out
            // gives a null holder and this line throws.
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            shown.add(((TextView) item.findViewById(R.id.video_name)).getText().toString());
            assertNotNull(((ImageView) item.findViewById(R.id.image)).getDrawable());
        }
        System.out.println("Templates: " + shown);
        // The launcher reduces entries such as "Beat Wave/logger" to "Beat Wave" and keeps the
        // first occurrence, so each template appears once, in listing order.
        assertEquals(Arrays.asList("Beat Wave", "Particle Duo"), shown);

        // Position 1 is "Particle Duo"; the click goes to the item's inner ll view, not to the
        // item view itself.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(BLKRYRYACBC_VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("Particle Duo", preview.getStringExtra("assets"));

        activity.findViewById(R.id.my_creation).performClick();
        // getNextStartedActivity hands out started intents one at a time, so the preview's intent
        // is already taken and this is the gallery's.
        assertEquals(BLKRYRYACBC_MyCreation.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
