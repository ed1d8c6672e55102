package snd;

import gen.LJavaVersion;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.UnknownHostException;

import snd.gsm.LGSMEncoder;

/**
 * Streams mono 8000 Hz audio to a server as GSM frames over one TCP connection. The handshake
 * sends magic, version and a 64-byte zero-padded access code, then expects a 2-byte reply.
 */
public class LVRSSoundSink extends LSoundSink {

	
	// constants
	private final int LVOIPRECORD_HDR_MAGIC=27;
	private final int LVOIPRECORD_HDR_VERSION=0;
	private final int LVOIPRECORD_REPLY_MAGIC=60;
	private final int LVOIPRECORD_REPLY_OK=0;
	private final int LVOIPRECORD_REPLY_CORRUPT=1;
	private final int LVOIPRECORD_REPLY_VERSIONFAIL=2;
	private final int LVOIPRECORD_REPLY_ACCESSFAIL=3;
	private final int LVOIPRECORD_FRAMEGSM=128;
	private final int LVOIPRECORD_FRAMEDATASTRING=255;
	
	private byte result[];
	private int iSourcePosition;
	private LGSMEncoder encoder;
	private OutputStream os;
	private InputStream is;
	private short src[];
	private Socket socket;


	boolean bAccessCodeFail=false;
	public LVRSSoundSink(String uploadURL, String accessCode) {
		super(8000, 1);
		// For VoiceRecordServer, we must insist that sample rate is 8000 and channels is 1
		
		String sURL=uploadURL.trim();
		if (sURL.indexOf("http://") > -1) {
			sURL=sURL.substring("http://".length());
		};
		// An address with no path gets the root path
		if (sURL.indexOf("/") == -1) {
			sURL+="/";
		};
		int iColon=sURL.indexOf(":");
		int iSlash = sURL.indexOf("/");
		int iPort;
		if (iColon==-1) {
			// With no colon in the address, port 4080 is used.
			iPort=4080;
		} else {
			iPort=Integer.parseInt(sURL.substring(iColon+1, iSlash));
		};
		// Host name without the port
		sURL=sURL.substring(0, (iColon==-1) ? iSlash : iColon);
		try {
			socket=new Socket(sURL, iPort);
			socket.setTcpNoDelay(true);
			// The timeout bounds the wait for the 2-byte reply.
			socket.setSoTimeout(10000); // wait 10 seconds.
			// 0x10 IPTOS_LOWDELAY low delay (telnet, ftp control info).
			// unsupported on OS X
			String osName=System.getProperty("os.name");
			if (LJavaVersion.isVersionAtLeast("1.4.0")) {
				if (!osName.startsWith("Mac")) {
					socket.setTrafficClass(0x10);
				};
			};
			os=socket.getOutputStream();
			is=socket.getInputStream();
			byte acbbytes[] = accessCode.getBytes();
			byte[] bytes = new byte[64];
			for (int i=0; i < bytes.length; i++) {
				bytes[i]=0;
			}
			// An access code longer than 64 bytes overflows the array. The generic catch below
			// then closes socket and leaves it null.
			for (int i=0; i < acbbytes.length; i++) {
				bytes[i]=acbbytes[i];
			}
			os.write(LVOIPRECORD_HDR_MAGIC);
			os.write(LVOIPRECORD_HDR_VERSION);
			os.write(bytes);
			byte[] ack = new byte[2];
			is.read(ack);
			// Nothing else is read from the server after the reply.
			socket.shutdownInput();
			if (ack[0]!=LVOIPRECORD_REPLY_MAGIC) {
				throw new Exception("MAGIC constant was not the first byte read.");
			} else if (ack[1]!=LVOIPRECORD_REPLY_OK) {
				if (ack[1]==LVOIPRECORD_REPLY_CORRUPT) {
					throw new Exception("Unknown error!  Possible magic number mismatch.");
				} else if (ack[1]==LVOIPRECORD_REPLY_VERSIONFAIL) {
					throw new Exception("Version mismatch.");
				} else if (ack[1]==LVOIPRECORD_REPLY_ACCESSFAIL) {
					// the server rejected the access code
					bAccessCodeFail = true;
					throw new Exception("Invalid access code.");
				} else {
					throw new Exception("Unrecognized second return byte: "+ack[1]);
				}
			};
		} catch (ConnectException ce) {
			// Any handshake failure leaves socket null, so Write does nothing. bAccessCodeFail
			// separates a rejected access code from other failures.
			socket=null;
			return;
		} catch (UnknownHostException uhe) {
			socket=null;
			return;
		} catch (IOException ioe) {
			socket=null;
			return;
		} catch (SecurityException se) {
			socket=null;
			return;
		} catch (Exception e) {
			// A refused handshake closes the connection it opened
			try {
				if (socket != null) {
					socket.close();
				};
			} catch (IOException ioe) {
			};
			socket=null;
			return;
		}
		encoder=new LGSMEncoder();
		// 160 samples is 20 ms at 8000 Hz, one GSM frame, which encodes to 33 bytes.
		src=new short[160];
		iSourcePosition=0;
		result=new byte[33];

	};

	public boolean AccessCodeFailure() {
		return bAccessCodeFail;
	};
	
	public void Write(short[] buf, int off, int Samples) {
		if (socket==null) {
			return; //Do nothing, won't connect to server
		};
		int end=off+Samples;
		// Counts every accepted sample, including ones still buffered and not yet sent.
		sPosition+=Samples;
		// This loop is here because there's a chance that we might receive 300 samples,
		// which would cause it to write on frame of 160 samples, keep 140, then leave.
		// As a result it's most efficient to receive perfect frames, but this code actually
		// works fine in all cases.
		while (true) {
			// See how many samples we should pull from the main buffer
			int sStillToWrite=end-off;
			// Find out if the buffer will have 160 samples after this, this is the max to take
			int sToFill=160-iSourcePosition;
			// Example: with an empty buffer, 300 samples send one frame of 160 and keep 140. The
			// next call completes that frame after 20 more samples.
			if (sToFill > sStillToWrite) {
				// We cannot fill a buffer of 160 samples, so just fill part of it
				sToFill = sStillToWrite;
			}
			// move a few values into our saved buffer
			System.arraycopy(buf, off, src, iSourcePosition, sToFill);
			iSourcePosition+=sToFill;
			if (iSourcePosition<160) { // if we don't have enough to make a full frame
				return;
			}
			off+=sToFill;
			encoder.encode(src, result);
			try {
				// Frame layout: type byte 128, length byte 33, then the encoded payload.
				os.write(LVOIPRECORD_FRAMEGSM); 
				os.write(33);
				os.write(result);
				os.flush();
			} catch (IOException ioe) {
			};
			iSourcePosition=0;
		}
	}

	public void Close() {
		// A partial frame is padded with zeros before encoding. iSourcePosition stays 0 when the
		// connection failed, so src and the encoder are never touched then.
		if (iSourcePosition>0) {
			int i;
			for (i=iSourcePosition;i<160;i++) {
				src[i]=0;
			}
			encoder.encode(src, result);
			try {
				os.write(LVOIPRECORD_FRAMEGSM);
				os.write(33);
				os.write(result, 0, 33);
			} catch (IOException ioe) {
			};
		}
		iSourcePosition=0;
		try {
			if (os != null) {
				os.close();
			}
			if (socket != null) {
				socket.close();
			}
		} catch (IOException ioe) {
		};
	}

	public boolean IsStreaming() {
		return true;
	}

}
