/*
 * Confirmation dialog with a cancel view and a confirm view, each calling the matching
 * OnDeleteListener method and then dismissing. onAttach resolves the listener from the target
 * fragment if one is set, otherwise from the host context, and throws if that one does not
 * implement the interface. onDetach clears it again. The window gravity comes from the arguments
 * and is applied in onViewCreated, once the dialog window exists.
 */
package company.brother.reversevideo.features.customview.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import company.brother.reversevideo.R;

public class DeleteDialogFragment extends DialogFragment implements View.OnClickListener {
    private OnDeleteListener listener;

    public DeleteDialogFragment() {}

    public static DeleteDialogFragment newInstance(int gravity) {
        DeleteDialogFragment fragment = new DeleteDialogFragment();
        Bundle args = new Bundle();
        args.putInt("gravity_key", gravity);
        fragment.setArguments(args);
        // Not cancelable, so back presses and outside touches do not close it; only the two views
        // do.
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_delete_dialog, container, false);

        View cancelView = v.findViewById(R.id.delete_cancel);
        View confirmView = v.findViewById(R.id.delete_confirm);

        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener from the target fragment takes precedence over the host context; whichever one
        // applies must implement OnDeleteListener or attaching fails.
        if (getTargetFragment() != null) {
            if (getTargetFragment() instanceof OnDeleteListener) {
                listener = (OnDeleteListener) getTargetFragment();
            } else {
                throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
            }
        } else {
            if (context instanceof OnDeleteListener) {
                listener = (OnDeleteListener) context;
            } else {
                throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Used only when there are no arguments; with arguments, a missing key reads as 0 rather
        // than BOTTOM.
        int gravity = Gravity.BOTTOM;
        Bundle bundle = getArguments();
        if (bundle != null) {
            gravity = bundle.getInt("gravity_key");
        }

        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setGravity(gravity);
            // Transparent, so only the inflated layout's own background is drawn around the
            // content.
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference so the detached fragment does not keep its host or target.
        listener = null;
    }

    @Override
    public void onClick(View v) {
        // Only the two views registered in onCreateView reach this method, and either path ends in
        // dismiss.
        switch (v.getId()) {
            case R.id.delete_cancel:
                listener.onDeleteCancelled();
                break;
            case R.id.delete_confirm:
                listener.onDeleteConfirmed();
                break;
        }
        dismiss();
    }

    public interface OnDeleteListener {
        void onDeleteConfirmed();

        void onDeleteCancelled();
    }
}
