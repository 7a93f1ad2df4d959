/*
 * A dialog that lets the user pick a video capacity with a seek bar, in steps of 10 between the
 * video_capacity_min and video_cap_max integer resources. newInstance stores the starting value in
 * the arguments, and onCreate reads it into capacity. onCreateDialog then inflates the layout and
 * wires up the bar. A bar position maps to minCapacity + progress * 10, and only the user's own
 * drags change capacity. OK sends capacity to the target fragment's onActivityResult, and Cancel
 * just dismisses.
 */
package company.brother.reversevideo.features.setting.customview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.DialogFragment;

import java.util.Locale;

import company.brother.reversevideo.R;

public class VideoCapacityDialogFragment extends DialogFragment {
    private static final String TAG = "Brother.Company." + VideoCapacityDialogFragment.class.getSimpleName();

    /**
     * The value currently picked, which is the value sent back on OK.
     */
    private int capacity = 0;
    private TextView valueView;
    private AppCompatSeekBar seekBar;
    /**
     * The lower bound, loaded in updateMax. It is the offset for converting between capacity and
     * bar progress.
     */
    private int minCapacity;

    @SuppressLint("ValidFragment")

    public VideoCapacityDialogFragment() {
    }

    /**
     * Sets the bar's range so each step is 10 units. For example, min 100 and max 500 give a max
     * progress of (500 - 100) / 10 = 40. This must run before updateProgress, because minCapacity
     * is only loaded here.
     */
    private void updateMax() {
        int maxCapacity = getResources().getInteger(R.integer.video_cap_max);
        minCapacity = getResources().getInteger(R.integer.video_capacity_min);
        int max = (maxCapacity - minCapacity) / 10;
        seekBar.setMax(max);

        updateProgress(capacity);
    }

    /**
     * The listener is attached before updateMax sets the starting progress.
     */
    private void initViews(View view) {
        seekBar = view.findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                // Ignores programmatic changes such as the setProgress in updateProgress, so the
                // starting capacity is not snapped to a step.
                if (fromUser) {
                    setCapacity(i);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        valueView = view.findViewById(R.id.value);
        updateMax();
    }

    /**
     * The starting value goes into the arguments under value_extra, where onCreate reads it back.
     */
    public static VideoCapacityDialogFragment newInstance(int value) {
        VideoCapacityDialogFragment dialog = new VideoCapacityDialogFragment();

        Bundle args = new Bundle(1);
        args.putInt("value_extra", value);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Integer division floors the offset, so value 105 with min 100 gives progress 0. The label
     * shows the capacity field rather than the value argument.
     */
    private void updateProgress(int value) {
        seekBar.setProgress((value - minCapacity) / 10);
        valueView.setText(String.format(Locale.getDefault(), getString(R.string.record_quality_value), capacity));
    }

    /**
     * Turns bar progress back into a capacity and refreshes the label. For example, progress 3
     * with min 100 gives 130.
     */
    private void setCapacity(int percent) {
        capacity = minCapacity + percent * 10;
        valueView.setText(String.format(Locale.getDefault(), getString(R.string.record_quality_value), capacity));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by newInstance. The value is reread on every creation, so a
        // recreated dialog starts from the original value rather than the user's last drag.
        capacity = getArguments().getInt("value_extra");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(R.string.setting_record_capacity_title)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent();
                                intent.putExtra("video_cap_result", capacity);
                                // The chosen capacity goes back to the target fragment under
                                // "video_cap_result". This needs a target fragment to be set, or
                                // getTargetFragment() has nothing to call.
                                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                                dismiss();
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismiss();
                            }
                        });
        // The view is inflated with no parent because the dialog hosts it. initViews wires the bar
        // and label before the view is handed to the builder.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.pref_video_progress_dialog, null);
        initViews(view);
        builder.setView(view);
        return builder.create();
    }
}
