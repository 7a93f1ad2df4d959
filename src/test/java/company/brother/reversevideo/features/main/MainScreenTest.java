/*
 * Drives the main screen under Robolectric. It checks that each button starts the right activity
 * with the right record_mode extra, and that a video returned from the library brings up a choice
 * dialog. It also checks how Back behaves over several launches. Every test builds the activity
 * through launch(), which also runs the main looper, so posted work has finished before anything
 * is asserted. The rate-dialog test counts on launches made earlier in the same test being
 * counted, so the order of its launch() calls matters.
 */
package company.brother.reversevideo.features.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import company.brother.reversevideo.R;
import company.brother.reversevideo.features.camera.CameraActivity;
import company.brother.reversevideo.features.camera.RecordMode;
import company.brother.reversevideo.features.customview.dialog.ChoiceDialogFragment;
import company.brother.reversevideo.features.history.HistoryActivity;
import company.brother.reversevideo.features.selectvideo.SelectActivity;
import company.brother.reversevideo.features.setting.SettingActivity;
import company.brother.reversevideo.task.MediaFile;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * setup() takes the activity through create, start and resume. Idling the main looper
     * afterwards delivers callbacks posted during startup, such as the ad result, so visibility
     * checks see the settled state.
     */
    private static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Each call pops one entry from the shadow's queue of started intents, so calls must follow
     * the order of the clicks. A null mode expects the record_mode extra to be absent, because
     * getSerializableExtra returns null for a missing key. The intent is returned so a caller can
     * send a result back for it.
     */
    private static Intent click(Activity activity, int id, Class<?> expected, RecordMode mode) {
        activity.findViewById(id).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        assertEquals(mode, next.getSerializableExtra("record_mode"));
        return next;
    }

    @Test
    public void eachButtonOpensItsScreen() {
        MainActivity activity = launch();
        // the stand-in's failed ad load has been delivered: the banner stays hidden, the screen works
        assertEquals(View.GONE, activity.findViewById(R.id.main_ads_view).getVisibility());

        click(activity, R.id.setting_btn, SettingActivity.class, null);
        click(activity, R.id.main_reverse, CameraActivity.class, RecordMode.VIDEO_REVERSE_MODE);
        click(activity, R.id.main_loop, CameraActivity.class, RecordMode.VIDEO_LOOP_MODE);
        click(activity, R.id.main_history, HistoryActivity.class, null);

        // the library is opened for a result: a picked video comes back to the fragment's 300 branch,
        // which asks for the action
        Intent library = click(activity, R.id.main_library, SelectActivity.class, null);
        // receiveResult matches the intent against the activities started for a result and calls
        // onActivityResult with that request's code, just as a real return from the picker would.
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(library, Activity.RESULT_OK,
                new Intent().putExtra("video_extra", new MediaFile("/tmp", "clip", "mp4")));
        // Running the looper commits the dialog fragment transaction, so the fragment manager
        // lists it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment choice = (DialogFragment) activity.getSupportFragmentManager().getFragments()
                .stream().filter(f -> f instanceof ChoiceDialogFragment).findFirst().orElse(null);
        // The dialog carries 400 as its target request code, which is how its answer is routed
        // back.
        assertEquals(400, choice.getTargetRequestCode());
    }

    @Test
    public void backShowsTheRateDialogOnceTheLaunchCountIsReached() {
        // launch 1: Back leaves
        MainActivity first = launch();
        // On the first launch the count is still below the threshold, so Back finishes directly
        // and no AlertDialog is created.
        first.onBackPressed();
        assertTrue(first.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // launches 2 and 3 (Config: 3 launches): Back shows the dialog, not cancelable
        launch();
        MainActivity third = launch();
        third.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(third.getString(R.string.rate_title), shadowOf(dialog).getTitle().toString());
        // Because the dialog is not cancelable, Back or an outside tap cannot dismiss it, and only
        // one of its buttons closes it.
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(third.isFinishing());

        // "later" leaves the screen open, and the next Back asks again
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(third.isFinishing());
        third.onBackPressed();
        // The latest dialog is read again because the second Back builds a new one.
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        // "no" closes the main screen
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets any work posted by the button's handler run before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(third.isFinishing());
    }
}
