/*
 * Select-video screen fragment. In onCreate it is injected from its component and attaches itself
 * to the injected presenter. Once its views are set up, it finds the preview VideoView and opens
 * the picker for a single video. A successful answer is only read here; nothing is shown or passed
 * on.
 */
package company.brother.reversevideo.features.selectvideo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.VideoView;

import com.vincent.filepicker.activity.VideoPickActivity;

import javax.inject.Inject;

import company.brother.reversevideo.R;
import company.brother.reversevideo.base.BaseFragment;

public class SelectVideoFragment extends BaseFragment
        implements SelectContract.SelectView
{

    /**
     * Filled by the component's inject call, or by SelectFragmentInjector. It must be non-null by
     * the time onCreate calls attach.
     */
    @Inject
    SelectContract.SelectPresenterContract<SelectContract.SelectView> presenter;

    private VideoView videoView;

    private int mMaxSelection = 2;
    private int mMinSelection = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_select_video;
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        videoView = rootView.findViewById(R.id.preview_video);

        launchVideoPicker();
    }

    private void launchVideoPicker()
    {
        Intent intent = new Intent(context, VideoPickActivity.class);
        intent.putExtra("MaxNumber", 1);
        // Request code 512 is the only one onActivityResult acts on.
        startActivityForResult(intent, 512);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results leave at once, so only code 512 with RESULT_OK gets to read the list.
        if (Activity.RESULT_CANCELED == resultCode) {
            return;
        }
        if (requestCode == 512 && resultCode == Activity.RESULT_OK) {

            // the picked list is read but not used by this fragment
            data.getParcelableArrayListExtra("ResultPickVideo");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come before attach, because attach is called on the injected presenter.
        getComponent().inject(this);

        presenter.attach(this);
    }
}
