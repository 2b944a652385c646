/*
 * Screen operations the login presenter drives: dialogs, hiding progress and navigation.
 */
package com.dalrador.imerando.ui.login;

public interface LoginView {
    void showLoginError(String error);

    void hideProgress();

    void showError(String error);

    void openProfile();

    void openSuggestions();
}
