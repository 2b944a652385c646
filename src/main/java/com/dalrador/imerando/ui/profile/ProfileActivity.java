/*
 * Lets the user pick profile photos, a gender of interest and an age range, then saves them
 * through the presenter. Setup mode registers a new profile and edit mode updates an existing one.
 * After binding, onCreate reads the mode and calls initialLoad. The presenter answers through the
 * ProfileView callbacks: showProfile, then showCurrentProfile in edit mode, and later
 * onUpdateSuccess, onRequireTutorial or one of the failure callbacks. The marbles list and
 * profileDraft hold the selections between these callbacks. The lock view blocks touches while a
 * request is running.
 */
package com.dalrador.imerando.ui.profile;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.appyvet.materialrangebar.RangeBar;
import com.dalrador.imerando.ImerandoApp;
import com.dalrador.imerando.R;
import com.dalrador.imerando.api.model.request.ProfileRequest;
import com.dalrador.imerando.auth.NameValue;
import com.dalrador.imerando.ui.model.Suggestion;
import com.dalrador.imerando.ui.suggestions.SuggestionsActivity;
import com.dalrador.imerando.ui.tutorial.TutorialActivity;
import com.dalrador.imerando.ui.view.SwipeActivity;
import com.dalrador.imerando.ui.view.components.GreetingFragment;
import com.dalrador.imerando.ui.view.components.MarbleListProvider;
import com.dalrador.imerando.ui.view.components.SelectableMarbleFragment;
import com.dalrador.imerando.utils.PersonUtils;
import com.dalrador.imerando.utils.session.FacebookProfile;
import com.dalrador.imerando.utils.session.UserProfile;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Edit profile activity.
 * <p> Allow users to select profile pictures and perform other circumstantial operations
 * according to the current mode.
 * Mode is read from the "mode" intent extra and passed to the presenter
 * (see {@link ProfilePresenter#setMode(int)}).</p>
 */
public class ProfileActivity extends SwipeActivity implements
        ProfileView,
        MarbleListProvider {

    /**
     * The "mode" extra uses these values; the presenter compares against the same literal 0 for
     * setup.
     */
    private static final int SETUP_MODE = 0;
    /**
     * The done, retry and back handlers only test for this value, so any mode other than 1 takes
     * the setup path there.
     */
    private static final int EDIT_MODE = 1;

    /**
     * This shared app object supplies the presenter factory, the profile store and the API client
     * used across this screen.
     */
    ImerandoApp app = ImerandoApp.instance;

    /**
     * It is read immediately after presenterFactory.bind(this), so that call must leave it set
     * before readIntentMode runs.
     */
    public ProfilePresenter presenter;

    /**
     * Taken from the intent in readIntentMode, and 0 when there is no extra.
     */
    private int mode;
    /**
     * Full-screen overlay whose touch listener consumes every event, so the views beneath it
     * ignore input while it is visible.
     */
    private View lockView;
    private FrameLayout greetingsContainer;
    private ImageView refreshImageView;
    /**
     * Kept in a field only so onDestroy can cancel the most recent countdown.
     */
    private CountDownTimer refreshTimer;

    /**
     * One Suggestion per loaded photo, whose selected and accepted flags are turned into the draft
     * on Done. It is null until refreshMarbles first runs.
     */
    private List<Suggestion> marbles;

    private RangeBar ageRangeBar;
    private TextView rangeTextView;
    private SegmentedGroup genderPicker;
    /**
     * The gender listener reads this button. It is assigned later in onCreate, before showProfile
     * or the user can change the checked button.
     */
    private RadioButton maleButton;

    /**
     * Null until showProfile creates it, which is why the range and gender listeners check for
     * null before writing.
     */
    private UserProfile.Builder profileDraft;

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        // Binding has to come before readIntentMode, because that method calls presenter.setMode.
        app.presenterFactory.bind(this);

        // Cache views
        lockView = findViewById(R.id.lock_view);
        // Has to be found before readIntentMode, which hides it in edit mode.
        greetingsContainer = findViewById(R.id.greetings_container);
        ageRangeBar = findViewById(R.id.age_range_seekbar);
        rangeTextView = findViewById(R.id.range_text_view);
        genderPicker = findViewById(R.id.gender_picker);

        // Read Intent
        readIntentMode();

       /*
        * Block touch events for the views under the lock view.
        */
        lockView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so nothing below the lock view receives it.
                return true;
            }
        });

        refreshImageView = findViewById(R.id.refresh_image_view);
        refreshImageView.setColorFilter(Color.WHITE);
        refreshImageView.bringToFront();
        refreshImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timestamp is stored before the reload, so a recreated activity can work out
                // how much of the one-minute wait is left.
                app.profileStore.setFacebookRefreshTimestamp(System.currentTimeMillis());
                showLock();
                showProgress();

                presenter.refreshProfile();

                refreshImageView.setVisibility(View.GONE);
                // The button stays hidden until this countdown finishes and shows it again.
                createRefreshCountdown(60000).start();

            }
        });

        // For example, a refresh 45000 ms ago gives a difference of 45000, so the countdown runs
        // for the remaining 15000 ms.
        long difference = System.currentTimeMillis() - app.profileStore.getFacebookRefreshTimestamp();
        if (difference >= 60000) {
            refreshImageView.setVisibility(View.VISIBLE);
        } else {
            refreshImageView.setVisibility(View.GONE);
            // Wait only for the rest of the minute since the last refresh
            createRefreshCountdown(60000 - difference).start();
        }

        // Age range bar listener
        ageRangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar,
                                              int leftPinIndex,
                                              int rightPinIndex,
                                              String leftPinValue,
                                              String rightPinValue) {
                // Out-of-range pins are moved back rather than accepted. For example, left "16"
                // and right "30" become pins 18 and 30. Only the final branch updates the text and
                // the draft.
                if (Integer.parseInt(leftPinValue) < 18) {
                    ageRangeBar.setRangePinsByValue(18, Integer.parseInt(rightPinValue));
                } else if (Integer.parseInt(rightPinValue) > 99) {
                    ageRangeBar.setRangePinsByValue(Integer.parseInt(leftPinValue), 99);
                } else {
                    rangeTextView.setText(String.format("Age range (%s-%s)",
                            leftPinValue,
                            rightPinValue));

                    // Before a draft exists, only the label changes, and createDraftFromProfile
                    // reads the pin values later instead.
                    if (profileDraft != null) {
                        profileDraft.withFilterMinAge(Integer.parseInt(leftPinValue));
                        profileDraft.withFilterMaxAge(Integer.parseInt(rightPinValue));
                    }
                }
            }
        });

        // Shows the bar's initial pins before any listener call.
        rangeTextView.setText(String.format("Age range (%s-%s)",
                ageRangeBar.getLeftPinValue(),
                ageRangeBar.getRightPinValue()));

        // Gender listener
        genderPicker.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (profileDraft != null) {
                    // Any checked button other than the male one counts as "female".
                    String interestedIn = maleButton.isChecked() ? "male" : "female";
                    profileDraft.withFilterInterestedIn(interestedIn);
                }
            }
        });

        maleButton = findViewById(R.id.male_button);

        // Buttons
        TextView cancelTextView = findViewById(R.id.cancel_text_view);
        TextView doneTextView = findViewById(R.id.done_text_view);

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel behaves like the back key, so edit mode goes to suggestions.
                onBackPressed();
            }
        });

        doneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Apply selections to profile draft
                applySelections();

                // Validate form
                if (validateForm()) {
                    // Progress is shown only after validation passes; a failed check shows a toast
                    // instead.
                    showProgress();
                    // Edit mode sends the draft through editProfile; setup mode registers it
                    // through registerProfile.
                    if (mode == EDIT_MODE) {
                        // The draft is built again here so it includes the default photo that
                        // validateForm may have just set.
                        presenter.editProfile(profileDraft.build());
                    } else {
                        presenter.registerProfile(profileDraft.build());
                    }
                }
            }

            /**
             * Validates the contents of the form.
             *
             * @return <i>true</i> if the form contents satisfy the defined validation rules
             */
            private boolean validateForm() {
                // A snapshot, used only for the checks; the fallback default photo is written to
                // the builder itself.
                UserProfile draft = profileDraft.build();

                if (draft.getPhotoIds().isEmpty()) {
                    showToast("Please select a few profile pictures by tapping on them");

                    return false;
                }

                if (draft.getDefaultPhoto() == null || draft.getDefaultPhoto().isEmpty()) {
                    // With no default, the first selected photo is used. For example, photo ids
                    // [P2, P5] with no default make P2 the default.
                    profileDraft.withDefaultPhoto(draft.getPhotoIds().get(0));
                }

                return true;
            }

            /**
             * Apply selections to profile draft.
             */
            private void applySelections() {
                // Cleared first so that pressing Done again does not add the same ids twice.
                profileDraft.clearPhotoIds();

                for (Suggestion suggestion : marbles) {
                    if (suggestion.accepted) {
                        // If more than one marble is accepted, the last one in list order becomes
                        // the default.
                        profileDraft.withDefaultPhoto(suggestion.photoId);
                    }
                    // Selected marbles are the ones added as profile photos.
                    if (suggestion.selected) {
                        profileDraft.addPhotoId(suggestion.photoId);
                    }
                }
            }
        });

        // Disable interaction and display loading
        initialLoad();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending onFinish from touching the views of a destroyed activity.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }

    /**
     * Each call replaces refreshTimer, so only the newest timer is cancelled in onDestroy. onTick
     * is empty because only onFinish matters: it shows the refresh button again.
     */
    private CountDownTimer createRefreshCountdown(long millis) {
        refreshTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                refreshImageView.setVisibility(View.VISIBLE);
            }
        };

        return refreshTimer;
    }

    @Override
    public void showProfile() {
        /*
         * A profile is available.
         * In EDIT_MODE the draft is restored from the stored profile and the saved
         * details are fetched; otherwise the draft is built from the loaded profile
         * and the greetings and pictures are shown.
         */
        refreshMarbles();

        // Edit mode shows nothing yet. Lock and progress stay until fetchDetails reaches
        // showCurrentProfile.
        if (mode == EDIT_MODE) {
            createDraftFromPrefs();
            presenter.fetchDetails();
        } else {
            createDraftFromProfile();
            // Setup defaults the interest to the opposite of the profile's gender. A gender other
            // than "male", including null, leads to "male". The draft is set explicitly as well as
            // checking the button.
            if ("male".equals(presenter.getProfile().gender)) {
                genderPicker.check(R.id.female_button);
                profileDraft.withFilterInterestedIn("female");
            } else {
                genderPicker.check(R.id.male_button);
                profileDraft.withFilterInterestedIn("male");
            }
            showGreetingsFragment();
            showPicturesFragment();

            // In setup mode the form is usable as soon as the draft and fragments are in place.
            hideProgress();
            hideLock();
        }
    }

    @Override
    public void onProfileRefreshed() {
        // The marbles are rebuilt from the reloaded photos, and the saved details are applied
        // again when they exist (setup mode has none).
        refreshMarbles();
        applySelections(presenter.getDetails());
        // Replaced rather than added, because a pictures fragment is already in the container.
        replacePicturesFragment();

        hideProgress();
        hideLock();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void showCurrentProfile() {
        // Null when no fetch has succeeded, in which case nothing changes and the lock and
        // progress stay as they are.
        ProfileRequest profile = presenter.getDetails();

        if (profile != null) {
            applySelections(profile);

            // Any filter value other than "male" checks the female button.
            if (profile.filter.sex.equals("male")) {
                genderPicker.check(R.id.male_button);
            } else {
                genderPicker.check(R.id.female_button);
            }

            ageRangeBar.setRangePinsByValue(profile.filter.minAge, profile.filter.maxAge);
            // The label is set directly from the bar after moving the pins.
            rangeTextView.setText(String.format("Age range (%s-%s)",
                    ageRangeBar.getLeftPinValue(),
                    ageRangeBar.getRightPinValue()));

            showPicturesFragment();

            hideLock();
            hideProgress();
        }
    }

    @Override
    public List<Suggestion> getMarbles() {
        // Returns the live list rather than a copy; it is null before showProfile.
        return marbles;
    }

    @Override
    public void onUpdateSuccess() {
        hideProgress();
        // Reached after a successful edit.
        openSuggestions();
    }

    @Override
    public void onRequireTutorial() {
        hideProgress();
        // Reached after a successful registration, which also logs the profile in.
        openTutorial();
    }

    @Override
    public void onSaveFailed() {
        hideProgress();
        // The dialog offers a retry of the same save, or suggestions.
        showDialog(buildSaveErrorDialog());
    }

    @Override
    public void onLoadFailed() {
        hideProgress();
        showDialog(buildLoadErrorDialog());
    }

    @Override
    public void onInvalidGender() {
        finishWithReason(1);
    }

    @Override
    public void onBackPressed() {
        // In edit mode leaving the screen opens suggestions; in setup mode it just closes.
        if (mode == EDIT_MODE) {
            // Edit mode opens suggestions before finishing; setup mode just finishes.
            startActivity(new Intent(this, SuggestionsActivity.class));
        }

        finish();
    }

    public void showToast(String message) {
        // Hides the spinner so that a validation toast is not left under a progress indicator.
        hideProgress();
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private void showLock() {
        lockView.setVisibility(View.VISIBLE);
    }

    private void hideLock() {
        lockView.setVisibility(View.GONE);
    }

    private void initialLoad() {
        // Lock and progress stay up until a presenter callback hides them.
        showLock();
        showProgress();

        presenter.loadProfile();
    }

    /**
     * Creates the draft from the stored user profile.
     */
    private void createDraftFromPrefs() {
        // Starts from the stored user profile, so fields this screen does not touch keep their
        // stored values.
        profileDraft = new UserProfile.Builder(app.profileStore.getUserProfile());
    }

    /**
     * Creates a new draft from the loaded profile and the current age range.
     */
    private void createDraftFromProfile() {
        profileDraft = new UserProfile.Builder();
        FacebookProfile facebookProfile = presenter.getProfile();
        profileDraft.withFacebookId(facebookProfile.id);
        profileDraft.withName(facebookProfile.firstName);

        profileDraft.withAge(PersonUtils.getAge(facebookProfile.birthday));
        profileDraft.withGender(facebookProfile.gender);
        // The age filters come from the bar, because range changes made before the draft existed
        // were not written anywhere else.
        profileDraft.withFilterMinAge(Integer.parseInt(ageRangeBar.getLeftPinValue()));
        profileDraft.withFilterMaxAge(Integer.parseInt(ageRangeBar.getRightPinValue()));
    }

    private void readIntentMode() {
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // Without extras, or without "mode", the mode stays 0 (setup).
            mode = bundle.getInt("mode", SETUP_MODE);

            // The greetings panel is only for setup.
            if (mode == EDIT_MODE) {
                greetingsContainer.setVisibility(View.GONE);
            }
        }

        // Called even with no extras, so the presenter always receives a mode.
        presenter.setMode(mode);
    }

    private void showGreetingsFragment() {
        FacebookProfile profile = presenter.getProfile();
        getSupportFragmentManager()
                .beginTransaction()
                .add(greetingsContainer.getId(),
                        GreetingFragment.newInstance(profile.firstName,
                                PersonUtils.getAge(profile.birthday)))
                .commit();

        // Hide greetings
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                greetingsContainer.setVisibility(View.GONE);
            }
        }, 3000);
    }

    private void showPicturesFragment() {
        // Adds a fragment; onProfileRefreshed uses replacePicturesFragment so the container does
        // not end up with two.
        getSupportFragmentManager().beginTransaction().add(R.id.pictures_fragment_container,
                new SelectableMarbleFragment()).commit();
    }

    private void replacePicturesFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.pictures_fragment_container, new SelectableMarbleFragment())
                .commit();
    }

    /**
     * Holds the texts and button actions that showDialog applies to an alert.
     */
    private class ErrorDialogData {
        String title;
        String message;
        String positiveLabel;
        DialogInterface.OnClickListener positiveAction;
        String negativeLabel;
        DialogInterface.OnClickListener negativeAction;
    }

    private ErrorDialogData buildSaveErrorDialog() {
        ErrorDialogData data = new ErrorDialogData();
        data.title = "We are sorry";
        data.message = "We could not update your profile";
        data.positiveLabel = "Retry";
        data.negativeLabel = "Cancel";

        // Retry resends the current draft through the same mode branch as Done, without re-running
        // applySelections or validation.
        data.positiveAction = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgress();

                if (mode == EDIT_MODE) {
                    presenter.editProfile(profileDraft.build());
                } else {
                    presenter.registerProfile(profileDraft.build());
                }
            }
        };

        // Cancel leaves for suggestions in both modes.
        data.negativeAction = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openSuggestions();
            }
        };

        return data;
    }

    private ErrorDialogData buildLoadErrorDialog() {
        ErrorDialogData data = new ErrorDialogData();
        data.title = "We are sorry";
        data.message = "There was a problem loading your profile";
        data.positiveLabel = "Retry";
        data.negativeLabel = "Cancel";

        data.positiveAction = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retries loadProfile; success again ends in showProfile or onInvalidGender.
                showProgress();
                presenter.loadProfile();
            }
        };

        data.negativeAction = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openSuggestions();
            }
        };

        return data;
    }

    private void showDialog(ErrorDialogData data) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        // Not cancelable, so the user has to choose one of the two buttons.
        builder.setMessage(data.message)
                .setTitle(data.title)
                .setCancelable(false)
                .setPositiveButton(data.positiveLabel, data.positiveAction)
                .setNegativeButton(data.negativeLabel, data.negativeAction);

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void openTutorial() {
        Intent intent = new Intent(this, TutorialActivity.class);
        // The tutorial is opened with the "forControls" extra set to true, and this screen
        // finishes.
        intent.putExtra("forControls", true);
        startActivity(intent);
        finish();
    }

    private void openSuggestions() {
        startActivity(new Intent(this, SuggestionsActivity.class));
        finish();
    }

    private void refreshMarbles() {
        // The same list instance is reused once created, so anyone already holding it through
        // getMarbles sees the new content.
        if (marbles == null) {
            marbles = new ArrayList<>();
        } else {
            marbles.clear();
        }

        for (NameValue photo : presenter.getPictures()) {
            // Each refresh creates fresh Suggestion objects, so earlier selected and accepted
            // flags do not carry over.
            Suggestion selectable = new Suggestion(photo.name, photo.value);
            marbles.add(selectable);
        }
    }

    /**
     * Marks photos from the request as selected and the default photo as accepted, then moves
     * those marbles to the front. Example: marbles [A,B,C,D], photos [B,D], default C gives
     * favorites [B,C,D] and final order [D,C,B,A].
     */
    private void applySelections(ProfileRequest profileRequest) {
        // When no details are held, the marbles are left unchanged.
        if (profileRequest == null) {
            return;
        }

        List<Suggestion> favorites = new ArrayList<>();

        List<String> photos = profileRequest.photos;

        for (Suggestion suggestion : marbles) {
            if (photos.contains(suggestion.photoId)) {
                // Flags are only ever set here, never cleared.
                suggestion.selected = true;
                favorites.add(suggestion);
            }

            if (suggestion.photoId.equals(profileRequest.defaultPhoto)) {
                suggestion.accepted = true;
                // Removing and then re-adding puts the default photo after the favorites seen so
                // far, even when it is also in photos.
                favorites.remove(suggestion);
                favorites.add(suggestion);
            }
        }

        for (Suggestion suggestion : favorites) {
            // Inserting each favorite at index 0 reverses their order at the front of the list.
            marbles.remove(suggestion);
            marbles.add(0, suggestion);
        }
    }

}
