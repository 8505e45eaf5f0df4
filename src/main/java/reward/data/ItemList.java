/*
 * Holds a raw list that stays null until setItems is called.
 */
package reward.data;

import java.util.List;

public class ItemList {

    private List items;

    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        this.items = items;
    }
}
