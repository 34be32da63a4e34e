/*
 * Binds LayerItem rows to LayerListThumbView cells, highlights the row at selectedPosition, and
 * reports taps to an OnLayerClickListener as an index counted from the end of the list. Dragging
 * starts when the drag button inside a row is pressed, through the EditActivity's ItemTouchHelper.
 * Releasing that button hands the row's holder back to the activity. The RecyclerView reference
 * exists only while the adapter is attached, and taps are ignored outside that window.
 */
package app.superimpose.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnotix.superimpose.EditActivity;
import com.dalnotix.superimpose.LayerListRecyclerView;
import com.dalnotix.superimpose.R;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class LayerListAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * Set in onAttachedToRecyclerView and cleared in onDetachedFromRecyclerView, so onClick can
     * map a tapped view back to its row.
     */
    public RecyclerView recyclerView;
    /**
     * While this is null, taps neither change the highlight nor report anything.
     */
    public LayerListAdapter.OnLayerClickListener listener;
    public EditActivity activity;
    /**
     * Both list fields are the list given to the constructor, so edits to it appear after a notify
     * call.
     */
    public List<LayerItem> layers;
    public List<LayerItem> layersData;
    /**
     * Adapter position of the highlighted row, or null for none. It starts at 0, the first row.
     */
    public Integer selectedPosition;

    public LayerListAdapter(List<LayerItem> layersData, EditActivity activity) {
        super();
        Intrinsics.checkNotNullParameter(layersData, "layersData");
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.layersData = layersData;
        this.activity = activity;
        layers = layersData;
        selectedPosition = 0;
    }

    @Override
    public int getItemCount() {
        return this.layers.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        LayerViewHolder holder = (LayerViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(holder, "holder");
        // The thumbnail must be non-null by bind time, or the check below throws.
        holder.thumbView.setLayerNumber(this.layers.get(position).layerNumber);
        LayerListThumbView thumbView = holder.thumbView;
        Bitmap thumbnail = this.layers.get(position).thumbnail;
        Intrinsics.checkNotNull(thumbnail);
        thumbView.setThumbImage(thumbnail);
        // One listener, the adapter itself, serves every row. onClick works out the row from the
        // view.
        holder.thumbView.setOnClickListener(this);
        // Unselected rows get the plain border and hide both buttons, since rebinding a recycled
        // cell must undo an earlier highlight.
        if (this.selectedPosition == null || position != this.selectedPosition) {
            holder.thumbView.select = false;
            holder.thumbView.setBackgroundResource(R.drawable.layer_thumb_border);
            holder.thumbView.getDragButton().setVisibility(View.GONE);
            holder.thumbView.getTmpButton().setVisibility(View.GONE);
        } else {
            holder.thumbView.select = true;
            holder.thumbView.setBackgroundResource(R.drawable.layer_thumb_border_selected);
            // The last row never shows a drag handle. With 5 rows, selecting position 4 hides it,
            // and positions 0 to 3 show it.
            if (this.selectedPosition == null || this.selectedPosition != getItemCount() - 1) {
                holder.thumbView.getDragButton().setVisibility(View.VISIBLE);
            } else {
                holder.thumbView.getDragButton().setVisibility(View.GONE);
            }
            holder.thumbView.getTmpButton().setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        Context context = parent.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "parent.context");
        LayerListThumbView layerThumbView = new LayerListThumbView(context);
        // 60 dp wide, converted with the system density. -2 is WRAP_CONTENT, so the cell's content
        // sets the height.
        int width = ThumbUtils.dpToPx(60);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, -2);
        layerThumbView.setLayoutParams(params);
        return new LayerViewHolder(layerThumbView, activity);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        this.recyclerView = null;
    }

    /**
     * Null clears the highlight. Every row is rebound so the old and new selections both redraw.
     */
    public final void setSelectedPosition(Integer value) {
        selectedPosition = value;
        this.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int position;
        // A tap that arrives before attach or after detach has no list to resolve it against.
        if (this.recyclerView == null) {
            return;
        }
        if (listener != null) {
            int i = getItemCount() - 1;
            RecyclerView recyclerView = this.recyclerView;
            Intrinsics.checkNotNull(recyclerView);
            Intrinsics.checkNotNull(v);
            // Walks up from the tapped view to the ViewHolder of the row that contains it.
            RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(v);
            if (holder != null) {
                position = holder.getAdapterPosition();
            } else {
                position = -1;
            }
            // A row without a holder, or one whose position is pending an update, is no layer.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // With 5 rows, position 0 gives index 4 and position 4 gives 0.
            i -= position;
            this.setSelectedPosition(position);
            this.notifyDataSetChanged();
            OnLayerClickListener onLayerClickListener = listener;
            Intrinsics.checkNotNull(onLayerClickListener);
            // The listener gets the reversed index i, not the adapter position.
            onLayerClickListener.onItemClick(this, i);
        }

    }

    /**
     * Receives the adapter and the reversed index of the tapped row.
     */
    public interface OnLayerClickListener {
        void onItemClick(LayerListAdapter adapter, int index);
    }

    /**
     * Holds one thumbnail cell and wires the touch handling of its drag button to the
     * EditActivity.
     */
    public static final class LayerViewHolder extends RecyclerView.ViewHolder {
        public final LayerListThumbView thumbView;
        public ImageView dragButton;

        public LayerViewHolder(LayerListThumbView thumbView, EditActivity activity) {
            super(thumbView);
            Intrinsics.checkNotNullParameter(thumbView, "thumbView");
            Intrinsics.checkNotNullParameter(activity, "activity");
            this.thumbView = thumbView;
            // The drag button is looked up inside the thumbnail cell by its id.
            dragButton = thumbView.findViewById(R.id.LayerListThumbDragButton);
            // Returning false leaves long presses unconsumed.
            thumbView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });
            dragButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View view, MotionEvent event) {
                    Intrinsics.checkNotNullExpressionValue(event, "motionEvent");
                    // Returning true for every action, ACTION_DOWN included, keeps the whole
                    // gesture on the drag button.
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN: {
                            // Start dragging this layer with the activity's item touch helper
                            LayerViewHolder holder = LayerViewHolder.this;
                            ItemTouchHelper touchHelper = activity.getItemTouchHelper();
                            if (touchHelper == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("itemTouchHelper");
                                throw null;
                            }
                            // The drag starts only when the row has drag flags and belongs to the
                            // helper's list; the pressed state below is set either way.
                            touchHelper.startDrag(holder);
                            holder.thumbView.setPressed(true);
                            LayerListRecyclerView layerListView = activity.getLayerListView();
                            if (layerListView == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("layerListView");
                                throw null;
                            }
                            // Layer numbers count down from the child count. With 5 children,
                            // adapter position 1 selects layer 4.
                            activity.setSelectedLayerNumber(layerListView.getActualChildCount() - holder.getAdapterPosition());
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                            // On release, the activity gets the dragged holder. Move and cancel
                            // events are consumed but ignored.
                            activity.onLayerItemMoved(LayerViewHolder.this);
                            break;
                        case MotionEvent.ACTION_MOVE:
                        case MotionEvent.ACTION_CANCEL:
                            break;
                    }
                    return true;
                }
            });

        }

    }
}
