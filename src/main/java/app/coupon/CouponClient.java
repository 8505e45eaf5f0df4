/*
 * Parses a coupon reply into a CouponList tagged "normal", a tag that subclasses replace. Each
 * item becomes a Coupon with every non-null field copied, its timestamps parsed and a discounted
 * price derived. Results accumulate in one list owned by the client, and that list is what every
 * call returns, even after an error.
 */
package app.coupon;

import android.util.Log;

import model.Coupon;
import model.CouponList;
import callback.ErrorListener;
import callback.ResponseListener;
import app.http.AdHttpClient;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponClient extends AdHttpClient {
    /**
     * There is one list per client instance. parseResponse appends to it and never clears it, so a
     * second call adds to the first call's coupons.
     */
    protected final CouponList coupons = new CouponList();

    public CouponClient(String url, ResponseListener responseListener, ErrorListener errorListener) {
        super(url, responseListener, errorListener);
        this.coupons.setType("normal");
    }

    @Override
    public Object parseResponse(JSONObject response) {
        try {
            // A missing or null status, or any value other than exactly "ok", returns the list
            // untouched.
            if (!response.isNull("status") && response.getString("status").equals("ok")) {
                if (!response.isNull("items")) {
                    JSONArray items = response.getJSONArray("items");
                    // The pattern has milliseconds and no zone. Text without the ".SSS" part fails
                    // to parse, and parsed times use the device's default time zone.
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        Coupon coupon = new Coupon();
                        if (!item.isNull("item_id")) {
                            coupon.setItemId(item.getString("item_id"));
                        }
                        if (!item.isNull("item_name")) {
                            coupon.setItemName(item.getString("item_name"));
                        }
                        if (!item.isNull("item_price")) {
                            coupon.setItemPrice(item.getInt("item_price"));
                        }
                        if (!item.isNull("item_image_url")) {
                            coupon.setImageUrl(item.getString("item_image_url"));
                        }
                        if (!item.isNull("redirect_url")) {
                            coupon.setRedirectUrl(item.getString("redirect_url"));
                        }
                        if (!item.isNull("discount_type")) {
                            coupon.setDiscountType(item.getInt("discount_type"));
                        }
                        if (!item.isNull("discount_amount")) {
                            coupon.setDiscountAmount(item.getInt("discount_amount"));
                        }
                        if (!item.isNull("shop_id")) {
                            coupon.setShopId(item.getString("shop_id"));
                        }
                        if (!item.isNull("shop_mng_id")) {
                            coupon.setShopMngId(item.getString("shop_mng_id"));
                        }
                        if (!item.isNull("shop_name")) {
                            coupon.setShopName(item.getString("shop_name"));
                        }
                        if (!item.isNull("start_time")) {
                            // A bad date stops the loop. Coupons added before this item stay in
                            // the list, while this item and the rest are dropped.
                            coupon.setStartTime(dateFormat.parse(item.getString("start_time")));
                        }
                        if (!item.isNull("end_time")) {
                            coupon.setEndTime(dateFormat.parse(item.getString("end_time")));
                        }
                        if (!item.isNull("sc_clid")) {
                            coupon.setScClid(item.getString("sc_clid"));
                        }
                        // This is plain subtraction regardless of discount_type: a price of 1000
                        // and an amount of 200 give 800.
                        coupon.setDiscountedPrice(coupon.getItemPrice() - coupon.getDiscountAmount());
                        this.coupons.add(coupon);
                    }
                }
            }
        } catch (JSONException e) {
            Log.w("AdSDKCouponClient", "Coupon response format is wrong");
        } catch (ParseException e2) {
            Log.w("AdSDKCouponClient", "Coupon date format is wrong");
        } catch (IllegalArgumentException e3) {
            Log.w("AdSDKCouponClient", "Dateformat is wrong");
        }
        // Returned on every path, so callers get a possibly empty or partial list rather than an
        // error.
        return this.coupons;
    }
}
