/*
 * Cue-point and submit-button operations that the quiz controls view implements.
 */
package com.evvania.ikea.kmsapplication.playkit.localplayer;

public interface IvqCuepintFunctionality {
    void markAnsweredCuepoint(String id);
    void displayQuizSubmitButton(boolean display);
    void emphasizeUnansweredCuePoints();

}
