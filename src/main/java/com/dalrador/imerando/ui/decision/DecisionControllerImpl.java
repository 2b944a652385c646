/*
 * Carries out the decision flow against the API client and reports each outcome to listener, a
 * DecisionListener set from outside. load takes the venue left in the app's search result, clears
 * it, and fetches one photo to show. respond, postpone and extendWait send the venue id to the
 * server, and handleAction turns local broadcasts into the same listener calls. session holds the
 * venue from load, so the other methods need load to have run first.
 */
package com.dalrador.imerando.ui.decision;

import android.os.Bundle;
import android.util.Log;

import com.dalrador.imerando.ImerandoApp;
import com.dalrador.imerando.api.ApiClient.ApiCallback;
import com.dalrador.imerando.api.model.response.BaseResponse;
import com.dalrador.imerando.api.model.response.ErrorResponse;
import com.dalrador.imerando.api.model.response.GameResponse;
import com.dalrador.imerando.auth.FacebookPermissionsFetcher;
import com.dalrador.imerando.auth.NameValue;
import com.dalrador.imerando.auth.Promise;
import com.dalrador.imerando.auth.TokenError;
import com.dalrador.imerando.utils.sealing.SealHelper;
import com.dalrador.imerando.utils.location.Place;
import com.dalrador.imerando.utils.location.Venue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DecisionControllerImpl implements DecisionController {
  public static final String TAG = "DecisionControllerImpl";

  private ImerandoApp app = ImerandoApp.instance;
  /**
   * Opens the sealed token kept in the venue before the photo fetch.
   */
  private SealHelper cipher;

  private Venue session;

  public DecisionListener listener;

  public DecisionControllerImpl(SealHelper cipher) {
    this.cipher = cipher;
  }

  @Override
  public void load() {
    session = app.searchResult.getVenue();
    // Cleared at once, so the stored venue is consumed by a single load.
    app.searchResult.clearVenue();

    // Without both values, no photo fetch starts and onMatched is not called from here.
    if (session.getPhone() != null && session.getName() != null) {
      fetchPhoto();
    }
  }

  @Override
  public void extendWait() {
    app.apiClient.waitForMoreGame(session.getId(), new ApiCallback<GameResponse>() {
      @Override
      public void onSuccess(GameResponse response) {
        listener.onCountdownExtended(response.timer);
      }

      @Override
      public void onHttpError(int status, ErrorResponse errorResponse) {

      }

      @Override
      public void onNetworkError(IOException e) {

      }
    });
  }

  @Override
  public void respond() {
    app.apiClient.acceptGame(session.getId(), new ApiCallback<GameResponse>() {
      @Override
      public void onSuccess(GameResponse response) {
        // Only a successful reply reads the game status; either failure returns the screen to
        // ready.
        handleStatus(response);
      }

      @Override
      public void onHttpError(int status, ErrorResponse errorResponse) {
        listener.onReady();
      }

      @Override
      public void onNetworkError(IOException e) {
        listener.onReady();
      }
    });
  }

  private void handleStatus(GameResponse response) {
    // Example: status expired calls onExpired; any status other than the three listed starts a
    // countdown of response.timer seconds.
    switch (response.game.status) {
      case "in_progress":
        // Stored in the shared search result before the listener is told.
        app.searchResult.place = toSession(response);
        listener.onAccepted();
        break;
      case "done":
        listener.onFinished();
        break;
      case "expired":
        listener.onExpired();
        break;
      default:
        listener.onCountdownStarted(response.timer);
    }
  }

  private Place toSession(GameResponse response) {
    Place place = new Place();
    // Stored as FirebaseService stores an accept push: name the game id, latitude the time,
    // longitude the distance.
    place.setName(response.game.gameId);
    place.setLongitude(response.game.distance);
    place.setLatitude(response.game.time);
    return place;
  }

  @Override
  public void handleAction(String action, Bundle extras) {
    // Any action other than these three is ignored.
    switch (action) {
      case "com.dalrador.imerando.ACCEPT":
        listener.onAccepted();
        break;
      case "com.dalrador.imerando.REJECT":
        listener.onRejected(extras);
        break;
      case "com.dalrador.imerando.FINISH":
        listener.onFinished();
        break;
    }
  }

  @Override
  public void postpone() {
    // Each of the three outcomes, success or failure, reports onRejectRequested, so postponing
    // moves on to the form either way.
    app.apiClient.rejectGame(session.getId(), new ApiCallback<BaseResponse>() {
      @Override
      public void onSuccess(BaseResponse response) {
        listener.onRejectRequested();
      }

      @Override
      public void onHttpError(int status, ErrorResponse errorResponse) {
        listener.onRejectRequested();
      }

      @Override
      public void onNetworkError(IOException e) {
        listener.onRejectRequested();
      }
    });
  }

  private void fetchPhoto() {
    List<String> photoIds = new ArrayList<>();
    // The venue name is the only photo id requested.
    photoIds.add(session.getName());

    // The stored token is sealed and has to be opened before it can be used.
    String fbToken;
    try {
      // The venue's phone value is opened with its address value; any exception falls back to a
      // decision without a photo.
      fbToken = cipher.open(session.getAddress(), session.getPhone());
    } catch (Exception e) {
      Log.d(TAG, String.format("Failed to decrypt fbToken: [fbId=%s], reason: %s",
          session.getAddress(), e.getMessage()));
      listener.onMatched(session, null);
      return;
    }

    new FacebookPermissionsFetcher(fbToken, photoIds)
        .fetchPictureUrls().then(new Promise.Listener() {
      @Override
      public void onSuccess(Object result) {
        handleSuccess((List) result);
      }

      @Override
      public void onError(Object result) {
        handleError((TokenError) result);
      }

      public void handleSuccess(List<NameValue> photos) {
        // The first photo becomes the suggestion. An empty list gives none.
        if (photos.size() == 0) {
          listener.onMatched(session, null);
        } else {
          listener.onMatched(session, photos.get(0));
        }
        // The full list is saved after the listener is told, even when it is empty.
        app.searchResult.photos = photos;
      }

      public void handleError(TokenError error) {
        // A fetch error is shown as a decision with no photo, the same as a failed token open.
        listener.onMatched(session, null);
      }
    });
  }
}
