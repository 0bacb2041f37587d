/*
 * Previews an effect, collects the images it needs and renders a new video with ffmpeg. The effect
 * name comes from the "assets" intent extra and is used for the Base64 JSON description in assets,
 * the raw preview video and a subfolder of the temp directory. The length of the JSON "images"
 * array sets how many empty ("") slots totalImageList gets. The user fills the slots through the
 * cropper, and onActivityResult writes each result into the slot recorded in pos. When no slot is
 * empty, option opens a progress dialog and videoLoader decrypts the background video off the UI
 * thread. createCmd then builds the ffmpeg argument list on the UI thread, and renderVideo runs it
 * while updating the progress bar. Success opens the player with the new file and deletes the temp
 * directory; failure shows a toast, and in both cases the dialog closes.
 */
package hrs.bulkcarrey.musicwavebeatparticleeffectvideostatusmaker.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import hrs.bulkcarrey.musicwavebeatparticleeffectvideostatusmaker.R;
import hrs.bulkcarrey.musicwavebeatparticleeffectvideostatusmaker.StartDragListener;
import hrs.bulkcarrey.musicwavebeatparticleeffectvideostatusmaker.adapter.BLKRYRYACBC_ImageList_Adapter;
import hrs.bulkcarrey.musicwavebeatparticleeffectvideostatusmaker.utils.BLKRYRYACBC_ARI_RealPathUtils;
import hrs.bulkcarrey.musicwavebeatparticleeffectvideostatusmaker.utils.BLKRYRYACBC_CopyFilesUtils;
import hrs.bulkcarrey.musicwavebeatparticleeffectvideostatusmaker.utils.BLKRYRYACBC_CreationUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Pattern;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

import org.bradanex.util.FileEncryptor;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.spongycastle.jce.provider.BouncyCastleProvider;

