/*
 * Stateless callback contract in which each method signals one outcome of loading, saving or
 * checking the profile.
 */
package com.dalrador.imerando.ui.profile;

/**
 * What ProfilePresenterImpl reports back; implemented by ProfileActivity.
 */
public interface ProfileView {
    void showProfile();

    void showCurrentProfile();

    void onProfileRefreshed();

    void onUpdateSuccess();

    void onRequireTutorial();

    void onSaveFailed();

    void onLoadFailed();

    void onInvalidGender();
}
