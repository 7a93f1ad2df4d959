/*
 * Sets ProductActivity's package-visible presenter field directly, the field @Inject otherwise
 * fills.
 */
package company.brother.reversevideo.features.product;

public final class ProductPresenterInjector {
  public static void injectPresenter(ProductActivity activity,
                                     ProductPresenter<ProductContract.View2> presenter) {
    activity.presenter = presenter;
  }
}
