/*
 * Abstract game presenter adding the cancel action the activity invokes.
 */
package com.dalrador.imerando.ui.game;

import com.dalrador.imerando.mvp.Presenter;

public abstract class GamePresenter extends Presenter<GameView> {
    public abstract void cancelGame();
}
