/*
 * Unchecked web-service error that wraps its message in the same 【】 brackets, so "timeout" reads
 * "【timeout】".
 */
package com.mimetra.crane.context;

public class CraneWebServiceException extends CraneException {
    private static final long serialVersionUID = 1L;

    public CraneWebServiceException(String message) {
        super(new StringBuilder("【").append(message).append("】").toString());
    }
}
