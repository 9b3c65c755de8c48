/*
 * Subtype of MessageAttributeException that only passes its message up, so a handler for either
 * type catches it.
 */
package de.javawi.jstun.attribute;

public class MessageAttributeParsingException extends
		MessageAttributeException {

	private static final long serialVersionUID = 3258409534426263605L;

	public MessageAttributeParsingException(String mesg) {
		super(mesg);
	}
}
