/*
 * Stand-in for io.conekta.conektasdk.Token (Conekta Android SDK): the real one sends the card to the
 * payment service, which needs a merchant key this project has not got. This one charges nothing:
 * create() answers on the main thread, after the call, with {"object":"token","id":"tok_<last 4
 * digits>_<month><year>", ...}, or with an error object naming the first missing card field.
 */
package io.conekta.conektasdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/** Turns a Card into a token; the answer goes to the listener set with onCreateTokenListener. */
public class Token {
    /** Receives the token object (or error object). */
    public interface CreateToken {
        void onCreateTokenReady(JSONObject data);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CreateToken listener;

    public Token(Activity activity) {
    }

    public void onCreateTokenListener(CreateToken listener) {
        this.listener = listener;
    }

    /** The listener may be set before or after this call. */
    public void create(Card card) {
        final JSONObject answer = answerFor(card);
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onCreateTokenReady(answer);
            }
        });
    }

    private static JSONObject answerFor(Card card) {
        try {
            String missing = missingField(card);
            JSONObject answer = new JSONObject();
            if (missing != null) {
                answer.put("object", "error");
                answer.put("type", "parameter_validation_error");
                answer.put("param", "card[" + missing + "]");
                answer.put("message", "The card " + missing + " is missing.");
                answer.put("message_to_purchaser", "The card " + missing + " is missing.");
                return answer;
            }
            String digits = card.number.replaceAll("\\D", "");
            String last4 = digits.length() > 4 ? digits.substring(digits.length() - 4) : digits;
            answer.put("object", "token");
            answer.put("id", "tok_" + last4 + "_" + card.expMonth.trim() + card.expYear.trim());
            return answer;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String missingField(Card card) {
        if (blank(card.name)) return "name";
        if (blank(card.number)) return "number";
        if (blank(card.cvc)) return "cvc";
        if (blank(card.expMonth)) return "exp_month";
        if (blank(card.expYear)) return "exp_year";
        return null;
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
