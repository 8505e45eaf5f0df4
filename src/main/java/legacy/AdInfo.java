package legacy;

import request.CouponRequest;

/**
 * Adds nothing to CouponRequest; it only supplies this name.
 */
public class AdInfo extends CouponRequest {
}
