// Build step (run by exec-maven-plugin as `java AndroidResources.java <basedir> <framework-res.apk>`):
// unpacks the AARs that maven-dependency-plugin copied to target/aars/{main,test}, puts their classes
// on the class path, links the app's and the libraries' res/ with Debian's aapt (v1), compiles the
// libraries' R classes, merges the manifests and writes Robolectric's test_config.properties.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.tools.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Its state is static and set by main: target before any path under it is resolved, and
 * frameworkAttrs before any res is copied. The helpers rely on main having set both first.
 */
public class AndroidResources {
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    static Path target;
    /**
     * Holds the attribute names found as android:attr entries in the framework dump. Any android:
     * attribute, style item, attr declaration or ?android:attr reference not named here is removed
     * or replaced when library res is copied. The set is empty until main fills it.
     */
    static Set<String> frameworkAttrs = new HashSet<>();

    /**
     * hasRes is true only when the AAR has a res directory and a non-empty R.txt, and only such
     * libraries are linked, listed as extra packages and given compiled R classes. pkg is the
     * empty string when the AAR manifest has no package attribute.
     */
    record Lib(String name, String pkg, Path dir, boolean hasRes, Path rTxt) {}

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path frameworkRes = Paths.get(args[1]);
        target = base.resolve("target");
        Path work = target.resolve("android");
        // The whole work tree is wiped first, so unpacked AARs and patched res from an earlier run
        // can't leak into this link.
        deleteTree(work);
        Files.createDirectories(work);

        List<Lib> libs = new ArrayList<>();
        Set<String> moduleNames = new HashSet<>();
        Set<String> seen = new HashSet<>();
        // Main is processed before test, so an AAR present in both is unpacked once and its
        // classes go to target/classes. Only AARs found in the test directory alone land in
        // target/test-classes.
        for (String scope : List.of("main", "test")) {
            Path aarDir = target.resolve("aars").resolve(scope);
            Path classes = target.resolve(scope.equals("main") ? "classes" : "test-classes");
            Files.createDirectories(classes);
            if (!Files.isDirectory(aarDir)) continue;
            List<Path> aars;
            // Sorting fixes the order of the library -S directories given to aapt, and which copy
            // of a clashing .kotlin_module keeps its original name.
            try (Stream<Path> s = Files.list(aarDir)) { aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().toList(); }
            for (Path aar : aars) {
                String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                if (!seen.add(name)) continue; // the test scope repeats the main AARs
                Path dir = work.resolve("aar").resolve(name);
                unzip(Files.newInputStream(aar), dir, n -> true, null);
                // Jar contents go straight into the scope's class directory. module-info.class and
                // META-INF entries are skipped, except .kotlin_module files. Those are renamed
                // through one moduleNames set shared by all jars in both scopes, so a second
                // META-INF/core.kotlin_module becomes META-INF/core_2.kotlin_module.
                for (Path jar : jarsOf(dir)) unzip(Files.newInputStream(jar), classes,
                        n -> !n.endsWith("module-info.class") && (!n.startsWith("META-INF/") || n.endsWith(".kotlin_module")), moduleNames);
                String pkg = readPackage(dir.resolve("AndroidManifest.xml"));
                Path rTxt = dir.resolve("R.txt");
                // An empty R.txt counts as having no resources, even when res exists.
                boolean hasRes = Files.isDirectory(dir.resolve("res")) && Files.exists(rTxt) && Files.size(rTxt) > 0;
                libs.add(new Lib(name, pkg, dir, hasRes, rTxt));
            }
        }

        // Framework attributes that aapt v1 knows; newer ones in AAR res are dropped.
        String dump = run(List.of("aapt", "dump", "resources", frameworkRes.toString()), null);
        // Each android:attr/<name> in the dump output adds <name> to the set, and repeats
        // collapse.
        Matcher am = Pattern.compile("android:attr/([A-Za-z0-9_]+)").matcher(dump);
        while (am.find()) frameworkAttrs.add(am.group(1));

        // The app's own res comes first, then one patched copy for each library with resources, in
        // sorted AAR order.
        List<String> resArgs = new ArrayList<>();
        resArgs.add(base.resolve("src/main/res").toString());
        // Insertion order is kept, and a package named by several libraries is listed once.
        Set<String> extraPkgs = new LinkedHashSet<>();
        for (Lib lib : libs) {
            if (!lib.hasRes()) continue;
            Path res = work.resolve("res").resolve(lib.name());
            copyPatchedRes(lib.dir().resolve("res"), res);
            resArgs.add(res.toString());
            extraPkgs.add(lib.pkg());
        }

