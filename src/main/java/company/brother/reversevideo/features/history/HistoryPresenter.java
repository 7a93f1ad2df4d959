/*
 * Keeps the list of selected videos, loads videos from FileManager and pushes the outcome to the
 * attached view. Each selection change refreshes the count, the rename tool and the select-all
 * box. Rename and delete clear the selection, then reload with the cache invalidated; share clears
 * the selection. The first refresh also invalidates the cache.
 */
package company.brother.reversevideo.features.history;

import company.brother.reversevideo.base.BasePresenter;
import company.brother.reversevideo.files.FileManager;
import company.brother.reversevideo.task.MediaFile;

import java.util.ArrayList;
import java.util.List;

public class HistoryPresenter<V extends HistoryContract.HistoryView> extends BasePresenter<V>
    implements HistoryContract.Presenter<V> {
  /**
   * True until the first refresh, which then invalidates the repository cache whatever it was
   * passed.
   */
  private boolean firstLoad;
  private FileManager repository;
  private static final String TAG = "Sample.Studio." + HistoryPresenter.class.getSimpleName();
  private List<MediaFile> selectedItems;
  private int position = 0;

  public HistoryPresenter(FileManager repository) {
    this.firstLoad = true;
    this.repository = repository;
    selectedItems = new ArrayList<>();
  }

  @Override
  public void addSelected(MediaFile item) {
    selectedItems.add(item);
    if (isAttached()) {
      view.showSelectionBars(true);
      updateSelectionState();
    }
  }

  @Override
  public void rename(String fileName) {
    // get(0) throws on an empty list, so this relies on rename being enabled only for exactly one
    // selected item.
    MediaFile item = selectedItems.get(0);
    repository.renameFile(item, fileName);
    clearSelection();
    loadVideos(true, false);
  }

  @Override
  public void refresh(boolean clear) {
    // Example: start gives refresh(false) on the first call, so loadVideos(true, true); a later
    // swipe gives loadVideos(false, true).
    loadVideos(clear || firstLoad, true);
    firstLoad = false;
  }

  @Override
  public void removeSelected(MediaFile item) {
    selectedItems.remove(item);
    updateSelectionState();
  }

  @Override
  public void selectAll(boolean isSelected) {
    view.setSelectAllChecked(isSelected);
    // Fetches the full list so the selection becomes every item or none, then checks or unchecks
    // all rows.
    repository.loadFiles(new FileManager.LoadCallback() {
      @Override public void onLoaded(List<MediaFile> items) {
        selectedItems.clear();
        if (isSelected) {
          selectedItems.addAll(items);
        }
        updateSelectionState();
        view.setAllItemsChecked(isSelected);
      }
    });
  }

  @Override
  public void start() {
    refresh(false);
  }

  @Override
  public void share() {
    if (isAttached()) {
      view.shareVideos(selectedItems);
      clearSelection();
    }
  }

  @Override
  public void delete() {
    repository.deleteFiles(selectedItems, new FileManager.DeleteCallback() {
      @Override public void onDeleted() {
        clearSelection();
        loadVideos(true, false);
      }
    });
  }

  @Override
  public void clearSelection() {
    selectedItems.clear();
    if (isAttached()) {
      view.exitSelectionMode();
    }
  }

  @Override
  public void requestRename() {
    if (isAttached()) {
      MediaFile item = selectedItems.get(0);
      view.showRenameDialog(item.getName());
    }
  }

  private void loadVideos(final boolean clear, final boolean isRefresh) {
    // The spinner is shown only for refreshes; reloads after rename or delete run without it.
    if (isRefresh && isAttached()) {
      view.setLoading(true);
    }
    if (clear) {
      repository.invalidate();
    }
    repository.loadFiles(new FileManager.LoadCallback() {
      @Override public void onLoaded(List<MediaFile> items) {
        // Once detached, results are dropped and the view is not touched.
        if (isAttached()) {
          if (items.size() > 0) {
            view.showVideos(items);
          } else {
            view.showNoVideos();
          }
        } else {
          return;
        }
        if (isRefresh) {
          view.setLoading(false);
        }
      }
    });
  }

  private void updateSelectionState() {
    view.showSelectedCount(selectedItems.size());

    // Only a single selection enables rename: 2 or 0 selected disables it.
    if (selectedItems.size() == 1) {
      view.setRenameEnabled(true);
    }

    if (selectedItems.size() == 0
        || selectedItems.size() > 1) {
      view.setRenameEnabled(false);
    }

    repository.loadFiles(new FileManager.LoadCallback() {
      @Override public void onLoaded(List<MediaFile> items) {
        // Example: 5 of 5 loaded items selected checks the box; 4 of 5 unchecks it.
        view.setSelectAllChecked(selectedItems.size() == items.size());
      }
    });
  }
}
