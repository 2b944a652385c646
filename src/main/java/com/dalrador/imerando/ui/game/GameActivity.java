/*
 * Runs the game screen: a map inside a marble header/footer frame, a distance header, a countdown
 * footer and, when a rotation-vector sensor exists, an arc that turns towards the other player.
 * Presenter output arrives through GameViewUpdater and lands in methods such as onLocationUpdate,
 * setOtherLocation, showDistance and showOutcome. The map and header are built asynchronously, so
 * map, arcView and pointerView are checked for null before use. The finished flag is set on
 * timeout or outcome. It switches back, long tap and swipe-up from the cancel dialog to leaving
 * for SuggestionsActivity, and stops sensor handling.
 */
package com.dalrador.imerando.ui.game;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.dalrador.imerando.ImerandoApp;
import com.dalrador.imerando.R;
import com.dalrador.imerando.ui.form.FormActivity;
import com.dalrador.imerando.ui.model.Suggestion;
import com.dalrador.imerando.ui.suggestions.SuggestionsActivity;
import com.dalrador.imerando.ui.view.components.ChoiceFragment;
import com.dalrador.imerando.ui.view.components.HeaderFooterLayout;
import com.dalrador.imerando.ui.view.components.MarbleListProvider;
import com.dalrador.imerando.ui.view.components.MarblesWrapperFragment;
import com.dalrador.imerando.ui.view.components.OvalLinearLayout;
import com.dalrador.imerando.ui.view.components.ViewCallbacksListener;

import java.util.ArrayList;
import java.util.List;

public class GameActivity extends BaseGameActivity implements SensorEventListener {
    public static final String TAG = "GameActivity";

    private MarblesWrapperFragment mapFragment;

    private GoogleMap map;
    private Location location;

    private SensorManager sensorManager;
    private Sensor rotationSensor;
    /**
     * Set once the game ends; read by back, long tap, swipe-up and onSensorChanged to choose
     * between cancelling and leaving.
     */
    private boolean finished;
    /**
     * Rotation-vector readings are copied here before conversion; it holds up to five values.
     */
    private float[] sensorValues = new float[5];
    private float[] rotationMatrix = new float[9];
    private float[] orientationAngles = new float[3];
    /**
     * End angle of the last arc animation, used as the start of the next one so each rotation
     * continues from where the previous one stopped.
     */
    private float currentAngle = 0;

    /**
     * Supplies the magnetic declination that turns the sensor's magnetic azimuth into a true-north
     * heading.
     */
    private GeomagneticField geomagneticField;
    /**
     * Other player's position, set through setOtherLocation from the presenter's server poll; the
     * arc does not rotate until it is known.
     */
    private Location otherLocation;

