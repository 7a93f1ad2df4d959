/*
 * Writes a presenter straight into SelectVideoFragment's package-visible field, so callers must
 * share this package.
 */
package company.brother.reversevideo.features.selectvideo;

public final class SelectFragmentInjector {

    public static void bindPresenter(SelectVideoFragment fragment, SelectContract.SelectPresenterContract<SelectContract.SelectView> presenter)
    {
        fragment.presenter = presenter;
    }

}
