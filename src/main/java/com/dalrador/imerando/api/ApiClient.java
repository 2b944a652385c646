/*
 * Wraps the backend endpoints behind one asynchronous method per operation. Each public method
 * gets a Retrofit call from the service proxy, sometimes after building a request body stamped
 * with the current location, and hands it to enqueue. enqueue runs the call on a cached thread
 * pool, and handleResponse sorts the outcome into success or HTTP error; transport and conversion
 * failures become network errors. ApiCallback reposts each outcome onto the main looper, so
 * subclasses see results only on the main thread. Every call passes through AuthInterceptor on the
 * OkHttp client, and one Gson instance serves both the converter and error-body parsing.
 */
package com.dalrador.imerando.api;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalrador.imerando.ImerandoApp;
import com.dalrador.imerando.R;
import com.dalrador.imerando.api.model.DeviceInfo;
import com.dalrador.imerando.api.model.GeoPoint;
import com.dalrador.imerando.api.model.request.AcceptRequest;
import com.dalrador.imerando.api.model.request.BaseRequest;
import com.dalrador.imerando.api.model.request.FbIdRequest;
import com.dalrador.imerando.api.model.request.FeedbackRequest;
import com.dalrador.imerando.api.model.request.LocationBody;
import com.dalrador.imerando.api.model.request.LoginRequest;
import com.dalrador.imerando.api.model.request.ProfileRequest;
import com.dalrador.imerando.api.model.request.ReportRequest;
import com.dalrador.imerando.api.model.request.SearchRequest;
import com.dalrador.imerando.api.model.response.BaseResponse;
import com.dalrador.imerando.api.model.response.Envelope;
import com.dalrador.imerando.api.model.response.ErrorResponse;
import com.dalrador.imerando.api.model.response.FormResponse;
import com.dalrador.imerando.api.model.response.GameMatch;
import com.dalrador.imerando.api.model.response.GameResponse;
import com.dalrador.imerando.api.model.response.MatchResponse;
import com.dalrador.imerando.api.model.response.ProfileResponse;
import com.dalrador.imerando.api.model.response.SuggestionsResponse;
import com.dalrador.imerando.api.model.response.TokenResponse;
import com.dalrador.imerando.ui.form.FormItem;
import com.dalrador.imerando.ui.form.FormTypeAdapter;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Retrofit proxy of ApiService, created once in the constructor and used by every endpoint
     * method.
     */
    private ApiService service;
    /**
     * Carries the FormItem adapter; handleResponse reuses it to read error bodies.
     */
    private Gson gson;
    /**
     * Cached pool: each enqueued call takes an idle thread or a new one, so a slow call never
     * waits behind another.
     */
    private ExecutorService executor;
    /**
     * Read when the client is constructed, so ImerandoApp.instance must already be set by then.
     */
    private ImerandoApp app = ImerandoApp.instance;

    public ApiClient() {

        // create httpClient
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder().addInterceptor(new AuthInterceptor());

        addCache(httpClientBuilder);
        addLogging(httpClientBuilder);

        // Order matters: gson is assigned before buildRetrofit reads it, because the converter
        // factory captures the instance and would fail if handed a null Gson.
        this.gson = buildGson();
        this.executor = Executors.newCachedThreadPool();

        // create retrofit
        Retrofit retrofit = buildRetrofit(httpClientBuilder.build());
        // The proxy turns each ApiService method into a Call bound to this client, base URL and
        // converter.
        service = retrofit.create(ApiService.class);
    }

    private Retrofit buildRetrofit(OkHttpClient client) {
        return new Retrofit.Builder()
                .client(client)
                .baseUrl(app.getString(R.string.prod_addr))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    private Gson buildGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Gson then reads and writes FormItem through FormTypeAdapter wherever that type appears
        // in a body, including getForm responses and submitForm requests.
        gsonBuilder.registerTypeAdapter(FormItem.class, new FormTypeAdapter());
        return gsonBuilder.create();
    }

    /**
     * Sends the SearchRequest as given, with no location added.
     */
    public void registerUser(SearchRequest request, ApiCallback<TokenResponse> callback) {
        final Call<TokenResponse> call = service.register(request);
        enqueue(call, callback);
    }

    public void login(String fbId, String fbToken, ApiCallback<ProfileResponse> callback) {
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.fbId = fbId;
        loginRequest.fbToken = fbToken;
        // The Firebase instance token is sent as the device id.
        loginRequest.deviceId = FirebaseInstanceId.getInstance().getToken();
        loginRequest.userAgent = new DeviceInfo();
        fillLocation(loginRequest);
        // Unlike the other location-filling calls, login always sends a location: with no fix from
        // the tracker it falls back to 0,0.
        if (loginRequest.location == null) {
            loginRequest.location = new GeoPoint(0, 0);
        }

        final Call<ProfileResponse> call = service.login(loginRequest);
        enqueue(call, callback);
    }

    public void getUserEdit(ApiCallback<Envelope> callback) {
        final Call<Envelope> call = service.getUserEdit();
        enqueue(call, callback);
    }

    public void editUser(ProfileRequest request, ApiCallback<BaseResponse> callback) {
        // Overwrites request.location only when the tracker has a fix; otherwise any location the
        // caller already set is kept.
        fillLocation(request);

        final Call<BaseResponse> call = service.editUser(request);
        enqueue(call, callback);
    }

    /**
     * Uses the caller's coordinates instead of the tracker, e.g. updatePosition(48.1, 11.5, cb)
     * sends location 48.1,11.5.
     */
    public void updatePosition(double lat, double lng, ApiCallback<BaseResponse> callback) {
        BaseRequest request = new BaseRequest();
        request.location = new GeoPoint(lat, lng);

        final Call<BaseResponse> call = service.updatePosition(request);
        enqueue(call, callback);
    }

    public void logout(ApiCallback<BaseResponse> callback) {
        final Call<BaseResponse> call = service.logout();
        enqueue(call, callback);
    }

    public void deleteUser(ApiCallback<BaseResponse> callback) {
        final Call<BaseResponse> call = service.deleteUser();
        enqueue(call, callback);
    }

    /**
     * The page size is fixed at ten by the service path; this method takes no count.
     */
    public void fetchSuggestions(ApiCallback<SuggestionsResponse> callback) {
        final Call<SuggestionsResponse> call = service.getSuggestions();
        enqueue(call, callback);
    }

    public void likeSuggestion(String suggestionId, ApiCallback<MatchResponse> callback) {
        FbIdRequest request = new FbIdRequest();
        // The suggestion id travels in the fbId field.
        request.fbId = suggestionId;
        fillLocation(request);

        final Call<MatchResponse> call = service.likeSuggestion(request);
        enqueue(call, callback);
    }

    public void reportSuggestion(String suggestionId, String reason, ApiCallback<BaseResponse> callback) {
        ReportRequest request = new ReportRequest();
        request.fbId = suggestionId;
        // Location is added after the id and reason, only when a fix exists.
        request.reason = reason;
        fillLocation(request);

        final Call<BaseResponse> call = service.reportSuggestion(request);
        enqueue(call, callback);
    }

    public void waitForMoreGame(String gameId, ApiCallback<GameResponse> callback) {
        final Call<GameResponse> call = service.waitForMoreGame(gameId);
        enqueue(call, callback);
    }

    /**
     * Always sends accept=true; declining goes through rejectGame, which sends no body. Example:
     * acceptGame("g7", cb) issues PUT games/g7/accept.
     */
    public void acceptGame(String gameId, ApiCallback<GameResponse> callback) {
        AcceptRequest request = new AcceptRequest();
        request.accept = true;
        fillLocation(request);

        final Call<GameResponse> call = service.acceptGame(gameId, request);
        enqueue(call, callback);
    }

    public void rejectGame(String gameId, ApiCallback<BaseResponse> callback) {
        final Call<BaseResponse> call = service.rejectGame(gameId);
        enqueue(call, callback);
    }

    public void cancelGame(String gameId, ApiCallback<BaseResponse> callback) {
        final Call<BaseResponse> call = service.cancelGame(gameId);
        enqueue(call, callback);
    }

    /**
     * Coordinates come from the caller, not from the tracker.
     */
    public void fetchDistance(String gameId, double lat, double lng, ApiCallback<GameMatch> callback) {
        LocationBody locationBody = new LocationBody();
        locationBody.location = new GeoPoint(lat, lng);

        final Call<GameMatch> call = service.fetchDistance(gameId, locationBody);
        enqueue(call, callback);
    }

    public void timeoutGame(String gameId, ApiCallback<BaseResponse> callback) {
        final Call<BaseResponse> call = service.timeoutGame(gameId);
        enqueue(call, callback);
    }

    public void getForm(String type, ApiCallback<FormResponse> callback) {
        final Call<FormResponse> call = service.getForm(type);
        enqueue(call, callback);
    }

    /**
     * The form's own type field picks the path, so a FormItem with type "x" is POSTed to forms/x.
     */
    public void submitForm(FormItem form, ApiCallback<BaseResponse> callback) {
        final Call<BaseResponse> call = service.submitForm(form.type, form);
        enqueue(call, callback);
    }

    public void sendFeedback(FeedbackRequest request, ApiCallback<BaseResponse> callback) {
        final Call<BaseResponse> call = service.sendFeedback(request);
        enqueue(call, callback);
    }

    /**
     * Reads the tracker's last fix; a null fix leaves request.location untouched, so a caller that
     * needs a location must default it itself, as login does.
     */
    private void fillLocation(BaseRequest request) {
        Location loc = app.locationTracker.getLocation();

        if (loc != null) {
            request.location = new GeoPoint(loc.getLatitude(), loc.getLongitude());
        }
    }

    private void addLogging(OkHttpClient.Builder httpClientBuilder) {
    }

    private void addCache(OkHttpClient.Builder httpClientBuilder) {
    }

    /**
     * Moves the blocking execute onto a pool thread so the caller never waits. A response goes to
     * handleResponse, an IOException such as a timeout goes to notifyNetworkError, and a
     * RuntimeException is wrapped in an IOException and reported the same way.
     */
    private <Res> void enqueue(final Call<Res> call, final ApiCallback<Res> callback) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks this pool thread until the server answers or OkHttp gives up.
                    Response<Res> response = call.execute();
                    handleResponse(response, callback);
                }
                catch (IOException e) {
                    callback.notifyNetworkError(e);
                }
                catch (RuntimeException e) {
                    // A body the converter can't read is reported as a failed transfer.
                    callback.notifyNetworkError(new IOException(e));
                }
            }
        });
    }

    /**
     * A 2xx code passes the converted body to notifySuccess; the body can be null, for example on
     * a 204. Any other code reads the error body as JSON into ErrorResponse, so a 404 with an
     * unreadable body still reaches the callback as status 404 with an empty ErrorResponse.
     */
    private <T> void handleResponse(Response<T> response, ApiCallback<T> callback) {
        if (response.isSuccessful()) {
            callback.notifySuccess(response.body());
        }
        else {
            ErrorResponse error = new ErrorResponse();
            try {
                // string() consumes the error body, which OkHttp lets you read only once.
                ErrorResponse parsed = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                // an empty body parses to null and keeps the empty error too
                if (parsed != null) {
                    error = parsed;
                }
            } catch (Exception e) {
                // an unreadable error body keeps the empty error
            }
            // The status is reported even when the error body was unusable.
            callback.notifyHttpError(response.code(), error);
        }
    }


    /**
     * Subclass it per request. The Handler binds to the main looper whichever thread creates the
     * callback, so onSuccess, onHttpError and onNetworkError always run on the main thread, in the
     * order they were posted.
     */
    public static abstract class ApiCallback<T> {

        private Handler handler = new Handler(Looper.getMainLooper());

        /**
         * Private but reachable from ApiClient because ApiCallback is nested in it; each notify
         * method only posts, so no subclass code runs on the pool thread.
         */
        private void notifySuccess(final T result) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(result);
                }
            });
        }

        public abstract void onSuccess(T res);

        private void notifyHttpError(final int status, final ErrorResponse error) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onHttpError(status, error);
                }
            });
        }

        /**
         * status is the HTTP code; error is never null, at worst an ErrorResponse with default
         * fields.
         */
        public abstract void onHttpError(int status, ErrorResponse error);

        private void notifyNetworkError(final IOException error) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onNetworkError(error);
                }
            });
        }

        /**
         * Receives transport failures and unreadable success bodies alike; for the latter,
         * getCause() holds the original RuntimeException.
         */
        public abstract void onNetworkError(IOException error);
    }

}
