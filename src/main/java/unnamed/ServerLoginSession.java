/*
 * Runs a client login as a state machine that advances one step per incoming frame.
 * connectWithRetry opens the first connection and sets state 0. Each received Frame then goes to
 * handleMessage, which sends the next request and moves state through 0, optionally 1, then 2, 3,
 * 4, 5, optionally 8, then 9, 6 and finally 7. Step 2 reconnects to the server address and cookie
 * it was given, and step 5 stores the parsed contact list. Meanwhile checkTimeout fails an idle
 * session, getProgress turns the state into a percentage and status text, and handleCommand can
 * clear the list or cancel.
 */
package unnamed;

import java.util.Date;
import java.util.Vector;

public final class ServerLoginSession extends BaseSession {
	/**
	 * Sent unchanged when intSettings[24] is positive; otherwise sendMessageParams sends a copy
	 * with byte 5 set to 3.
	 */
	public static final byte[] MESSAGE_PARAMS = Resources.parseHexBytes("0,0,0,0,0,0B,1F,40,3,E7,3,E7,0,0,0,0", ',', 16);
	/**
	 * Shared and changed in place. fillTemplates overwrites bytes near the end, and step 3 writes
	 * an int at offset 4 before sending it. With these 49 bytes, clientInfo.length - 11 is 38.
	 */
	public static byte[] clientInfo = new byte[]{
		0,6,0,4,17,0,0,0,0,12,0,37,-64,-88,0,1,0,0,-85,-51,0,0,0,0,0,0,0,0,0,0,80,0,0,0,3,0,0,0,0,0,0,0,0,0,0,0,0,0,0,};
	/**
	 * Sent unchanged in step 9 as the payload of a type 1, subtype 2 packet.
	 */
	public static final byte[] INIT_SEQUENCE = Resources.parseHexBytes("00,01,00,04,01,10,08,e4,00,13,00,04,01,10,08,e4,00,02,00,01,01,10,08,e4,00,03,00,01,01,10,08,e4,00,15,00,01,01,10,08,e4,00,04,00,01,01,10,08,e4,00,06,00,01,01,10,08,e4,00,09,00,01,01,10,08,e4,00,0a,00,01,01,10,08,e4,00,0b,00,01,01,10,08,e4", ',', 16);
	
	/**
	 * Replaced by connectWithRetry with 30000 times the configured attempt count. checkTimeout and
	 * both retry loops measure idle time against it.
	 */
	public int timeoutMillis = 30000;
	
	private String username;
	private String password;
	private String host;
	private String port;
	/**
	 * -1 means failed, 7 means done and 10 means cancelled. The steps run in the order 0, 1, 2, 3,
	 * 4, 5, 8, 9, 6, 7, and steps 1 and 8 are skipped on some paths.
	 */
	private int state;
	/**
	 * Refreshed after a successful connect and on every exit from handleMessage; checkTimeout and
	 * the retry loops compare it with the current time.
	 */
	private Date lastActivity = new Date();
	private boolean busy;
	private String serverAddress;
	private byte[] cookie;
	/**
	 * Once set in step 5, the same call merges the permit, deny and ignore lists into the contacts
	 * and leaves step 5.
	 */
	private boolean updatePending;
	/**
	 * Each element is an Object[] of name, Integer item id and Integer group id, filled while
	 * parsing step 5 replies and matched by name afterwards.
	 */
	private Vector permitEntries = new Vector();
	private Vector denyEntries = new Vector();
	private Vector ignoreEntries = new Vector();
	/**
	 * Taken from intSettings[29] at connect time. Step 5 may override it, and step 8 writes it
	 * back to intSettings[29] once accepted.
	 */
	private int privacyMode;
	
	/**
	 * The state field stays 0 until connectWithRetry sets it. new String throws
	 * NullPointerException for a null argument.
	 */
	public ServerLoginSession(String username, String password, String host, String port){
		super(true, false);
		this.username = new String(username);
		this.password = new String(password);
		this.host = new String(host);
		this.port = new String(port);
	}
	
	/**
	 * Packs up multiple byte arrays into one.
	 */
	private static byte[] buildPacket(byte[][] input){
		// The first 4 bytes are reserved for a header. Null entries are skipped, so optional parts
		// take no space: inputs of 16 bytes, null and 16 bytes give a 36-byte array.
		int length = 4; 
		for(int i=0; i<input.length; i++)
			if(input[i] != null)
				length += input[i].length;
		byte[] ret = new byte[length];
		int pointer = 4;
		for(int i=0; i<input.length; i++){
			if(input[i] != null){
				System.arraycopy(input[i], 0, ret, pointer, input[i].length);
				pointer += input[i].length;
			}
		}
		// The header is the short 5 followed by the short payload length; in the example above
		// that is 5 and 32.
		Resources.writeShort(ret, 0, 5);
		Resources.writeShort(ret, 2, pointer - 4);
		return ret;
	}
	
