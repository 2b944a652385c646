/*
 * Wires each screen's objects, with one bind overload per activity type. The activity gets the
 * object it calls, that object gets the object that updates the view, and the view side gets the
 * activity back. Each call builds new objects, so binding the same activity again replaces its
 * collaborators. The login, suggestions, decision and profile screens each get a fresh
 * SealHelperImpl wrapping a Base64HelperImpl. The feedback and GDPR screens instead share
 * ImerandoApp.instance.apiClient, so they need the application's onCreate to have run first.
 */
package com.dalrador.imerando.mvp;

import com.dalrador.imerando.ImerandoApp;
import com.dalrador.imerando.ui.decision.DecisionActivity;
import com.dalrador.imerando.ui.decision.DecisionControllerImpl;
import com.dalrador.imerando.ui.decision.DecisionPresenter;
import com.dalrador.imerando.ui.feedback.FeedbackActivity;
import com.dalrador.imerando.ui.feedback.FeedbackInteractor;
import com.dalrador.imerando.ui.feedback.FeedbackPresenter;
import com.dalrador.imerando.ui.feedback.FeedbackValidator;
import com.dalrador.imerando.ui.form.FormActivity;
import com.dalrador.imerando.ui.form.FormInteractor;
import com.dalrador.imerando.ui.form.FormView;
import com.dalrador.imerando.ui.game.GameActivity;
import com.dalrador.imerando.ui.game.GamePresenter;
import com.dalrador.imerando.ui.game.GamePresenterImpl;
import com.dalrador.imerando.ui.game.GameView;
import com.dalrador.imerando.ui.game.GameViewUpdater;
import com.dalrador.imerando.ui.gdpr.GdprActivity;
import com.dalrador.imerando.ui.gdpr.GdprInteractor;
import com.dalrador.imerando.ui.gdpr.GdprPresenter;
import com.dalrador.imerando.ui.login.LoginActivity;
import com.dalrador.imerando.ui.login.LoginInteractorImpl;
import com.dalrador.imerando.ui.login.LoginPresenterImpl;
import com.dalrador.imerando.ui.profile.ProfileActivity;
import com.dalrador.imerando.ui.profile.ProfilePresenterImpl;
import com.dalrador.imerando.ui.suggestions.SuggestionsActivity;
import com.dalrador.imerando.ui.suggestions.SuggestionsPresenter;
import com.dalrador.imerando.ui.suggestions.SuggestionsViewPresenter;
import com.dalrador.imerando.utils.sealing.Base64HelperImpl;
import com.dalrador.imerando.utils.sealing.SealHelperImpl;

import java.lang.ref.WeakReference;

public class ActivityBinder
{
  public ActivityBinder() {}
  
  public void bind(LoginActivity activity)
  {
    SealHelperImpl sealHelper = new SealHelperImpl(new Base64HelperImpl());
    LoginInteractorImpl interactor = new LoginInteractorImpl(sealHelper);
    
    LoginPresenterImpl presenter = new LoginPresenterImpl();
    
    // The chain is activity to interactor, interactor to presenter, and presenter back to the
    // activity through setView.
    activity.interactor = interactor;
    interactor.presenter = presenter;
    presenter.setView(activity);
  }
  
  public void bind(SuggestionsActivity activity)
  {
    SealHelperImpl sealHelper = new SealHelperImpl(new Base64HelperImpl());
    SuggestionsPresenter presenter = new SuggestionsPresenter(sealHelper);
    
    SuggestionsViewPresenter view = new SuggestionsViewPresenter();
    
    activity.suggestionsPresenter = presenter;
    presenter.output = view;
    view.setView(activity);
  }
  
  public void bind(DecisionActivity activity)
  {
    SealHelperImpl sealHelper = new SealHelperImpl(new Base64HelperImpl());
    
    DecisionControllerImpl controller = new DecisionControllerImpl(sealHelper);
    
    DecisionPresenter presenter = new DecisionPresenter();
    
    activity.controller = controller;
    controller.listener = presenter;
    presenter.setView(activity);
  }
  
  public void bind(GameActivity activity)
  {
    GamePresenter presenter = new GamePresenterImpl();
    
    GameView viewUpdater = new GameViewUpdater();
    
    activity.presenter = presenter;
    // On the game screen the presenter's output is the GameViewUpdater, and the updater, not the
    // presenter, holds the activity.
    presenter.output = viewUpdater;
    viewUpdater.setView(activity);
  }
  
  public void bind(FormActivity activity)
  {
    FormInteractor interactor = new FormInteractor();
    
    FormView formView = new FormView();
    
    // The form screen has no separate presenter object; the interactor itself sits in the
    // activity's presenter field.
    activity.presenter = interactor;
    interactor.formView = formView;
    formView.setView(activity);
  }
  
  public void bind(ProfileActivity activity)
  {
    SealHelperImpl sealHelper = new SealHelperImpl(new Base64HelperImpl());
    
    ProfilePresenterImpl presenter = new ProfilePresenterImpl(sealHelper);
    
    activity.presenter = presenter;
    // The profile screen has no view-side object, so the presenter points straight at the activity
    // through its view field.
    presenter.view = activity;
  }
  
  public void bind(FeedbackActivity activity)
  {
    FeedbackPresenter presenter = new FeedbackPresenter();
    
    // The presenter is passed to the interactor's constructor instead of being assigned to a field
    // as in the other binds.
    FeedbackInteractor interactor = new FeedbackInteractor(presenter, ImerandoApp.instance.apiClient, new FeedbackValidator());
    
    activity.setInteractor(interactor);
    
    // The presenter holds the activity only through a WeakReference, so it does not keep the
    // activity alive after it is destroyed.
    presenter.output = new WeakReference<>(activity);
  }
  
  public void bind(GdprActivity activity)
  {
    GdprPresenter presenter = new GdprPresenter();
    
    // Shares the app-wide apiClient and profileStore rather than new ones.
    GdprInteractor interactor = new GdprInteractor(presenter, ImerandoApp.instance.apiClient, ImerandoApp.instance.profileStore);
    
    activity.setInteractor(interactor);
    
    presenter.output = new WeakReference<>(activity);
  }
}
