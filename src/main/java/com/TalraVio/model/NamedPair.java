/*
 * Mutable holder for two strings, first and second. Both are null until set, and the class has no
 * equals or hashCode, so two pairs compare by identity.
 */
package com.TalraVio.model;

public class NamedPair {

    private String first;
    private String second;

    // region Getters & Setters

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    // endregion

}