	/**
	 * Copies four configured packets into fixed places near the end of clientInfo. It must run
	 * before clientInfo is sent, which sendCapabilities ensures in step 3.
	 */
	private static void fillTemplates(){
		byte[] infoStamp = Options.getPacket(2);
		byte[] extInfoStamp = Options.getPacket(3);
		byte[] statusStamp = Options.getPacket(4);
		byte[] protocolVersion = Options.getPacket(5);
		// With the 49-byte array these offsets are 35, 39, 43 and 21; each copy writes as many
		// bytes as its source holds.
		System.arraycopy(infoStamp, 0, clientInfo, clientInfo.length - 11 - 3, infoStamp.length);
		System.arraycopy(extInfoStamp, 0, clientInfo, clientInfo.length - 11 + 1, extInfoStamp.length);
		System.arraycopy(statusStamp, 0, clientInfo, clientInfo.length - 11 + 5, statusStamp.length);
		System.arraycopy(protocolVersion, 0, clientInfo, clientInfo.length - 11 - 17, protocolVersion.length);
	}
	
	/**
	 * Sends the user info packet with the capabilities.
	 */
	public static void sendCapabilities() throws ErrorLog {
		// Called here so clientInfo already carries the configured stamps when step 3 sends it
		// right after this method.
		fillTemplates();
		byte[] xStatusCapability = null;
		{
			// A nonzero setting is a 1-based index into Groups.entries, so 3 selects entries[2]; 0
			// adds no capability.
			int xStatus = Options.intSettings[28];
			if(xStatus != 0)
				xStatusCapability = Groups.entries[xStatus - 1];
		}
		byte[] typingCapability = null;
		if(Options.intSettings[24] > 0)
			typingCapability = PacketTypes.typingCapability;
		byte[] subscriptionInfo = null;
		if(Options.boolSettings[21])
			subscriptionInfo = PacketTypes.subscriptionInfo;
		// The three optional parts stay null when disabled, and buildPacket leaves them out.
		byte[][] content = new byte[][] {
			PacketTypes.handshakeHeader, PacketTypes.clientIdentity, PacketTypes.clientVersion, PacketTypes.clientBuild,
			PacketTypes.clientExtras, Options.getPacket(1), typingCapability, xStatusCapability, subscriptionInfo,
		};
		byte[] data = buildPacket(content);
		MessageQueue.sender.send(new Packet(2, 4, 0, new byte[0], data));
	}
	
	public static void sendMessageParams() throws ErrorLog {
		Packet p;
		if(Options.intSettings[24] > 0){
			p = new Packet(4, 2, 0, new byte[0], MESSAGE_PARAMS);
		}else{
			// Copied so the shared MESSAGE_PARAMS is not changed by setting byte 5.
			byte[] params = new byte[MESSAGE_PARAMS.length];
			System.arraycopy(MESSAGE_PARAMS, 0, params, 0, MESSAGE_PARAMS.length);
			params[5] = 3;
			p = new Packet(4, 2, 0, new byte[0], params);
		}
		MessageQueue.sender.send(p);
	}
	
	public final void connectWithRetry() throws ErrorLog {
		
		// Timeout.
		int timeout;
		// stringSettings[8] is an attempt count; a non-number, zero or a negative value becomes 1.
		// For example "3" gives 3 attempts and a 90000 ms timeout.
		try{
			timeout = Integer.parseInt(Options.stringSettings[8]);
			if(timeout <= 0)
				timeout = 1;
		}catch(NumberFormatException e){
			timeout = 1;
		}
		this.timeoutMillis = 30000 * timeout;
		
		// Validate account info.
		if(username.length() == 0 || password.length() == 0){
			this.state = -1;
			ErrorLog e = new ErrorLog(117, 0);
			ErrorLog.log(e);
			Alerts.show(LocaleInfo.lookup("e6") + " " + LocaleInfo.lookup("error_117"));
			return;
		}
		
		// A failed attempt is retried after a disconnect and a 2 second pause, but only while
		// attempts remain and lastActivity is within timeoutMillis. Otherwise the state becomes -1
		// and the error is rethrown.
		for (int i = 0; i < timeout; i++)
			try{
				MessageQueue.sender.connect(host + ":" + port);
				break;
			}catch(ErrorLog e){
				if (i >= timeout - 1 || lastActivity.getTime() + timeoutMillis < System.currentTimeMillis())
					this.state = -1;
				else {
					if (lastActivity.getTime() + timeoutMillis > System.currentTimeMillis()) try{
						MessageQueue.sender.disconnect();
						Thread.sleep(2000);
					}catch(InterruptedException ex){}
					continue;
				}
				throw e;
			}
		// Reached only after connect succeeds, because the last try always throws on failure.
		this.privacyMode = Options.intSettings[29];
		Options.intSettings[21] = 0;
		this.state = 0;
		lastActivity = new Date();
		return;
	}

