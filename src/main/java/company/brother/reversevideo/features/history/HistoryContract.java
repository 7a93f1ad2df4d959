/*
 * Contract between the history screen and its presenter. The view methods only render what the
 * presenter decides: the list or its empty state, loading, the selected count and select-all
 * state, the selection bars, rename availability and dialog, and sharing. The presenter methods
 * are the user actions and lifecycle calls that drive those updates.
 */
package company.brother.reversevideo.features.history;

import company.brother.reversevideo.base.BaseView;
import company.brother.reversevideo.task.MediaFile;

import java.util.List;

public interface HistoryContract {
    interface HistoryView extends BaseView {
        void showVideos(List<MediaFile> videos);

        void setLoading(boolean isLoading);

        void showSelectedCount(int count);

        void setAllItemsChecked(boolean checked);

        void shareVideos(List<MediaFile> videos);

        void showSelectionBars(boolean show);

        void setRenameEnabled(boolean enabled);

        void showRenameDialog(String currentName);

        void setSelectAllChecked(boolean checked);

        void showNoVideos();

        void exitSelectionMode();
    }

    /**
     * The presenter tracks the selection state and the view only reflects it.
     */
    interface Presenter<V extends HistoryView> extends company.brother.reversevideo.base.Presenter<V> {
        void addSelected(MediaFile item);

        void rename(String fileName);

        void refresh(boolean clear);

        void removeSelected(MediaFile item);

        void selectAll(boolean isSelected);

        void start();

        void share();

        void delete();

        void clearSelection();

        void requestRename();
    }
}
