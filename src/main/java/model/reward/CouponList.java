/*
 * Collects coupons under a label in insertion order; getItems returns the backing list itself, so
 * changes made by callers alter this object.
 */
package model.reward;

import java.util.ArrayList;
import java.util.List;

public class CouponList {

    private String label;
    List items = new ArrayList();

    public void addItem(Coupon c)
    {
        items.add(c);
    }

    public List getItems()
    {
        return items;
    }

    public void setLabel(String _label)
    {
        label = _label;
    }

}