	/**
	 * Dispatches on state and returns whether the frame was consumed. Steps 4 and 9 act whatever
	 * frame arrives, and steps 5 and 8 call this method again with null to run step 9 at once.
	 */
	public final boolean handleMessage(Frame p) throws ErrorLog {
		
		// Timeout.
		int timeout;
		try{
			timeout = Integer.parseInt(Options.stringSettings[8]);
			if(timeout <= 0)
				timeout = 1;
		}catch(NumberFormatException e){
			timeout = 1;
		}
		
		// While busy, checkTimeout does not expire the session. Every exit clears it and
		// refreshes lastActivity.
		this.busy = true;
		try{
			boolean handled = false;
			// Waits for a LoginRequest with status 1. If boolSettings[14] is set it takes the
			// challenge path and goes to step 1; otherwise it sends username and password together
			// and goes straight to step 2.
			if(this.state == 0){ // Step 0 - send login request.
				if(p instanceof LoginRequest){
					if(((LoginRequest)p).getStatus() == 1){
						if(Options.boolSettings[14]){
							MessageQueue.sender.send(new LoginRequest());
							// Block layout: short type 1, short name length, then the name bytes.
							byte[] data = new byte[4 + username.length()];
							Resources.writeShort(data, 0, 1);
							Resources.writeShort(data, 2, username.length());
							byte[] bytes = Resources.encodeString(username);
							System.arraycopy(bytes, 0, data, 4, bytes.length);
							MessageQueue.sender.send(new Packet(23, 6, 0L, new byte[0], data));
						}else
							MessageQueue.sender.send(new LoginRequest(username, password));
						this.state = !Options.boolSettings[14] ? 2 : 1;
						handled = true;
					}
				}
			}else if(this.state == 1){ // Step 1 - send challenge response.
				// Expects a type 23, subtype 7 packet whose payload is a 2-byte challenge length
				// and the challenge. A payload of 12 bytes declaring 10 passes; one declaring 11
				// throws. Frames other than Packet are still reported as handled.
				if(p instanceof Packet){
					Packet r = (Packet)p;
					if(r.type != 23 || r.subtype != 7)
						throw new ErrorLog(100, 999);
					byte[] payload = r.getPayload();
					if(payload.length < 2)
						throw new ErrorLog(100, 999);
					int challengeLength = Resources.readShort(payload, 0);
					if(challengeLength < 0 || payload.length < 2 + challengeLength)
						throw new ErrorLog(100, 999);
					byte[] challenge = new byte[challengeLength];
					System.arraycopy(payload, 2, challenge, 0, challenge.length);
					int offset = 0;
					// Response blocks: type 1 carrying the username, then type 37 with length 16
					// carrying the digest, so the size is 4 + name length + 4 + 16.
					byte[] data = new byte[4 + username.length() +2+2+ 16];
					Resources.writeShort(data, offset, 1);
					offset += 2;
					Resources.writeShort(data, offset, username.length());
					offset += 2;
					byte[] bytes = Resources.encodeString(username);
					System.arraycopy(bytes, 0, data, offset, bytes.length);
					offset += bytes.length;
					Resources.writeShort(data, offset, 37);
					offset += 2;
					Resources.writeShort(data, offset, 16);
					offset += 2;
					int answerOffset = offset;
					Digest hasher = new Digest();
					// The digest input is the challenge, then the encoded password, then the
					// hasher's seed, in that order; only the first 16 result bytes are sent.
					byte[] digestInput = new byte[challenge.length + password.length() + hasher.seed.length];
					offset = 0;
					System.arraycopy(challenge, 0, digestInput, offset, challenge.length);
					offset += challenge.length;
					bytes = Resources.encodeString(password);
					System.arraycopy(bytes, 0, digestInput, offset, bytes.length);
					offset += bytes.length;
					System.arraycopy(hasher.seed, 0, digestInput, offset, hasher.seed.length);
					byte[] answer = hasher.compute(digestInput);
					System.arraycopy(answer, 0, data, answerOffset, 16);
					MessageQueue.sender.send(new Packet(23, 2, 0L, new byte[0], data));
					this.state = 2;
				}
				handled = true;
			}else if(this.state == 2){ // Step 2 - get session info.
				// -1 means no response code was seen in this frame.
				int respCode = -1;
				// In challenge mode the session data arrives as a type 23, subtype 3 block list.
				// TaggedRecord frames are only marked handled in this mode.
				if(Options.boolSettings[14]){
					if(p instanceof Packet && !(p instanceof TaggedRecord)){
						Packet r = (Packet)p;
						if(r.type == 23 && r.subtype == 3){
							byte[] payload = r.getPayload();
							int ptr = 0;
							// Each block is a 2-byte type, a 2-byte length and the data, so ptr
							// moves 4 + data length. Types 5, 6 and 8 give server address, cookie and response
							// code; other types are skipped. A block cut short fails with
							// ErrorLog(100, 999).
							while(ptr < payload.length){
								byte[] data = Resources.readBlock(payload, ptr);
								if(data == null)
									throw new ErrorLog(100, 999);
								int type = Resources.readShort(payload, ptr);
								// Moves past the 4-byte block header and the data.
								ptr += data.length + 4;
								switch(type){
								case 5:
									this.serverAddress = Resources.decodeString(data);
									break;
								case 6:
									this.cookie = data;
									break;
								case 8:
									respCode = Resources.readShort(data, 0);
									break;
								}
							}
						}
					}else if(p instanceof TaggedRecord)
						handled = true;
				}else
					if(p instanceof TaggedRecord){
						TaggedRecord tr = (TaggedRecord)p;
						if(tr.getKind() == 1){
							this.cookie = tr.getCookie();
							this.serverAddress = tr.getServerAddress();
						}else if(tr.getKind() == 2)
							respCode = tr.getErrorCode();
						handled = true;
					}
				if(respCode != -1){
					// Listed codes are logged and shown to the user, for example 5 gives
					// ErrorLog(111, 5) with the error_111 text. Any other code is ignored, and the
					// state does not change here.
					switch(respCode){
					case 1:
						ErrorLog.log(new ErrorLog(110, 1));
						Alerts.show(LocaleInfo.lookup("e6") + " " + LocaleInfo.lookup("error_110"));
						break;
					case 4:
						ErrorLog.log(new ErrorLog(111, 4));
						Alerts.show(LocaleInfo.lookup("e6") + " " + LocaleInfo.lookup("error_111"));
						break;
					case 5:
						ErrorLog.log(new ErrorLog(111, 5));
						Alerts.show(LocaleInfo.lookup("e6") + " " + LocaleInfo.lookup("error_111"));
						break;
					case 7:
						ErrorLog.log(new ErrorLog(112, 7));
						Alerts.show(LocaleInfo.lookup("e6") + " " + LocaleInfo.lookup("error_112"));
						break;
					case 8:
						ErrorLog.log(new ErrorLog(112, 8));
						Alerts.show(LocaleInfo.lookup("e6") + " " + LocaleInfo.lookup("error_112"));
						break;
					case 21:
						ErrorLog.log(new ErrorLog(113, 21));
						Alerts.show(LocaleInfo.lookup("e6") + " " + LocaleInfo.lookup("error_113"));
						break;
					case 22:
						ErrorLog.log(new ErrorLog(113, 22));
						Alerts.show(LocaleInfo.lookup("e6") + " " + LocaleInfo.lookup("error_113"));
						break;
					case 24:
						ErrorLog.log(new ErrorLog(114, 24));
						Alerts.show(LocaleInfo.lookup("e6") + " " + LocaleInfo.lookup("error_114"));
						break;
					case 29:
						ErrorLog.log(new ErrorLog(114, 29));
						Alerts.show(LocaleInfo.lookup("e6") + " " + LocaleInfo.lookup("error_114"));
						break;
					}
				}
				// Non-short-circuit ANDs. The server address is dialled only when this frame set handled and
				// both server address and cookie have been received, possibly across several frames of this
				// state.
				if((handled & this.serverAddress != null) & this.cookie != null){
					// The old connection is dropped unless the sender is MessageQueue.Direct;
					// boolSettings[9] adds a 2 second pause before dialling.
					if(!(MessageQueue.sender instanceof MessageQueue.Direct))
						MessageQueue.sender.disconnect();
					if(Options.boolSettings[9])
						try{
							Thread.sleep(2000);
						}catch(InterruptedException e){}
					// Same retry rule as connectWithRetry, but dialling the received server
					// address. On final failure busy is cleared and the state is -1 before the
					// error is rethrown.
					for (int i = 0; i < timeout; i++)
						try{
							MessageQueue.sender.connect(this.serverAddress);
							break;
						}catch(ErrorLog e){
							if (i >= timeout - 1 || lastActivity.getTime() + timeoutMillis < System.currentTimeMillis()) {
								this.busy = false;
								this.state = -1;
							}else{
								if (lastActivity.getTime() + timeoutMillis > System.currentTimeMillis()) try {
									MessageQueue.sender.disconnect();
									Thread.sleep(2000);
								}catch(InterruptedException ex){}
								continue;
							}
							throw e;
						}
					this.state = 3;
				}
			}else if(this.state == 3){ // Step 3 - login request, handshake.
				// After a status 1 LoginRequest, it sends the cookie, then capabilities, then
				// message parameters, then clientInfo. The int at offset 4 is 0x10000000 ORed with
				// the encoded status, plus 0x80000 when boolSettings[43] is set.
				if(p instanceof LoginRequest){
					if(((LoginRequest)p).getStatus() == 1){
						MessageQueue.sender.send(new LoginRequest(cookie));
						sendCapabilities();
						sendMessageParams();
						if(!Options.boolSettings[43])
							Resources.writeInt(clientInfo, 4, 0x10000000 | Resources.encodeInt((int)Options.longSettings[0]));
						else
							Resources.writeInt(clientInfo, 4, 0x10000000 | Resources.encodeInt((int)Options.longSettings[0]) | 0x000080000);
						Packet packet = new Packet(1, 30, 0, new byte[0], clientInfo);
						MessageQueue.sender.send(packet);
						this.state = 4;
						handled = true;
					}
				}
			}else if(this.state == 4){ // Step 4 - contact list request.
				// Requests the whole list (19/4) when no stamp and count are stored or the list is
				// empty. Otherwise it sends 19/5 with a 4-byte stamp and a 2-byte count. handled
				// stays false.
				long stamp = ContactList.getStamp();
				int count = ContactList.getCount();
				Frame request;
				if((stamp == -1 && count == -1) || (ContactList.size() == 0))
					request = new Packet(19, 4, 0L, new byte[0], new byte[0]);
				else{
					byte[] data = new byte[2 + 4];
					int offset = 0;
					Resources.writeInt(data, offset, stamp);
					offset += 4;
					Resources.writeShort(data, offset, count);
					offset += 2;
					request = new Packet(19, 5, 0L, new byte[0], data);
				}
				MessageQueue.sender.send(request);
				this.state = 5;
			}else if(this.state == 5){ // Step 5 - contact list reply.
				if(p instanceof Packet){
					Packet reply = (Packet)p;
					// A 19/15 reply sets updatePending without parsing any items.
					if(reply.type == 19 && reply.subtype == 15){
						this.updatePending = true;
						handled = true;
					}else if(reply.type == 19 && reply.subtype == 6){
						// A reply with flag 1 parses its items but leaves the merge to a later
						// reply, so the session stays in step 5.
						if(reply.flag != 1)
							this.updatePending = true;
						Vector events = new Vector();
						int offset = 0;
						byte[] data = reply.getPayload();
						// Reply layout: one skipped byte, a 2-byte item count, the items, then a
						// 4-byte end stamp. Each item is a name length, the name, group id,
						// item id, item type, a block-area length and the blocks. The final check
						// requires exactly 4 bytes left after the last item.
						if(data.length < offset + 1 + 2)
							throw new ErrorLog(115, 0);
						offset++;
						int itemCount = Resources.readShort(data, offset);
						offset += 2;
						for(int i = 0; i < itemCount; i++){
							// Each bounds check throws ErrorLog(115, n), and n tells which part
							// ran short.
							if(data.length < offset + 2)
								throw new ErrorLog(115, 1);
							int length = Resources.readShort(data, offset);
							offset += 2;
							// Besides the name, at least group id, item id, item type and
							// block-area length (2 bytes each) must follow.
							if(data.length < offset + length + 2 + 2 + 2 + 2)
								throw new ErrorLog(115, 2);
							// Name.
							int key = Resources.nameKey(data, offset, length);
							String name = Resources.readName(data, offset, length, key);
							offset += length;
							int groupId = Resources.readShort(data, offset);
							int itemId = Resources.readShort(data, offset + 2);
							int itemType = Resources.readShort(data, offset + 4);
							offset += 2 + 2 + 2;
							int blockLength = Resources.readShort(data, offset);
							offset += 2;
							if(data.length < offset + blockLength)
								throw new ErrorLog(115, 3);
							// Type 0 is a contact. Block 0x131 replaces the alias and block 0x66
							// marks it as awaiting authorisation. Example: a 10-byte area with one
							// 6-byte block leaves 10 - 4 - 6 = 0.
							if(itemType == 0){
								String alias = new String(name);
								boolean awaitingAuth = false;
								int remaining = blockLength;
								while(remaining > 0){
									byte[] subdata = Resources.readBlock(data, offset);
									if(subdata == null)
										throw new ErrorLog(115, 4);
									int subtype = Resources.readShort(data, offset);
									if(subtype == 0x131){
										alias = Resources.decodeString(subdata, true);
									}else if(subtype == 0x66)
										awaitingAuth = true;
									// The blocks must use up the declared length exactly. A block
									// that runs past it leaves remaining negative and fails below.
									remaining -= 4; // Record header.
									remaining -= subdata.length; // Data.
									offset += 4 + subdata.length;
								}
								if(remaining != 0)
									throw new ErrorLog(115, 5);
								// An existing contact with the same name is merged into the new
								// Event. Any exception drops just this item.
								try{
									Event ev = new Event(itemId, groupId, name, alias, awaitingAuth, true);
									Event old = ContactList.findContact(name);
									if(old != null)
										ev.merge(old);
									events.addElement(ev);
								}catch(Exception e){}
							}else if(itemType == 1){
								int remaining = blockLength;
								offset += remaining;
								if(groupId != 0)
									events.addElement(new NamedEntry(groupId, name));
							}else if(itemType == 4){
								int remaining = blockLength;
								while(remaining > 0){
									byte[] subdata = Resources.readBlock(data, offset);
									if(subdata == null)
										throw new ErrorLog(115, 110);
									int subtype = Resources.readShort(data, offset);
									// The 0xCA block stores the item id in intSettings[21] and its
									// first data byte, sign-extended as a byte, in
									// intSettings[29]. Step 5 later uses intSettings[21] to choose
									// step 8.
									if(subtype == 0xCA){
										Options.intSettings[21] = itemId;
										Options.intSettings[29] = (byte)Resources.readByte(subdata, 0);
									}
									remaining -= 4; // Record header.
									remaining -= subdata.length; // Data.
									offset += 4 + subdata.length;
								}
								if(remaining != 0)
									throw new ErrorLog(115, 111);
							}else if(itemType == 2){
								// Types 2, 3 and 14 are recorded in permitEntries, denyEntries and
								// ignoreEntries. Their 0x131 alias is decoded and dropped.
								this.permitEntries.addElement(new Object[] {
										name,
										new Integer(itemId),
										new Integer(groupId),
								});
								int remaining = blockLength;
								while(remaining > 0){
									byte[] subdata = Resources.readBlock(data, offset);
									if(subdata == null)
										throw new ErrorLog(115, 110);
									int subtype = Resources.readShort(data, offset);
									if(subtype == 0x131){
										Resources.decodeString(subdata, true);
									}
									remaining -= 4; // Record header.
									remaining -= subdata.length; // Data.
									offset += 4 + subdata.length;
								}
								if(remaining != 0)
									throw new ErrorLog(115, 111);
							}else if(itemType == 3){
								this.denyEntries.addElement(new Object[] {
										name,
										new Integer(itemId),
										new Integer(groupId),
								});
								int remaining = blockLength;
								while(remaining > 0){
									byte[] subdata = Resources.readBlock(data, offset);
									if(subdata == null)
										throw new ErrorLog(115, 110);
									int subtype = Resources.readShort(data, offset);
									if(subtype == 0x131){
										Resources.decodeString(subdata, true);
									}
									remaining -= 4; // Record header.
									remaining -= subdata.length; // Data.
									offset += 4 + subdata.length;
								}
								if(remaining != 0)
									throw new ErrorLog(115, 111);
							}else if(itemType == 14){
								this.ignoreEntries.addElement(new Object[] {
										name,
										new Integer(itemId),
										new Integer(groupId),
								});
								int remaining = blockLength;
								while(remaining > 0){
									byte[] subdata = Resources.readBlock(data, offset);
									if(subdata == null)
										throw new ErrorLog(115, 110);
									remaining -= 4; // Record header.
									remaining -= subdata.length; // Data.
									offset += 4 + subdata.length;
								}
								if(remaining != 0)
									throw new ErrorLog(115, 111);
							}else if(itemType == 15){
								int remaining = blockLength;
								while(remaining > 0){
									byte[] subdata = Resources.readBlock(data, offset);
									if(subdata == null)
										throw new ErrorLog(115, 110);
									remaining -= 4; // Record header.
									remaining -= subdata.length; // Data.
									offset += 4 + subdata.length;
								}
								if(remaining != 0)
									throw new ErrorLog(115, 111);
							}else{
								// Type 25 is added, only when boolSettings[20] is set, as an Event
								// with the name as alias. Every other type is skipped by its block
								// length.
								if(itemType == 25)
									if(Options.boolSettings[20])
										events.addElement(new Event(itemId, groupId, name, name, true, false));
								offset += blockLength;
							}
						}
						// Exactly 4 bytes must remain for the end stamp; with an offset of 40, the
						// payload must be 44 bytes long.
						if(data.length != offset + 4)
							throw new ErrorLog(115, 6);
						long endStamp = Resources.readLong(data, offset);
						ListEntry[] entries = new ListEntry[events.size()];
						events.copyInto(entries);
						events = null;
						// The stamp and item count stored here are what step 4 sends on the next
						// login.
						ContactList.setContacts(endStamp, itemCount, entries);
						handled = true;
					}
					// Each contact is matched by exact name. The lists are searched from the end,
					// so the latest matching entry wins; flags 64, 128 and 256 mark permit, deny
					// and ignore.
					if(this.updatePending){
						Event[] events = ContactList.allEvents();
						for(int i=0; i<events.length; i++){
							String name = events[i].getString(0);
							for(int j=permitEntries.size()-1; j>=0; j--){
								Object[] obj = (Object[])permitEntries.elementAt(j);
								if(0 == name.compareTo((String)obj[0])){
									events[i].setFlag(64, true);
									events[i].permitItemId = (Integer)obj[1];
									events[i].permitGroupId = (Integer)obj[2];
									break;
								}
							}
							for(int j=denyEntries.size()-1; j>=0; j--){
								Object[] obj = (Object[])denyEntries.elementAt(j);
								if(0 == name.compareTo((String)obj[0])){
									events[i].setFlag(128, true);
									events[i].denyItemId = (Integer)obj[1];
									events[i].denyGroupId = (Integer)obj[2];
									break;
								}
							}
							for(int j=ignoreEntries.size()-1; j>=0; j--){
								Object[] obj = (Object[])ignoreEntries.elementAt(j);
								if(0 == name.compareTo((String)obj[0])){
									events[i].setFlag(256, true);
									events[i].ignoreItemId = (Integer)obj[1];
									events[i].ignoreGroupId = (Integer)obj[2];
									break;
								}
							}
						}
						// Saves the list, sends 19/7, then either sends the privacy mode and waits
						// in step 8, or goes to step 9 at once.
						ContactList.commit();
						Packet packet = new Packet(19, 7, 0, new byte[0], new byte[0]);
						MessageQueue.sender.send(packet);
						int status = Resources.encodeInt((int)Options.longSettings[0]);
						// Status 0x200 or 0x100 overrides privacyMode with 2 or 3. Otherwise the
						// value read at connect time is kept.
						if(Options.intSettings[21] != 0){
							if(status == 0x200)
								this.privacyMode = 2;
							else if(status == 0x100)
								this.privacyMode = 3;
							MessageQueue.sendPrivacyMode(this.privacyMode);
							this.state = 8;
						}else{
							this.state = 9;
							// Runs step 9 in this same call, without waiting for another frame;
							// this call's result stays the outer handled value.
							this.handleMessage(null);
						}
					}
				}
			}else if(this.state == 8){ // Step 8.
				// A 19/14 reply with value 2, 3, 10, 12 or 13 throws ErrorLog(800, 154 to 158).
				// Any other value accepts privacyMode and runs step 9 at once.
				if(p instanceof Packet){
					Packet reply = (Packet)p;
					if(reply.type == 19 && reply.subtype == 14){
						int value = Resources.readShort(reply.getPayload(), 0);
						int code = 0;
						switch(value){
						case 3: code = 155; break;
						case 2: code = 154; break;
						case 10: code = 156; break;
						case 12: code = 157; break;
						case 13: code = 158; break;
						}
						if(code != 0)
							throw new ErrorLog(800, code, true);
						Options.intSettings[29] = this.privacyMode;
						handled = true;
						this.state = 9;
						this.handleMessage(null);
					}
				}
			}else if(this.state == 9){ // Step 9 - initialization.
				// Display pending messages.
				String[] messages = ContactList.pendingMessages();
				if(messages.length > 0)
					MessageQueue.showMessages(messages);
				// Initialization sequence.
				{
					Packet packet = new Packet(1, 2, 0L, new byte[0], INIT_SEQUENCE);
					MessageQueue.sender.send(packet);
				}
				{
					Frame request = new Request(0L, username, 60, new byte[0], new byte[0]);
					MessageQueue.sender.send(request);
				}
				this.state = 6;
			}else if(this.state == 6){ // Step 6 - initialization.
				// Reply 0x41 carries one stored message; 0x42 ends the list, sends a type 62
				// request, reaches step 7 and closes the dialog.
				if(p instanceof RecordEntry){
					RecordEntry re = (RecordEntry)p;
					if(re.replyType == 0x41){
						byte[] payload = re.getPayload();
						// The fixed part is 14 bytes: 4 for the UIN, 6 for the timestamp, 2 for
						// the type and 2 for the text length. A payload shorter than that is
						// skipped without being marked handled.
						if(payload.length < 6+8){
							this.lastActivity = new Date();
							this.busy = false;
							return handled;
						}
						int offset = 0;
						// Sender UIN
						String uin = String.valueOf(Resources.readInt(payload, offset, false));
						offset += 4;
						// Timestamp
						long timestamp = NumberCodec.makeTimestamp(
									  Resources.readUnsignedShort(payload, offset, false),
									  Resources.readByte(payload, offset + 2),
									  Resources.readByte(payload, offset + 3),
									  Resources.readByte(payload, offset + 4),
									  Resources.readByte(payload, offset + 5),
									  0);
						offset += 6;
						int messageType = Resources.readUnsignedShort(payload, offset, false);
						offset += 2;
						int textLength = Resources.readUnsignedShort(payload, offset, false);
						// The text must fill the rest exactly; a text length of 5 needs a 19-byte
						// payload.
						if(payload.length != 6 + 8 + textLength)
							throw new ErrorLog(116, 1);
						offset += 2;
						String text = Resources.readName(payload, offset, textLength, Resources.nameKey(payload, offset, textLength));
						String message = Resources.toDisplay(text);
						Notice notice;
						// Type 1 becomes a DirectMessage. Type 4 is split at char 254 into title
						// and body, and with no separator the whole text is the title. Any other
						// type is not stored.
						if(messageType == 0x01){
							notice = new DirectMessage(uin, username, NumberCodec.formatNumber(timestamp), message, true);
							Inbox.add(notice);
						}else if(messageType == 0x04){
							int index = message.indexOf((char)254);
							String title;
							if(index != -1){
								title = message.substring(0, index);
								message = message.substring(index + 1);
							}
							else{
								title = message;
								message = "";
							}
							notice = new GroupMessage(uin, username, NumberCodec.formatNumber(timestamp), message, title);
							Inbox.add(notice);
						}
						handled = true;
					}else if(re.replyType == 0x42){
						{
							Frame request = new Request(0L, username, 62, new byte[0], new byte[0]);
							MessageQueue.sender.send(request);
						}
						// Done.
						this.state = 7;
						MessageQueue.closeDialog();
						handled = true;
					}
				}
			}else if(this.state == 10)
				handled = false;
			// Session OK.
			{
				this.lastActivity = new Date();
				this.busy = false;
				return handled;
			}
		}catch(ErrorLog e){
			// Session broken (exception thrown).
			this.lastActivity = new Date();
			this.busy = false;
			if(e.fatal)
				this.state = -1;
			throw e;
		}
	}
	
