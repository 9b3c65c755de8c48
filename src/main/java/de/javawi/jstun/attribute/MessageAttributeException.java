/*
 * Checked exception carrying a message, and the superclass of MessageAttributeParsingException.
 */
package de.javawi.jstun.attribute;

public class MessageAttributeException extends Exception {
	private static final long serialVersionUID = 3258131345099404850L;

	public MessageAttributeException(String mesg) {
		super(mesg);
	}
}
