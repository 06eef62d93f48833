/*
 * Wraps the Kaltura quiz, user-entry and cue-point services behind callback methods for an
 * in-video quiz. Each method sets up a request builder, attaches a completion handler that
 * converts the Response into a call on the caller's listener interface, then queues the request on
 * the shared executor and returns at once. Some calls first set the entry's player KS on the
 * client kept by the KMS singleton, while most build against the client stored in mClient. Answer
 * cue points and quiz submission are keyed by a quiz user entry id, which the list and create
 * user-entry calls return.
 */
package com.evvania.ikea.kmssdk.Controllers;

import android.content.Context;

import com.kaltura.client.APIOkRequestsExecutor;
import com.kaltura.client.Client;
import com.kaltura.client.enums.QuizOutputType;
import com.kaltura.client.services.CuePointService;
import com.kaltura.client.services.QuizService;
import com.kaltura.client.services.UserEntryService;
import com.kaltura.client.types.AnswerCuePoint;
import com.kaltura.client.types.AnswerCuePointFilter;
import com.kaltura.client.types.CuePoint;
import com.kaltura.client.types.FilterPager;
import com.kaltura.client.types.ListResponse;
import com.kaltura.client.types.QuestionCuePointFilter;
import com.kaltura.client.types.Quiz;
import com.kaltura.client.types.QuizUserEntry;
import com.kaltura.client.types.QuizUserEntryFilter;
import com.kaltura.client.types.UserEntry;
import com.kaltura.client.utils.request.RequestElement;
import com.kaltura.client.utils.response.OnCompletion;
import com.kaltura.client.utils.response.base.ApiCompletion;
import com.kaltura.client.utils.response.base.Response;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

@SuppressWarnings("ALL")
public class KMSIvqController extends KMSBaseController {

    private static ReentrantLock lock = new ReentrantLock();
    private Context mContext;
    /**
     * Every request in this class is queued on this one executor, so results arrive through the
     * completion callbacks and never as return values.
     */
    private APIOkRequestsExecutor mExecutor = APIOkRequestsExecutor.getExecutor();
    /**
     * Set in the constructor and replaced in getQuiz by the client from the KMS singleton, so
     * requests built later against mClient use whichever client was stored last.
     */
    private Client mClient;

    public KMSIvqController(Context context, Client client) {
        // The two nulls are passed to the base controller; this class only uses the context and
        // client it stores itself.
        super(context, null, null);
        this.mContext = context;
        this.mClient = client;
    }


    /**
     * Description: getQuiz by Entry ID
     *
     */
    public void getQuiz(final KMSEntry kmsEntry, final GetQuizListener listener) {
        // The entry's player KS is set on the singleton's client before building, so this request
        // carries that entry's session; the same client is then kept in mClient.
        Client client = KMS.getInstance(mContext).getClient();
        mClient = client;
        client.setKs(kmsEntry.getEntryPlayerKs());

        QuizService.GetQuizBuilder getQuizBuilder = QuizService.get(kmsEntry.getId());
        getQuizBuilder.setCompletion(new ApiCompletion<Quiz>() {
            @Override
            public void onComplete(Response<Quiz> result) {
                // On failure nothing is reported, so a caller waiting on onGetQuizCompleted gets
                // no callback at all.
                if (result.isSuccess()) {
                    listener.onGetQuizCompleted(result.results);
                }
            }

        });

        RequestElement<Quiz> request = getQuizBuilder.build(client);
        mExecutor.queue(request);
    }

