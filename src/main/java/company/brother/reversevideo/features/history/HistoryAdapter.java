/*
 * RecyclerView adapter for the saved-video list with a multi-select mode. It keeps its own copy of
 * the items, and a position-to-boolean map of which rows are selected. A long press enters
 * selection and selects the pressed row, and a tap on a row's select frame toggles it; both report
 * to OnItemSelectionListener. Plain taps on a row go to OnItemClickListener. selectionMode is
 * shared by all rows and advanced inside bind, so it changes as rows are bound during a refresh.
 */
package company.brother.reversevideo.features.history;

import android.animation.Animator;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import company.brother.reversevideo.R;
import company.brother.reversevideo.task.MediaFile;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * getItemViewType always returns TYPE_ITEM, so the progress row type is never requested.
     */
    private final int TYPE_ITEM = 0;
    private final int TYPE_PROGRESS = 1;

    // 0: off, 1: check boxes slide in, 2: on, 3: check boxes slide out
    private int selectionMode;
    private LayoutInflater inflater;
    private OnItemClickListener listener;
    private OnItemSelectionListener selectionListener;
    private List<MediaFile> items;
    /**
     * Keyed by adapter position, not by item; setItems leaves it unchanged, so its entries refer
     * to positions in whatever list is current.
     */
    private SparseBooleanArray selectedItems;

    public HistoryAdapter(Context context,
                          OnItemClickListener onItemClickListener,
                          OnItemSelectionListener onItemSelectionListener) {
        listener = onItemClickListener;
        selectionListener = onItemSelectionListener;
        items = new ArrayList<>();
        selectedItems = new SparseBooleanArray();
        inflater = LayoutInflater.from(context);
        selectionMode = 0;
    }

    /**
     * Sets mode 0 directly, so rows simply hide their check boxes without the slide-out animation
     * of mode 3.
     */
    public void clearSelection() {
        selectedItems.clear();
        selectionMode = 0;
        notifyDataSetChanged();
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to newItems do not affect
     * it.
     */
    public void setItems(List<MediaFile> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VideoViewHolder) {
            ((VideoViewHolder) holder).bind(position);
        } else if (holder instanceof ProgressViewHolder) {
            ProgressViewHolder pvh = (ProgressViewHolder) holder;
            pvh.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when the list is reordered.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;

        if (viewType == TYPE_ITEM) {
            View v = inflater.inflate(R.layout.history_item, parent, false);
            vh = new VideoViewHolder(v);
        } else {
            View v = inflater.inflate(R.layout.progressbar, parent, false);
            vh = new ProgressViewHolder(v);
        }

        return vh;
    }

    /**
     * Writes an explicit entry for each position, so selectAll(false) stores false values rather
     * than emptying the map. It does not call the selection listener.
     */
    public void selectAll(boolean selection) {
        selectedItems.clear();
        for (int i = 0; i < items.size(); ++i) {
            selectedItems.put(i, selection);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private View itemRoot;
        private ImageView thumbnail;
        private TextView titleView;
        private TextView durationView;
        private CheckBox checkBox;
        private View selectFrame;

        public VideoViewHolder(View itemView) {
            super(itemView);

            itemRoot = itemView.findViewById(R.id.video_root);
            thumbnail = itemView.findViewById(R.id.video_thumbnail);
            titleView = itemView.findViewById(R.id.video_title);
            durationView = itemView.findViewById(R.id.video_duration);
            checkBox = itemView.findViewById(R.id.select_item_cb);
            selectFrame = itemView.findViewById(R.id.select_item_fl);

            selectFrame.setOnClickListener(this);

            itemRoot.setOnClickListener(VideoViewHolder.this);
            itemRoot.setOnLongClickListener(VideoViewHolder.this);
        }

        /**
         * Fills the row and applies the shared selection mode. After a long press sets mode 1, the
         * first row bound plays the slide-in and switches the mode to 2, so later rows in that
         * refresh show their check box directly. Mode 3 works the same way: only the first row
         * slides out, then the mode drops to 0.
         */
        void bind(int position) {
            MediaFile video = items.get(position);
            titleView.setText(video.getName());
            Glide.with(itemView.getContext())
                    .applyDefaultRequestOptions(new RequestOptions()
                            .centerCrop())
                    .load(video.getPath())
                    .into(thumbnail);
            durationView.setText(video.getDurationText());
            if (selectionMode == 0) {
                checkBox.setVisibility(View.GONE);
                selectFrame.setVisibility(View.GONE);
            } else if (selectionMode == 1) {
                YoYo.with(Techniques.SlideInRight)
                        .duration(400)
                        .interpolate(new AccelerateDecelerateInterpolator())
                        .onEnd(animator -> showCheckBox(animator))
                        .playOn(checkBox);
                selectFrame.setVisibility(View.VISIBLE);
                selectionMode = 2;
            } else if (selectionMode == 2) {
                selectFrame.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.VISIBLE);
            } else if (selectionMode == 3) {
                YoYo.with(Techniques.SlideOutRight)
                        .duration(400)
                        .interpolate(new AccelerateDecelerateInterpolator())
                        .onEnd(animator -> hideCheckBox(animator))
                        .playOn(checkBox);
                selectFrame.setVisibility(View.VISIBLE);
                selectionMode = 0;
            }

            // Positions with no entry read as false, so unselected rows are unchecked explicitly;
            // reused holders would otherwise keep an old check.
            if (!selectedItems.get(position, false)) {
                checkBox.setChecked(false);
            } else {
                checkBox.setChecked(true);
            }
        }


        /**
         * Runs at the end of the slide-in, so the check box is made visible only once the
         * animation has finished.
         */
        private void showCheckBox(Animator animation) {
            checkBox.setVisibility(View.VISIBLE);
        }

        /**
         * Runs at the end of the slide-out, removing the check box from the layout once it has
         * left the screen.
         */
        private void hideCheckBox(Animator animation) {
            checkBox.setVisibility(View.GONE);
        }

        /**
         * Records the state and notifies the listener; it does not refresh the row, so callers
         * update the check box themselves.
         */
        private void setItemSelected(int position, boolean isSelected) {
            MediaFile video = items.get(position);
            selectedItems.put(position, isSelected);
            selectionListener.onItemSelected(video, isSelected);
        }

        @Override
        public void onClick(View v) {
            // A row tapped while the list is being refreshed has no position yet; the tap is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            MediaFile video = items.get(getAdapterPosition());

            switch (v.getId()) {
                case R.id.video_root:
                    if (video != null) {
                        listener.onItemClick(video);
                    }
                    break;
                case R.id.select_item_fl:
                    // The check box itself is toggled here, so no adapter refresh is needed for
                    // this row.
                    boolean isChecked = !checkBox.isChecked();
                    checkBox.setChecked(isChecked);
                    setItemSelected(getAdapterPosition(), isChecked);
                    break;
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Enters slide-in mode and selects the long-pressed item; the full refresh shows the
            // check boxes on all rows. A row with no position yet, as in onClick, is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return true;
            selectionMode = 1;
            setItemSelected(getAdapterPosition(), true);
            HistoryAdapter.this.notifyDataSetChanged();
            return true;
        }
    }

    /**
     * Holder for an indeterminate progress row, made for any view type other than TYPE_ITEM.
     */
    class ProgressViewHolder extends RecyclerView.ViewHolder {

        private ProgressBar progressBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.load_more_progress_bar);
        }

    }
}
