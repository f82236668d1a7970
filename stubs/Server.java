// Stand-in for the messenger server, written from the app's code (ServerLoginSession, RecordEntry,
// TaggedRecord, ScreenManager.fillInfo, MessageQueue); not the real server. Listens on 127.0.0.1 only:
// login 5190, BOS 5191, HTTP 8080 (or -Dlogin.port, -Dbos.port, -Dhttp.port).
// Run: java stubs/Server.java [datafile]   (default stubs/accounts.txt; back.png is read next to it)
// Everything comes from the data file. Changes (deleted offline messages, privacy mode, capabilities)
// are kept in memory only: the file is never written, so a restart brings the offline messages back.
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.util.*;
import java.util.zip.CRC32;

/**
 * Loads accounts, contacts, privacy settings, info fields and offline messages from a text data
 * file, then serves three local ports, each connection on its own thread. The login port checks
 * the password, either XOR-roasted on channel 1 or as an MD5 hash over a random numeric key in a
 * family-23 exchange. On success it hands out a random 32-byte cookie, kept in a shared map under
 * the account number, so a client must log in before it connects to the BOS port. The BOS
 * connection redeems that cookie and answers roster, privacy, presence and offline-message
 * requests while holding the Server.class lock, which also guards the list of live sessions and
 * the presence updates between them. The HTTP port serves only the version string and back.png.
 */
public class Server {
    record Item(String name, int gid, int iid, int type, String nick, String flags) {}
    record Msg(String from, String date, String time, int type, String text) {}
    record Flap(int ch, byte[] d) {}
    interface Handler { void run(Socket s) throws Exception; }

    static class Acc {
        String num, pw;
        String[] info = new String[50];
        List<Item> items = new ArrayList<>();
        List<Msg> msgs = new ArrayList<>();
        int mode;
        byte[] caps;
    }

    static class B extends ByteArrayOutputStream {
        B b(int v) { write(v); return this; }
        B w(int v) { return b(v >> 8).b(v); }
        B d(long v) { return w((int) (v >> 16)).w((int) v); }
        B lw(int v) { return b(v).b(v >> 8); }
        B ld(long v) { return lw((int) v).lw((int) (v >> 16)); }
        B a(byte[] x) { write(x, 0, x.length); return this; }
        B t(int type, byte[] v) { return w(type).w(v.length).a(v); }
    }

    static class Conn {
        final Socket s; final DataInputStream in; final OutputStream out; int seq;
        Conn(Socket s) throws IOException { this.s = s; in = new DataInputStream(s.getInputStream()); out = s.getOutputStream(); }
        Flap read() throws IOException {
            in.readUnsignedByte();
            int ch = in.readUnsignedByte();
            in.readUnsignedShort();
            byte[] d = new byte[in.readUnsignedShort()];
            in.readFully(d);
            return new Flap(ch, d);
        }
        synchronized void send(int ch, byte[] d) throws IOException {
            out.write(new B().b(0x2A).b(ch).w(seq++).w(d.length).a(d).toByteArray());
            out.flush();
        }
        void snac(int fam, int sub, long rid, B d) throws IOException {
            send(2, new B().w(fam).w(sub).w(0).d(rid).a(d.toByteArray()).toByteArray());
        }
    }

    static final byte[] HELLO = {0, 0, 0, 1};
    static final int[] ROAST = {0xF3, 0x26, 0x81, 0xC4, 0x39, 0x86, 0xDB, 0x92, 0x71, 0xA3, 0xB9, 0xE6, 0x53, 0x7A, 0x95, 0x7C};
    static final Map<String, Acc> accs = new LinkedHashMap<>();
    static final Map<String, String> cookies = new HashMap<>();
    static final List<Bos> live = new ArrayList<>();
    static final SecureRandom rnd = new SecureRandom();
    static String version = "", bosAddr;
    static Path dir;

