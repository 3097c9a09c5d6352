/*
 * Unchecked client-side error whose message is wrapped in 【】 brackets, so "x" becomes "【x】".
 */
package com.mimetra.crane.context;

public class CraneLocalException extends CraneException {
    private static final long serialVersionUID = 1L;

    public CraneLocalException(String message) {
        super(new StringBuilder("【").append(message).append("】").toString());
    }
}
