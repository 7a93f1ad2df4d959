package company.brother.reversevideo.features.camera;

/**
 * What a video is recorded or picked for; carried between screens as the "record_mode" extra.
 */
public enum RecordMode {
  /**
   * The tests loop over values(); every mode but VIDEO_LOOP_MODE is started from the reverse
   * button.
   */
  VIDEO_REVERSE_MODE,
  VIDEO_LOOP_MODE
}
