// Stand-in for the Kaltura client library class QuizService, written from this app's callers.
package com.kaltura.client.services;

import com.kaltura.client.enums.QuizOutputType;
import com.kaltura.client.types.Quiz;
import com.kaltura.client.utils.request.RequestBuilder;

public class QuizService {

    public static class GetQuizBuilder extends RequestBuilder<Quiz> {
        GetQuizBuilder(String entryId) {
            super(Quiz.class, "quiz", "get");
            addParam("entryId", entryId);
        }
    }

    public static class GetUrlQuizBuilder extends RequestBuilder<String> {
        GetUrlQuizBuilder(String entryId, QuizOutputType quizOutputType) {
            super(String.class, "quiz", "getUrl");
            addParam("entryId", entryId);
            addParam("quizOutputType", quizOutputType);
        }
    }

    public static GetQuizBuilder get(String entryId) {
        return new GetQuizBuilder(entryId);
    }

    public static GetUrlQuizBuilder getUrl(String entryId, QuizOutputType quizOutputType) {
        return new GetUrlQuizBuilder(entryId, quizOutputType);
    }
}
