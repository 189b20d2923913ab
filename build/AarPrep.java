import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build helper for AAR dependencies (run with the JDK's source launcher: java build/AarPrep.java ...).
 *
 *  extract <aarFilesDir> <aarDir> <classesDir>
 *      unzips every *.aar of aarFilesDir into aarDir/<file name without .aar>/ and explodes its
 *      classes.jar and libs/*.jar into classesDir (the class path Maven already uses).
 *  rgen <aarDir> <outSrcDir> <appPackage> [symbols R.txt]
 *      writes one R.java per library package from each AAR's R.txt. With the symbols file that aapt
 *      wrote for the final resource table (--output-text-symbols) ids are taken from there, else the
 *      AAR's placeholder ids are kept.
 *  aapt <aaptExe> <AndroidManifest.xml> <appResDir> <framework include> <out.ap_> <genDir> [aarDir] [assetsDir]
 *      runs "aapt package" for the app's res/ and, with aarDir, every library's res/ behind it
 *      (--auto-add-overlay, app first = highest priority); genDir gets R.txt (+ an unused R.java).
 */
public class AarPrep {
    public static void main(String[] args) throws IOException {
        switch (args[0]) {
            case "extract": extract(Paths.get(args[1]), Paths.get(args[2]), Paths.get(args[3])); break;
            case "rgen": rgen(Paths.get(args[1]), Paths.get(args[2]), args[3], args.length > 4 ? Paths.get(args[4]) : null); break;
            case "aapt": aapt(args); break;
            default: throw new IllegalArgumentException(args[0]);
        }
    }

    static void extract(Path aarFiles, Path aarDir, Path classes) throws IOException {
        Files.createDirectories(classes);
        if (!Files.isDirectory(aarFiles)) { System.out.println("AarPrep: no AARs in " + aarFiles); return; }
        int n = 0, jars = 0;
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(aarFiles, "*.aar")) {
            for (Path aar : ds) {
                String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                Path dir = aarDir.resolve(name);
                unzip(Files.newInputStream(aar), dir);
                n++;
                List<Path> toExplode = new ArrayList<>();
                if (Files.exists(dir.resolve("classes.jar"))) toExplode.add(dir.resolve("classes.jar"));
                Path libs = dir.resolve("libs");
                if (Files.isDirectory(libs)) try (Stream<Path> s = Files.list(libs)) {
                    s.filter(p -> p.toString().endsWith(".jar")).forEach(toExplode::add);
                }
                for (Path jar : toExplode) { unzip(Files.newInputStream(jar), classes); jars++; }
            }
        }
        System.out.println("AarPrep: " + n + " AARs -> " + aarDir + ", " + jars + " jars exploded into " + classes);
    }

    static void unzip(InputStream in, Path dest) throws IOException {
        try (ZipInputStream z = new ZipInputStream(in)) {
            ZipEntry e;
            while ((e = z.getNextEntry()) != null) {
                Path out = dest.resolve(e.getName()).normalize();
                if (!out.startsWith(dest)) throw new IOException("bad zip entry " + e.getName());
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void aapt(String[] a) throws IOException {
        List<String> cmd = new ArrayList<>(List.of(a[1], "package", "-f", "--auto-add-overlay",
                "-M", a[2], "-S", a[3], "-I", a[4], "-F", a[5], "-J", a[6], "--output-text-symbols", a[6]));
        int libs = 0;
        if (a.length > 7 && Files.isDirectory(Paths.get(a[7]))) {
            try (Stream<Path> s = Files.list(Paths.get(a[7]))) {
                for (Path d : (Iterable<Path>) s.sorted()::iterator) {
                    if (Files.isDirectory(d.resolve("res"))) { cmd.add("-S"); cmd.add(d.resolve("res").toString()); libs++; }
                }
            }
        }
        if (a.length > 8 && Files.isDirectory(Paths.get(a[8]))) { cmd.add("-A"); cmd.add(a[8]); }
        Files.createDirectories(Paths.get(a[6]));
        System.out.println("AarPrep: aapt with app res + " + libs + " library res dirs, -I " + a[4]);
        if (Boolean.getBoolean("aarprep.verbose")) System.out.println(String.join(" ", cmd));
        try {
            Process pr = new ProcessBuilder(cmd).inheritIO().start();
            int rc = pr.waitFor();
            if (rc != 0) throw new IOException("aapt failed (" + rc + "): " + String.join(" ", cmd));
        } catch (InterruptedException e) { throw new IOException(e); }
    }

    static final Pattern PKG = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"");

    static void rgen(Path aarDir, Path out, String appPackage, Path symbols) throws IOException {
        Map<String, String> app = new HashMap<>();
        if (symbols != null && Files.exists(symbols)) {
            for (String l : Files.readAllLines(symbols)) { String[] k = parse(l); if (k != null) app.put(k[1] + "/" + k[2], k[3]); }
        }
        Map<String, Map<String, Map<String, String>>> all = new TreeMap<>();   // package -> type -> name -> decl
        int libs = 0;
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(aarDir)) {
            for (Path d : ds) {
                Path rtxt = d.resolve("R.txt"), man = d.resolve("AndroidManifest.xml");
                if (!Files.exists(rtxt) || !Files.exists(man)) continue;
                Matcher m = PKG.matcher(Files.readString(man, StandardCharsets.UTF_8));
                if (!m.find() || m.group(1).equals(appPackage)) continue;
                libs++;
                Map<String, Map<String, String>> types = all.computeIfAbsent(m.group(1), p -> new TreeMap<>());
                for (String l : Files.readAllLines(rtxt)) {
                    String[] k = parse(l);
                    if (k == null) continue;
                    String value = app.get(k[1] + "/" + k[2]);
                    if (value == null) value = placeholder(k);
                    String jt = k[0].equals("int[]") ? "int[]" : "int";
                    types.computeIfAbsent(k[1], t -> new TreeMap<>())
                         .put(k[2], "public static final " + jt + " " + k[2] + " = " + value + ";");
                }
            }
        }
        for (Map.Entry<String, Map<String, Map<String, String>>> e : all.entrySet()) {
            StringBuilder sb = new StringBuilder("// generated by build/AarPrep.java from the AAR's R.txt\npackage ")
                    .append(e.getKey()).append(";\n\npublic final class R {\n    private R() {}\n");
            for (Map.Entry<String, Map<String, String>> t : e.getValue().entrySet()) {
                sb.append("    public static final class ").append(t.getKey()).append(" {\n        private ")
                  .append(t.getKey()).append("() {}\n");
                for (String decl : t.getValue().values()) sb.append("        ").append(decl).append('\n');
                sb.append("    }\n");
            }
            sb.append("}\n");
            Path f = out.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, sb.toString(), StandardCharsets.UTF_8);
        }
        System.out.println("AarPrep: " + all.size() + " R classes from " + libs + " AARs"
                + (app.isEmpty() ? " (AAR placeholder ids)" : " (ids from " + symbols + ")"));
    }

    /*
     * AARs built by AGP >= 4.1 carry 0x0 placeholders in R.txt. A resource that is not in the final
     * table gets a unique fake id in package 0x7e (no such package exists at run time, so a lookup
     * fails cleanly with Resources.NotFoundException, while View.setTag(key, ..) accepts it).
     */
    static final Map<String, Integer> FAKE_TYPE = new HashMap<>();
    static final Map<String, Integer> FAKE_NEXT = new HashMap<>();
    static final Map<String, String> FAKE = new HashMap<>();

    static String placeholder(String[] k) {
        if (k[0].equals("int[]")) {   // attr ids inside a styleable array
            StringBuilder sb = new StringBuilder("new int[] { ");
            String inner = k[3].replaceFirst("^new int\\[\\] \\{", "").replaceFirst("\\}\\s*$", "").trim();
            if (!inner.isEmpty()) {
                String[] vs = inner.split("\\s*,\\s*");
                for (int i = 0; i < vs.length; i++) {
                    sb.append(i == 0 ? "" : ", ");
                    sb.append(isZero(vs[i]) ? "0" : vs[i]);   // android:* attrs keep their framework ids
                }
            }
            return sb.append(" }").toString();
        }
        if (k[1].equals("styleable") || !isZero(k[3])) return k[3];
        String key = k[1] + "/" + k[2];
        return FAKE.computeIfAbsent(key, x -> {
            int type = FAKE_TYPE.computeIfAbsent(k[1], t -> FAKE_TYPE.size() + 1);
            int entry = FAKE_NEXT.merge(k[1], 1, Integer::sum) - 1;
            return String.format("0x7e%02x%04x", type, entry);
        });
    }

    static boolean isZero(String v) {
        return v.trim().matches("0x0+|0");
    }

    /** R.txt line -> {javaType, resType, name, javaValue}, or null. */
    static String[] parse(String line) {
        String[] p = line.trim().split("\\s+", 4);
        if (p.length < 4) return null;
        String v = p[3].trim();
        if (p[0].equals("int[]")) v = "new int[] " + v;
        return new String[] {p[0], p[1], p[2], v};
    }
}
