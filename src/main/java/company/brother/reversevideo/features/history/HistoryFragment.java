/*
 * Lists the saved videos and turns the user's taps into calls on the presenter: row taps, checkbox
 * toggles, the share, delete and rename tools, dialog answers, pull-to-refresh, the up arrow and
 * back. The presenter answers through the HistoryView methods here, which swap the list for the
 * empty view, update the selection count and tool state, and show or hide the selection bars.
 * Order matters across the lifecycle: the presenter is injected and attached in onCreate, loading
 * starts in onViewCreated only once storage permissions are held, and the presenter is detached in
 * onDestroyView.
 */
package company.brother.reversevideo.features.history;

import android.Manifest;
import android.animation.Animator;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import company.brother.reversevideo.R;
import company.brother.reversevideo.base.BackPressListener;
import company.brother.reversevideo.base.BaseActivity;
import company.brother.reversevideo.base.BaseFragment;
import company.brother.reversevideo.features.customview.dialog.DeleteDialogFragment;
import company.brother.reversevideo.features.customview.dialog.RenameDialogFragment;
import company.brother.reversevideo.features.showvideo.ShowVideoActivity;
import company.brother.reversevideo.task.MediaFile;
import company.brother.reversevideo.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Screen listing saved videos, with a selection mode whose bottom item tool and top selection
 * toolbar slide in while any item is selected. The presenter drives it through the HistoryView
 * callbacks.
 */
