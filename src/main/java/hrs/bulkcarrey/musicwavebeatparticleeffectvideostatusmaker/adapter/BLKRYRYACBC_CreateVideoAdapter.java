/*
 * Binds each template path to a row that shows the file's name and a thumbnail decoded from the
 * app's assets. Row sizes come from the display metrics read once in the constructor. Tapping a
 * row opens the preview activity with that file's name in the "assets" extra.
 */
package hrs.bulkcarrey.musicwavebeatparticleeffectvideostatusmaker.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hrs.bulkcarrey.musicwavebeatparticleeffectvideostatusmaker.R;
import hrs.bulkcarrey.musicwavebeatparticleeffectvideostatusmaker.activities.BLKRYRYACBC_VideoPreviewActivity;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Lists the effect templates with thumbnails. templates and thumb are paired by index.
 */
public class BLKRYRYACBC_CreateVideoAdapter extends RecyclerView.Adapter<BLKRYRYACBC_CreateVideoAdapter.ViewHolder> {


    ArrayList<String> templates = new ArrayList<>();
    ArrayList<String> thumb = new ArrayList<>();

    Context context;
    int screenwidth,screenheight;
    DisplayMetrics metrics;

    /**
     * Both lists are stored as given, not copied. Later changes to them show up only after the
     * adapter is notified.
     */
    public BLKRYRYACBC_CreateVideoAdapter(ArrayList<String> templates, ArrayList<String> thumb, Context context) {

        this.templates = templates;
        this.thumb = thumb;
        this.context = context;

        metrics = this.context.getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
    }

    @NonNull
    @Override
    public BLKRYRYACBC_CreateVideoAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new BLKRYRYACBC_CreateVideoAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.blkryryacbc_video_creation_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BLKRYRYACBC_CreateVideoAdapter.ViewHolder holder, int position) {

        // The path is only used for its last segment, which is both the row label and the value
        // passed on tap.
        File file = new File(templates.get(position));

        holder.name.setText(file.getName());

        // The play icon scales from a 1080x1920 reference. On a 720x1280 screen it is 720*500/1080
        // = 333 by 1280*147/1920 = 98 pixels, pinned to the row's bottom.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenwidth * 500 / 1080,screenheight*147/1920);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        holder.play_icon.setLayoutParams(params);


        // Thumbnails are read from the assets folder "thumb/". A missing asset or a thumb list
        // shorter than templates is caught silently, leaving whatever image the recycled holder
        // already had.
        InputStream inputStream = null;
        AssetManager assetManager = context.getAssets();
        try {
            inputStream = assetManager.open("thumb/" + thumb.get(position));
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            holder.image.setImageBitmap(bitmap);
            // The stream is closed only when open and decode succeed. An exception before this
            // point leaves it to the catch.
            inputStream.close();
        } catch (Exception e){

        }

        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, BLKRYRYACBC_VideoPreviewActivity.class);
                // Only the bare file name is passed, not the full path, so the receiver must
                // resolve it on its own.
                intent.putExtra("assets", file.getName());
                context.startActivity(intent);

            }
        });
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        LinearLayout linearLayout;
        TextView name;
        ImageView image,play_icon;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            linearLayout = itemView.findViewById(R.id.ll);
            name = itemView.findViewById(R.id.video_name);
            image = itemView.findViewById(R.id.image);
            play_icon = itemView.findViewById(R.id.play_icon);

            // Selecting the label lets it scroll when the layout gives it marquee ellipsis.
            name.setSelected(true);
        }
    }
}
