/*
 * Message-only FreeCallException subtype, so parse failures can be caught apart from the other
 * subtypes.
 */
package com.smart.freecall.exception;

/**
 * JSON解析异常
 * 
 * @ClassName: FreeCallParseException
 */
public class FreeCallParseException extends FreeCallException {

    private static final long serialVersionUID = 1L;

    public FreeCallParseException(String s) {
        super(s);
    }
}
