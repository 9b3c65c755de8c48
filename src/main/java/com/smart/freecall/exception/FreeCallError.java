/*
 * Message-only FreeCallException subtype, so callers can catch this case apart from its siblings.
 */
package com.smart.freecall.exception;

/**
 * 系统错误
 * 
 * @ClassName: FreeCallError
 */
public class FreeCallError extends FreeCallException {

    private static final long serialVersionUID = 1L;

    public FreeCallError(String s) {
        super(s);
    }
}
