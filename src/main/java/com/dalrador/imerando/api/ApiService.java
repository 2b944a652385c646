/*
 * Declares the backend endpoints as a Retrofit interface: each method pairs an HTTP verb and a
 * path relative to the base URL with the body type sent and the type Gson converts the response
 * into. ApiClient turns it into a proxy. The interface is package-private, so code outside this
 * package reaches these endpoints through ApiClient's methods and callbacks.
 */
package com.dalrador.imerando.api;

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
import com.dalrador.imerando.api.model.response.FormResponse;
import com.dalrador.imerando.api.model.response.GameMatch;
import com.dalrador.imerando.api.model.response.GameResponse;
import com.dalrador.imerando.api.model.response.MatchResponse;
import com.dalrador.imerando.api.model.response.ProfileResponse;
import com.dalrador.imerando.api.model.response.SuggestionsResponse;
import com.dalrador.imerando.api.model.response.TokenResponse;
import com.dalrador.imerando.ui.form.FormItem;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

interface ApiService {

    /**
     * Registration answers with a token response and sends no location.
     */
    @POST("users/registration")
    Call<TokenResponse> register(@Body SearchRequest searchRequest);

    @POST("users/login")
    Call<ProfileResponse> login(@Body LoginRequest loginRequest);

    @GET("users/edit")
    Call<Envelope> getUserEdit();

    @PUT("users/edit")
    Call<BaseResponse> editUser(@Body ProfileRequest request);

    @PUT("users/updatePosition")
    Call<BaseResponse> updatePosition(@Body BaseRequest request);

    /**
     * DELETE with no body; logout and account deletion differ only by path.
     */
    @DELETE("users/logout")
    Call<BaseResponse> logout();

    @DELETE("users/delete")
    Call<BaseResponse> deleteUser();

    /**
     * The query string is part of the path, so every call asks for ten suggestions.
     */
    @GET("suggestions/?count=10")
    Call<SuggestionsResponse> getSuggestions();

    @PUT("suggestions/like")
    Call<MatchResponse> likeSuggestion(@Body FbIdRequest request);

    @PUT("suggestions/report")
    Call<BaseResponse> reportSuggestion(@Body ReportRequest request);

    @PUT("games/{gameId}/waitMore")
    Call<GameResponse> waitForMoreGame(@Path("gameId") String gameId);

    @PUT("games/{gameId}/accept")
    Call<GameResponse> acceptGame(@Path("gameId") String gameId, @Body AcceptRequest request);

    /**
     * reject, cancel and timedOut send no body and differ only in the last path segment.
     */
    @PUT("games/{gameId}/reject")
    Call<BaseResponse> rejectGame(@Path("gameId") String gameId);

    @PUT("games/{gameId}/cancel")
    Call<BaseResponse> cancelGame(@Path("gameId") String gameId);

    @PUT("games/{gameId}/distance")
    Call<GameMatch> fetchDistance(@Path("gameId") String gameId, @Body LocationBody locationBody);

    @PUT("games/{gameId}/timedOut")
    Call<BaseResponse> timeoutGame(@Path("gameId") String gameId);

    @GET("forms/{type}")
    Call<FormResponse> getForm(@Path("type") String type);

    /**
     * GET and POST share forms/{type}; the POST body is written by FormTypeAdapter through the
     * Gson converter.
     */
    @POST("forms/{type}")
    Call<BaseResponse> submitForm(@Path("type") String type, @Body FormItem form);

    @PUT("users/feedback")
    Call<BaseResponse> sendFeedback(@Body FeedbackRequest request);

}
