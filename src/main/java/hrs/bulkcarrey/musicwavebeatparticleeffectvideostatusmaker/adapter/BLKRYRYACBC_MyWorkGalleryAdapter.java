/*
 * Feeds a grid of saved items, loading each path into a card with Glide and showing theme_thumb if
 * loading fails. Card sizes are scaled from display metrics read once in the constructor. Tapping
 * a card calls preview with its position on the hosting BLKRYRYACBC_MyCreation, so the context
 * must be that activity.
 */
package hrs.bulkcarrey.musicwavebeatparticleeffectvideostatusmaker.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import hrs.bulkcarrey.musicwavebeatparticleeffectvideostatusmaker.R;
import hrs.bulkcarrey.musicwavebeatparticleeffectvideostatusmaker.activities.BLKRYRYACBC_MyCreation;

import java.util.ArrayList;

public class BLKRYRYACBC_MyWorkGalleryAdapter extends BaseAdapter {

    private ArrayList<String> videos;
    LayoutInflater inflater = null;

    public Context mContext;
    int screenwidth,screenheight;
    DisplayMetrics metrics;

    public BLKRYRYACBC_MyWorkGalleryAdapter(Context mContext, ArrayList<String> videos) {
        this.mContext = mContext;
        this.videos = videos;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        metrics = this.mContext.getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the path, so callers must index videos on their
        // own.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View vi, ViewGroup parent) {
        View gridView = vi;
        // A recycled view is reused as is; only a null one is inflated. Sizing and image loading
        // below run on every call, either way.
        if (vi == null) {
            gridView = inflater.inflate(R.layout.blkryryacbc_mywork_adapter, null);
        }

        RelativeLayout mainLay = gridView.findViewById(R.id.mainLay);

        ImageView image = gridView.findViewById(R.id.image);
        ImageView imageBack = gridView.findViewById(R.id.imageBack);
         image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // These casts rely on mainLay sitting in a LinearLayout, and on both images sitting in
        // RelativeLayouts, in the item layout.
        LinearLayout.LayoutParams params  =(LinearLayout.LayoutParams)mainLay.getLayoutParams();
        // On a 720x1280 screen the card is 720*540/1080 = 360 by 1280*868/1920 = 578 pixels, with
        // each image 338 by 578 inside it.
        params.width = screenwidth * 540/1080;
        params.height = screenheight * 868/1920;
        mainLay.setLayoutParams(params);

        RelativeLayout.LayoutParams params2  =(RelativeLayout.LayoutParams) imageBack.getLayoutParams();
        params2.width = screenwidth * 508/1080;
        params2.height = screenheight * 858/1920;
        imageBack.setLayoutParams(params2);

        RelativeLayout.LayoutParams params1  =(RelativeLayout.LayoutParams)image.getLayoutParams();
        params1.width = screenwidth * 508/1080;
        params1.height = screenheight * 858/1920;
        image.setLayoutParams(params1);

        Glide.with(mContext).load(videos.get(position)).error(R.drawable.theme_thumb).into(image);

        gridView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((BLKRYRYACBC_MyCreation) mContext).preview(position);

            }
        });

        return gridView;
    }

}
