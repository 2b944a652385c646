/*
 * Hosts a HeaderFooterLayout and places a content fragment in its centre, holding on to anything
 * callers supply before the view exists. A ready listener, pending footer text and a content
 * fragment set earlier are applied in onCreateView. After that, the header, footer, pulse and tap
 * methods forward to headerLayout, which stays null until then.
 */
package com.dalrador.imerando.ui.view.components;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.imerando.R;

public class MarblesWrapperFragment extends Fragment {
    private String pendingFooterText;
    private Fragment contentFragment;
    public HeaderFooterLayout headerLayout;
    private HeaderReadyListener readyListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_marbles_wrapper, container, false);

        headerLayout = view.findViewById(R.id.wrapper_layout);
        // Called each time the view is created, before any pending footer text is applied.
        if (readyListener != null)
            readyListener.onHeaderReady(headerLayout);

        // Pending text is shown with the alternate footer text hidden, whatever hideAlternate was
        // when the text was stored.
        if (pendingFooterText != null)
            setFooterText(pendingFooterText);
        if (contentFragment != null) {
            // Adds the content fragment without animation and commits even after state is saved;
            // such a commit can be lost if the activity is restored.
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.none, R.anim.none, R.anim.none, R.anim.none)
                    .add(R.id.center, contentFragment)
                    .commitAllowingStateLoss();
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        contentFragment = null;
    }

    public void setFooterText(String text) {
        setFooterTextDeferred(text, true);
    }

    public void setFooterTextDeferred(String text, boolean hideAlternate) {
        // Before onCreateView only the text is kept, and a later call overwrites it.
        if (headerLayout != null)
            headerLayout.showFooterMainText(text, hideAlternate);
        else
            this.pendingFooterText = text;
    }

    public void startPulse() {
        headerLayout.startPulse();
    }

    public void stopPulse() {
        headerLayout.stopPulse();
    }

    public void setHeaderText(String text) {
        headerLayout.setHeaderText(text);
    }

    public void setAltFooterText(String text) {
        setAltFooterText(text, true);
    }

    public void setAltFooterText(String text, boolean hideOther) {
        headerLayout.showAltFooterText(text, hideOther);
    }

    public void showContent(Fragment content) {
        // Replaces whatever fragment sits in R.id.center, with a fade, so the view holding
        // R.id.center must already exist.
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in_enter, R.anim.fade_out_exit)
                .replace(R.id.center, content).commitAllowingStateLoss();
    }

    public void setFooterTapListener(OvalLinearLayout.TapListener listener) {
        headerLayout.setFooterTapListener(listener);
    }

    public void clearFooterTapListener() {
        headerLayout.clearFooterTapListener();
    }

    public void setContentFragment(Fragment contentFragment) {
        this.contentFragment = contentFragment;
    }

    public void setReadyListener(HeaderReadyListener listener) {
        this.readyListener = listener;
    }

    public interface HeaderReadyListener {
        void onHeaderReady(HeaderFooterLayout layout);
    }
}
