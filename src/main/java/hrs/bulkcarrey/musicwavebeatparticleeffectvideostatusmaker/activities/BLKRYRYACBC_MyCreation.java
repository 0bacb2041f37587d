/*
 * Lists the files in a folder named after the app's name string on external storage and shows
 * their paths in a grid. onCreate refills the static videos list and hands that same list object
 * to the gallery adapter. onResume refills it and notifies the adapter, so the grid picks up new
 * or removed files without a new adapter. Entries whose name contains "temp" are deleted while
 * listing, not shown. preview(position) passes the chosen path to the video player screen.
 */
package hrs.bulkcarrey.musicwavebeatparticleeffectvideostatusmaker.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import hrs.bulkcarrey.musicwavebeatparticleeffectvideostatusmaker.R;
import hrs.bulkcarrey.musicwavebeatparticleeffectvideostatusmaker.adapter.BLKRYRYACBC_MyWorkGalleryAdapter;
import hrs.bulkcarrey.musicwavebeatparticleeffectvideostatusmaker.utils.BLKRYRYACBC_Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BLKRYRYACBC_MyCreation extends Activity {
	GridView gridview;
	/**
	 * The adapter holds this same list object, so clearing and refilling it here is enough to
	 * change what the grid shows once notifyDataSetChanged runs.
	 */
	public static ArrayList<String> videos = new ArrayList<>();
	File[] listFile = null;
	BLKRYRYACBC_MyWorkGalleryAdapter adapter;
	ImageView back;
	Typeface font;
	TextView title;
	String folder_name;
	int screenWidth;
	int screenHeight;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blkryryacbc_activity_my_creation);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The folder that getFromSdcard scans is the app name plus "/" under the external storage
		// root.
		folder_name = getResources().getString(R.string.app_name);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		gridview = findViewById(R.id.gridview);
		back = findViewById(R.id.back);
		title = findViewById(R.id.title);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		// getFromSdcard runs here and again in the onResume that follows, so the first display
		// lists the folder twice; the clear inside getFromSdcard keeps entries from doubling.
		videos.clear();
		getFromSdcard();
		adapter = new BLKRYRYACBC_MyWorkGalleryAdapter(BLKRYRYACBC_MyCreation.this, videos);
		gridview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		try {
			title.setTypeface(font);
		} catch (Exception e) {
			e.toString();
		}
		setLayout();
	}
	/**
	 * Integer math scales the 80px reference size: 1080px wide gives 80, 720px gives 57600/1080 =
	 * 53.
	 */
	public void setLayout() {
		// Back button sized relative to a 1080px-wide reference screen
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(screenWidth * 80 / 1080, screenWidth * 80 / 1080);
		param.addRule(RelativeLayout.CENTER_IN_PARENT);
		back.setLayoutParams(param);
	}
	@Override
	public void onResume() {
		super.onResume();
		getFromSdcard();
		adapter.notifyDataSetChanged();
	}

	public void getFromSdcard() {
		// Both onCreate and onResume call this, so the list is emptied first to avoid appending
		// the same paths again.
		videos.clear();
		File file = new File(Environment.getExternalStorageDirectory(), folder_name + "/");
		// If the folder does not exist or cannot be listed, the list stays empty.
		if (file.isDirectory()) {
			listFile = file.listFiles();
			for (int i = 0; listFile != null && i < listFile.length; i++) {
				// Leftover temporary files are removed instead of listed
				if (listFile[i].getName().contains("temp")) {
					listFile[i].delete();
				} else
					videos.add(listFile[i].getAbsolutePath());

			}
		}
		// Reverse case-insensitive order of paths
		Collections.sort(videos, new Comparator<String>() {
			// Swapping the arguments reverses the order. For example, "/x/200.mp4" sorts before
			// "/x/100.mp4", and "B" before "a" because case is ignored.
			public int compare(String m1, String m2) {
				return m2.compareToIgnoreCase(m1);
			}
		});
	}

	public void preview(int position) {
		// The path goes both to the static field in the utils class and to the "path" extra of the
		// player intent.
		BLKRYRYACBC_Utils.videoPath = videos.get(position);
		Intent i = new Intent(getApplicationContext(), BLKRYRYACBC_Video_Player.class);
		i.putExtra("path", videos.get(position));
		startActivity(i);
	}

}
