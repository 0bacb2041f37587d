package hrs.bulkcarrey.musicwavebeatparticleeffectvideostatusmaker;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets a list item ask its screen to start dragging it.
 */
public interface StartDragListener {
    void requestDrag(RecyclerView.ViewHolder viewHolder);
}
