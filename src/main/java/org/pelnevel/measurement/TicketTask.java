/*
 * Obtains a measurement ticket and a server name from the ticket server over a WebSocket
 * connection and stores them in the configuration. start calls getTicket, which connects with
 * retries and sends a fixed HTTP upgrade request. It then sends a hello text frame and reads until
 * the reply holds the ticket, forwarding queue-position updates along the way. stop may run on
 * another thread: it sets stopCalled and closes the shared socket to end a blocking connect or
 * read. start then throws "stop called" instead of reporting a ticket error.
 */
package org.pelnevel.measurement;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

import org.pelnevel.util.DNSResolver;

class TicketTask extends Task {
	public static final String TAG = TicketTask.class.getName();	
	/**
	 * Counts retries after the first failed connect, so there are up to four connect attempts in
	 * total.
	 */
	private static final int MAX_TRIES = 3;
	private final String ws_handshake_message = "GET /ticket HTTP/1.1\nHost: ticket.example\nUpgrade: websocket\nConnection: Upgrade\nSec-WebSocket-Key: dGhlIHNhbXBsZSBub25jZQ==\nOrigin: ticket.example\nSec-WebSocket-Protocol: chat, superchat\nSec-WebSocket-Version: 13\n\n";
	private volatile boolean stopCalled = false;
	private volatile boolean ticketRequested = false;
	private final byte first_byte = (byte) 0x81;
	private final byte[] mask = { 0x00, 0x00, 0x00, 0x00 };
	
	public String ticket = null;
	public String server = null;
	private volatile Socket socket;
	
	public TicketTask(Context context, MeasurementConfiguration config, EventDispatcher eventDispatcher) {
		super(context, config, eventDispatcher);
		socket = new Socket();
	}

	private String getTicketHandshakeMessage()
	{
		String brand = config.brand;
		if(brand.toLowerCase().equals("pelnevel (staging)"))
		{
			brand = "pelnevel";
		}
		
		return "RATEMYNET TICKET SERVICE 0.1" + "\n" +
				"HELLO\n" +
				"BRAND: " + brand + "\n" +
				"CLIENTVERSION: android " + MeasurementConfiguration.sdkVersion + "\n" +
				"\n";
	}

	// Wraps the handshake into a masked WebSocket text frame (all-zero mask)
	private byte[] getEncapsulatedHandshake()
	{
		String msg = getTicketHandshakeMessage();
		ByteBuffer buffer = ByteBuffer.allocate(1024);
		buffer.put(first_byte);
		// The second frame byte is the mask bit (0x80) plus the payload length, which fits only
		// while the message is under 126 bytes.
		buffer.put((byte) (msg.length() + 0x80));
		buffer.put(mask);
		buffer.put(msg.getBytes());
		// Returns the whole 1024-byte array; the caller writes only the header and payload bytes.
		return buffer.array();
	}

	/**
	 * Reads until the text contains a blank line or a CRLF, or until the stream ends. A chunk
	 * containing QUEUEPOS is parsed for the number after "POSITION: ", sent as a queue-position
	 * event, and then discarded before reading continues. Returns only the bytes read since the
	 * last reset.
	 */
	String read(InputStream in) throws IOException {
		byte[] tmp = new byte[6144];
		String str = "";
		int read_len = 0;
		while(!(str.contains("\n\n") || str.contains("\r\n"))) {
			int len = in.read(tmp, read_len, tmp.length-read_len);
			str = new String(tmp);
			if(len == -1) break;
			read_len += len;
			if (str.contains("QUEUEPOS")) {
				String pos = str.substring(str.indexOf("POSITION: ") 
						+ "POSITION: ".length(), read_len);
				pos = pos.replace("\n", "");
				try {
					eventDispatcher.notifyTicketQueuePosition(Integer.parseInt(pos));
				} catch (NumberFormatException e) {
					Log.d(TAG, "Unable to parse position", e);
				}
				tmp = new byte[6144];
				str = "";
				read_len = 0;
			}
		}
		
		return str.substring(0, read_len);
	}

	private boolean getTicket() {
		Log.d(TAG, config.ticketServer);
		int tries = 0;
		try {
			while(true) {
				try {
					InetAddress address = DNSResolver.resolve(config.ticketServer, 5000);
					socket.connect(new InetSocketAddress(address, MeasurementConfiguration.TICKET_SERVER_PORT), 15000);
					break;
				} catch (IOException e) {
					Log.d(TAG, "connect failed", e);
					tries++;
					if (tries > MAX_TRIES) {
						Log.d(TAG, "Stopping retrying");
						throw e;
					}
					try {
						// Linear backoff: waits 1 s, then 2 s, then 3 s.
						Thread.sleep(1000*tries);
					} catch (InterruptedException ignored) {
						// Ignore
					}
					Log.d(TAG, "retrying");
					// A socket whose connect failed cannot be connected again, so each retry uses
					// a fresh one. stop closes whichever socket the field holds at that moment.
					socket = new Socket();
				}
			}
			// Each later read blocks for at most 20 seconds, then throws, which ends the attempt.
			socket.setSoTimeout(20000);
			
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();		
			
			out.write(ws_handshake_message.getBytes());
			String hs_response = read(in);
			Log.d(TAG, hs_response);
			// A 101 status means the upgrade was accepted. Any other reply returns false, and the
			// socket is still closed in finally.
			if (!hs_response.contains("HTTP/1.1 101 Switching Protocols")) {
				return false;
			}
			ticketRequested = true;
			// The extra 6 is two header bytes plus the four mask bytes.
			out.write(getEncapsulatedHandshake(), 0, getTicketHandshakeMessage().length()+6);
			hs_response = read(in);
			// The ticket runs from "TICKETID: " to the first blank line. The server runs from
			// "SERVER: " to just before "TICKETID: ", so the SERVER line must come directly before
			// it. A missing marker throws, which is caught below and returns false.
			ticket = hs_response.substring(hs_response.indexOf("TICKETID: ") 
							+ "TICKETID: ".length(), hs_response.indexOf("\n\n"));

			server = hs_response.substring(hs_response.indexOf("SERVER: ") 
					+ "SERVER: ".length(), hs_response.indexOf("TICKETID: ")-1);
			
			Log.d(TAG, "Got ticket: " + ticket);
			Log.d(TAG, "Using server: " + server);
			eventDispatcher.notifyTicketReceived(ticket, server, MeasurementConfiguration.SEPARATED_TCP_THROUGHPUT_PORT);
			return true;
		} catch (Exception e) {
			Log.d(TAG, "failed", e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
		return false;
	}
	
	@Override
	public void start() throws MeasurementException {
		eventDispatcher.notifyTicketStart();
		if(getTicket()) {
			config.setTicketId(ticket);
			config.setMeasurementServer(server);
		} else {
			if (stopCalled) {
				throw new MeasurementException("stop called");
			} else {
				Log.d(TAG, "Getting error code for ticket failed");
				MeasurementError measurementError = ErrorChecker.getErrorCodeTicketFailed();

				Log.d(TAG, "Error is:" + measurementError);
				eventDispatcher.notifyTicketError(measurementError);
				throw new MeasurementException(measurementError.json_error_code);
			}
		}
	}
	
	public boolean ticketRequested() {
		return ticketRequested;
	}

	@Override
	public void stop() {
		stopCalled = true;
		try {
			socket.close();
		} catch (IOException e) {
		}
	}
}
