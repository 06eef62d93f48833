/*
 * Callback a sub-presenter uses to ask its owner to switch the active presenter.
 */
package com.evvania.ikea.kmsapplication.playkit.presenter;

public interface SubPresenterControllerInterface {
     enum PresentersType {
          LOCAL_PLAYER_PRESENTER, CAST_PRESENTER
     }

     void requestActivatePresenter(PresentersType localPlayerPresenter);
}