    public void getQuizPdfUrl(final KMSEntry kmsEntry, final GetQuizPdfListener listener) {
        Client client = KMS.getInstance(mContext).getClient();
        // The KS is set on the singleton's client, but the request below is built with mClient.
        client.setKs(kmsEntry.getEntryPlayerKs());
        QuizService.GetUrlQuizBuilder urlQuizBuilder = QuizService.getUrl(kmsEntry.getId(), QuizOutputType.PDF);
        urlQuizBuilder.setCompletion(new OnCompletion<Response<String>>() {

            @Override
            public void onComplete(Response<String> result) {
                // Exactly one of the two listener methods runs per completed request: the PDF URL
                // string on success, onGetPdfFailed otherwise.
                if (result.isSuccess()) {
                    listener.onPdfUrlComplete(result.results);
                } else {
                    listener.onGetPdfFailed();
                }
            }
        });
        RequestElement<String> request = urlQuizBuilder.build(mClient);
        mExecutor.queue(request);
    }

    public void getQuizUserEntry(final String kmsEntryId, final String kmsUserId, final GetQuizUserEntryListener listener) {
        QuizUserEntryFilter filter = new QuizUserEntryFilter();
        filter.setEntryIdEqual(kmsEntryId);
        filter.setUserIdEqual(kmsUserId);
        UserEntryService.ListUserEntryBuilder listUserEntryBuilder = UserEntryService.list(filter, null);
        listUserEntryBuilder.setCompletion(new ApiCompletion<ListResponse<UserEntry>>() {

            @Override
            public void onComplete(Response<ListResponse<UserEntry>> result) {
                // The listener is always called, even on failure or when the server returns no
                // objects; both cases give an empty list, so callers cannot tell an error apart
                // from "no attempts yet".
                List<UserEntry> quizUserEntries = new ArrayList<>();
                if (result.isSuccess()) {
                    ListResponse<UserEntry> getListResponse = result.results;
                    if (getListResponse.getObjects() != null) {

                        for (UserEntry userEntry : getListResponse.getObjects()) {
                            // Only QuizUserEntry instances are kept; any other UserEntry subtype
                            // returned by the same filter is dropped.
                            if (userEntry instanceof QuizUserEntry) {
                                quizUserEntries.add(userEntry);
                            }
                        }
                    }

                }
                listener.onGetQuizUserEntry(quizUserEntries);
            }
        });
        RequestElement<ListResponse<UserEntry>> listQuizUserEntryRequestElement = listUserEntryBuilder.build(mClient);
        mExecutor.queue(listQuizUserEntryRequestElement);
    }

    public void createQuizUserEntry(final String kmsEntryId, final String kmsUserId, final CreateQuizUserEntryListener listener) {
        QuizUserEntry quizUserEntry = new QuizUserEntry();
        quizUserEntry.setEntryId(kmsEntryId);
        // A "Guest" user gets no user id on the new entry; any other id is set. A null kmsUserId
        // would throw here, because equals is called on it.
        if (!kmsUserId.equals("Guest")) {
            quizUserEntry.setUserId(kmsUserId);
        }

        UserEntryService.AddUserEntryBuilder addUserEntryBuilder = UserEntryService.add(quizUserEntry);
        addUserEntryBuilder.setCompletion(new OnCompletion<Response<UserEntry>>() {

            @Override
            public void onComplete(Response<UserEntry> result) {
                // Results are passed on without checking isSuccess, so the listener must handle
                // whatever a failed response holds.
                listener.onCreateQuizUserEntry(result.results);
            }
        });

        RequestElement<UserEntry> addQuizUserEntryRequest = addUserEntryBuilder.build(mClient);
        mExecutor.queue(addQuizUserEntryRequest);
    }

