/*
 * Runs the Android resource step from the project root given as args[0]. main reads two path
 * lists, deletes the output of earlier runs, and unpacks every main AAR. For each AAR with a res
 * directory it rewrites the XML for aapt v1 and adds it as an extra -S directory. It then unpacks
 * the test-only AARs, runs aapt once over the app's res and every library res, rebuilds each
 * library's R class from aapt's R.txt, and writes the test config. The static base and target are
 * set at the start of main, and every helper that reads them relies on main having run first.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The Android resource step of the Maven build: unpacks the resolved AARs (their classes into
 * target/classes, or target/test-classes for test-only ones), makes their resources readable by
 * Debian's aapt, runs aapt to write res.R and target/resources.ap_, writes each library's R class
 * with the final ids, and Robolectric's test_config.properties.
 */
public class AndroidResources {
    /**
     * Assigned only at the start of main; aars and writeTestConfig resolve paths against them.
     */
    static Path base, target;

    public static void main(String[] args) throws Exception {
        // Made absolute so that the paths later written into test_config.properties do not depend
        // on the working directory.
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        List<Path> main = aars("aars-main.txt"), test = aars("aars-test.txt");
        // An AAR named in both lists is treated only as a main library, so its classes go to
        // target/classes once and its resources reach aapt.
        test.removeAll(main);
        Path unpacked = target.resolve("aars"), gen = target.resolve("generated-sources/r");
        // unpack and writeLibraryRClasses only add files, so clearing both trees first stops files
        // from an AAR that was dropped from the list from lingering.
        deleteTree(unpacked);
        deleteTree(gen);
        // The app's own res is passed first; later -S directories are library overlays, and
        // --auto-add-overlay lets them add resources the app does not define.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-S", base.resolve("src/main/res").toString()));
        List<Path> libraries = new ArrayList<>();
        for (Path aar : main) {
            // The directory drops the .aar suffix, so lib.aar unpacks into target/aars/lib.
            Path dir = unpacked.resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
            unpack(aar, dir, target.resolve("classes"));
            // A code-only AAR adds no -S directory, but it is still recorded below in case it
            // ships an R.txt.
            if (Files.isDirectory(dir.resolve("res"))) {
                fixResources(dir.resolve("res"));
                command.addAll(List.of("-S", dir.resolve("res").toString()));
            }
            libraries.add(dir);
        }
        for (Path aar : test) {
            // Test-only AARs keep the .aar suffix in their directory name, their resources never
            // reach aapt, and they are not added to libraries, so they get no R class.
            unpack(aar, unpacked.resolve(aar.getFileName().toString()), target.resolve("test-classes"));
        }
        Path symbols = target.resolve("r-txt");
        // aapt writes R.txt into this directory and generated sources into gen; both must exist
        // before it runs.
        Files.createDirectories(symbols);
        Files.createDirectories(gen);
        // --custom-package res puts the generated R class in package res, which matches the app's
        // import res.R and android_custom_package in the test config.
        command.addAll(List.of("--custom-package", "res", "--output-text-symbols", symbols.toString(),
                "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString()));
        // inheritIO sends aapt's output to the build log; any non-zero exit stops the build before
        // the R classes are read from R.txt.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");
        writeLibraryRClasses(libraries, symbols.resolve("R.txt"), gen);
        writeTestConfig();
    }

    static List<Path> aars(String listFile) throws IOException {
        // The file holds paths joined by File.pathSeparator; an empty or blank file gives an empty
        // list, which is mutable because main calls removeAll on it.
        String list = Files.readString(target.resolve(listFile)).trim();
        return list.isEmpty() ? new ArrayList<>() : Arrays.stream(list.split(File.pathSeparator))
                .map(Paths::get).collect(Collectors.toCollection(ArrayList::new));
    }

    /** Resources, R.txt and the manifest go to dir; classes.jar and libs/*.jar are extracted into classes. */
    static void unpack(Path aar, Path dir, Path classes) throws IOException {
        // Reads the AAR as a stream, so each entry's bytes must be taken with readAllBytes before
        // getNextEntry moves on.
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String name = e.getName();
                if (e.isDirectory()) continue;
                // A nested jar is read fully into memory and opened as its own zip. Every jar from
                // every main AAR lands in the same class tree, so a later file with the same path
                // overwrites an earlier one.
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    extractJar(new ZipInputStream(new ByteArrayInputStream(zip.readAllBytes())), classes);
                } else if (name.startsWith("res/") || name.equals("R.txt") || name.equals("AndroidManifest.xml")) {
                    write(dir.resolve(name), zip.readAllBytes());
                }
            }
        }
    }

    static void extractJar(ZipInputStream jar, Path classes) throws IOException {
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String name = e.getName();
            // Signature files are skipped because they describe the jar they came from, not the
            // merged class tree.
            if (!e.isDirectory() && !name.matches("META-INF/.*\\.(SF|RSA|DSA)")) write(classes.resolve(name), jar.readAllBytes());
        }
    }

    static void write(Path file, byte[] data) throws IOException {
        // Entry names carry subdirectories, so each parent is created on demand.
        Files.createDirectories(file.getParent());
        Files.write(file, data);
    }

    /** The three rewrites that aapt v1 needs in AAR resources. */
    static void fixResources(Path res) throws IOException {
        // used is sorted so that the generated id file lists its names in the same order on every
        // run.
        Set<String> declared = new HashSet<>(), used = new TreeSet<>();
        // Matches an id declaration whichever attribute comes first; only one of the two groups is
        // filled.
        Pattern declaredId = Pattern.compile("<item[^>]*type=\"id\"[^>]*name=\"(\\w+)\"|<item[^>]*name=\"(\\w+)\"[^>]*type=\"id\"");
        // Matches both @id/name and @+id/name references that stand as a whole quoted attribute
        // value.
        Pattern usedId = Pattern.compile("\"@\\+?id/(\\w+)\"");
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            // Paths are collected up front because the loop rewrites these files and may add one
            // more.
            files = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        for (Path file : files) {
            String xml = Files.readString(file);
            // Every values qualifier directory (values-v21, values-night and so on) starts with
            // "values".
            if (file.getParent().getFileName().toString().startsWith("values")) {
                // For example, <id name="x"/> becomes <item type="id" name="x"/>, and <attr
                // name="android:textColor" format="color"/> loses its format attribute whichever
                // attribute comes first.
                xml = xml.replaceAll("<id name=\"(\\w+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("(<attr name=\"android:\\w+\")\\s+format=\"[^\"]*\"", "$1")
                        .replaceAll("<attr format=\"[^\"]*\" (name=\"android:)", "<attr $1");
                // Written back even when nothing was replaced.
                Files.writeString(file, xml);
                // Runs on the rewritten text, so former <id> tags count as declarations.
                for (Matcher m = declaredId.matcher(xml); m.find(); ) declared.add(m.group(1) != null ? m.group(1) : m.group(2));
            } else {
                // References are collected only from layouts, menus and other non-values XML.
                for (Matcher m = usedId.matcher(xml); m.find(); ) used.add(m.group(1));
            }
        }
        // Ids referenced in this res tree but declared in none of its values files get declared
        // here; if every reference is already declared, no file is written.
        used.removeAll(declared);
        if (used.isEmpty()) return;
        StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : used) ids.append("<item type=\"id\" name=\"").append(id).append("\"/>\n");
        // The file goes under values/ of the same res tree, so aapt compiles it together with that
        // library's resources.
        write(res.resolve("values/zz_layout_ids.xml"), ids.append("</resources>\n").toString().getBytes());
    }

    /** Each library's R class lists the names of its R.txt, with the values aapt gave them. */
    static void writeLibraryRClasses(List<Path> libraries, Path finalSymbols, Path gen) throws IOException {
        // Keyed by "class name" from aapt's final R.txt, e.g. the line "int id title 0x7f0a0042"
        // is stored under "id title".
        Map<String, String> values = new HashMap<>();
        for (String line : Files.readAllLines(finalSymbols)) {
            String[] p = line.split(" ", 4);
            // Lines with fewer than four space-separated fields are ignored.
            if (p.length == 4) values.put(p[1] + " " + p[2], line);
        }
        // Sorted maps and sets keep packages, inner classes and fields in a stable order in the
        // output.
        Map<String, Map<String, TreeSet<String>>> packages = new TreeMap<>();
        Pattern pkg = Pattern.compile("package=\"([\\w.]+)\"");
        for (Path dir : libraries) {
            // Without both files there is no package name or no symbol list, so the library gets
            // no R class.
            if (!Files.exists(dir.resolve("R.txt")) || !Files.exists(dir.resolve("AndroidManifest.xml"))) continue;
            Matcher m = pkg.matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            if (!m.find()) continue;
            // Two libraries that declare the same package are merged into a single R class.
            Map<String, TreeSet<String>> types = packages.computeIfAbsent(m.group(1), k -> new TreeMap<>());
            for (String line : Files.readAllLines(dir.resolve("R.txt"))) {
                String[] p = line.split(" ", 4);
                if (p.length < 4) continue;
                // Takes the value from aapt's line when that name exists, otherwise from the
                // library's own line. For example, "int[] styleable Btn { 0x1, 0x2 }" ends as
                // "int[] Btn = { 0x1, 0x2 }".
                String field = values.getOrDefault(p[1] + " " + p[2], line).split(" ", 4)[3];
                // p[0] is the Java type ("int" or "int[]"), and p[1] names the inner class, such
                // as id or styleable.
                types.computeIfAbsent(p[1], k -> new TreeSet<>()).add(p[0] + " " + p[2] + " = " + field);
            }
        }
        for (Map.Entry<String, Map<String, TreeSet<String>>> e : packages.entrySet()) {
            StringBuilder java = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, TreeSet<String>> type : e.getValue().entrySet()) {
                java.append("  public static final class ").append(type.getKey()).append(" {\n");
                for (String field : type.getValue()) java.append("    public static final ").append(field).append(";\n");
                java.append("  }\n");
            }
            // The package's dots become directories under gen, e.g. a.b becomes a/b/R.java.
            write(gen.resolve(e.getKey().replace('.', '/') + "/R.java"), java.append("}\n").toString().getBytes());
        }
    }

    static void writeTestConfig() throws IOException {
        // The config names this directory, so it is created even when there are no assets.
        Files.createDirectories(target.resolve("assets"));
        String config = "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_merged_assets=" + target.resolve("assets") + "\n"
                + "android_custom_package=res\n";
        // Under test-classes the file is on the test classpath at
        // com/android/tools/test_config.properties.
        write(target.resolve("test-classes/com/android/tools/test_config.properties"), config.getBytes());
    }

    static void deleteTree(Path dir) throws IOException {
        // An absent directory is nothing to delete; Files.walk would throw on it.
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts every path after its children (a/b/c before a/b before a), so
            // each directory is already empty when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
