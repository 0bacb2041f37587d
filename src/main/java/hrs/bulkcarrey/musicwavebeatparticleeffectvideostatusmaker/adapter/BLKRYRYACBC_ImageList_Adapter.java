/*
 * Shows a row of circular image thumbnails, one per path in list. An empty string marks an
 * unfilled slot, drawn with the add_unpress placeholder. Tapping any item calls goToGallery with
 * its position, so the context must be a BLKRYRYACBC_VideoPreviewActivity or the cast throws.
 * getSelectedItems hands back the same list the adapter displays.
 */
package hrs.bulkcarrey.musicwavebeatparticleeffectvideostatusmaker.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.hdodenhof.circleimageview.CircleImageView;

import hrs.bulkcarrey.musicwavebeatparticleeffectvideostatusmaker.R;
import hrs.bulkcarrey.musicwavebeatparticleeffectvideostatusmaker.activities.BLKRYRYACBC_VideoPreviewActivity;

import java.util.ArrayList;

public class BLKRYRYACBC_ImageList_Adapter extends RecyclerView.Adapter<BLKRYRYACBC_ImageList_Adapter.MyViewHolder> {

    ArrayList<String> list;
    Context context;

    int screenwidth,screenheight;
    DisplayMetrics metrics;


    public BLKRYRYACBC_ImageList_Adapter(Context context, ArrayList<String> list) {
        this.context = context;
        this.list = list;
        metrics = this.context.getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
    }



    @NonNull
    @Override
    public BLKRYRYACBC_ImageList_Adapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.blkryryacbc_card_images, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull BLKRYRYACBC_ImageList_Adapter.MyViewHolder holder, int position) {

        // Empty-string entries bypass both Glide caches and rely on the add_unpress placeholder as
        // their visible image.
        if (list.get(position).equals("")){
            Log.e("path11111 ",""+list.get(position));
            Glide.with(context).load(list.get(position)).skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.add_unpress).into(holder.img_thumb); }
        else {
            Log.e("path ",""+list.get(position));
            // Clears any request still tied to this recycled view, so a slow earlier load cannot
            // land on top of the new image.
            Glide.clear(holder.img_thumb);
            Glide.with(context).load(list.get(position)).into(holder.img_thumb);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BLKRYRYACBC_VideoPreviewActivity)context).goToGallery(position);
            }
        });
    }



    @Override
    public int getItemCount() {
        return list.size();
    }



    public class MyViewHolder extends RecyclerView.ViewHolder{

        RelativeLayout relative;
        CircleImageView img_thumb;


        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            img_thumb = itemView.findViewById(R.id.img_thumb);
            relative = itemView.findViewById(R.id.relative_images);

            // Cell and thumbnail scale width and height separately from 1080x1920. On a 1080x2340
            // screen the cell is 300 by 2340*300/1920 = 365 pixels, so it is square only at that
            // aspect ratio.
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) relative.getLayoutParams();
            layoutParams1.width = screenwidth * 300 / 1080;
            layoutParams1.height = screenheight * 300 / 1920;
            relative.setLayoutParams(layoutParams1);

            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) img_thumb.getLayoutParams();
            layoutParams2.width = screenwidth * 160 / 1080;
            layoutParams2.height = screenheight * 160 / 1920;
            img_thumb.setLayoutParams(layoutParams2);

        }
    }

    /**
     * Returns the live list, not a copy, so callers that edit it change what the adapter shows.
     */
    public ArrayList<String> getSelectedItems() {
        return list;
    }
}
