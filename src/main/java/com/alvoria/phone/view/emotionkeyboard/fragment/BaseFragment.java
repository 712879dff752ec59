/*
 * Base fragment that copies its argument bundle into args during onCreate; createFragment builds a
 * fragment from a class through its no-argument constructor and attaches the given bundle.
 */
package com.alvoria.phone.view.emotionkeyboard.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    /**
     * Filled in onCreate, so subclasses can read it only from onCreate onward.
     */
    protected Bundle args;

    public BaseFragment() {

    }


    public static <T extends Fragment> T createFragment(Class clazz, Bundle args) {
        Fragment tFragment = null;
        try {
            tFragment = (Fragment) clazz.newInstance();
        } catch (Fragment.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        }
        tFragment.setArguments(args);
        return (T) tFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        args = getArguments();
    }

}
