/*
 * Non-cancelable progress dialog for a job producing an output video, switching from a percentage
 * panel to a success or failure panel. newInstance stores the title and output MediaFile in the
 * arguments. onCreate takes the host as OnProcessingListener if it implements it, and
 * onCreateDialog inflates the layout, binds its views and buttons, shows the output name and
 * starts at 0%. Callers then push updatePercent and finally call showSuccess or showFailure. Those
 * methods use view fields that are set only in onCreateDialog, so they must not be called before
 * it. Each button sends the title back to the listener and closes the dialog.
 */
package company.brother.reversevideo.features.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import company.brother.reversevideo.R;
import company.brother.reversevideo.task.MediaFile;

import java.util.Locale;

public class ProcessingDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Arguments key for the serialized output MediaFile, read back in onCreateDialog.
     */
    private static String OUT_VIDEO_KEY = "out_video_extra";

    /**
     * Static, so it points at the newest instance created by newInstance, until that one is
     * destroyed.
     */
    private static ProcessingDialogFragment lastInstance;
    private TextView percentText;
    private TextView statusText;
    private Button cancelButton;
    private Button backgroundButton;
    private Button dismissButton;
    private Button showButton;
    private TextView outVideoText;
    private View successLayout;
    private View processingLayout;

    private Context context;
    /**
     * Kept so the dismiss button can change its cancelability.
     */
    private Dialog dialog;
    private OnProcessingListener listener;
    /**
     * Read from the arguments in onCreateDialog and passed back in each listener callback so the
     * host can tell which job the button refers to.
     */
    private String title;
    private MediaFile outVideo;

    public ProcessingDialogFragment() {
    }

    public static ProcessingDialogFragment newInstance(String title, MediaFile outVideo) {
        lastInstance = new ProcessingDialogFragment();
        Bundle args = new Bundle();
        args.putString("title_extra", title);
        args.putSerializable(OUT_VIDEO_KEY, outVideo);
        lastInstance.setArguments(args);
        lastInstance.setCancelable(false);
        return lastInstance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets go of the newest instance with it, so it does not keep its host activity.
        if (lastInstance == this) lastInstance = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getContext();
        if (context instanceof OnProcessingListener) {
            listener = ((OnProcessingListener) context);
        }
    }

    public void showSuccess() {
        // Swaps panels and leaves the success texts and buttons as the layout defines them.
        processingLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reuses the success panel for failure, replacing its status text with the failure message and
     * hiding the show button.
     */
    public void showFailure() {
        processingLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);
        statusText.setText(R.string.failure_execute_command);
        showButton.setVisibility(View.GONE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // Without an inflater the dialog is built with no custom view, and none of the view fields
        // get set.
        if (layoutInflater != null) {
            View view = layoutInflater.inflate(R.layout.processing_dialog, null, false);
            processingLayout = view.findViewById(R.id.processing_layout);
            successLayout = view.findViewById(R.id.success_layout);
            statusText = view.findViewById(R.id.status_tv);
            percentText = view.findViewById(R.id.percent_tv);
            cancelButton = view.findViewById(R.id.cancel_btn);
            backgroundButton = view.findViewById(R.id.on_background_btn);
            dismissButton = view.findViewById(R.id.dismiss_btn);
            showButton = view.findViewById(R.id.show_btn);
            outVideoText = view.findViewById(R.id.out_video_tv);

            cancelButton.setOnClickListener(ProcessingDialogFragment.this);
            backgroundButton.setOnClickListener(ProcessingDialogFragment.this);
            showButton.setOnClickListener(ProcessingDialogFragment.this);
            dismissButton.setOnClickListener(ProcessingDialogFragment.this);

            // The view is attached only when arguments exist; the output MediaFile must be
            // present, since its name is read directly.
            if (getArguments() != null) {
                title = getArguments().getString("title_extra");
                outVideo = (MediaFile) getArguments().getSerializable(OUT_VIDEO_KEY);
                alertDialogBuilder.setView(view);
                outVideoText.setText(outVideo.getName());
                updatePercent(0);
            }
        }
        // The window background is made transparent so only the inflated layout's own background
        // is visible.
        dialog = alertDialogBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    public void updatePercent(int progress) {
        // percentText is null until onCreateDialog has run, so earlier updates are dropped.
        if (percentText != null) {
            // isAdded() guards getResources(), so progress updates that arrive while the
            // fragment is not added are ignored instead of failing.
            if (isAdded()) {
                // The d_percent resource is used as a format pattern in the default locale, filled
                // with the progress value, for example 42.
                percentText.setText(String.format(Locale.getDefault(),
                        getResources().getString(R.string.d_percent),
                        progress));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                // Cancel, background and show each notify the listener with the title; all four
                // buttons then fall through to dismiss.
                listener.onCancelRequested(title);
                break;
            case R.id.on_background_btn:
                listener.onBackgroundRequested(title);
                break;
            case R.id.show_btn:
                listener.onShowRequested(title);
                break;
            case R.id.dismiss_btn:
                // Only changes cancelability; dismiss() below is what actually closes the dialog.
                dialog.setCancelable(true);
                break;
        }
        dismiss();
    }

    public interface OnProcessingListener {
        void onCancelRequested(String title);

        void onBackgroundRequested(String title);

        void onShowRequested(String title);
    }
}
