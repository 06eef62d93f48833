package com.evvania.ikea.kmsapplication.activities;

import android.view.View;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.PortalTestBase;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.views.OptionalAnswerView;
import com.evvania.ikea.kmssdk.Controllers.KMSIvqController;
import com.evvania.ikea.kmssdk.KMS;
import com.kaltura.client.types.AnswerCuePoint;
import com.kaltura.client.types.CuePoint;
import com.kaltura.playkit.Player;

import org.junit.Test;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A quiz entry: its welcome page, a question at each question's time, the answers saved on the portal, the submitted
 * quiz with the score the portal computed
 */
public class QuizTest extends PortalTestBase {

    private Player openTheQuiz() {
        Player player = openFromSearch("safety", "Safety quiz");
        tap("icon_screen_size");
        return player;
    }

    /** Selects the answer that shows that text, then applies it with its button */
    private void answer(String text) {
        View answer = mApp.find(text);
        while (answer.getId() != R.id.ivq_unselected_answer_wrapper) {
            answer = (View) answer.getParent();
        }
        answer.performClick();
        mApp.step();
        while (!(answer instanceof OptionalAnswerView)) {
            answer = (View) answer.getParent();
        }
        answer.findViewById(R.id.ivq_answer_button_wrapper).performClick();
        mApp.step();
    }

    /** From the welcome page: the question at 5 s answered wrongly, the one at 6 s rightly */
    private void answerBothQuestionsTheFirstWrongly(Player player) {
        waitFor("the welcome page", () -> mApp.find("ivq_continue_button") != null);
        tap("ivq_continue_button");
        assertTrue(player.isPlaying());

        // the multiple-choice question at 5 s, answered wrongly
        play(Duration.ofSeconds(6));
        assertFalse(player.isPlaying());
        assertEquals(5000, player.getCurrentPosition(), 600);
        waitFor("the first question", () -> mApp.find("Where are the fire exits shown?") != null);
        answer("In the staff handbook only");
        waitFor("the answer saved and the playback going on", player::isPlaying);
        // the true/false question at 6 s, answered rightly
        play(Duration.ofSeconds(2));
        waitFor("the next question", () -> mApp.find("You may use the lift during a fire alarm.") != null);
        answer("False");
    }

    /** The answers the portal keeps of Alice's take of the quiz, as the app asks for them */
    private List<CuePoint> portalAnswers() {
        KMSIvqController controller = KMS.getInstance(mApp.top()).getQuizController();
        AtomicReference<List<CuePoint>> answers = new AtomicReference<>();
        controller.getQuizUserEntry("0_quiz0001", "alice", userEntries -> controller.getQuizAnswersCuePoint(
                "0_quiz0001", userEntries.get(0).getId().toString(), answers::set));
        waitFor("the portal's answers", () -> answers.get() != null);
        return answers.get();
    }

    @Test
    public void anAnswerChangedInTheReviewReplacesTheOneBefore() {
        Player player = openTheQuiz();
        answerBothQuestionsTheFirstWrongly(player);
        waitFor("the second answer saved", player::isPlaying);

        // the controls' submit button, then the review: the first question answered again
        tap("ivq_submit_quiz");
        waitFor("the quiz's completion page", () -> mApp.find("ivq_review_button") != null);
        tap("ivq_review_button");
        waitFor("the first question again", () -> mApp.find("Where are the fire exits shown?") != null);
        answer("On the floor plan by the lifts");
        waitFor("the new answer on the portal", () -> {
            for (CuePoint answer : portalAnswers()) {
                if ("1".equals(((AnswerCuePoint) answer).getAnswerKey())) {
                    return true;
                }
            }
            return false;
        });
        assertEquals(2, portalAnswers().size());
    }

    @Test
    public void bothQuestionsAnsweredOneWronglyAndSubmittedGiveFiftyPercentAndStaySo() {
        Player player = openTheQuiz();
        answerBothQuestionsTheFirstWrongly(player);

        // to the end, in steps of the view history's writes
        for (int i = 0; i < 24; i++) {
            play(Duration.ofSeconds(5));
        }
        waitFor("the submit button", () -> mApp.find("ivq_submit_button") != null);
        tap("ivq_submit_button");
        waitFor("the score the portal computed", () -> mApp.find("ivq_submitted_text_score") != null);
        assertEquals("50%", ((TextView) mApp.find("ivq_submitted_text_score")).getText().toString());
        assertEquals("Incorrect", ((TextView) mApp.find("ivq_review_question_state#1")).getText().toString());

        // opened again: the quiz as submitted, with the answers the portal keeps
        tap("ivq_done_button");
        mApp.back();
        waitForScreen(SearchActivity.class);
        tapPictureOf("Safety quiz");
        waitForEntryPage("Safety quiz");
        waitFor("the submitted quiz", () -> mApp.find("ivq_submitted_text_score") != null);
        assertEquals("50%", ((TextView) mApp.find("ivq_submitted_text_score")).getText().toString());
        assertEquals("Correct", ((TextView) mApp.find("ivq_review_question_state#2")).getText().toString());
    }
}
