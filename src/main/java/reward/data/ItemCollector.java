/*
 * Collects strings in a raw list; getItems returns the live list, not a copy.
 */
package reward.data;

import java.util.ArrayList;
import java.util.List;

public class ItemCollector {
    private final List items = new ArrayList();

    public void addItem(String item) {
        items.add(item);
    }

    public List getItems() {
        return items;
    }
}