    private ArcOverlayView arcView;
    private ImageView pointerView;
    ImerandoApp app = ImerandoApp.instance;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        app.presenterFactory.bind(this);
        // The SupportMapFragment becomes content of a MarblesWrapperFragment, which provides the
        // header/footer layout and texts used by the later callbacks.
        mapFragment = new MarblesWrapperFragment();
        SupportMapFragment supportMapFragment = new SupportMapFragment();
        mapFragment.setContentFragment(supportMapFragment);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, mapFragment)
                .commit();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        // getSystemService can return null; rotationSensor then stays null and hasSensor is false,
        // so no arc or pointer is added.
        if (sensorManager != null) {
            rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        }

        supportMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                // Without a rotation sensor the map's own my-location dot stands in for the arc;
                // the button is hidden because onLocationUpdate already recentres the camera on
                // each fix.
                if(rotationSensor==null){
                    map.setMyLocationEnabled(true);
                    map.getUiSettings().setMyLocationButtonEnabled(false);
                }
            }
        });
        MapsInitializer.initialize(this);
        mapFragment.setReadyListener(new MarblesWrapperFragment.HeaderReadyListener() {
            @Override
            public void onHeaderReady(HeaderFooterLayout layout) {
                // Arc and pointer are added only with a sensor; otherwise arcView and pointerView
                // stay null, which onSensorChanged and showEndScreen check.
                if(hasSensor()) {
                    addArc(layout);
                    addPointer(layout);
                }
                layout.setFooterMainText(app.getString(R.string.exit_game_hint));
                layout.setFooterLongTapListener(new OvalLinearLayout.LongTapListener() {
                    @Override
                    public void onLongTap() {
                        // Before the game ends a long tap asks to cancel; afterwards it opens
                        // SuggestionsActivity and closes this screen.
                        if (!finished) {
                            showCancelDialog();
                        } else {
                            Intent intent = new Intent(GameActivity.this, SuggestionsActivity.class);
                            startActivity(intent);
                            finish();
                        }

                    }
                });
            }



            private void addPointer(HeaderFooterLayout layout) {
                pointerView = new ImageView(GameActivity.this);
                pointerView.setImageResource(R.drawable.pointer);
                pointerView.setColorFilter(Color.parseColor("#d60001"));
                // The pointer takes the header's icon size and the arc its circle size; both are
                // centred, so the pointer sits in the middle of the arc.
                centerView(pointerView, layout.iconSize, layout);
            }

            private void addArc(HeaderFooterLayout layout) {
                arcView = new ArcOverlayView(GameActivity.this);
                centerView(arcView, layout.circleSize, layout);
            }

            // Gives the view square size-by-size params centred in the header layout;
            // ArcOverlayView relies on this square shape.
            private void centerView(View view, int size, HeaderFooterLayout layout){
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                view.setLayoutParams(params);
                layout.addView(view);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back never leaves a running game directly; it goes through the same confirmation dialog
        // as the long tap.
        if (!finished) {
            showCancelDialog();
        } else {
            Intent intent = new Intent(this, SuggestionsActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private boolean hasSensor(){
        return rotationSensor!=null;
    }

    private void showCancelDialog() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button cancels; the negative one just closes the dialog and
                // the game goes on.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // cancelGame stops the presenter's timers and, whatever the server replies,
                    // leads to openForm with the cancel type.
                    presenter.cancelGame();
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setMessage(app.getString(R.string.cancel_game_dialog_message))
                .setTitle(app.getString(R.string.cancel_game_dialog_title))
                .setPositiveButton(app.getString(R.string.cancel_game_positive_button), listener)
                .setNegativeButton(app.getString(R.string.cancel_game_negative_button), listener)
                .show();
    }

    @Override
    public void onLocationUpdate(Location newLocation) {
        location = newLocation;
        // Declination depends on position, altitude and time, so the field is rebuilt for every
        // new fix.
        geomagneticField = new GeomagneticField(
                (float) newLocation.getLatitude(),
                (float) newLocation.getLongitude(),
                (float) newLocation.getAltitude(),
                System.currentTimeMillis()
        );
        // map stays null until onMapReady runs; earlier fixes still update location and the field
        // but do not move the camera.
        if(map!=null)
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(newLocation.getLatitude(), newLocation.getLongitude()), 18.0F));
    }

    @Override
    public void showDistance(int distance) {
        // A distance of 120 is shown as "120" followed by the meters abbreviation string.
        mapFragment.setHeaderText(distance + app.getString(R.string.meters_abbreviation));
    }

    @Override
    public void showHint(String message) {
        // Called once per countdown tick with the text built in GameViewUpdater.showTimeLeft.
        mapFragment.setFooterTextDeferred(message, false);
    }

    @Override
    public void onTimeout() {
        // Marks the game finished and puts the out-of-time notice in the alt footer;
        // GameViewUpdater then opens the timed-out form.
        finished = true;
        mapFragment.setAltFooterText(app.getString(R.string.out_of_time));
        mapFragment.setFooterText("");
    }

    @Override
    public void clearStatusTexts() {
        mapFragment.setHeaderText("");
        mapFragment.setAltFooterText("");
    }

    @Override
    public void showOutcome(final String message) {
        // finished is set before the end screen so onSensorChanged stops rotating the arc that is
        // about to be hidden.
        finished = true;

        showEndScreen(message);
    }

    /**
     * Replaces the map content with a one-marble choice view. The marble comes from the first
     * session photo, so that list must not be empty or get(0) throws.
     */
    private void showEndScreen(final String message) {
        final ChoiceFragment choiceFragment = new ChoiceFragment();
        choiceFragment.setListener(new ViewCallbacksListener() {
            @Override
            public void onMarbleEvent() { }

            @Override
            public void onAction() {
                // The message is only placed once the choice fragment reports its action.
                choiceFragment.setMessage(message);
            }
        });
        choiceFragment.setMarbleProvider(new MarbleListProvider() {
            @Override
            public List<Suggestion> getMarbles() {
                Suggestion suggestion = new Suggestion(
                        app.searchResult.photos.get(0).name,
                        app.searchResult.photos.get(0).value
                );
                List<Suggestion> suggestions = new ArrayList<>();
                suggestions.add(suggestion);
                return suggestions;
            }
        });
        if (arcView != null) {
            // clearAnimation drops the fill-after rotation before hiding, so the arc no longer
            // covers the choice view.
            arcView.clearAnimation();
            arcView.setVisibility(View.GONE);
        }
        if (pointerView != null) {
            pointerView.setVisibility(View.GONE);
        }
        mapFragment.showContent(choiceFragment);
        mapFragment.setFooterText(app.getString(R.string.return_hint));

    }

    @Override
    public void openForm(String type) {
        Intent intent = new Intent(this, FormActivity.class);
        intent.putExtra("TYPE", type);
        // Request code 1 is the one onActivityResult handles; whatever result the form returns,
        // the activity moves on to SuggestionsActivity.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            case 1:
                Intent intent = new Intent(this, SuggestionsActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public void showFinalOutcome(String message) {
        finished = true;
        showEndScreen(message);
    }

    @Override
    protected void onSwipeUp() {
        super.onSwipeUp();
        // While the game runs a swipe up only does what the base class does.
        if (finished) {
            Intent intent = new Intent(this, SuggestionsActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void setOtherLocation(Location newLocation) {
        otherLocation = newLocation;
    }

    @Override
    public void showNoInternetDialog() {
        // Not cancelable, so the button is the only way out; it closes this activity without
        // opening another screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setMessage(app.getString(R.string.no_internet_dialog_message))
                .setTitle(app.getString(R.string.no_internet_dialog_title))
                .setCancelable(false)
                .setPositiveButton(app.getString(R.string.no_internet_dialog_button),
                        new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which){
                                finish();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void showConnectivityLostDialog() {
        // Same pattern as the no-internet dialog, but the button moves on to SuggestionsActivity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setMessage(app.getString(R.string.other_player_lost_connectivity_dialog_message))
                .setTitle(app.getString(R.string.other_player_lost_connectivity_dialog_title))
                .setCancelable(false)
                .setPositiveButton(app.getString(R.string.other_player_lost_connectivity_dialog_button),
                        new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which){
                                startActivity(new Intent(GameActivity.this, SuggestionsActivity.class));
                                finish();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter's stop cancels its timer, broadcast receiver and location listening, so
        // nothing keeps calling this destroyed activity through the presenter.
        presenter.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered only while resumed and removed in onPause, so the sensor is
        // not read in the background; SENSOR_DELAY_GAME gives frequent readings for smooth
        // rotation.
        if(rotationSensor!=null) {
            sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(rotationSensor!=null) {
            sensorManager.unregisterListener(this, rotationSensor);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (finished) return;

        if (event.sensor == rotationSensor) {
            System.arraycopy(event.values, 0, sensorValues, 0, event.values.length);
            float[] rotationMatrix = new float[16];
            // The rotation vector becomes a 4x4 matrix and then azimuth, pitch and roll in
            // radians; only the azimuth at index 0 is used.
            SensorManager.getRotationMatrixFromVector(rotationMatrix, sensorValues);
            float[] orientationAngles = new float[3];
            SensorManager.getOrientation(rotationMatrix, orientationAngles);
            SensorManager.getOrientation(this.rotationMatrix, this.orientationAngles);
            // Own position gives the bearing, the field gives declination, and the other position
            // is the target; until all three exist readings are dropped.
            if (location != null && geomagneticField != null && otherLocation != null) {
                // Heading relative to true north minus the bearing towards the other player
                double azimuth = Math.toDegrees(orientationAngles[0]);
                azimuth += geomagneticField.getDeclination();
                float bearing = location.bearingTo(otherLocation);
                // Adding 360 before the modulo turns a negative difference into its positive
                // equivalent: heading 10 and bearing 100 give (10 - 100 + 360) % 360 = 270.
                float rotation = (float) ((azimuth - bearing + 360) % 360);

                if (arcView != null && !finished) {
                    // Negated so the arc turns against the device's heading; rotating it by
                    // bearing minus heading keeps the top gap facing the other player.
                    float newAngle = -rotation;
                    // Pivots at half the view's own width and height, its centre; fill-after keeps
                    // the end angle once the 250 ms animation ends.
                    RotateAnimation rotateAnimation = new RotateAnimation(
                            currentAngle, newAngle,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnimation.setDuration(250);
                    rotateAnimation.setFillAfter(true);
                    arcView.startAnimation(rotateAnimation);
                    currentAngle = newAngle;
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