    public void getQuizQuestionCuePoints(final KMSEntry kmsEntry, final GetQuizQuestionsListener listener) {
        FilterPager pager = new FilterPager();
        // Only the first page of at most 300 cue points is requested, and no later pages are
        // fetched. For example, an entry with 350 question cue points would deliver just the first
        // 300 of them.
        pager.setPageIndex(1);
        pager.setPageSize(300);
        QuestionCuePointFilter questionFilter = new QuestionCuePointFilter();
        questionFilter.setEntryIdEqual(kmsEntry.getId());

        Client client = KMS.getInstance(mContext).getClient();
        client.setKs(kmsEntry.getEntryPlayerKs());

        CuePointService.ListCuePointBuilder cuePointBuilder = CuePointService.list(questionFilter, pager);
        cuePointBuilder.setCompletion(new ApiCompletion<ListResponse<CuePoint>>() {
            @Override
            public void onComplete(Response<ListResponse<CuePoint>> response) {
                // The listener is skipped when it or the response data is null, so a failed call
                // can end with no callback.
                if (listener != null && response != null && response.results != null) {
                    ListResponse<CuePoint> listQuestionResponse = response.results;
                    listener.onGetQuizQuestionsQuePoints(listQuestionResponse.getObjects());
                }

            }
        });

        RequestElement<ListResponse<CuePoint>> listQuestionCuePointRequest = cuePointBuilder.build(client);
        mExecutor.queue(listQuestionCuePointRequest);
    }

    public void getQuizAnswersCuePoint(final String kmsEntryId, final String quizUserEntryId, final GetQuizAnswerListener listener) {

        FilterPager pager = new FilterPager();
        pager.setPageIndex(1);
        pager.setPageSize(300);
        AnswerCuePointFilter answerFilter = new AnswerCuePointFilter();
        answerFilter.setEntryIdEqual(kmsEntryId);
        // Matching on both the entry and the quiz user entry limits results to the answers of one
        // attempt, again capped at one page of 300.
        answerFilter.setQuizUserEntryIdEqual(quizUserEntryId);
        CuePointService.ListCuePointBuilder cuePointBuilder = CuePointService.list(answerFilter, pager);
        cuePointBuilder.setCompletion(new ApiCompletion<ListResponse<CuePoint>>() {
            @Override
            public void onComplete(Response<ListResponse<CuePoint>> response) {
                if (listener != null && response != null && response.results != null) {
                    ListResponse<CuePoint> listAnswersResponse = response.results;
                    listener.onGetQuizAnswersCuepoints(listAnswersResponse.getObjects());
                }

            }
        });

        RequestElement<ListResponse<CuePoint>> listAnswerCuePointRequest = cuePointBuilder.build(mClient);
        mExecutor.queue(listAnswerCuePointRequest);
    }

    public void submitQuiz(final int quizUserEntryId, final SubmitQuizListener listener) {
        UserEntryService.SubmitQuizUserEntryBuilder submitQuizBuilder = UserEntryService.submitQuiz(quizUserEntryId);
        submitQuizBuilder.setCompletion(new OnCompletion<Response<QuizUserEntry>>() {
            @Override
            public void onComplete(Response<QuizUserEntry> result) {
                // Failure is reported as a null argument to the same method, not as a separate
                // callback, so callers must null-check.
                if (result.isSuccess()) {
                    listener.onQuizSubmission(result.results);
                } else {
                    listener.onQuizSubmission(null);
                }
            }
        });

        RequestElement<QuizUserEntry> submitQuizRequest = submitQuizBuilder.build(mClient);
        mExecutor.queue(submitQuizRequest);
    }


    /**
     * The caller's quizUserEntryId int is sent as its decimal string, so 42 becomes "42".
     * isReflectionPoint is not sent to the server; it is only passed back to the listener so the
     * caller can route the reply.
     */
    public void addQuizAnswerCuepint(final String entryId,
                                     final String userId,
                                     final String answerKey,
                                     final String parentId,
                                     final int quizUserEntryId,
                                     final boolean isReflectionPoint,
                                     final AddAnswerListener listener) {

        AnswerCuePoint answerCuePoint = new AnswerCuePoint();
        answerCuePoint.entryId(entryId);
        // As in createQuizUserEntry, a "Guest" user leaves the user id unset on the answer.
        if (!userId.equals("Guest")) {
            answerCuePoint.setUserId(userId);
        }
        answerCuePoint.setAnswerKey(answerKey);
        answerCuePoint.setParentId(parentId);
        answerCuePoint.setQuizUserEntryId(String.valueOf(quizUserEntryId));
        CuePointService.AddCuePointBuilder addAnswerBuilder = CuePointService.add(answerCuePoint);
        addAnswerBuilder.setCompletion(new OnCompletion<Response<CuePoint>>() {
            @Override
            public void onComplete(Response<CuePoint> result) {
                if (result.isSuccess()) {
                    // The returned CuePoint is cast to AnswerCuePoint, which assumes the service
                    // returns the same subtype that was added.
                    listener.onAnswerAddComplete((AnswerCuePoint) result.results, isReflectionPoint);
                } else {
                    listener.onAnswerAddFailed();
                }
            }
        });

        RequestElement<CuePoint> addQuizAnswerRequest = addAnswerBuilder.build(mClient);
        mExecutor.queue(addQuizAnswerRequest);
    }

