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

import retrofit2.b.a;
import retrofit2.b.b;
import retrofit2.b.f;
import retrofit2.b.o;
import retrofit2.b.p;
import retrofit2.b.s;
import retrofit2.b_2;

/**
 * Paths are relative to the base address set in ApiClient. Every method is run by ApiClient on its
 * executor.
 */
interface ApiService {

    /**
     * Registration sends a SearchRequest body and answers with a token.
     */
    @o(a = "users/registration")
    b_2<TokenResponse> register(@a SearchRequest searchRequest);

    /**
     * This path contains /login, which AuthInterceptor exempts from the unauthorized broadcast.
     */
    @o(a = "users/login")
    b_2<ProfileResponse> login(@a LoginRequest loginRequest);

    /**
     * The same users/edit path reads the profile here and saves it in editUser.
     */
    @f(a = "users/edit")
    b_2<Envelope> getUserEdit();

    @p(a = "users/edit")
    b_2<BaseResponse> editUser(@a ProfileRequest request);

    @p(a = "users/updatePosition")
    b_2<BaseResponse> updatePosition(@a BaseRequest request);

    @b(a = "users/logout")
    b_2<BaseResponse> logout();

    @b(a = "users/delete")
    b_2<BaseResponse> deleteUser();

    /**
     * The suggestion count is fixed in the path at ten per request.
     */
    @f(a = "suggestions/?count=10")
    b_2<SuggestionsResponse> getSuggestions();

    @p(a = "suggestions/like")
    b_2<MatchResponse> likeSuggestion(@a FbIdRequest request);

    @p(a = "suggestions/report")
    b_2<BaseResponse> reportSuggestion(@a ReportRequest request);

    /**
     * The gameId argument fills the {gameId} segment of the path.
     */
    @p(a = "games/{gameId}/waitMore")
    b_2<GameResponse> waitForMoreGame(@s(a = "gameId") String gameId);

    /**
     * Among the game actions only accept sends a body; ApiClient always sets accept to true.
     */
    @p(a = "games/{gameId}/accept")
    b_2<GameResponse> acceptGame(@s(a = "gameId") String gameId, @a AcceptRequest request);

    @p(a = "games/{gameId}/reject")
    b_2<BaseResponse> rejectGame(@s(a = "gameId") String gameId);

    @p(a = "games/{gameId}/cancel")
    b_2<BaseResponse> cancelGame(@s(a = "gameId") String gameId);

    @p(a = "games/{gameId}/distance")
    b_2<GameMatch> fetchDistance(@s(a = "gameId") String gameId, @a LocationBody locationBody);

    @p(a = "games/{gameId}/timedOut")
    b_2<BaseResponse> timeoutGame(@s(a = "gameId") String gameId);

    /**
     * The same forms path serves fetching and submitting. Submitting takes the type from the form
     * itself.
     */
    @f(a = "forms/{type}")
    b_2<FormResponse> getForm(@s(a = "type") String type);

    @o(a = "forms/{type}")
    b_2<BaseResponse> submitForm(@s(a = "type") String type, @a FormItem form);

    @p(a = "users/feedback")
    b_2<BaseResponse> sendFeedback(@a FeedbackRequest request);

}
