package company.brother.reversevideo.base;

/**
 * Marker for the views that presenters drive; each screen's contract adds its own methods.
 */
public interface BaseView {
}
