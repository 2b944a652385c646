/*
 * Static wrappers around asynchronous Facebook Graph API requests that report through the
 * three-method Callback. onSuccess gets the parsed result, onError(FacebookRequestError) gets an
 * error carried by the response, and the no-argument onError covers a missing current token or an
 * unparsable picture response. fetchProfile asks for the id, first name, birthday, gender and
 * albums and maps the JSON with FacebookProfile's deserializer. fetchPhotos collects the photo ids
 * of one album. The two picture methods send redirect=false so the response holds a data.url
 * string instead of the image. ProfileFetcher chains fetchProfile and then fetchPhotos.
 */
package com.dalrador.imerando.data.facebook;

import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalrador.imerando.utils.session.FacebookProfile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookGraph
{
  public static final String TAG = "FacebookGraph";
  
  public FacebookGraph() {}
  
  public static void fetchProfile(final Callback<FacebookProfile> callback)
  {
    AccessToken token = AccessToken.getCurrentAccessToken();
    // Without a token from AccessToken.getCurrentAccessToken(), onError() fires at once and no request is sent.
    if (token == null)
    {
      callback.onError();
      return;
    }
    GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback()
    {
      @Override
      public void onCompleted(JSONObject object, GraphResponse response)
      {
        // A non-null getError() on the response goes to onError. Otherwise the JSON from getJSONObject() is mapped to
        // a profile.
        if (response.getError() != null) {
          callback.onError(response.getError());
        } else {
          callback.onSuccess(toProfile(response.getJSONObject()));
        }
      }
      
      private FacebookProfile toProfile(JSONObject object)
      {
        // A new Gson with the FacebookProfile deserializer registered is built for every response.
        Gson gson = new GsonBuilder().registerTypeAdapter(FacebookProfile.class, new FacebookProfile.FacebookProfileDeserializer()).create();
        return gson.fromJson(object.toString(), FacebookProfile.class);
      }
    });
    Bundle parameters = new Bundle();
    // albums{id,name} asks for each album's id and name nested in this same response, so no
    // separate album request is sent.
    parameters.putString("fields", "id,first_name,birthday,gender,albums{id,name}");
    request.setParameters(parameters);
    
    // executeAsync returns at once, and the callback runs later when the response arrives.
    request.executeAsync();
  }
  
  public static void fetchPhotos(String albumId, final Callback<List<String>> callback)
  {
    AccessToken token = AccessToken.getCurrentAccessToken();
    if (token == null)
    {
      callback.onError();
      return;
    }
    // The path is relative to the Graph root, for example "123/photos" for album id "123".
    GraphRequest request = GraphRequest.newGraphPathRequest(token, albumId + "/photos", new GraphRequest.Callback()
    {
      @Override
      public void onCompleted(GraphResponse response)
      {
        if (response.getError() != null) {
          callback.onError(response.getError());
        } else {
          callback.onSuccess(toIds(response.getJSONObject()));
        }
      }
      
      // Reads data[i].id for each entry. A JSONException is only logged and the ids collected so
      // far are still returned, so a response without a data array yields an empty list that still
      // reaches onSuccess. For example, data [{id:"a"},{id:"b"}] gives ["a","b"].
      private List<String> toIds(JSONObject object)
      {
        List<String> photoIds = new ArrayList<>();
        try
        {
          JSONArray photos = object.getJSONArray("data");
          for (int i = 0; i < photos.length(); i++)
          {
            JSONObject photo = photos.getJSONObject(i);
            photoIds.add(photo.getString("id"));
          }
        }
        catch (JSONException e)
        {
          Log.d(FacebookGraph.TAG, e.getMessage());
        }
        return photoIds;
      }
    });
    request.executeAsync();
  }
  
  public static void fetchPictureUrl(String accessToken, String facebookId, final Callback<String> callback)
  {
    AccessToken currentToken = AccessToken.getCurrentAccessToken();
    if (currentToken == null)
    {
      callback.onError();
      return;
    }
    // The request uses the given token string but takes getApplicationId() and getUserId() from the current token.
    AccessToken appToken = buildToken(accessToken, currentToken.getApplicationId(), currentToken.getUserId());
    // The path is "<facebookId>/picture", for example "42/picture".
    GraphRequest request = GraphRequest.newGraphPathRequest(appToken, facebookId + "/picture", new GraphRequest.Callback()
    {
      @Override
      public void onCompleted(GraphResponse response)
      {
        if (response.getError() != null)
        {
          callback.onError(response.getError());
        }
        else
        {
          try
          {
            // With redirect=false the body has the form {"data":{"url":...}}. If data or url is
            // missing, the exception is logged and the no-argument onError fires.
            JSONObject data = response.getJSONObject().getJSONObject("data");
            String url = data.getString("url");
            
            callback.onSuccess(url);
          }
          catch (JSONException e)
          {
            Log.d(FacebookGraph.TAG, e.getMessage());
            callback.onError();
          }
        }
      }
    });
    Bundle parameters = new Bundle();
    parameters.putString("redirect", "false");
    request.setParameters(parameters);
    
    request.executeAsync();
  }
  
  public static void fetchLargePictureUrl(String facebookId, final Callback<String> callback)
  {
    GraphRequest.Callback completionListener = new GraphRequest.Callback()
    {
      @Override
      public void onCompleted(GraphResponse response)
      {
        // This try covers both branches, but only the success branch reads JSON and can throw.
        try
        {
          FacebookRequestError error = response.getError();
          if (error == null)
          {
            JSONObject data = response.getJSONObject().getJSONObject("data");
            String url = data.getString("url");
            
            callback.onSuccess(url);
          }
          else
          {
            callback.onError(error);
          }
        }
        catch (JSONException e)
        {
          Log.d(FacebookGraph.TAG, e.getMessage());
          callback.onError();
        }
      }
    };
    // This method makes no current-token check and passes null as the token. The path has a
    // leading slash, for example "/42/picture".
    GraphRequest request = GraphRequest.newGraphPathRequest(null, String.format("/%s/picture", facebookId), completionListener);
    Bundle parameters = new Bundle();
    // type=large selects the large size of the picture instead of the default.
    parameters.putString("type", "large");
    
    parameters.putString("redirect", "false");
    request.setParameters(parameters);
    
    request.executeAsync();
  }
  
  private static AccessToken buildToken(String token, String appId, String userId)
  {
    // Only the token string, application id and user id are filled in; the remaining five
    // constructor arguments are null.
    return new AccessToken(token, appId, userId, null, null, null, null, null);
  }
  
  /**
   * Each failure path in this class reports through one of the two onError variants, so
   * implementers need both.
   */
  public interface Callback<T>
  {
    void onSuccess(T result);
    
    void onError(FacebookRequestError error);
    
    void onError();
  }
}
