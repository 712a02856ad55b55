// Stands in for the app's REST server, which can't be had here. This file makes that stand-in's
// binary answers: small PNG pictures (course images, pictures a module's HTML refers to) and the
// module content archive (zip) that the app downloads and unpacks next to the module's questions.
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Media {

    private Media() {
    }

    /**
     * A plain RGB PNG: a background colour taken from the label's hash, a lighter diagonal band
     * and a dark frame, so different labels give different pictures.
     */
    static byte[] png(int width, int height, String label) {
        int h = label.hashCode();
        int r = 60 + (h & 0x7f), g = 60 + ((h >> 8) & 0x7f), b = 60 + ((h >> 16) & 0x7f);
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < height; y++) {
                raw.write(0); // filter type: none
                for (int x = 0; x < width; x++) {
                    boolean frame = x < 3 || y < 3 || x >= width - 3 || y >= height - 3;
                    boolean band = Math.abs(x - y) < Math.max(4, width / 8);
                    int k = frame ? 0 : band ? 1 : 2;
                    raw.write(k == 0 ? r / 3 : k == 1 ? Math.min(255, r + 90) : r);
                    raw.write(k == 0 ? g / 3 : k == 1 ? Math.min(255, g + 90) : g);
                    raw.write(k == 0 ? b / 3 : k == 1 ? Math.min(255, b + 90) : b);
                }
            }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            DeflaterOutputStream d = new DeflaterOutputStream(z, new Deflater(Deflater.BEST_COMPRESSION));
            raw.writeTo(d);
            d.close();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(ihdr);
            hd.writeInt(width);
            hd.writeInt(height);
            hd.writeByte(8); // bit depth
            hd.writeByte(2); // colour type: RGB
            hd.writeByte(0);
            hd.writeByte(0);
            hd.writeByte(0);
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    /** Files named in HTML as "...?path=<relative path>" (the form the app's HtmlUtil rewrites). */
    private static final Pattern PATH_REF = Pattern.compile("[?&]path=([^&\"'\\s<>]+)");

    static Set<String> referencedPaths(String html, Set<String> into) {
        if (html == null)
            return into;
        Matcher m = PATH_REF.matcher(html);
        while (m.find()) {
            String p = m.group(1);
            if (!p.startsWith("/") && !p.contains("..") && !p.contains("\\"))
                into.add(p);
        }
        return into;
    }

    /**
     * The module content archive: index.html (the module's introduction and question list) and
     * every file the module's HTML refers to with ?path=..., pictures as generated PNGs and any
     * other file as a short text.
     */
    static byte[] moduleZip(Learning.SeedNode module) {
        Set<String> paths = new LinkedHashSet<String>();
        referencedPaths(module.introductionRc, paths);
        referencedPaths(module.descriptionRc, paths);
        StringBuilder index = new StringBuilder();
        index.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>").append(html(module.name))
                .append("</title></head><body>\n<h1>").append(html(module.name)).append("</h1>\n");
        if (module.introductionRc != null)
            index.append("<div>").append(module.introductionRc).append("</div>\n");
        index.append("<ol>\n");
        for (Learning.SeedQuestion q : module.questions) {
            referencedPaths(q.questionRc, paths);
            referencedPaths(q.introductionRc, paths);
            referencedPaths(q.explanationRc, paths);
            referencedPaths(q.moreInformationRc, paths);
            for (Learning.SeedAnswer a : q.answers)
                referencedPaths(a.text, paths);
            index.append("<li>").append(html(q.name)).append("</li>\n");
        }
        index.append("</ol>\n</body></html>\n");
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            put(zip, "index.html", index.toString().getBytes(StandardCharsets.UTF_8));
            for (String p : paths) {
                String lower = p.toLowerCase();
                byte[] data = lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif")
                        ? png(160, 120, module.key + "/" + p)
                        : ("Resource " + p + " of module " + module.key + "\n").getBytes(StandardCharsets.UTF_8);
                put(zip, p, data);
            }
            zip.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    static String html(String s) {
        if (s == null)
            return "";
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '&': b.append("&amp;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&#39;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }
}