	/**
	 * True after the final step 7 or after a cancel (state 10).
	 */
	public final boolean isFinished(){
		return (this.state == 7 || this.state == 10);
	}
	
	/**
	 * Returns true once the session has failed. An idle session past timeoutMillis fails too,
	 * unless a frame is being handled; the error is logged only when MessageQueue.handle does not
	 * take it.
	 */
	public final boolean checkTimeout(){
		if(this.state != -1){
			if(!this.busy)
				if(lastActivity.getTime() + this.timeoutMillis < System.currentTimeMillis()){
					ErrorLog e = new ErrorLog(118, 0); // Timeout.
					if(!MessageQueue.handle(e))
						ErrorLog.log(e);
					Alerts.show(LocaleInfo.lookup("e6") + " " + LocaleInfo.lookup("error_118"));
					this.state = -1;
				}
		}
		if(this.state == -1)
			return true;
		else
			return false;
	}
	
	/**
	 * The percentages follow the step order rather than the state number, so 8, 9 and 6 give 80,
	 * 83 and 87; -1 and 10 fall to 0.
	 */
	public final int getProgress(){
		switch(this.state){
		case 0: setStatus(LocaleInfo.lookup("I2")); return 12;
		case 1: setStatus(LocaleInfo.lookup("J2")); return 25;
		case 2: setStatus(LocaleInfo.lookup("K2")); return 37;
		case 3: setStatus(LocaleInfo.lookup("L2")); return 50;
		case 4: setStatus(LocaleInfo.lookup("M2")); return 62;
		case 5: setStatus(LocaleInfo.lookup("N2")); return 75;
		case 6: setStatus(LocaleInfo.lookup("Q2")); return 87;
		case 7: setStatus(LocaleInfo.lookup("R2")); return 100;
		case 8: setStatus(LocaleInfo.lookup("O2")); return 80;
		case 9: setStatus(LocaleInfo.lookup("P2")); return 83;
		default: setStatus(LocaleInfo.lookup("S2")); return 0;
		}
	}
	
	/**
	 * Command 1 only clears the contact list. Command 2 also sets state 10, after which isFinished
	 * is true and handleMessage returns false.
	 */
	public final void handleCommand(int command) {
		switch (command)
		{
			case 1:
				ContactList.clear();
				break;
			case 2:
				this.state = 10;
				ContactList.clear();
				break;
		}
	}

}