    public void updateQuizAnswerCuepoint(final String answerId,
                                         final String entryId,
                                         final String userId,
                                         final String answerKey,
                                         final String parentId,
                                         final int quizUserEntryId,
                                         final boolean isReflectionPoint,
                                         final UpdateAnswerListener listener) {

        AnswerCuePoint answerCuePoint = new AnswerCuePoint();
        answerCuePoint.entryId(entryId);
        // Unlike the add path, the user id is set here whatever its value, including "Guest".
        answerCuePoint.setUserId(userId);
        answerCuePoint.setAnswerKey(answerKey);
        answerCuePoint.setParentId(parentId);
        answerCuePoint.setQuizUserEntryId(String.valueOf(quizUserEntryId));
        // answerId names the existing cue point to change, and the fields set above are sent as
        // its new values.
        CuePointService.UpdateCuePointBuilder updateAnswerBuilder = CuePointService.update(answerId, answerCuePoint);
        updateAnswerBuilder.setCompletion(new OnCompletion<Response<CuePoint>>() {
            @Override
            public void onComplete(Response<CuePoint> result) {
                if (result.isSuccess()) {
                    listener.onAnswerUpdateComplete((AnswerCuePoint) result.results, isReflectionPoint);
                } else {
                    listener.onAnswerUpdateFailed();
                }
            }
        });

        RequestElement<CuePoint> updateQuizAnswerRequest = updateAnswerBuilder.build(mClient);
        mExecutor.queue(updateQuizAnswerRequest);
    }

    /**
     * userEntry is null when the submission fails.
     */
    public interface SubmitQuizListener {
        void onQuizSubmission(UserEntry userEntry);
    }

    public interface GetQuizListener {
        void onGetQuizCompleted(Quiz quiz);

    }

    public interface CreateQuizUserEntryListener {
        void onCreateQuizUserEntry(UserEntry userEntry);
    }

    /**
     * Receives only quiz user entries, and an empty list on failure.
     */
    public interface GetQuizUserEntryListener {
        void onGetQuizUserEntry(List<UserEntry> userEntries);
    }

    public interface GetQuizQuestionsListener {
        void onGetQuizQuestionsQuePoints(List<CuePoint> cuePointList);
    }

    public interface GetQuizAnswerListener {
        void onGetQuizAnswersCuepoints(List<CuePoint> cuePointList);
    }

    /**
     * One of the two methods is called for each completed PDF URL request.
     */
    public interface GetQuizPdfListener {
        void onPdfUrlComplete(String pdfUrl);

        void onGetPdfFailed();
    }

    /**
     * isReflectionPoint is the caller's own flag, handed back unchanged.
     */
    public interface AddAnswerListener {
        void onAnswerAddComplete(AnswerCuePoint answerCuePoint, boolean isReflectionPoint);

        void onAnswerAddFailed();
    }

    /**
     * Mirrors AddAnswerListener for updates; the flag is passed back unchanged.
     */
    public interface UpdateAnswerListener {
        void onAnswerUpdateComplete(AnswerCuePoint answerCuePoint, boolean isReflectionPoint);

        void onAnswerUpdateFailed();
    }


}