        String appPkg = readPackage(base.resolve("src/main/AndroidManifest.xml"));
        Path manifest = work.resolve("AndroidManifest.xml");
        mergeManifest(base.resolve("src/main/AndroidManifest.xml"), libs, manifest, appPkg);

        Path gen = work.resolve("gen");
        Path apk = work.resolve("resources.ap_");
        Path assets = work.resolve("assets");
        Files.createDirectories(gen);
        Files.createDirectories(assets);
        // The app package is dropped so aapt isn't asked for it again as an extra package.
        extraPkgs.remove(appPkg);
        // The aapt options work as follows. -m writes R.java into package directories under gen,
        // -F writes the linked resource package, and -A points at an empty assets directory.
        // --auto-add-overlay lets resources defined only in a later -S directory be added instead
        // of rejected.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", manifest.toString(), "-I", frameworkRes.toString(), "-J", gen.toString(), "-F", apk.toString(),
                "-A", assets.toString()));
        for (String r : resArgs) { aapt.add("-S"); aapt.add(r); }
        // aapt writes an R.java with the same ids for each extra package, and those files are what
        // the library R step patches and compiles.
        aapt.add("--extra-packages");
        aapt.add(String.join(":", extraPkgs));
        run(aapt, null);

        // The committed R.java is the app's R: its ids must be the ones aapt gave (res/values/public.xml).
        Path appR = gen.resolve(appPkg.replace('.', '/')).resolve("R.java");
        // A mismatch throws before anything is deleted or compiled.
        checkAppIds(base.resolve("src/main/java").resolve(appPkg.replace('.', '/')).resolve("R.java"), appR);
        // After this deletion the committed R.java is the only app R. A library whose package
        // equals the app's then finds no R.java and gets none compiled.
        Files.delete(appR);

        // Library R classes: every field their R.txt names, so library code links.
        List<Path> rFiles = new ArrayList<>();
        for (Lib lib : libs) {
            if (!lib.hasRes()) continue;
            Path r = gen.resolve(lib.pkg().replace('.', '/')).resolve("R.java");
            // Skips packages that got no R.java, and libraries that share a package already
            // handled, so each R.java is patched and compiled once.
            if (!Files.exists(r) || rFiles.contains(r)) continue;
            addMissingFields(r, lib.rTxt());
            rFiles.add(r);
        }
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        // The R classes are compiled to Java 8 bytecode directly into target/classes, next to the
        // library classes unpacked there.
        List<String> jargs = new ArrayList<>(List.of("--release", "8", "-nowarn", "-d", target.resolve("classes").toString()));
        rFiles.forEach(p -> jargs.add(p.toString()));
        if (javac.run(null, null, null, jargs.toArray(new String[0])) != 0) throw new IllegalStateException("javac of R classes failed");

        // The file sits under test-classes so it is on the test class path. Its four keys point at
        // the merged manifest, the resource package, the assets directory and the app package.
        Path cfg = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_merged_manifest=" + manifest + "\nandroid_resource_apk=" + apk
                + "\nandroid_merged_assets=" + assets + "\nandroid_custom_package=" + appPkg + "\n");
    }

    /**
     * classes.jar comes first, then each .jar directly inside libs/ in listing order. The list is
     * empty when the AAR has neither.
     */
    static List<Path> jarsOf(Path dir) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs")))
            try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
        return jars;
    }

    /** Unzips what keep accepts; a .kotlin_module whose name is taken gets a new one, so kotlinc sees every module. */
    static void unzip(InputStream in, Path to, java.util.function.Predicate<String> keep, Set<String> modules) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory() || !keep.test(n)) continue;
                if (modules != null && n.endsWith(".kotlin_module")) {
                    String m = n;
                    // Tries name_2, name_3 and so on until the set accepts one. The first module
                    // seen with a given path keeps it unchanged.
                    for (int i = 2; !modules.add(m); i++) m = n.replace(".kotlin_module", "_" + i + ".kotlin_module");
                    n = m;
                }
                // An entry whose normalized path leaves the target directory, such as one starting
                // with ../, is skipped.
                Path out = to.resolve(n).normalize();
                if (!out.startsWith(to)) continue;
                Files.createDirectories(out.getParent());
                // Copies only the current entry's bytes. REPLACE_EXISTING lets a later jar
                // overwrite a file of the same name from an earlier one.
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static String readPackage(Path manifest) throws IOException {
        // Takes the first package="..." anywhere in the text, which need not be on the manifest
        // root, and returns the empty string when there is none.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : "";
    }

    /** aapt v1 can't read aapt2-only syntax or attributes newer than the framework it links against. */
    static void copyPatchedRes(Path from, Path to) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(from)) { files = s.filter(Files::isRegularFile).toList(); }
        // The leading whitespace is part of each match, so a dropped attribute takes its
        // separating space with it. For example, ` android:foo="1"` vanishes whole when foo is
        // unknown.
        Pattern attr = Pattern.compile("\\s+android:([A-Za-z0-9_]+)=\"[^\"]*\"");
        // Matches a style item whose content is plain text. An item with child elements doesn't
        // match and is kept.
        Pattern item = Pattern.compile("\\s*<item name=\"android:([A-Za-z0-9_]+)\"[^>]*>[^<]*</item>");
        // Matches a self-closing attr declaration, as found inside declare-styleable.
        Pattern declared = Pattern.compile("\\s*<attr name=\"android:([A-Za-z0-9_]+)\"\\s*/>");
        Pattern ref = Pattern.compile("\\?android:attr/([A-Za-z0-9_]+)");
        for (Path f : files) {
            Path out = to.resolve(from.relativize(f).toString());
            Files.createDirectories(out.getParent());
            if (!f.toString().endsWith(".xml")) { Files.copy(f, out); continue; }
            String s = Files.readString(f);
            // The <id name="x"/> form becomes <item type="id" name="x"/> before any attributes are
            // filtered.
            s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            s = dropUnknown(s, attr);
            s = dropUnknown(s, item);
            s = dropUnknown(s, declared);
            // An unknown theme reference becomes @null, and a known one is put back unchanged.
            // quoteReplacement keeps a $ or backslash in the match from being read as a group
            // reference.
            s = ref.matcher(s).replaceAll(r -> frameworkAttrs.contains(r.group(1)) ? Matcher.quoteReplacement(r.group()) : "@null");
            Files.writeString(out, s);
        }
    }

    static String dropUnknown(String s, Pattern p) {
        // Group 1 must be the attribute name. A known name keeps the whole match, and an unknown
        // one is replaced with nothing.
        return p.matcher(s).replaceAll(r -> frameworkAttrs.contains(r.group(1)) ? Matcher.quoteReplacement(r.group()) : "");
    }

    /** The app's manifest with the libraries' application components merged in. */
    static void mergeManifest(Path appManifest, List<Lib> libs, Path out, String appPkg) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for getAttributeNS and for clean to see namespace URIs.
        f.setNamespaceAware(true);
        Document app = f.newDocumentBuilder().parse(appManifest.toFile());
        // Library components are merged into the app's first application element.
        Element appApplication = (Element) app.getElementsByTagName("application").item(0);
        for (Lib lib : libs) {
            Path m = lib.dir().resolve("AndroidManifest.xml");
            if (!Files.exists(m)) continue;
            // The placeholder is replaced in the raw text before parsing, so it resolves inside
            // attribute values.
            String text = Files.readString(m).replace("${applicationId}", appPkg);
            Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
            NodeList apps = doc.getElementsByTagName("application");
            if (apps.getLength() == 0) continue;
            for (Node c = apps.item(0).getFirstChild(); c != null; c = c.getNextSibling()) {
                if (!(c instanceof Element e)) continue;
                // Relative names are made absolute before matching, so .Foo in two libraries isn't
                // taken for one component.
                qualify(e, lib.pkg());
                Element same = find(appApplication, e);
                if (same == null) {
                    // importNode copies the whole subtree into the app document, and clean then
                    // strips the copy's tools attributes.
                    appApplication.appendChild(clean((Element) app.importNode(e, true)));
                } else {
                    // For a component the app already declares, only missing child elements are
                    // added. Its attributes stay as the app wrote them.
                    for (Node cc = e.getFirstChild(); cc != null; cc = cc.getNextSibling())
                        if (cc instanceof Element ce && find(same, ce) == null) same.appendChild(clean((Element) app.importNode(ce, true)));
                }
            }
        }
        // Also strips tools attributes from the app's own elements, including the root's tools
        // namespace declaration.
        clean(app.getDocumentElement());
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.transform(new DOMSource(app), new StreamResult(out.toFile()));
    }

    static void qualify(Element e, String pkg) {
        String n = e.getAttributeNS(ANDROID_NS, "name");
        // Only names with a leading dot are qualified. For example, ".SyncService" in library
        // package a.b becomes a.b.SyncService, while other names and all meta-data names stay as
        // written.
        if (n.startsWith(".") && !e.getTagName().equals("meta-data")) e.setAttributeNS(ANDROID_NS, "android:name", pkg + n);
    }

    static Element find(Element parent, Element like) {
        String name = like.getAttributeNS(ANDROID_NS, "name");
        // Checks only direct children with the same tag and the same non-empty android:name. An
        // element without a name never matches, so it is always appended.
        for (Node c = parent.getFirstChild(); c != null; c = c.getNextSibling())
            if (c instanceof Element e && e.getTagName().equals(like.getTagName()) && !name.isEmpty()
                    && name.equals(e.getAttributeNS(ANDROID_NS, "name"))) return e;
        return null;
    }

    /** Drops tools:* attributes, here and below. */
    static Element clean(Element e) {
        NamedNodeMap attrs = e.getAttributes();
        // Walks backwards because removing from the live attribute map shifts the indexes after
        // the removed attribute.
        for (int i = attrs.getLength() - 1; i >= 0; i--) {
            Attr a = (Attr) attrs.item(i);
            // Removes attributes in the tools namespace and any attribute whose value is the tools
            // URI, which covers the xmlns:tools declaration.
            if ("http://schemas.android.com/tools".equals(a.getNamespaceURI())
                    || "http://schemas.android.com/tools".equals(a.getValue())) e.removeAttributeNode(a);
        }
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element ce) clean(ce);
        return e;
    }

    static void checkAppIds(Path committed, Path generated) throws IOException {
        // Only names present in both files are compared. An id found in just one of them passes.
        Map<String, String> gen = ids(Files.readString(generated));
        for (Map.Entry<String, String> e : ids(Files.readString(committed)).entrySet()) {
            String g = gen.get(e.getKey());
            // Case is ignored, so 0x7F and 0x7f count as equal.
            if (g != null && !g.equalsIgnoreCase(e.getValue()))
                throw new IllegalStateException("R." + e.getKey() + " is " + e.getValue() + " in R.java but aapt gave " + g);
        }
    }

    static Map<String, String> ids(String rJava) {
        Map<String, String> out = new HashMap<>();
        String type = "";
        // Works line by line, with type holding the last class name seen. Each int field is keyed
        // as type.name, for example string.title.
        for (String line : rJava.split("\n")) {
            Matcher c = Pattern.compile("class (\\w+)").matcher(line);
            if (c.find()) type = c.group(1);
            Matcher m = Pattern.compile("int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+)").matcher(line);
            if (m.find()) out.put(type + "." + m.group(1), m.group(2));
        }
        return out;
    }

    static void addMissingFields(Path rJava, Path rTxt) throws IOException {
        String src = Files.readString(rJava);
        Map<String, StringBuilder> add = new LinkedHashMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            // An R.txt line holds value type, resource type, name and value. For example, a line
            // starting "int string title" gives p[1] string and p[2] title.
            String[] p = line.split(" ", 4);
            if (p.length < 3) continue;
            boolean array = p[0].equals("int[]");
            // A field already declared inside that type's class section is skipped.
            if (Pattern.compile("\\s" + Pattern.quote(p[2]) + "\\s*=").matcher(section(src, p[1])).find()) continue;
            // Missing fields are grouped by resource type in R.txt order. They are declared
            // non-final with 0 or an empty array, so they link but aren't compile-time constants.
            add.computeIfAbsent(p[1], k -> new StringBuilder())
                    .append("        public static ").append(array ? "int[] " : "int ").append(p[2]).append(array ? " = {};\n" : " = 0;\n");
        }
        for (Map.Entry<String, StringBuilder> e : add.entrySet()) {
            String head = "public static final class " + e.getKey() + " {";
            int i = src.indexOf(head);
            // If the type's class is absent, a new nested class goes before the file's last
            // closing brace. Otherwise the fields go right after the class head.
            src = i < 0 ? src.substring(0, src.lastIndexOf('}')) + "    " + head + "\n" + e.getValue() + "    }\n}\n"
                    : src.substring(0, i + head.length()) + "\n" + e.getValue() + src.substring(i + head.length());
        }
        Files.writeString(rJava, src);
    }

    static String section(String src, String type) {
        int i = src.indexOf("public static final class " + type + " {");
        if (i < 0) return "";
        // The search starts 10 characters past the head so the same head isn't found again. The
        // section ends at the next nested class or at the end of the file.
        int j = src.indexOf("public static final class ", i + 10);
        return src.substring(i, j < 0 ? src.length() : j);
    }

    static String run(List<String> cmd, Path dir) throws IOException, InterruptedException {
        // Merging stderr into stdout leaves one stream to drain, so the child can't stall on a
        // second unread pipe.
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        if (dir != null) pb.directory(dir.toFile());
        Process p = pb.start();
        // All output is read before waitFor, and on success it is returned, which the framework
        // dump uses.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The message names only the first two words of the command, so each caller passes at
        // least two.
        if (p.waitFor() != 0) throw new IllegalStateException(String.join(" ", cmd.subList(0, 2)) + " failed:\n" + out);
        return out;
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts children before their parents, so each directory is empty when it
            // is deleted.
            for (Path x : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(x);
        }
    }
}
