/*
 * Inflates the settings layout and returns it as the fragment's view; it attaches no listeners and
 * reads nothing back from the inflated views.
 */
package com.zentaro.maginonSmartLED.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentaro.maginonSmartLED.R;

public class Fragment_Setting extends Fragment {

    private static String LOCAL_SAVE_FOLDER_PATH = "smartLED/";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View fm=inflater.inflate(R.layout.fragment_setting,null);
        getActivity();
        return fm;
    }
}
