/*
 * Shows a single-choice list in an AlertDialog and reports the tapped row's index. newInstance
 * packs the preselected index, a copy of the items and the title resource id into the arguments.
 * onCreate reads them back and builds the adapter with the context saved in onAttach, which the
 * framework calls first, and onCreateDialog hands that adapter to the builder. A tap sends the
 * index under "data_extra" to the target fragment's onActivityResult, or else to a host
 * implementing OnChoiceListener, and then dismisses the dialog.
 */
package company.brother.reversevideo.features.customview.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

public class ChoiceDialogFragment extends DialogFragment {

    private List<String> items;
    private ArrayAdapter adapter;
    private int selectedIndex = -1;

    private Context context;
    private int titleResId;
    private OnChoiceListener listener;

    public ChoiceDialogFragment() {
    }

    public static ChoiceDialogFragment newInstance(int selected, List<String> items, int titleResId) {
        ChoiceDialogFragment dialogFragment = new ChoiceDialogFragment();
        Bundle args = new Bundle();
        args.putInt("data_extra", selected);

        // putStringArrayList needs an ArrayList, so any List implementation is copied into one of
        // the same size.
        ArrayList<String> sItems = new ArrayList<>(items.size());
        sItems.addAll(items);
        args.putStringArrayList("list_data_extra", sItems);

        args.putInt("title_extra", titleResId);
        dialogFragment.setArguments(args);
        // Only used until onCreate reloads items from the arguments, which survive recreation.
        dialogFragment.items = items;
        return dialogFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof OnChoiceListener) {
            listener = ((OnChoiceListener) context);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items = getArguments().getStringArrayList("list_data_extra");
        titleResId = getArguments().getInt("title_extra");
        // newInstance always writes this key, so the default of 0 applies only to arguments built
        // some other way.
        selectedIndex = getArguments().getInt("data_extra", 0);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, items);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // The checked row is the stored index; an AlertDialog checks no row for -1, so passing -1
        // to newInstance opens the list with nothing preselected.
        alertDialogBuilder.setSingleChoiceItems(adapter, selectedIndex, (dialog, which) -> onItemSelected(dialog, which));
        alertDialogBuilder.setTitle(titleResId);
        return alertDialogBuilder.create();
    }

    private void onItemSelected(DialogInterface dialog, int which) {
        Intent data = new Intent();
        data.putExtra("data_extra", which);
        // A result sent to the target fragment takes precedence; the OnChoiceListener is used only
        // when there is none and the listener is present, otherwise the choice goes nowhere.
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(),
                    Activity.RESULT_OK,
                    data);
        } else if (listener != null) {
            listener.onChoiceSelected(which);
        }
        dialog.dismiss();
    }
}
