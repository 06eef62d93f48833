// Server replacement for the KMS portal and the Kaltura media API, for this app's tests and tries.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Media API service quiz, of the seed entries with a "quiz" object (their settings; their questions are cue points of
 * objectType QuestionCuePoint, CuePointApi): get (entryId -> Quiz {uiAttributes: KeyValues of the settings
 * welcomeMessage ... showWelcomePage, values as strings; allowDownload, allowAnswerUpdate, showGradeAfterSubmission,
 * showCorrectAfterSubmission}) and getUrl (entryId, quizOutputType -> the URL where this server serves the quiz as a
 * PDF, /p/{partnerId}/quizPdf/entryId/{id}: a one-page PDF listing its questions and their options, no session
 * needed). PROVIDED_ENTRY_IS_NOT_A_QUIZ for an entry with no quiz; getUrl QUIZ_CANNOT_BE_DOWNLOAD when the quiz
 * allows no download.
 */
final class QuizApi implements ApiService {
    private static final List<String> UI_ATTRIBUTES = Arrays.asList("welcomeMessage", "inVideoTip", "noSeekAlertText",
            "canSkip", "banSeek", "showWelcomePage");
    private static final List<String> FLAGS = Arrays.asList("allowDownload", "allowAnswerUpdate",
            "showGradeAfterSubmission", "showCorrectAfterSubmission");

    private final Store store;

    QuizApi(Store store) {
        this.store = store;
    }

    @Override
    public Object call(String action, JSONObject params, Listing caller) throws Exception {
        if (!action.equals("get") && !action.equals("getUrl")) {
            return null;
        }
        JSONObject entry = MediaApi.seedEntry(store, params.optString("entryId"));
        JSONObject quiz = quiz(entry);
        if (action.equals("getUrl")) {
            if (!quiz.optBoolean("allowDownload")) {
                throw new ApiException("QUIZ_CANNOT_BE_DOWNLOAD", "This quiz may not be downloaded");
            }
            return caller.quizPdfUrl(entry.optString("id"));
        }
        JSONObject out = new JSONObject();
        out.put("objectType", "Quiz");
        JSONArray uiAttributes = new JSONArray();
        for (String key : UI_ATTRIBUTES) {
            JSONObject attribute = new JSONObject();
            attribute.put("objectType", "KeyValue");
            attribute.put("key", key);
            attribute.put("value", quiz.optString(key));
            uiAttributes.put(attribute);
        }
        out.put("uiAttributes", uiAttributes);
        for (String flag : FLAGS) {
            out.put(flag, quiz.optBoolean(flag));
        }
        return out;
    }

    /** The quiz settings of a seed entry, or PROVIDED_ENTRY_IS_NOT_A_QUIZ. */
    static JSONObject quiz(JSONObject entry) throws ApiException {
        JSONObject quiz = entry.optJSONObject("quiz");
        if (quiz == null) {
            throw new ApiException("PROVIDED_ENTRY_IS_NOT_A_QUIZ",
                    "Entry id \"" + entry.optString("id") + "\" is not a quiz");
        }
        return quiz;
    }

    /** The seed question cue points of an entry, in their order. */
    static List<JSONObject> questions(JSONObject entry) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray cuePoints = entry.optJSONArray("cuePoints");
        for (int i = 0; cuePoints != null && i < cuePoints.length(); i++) {
            if (cuePoints.optJSONObject(i).optString("objectType").equals("QuestionCuePoint")) {
                out.add(cuePoints.optJSONObject(i));
            }
        }
        return out;
    }

    /** The keys of a question's correct options; a reflection point's one option counts as correct. */
    static List<String> correctKeys(JSONObject question) {
        List<String> keys = new ArrayList<>();
        JSONArray options = question.optJSONArray("optionalAnswers");
        for (int i = 0; options != null && i < options.length(); i++) {
            if (options.optJSONObject(i).optBoolean("isCorrect")
                    || question.optString("questionType").equals("REFLECTION_POINT")) {
                keys.add(options.optJSONObject(i).optString("key"));
            }
        }
        return keys;
    }

    /** The PDF of a quiz, for the path segments after "quizPdf" (entryId/{id}), or null when they name no quiz. */
    static Response pdf(Store store, List<String> path) {
        JSONObject entry = path.size() == 2 && path.get(0).equals("entryId") ? store.entries.get(path.get(1)) : null;
        if (entry == null || entry.optJSONObject("quiz") == null) {
            return null;
        }
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 72 740 Td 16 TL ").append(pdfString(entry.optString("name")));
        int number = 0;
        for (JSONObject question : questions(entry)) {
            text.append(" T* T* ").append(pdfString(++number + ". " + question.optString("question")));
            JSONArray options = question.optJSONArray("optionalAnswers");
            for (int i = 0; options != null && i < options.length(); i++) {
                String option = (char) ('a' + i) + ") " + options.optJSONObject(i).optString("text");
                text.append(" T* ").append(pdfString("    " + option));
            }
        }
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >>"
                        + " /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        // one byte a character (ISO-8859-1, '?' for others), so the offsets above are byte offsets
        return new Response(200, "application/pdf", pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    /** A PDF string literal of that text: (text) with \, ( and ) escaped. */
    private static String pdfString(String text) {
        return "(" + text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ")";
    }
}
