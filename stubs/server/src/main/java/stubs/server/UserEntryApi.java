// Server replacement for the KMS portal and the Kaltura media API, for this app's tests and tries.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Media API service userEntry, the caller's view history (Store.history, which the portal reads too): list (filter
 * e.g. UserEntryFilter or ViewHistoryUserEntryFilter with userIdEqual, entryIdEqual; pager -> {objects: the caller's
 * ViewHistoryUserEntry records that match, totalCount}), add (userEntry, a ViewHistoryUserEntry of an entry -> the
 * caller's record of that entry, new with a new numeric id or the one there is, with the fields sent) and update
 * (id, userEntry -> the caller's record of that id with the fields sent; INVALID_OBJECT_ID when there is none). The
 * fields kept are lastTimeReached (s), extendedStatus (PLAYBACK_STARTED, VIEWED: kept as the portal has them,
 * "viewHistory.VIEWED") and playbackContext; each write sets updatedAt. And the caller's takes of quizzes
 * (Store.quizUserEntries): list with a QuizUserEntryFilter (the caller's QuizUserEntries that match, and only them),
 * add (a QuizUserEntry of a quiz entry -> a new one of the caller, ACTIVE, with a new numeric id) and submitQuiz (id
 * -> the caller's QuizUserEntry of that id, QUIZ_SUBMITTED, its score the share of the quiz's questions, reflection
 * points aside, whose latest answer (CuePointApi) has a correct option's key). Only a signed-in caller has user
 * entries: INVALID_KS for an anonymous one.
 */
final class UserEntryApi implements ApiService {
    private static final String PORTAL_STATUS = "viewHistory.";

    private final Store store;

    UserEntryApi(Store store) {
        this.store = store;
    }

    @Override
    public Object call(String action, JSONObject params, Listing caller) throws Exception {
        if (!action.equals("list") && !action.equals("add") && !action.equals("update") && !action.equals("submitQuiz")) {
            return null;
        }
        if (!caller.signedIn()) {
            throw new ApiException("INVALID_KS", "User entries need a signed-in user's ks");
        }
        if (action.equals("list")) {
            JSONObject filter = params.optJSONObject("filter");
            boolean quiz = filter != null && filter.optString("objectType").equals("QuizUserEntryFilter");
            List<JSONObject> views = new ArrayList<>();
            for (JSONObject record : quiz ? store.quizUserEntries : store.history) {
                JSONObject view = quiz ? quizUserEntry(record) : userEntry(record);
                if (record.optString("userId").equals(caller.userId()) && MediaApi.matches(view, filter, "UserEntry")) {
                    views.add(view);
                }
            }
            return MediaApi.list(views, params.optJSONObject("pager"));
        }
        if (action.equals("submitQuiz")) {
            return quizUserEntry(submit(find(store.quizUserEntries, params.optInt("id"), caller)));
        }
        JSONObject sent = params.optJSONObject("userEntry");
        if (sent == null) {
            sent = new JSONObject();
        }
        if (action.equals("add") && sent.optString("objectType").equals("QuizUserEntry")) {
            return quizUserEntry(addQuiz(sent, caller));
        }
        JSONObject record = action.equals("add") ? add(sent, caller) : find(store.history, params.optInt("id"), caller);
        if (sent.has("lastTimeReached")) {
            record.put("lastTimeReached", sent.optInt("lastTimeReached"));
        }
        if (sent.has("extendedStatus")) {
            record.put("extendedStatus", PORTAL_STATUS + sent.optString("extendedStatus").replace(PORTAL_STATUS, ""));
        }
        if (sent.has("playbackContext")) {
            record.put("playbackContext", sent.optString("playbackContext"));
        }
        record.put("updatedAt", System.currentTimeMillis());
        return userEntry(record);
    }

    /** The caller's record of the entry sent, a new one if it has none. */
    private JSONObject add(JSONObject sent, Listing caller) throws Exception {
        if (!sent.optString("objectType").equals("ViewHistoryUserEntry")) {
            throw new ApiException("INVALID_OBJECT_TYPE", "Only a ViewHistoryUserEntry or a QuizUserEntry can be added");
        }
        String entryId = MediaApi.seedEntry(store, sent.optString("entryId")).optString("id");
        int lastId = 0;
        for (JSONObject record : store.history) {
            if (record.optString("userId").equals(caller.userId()) && record.optString("entryId").equals(entryId)) {
                return record;
            }
            lastId = Math.max(lastId, record.optInt("id"));
        }
        JSONObject record = new JSONObject();
        record.put("id", lastId + 1);
        record.put("userId", caller.userId());
        record.put("entryId", entryId);
        store.history.add(record);
        return record;
    }

    /** The caller's record of that id among those (the history, the quiz user entries), or INVALID_OBJECT_ID. */
    static JSONObject find(List<JSONObject> records, int id, Listing caller) throws ApiException {
        for (JSONObject record : records) {
            if (record.optInt("id") == id && record.optString("userId").equals(caller.userId())) {
                return record;
            }
        }
        throw new ApiException("INVALID_OBJECT_ID", "Invalid object id [" + id + "]");
    }

    /** A new quiz user entry of the caller, of the quiz entry sent. */
    private JSONObject addQuiz(JSONObject sent, Listing caller) throws Exception {
        JSONObject entry = MediaApi.seedEntry(store, sent.optString("entryId"));
        QuizApi.quiz(entry);
        int lastId = 0;
        for (JSONObject record : store.quizUserEntries) {
            lastId = Math.max(lastId, record.optInt("id"));
        }
        JSONObject record = new JSONObject();
        record.put("id", lastId + 1);
        record.put("userId", caller.userId());
        record.put("entryId", entry.optString("id"));
        record.put("status", "ACTIVE");
        record.put("answers", new JSONArray());
        store.quizUserEntries.add(record);
        return record;
    }

    /** Submits a quiz user entry, scored by the latest answer (the last, answers being oldest first) to each question. */
    private JSONObject submit(JSONObject record) throws Exception {
        int questions = 0;
        int correct = 0;
        JSONArray answers = record.getJSONArray("answers");
        for (JSONObject question : QuizApi.questions(MediaApi.seedEntry(store, record.optString("entryId")))) {
            if (question.optString("questionType").equals("REFLECTION_POINT")) {
                continue;
            }
            questions++;
            String latest = null;
            for (int i = 0; i < answers.length(); i++) {
                if (answers.getJSONObject(i).optString("parentId").equals(question.optString("id"))) {
                    latest = answers.getJSONObject(i).optString("answerKey");
                }
            }
            if (QuizApi.correctKeys(question).contains(latest)) {
                correct++;
            }
        }
        record.put("status", "QUIZ_SUBMITTED");
        record.put("score", (double) correct / Math.max(1, questions));
        return record;
    }

    /** A quiz user entry record as the media API's QuizUserEntry. */
    private static JSONObject quizUserEntry(JSONObject record) throws Exception {
        JSONObject out = new JSONObject();
        out.put("objectType", "QuizUserEntry");
        out.put("id", record.optInt("id"));
        out.put("entryId", record.optString("entryId"));
        out.put("userId", record.optString("userId"));
        out.put("status", record.optString("status"));
        if (record.has("score")) {
            out.put("score", record.optDouble("score"));
        }
        return out;
    }

    /** A history record as the media API's ViewHistoryUserEntry. */
    private static JSONObject userEntry(JSONObject record) throws Exception {
        JSONObject out = new JSONObject();
        out.put("objectType", "ViewHistoryUserEntry");
        out.put("id", record.optInt("id"));
        out.put("entryId", record.optString("entryId"));
        out.put("userId", record.optString("userId"));
        if (record.has("lastTimeReached")) {
            out.put("lastTimeReached", record.optInt("lastTimeReached"));
        }
        if (record.has("extendedStatus")) {
            out.put("extendedStatus", record.optString("extendedStatus").replace(PORTAL_STATUS, ""));
        }
        if (record.has("playbackContext")) {
            out.put("playbackContext", record.optString("playbackContext"));
        }
        out.put("updatedAt", record.optLong("updatedAt") / 1000);
        return out;
    }
}
