/*
 * Same coupon parsing as its parent, but the shared result list is tagged "search" instead of
 * "normal".
 */
package app.coupon;

import callback.ErrorListener;
import callback.ResponseListener;

public class SearchCouponClient extends CouponClient {
    public SearchCouponClient(String url, ResponseListener responseListener, ErrorListener errorListener) {
        super(url, responseListener, errorListener);
        this.coupons.setType("search");
    }
}
