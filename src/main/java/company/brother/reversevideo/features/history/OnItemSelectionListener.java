/*
 * Receives a row checkbox change, which the fragment forwards as selection.
 */
package company.brother.reversevideo.features.history;

import company.brother.reversevideo.task.MediaFile;

public interface OnItemSelectionListener {
  void onItemSelected(MediaFile item, boolean isChecked);
}
