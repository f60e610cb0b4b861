package com.alsatec.fineadsdk.entities;

/**
 * A failed load. notFill marks a network that had no ad, which lets FineAdHelper try the next one.
 */
public class FineAdError<T> {

    public String message;
    public boolean notFill;

    public FineAdError(String message) {
        this.message = message;
    }

    public boolean isNotFill() {
        return notFill;
    }

    public void setNotFill(boolean notFill) {
        this.notFill = notFill;
    }

    @Override
    public String toString() {
        return "FineAdError{message=" + message + ", notFill=" + notFill + '}';
    }
}
