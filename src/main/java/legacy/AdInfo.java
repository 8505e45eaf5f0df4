/*
 * Subclass of CouponRequest that adds no fields or behaviour of its own.
 */
package legacy;

import model.reward.CouponRequest;

public class AdInfo extends CouponRequest {
}
