/*
 * Receives a plain tap on a video row, which the fragment opens.
 */
package company.brother.reversevideo.features.history;

import company.brother.reversevideo.task.MediaFile;

public interface OnItemClickListener {
  void onItemClick(MediaFile item);
}
