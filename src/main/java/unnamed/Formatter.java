/*
 * Wraps message pieces into lines of a TextForm's usable width, which is its width less a margin
 * on each side. place takes one LineItem at a time. A width of -1 ends a non-empty line. Images
 * and text-less pieces move whole to a new line when they overflow. Text is cut into runs of whole
 * words, and each run is put as its own measured LineItem. form.x, the pen on the current line,
 * decides every break.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/** Wraps the pieces of a TextForm into lines of its width, breaking text between words. */
public final class Formatter {
    public static void layout(TextForm form, String text, int start, int color, int itemIndex) {
        form.addText(text.substring(start), color, 0, itemIndex);
    }

    static void place(TextForm form, LineItem part) {
        int avail = form.width - 2 * form.margin;
        if (part.width == -1) {
            if (form.line().items.size() > 0) form.newLine('\n');
            return;
        }
        if (part.image != null || part.text == null) {
            if (form.x + part.width > avail && form.x > 0) form.newLine((char) 0);
            form.put(part);
            return;
        }
        Font font = form.getFont(part.font);
        String s = part.text;
        int n = s.length();
        int start = 0;
        int i = 0;
        while (i < n) {
            if (s.charAt(i) == '\n') {
                put(form, part, s, start, i, font);
                form.newLine('\n');
                start = ++i;
                continue;
            }
            int end = i;
            while (end < n && s.charAt(end) != ' ' && s.charAt(end) != '\n') end++;
            if (end < n && s.charAt(end) == ' ') end++;
            // The width measured is start..end: everything pending since the last put, plus this
            // word and its trailing space. For example, with avail 100, 60 px pending and a 50 px
            // word, the total is 110, so the pending run is put and the word starts the next line.
            if (form.x + font.substringWidth(s, start, end - start) > avail) {
                if (start == i && form.x == 0) {
                    // the word alone is wider than the line: cut it where it fits
                    end = i + 1;
                    while (end < n && font.substringWidth(s, start, end + 1 - start) <= avail) end++;
                    i = end;
                }
                put(form, part, s, start, i, font);
                form.newLine((char) 0);
                start = i;
                continue;
            }
            i = end;
        }
        put(form, part, s, start, n, font);
    }

    private static void put(TextForm form, LineItem part, String s, int from, int to, Font font) {
        // An empty run puts nothing, as when the first word after a non-empty line overflows at
        // once.
        if (to > from) {
            form.put(new LineItem(s.substring(from, to), null, part.color, part.font, part.index,
                    font.substringWidth(s, from, to - from), font.getHeight()));
        }
    }
}
