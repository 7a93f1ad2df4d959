/*
 * Rename dialog with a text field prefilled from the "content" argument, a cancel view and a
 * confirm view. onAttach takes the listener only from the target fragment, so the caller must set
 * one that implements OnRenameListener. onViewCreated focuses the field and asks for the soft
 * keyboard. Confirm passes the field's text to the listener, cancel reports cancellation, and both
 * then dismiss.
 */
package company.brother.reversevideo.features.customview.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import company.brother.reversevideo.R;

public class RenameDialogFragment extends DialogFragment implements View.OnClickListener {

    private EditText editText;
    private OnRenameListener listener;

    public RenameDialogFragment() {
    }

    public static RenameDialogFragment newInstance(String content) {
        RenameDialogFragment fragment = new RenameDialogFragment();
        // Not cancelable, so the dialog closes only through its two buttons.
        fragment.setCancelable(false);
        Bundle args = new Bundle();
        args.putString("content", content);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_edit_text_dialog, container, false);

        View cancelView = v.findViewById(R.id.cancel);
        View confirmView = v.findViewById(R.id.confirm);
        editText = v.findViewById(R.id.content);

        // The field is filled when the view is created, so each view creation resets it to the
        // argument value.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String content = bundle.getString("content");
            editText.setText(content);
        }

        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Unlike DeleteDialogFragment, there is no fallback to the context: the listener must come
        // from getTargetFragment(), otherwise attaching throws.
        if (getTargetFragment() instanceof OnRenameListener) {
            listener = (OnRenameListener) getTargetFragment();
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Focus together with SOFT_INPUT_STATE_VISIBLE below makes the keyboard open on the text
        // field.
        editText.requestFocus();
        getDialog().setTitle(getString(R.string.rename));
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference so the detached fragment does not keep the target fragment.
        listener = null;
    }

    @Override
    public void onClick(View v) {
        String editedText;
        switch (v.getId()) {
            case R.id.cancel:
                listener.onRenameCancelled();
                break;
            case R.id.confirm:
                // The text is passed on as typed, with no trimming or emptiness check; an empty
                // field yields "".
                editedText = editText.getText().toString();
                listener.onRenameConfirmed(editedText);
                break;
        }
        dismiss();
    }

    public interface OnRenameListener {
        void onRenameCancelled();

        void onRenameConfirmed(String newName);
    }
}
