/*
 * Describes an activity to launch: its class, a delay value and an optional key-value map.
 * Instances are Serializable so they can be passed along whole, which also requires every value
 * stored in the map to be serializable.
 */
package jp.teldera.app_barcodereader.model.basic;

import java.io.Serializable;
import java.util.HashMap;

public class ActivityInformation implements Serializable{
    private static final long serialVersionUID = -5151461346912017547L;
    private HashMap<String,Object> bundle = null;
    private int delay = 0;
    private Class<?> className = null;
    public ActivityInformation(Class<?> class1) {
        this(class1,0);
    }
    public ActivityInformation(Class<?> class1, int delay_time) {
        className = class1;
        setDelay(delay_time);
    }
    public void setDelay(int delay_time) {
        delay = delay_time;
    }
    public int getDelay() {
        return delay;
    }
    public Class<?> getActivity() {
        return className;
    }
    public boolean hasMap() {
        return bundle != null;
    }
    /**
     * Creates the map on first call, so hasMap stays false until some caller asks for the map.
     */
    public HashMap<String,Object> getMap() {
        if(bundle == null) {
            bundle = new HashMap<String,Object>();
        }
        return bundle;
    }
}
