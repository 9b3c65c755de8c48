/*
 * Checked FreeCallException subtype carrying only a message, so credential failures can be caught
 * apart from other cases.
 */
package com.smart.freecall.exception;

/**
 *身份异常
 * 
 * @ClassName: FreeCallCredentialsException
 */
public class FreeCallCredentialsException extends FreeCallException {

    private static final long serialVersionUID = 1L;

    public FreeCallCredentialsException(String s) {
        super(s);
    }
}
