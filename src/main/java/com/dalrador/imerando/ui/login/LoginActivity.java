/*
 * Runs the login screen. Taps on the login image or text start a Facebook login through the
 * interactor, and the terms link opens a browser. The loginAllowed flag blocks repeat taps until
 * onActivityResult or a login error sets it back to true. As the LoginView, it takes presenter
 * calls that hide progress, show dialogs, or replace this screen with the profile or suggestions
 * screen. An incoming "reason" extra picks a message that explains why the user was redirected
 * here.
 */
package com.dalrador.imerando.ui.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrador.imerando.ImerandoApp;
import com.dalrador.imerando.R;
import com.dalrador.imerando.ui.profile.ProfileActivity;
import com.dalrador.imerando.ui.suggestions.SuggestionsActivity;
import com.dalrador.imerando.ui.view.ProgressActivity;

public class LoginActivity extends ProgressActivity implements LoginView {

    /**
     * Must be non-null before the first tap or activity result, since both dereference it without
     * a check.
     */
    public LoginInteractor interactor;
    private ImerandoApp app = ImerandoApp.instance;
    /**
     * Starts true. A tap sets it false, and only showLoginError and onActivityResult set it true
     * again.
     */
    private boolean loginAllowed = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        app.presenterFactory.bind(this);

        ImageView loginImage = findViewById(R.id.login_image_view);
        TextView loginText = findViewById(R.id.login_text_view);
        TextView termsText = findViewById(R.id.terms_of_service);

        // One listener serves both the image and the text, so the single flag covers taps on
        // either of them.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (loginAllowed) {
                    // Cleared before the interactor call, so a second tap while the Facebook flow
                    // is open does nothing.
                    loginAllowed = false;
                    showProgress();
                    interactor.logIn(LoginActivity.this);
                }
            }
        };

        loginText.setOnClickListener(listener);
        loginImage.setOnClickListener(listener);
        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.lumora.example/terms/"));
                startActivity(browserIntent);
            }
        });

        // Show the reason why the user was sent back to the login screen
        Intent intent = getIntent();
        // When hasExtra is true, getExtras() is non-null, so the next line cannot fail on missing
        // extras.
        if (intent.hasExtra("reason")) {
            // Values outside 1 to 4, including the fallback used when the extra holds no int,
            // match no case and show no dialog.
            int reason = intent.getExtras().getInt("reason", -1994);
            switch (reason) {
                case 1:
                    showDialog(getString(R.string.redirect_gender_validation));
                    break;

                case 2:
                    showDialog(getString(R.string.redirect_fb_app_permissions_changed));
                    break;

                case 3:
                    showDialog(getString(R.string.redirect_new_version));
                    break;

                case 4:
                    showDialog(getString(R.string.redirect_unauthorized));
                    break;
            }
        }
    }

    /**
     * The dialog is not cancelable, so only the OK button closes it. The OK handler adds nothing
     * beyond that default dismissal.
     */
    private void showDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setMessage(message)
                .setTitle("Sorry")
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void showLoginError(final String message) {
        // Sets the flag back so the user can tap to log in again after the failure dialog. The
        // passed message is not shown.
        loginAllowed = true;

        showDialog("We could not log you in. Please try again!");
    }

    @Override
    public void hideProgress() {
        super.hideProgress();
    }

    @Override
    public void showError(final String message) {
        showDialog(message);
    }

    @Override
    public void openProfile() {
        Intent intent = new Intent(LoginActivity.this, ProfileActivity.class);
        intent.putExtra("mode", 0);
        startActivity(intent);
        // Finishing removes the login screen from the back stack, so Back from the next screen
        // does not return here.
        finish();
    }

    @Override
    public void openSuggestions() {
        startActivity(new Intent(LoginActivity.this, SuggestionsActivity.class));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Allow another login attempt once the Facebook flow has returned
        loginAllowed = true;
        // The interactor passes this to the Facebook CallbackManager, which fires the login
        // callback registered in LoginInteractorImpl.
        interactor.onActivityResult(requestCode, resultCode, data);
    }
}
