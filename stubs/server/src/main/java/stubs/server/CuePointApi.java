// Server replacement for the KMS portal and the Kaltura media API, for this app's tests and tries.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Media API service cuePoint: list (filter, pager -> {objects, totalCount}) and add. The cue points are those of the
 * seed entries' optional "cuePoints" arrays (each with its objectType, e.g. ThumbCuePoint with id, assetId, subType,
 * title, description, startTime in ms, createdAt in s; QuestionCuePoint with id, startTime, question, hint,
 * questionType, optionalAnswers, and an explanation kept for the answers), of the entries the caller may see, each
 * with its entryId; and the AnswerCuePoints of the caller's quiz user entries (Store.quizUserEntries), each with id,
 * entryId, parentId (the question's id), answerKey, quizUserEntryId and createdAt, and, once its quiz user entry is
 * submitted and its quiz shows the correct answers then, correctAnswerKeys (StringHolders) and the question's
 * explanation. The filter picks them as {@link MediaApi#matches} says (ThumbCuePointFilter entryIdIn: that entry's
 * ThumbCuePoints; AnswerCuePointFilter quizUserEntryIdEqual: the answers of that quiz user entry). add (cuePoint, an
 * AnswerCuePoint with parentId, answerKey, quizUserEntryId -> the new answer of the caller's quiz user entry, the
 * latest to its question, later createdAt than those before; USER_ENTRY_QUIZ_ALREADY_SUBMITTED once it is submitted)
 * and update (id of one of the caller's answers, cuePoint with its answerKey -> that answer with the new key; the same
 * errors).
 */
final class CuePointApi implements ApiService {
    private final Store store;

    CuePointApi(Store store) {
        this.store = store;
    }

    @Override
    public Object call(String action, JSONObject params, Listing caller) throws Exception {
        if (action.equals("add")) {
            return add(params.optJSONObject("cuePoint"), caller);
        }
        if (action.equals("update")) {
            return update(params.optString("id"), params.optJSONObject("cuePoint"), caller);
        }
        if (!action.equals("list")) {
            return null;
        }
        List<JSONObject> all = cuePoints(store, caller);
        all.addAll(answers(caller));
        List<JSONObject> cuePoints = new ArrayList<>();
        for (JSONObject cuePoint : all) {
            if (MediaApi.matches(cuePoint, params.optJSONObject("filter"), "CuePoint")) {
                cuePoints.add(cuePoint);
            }
        }
        return MediaApi.list(cuePoints, params.optJSONObject("pager"));
    }

    /** The cue points of the entries the caller may see, each with its entryId. */
    static List<JSONObject> cuePoints(Store store, Listing caller) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject entry : store.entries.values()) {
            JSONArray seed = entry.optJSONArray("cuePoints");
            if (seed == null || !caller.maySee(entry)) {
                continue;
            }
            for (int i = 0; i < seed.length(); i++) {
                JSONObject cuePoint = new JSONObject(seed.getJSONObject(i).toString());
                cuePoint.put("entryId", entry.optString("id"));
                cuePoint.remove("explanation");
                out.add(cuePoint);
            }
        }
        return out;
    }

    /** The answers of the caller's quiz user entries, with the correct keys once submitted, if the quiz shows them. */
    private List<JSONObject> answers(Listing caller) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject record : store.quizUserEntries) {
            if (!record.optString("userId").equals(caller.userId())) {
                continue;
            }
            JSONObject entry = MediaApi.seedEntry(store, record.optString("entryId"));
            List<JSONObject> questions = record.optString("status").equals("QUIZ_SUBMITTED")
                    && QuizApi.quiz(entry).optBoolean("showCorrectAfterSubmission")
                    ? QuizApi.questions(entry) : Collections.emptyList();
            JSONArray answers = record.getJSONArray("answers");
            for (int i = 0; i < answers.length(); i++) {
                JSONObject answer = new JSONObject(answers.getJSONObject(i).toString());
                for (JSONObject question : questions) {
                    if (question.optString("id").equals(answer.optString("parentId"))) {
                        JSONArray keys = new JSONArray();
                        for (String key : QuizApi.correctKeys(question)) {
                            keys.put(new JSONObject().put("objectType", "StringHolder").put("value", key));
                        }
                        answer.put("correctAnswerKeys", keys);
                        answer.putOpt("explanation", question.optString("explanation", null));
                    }
                }
                out.add(answer);
            }
        }
        return out;
    }

    /** A new answer of the caller's quiz user entry sent. */
    private JSONObject add(JSONObject sent, Listing caller) throws Exception {
        JSONObject record = openQuizUserEntry(sent, caller);
        JSONArray answers = record.getJSONArray("answers");
        long last = answers.length() == 0 ? 0 : answers.getJSONObject(answers.length() - 1).optLong("createdAt");
        JSONObject answer = new JSONObject();
        answer.put("objectType", "AnswerCuePoint");
        answer.put("id", "0_ans" + record.optInt("id") + "_" + (answers.length() + 1));
        answer.put("entryId", record.optString("entryId"));
        answer.put("parentId", sent.optString("parentId"));
        answer.put("answerKey", sent.optString("answerKey"));
        answer.put("quizUserEntryId", String.valueOf(record.optInt("id")));
        answer.put("createdAt", Math.max(System.currentTimeMillis() / 1000, last + 1));
        answers.put(answer);
        return answer;
    }

    /** The caller's answer of that id, in the quiz user entry sent, with the answer key sent. */
    private JSONObject update(String id, JSONObject sent, Listing caller) throws Exception {
        JSONArray answers = openQuizUserEntry(sent, caller).getJSONArray("answers");
        for (int i = 0; i < answers.length(); i++) {
            if (answers.getJSONObject(i).optString("id").equals(id)) {
                return answers.getJSONObject(i).put("answerKey", sent.optString("answerKey"));
            }
        }
        throw new ApiException("INVALID_CUE_POINT_ID", "Invalid cue point id [" + id + "]");
    }

    /** The caller's quiz user entry of the AnswerCuePoint sent, while it takes answers. */
    private JSONObject openQuizUserEntry(JSONObject sent, Listing caller) throws Exception {
        if (sent == null || !sent.optString("objectType").equals("AnswerCuePoint")) {
            throw new ApiException("INVALID_OBJECT_TYPE", "Only an AnswerCuePoint can be added or updated");
        }
        JSONObject record = UserEntryApi.find(store.quizUserEntries, sent.optInt("quizUserEntryId"), caller);
        if (record.optString("status").equals("QUIZ_SUBMITTED")) {
            throw new ApiException("USER_ENTRY_QUIZ_ALREADY_SUBMITTED",
                    "Quiz user entry [" + record.optInt("id") + "] is submitted: it takes no more answers");
        }
        return record;
    }
}
