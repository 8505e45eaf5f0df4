/*
 * Shows a first fragment in the activity's container and queues more fragments to show after it,
 * one per post call. The queue, the queued argument maps, the shared arguments and the run flag
 * are static, so every instance and the static methods share them. The order of calls is
 * setCallFragment, then optionally setArguments and appendAutoCallFragment, then startFragment or
 * startFragment2. After that, hasNext is true while fragments remain, and each post starts the
 * next one.
 */
package jp.teldera.app_barcodereader.model.basic;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.FragmentActivity;
import jp.teldera.app_barcodereader.fragment.BaseFragment;

public class IconitStackFragment {
    static ArrayList<BaseFragment> stack = new ArrayList<>();
    static ArrayList<HashMap<String,Object>> nextArray = new ArrayList<>();
    static Bundle m_bundle ;
    private FragmentActivity activity;
    private Fragment callFragment ;
    static boolean runMode = false ;
    public IconitStackFragment(FragmentActivity activity) {
        this.activity = activity ;
    }
    /**
     * Resets the queue, the queued argument maps and the arguments.
     */
    public void setCallFragment(BaseFragment f) {
        this.callFragment = f ;
        stack.clear();
        nextArray.clear();
        m_bundle = null ;
        runMode = false ;
    }
    public void setArguments(Bundle bundle) {
        m_bundle = bundle ;
    }
    public void appendAutoCallFragment(BaseFragment f) {
        stack.add(f);
    }
    /**
     * A null map adds a null entry, so later maps stay paired with their own fragments.
     */
    public void appendAutoCallFragment(BaseFragment f,HashMap<String,Object> next) {
        stack.add(f);
        nextArray.add(next);
    }
    public static boolean hasNext(){
        return stack.size() != 0 && runMode;
    }
    /**
     * Maps are taken from the front of nextArray separately from the fragments, so they stay
     * paired only when each fragment was added with a map or a null entry. A non-null map becomes
     * the fragment's arguments, with each value cast to Serializable, and it clears the shared
     * bundle for every later fragment. With a null entry or no map, the shared bundle is applied
     * if it is set.
     */
    public static void post(FragmentActivity activity) {
        if(stack.size() != 0) {
            Fragment fragment = stack.get(0);
            stack.remove(0);
            if(nextArray.size() > 0 && nextArray.get(0) == null) {
                nextArray.remove(0);
            } else if(nextArray.size() > 0) {
                m_bundle = null ;
                HashMap<String,Object> map = nextArray.get(0);
                Bundle bundle = new Bundle();
                for(String key:map.keySet()) {
                    bundle.putSerializable(key, (Serializable)map.get(key));
                }
                nextArray.remove(0);
                fragment.setArguments(bundle);
            }
            startFragment(activity,fragment);
        }
    }

    public void startFragment() {
        startFragment(activity,callFragment);
        runMode = true ;
    }
    public void startFragment2() {
        startFragment2(activity,callFragment);
        runMode = true ;
    }

    /**
     * Adds the transaction to the back stack, so Back returns to the previous fragment;
     * startFragment2 skips this step.
     */
    protected static void startFragment(FragmentActivity activity,Fragment fragment) {
        FragmentTransaction ft = activity.getSupportFragmentManager()
                .beginTransaction();
        if(m_bundle != null) {
            fragment.setArguments(m_bundle);
        }
        ft.replace(R.id.container, fragment,"test");
        ft.addToBackStack(null);
        ft.commit();
    }

    protected static void startFragment2(FragmentActivity activity,Fragment fragment) {
        FragmentTransaction ft = activity.getSupportFragmentManager()
                .beginTransaction();
        if(m_bundle != null) {
            fragment.setArguments(m_bundle);
        }
        ft.replace(R.id.container, fragment);
        ft.commit();
    }
}
