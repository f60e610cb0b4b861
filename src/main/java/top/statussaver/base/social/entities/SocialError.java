/*
 * A plain holder filled by the failure paths. Only errorCode has a getter, so the message can be
 * read only through toString.
 */
package top.statussaver.base.social.entities;

/**
 * A failed login, logout or registration: the platform's status code (or -1, -2, 101 from the
 * app itself) and its message.
 */
public class SocialError {

    private String errorMsg;

    private int errorCode;

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        // Example: code -1 with message "x" prints SocialError{errorCode=-1, errorMsg=x}.
        return "SocialError{errorCode=" + errorCode + ", errorMsg=" + errorMsg + '}';
    }
}
