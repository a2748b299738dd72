/*
 * Stand-in for com.cooltechworks.creditcarddesign.CardEditActivity (credit card design library): that
 * library is on no package registry this build can use. The user types the four card fields; Done
 * returns RESULT_OK with the extras card_holder_name, card_number, card_expiry ("MM/YY") and
 * card_cvv. Back returns RESULT_CANCELED.
 */
package com.cooltechworks.creditcarddesign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/** Card entry screen, started for result. */
public class CardEditActivity extends Activity {
    private static final String EXTRA_CARD_HOLDER_NAME = "card_holder_name";
    private static final String EXTRA_CARD_NUMBER = "card_number";
    private static final String EXTRA_CARD_EXPIRY = "card_expiry";
    private static final String EXTRA_CARD_CVV = "card_cvv";

    private EditText numberField;
    private EditText nameField;
    private EditText expiryField;
    private EditText cvvField;

    /**
     * Here the fields always start empty, because card details put in the starting intent are not
     * read. The library's screen reads them and fills them in, so that a saved card can be edited.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        numberField = addField(root, "Card number", InputType.TYPE_CLASS_NUMBER);
        nameField = addField(root, "Card holder name",
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        expiryField = addField(root, "MM/YY", InputType.TYPE_CLASS_DATETIME);
        cvvField = addField(root, "CVV", InputType.TYPE_CLASS_NUMBER);

        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(v -> done());
        root.addView(done);

        setContentView(root);
    }

    private EditText addField(LinearLayout root, String hint, int inputType) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setSingleLine(true);
        field.setInputType(inputType);
        root.addView(field, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return field;
    }

    /** Every field is required; an expiry typed as four digits gets its "/". */
    private void done() {
        String number = numberField.getText().toString().replaceAll("\\s", "");
        String name = nameField.getText().toString().trim();
        String expiry = expiryField.getText().toString().trim();
        String cvv = cvvField.getText().toString().trim();
        if (expiry.matches("\\d{4}")) {
            expiry = expiry.substring(0, 2) + "/" + expiry.substring(2);
        }
        boolean ok = true;
        if (number.isEmpty()) { numberField.setError("Required"); ok = false; }
        if (name.isEmpty()) { nameField.setError("Required"); ok = false; }
        if (!expiry.matches("\\d{1,2}/\\d{2,4}")) { expiryField.setError("MM/YY"); ok = false; }
        if (cvv.isEmpty()) { cvvField.setError("Required"); ok = false; }
        if (!ok) {
            return;
        }
        Intent result = new Intent()
                .putExtra(EXTRA_CARD_HOLDER_NAME, name)
                .putExtra(EXTRA_CARD_NUMBER, number)
                .putExtra(EXTRA_CARD_EXPIRY, expiry)
                .putExtra(EXTRA_CARD_CVV, cvv);
        setResult(RESULT_OK, result);
        finish();
    }
}
