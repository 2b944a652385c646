/*
 * Shows a fixed layout with no data or callbacks; it only inflates fragment_no_suggestions without
 * attaching it to the container.
 */
package com.dalrador.imerando.ui.view.components;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.imerando.R;

public class NoSuggestionsFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_no_suggestions, container, false);
    }
}
