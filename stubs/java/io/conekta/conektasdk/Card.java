/*
 * Stand-in for io.conekta.conektasdk.Card (Conekta Android SDK): the real SDK needs the payment
 * service and a merchant key, which this project has not got.
 */
package io.conekta.conektasdk;

/** The card fields Token.create turns into a token. */
public class Card {
    final String name;
    final String number;
    final String cvc;
    final String expMonth;
    final String expYear;

    public Card(String name, String number, String cvc, String expMonth, String expYear) {
        this.name = name;
        this.number = number;
        this.cvc = cvc;
        this.expMonth = expMonth;
        this.expYear = expYear;
    }
}
