/*
 * Stand-in for com.cooltechworks.creditcarddesign.CreditCardView (credit card design library): that
 * library is on no package registry this build can use. A plain card-coloured box with the four card
 * fields as text.
 */
package com.cooltechworks.creditcarddesign;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Shows number, holder name, expiry and CVV; empty fields show a placeholder. */
public class CreditCardView extends LinearLayout {
    private TextView numberView;
    private TextView nameView;
    private TextView expiryView;
    private TextView cvvView;

    public CreditCardView(Context context) {
        super(context);
        init();
    }

    /**
     * The attributes go only to LinearLayout, so card values set in XML are ignored here and every
     * field starts as its placeholder. The library's view reads its card attributes, such as the
     * number and holder name.
     */
    public CreditCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        int padding = dp(16);
        setPadding(padding, padding, padding, padding);
        setMinimumHeight(dp(180));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFF1F3A5F);
        background.setCornerRadius(dp(12));
        setBackground(background);
        setClickable(true);

        numberView = addText(20);
        nameView = addText(16);
        expiryView = addText(14);
        cvvView = addText(14);
        setCardNumber(null);
        setCardHolderName(null);
        setCardExpiry(null);
        setCVV(null);
    }

    private TextView addText(int sp) {
        TextView text = new TextView(getContext());
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        text.setPadding(0, dp(6), 0, dp(6));
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return text;
    }

    /** Shown in groups of four digits. */
    public void setCardNumber(String number) {
        String digits = number == null ? "" : number.replaceAll("\\D", "");
        if (digits.isEmpty()) {
            numberView.setText("XXXX XXXX XXXX XXXX");
            return;
        }
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % 4 == 0) grouped.append(' ');
            grouped.append(digits.charAt(i));
        }
        numberView.setText(grouped);
    }

    public void setCardHolderName(String name) {
        nameView.setText(name == null || name.isEmpty() ? "CARD HOLDER" : name);
    }

    public void setCardExpiry(String expiry) {
        expiryView.setText(expiry == null || expiry.isEmpty() ? "MM/YY" : expiry);
    }

    public void setCVV(String cvv) {
        cvvView.setText(cvv == null || cvv.isEmpty() ? "CVV" : cvv);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
