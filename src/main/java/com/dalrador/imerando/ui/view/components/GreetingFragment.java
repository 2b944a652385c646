/*
 * Shows a first name and an age taken from the fragment arguments. newInstance packs both into the
 * argument bundle, onCreateView inflates the layout and finds the two text views, and
 * onActivityCreated, which runs after it, fills them in.
 */
package com.dalrador.imerando.ui.view.components;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrador.imerando.R;

import java.util.Locale;

public class GreetingFragment extends Fragment {
    private TextView firstNameView;
    private TextView ageView;

    public static GreetingFragment newInstance(String firstName, int age) {
        GreetingFragment fragment = new GreetingFragment();

        Bundle args = new Bundle();
        args.putString("first_name", firstName);
        args.putInt("age", age);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_greeting, container, false);

        firstNameView = view.findViewById(R.id.first_name_textview);
        ageView = view.findViewById(R.id.age_textview);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without arguments both views keep whatever text the layout gives them.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String firstName = bundle.getString("first_name", "Unknown");
            // -1 marks a missing age, so newInstance(name, -1) looks the same as a bundle with no
            // age.
            int age = bundle.getInt("age", -1);
            firstNameView.setText(firstName);

            if (age == -1) {
                // getView may be null here, so the label lookup is guarded; only the label is
                // hidden, while ageView is left as laid out.
                View view = getView();
                if (view != null) {
                    TextView labelTextView = view.findViewById(R.id.age_label_textview);
                    labelTextView.setVisibility(View.GONE);
                }
            } else {
                ageView.setText(String.format(Locale.getDefault(),"%d", age));
            }
        }
    }
}
