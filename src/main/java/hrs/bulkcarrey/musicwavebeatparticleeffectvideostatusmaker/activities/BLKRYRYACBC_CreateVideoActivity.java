package hrs.bulkcarrey.musicwavebeatparticleeffectvideostatusmaker.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hrs.bulkcarrey.musicwavebeatparticleeffectvideostatusmaker.R;
import hrs.bulkcarrey.musicwavebeatparticleeffectvideostatusmaker.adapter.BLKRYRYACBC_CreateVideoAdapter;
import hrs.bulkcarrey.musicwavebeatparticleeffectvideostatusmaker.utils.BLKRYRYACBC_CopyFilesUtils;
import hrs.bulkcarrey.musicwavebeatparticleeffectvideostatusmaker.utils.BLKRYRYACBC_CreationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;

/**
 * Launcher screen. It prepares the app's folders and lists the effect templates: the folder names
 * under assets "Effects/" with the thumbnails under assets "thumb/", paired by index.
 */
public class BLKRYRYACBC_CreateVideoActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blkryryacbc_activity_create_video);
        // The constructor sets the static paths that createFolder and the copy utils read.
        new BLKRYRYACBC_CreationUtils(this);
        BLKRYRYACBC_CreationUtils.createFolder(this);

        // A template is a folder's name. Robolectric's asset listing also returns the files inside
        // each folder ("Beat Wave/logger"), so only the part before the first '/' counts.
        LinkedHashSet<String> templates = new LinkedHashSet<>();
        for (String entry : BLKRYRYACBC_CopyFilesUtils.listAssetFolders("Effects", this)) {
            templates.add(entry.split("/")[0]);
        }
        ArrayList<String> thumbs = new ArrayList<>(Arrays.asList(BLKRYRYACBC_CopyFilesUtils.listAssetFolders("thumb", this)));
        RecyclerView templateList = findViewById(R.id.template_list);
        templateList.setLayoutManager(new LinearLayoutManager(this));
        templateList.setAdapter(new BLKRYRYACBC_CreateVideoAdapter(new ArrayList<>(templates), thumbs, this));

        findViewById(R.id.my_creation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BLKRYRYACBC_CreateVideoActivity.this, BLKRYRYACBC_MyCreation.class));
            }
        });
    }

    /**
     * Scales the seek-bar thumb to the screen: 50 px wide on a 1080 px wide screen, keeping its
     * aspect ratio.
     */
    public static Bitmap createThumb(Bitmap bitmap) {
        int width = Resources.getSystem().getDisplayMetrics().widthPixels * 50 / 1080;
        int height = width * bitmap.getHeight() / bitmap.getWidth();
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
