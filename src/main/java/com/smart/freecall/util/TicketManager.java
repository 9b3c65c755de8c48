/*
 * Stores call tickets as a JSON ticket list in a ticket.ini file and sends them to the server in
 * the background, all through one shared instance. append loads the stored list with
 * getLocalfromCacheJson, adds a ticket and saves the list with objectToJson and write. delTicket
 * starts an Order thread, either for the whole stored list (after clearing the file) or for one
 * ticket. Order posts each ticket with RequestManager.order and appends back every new ticket
 * whose post did not succeed.
 */
package com.smart.freecall.util;

import android.os.Looper;

import com.google.gson.JsonSyntaxException;
import com.smart.freecall.activity.CallApplication;
import com.smart.freecall.domain.Resp;
import com.smart.freecall.domain.Ticket;
import com.smart.freecall.domain.TicketList;
import com.smart.freecall.exception.FreeCallException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class TicketManager extends FileManager {

	/**
	 * Created eagerly when the class loads; the private constructor leaves newInstance as the only
	 * way to get it.
	 */
	private static TicketManager _self = new TicketManager();

	private TicketManager() {
	}

	public static TicketManager newInstance() {
		return _self;
	}

	@Override
	public String read() {
		// Lines are joined with no separators; a missing file gives null, and an I/O error gives
		// whatever was read before it.
		StringBuilder strBuilder = new StringBuilder();
		String mFileName = CallApplication.context.getFilesDir()
				.getAbsolutePath()
				+ "/ticket.ini";
		try {
			File file = new File(mFileName);
			if (!file.exists()) {
				return null;
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(
					new FileInputStream(file), "utf-8"));
			String line;
			while ((line = br.readLine()) != null) {
				strBuilder.append(line);
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strBuilder.toString();
	}

	@Override
	public void write(String content) {
		String mFileName = CallApplication.context.getFilesDir()
				.getAbsolutePath()
				+ "/ticket.ini";
		PrintWriter out = null;
		try {
			out = new PrintWriter(
					new BufferedWriter(new OutputStreamWriter(
							new FileOutputStream(mFileName), "utf-8")));
			out.println(content);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (out != null)
				out.close();
		}
	}

	/**
	 * Read, modify and rewrite of the stored list, one thread at a time. A missing list starts
	 * empty, so the first ticket creates it.
	 */
	@Override
	public synchronized void append(Object object) {
		Ticket ticket = (Ticket) object;
		try {
			TicketList ticketList = getLocalfromCacheJson("ticket.ini",
					TicketList.class);
			if (ticketList == null) {
				ticketList = new TicketList();
				ticketList.setTickets(new ArrayList<Ticket>());
			}
			ticketList.getTickets().add(ticket);
			// 重新存到本地
			write(objectToJson(ticketList));
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (FreeCallException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null when nothing is stored or the stored JSON cannot be read.
	 */
	public TicketList getTicket() {
		TicketList ticketList = null;
		try {
			ticketList = getLocalfromCacheJson("ticket.ini", TicketList.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (FreeCallException e) {
			e.printStackTrace();
		}
		return ticketList;
	}

	public void delTicket(Ticket ticket) {
		// A null ticket means resend everything stored.
		if (ticket == null) {
			try {
				TicketList ticketList = getLocalfromCacheJson("ticket.ini",
						TicketList.class);
				if (ticketList != null) {
					write("");// 重发失败的话单由 Order 重新存入
					new Order(ticketList).start();
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (FreeCallException e) {
				e.printStackTrace();
			}
		} else {
			TicketList tickList = new TicketList();
			List<Ticket> newTickArray = new ArrayList<Ticket>();
			// Marked new so that, if sending fails, Order saves it to the file.
			ticket.setNew(true);
			newTickArray.add(ticket);
			tickList.setTickets(newTickArray);
			new Order(tickList).start();
		}

	}

	class Order extends Thread {
		TicketList tickets;

		public Order(TicketList tickets) {
			this.tickets = tickets;
		}

		@Override
		public void run() {
			if (tickets == null) {
				return;
			}
			List<Ticket> ticketArry = tickets.getTickets();
			if (ticketArry == null) {
				return;
			} else {

				for (Ticket tick : ticketArry) {
					try {
						// Any non-null response counts as success; an exception leaves the flag
						// unset, so the ticket counts as failed.
						Resp ret = RequestManager.order(tick);
						if (ret != null) {// 发送接口成功
							tick.setFlag(true);
						}
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (FreeCallException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Gives this thread a Looper; prepare may run only once per thread, and each Order
				// is a new thread.
				Looper.prepare();
				for (Ticket tick : ticketArry) {
					// Example: with three new tickets where only the second post fails, only the
					// second is appended again.
					if(tick.isFlag() || !tick.isNew()){
						continue;
					}
					// append is synchronized on the manager, so two Order threads cannot
					// interleave their read and rewrite of the file.
					TicketManager.this.append(tick);
				}
				// loop() handles what is already queued and then returns, so the thread ends.
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}
	}

}
