// Stand-in for the embedded SIP phone engine's call object (org.sipdroid.sipua.phone.Call).
package org.sipdroid.sipua.phone;

public class Call {
	public enum State {
		DIALING, ACTIVE, DISCONNECTED
	}

	private final String number;
	private State state = State.DIALING;

	public Call(String number) {
		this.number = number;
	}

	public String getNumber() {
		return number;
	}

	public synchronized State getState() {
		return state;
	}

	public synchronized void setState(State state) {
		this.state = state;
	}
}
