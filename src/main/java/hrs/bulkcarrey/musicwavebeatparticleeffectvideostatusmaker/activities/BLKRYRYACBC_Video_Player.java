/*
 * Plays one finished video in a fullscreen loop, with a seek bar, elapsed and total time labels,
 * play/pause, share and delete controls. onCreate takes the path from the "path" extra or from
 * BLKRYRYACBC_Utils.videoPath, starts playback and begins the seekUpdation polling loop on
 * seekHandler. It then wires the buttons, grabs an early frame into bitmap and sizes the controls
 * in setLayout. The VideoView and bitmap are shared by onPause, the play/pause toggle and the
 * delete dialog. onDestroy must remove the run callback to end the polling.
 */
package hrs.bulkcarrey.musicwavebeatparticleeffectvideostatusmaker.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import hrs.bulkcarrey.musicwavebeatparticleeffectvideostatusmaker.R;
import hrs.bulkcarrey.musicwavebeatparticleeffectvideostatusmaker.utils.BLKRYRYACBC_Utils;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class BLKRYRYACBC_Video_Player extends Activity {

    VideoView bg_video;
    String video_path;

    ImageView share, delete, back,play_pause;
    TextView title,start_time,end_time;
    RelativeLayout top_lay, center_lay;
    LinearLayout play_lay;
    SeekBar player_seek;
    int width, height;
    Bitmap bitmap;
    /**
     * Each run calls seekUpdation, which posts this runnable again after 10 ms. The seek bar and
     * time labels therefore keep refreshing until onDestroy removes the loop.
     */
    Runnable run = new Runnable() {
        @Override
        public void run() {
            seekUpdation();
        }
    };
    Handler seekHandler = new Handler();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blkryryacbc_activity_video__player);

        try {
            // Closes the preview screen through its static reference. If that reference is null or
            // finishing throws, the exception is swallowed so the player still opens.
            BLKRYRYACBC_VideoPreviewActivity.videoPrevAct.finish();
        } catch (Exception e) {
        }

        // Only width is read later, as the base for play_lay's height in setLayout.
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        bg_video = findViewById(R.id.bg_video);
        share = findViewById(R.id.share);
        delete = findViewById(R.id.delete);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        top_lay = findViewById(R.id.unt);
        center_lay = findViewById(R.id.center_lay);
        play_lay = findViewById(R.id.play_lay);
        start_time = findViewById(R.id.start_time);
        end_time = findViewById(R.id.end_time);
        play_pause = findViewById(R.id.play_pause);
        player_seek = findViewById(R.id.player_seek);

        video_path = getIntent().getStringExtra("path");

        // An intent without a "path" extra plays whatever path BLKRYRYACBC_Utils.videoPath
        // currently holds.
        if (video_path == null) {
            video_path = BLKRYRYACBC_Utils.videoPath;
        }

        bg_video.setVideoPath(video_path);

        // Resetting progress and calling start on completion makes the video loop forever. The
        // polling loop keeps running across restarts.
        bg_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                player_seek.setProgress(0);
                bg_video.start();
            }
        });

        bg_video.start();
        // Starts the 10 ms refresh loop. Before the VideoView is prepared it reports a duration of
        // -1, which formats as "00:00", and later passes correct the labels and the seek bar
        // maximum.
        seekUpdation();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("video/*");
                // FileProvider needs a provider declared with authority packageName + ".provider".
                // It throws IllegalArgumentException if video_path lies outside that provider's
                // configured paths.
                i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", new File(video_path)));
                startActivity(Intent.createChooser(i, "Share Video"));
            }
        });

        play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the frame background that onPause sets, so the playing surface is
                // visible again.
                bg_video.setBackgroundDrawable(null);
                if (bg_video.isPlaying()){
                    bg_video.pause();
                    play_pause.setImageResource(R.drawable.play_btn);
                }else{
                    bg_video.start();
                    play_pause.setImageResource(R.drawable.pause_btn);
                }
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Invoked directly to pause playback, show the captured frame and switch the icon
                // to play before the confirmation dialog opens.
                onPause();

                final Dialog dialog = new Dialog(BLKRYRYACBC_Video_Player.this);
                dialog.setContentView(R.layout.blkryryacbc_delete_popup);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                LinearLayout mainLayout = dialog.findViewById(R.id.mainLayout);
                ImageView ivYes = dialog.findViewById(R.id.yes);
                ImageView ivNo = dialog.findViewById(R.id.no);

                // Sizes scale from a 1080x1920 reference with integer division. On a 720x1280
                // screen each button is 720*230/1080 = 153 by 1280*100/1920 = 66 pixels.
                LinearLayout.LayoutParams buttons = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 230 / 1080,
                        (getResources().getDisplayMetrics().heightPixels * 100 / 1920));
                buttons.gravity= Gravity.CENTER;
                ivYes.setLayoutParams(buttons);
                ivNo.setLayoutParams(buttons);
                mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 840 / 1080,
                        (getResources().getDisplayMetrics().heightPixels * 500 / 1920)));

                ivYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        File file = new File(video_path);
                        // The toast appears only when the delete succeeds. Either way the activity
                        // then goes back and closes.
                        if (file.delete()) {
                            Toast.makeText(BLKRYRYACBC_Video_Player.this, "File Deleted", Toast.LENGTH_SHORT).show();
                        }
                        onBackPressed();
                    }
                });
                ivNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        // A click listener makes the top bar clickable, so touches on it are consumed instead of
        // reaching views behind it.
        top_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // getFrameAtTime takes microseconds, so 1000 means 1 ms into the video. On any failure
        // bitmap stays null, and so does the paused background.
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(video_path);
            bitmap = mediaMetadataRetriever.getFrameAtTime(1000);
            mediaMetadataRetriever.release();
        } catch (Exception ex) {
           ex.toString();
        }

        // Runs last, after all views are found, so every control it resizes is already bound.
        setLayout();
    }

    @Override
    public void onPause() {
        // The frame captured in onCreate is set as the background while paused. If capture failed,
        // bitmap is null and the drawable shows no image.
        bg_video.pause();
        bg_video.setBackgroundDrawable(new BitmapDrawable(bitmap));
        play_pause.setImageResource(R.drawable.play_btn);
        super.onPause();
    }

    /**
     * Scales the icons, play/pause button and bottom bar from a 1080x1920 reference. On a
     * 1440x2560 screen the 80-pixel icons become 1440*80/1080 = 106 by 2560*80/1920 = 106 pixels.
     * The bottom bar's height is derived from screen width.
     */
    public void setLayout(){

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 80 / 1080,
                                                                              getResources().getDisplayMetrics().heightPixels * 80 / 1920);
        back.setLayoutParams(params);
        delete.setLayoutParams(params);
        share.setLayoutParams(params);

        RelativeLayout.LayoutParams params_play_pause = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 129 / 1080,
                                                                                        getResources().getDisplayMetrics().heightPixels * 129 / 1920);
        play_pause.setLayoutParams(params_play_pause);

        RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,width*160/1080);
        linearParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        play_lay.setLayoutParams(linearParams);

        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.thumb);
        player_seek.setThumb(new BitmapDrawable(getResources(), BLKRYRYACBC_CreateVideoActivity.createThumb(thumb)));
    }

    /**
     * Formats both times as mm:ss. For 125000 ms, toMinutes gives 2 and toSeconds gives 125 - 120
     * = 5, which shows "02:05". Minutes do not wrap at 60, so 3725000 ms shows "62:05". The final
     * postDelayed re-runs this method through run every 10 ms.
     */
    public void seekUpdation() {
        player_seek.setMax(bg_video.getDuration());
        start_time.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(bg_video.getCurrentPosition()),
                TimeUnit.MILLISECONDS.toSeconds(bg_video.getCurrentPosition()) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(bg_video.getCurrentPosition()))));
        end_time.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(bg_video.getDuration()),
                TimeUnit.MILLISECONDS.toSeconds(bg_video.getDuration()) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(bg_video.getDuration()))));
        player_seek.setProgress(bg_video.getCurrentPosition());
        seekHandler.postDelayed(run, 10);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Releases the VideoView's media player so playback and its audio stop with the screen.
        bg_video.stopPlayback();

        finish();
    }

    @Override
    public void onDestroy() {
        // Without this, the queued runnable would keep calling seekUpdation on the views of a
        // destroyed activity.
        seekHandler.removeCallbacks(run);
        super.onDestroy();
    }

}