    public static void main(String[] args) throws Exception {
        Path f = Path.of(args.length > 0 ? args[0] : "stubs/accounts.txt");
        dir = f.toAbsolutePath().getParent();
        for (String l : Files.readAllLines(f, StandardCharsets.UTF_8)) {
            l = l.strip();
            if (l.isEmpty() || l.startsWith("#")) continue;
            String k = l.split("\\s+")[0];
            String[] p = l.split("\\s+", k.equals("version") ? 2 : k.equals("contact") || k.equals("msg") ? 7 : 4);
            if (k.equals("version")) { version = p[1]; continue; }
            if (k.equals("account")) { Acc a = new Acc(); a.num = p[1]; a.pw = p[2]; a.info[1] = p[3]; accs.put(p[1], a); continue; }
            Acc a = accs.get(p[1]);
            switch (k) {
                case "info" -> a.info[Integer.parseInt(p[2])] = p[3];
                case "group" -> a.items.add(new Item(p[3], Integer.parseInt(p[2]), 0, 1, null, ""));
                case "contact" -> a.items.add(new Item(p[4], Integer.parseInt(p[2]), Integer.parseInt(p[3]), 0, p[6], p[5]));
                case "permit", "deny", "ignore" -> a.items.add(new Item(p[3], 0, Integer.parseInt(p[2]),
                        k.equals("permit") ? 2 : k.equals("deny") ? 3 : 14, null, ""));
                case "privacy" -> { a.items.add(new Item("", 0, Integer.parseInt(p[2]), 4, null, "")); a.mode = Integer.parseInt(p[3]); }
                case "msg" -> a.msgs.add(new Msg(p[2], p[3], p[4], Integer.parseInt(p[5]), p[6]));
                default -> throw new IOException("bad line: " + l);
            }
        }
        int bos = Integer.getInteger("bos.port", 5191);
        bosAddr = "127.0.0.1:" + bos;
        listen(Integer.getInteger("login.port", 5190), Server::login);
        listen(bos, s -> new Bos(new Conn(s)).run());
        listen(Integer.getInteger("http.port", 8080), Server::http);
        System.out.println("stub server up, accounts " + accs.keySet());
    }

