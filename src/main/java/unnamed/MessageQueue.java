package unnamed;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/** The connection to the server: the socket sender, its reader's frame queue and what comes after login. */
public final class MessageQueue {
    public static Direct sender = new Direct();
    public static IdleTimer idleTimer = new IdleTimer();
    private static int sequence;
    private static Alert pending;

    /** The plain socket sender. A reader thread per connection puts its frames (or its ErrorLog) in a queue. */
    public static final class Direct {
        private SocketConnection conn;
        private DataInputStream in;
        private OutputStream out;
        private final Vector queue = new Vector();

        public synchronized void send(Frame frame) throws ErrorLog {
            try {
                out.write(frame.toBytes());
                out.flush();
            } catch (Exception e) {
                throw new ErrorLog(121, 1);
            }
        }

        /** Opens "host:port", closing the connection before. */
        public synchronized void connect(String address) throws ErrorLog {
            close();
            synchronized (queue) {
                queue.removeAllElements();
            }
            try {
                conn = (SocketConnection) Connector.open("socket://" + address);
                in = conn.openDataInputStream();
                out = conn.openOutputStream();
            } catch (Exception e) {
                close();
                throw new ErrorLog(120, 0);
            }
            final DataInputStream i = in;
            new Thread() {
                public void run() {
                    pump(i);
                }
            }.start();
        }

        /** Sends the goodbye frame and drops the connection. */
        public synchronized void disconnect() {
            if (conn == null) return;
            try {
                send(new TaggedRecord());
            } catch (ErrorLog e) {
            }
            close();
        }

        private synchronized void close() {
            try {
                if (conn != null) {
                    conn.close();
                    in.close();
                    out.close();
                }
            } catch (Exception e) {
            }
            conn = null;
            in = null;
            out = null;
        }

        private void pump(DataInputStream i) {
            ErrorLog error = new ErrorLog(121, 0);
            try {
                // Channel 4 is the server's goodbye: this connection ends without an error.
                for (int channel = 0; channel != 4; ) {
                    byte[] h = new byte[6];
                    i.readFully(h);
                    byte[] b = new byte[6 + Resources.getWord(h, 4)];
                    System.arraycopy(h, 0, b, 0, 6);
                    i.readFully(b, 6, b.length - 6);
                    Frame f = parse(b);
                    if (f != null) put(i, f);
                    channel = b[1];
                }
                error = null;
            } catch (PacketException e) {
                error = new ErrorLog(e.code, e.detail);
            } catch (Exception e) {
            }
            synchronized (this) {
                if (i != in) return;
                close();
            }
            if (error != null) put(null, error);
        }

        private void put(DataInputStream i, Object o) {
            synchronized (queue) {
                if (i != null && i != in) return;
                queue.addElement(o);
                queue.notify();
            }
        }

        /** The next frame, null when none came within ms; throws the reader's error. */
        public Frame take(long ms) throws ErrorLog {
            Object o;
            synchronized (queue) {
                try {
                    if (queue.isEmpty()) queue.wait(ms);
                } catch (InterruptedException e) {
                }
                if (queue.isEmpty()) return null;
                o = queue.elementAt(0);
                queue.removeElementAt(0);
            }
            if (o instanceof ErrorLog) throw (ErrorLog) o;
            return (Frame) o;
        }
    }

    public static final class IdleTimer {
        public long lastKey;

        public void reset() {
            lastKey = System.currentTimeMillis();
        }
    }

    /** One whole FLAP frame -> LoginRequest, RecordEntry, Packet or TaggedRecord; null for other channels. */
    static Frame parse(byte[] b) throws PacketException {
        switch (b[1]) {
        case 1:
            return new LoginRequest(b, 0, b.length);
        case 2:
            if (Resources.getWord(b, 6) == 21 && Resources.getWord(b, 8) == 3) return RecordEntry.parse(b, 0, b.length);
            return Packet.read(b, 0, b.length);
        case 4:
            return TaggedRecord.parse(b, 0, b.length);
        }
        return null;
    }

    /** What a frame means after login: presence 3/11, 3/12 and the info reply 21/3 type 2010. */
    static void receive(Frame f) {
        if (f instanceof RecordEntry) {
            RecordEntry r = (RecordEntry) f;
            if (r.replyType != 2010) return;
            byte[] p = r.getPayload();
            String[] values = new String[50];
            for (int i = 0, off = 4; i < 50; i++) {
                int n = Resources.readUnsignedShort(p, off, false);
                if (n > 0) values[i] = Resources.decodeString(Packet.copy(p, off + 2, n), true);
                off += 2 + n;
            }
            ScreenManager.updateInfo(values);
        } else if (f instanceof Packet) {
            Packet p = (Packet) f;
            if (p.type == 3 && (p.subtype == 11 || p.subtype == 12))
                ContactData.updateContact(Resources.bytesToString(Packet.copy(p.data, 1, p.data[0] & 255)), p.subtype == 11 ? 1 : 2);
        }
    }

    public static synchronized int nextSequence() {
        return sequence = (sequence + 1) & 0x7FFF;
    }

    /** A connection is up. */
    public static boolean isConnected() {
        return sender.conn != null;
    }

    /** Asks the server for the info of message.uin (meta request 2000). */
    public static void requestInfo(Message message) throws ErrorLog {
        if (!isConnected()) throw new ErrorLog(160, 0);
        byte[] target = new byte[4];
        Resources.putDWordOrdered(target, 0, Long.parseLong(message.uin), false);
        sender.send(new Request(0, Options.account[0], 2000, new byte[0], target));
    }

    /** Sends the privacy item (19/9) with this mode. */
    public static void sendPrivacyMode(int mode) {
        byte[] d = { 0, 0, 0, 0, 0, 0, 0, 4, 0, 5, 0, (byte) 0xCA, 0, 1, (byte) mode };
        Resources.putWord(d, 4, Options.intSettings[21]);
        try {
            sender.send(new Packet(19, 9, 0, new byte[0], d));
        } catch (ErrorLog e) {
            ErrorLog.log(e);
        }
    }

    /** Kept until the login is done, then shown over the contact list. */
    public static void showMessages(String[] messages) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < messages.length; i++) sb.append(i > 0 ? "\n" : "").append(messages[i]);
        pending = new Alert(null, sb.toString(), null, AlertType.INFO);
        pending.setTimeout(Alert.FOREVER);
    }

    /** Login done: the contact list. */
    public static void closeDialog() {
        if (pending != null) jimm.Jimm.display.setCurrent(pending, ContactList.getInstance());
        else ContactList.getInstance().show();
        pending = null;
    }

    /** A broken session: logged and its connection dropped (the caller shows the alert). */
    public static boolean handle(ErrorLog error) {
        ErrorLog.log(error);
        sender.disconnect();
        return true;
    }
}
