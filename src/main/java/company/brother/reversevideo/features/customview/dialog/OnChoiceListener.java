/*
 * Callback through which ChoiceDialogFragment hands a host activity the tapped row's index.
 */
package company.brother.reversevideo.features.customview.dialog;

public interface OnChoiceListener {
    void onChoiceSelected(int selectedIndex);
}