public class HistoryFragment extends BaseFragment implements View.OnClickListener
    , SwipeRefreshLayout.OnRefreshListener, BackPressListener, DeleteDialogFragment.OnDeleteListener
    , RenameDialogFragment.OnRenameListener, HistoryContract.HistoryView, OnItemClickListener, OnItemSelectionListener {
  /**
   * Package-private so it can be assigned from this package, as HistoryPresenterBinder does; it
   * must be set before onCreate calls attach on it.
   */
  HistoryContract.Presenter<HistoryContract.HistoryView> presenter;
  private static final String TAG = "Sample.Studio." + HistoryFragment.class.getSimpleName();
  /**
   * Storage read and write permissions; loading starts only after both are held or granted.
   */
  private static final String[] PERMISSIONS = new String[]{
      Manifest.permission.READ_EXTERNAL_STORAGE,
      Manifest.permission.WRITE_EXTERNAL_STORAGE
  };

  private TextView emptyView;
  private Toolbar toolbar;
  private SwipeRefreshLayout swipeRefresh;
  private RecyclerView recyclerView;
  private HistoryAdapter adapter;
  private View selectionToolbar;
  private View cancelButton;
  private CheckBox selectAllCheckBox;
  private TextView selectedCountText;
  private View itemToolView;
  private View shareView;
  private View deleteView;
  private View renameView;

  @Override
  public void onDestroyView() {
    // Guarded because the field may not have been set; detaching before super stops presenter
    // callbacks from reaching views that are being torn down.
    if (presenter != null) {
      presenter.detach();
    }
    super.onDestroyView();
  }

  @Override
  public void setRenameEnabled(boolean enabled) {
    // The presenter enables renaming only when exactly one item is selected.
    setViewEnabled(renameView, enabled);
  }

  @Override
  public void showRenameDialog(String fileName) {
    RenameDialogFragment dialogFragment = RenameDialogFragment.newInstance(fileName);
    // Targets this fragment with request code 1, the same way the delete dialog is opened in
    // onClick.
    dialogFragment.setTargetFragment(this, 1);
    dialogFragment.show(activity.getSupportFragmentManager(), dialogFragment.getTag());
  }

  @Override
  public void setSelectAllChecked(boolean checked) {
    selectAllCheckBox.setChecked(checked);
  }

  @Override

  public void onRefresh() {
    // Passes false, so the file cache is kept unless this is the very first load; the selection is
    // closed on screen because the reloaded list replaces the rows.
    presenter.refresh(false);
    exitSelectionMode();
  }

  @Override
  public void showNoVideos() {
    emptyView.setVisibility(View.VISIBLE);
    recyclerView.setVisibility(View.GONE);
    // Also stops the refresh spinner, which covers a swipe whose load came back empty.
    if (swipeRefresh.isRefreshing()) {
      swipeRefresh.setRefreshing(false);
    }
  }

  @Override
  public void onRenameCancelled() {
    presenter.clearSelection();
  }

  @Override
  public void handleBackPress() {
    // The bottom item tool stands for selection mode: while it is visible, back clears the
    // selection instead of finishing. It stays VISIBLE through its 400 ms slide-out, so a back
    // press then clears again rather than leaving.
    if (itemToolView.getVisibility() == View.VISIBLE) {
      presenter.clearSelection();
    } else {
      activity.finish();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Needed for onOptionsItemSelected to receive the up arrow press.
    setHasOptionsMenu(true);
    // Injection must come first, since attach is called on the injected presenter.
    getComponent().inject(this);
    presenter.attach(this);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (activity.hasPermissions(PERMISSIONS)) {
      // start calls refresh(false); the presenter's first-load flag still makes this first load
      // invalidate the cache and show the spinner.
      presenter.start();
    } else {
      activity.checkAndRequestPermissions(new BaseActivity.PermissionCallback() {
        @Override public void onPermissionsGranted() {
          // Passes true so the cache is invalidated, since files could not be read before the
          // grant.
          presenter.refresh(true);
        }

        @Override public void onPermissionsDenied(String message) {
          showToast(R.string.this_feature_is_not_prepare_because_you_do_not_grant_some_the_permissions);
          // Without both permissions the screen cannot list videos, so it closes.
          activity.finish();
        }
      }, PERMISSIONS);
    }
  }

  @Override
  public void onItemClick(MediaFile item) {
    openVideo(item);
  }

  @Override
  public void onItemSelected(MediaFile item, boolean isSelected) {
    // Each checkbox toggle from the adapter adds or removes one item in the presenter's selected
    // list.
    if (isSelected) {
      presenter.addSelected(item);
    } else {
      presenter.removeSelected(item);
    }
  }

  @Override
  public void onRenameConfirmed(String name) {
    presenter.rename(name);
  }

  @Override
  public void showVideos(List<MediaFile> items) {
    // Undoes showNoVideos, in case an earlier load came back empty.
    emptyView.setVisibility(View.GONE);
    recyclerView.setVisibility(View.VISIBLE);
    adapter.setItems(items);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The up arrow behaves exactly like the back key, so it also goes through handleBackPress
    // handling.
    if (item.getItemId() == android.R.id.home) {
      activity.onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void showSelectedCount(int size) {
    String defaultFormat = getString(R.string.selected_zero_or_one_item);
    // Sizes 0 and 1 use the singular format and anything larger the plural one: 1 gives the
    // singular text, 3 the plural.
    String selectedFormat = size > 1 ? getString(R.string.selected_multiple_items) : defaultFormat;
    String formatText = String.format(Locale.getDefault(), selectedFormat, size);
    selectedCountText.setText(formatText);
  }

  @Override
  public void setAllItemsChecked(boolean checked) {
    adapter.selectAll(checked);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.frag_history;
  }

  public void openVideo(MediaFile item) {
    startActivity(ShowVideoActivity.createIntent(getContext(), item));
  }

  /**
   * Binds the bottom tool's three actions to onClick; the selection toolbar's controls are bound
   * in initToolbar.
   */
  @Override
  protected void setupViews() {
    toolbar = rootView.findViewById(R.id.toolbar);
    recyclerView = rootView.findViewById(R.id.history_list);
    emptyView = rootView.findViewById(R.id.empty_view);
    itemToolView = rootView.findViewById(R.id.history_item_tool);
    shareView = rootView.findViewById(R.id.ll_share);
    deleteView = rootView.findViewById(R.id.ll_delete);
    renameView = rootView.findViewById(R.id.ll_rename);
    shareView.setOnClickListener(this);
    deleteView.setOnClickListener(this);
    renameView.setOnClickListener(this);
    initSwipeRefresh();
    initToolbar();
    initRecyclerView();
  }

  @Override
  public void shareVideos(List<MediaFile> items) {
    List<File> files = new ArrayList<>();
    for (MediaFile item : items) {
      files.add(new File(item.getPath()));
    }
    FileUtils.shareFiles(files, "video/*", "company.brother.reversevideo.utils.provider",
        "Share with", activity);
  }

  @Override
  public void showSelectionBars(boolean show) {
    animateItemTool(show);
    animateSelectionToolbar(show);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.cancel_selected_btn:
        presenter.clearSelection();
        break;
      case R.id.select_all_cb:
        // The click has already toggled the box, so isChecked is its new state.
        presenter.selectAll(selectAllCheckBox.isChecked());
        break;
      case R.id.ll_rename:
        presenter.requestRename();
        break;
      case R.id.ll_share:
        presenter.share();
        break;
      case R.id.ll_delete:
        // The confirm or cancel answer returns through this fragment as target.
        DeleteDialogFragment dialogFragment = DeleteDialogFragment.newInstance(Gravity.BOTTOM);
        dialogFragment.setTargetFragment(this, 1);
        dialogFragment.show(activity.getSupportFragmentManager(), dialogFragment.getTag());
        break;
      default:
        break;
    }
  }

  private void initRecyclerView() {
    // This fragment serves as both the row click listener and the selection listener.
    adapter = new HistoryAdapter(context, this, this);
    LinearLayoutManager lm = new LinearLayoutManager(context);
    DividerItemDecoration decoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
    // Replaces the default divider with the app's horizontal drawable.
    decoration.setDrawable(getResources().getDrawable(R.drawable.horizontal_decoration));
    recyclerView.addItemDecoration(decoration);
    recyclerView.setLayoutManager(lm);
    recyclerView.setHasFixedSize(true);
    recyclerView.setAdapter(adapter);
  }

  @Override
  public void setLoading(boolean isRefreshing) {
    swipeRefresh.setRefreshing(isRefreshing);
  }

  private void initToolbar() {
    selectionToolbar = rootView.findViewById(R.id.history_tool_toolbar);
    cancelButton = rootView.findViewById(R.id.cancel_selected_btn);
    selectedCountText = rootView.findViewById(R.id.selected_item_tv);
    selectAllCheckBox = rootView.findViewById(R.id.select_all_cb);
    cancelButton.setOnClickListener(this);
    selectAllCheckBox.setOnClickListener(this);
    // The main toolbar becomes the action bar, whose up arrow animateSelectionToolbar hides and
    // restores.
    activity.setSupportActionBar(toolbar);
    ActionBar actionBar = activity.getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeButtonEnabled(true);
    }
  }

  private void initSwipeRefresh() {
    swipeRefresh = rootView.findViewById(R.id.history_swipe_refresh);
    // Tints the refresh spinner with the primary colour; pulls arrive at onRefresh.
    swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
    swipeRefresh.setOnRefreshListener(this);
  }

  private void animateItemTool(boolean show) {
    YoYo.AnimationComposer composer;
    if (show) {
      // The presenter requests the bars on every added item, so this guard keeps the slide-in from
      // replaying while the tool is already shown.
      if (itemToolView.getVisibility() != View.GONE) {
        return;
      }
      // Made visible before the animation starts so the slide-in can be drawn.
      itemToolView.setVisibility(View.VISIBLE);
      composer = YoYo.with(Techniques.SlideInUp)
                     .duration(400L)
                     .onEnd(this::onItemToolShown);
    } else {
      // The hide path has no guard; onItemToolHidden sets GONE only when the 400 ms slide-out
      // ends.
      composer = YoYo.with(Techniques.SlideOutDown)
                     .duration(400L)
                     .onEnd(this::onItemToolHidden);
    }
    composer.playOn(itemToolView);
  }

  private void animateSelectionToolbar(boolean show) {
    YoYo.AnimationComposer composer;
    ActionBar actionBar = activity.getSupportActionBar();
    // With no action bar neither branch runs, so the selection toolbar stays as it is.
    if (actionBar != null) {
      if (show) {
        if (selectionToolbar.getVisibility() != View.GONE) {
          return;
        }
        // show is true here, so the up arrow and home icon are hidden while the selection toolbar
        // covers the top.
        actionBar.setDisplayHomeAsUpEnabled(!show);
        actionBar.setDisplayShowHomeEnabled(!show);
        selectionToolbar.setVisibility(View.VISIBLE);
        composer = YoYo.with(Techniques.SlideInDown)
                       .duration(400L)
                       .interpolate(new AccelerateDecelerateInterpolator())
                       .onEnd(this::onSelectionToolbarShown);
      } else {
        composer = YoYo.with(Techniques.SlideOutUp)
                       .duration(400L)
                       .interpolate(new AccelerateDecelerateInterpolator())
                       .onEnd(animator -> onSelectionToolbarHidden(actionBar, show, animator));
      }
      composer.playOn(selectionToolbar);
    }
  }

  private void onSelectionToolbarHidden(ActionBar actionBar, boolean show, Animator animator) {
    selectionToolbar.setVisibility(View.GONE);
    // show is false on this path, so the up arrow comes back.
    actionBar.setDisplayHomeAsUpEnabled(!show);
    actionBar.setDisplayShowHomeEnabled(!show);
    // Unchecks select-all once the toolbar is gone, so it starts cleared next time.
    selectAllCheckBox.setChecked(false);
  }

  private void onItemToolShown(Animator animator) {
    itemToolView.setVisibility(View.VISIBLE);
  }

  private void onItemToolHidden(Animator animator) {
    itemToolView.setVisibility(View.GONE);
  }

  private void onSelectionToolbarShown(Animator animator) {
    selectionToolbar.setVisibility(View.VISIBLE);
  }

  @Override
  public void onDeleteCancelled() {
    presenter.clearSelection();
  }

  @Override
  public void onDeleteConfirmed() {
    presenter.delete();
  }

  private void setViewEnabled(View view, boolean enabled) {
    view.setEnabled(enabled);
    // Greys the view to a third of full opacity while disabled.
    view.setAlpha(enabled ? 1.0f : 0.33f);
  }

  @Override
  public void exitSelectionMode() {
    // Called from the presenter's clearSelection and from onRefresh; clears the box, hides both
    // bars and unchecks every row.
    selectAllCheckBox.setChecked(false);
    showSelectionBars(false);
    adapter.clearSelection();
  }
}
