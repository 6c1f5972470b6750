/*
 * Pairs a contact phone or email value with its display category.
 */
package it.renvimex;

class ShowType {
    enum Type {
        PHONE,
        MOBILE,
        EMAIL
    }
    String number;
    Type type;
}