    static void listen(int port, Handler h) throws IOException {
        ServerSocket ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            while (true) try {
                Socket s = ss.accept();
                new Thread(() -> { try (s) { h.run(s); } catch (Exception e) { } }).start();
            } catch (IOException e) { }
        }).start();
    }

    static int w(byte[] b, int o) { return (b[o] & 255) << 8 | b[o + 1] & 255; }
    static int lw(byte[] b, int o) { return b[o] & 255 | (b[o + 1] & 255) << 8; }
    static long ld(byte[] b, int o) { return lw(b, o) | (long) lw(b, o + 2) << 16; }
    static byte[] utf(String s) { return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8); }
    static byte[] iso(String s) { return s.getBytes(StandardCharsets.ISO_8859_1); }
    static String str(byte[] b) { return b == null ? "" : new String(b, StandardCharsets.ISO_8859_1); }

    static Map<Integer, byte[]> tlvs(byte[] d, int o) {
        Map<Integer, byte[]> m = new HashMap<>();
        for (; o + 4 <= d.length; o += 4 + w(d, o + 2)) m.put(w(d, o), Arrays.copyOfRange(d, o + 4, o + 4 + w(d, o + 2)));
        return m;
    }

    // SNAC data after the 10-byte header and the optional extra block (flags & 0x8000).
    static byte[] snacData(byte[] d) {
        int o = (w(d, 4) & 0x8000) != 0 ? 12 + w(d, 10) : 10;
        return Arrays.copyOfRange(d, o, d.length);
    }

    // 0 = ok, 1 = unknown number, 5 = wrong password.
    static int check(String num, java.util.function.Predicate<String> ok) {
        Acc a = accs.get(num);
        int code = a == null ? 1 : ok.test(a.pw) ? 0 : 5;
        System.out.println("login " + num + " -> " + code);
        return code;
    }

    static synchronized byte[] cookie(String num) {
        byte[] c = new byte[32];
        rnd.nextBytes(c);
        cookies.put(HexFormat.of().formatHex(c), num);
        return c;
    }

    static void login(Socket s) throws Exception {
        Conn c = new Conn(s);
        c.send(1, HELLO);
        Flap f = c.read();
        Map<Integer, byte[]> t = f.ch == 1 ? tlvs(f.d, 4) : Map.of();
        if (t.containsKey(2)) { // channel-1 login: number and roasted password
            String num = str(t.get(1));
            byte[] r = t.get(2);
            for (int i = 0; i < r.length; i++) r[i] ^= ROAST[i % 16];
            int code = check(num, pw -> pw.equals(str(r)));
            B o = new B().t(1, iso(num));
            if (code == 0) o.t(5, iso(bosAddr)).t(6, cookie(num));
            else o.t(4, iso("http://127.0.0.1:8080/error?code=" + code)).t(8, new B().w(code).toByteArray());
            c.send(4, o.toByteArray());
            return;
        }
        if (f.ch == 1) f = c.read();
        String num = str(tlvs(snacData(f.d), 0).get(1)); // 23/6
        byte[] key = iso(String.valueOf(1000000000L + (rnd.nextLong() & Long.MAX_VALUE) % 9000000000L));
        c.snac(23, 7, 0, new B().w(key.length).a(key));
        t = tlvs(snacData(c.read().d), 0); // 23/2
        byte[] hash = t.get(0x25);
        int code = check(str(t.get(1)), pw -> {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(key); md.update(iso(pw)); md.update(iso("AOL Instant Messenger (SM)"));
                return MessageDigest.isEqual(md.digest(), hash);
            } catch (NoSuchAlgorithmException e) { throw new RuntimeException(e); }
        });
        c.snac(23, 3, 0, code == 0 ? new B().t(5, iso(bosAddr)).t(6, cookie(str(t.get(1)))) : new B().t(8, new B().w(code).toByteArray()));
        c.send(4, new byte[0]);
    }

    static byte[] presence(String num) { return new B().b(num.length()).a(iso(num)).w(0).w(0).toByteArray(); }

    static class Bos {
        final Conn c; Acc a; boolean ready;
        Bos(Conn c) { this.c = c; }

        boolean holds(String num) { return a.items.stream().anyMatch(i -> i.type == 0 && i.name.equals(num)); }

        void run() throws Exception {
            c.send(1, HELLO);
            String ck = HexFormat.of().formatHex(tlvs(c.read().d, 4).getOrDefault(6, new byte[0])), num;
            synchronized (Server.class) { num = cookies.get(ck); }
            if (num == null) return;
            a = accs.get(num);
            c.snac(1, 3, 0, new B().w(1).w(2).w(3).w(4).w(19).w(21));
            try {
                for (Flap f; (f = c.read()).ch != 4; )
                    if (f.ch == 2) synchronized (Server.class) { handle(w(f.d, 0), w(f.d, 2), (w(f.d, 6) & 0xFFFFL) << 16 | w(f.d, 8), snacData(f.d)); }
            } finally {
                synchronized (Server.class) {
                    live.remove(this);
                    if (ready) for (Bos o : live) if (o.holds(a.num)) o.c.snac(3, 12, 0, new B().a(presence(a.num)));
                }
            }
        }

        void handle(int fam, int sub, long rid, byte[] d) throws IOException {
            switch (fam << 16 | sub) {
                case 0x20004 -> a.caps = d;
                case 0x130004 -> roster(rid);
                case 0x130005 -> {
                    B r = new B(); long st = stamp(r);
                    if (((long) w(d, 0) << 16 | w(d, 2)) == st && w(d, 4) == count) c.snac(19, 15, rid, new B().d(st).w(count));
                    else roster(rid);
                }
                case 0x130009 -> {
                    int o = 2 + w(d, 0);
                    // Every modify request is acknowledged with status 0, yet only a privacy
                    // item's mode is kept and all other changed items are dropped, unlike a real
                    // server, which stores the changed item in the stored list.
                    if (w(d, o + 4) == 4) { byte[] m = tlvs(Arrays.copyOfRange(d, o + 8, o + 8 + w(d, o + 6)), 0).get(0xCA); if (m != null) a.mode = m[0]; }
                    c.snac(19, 14, rid, new B().w(0));
                }
                case 0x10002 -> {
                    ready = true;
                    live.add(this);
                    for (Item i : a.items)
                        if (i.type == 0 && (i.flags.contains("o") || live.stream().anyMatch(o -> o.a.num.equals(i.name))))
                            c.snac(3, 11, 0, new B().a(presence(i.name)));
                    for (Bos o : live) if (o != this && o.holds(a.num)) o.c.snac(3, 11, 0, new B().a(presence(a.num)));
                }
                case 0x150002 -> meta(rid, tlvs(d, 0).get(1));
                default -> { } // 4/2, 1/30, 19/7 and the rest need no answer
            }
        }

        int count;

        // Items into r; returns the stamp (CRC32 of the item bytes); sets count.
        long stamp(B r) {
            count = 0;
            for (Item i : a.items) {
                B t = new B();
                if (i.type == 0) { t.t(0x131, utf(i.nick)); if (i.flags.contains("a")) t.t(0x66, new byte[0]); }
                if (i.type == 4) t.t(0xCA, new byte[]{(byte) a.mode});
                byte[] n = utf(i.name);
                r.w(n.length).a(n).w(i.gid).w(i.iid).w(i.type).w(t.size()).a(t.toByteArray());
                count++;
            }
            CRC32 crc = new CRC32();
            crc.update(r.toByteArray());
            return crc.getValue();
        }

        void roster(long rid) throws IOException {
            B r = new B(); long st = stamp(r);
            c.snac(19, 6, rid, new B().b(0).w(count).a(r.toByteArray()).d(st));
        }

        void reply(long rid, long owner, int type, int seq, B p) throws IOException {
            byte[] b = p.toByteArray();
            c.snac(21, 3, rid, new B().t(1, new B().lw(8 + b.length).ld(owner).lw(type).lw(seq).a(b).toByteArray()));
        }

        void meta(long rid, byte[] v) throws IOException {
            long owner = ld(v, 2);
            int type = lw(v, 6), seq = lw(v, 8);
            if (type == 60) {
                for (Msg m : a.msgs) {
                    String[] dt = m.date.split("-"), hm = m.time.split(":");
                    byte[] tx = utf(m.type == 4 ? m.text.replaceFirst("\\|", "\u00fe") : m.text);
                    reply(rid, owner, 0x41, seq, new B().ld(Long.parseLong(m.from)).lw(Integer.parseInt(dt[0])).b(Integer.parseInt(dt[1]))
                            .b(Integer.parseInt(dt[2])).b(Integer.parseInt(hm[0])).b(Integer.parseInt(hm[1])).lw(m.type).lw(tx.length).a(tx));
                }
                reply(rid, owner, 0x42, seq, new B());
            } else if (type == 62) a.msgs.clear();
            else if (type == 2000) {
                String target = String.valueOf(ld(v, 10));
                Acc t = accs.get(target);
                String[] vals = t == null ? new String[50] : t.info.clone();
                if (t == a && a.caps != null && a.caps.length > 84) {
                    StringBuilder sb = new StringBuilder();
                    for (int o = 84; o < a.caps.length; o += 16)
                        sb.append(o > 84 ? " " : "").append(HexFormat.of().formatHex(a.caps, o, Math.min(o + 16, a.caps.length)));
                    vals[49] = sb.toString();
                }
                B p = new B().ld(Long.parseLong(target));
                for (String s : vals) { byte[] b = utf(s); p.lw(b.length).a(b); }
                reply(rid, owner, 2010, seq, p);
            }
        }
    }

    static void http(Socket s) throws Exception {
        BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
        String line = r.readLine(), h;
        if (line == null) return;
        while ((h = r.readLine()) != null && !h.isEmpty()) { }
        String path = line.split(" ")[1].replaceFirst("^[a-zA-Z]+://[^/]*", "");
        byte[] body = iso("not found");
        String type = "text/plain", status = "404 Not Found";
        if (path.equals("/current_ver")) { body = utf(version); status = "200 OK"; }
        else if (path.equals("/back.png")) { body = Files.readAllBytes(dir.resolve("back.png")); type = "image/png"; status = "200 OK"; }
        System.out.println("http " + line + " -> " + status);
        OutputStream o = s.getOutputStream();
        o.write(iso("HTTP/1.0 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n"));
        o.write(body);
        o.flush();
    }
}