public class BLKRYRYACBC_VideoPreviewActivity extends AppCompatActivity implements StartDragListener{
    VideoView videoView;
    ImageView playpause;
    Dialog dialog;
    FFmpeg ffmpeg;
    TextView progressBarText;
    JSONObject jsonObject;
    String filename;
    ProgressBar progressBar;
    ImageView renderImage;
    RecyclerView imageRecycler;
    /**
     * Set to the current instance in onCreate.
     */
    public static Activity videoPrevAct;
    String finalVideoPath;
    Context context;
    ProgressBar loadingProgress;
    LottieAnimationView loading;
    ItemTouchHelper touchHelper;
    /**
     * Filled from the "images" array length in setJsonObject and stays 0 if that lookup throws.
     */
    int totalimages = 0;
    BLKRYRYACBC_ImageList_Adapter imageList_adapter;
    /**
     * One entry per image slot, with "" for an empty slot. Index i is paired with entry i of the
     * JSON "images" array when createCmd builds the command.
     */
    ArrayList<String> totalImageList = new ArrayList<>();
    /**
     * -999 marks that no slot has been chosen, as in a screen recreated while the cropper was open;
     * a result then fills the first empty slot. changeImage and goToGallery set a real slot.
     */
    int pos = -999;
    @Override
    public void requestDrag(RecyclerView.ViewHolder viewHolder) {
        touchHelper.startDrag(viewHolder);
    }
    /**
     * start only launches the cropper, and its result arrives later in onActivityResult, so
     * recording pos after the call is still in time for that result to replace slot position.
     */
    public void changeImage(int position){
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .setAspectRatio(9,16)
                .start((Activity) context);
        Log.e("pos", String.valueOf(position));
        pos = position;
    }
    /**
     * Behaves like changeImage without the log line: it opens the 9:16 cropper and records the
     * slot to fill.
     */
    public void goToGallery(int position){
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .setAspectRatio(9,16)
                .start((Activity)context);
        pos = position;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blkryryacbc_activity_video_preview);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        videoPrevAct = BLKRYRYACBC_VideoPreviewActivity.this;
        context = BLKRYRYACBC_VideoPreviewActivity.this;
        renderImage = findViewById(R.id.ivoption);
        videoView = findViewById(R.id.preview_video);
        imageRecycler = findViewById(R.id.image_recycler);
        playpause = findViewById(R.id.video_playpause);
        loadingProgress = findViewById(R.id.loading_progress);
        // init must run before the loop below because it sets totalimages through setJsonObject.
        loadingProgress.setVisibility(View.GONE);init();
        // One empty slot per image the effect expects
        for (int i = 0; i < totalimages; i++) {
            totalImageList.add("");
        }
        imageList_adapter = new BLKRYRYACBC_ImageList_Adapter(context,totalImageList);
        imageRecycler.setAdapter(imageList_adapter);imageRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
    }

    private void init(){
        ffmpeg = FFmpeg.getInstance(this);
        renderImage.setImageResource(R.drawable.round_done_white_48dp);
        // Puts the BouncyCastle provider first in the JCA provider order before any decryption in
        // this screen runs.
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
        // filename is read here, and it must be set before the asset copy and loadVideo, which
        // both use it.
        setJsonObject();
        // The copy runs in the background. Rendering only begins later, when the user taps option.
        new assetcopy().execute();
        loadVideo();
        ffmpeg.isSupported();
        // Hides the play/pause overlay two seconds after the screen opens.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                playpause.setVisibility(View.GONE);
            }
        },2000);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The preview repeats until it is paused.
                mp.setLooping(true);
            }
        });
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the video itself only pauses it and shows the play icon. Resuming goes
                // through playpause.
                videoView.pause();
                playpause.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                playpause.setVisibility(View.VISIBLE);
            }
        });
        playpause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles playback. When resuming, the overlay hides again two seconds later.
                if (videoView.isPlaying()){
                    videoView.pause();playpause.setVisibility(View.VISIBLE);
                    playpause.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                }else {
                    videoView.start(); playpause.setImageResource(R.drawable.ic_pause_black_24dp);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {playpause.setVisibility(View.GONE);
                        }
                    },2000);
                }
            }
        });
    }

    private void loadVideo() {
        String packageName = getPackageName();
        String rawName = filename.toLowerCase().replace(" ","");
        Uri video = Uri.parse("android.resource://"+ packageName + "/raw/"+rawName );
        videoView.setVideoURI(video);videoView.start();
    }
    public void option(View view) {
        // Rendering starts only when no slot is still empty (""); otherwise the user is told how
        // many are needed.
        if (!imageList_adapter.getSelectedItems().contains("")) {
            videoView.pause();renderAndCreateDialog();
        } else {
            // The message gives the full slot count, not how many are still empty.
            Toast.makeText(context, "please select " + totalimages + " images ", Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void onResume() {
        // Android delivers onActivityResult before onResume, so rebuilding the adapter here shows
        // a slot filled by a crop result, including the -999 path that does not touch the adapter.
        super.onResume();videoView.start();
        populateRecyclerView();
    }
@Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if(resultCode == RESULT_OK) {
                // With no recorded slot, the result fills the first empty slot. If every slot is
                // already filled, the cropped image is dropped.
                if (pos == -999){
                    Uri resultUri = result.getUri();
                    videoView.start();
                    String actualPath = BLKRYRYACBC_ARI_RealPathUtils.getRealPath(this, resultUri);
                    if (totalImageList.contains("")) totalImageList.set(totalImageList.indexOf(""), actualPath);

                }
                else {
                    Uri resultUri = result.getUri();
                    videoView.start();
                    String actualPath = BLKRYRYACBC_ARI_RealPathUtils.getRealPath(this, resultUri);
                    // Removing and re-adding at pos replaces that slot in place and keeps the list
                    // size equal to totalimages. The adapter is then rebuilt around the changed
                    // list.
                    totalImageList.remove(pos);
                    totalImageList.add(pos, actualPath);
                    imageList_adapter = new BLKRYRYACBC_ImageList_Adapter(context, totalImageList);
                    imageRecycler.setAdapter(imageList_adapter);
                    imageRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // A failed crop only shows a toast and leaves every slot as it was.
                Toast.makeText(context, "Something went wrong!", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void populateRecyclerView() {
        imageList_adapter = new BLKRYRYACBC_ImageList_Adapter(context,totalImageList);
        imageRecycler.setAdapter(imageList_adapter);
        imageRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
    }

    private void setJsonObject(){
        filename = getIntent().getStringExtra("assets");
        try {
            // A parse failure is swallowed, so jsonObject keeps its previous value.
            jsonObject = new JSONObject(loadJSONFromAsset());
        } catch (JSONException e) {}
        try {
            // The number of image slots equals the number of entries in the "images" array.
            totalimages = jsonObject.getJSONArray("images").length();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void back(View view) {
        onBackPressed();
    }

    // Effect description is stored Base64-encoded in the asset folder
    public String loadJSONFromAsset() {
        String json = null;
        try {
            // Reads the effect description from Effects/<filename>/system_log.json in the APK
            // assets.
            InputStream is = getAssets().open("Effects/"+ filename+"/system_log.json");
            // The buffer size comes from available(), and a single read is expected to fill it.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // The asset holds Base64 text. It is decoded to bytes and then read as UTF-8 JSON.
            byte[] data = Base64.decode(new String(buffer, "UTF-8"), Base64.DEFAULT);
            json = new String(data, "UTF-8");
            try {
                // This parse only logs a syntax error. The decoded text is returned either way.
                new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            // An unreadable asset gives null instead of JSON.
            return null;
        } return json;
    }
    private void renderAndCreateDialog() {
        // The dialog cannot be cancelled, so it stays up until dismissDialog closes it on success
        // or failure.
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.blkryryacbc_creation_dialog); dialog.setCancelable(false);
        dialog.show(); progressBar = dialog.findViewById(R.id.render_progress);
        loading = dialog.findViewById(R.id.loadingAnim);
        // Restarts the Lottie animation from its first frame.
        loading.setProgress(0); loading.pauseAnimation(); loading.playAnimation();
        progressBarText = dialog.findViewById(R.id.loading_text);
        ImageView imageLoad = dialog.findViewById(R.id.loading);
        Glide.with(context).load(R.drawable.loading).asGif().placeholder(R.drawable.loading).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(imageLoad);
        // videoLoader runs in the background, so the max is set and the one-second text polling
        // starts before decryption finishes.
        new videoLoader().execute();progressBar.setMax(100); recursivelycallHandler();}

    // Refreshes the percentage text every second until rendering reaches 100 or the dialog closes
    public void recursivelycallHandler(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stops rescheduling once progress reaches 100 or the render ended, leaving the text
                // at its last value or "Finalizing".
                if (progressBar.getProgress()< 100 && dialog.isShowing()){
                    progressBarText.setText(progressBar.getProgress() + " %"); recursivelycallHandler();}
            }
        }, 1000);
    }

    // Builds the ffmpeg argument list from the effect JSON and the chosen images
    public void createCmd(ProgressBar progressBar) {
        List<String> cmd = new ArrayList<>();
        // The output file name is the current time in milliseconds plus ".mp4" inside the default
        // creation path, and the render writes to it.
        finalVideoPath = BLKRYRYACBC_CreationUtils.getDefaultPath() + File.separator + System.currentTimeMillis() + ".mp4"; File finalmp4 = new File(finalVideoPath);
        try {
            // For each "images" entry, the arguments are its prefix strings, then the path in the
            // slot with the same index, then its postfix strings. There must be at least as many
            // slots as entries.
            JSONArray entries = jsonObject.getJSONArray("images");
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                JSONArray args = entry.getJSONArray("prefix");
                if (args.length()>0){
                    for (int j =0; j<args.length();j++){cmd.add(args.getString(j));
                    }
                }
                cmd.add(totalImageList.get(i));
                args = entry.getJSONArray("postfix");
                if (args.length()>0){
                    for (int j =0; j<args.length();j++){cmd.add(args.getString(j));
                    }
                }
            }
            entries = jsonObject.getJSONArray("initial_inputs");
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                JSONArray args = entry.getJSONArray("prefix");
                if (args.length()>0){
                    for (int j =0; j<args.length();j++){cmd.add(args.getString(j));
                    }
                }
                // Each initial input is read from <temp dir><filename>/<name>, so the named file
                // is expected to be present there when rendering starts.
                cmd.add(BLKRYRYACBC_CreationUtils.getTempfiles() + filename + "/" + entry.getString("name"));
                args = entry.getJSONArray("postfix");
                if (args.length()>0) {
                    for (int j = 0; j<args.length();j++){ cmd.add(args.getString(j));}
                }
            }entries = jsonObject.getJSONArray("a");
            if (entries.length()>0) {
            for (int j = 0; j < entries.length(); j++){
                cmd.add(replaceCmd(entries.getString(j)));}
            }entries = jsonObject.getJSONArray("b");
            if (entries.length()>0) {
                for (int j = 0; j < entries.length(); j++){
                    cmd.add(replaceCmd(entries.getString(j)));}
            }entries = jsonObject.getJSONArray("c");
            if (entries.length()>0) {
                for (int j = 0; j < entries.length(); j++){
                    cmd.add(replaceCmd(entries.getString(j)));}
            }entries = jsonObject.getJSONArray("d");
            if (entries.length()>0) {
                for (int j = 0; j < entries.length(); j++){
                    cmd.add(replaceCmd(entries.getString(j)));}
            }
            // The preset option and the output path are appended last, after all inputs and filter
            // arguments.
            cmd.add("-preset");
            cmd.add("ultrafast");
            cmd.add(finalmp4.getAbsolutePath());
            String commands[] = cmd.toArray(new String[cmd.size()]);
            renderVideo(commands, progressBar);
        } catch (Throwable e) {
            Log.i("ZZZZ", "createCmd: " + e.getLocalizedMessage());
            dismissDialog(true);
        }}

    // Expands the placeholder tokens used in the effect JSON into ffmpeg options and filter names
    public String replaceCmd(String cmd) {
        // These are plain substring replacements. No token is contained in another (for example
        // "{system}" does not appear inside "{systembeta}"), so their order does not change the
        // result. For example, "[0]{sarlog}=1" becomes "[0]setsar=1".
        cmd =  cmd.replace("{pythoncomplex}","filter_complex");  cmd =  cmd.replace("{pythonmerge}","alphamerge");
        cmd = cmd.replace("{pythono}","overlay"); cmd = cmd.replace("{pythonz}","zoom");
        cmd = cmd.replace("{pythonf}","fade");cmd = cmd.replace("{system}","-filter_complex");
        cmd = cmd.replace("{systembeta}", "alphamerge");
        cmd = cmd.replace("{sarlog}", "setsar");cmd = cmd.replace("{alphaversion}", "zoompan");
        cmd = cmd.replace("{scancode}", "fade"); cmd = cmd.replace("{syscon}", "concat");
        cmd = cmd.replace("{logdash}","overlay");
        cmd = cmd.replace("{dashcode}","-map");
        return cmd;}

    private void renderVideo(String commands[], final ProgressBar progressBar) {
        ffmpeg.execute(commands, new ExecuteBinaryResponseHandler() {
            @Override
            public void onStart() {}
            @Override
            public void onProgress(String message) {
                // Progress is the "time=" value of ffmpeg output against an assumed 23 second output
                Scanner sc = new Scanner(message);  String duration = sc.findWithinHorizon(Pattern.compile("(?<=time=)[\\d:.]*"), 0); if(null != duration) {String[] values = duration.split(":");
                    float totaltime = 23; int time = (int)((Integer.parseInt(values[0]) * 3600 + Integer.parseInt(values[1]) * 60 + Float.parseFloat(values[2])) / totaltime * 100);
                    progressBar.setProgress(time);
                    // Reaching 100 replaces the percentage text, and the one-second polling stops
                    // rescheduling at that point.
                    if (progressBar.getProgress() == 100) {progressBarText.setText("Finalizing for you!!"); }}
            }@Override
            public void onFailure(String s) { dismissDialog(true); }
            @Override
            public void onSuccess(String s) {
                // The player opens first, and then the whole temp directory is removed, including
                // the decrypted background video and the effect's copied files.
                dismissDialog(false); deleteRecursive(new File(BLKRYRYACBC_CreationUtils.getTempfiles()));
            }@Override
            public void onFinish() {}});
    }

    /**
     * Deletes depth-first, because File.delete cannot remove a directory that still has entries. A
     * missing path is ignored.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory()) {
                for (File file : fileOrDirectory.listFiles()) {
                    deleteRecursive(file);
                }
            }
            fileOrDirectory.delete();
        }
    }

    public class videoLoader extends AsyncTask<Void,Void,Void>{
        @Override
        protected void onPreExecute() { loadingProgress.setVisibility(View.VISIBLE);
            super.onPreExecute();}

        @Override
        protected Void doInBackground(Void... voids) {
            // The encrypted source file is "logger" and the decrypted output is
            // "background_video.mp4", both inside the effect's temp subfolder.
            final File encrypted = new File(BLKRYRYACBC_CreationUtils.getTempfiles()+filename+"/logger");
            final File decrypted = new File(BLKRYRYACBC_CreationUtils.getTempfiles()+filename+"/background_video.mp4");
            getVideo(encrypted, decrypted);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            loadingProgress.setVisibility(View.GONE);
            super.onPostExecute(aVoid);
        }
    }

    // Decrypts the background video, then starts building the render command on the UI thread
    public void getVideo(File encrypted, File decrypted) {
        FileEncryptor fileEncryptor = new FileEncryptor("YOUR_FILE_KEY");
        try {
            // Decryption errors are only logged and not rethrown, so createCmd is still scheduled
            // afterward.
            fileEncryptor.decrypt(encrypted, decrypted); } catch (GeneralSecurityException e) {
            e.printStackTrace();
            Log.e("ZZZZ", "encrypt: ", e);
        } catch (IOException e) {
            Log.e("ZZZZ", "encrypt: ", e);
            e.printStackTrace(); }
        // Switches to the UI thread because createCmd starts the render, and the render callbacks
        // update the progress bar, its text and the dialog.
        runOnUiThread(new Runnable() { @Override
        public void run() { createCmd(progressBar); }
        });}

    public void dismissDialog(boolean failed) {
        // On success the player receives finalVideoPath through the "path" extra. Either way the
        // dialog is dismissed, which also ends the polling in recursivelycallHandler.
        if (failed){
            Toast.makeText(context,"Something went wrong!", Toast.LENGTH_LONG).show();
        }else {
            Toast.makeText(context, "Video created successfully", Toast.LENGTH_LONG).show();
            Intent i = new Intent(this, BLKRYRYACBC_Video_Player.class);
            i.putExtra("path", finalVideoPath);
            startActivity(i);
        } if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class assetcopy extends AsyncTask<Void,Void,Void> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... voids) {
            try {
                // Runs the asset copy for this effect off the UI thread. An IOException is only
                // logged.
                BLKRYRYACBC_CopyFilesUtils.copyAssetsFiles(context,filename);
            } catch (IOException e) { e.printStackTrace();
            }
            return null;
        }
        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

}
