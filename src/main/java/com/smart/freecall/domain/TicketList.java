/*
 * Wraps the pending tickets in one serializable object so the whole list is saved and read back
 * together; the list is null until set.
 */
package com.smart.freecall.domain;

import java.io.Serializable;
import java.util.List;

/**
 * ticket.ini 中保存的待上报话单
 */
public class TicketList implements Serializable {

	private static final long serialVersionUID = 2219532847216958604L;

	private List<Ticket> tickets;

	public List<Ticket> getTickets() {
		return tickets;
	}

	public void setTickets(List<Ticket> tickets) {
		this.tickets = tickets;
	}

}
