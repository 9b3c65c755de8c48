/*
 * Checked base type for the app's exceptions; besides the message it may carry an optional extra
 * string.
 */
package com.smart.freecall.exception;

/**
 * 
 * 
 * @ClassName: FreeCallException
 * @Description:  公共异常基类
 */
public class FreeCallException extends Exception {
    private static final long serialVersionUID = 1L;

    private String mExtra = null;

    public FreeCallException(String s) {
        super(s);
    }

    public FreeCallException(String s, String extra) {
        super(s);
        mExtra = extra;
    }

    /**
     * Null unless the two-argument constructor supplied a value.
     */
    public String getExtra() {
        return mExtra;
    }
}
