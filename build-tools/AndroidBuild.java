/*
 * Android resource/AAR step for a Maven build without Gradle or the Android SDK.
 * Run by exec-maven-plugin as:  java build-tools/AndroidBuild.java key=value ...
 * (JEP 330 single-file source launch: needs only a JDK 11+, no dependencies).
 *
 * What it does, in order:
 *  0. relocates the kotlinc plugin jars (kotlin-android-extensions, kotlin-parcelize-compiler) from
 *     kotlin-compiler-embeddable's package names back to the plain compiler's (see unshadePlugins);
 *  1. reads the AARs (with scope, in dependency-tree order) from `mvn dependency:tree -DoutputFile`,
 *     unpacks each one and unzips its classes.jar (+ libs/*.jar) into target/classes (test-scoped
 *     AARs into target/test-classes), so kotlinc, javac and surefire all see them;
 *  2. takes Debian's framework-res.apk (API 29) as aapt2's -I (so every library must be a version
 *     whose resources reference no framework resource newer than API 29);
 *  3. copies the app's res/ and adds values/public.xml generated from the committed R.java, so aapt2
 *     gives every app resource the id R.java already holds;
 *  4. aapt2 compile (app res, every AAR's res) + aapt2 link: all inputs as overlays, lowest priority
 *     first, app last; writes the resource APK and the final symbol table (R.txt);
 *  5. writes R.java for every library package that has an R.txt (its own symbols, final values;
 *     what --extra-packages would do, minus copying the whole table into each); checks the committed
 *     R.java against the final table (fails the build on any difference);
 *  6. writes com/android/tools/test_config.properties for Robolectric's binary resource mode.
 */
import java.io.*;
import java.nio.file.*;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

public class AndroidBuild {

  static PrintStream log;

  public static void main(String[] argv) throws Exception {
    Map<String, String> a = new HashMap<>();
    // Every argument must contain '='. The value is everything after the first '=', so it may
    // contain '=' itself.
    for (String s : argv) { int i = s.indexOf('='); a.put(s.substring(0, i), s.substring(i + 1)); }
    Path out = Path.of(a.get("out"));
    Files.createDirectories(out);
    // Autoflush is on, so build.log is complete even when System.exit ends the JVM.
    log = new PrintStream(new FileOutputStream(out.resolve("build.log").toFile()), true, "UTF-8");
    long t0 = System.nanoTime();
    try {
      run(a, out);
    } catch (BuildFailure e) {
      System.err.println("[android-build] ERROR: " + e.getMessage());
      System.err.println("[android-build] see " + out.resolve("build.log"));
      // Exit status 1 fails the Maven build. Other exceptions leave main uncaught.
      System.exit(1);
    }
    log.printf("done in %d ms%n", (System.nanoTime() - t0) / 1_000_000);
  }

  static class BuildFailure extends Exception { BuildFailure(String m) { super(m); } }

  static void run(Map<String, String> a, Path out) throws Exception {
    Path classes = Path.of(a.get("classes"));
    Path testClasses = Path.of(a.get("testClasses"));
    Path localRepo = Path.of(a.get("localRepo"));
    Path manifest = Path.of(a.get("manifest"));
    Path resDir = Path.of(a.get("res"));
    Path rJava = Path.of(a.get("rJava"));
    String appPackage = a.get("package");
    String aapt2 = a.getOrDefault("aapt2", "aapt2");

    // 0. kotlinc plugins usable by kotlin-maven-plugin
    if (a.containsKey("kotlinPluginsIn")) unshadePlugins(Path.of(a.get("kotlinPluginsIn")), Path.of(a.get("kotlinPluginsOut")));

    // 1. AARs
    List<Aar> aars = readTree(Path.of(a.get("tree")), localRepo);
    Path aarRoot = out.resolve("aars");
    // This must run before step 3, because extractAar sets aar.dir, pkg and hasSymbols, which the
    // later steps read.
    for (Aar aar : aars) extractAar(aar, aarRoot, aar.testOnly ? testClasses : classes);
    log.println("AARs (overlay priority order):");
    for (Aar aar : aars) log.println("  " + aar.coord + (aar.testOnly ? " [test]" : "") + " pkg=" + aar.pkg);

    // 2. framework package for aapt2 -I: Debian's android-framework-res (API 29)
    Path framework = Path.of(a.get("framework"));
    if (!Files.exists(framework)) throw new BuildFailure("no " + framework + " (apt-get install android-framework-res)");

    // 3. app res + public.xml from the committed R.java
    Path appRes = out.resolve("res-app");
    // The copy is cleared first so that files deleted from res/ do not survive in it.
    deleteTree(appRes);
    copyTree(resDir, appRes);
    List<Path> libRes = new ArrayList<>();
    for (Aar aar : aars) if (Files.isDirectory(aar.dir.resolve("res"))) libRes.add(aar.dir.resolve("res"));
    writePublicXml(RClass.parse(Files.readString(rJava)), resDir, libRes, appRes.resolve("values/public.xml"));

    // 4. aapt2: compile every res dir to a .flata, then link. Every input is an overlay (-R), from
    //    the lowest priority (deepest AAR) to the highest (the app's own res, last), so the app
    //    overrides libraries and a library overrides its dependencies; --auto-add-overlay lets an
    //    overlay add new resources. (aapt2 honours <public> ids in an overlay.)
    Path rGen = out.resolve("r-gen");
    deleteTree(rGen);
    Files.createDirectories(rGen);
    // exec appends to these logs, so they are cleared here to hold this run only.
    Files.deleteIfExists(out.resolve("aapt2-compile.log"));
    Files.deleteIfExists(out.resolve("aapt2-link.log"));
    Path apk = out.resolve("resources.ap_");
    List<String> overlays = new ArrayList<>();
    for (Aar aar : aars) {
      Path r = aar.dir.resolve("res");
      if (Files.isDirectory(r)) {                 // extractAar creates res/ only for files in it
        Path flata = aar.dir.resolve("res.flata");
        exec(List.of(aapt2, "compile", "--dir", r.toString(), "-o", flata.toString()), out.resolve("aapt2-compile.log"));
        // Inserting at the front reverses tree order. The tree lists a library before its
        // dependencies, so they end up ahead of it, with lower priority. A tree of lib-a and then
        // its dependency lib-b gives overlays lib-b, lib-a and then the app's.
        overlays.add(0, flata.toString());
      }
    }
    Path appFlata = out.resolve("app-res.flata");
    exec(List.of(aapt2, "compile", "--dir", appRes.toString(), "-o", appFlata.toString()), out.resolve("aapt2-compile.log"));
    // The app's res is the last overlay, so it overrides every library.
    overlays.add(appFlata.toString());
    Path rTxt = out.resolve("R.txt");
    List<String> cmd = new ArrayList<>(List.of(aapt2, "link", "-o", apk.toString(),
        "-I", framework.toString(), "--manifest", manifest.toString(),
        "--auto-add-overlay", "--output-text-symbols", rTxt.toString()));
    for (String o : overlays) { cmd.add("-R"); cmd.add(o); }
    // src/main/assets (city.json ...) goes into the resource APK, where the AssetManager finds it
    if (a.containsKey("assets") && Files.isDirectory(Path.of(a.get("assets")))) { cmd.add("-A"); cmd.add(a.get("assets")); }
    exec(cmd, out.resolve("aapt2-link.log"));

    // 5. R classes. aapt2 --extra-packages would copy the *whole* table into every library's R
    //    (20 x 27k lines here); like AGP, write each library's R with only the symbols of its own
    //    R.txt, taking the final values from the linked table. The app's R is the committed R.java:
    //    check it against the linked table (fails the build on any difference).
    SymbolTable table = SymbolTable.parse(rTxt);
    Map<String, Set<String>> libSymbols = new TreeMap<>();
    for (Aar aar : aars) {
      // No R is written for an AAR without a package attribute, for one in the app's own package
      // (the committed R.java is that class), or for one with an absent or empty R.txt.
      if (aar.pkg == null || aar.pkg.equals(appPackage) || !aar.hasSymbols) continue;
      // Several AARs can share a package. Their keys merge into one R, with duplicates dropped and
      // first-seen order kept.
      Set<String> keys = libSymbols.computeIfAbsent(aar.pkg, k -> new LinkedHashSet<>());
      for (String line : Files.readAllLines(aar.dir.resolve("R.txt"))) {
        String[] f = line.trim().split("\\s+");
        // A line "int id foo 0x7f080001" becomes the key "id/foo". Lines with fewer than three
        // fields are skipped.
        if (f.length >= 3) keys.add(f[1] + "/" + f[2]);
      }
    }
    int missing = 0;
    for (Map.Entry<String, Set<String>> e : libSymbols.entrySet()) missing += writeRJava(e.getKey(), e.getValue(), table, rGen);
    log.printf("library R classes: %d packages (%d symbols of their R.txt absent from the final table, skipped)%n", libSymbols.size(), missing);
    // This runs after link, because the <public> pins from step 3 are what keep the committed
    // values equal to aapt2's.
    verify(RClass.parse(Files.readString(rJava)), table.asRClass());

    // 6. Robolectric build-system API properties
    Path props = testClasses.resolve("com/android/tools/test_config.properties");
    Files.createDirectories(props.getParent());
    // The paths are absolute, so the properties hold whatever the working directory of the test
    // run.
    Files.writeString(props,
        "android_resource_apk=" + apk.toAbsolutePath() + "\n" +
        "android_merged_manifest=" + manifest.toAbsolutePath() + "\n" +
        "android_custom_package=" + appPackage + "\n");
  }

  // ---------------------------------------------------------------- dependency tree / AARs

  static class Aar {
    String coord; Path file; boolean testOnly; Path dir; String pkg; boolean hasSymbols;
  }

  // lines of `mvn dependency:tree` text output: "|  +- g:a:type[:classifier]:version:scope ..."
  static final Pattern TREE = Pattern.compile(
      "^[|+\\\\\\- ]*([^:\\s]+):([^:\\s]+):([^:\\s]+):(?:([^:\\s]+):)?([^:\\s]+):(compile|runtime|provided|test|system)\\b");

  /**
   * TREE strips the tree drawing, and its classifier group is optional. A scope is required, so
   * the root project line, which has none, is never taken. The result keeps tree order.
   */
  static List<Aar> readTree(Path tree, Path repo) throws IOException, BuildFailure {
    List<Aar> list = new ArrayList<>();
    Set<String> jars = new TreeSet<>(), aars = new HashSet<>();
    for (String line : Files.readAllLines(tree)) {
      Matcher m = TREE.matcher(line);
      if (!m.find()) continue;
      String g = m.group(1), art = m.group(2), cls = m.group(4), v = m.group(5);
      // Non-AAR entries are kept as g:a only for the clash check below.
      if (!m.group(3).equals("aar")) { jars.add(g + ":" + art); continue; }
      aars.add(g + ":" + art);
      Aar x = new Aar();
      x.coord = g + ":" + art + ":" + v;
      x.testOnly = m.group(6).equals("test");
      // This follows the local repository layout: a.b:lib:aar:1.0 gives a/b/lib/1.0/lib-1.0.aar,
      // and with classifier x the file is lib-1.0-x.aar.
      x.file = repo.resolve(g.replace('.', '/')).resolve(art).resolve(v)
          .resolve(art + "-" + v + (cls == null ? "" : "-" + cls) + ".aar");
      if (!Files.exists(x.file)) throw new BuildFailure("AAR not in local repo: " + x.file);
      list.add(x);
    }
    // a POM that names an AAR without <type>aar</type> adds g:a:jar beside g:a:aar (Maven keys
    // conflicts on type too): two versions of one library, or a .jar that does not exist
    jars.retainAll(aars);
    if (!jars.isEmpty())
      throw new BuildFailure("both jar and aar in the dependency tree (exclude the untyped one): " + jars);
    return list;
  }

  static void extractAar(Aar aar, Path root, Path classesDir) throws Exception {
    // a.b:lib:1.0 unpacks to aars/a.b_lib_1.0.
    aar.dir = root.resolve(aar.coord.replace(':', '_'));
    // The directory is cleared so that res files from an earlier extraction of the same
    // coordinates do not remain.
    deleteTree(aar.dir);
    Files.createDirectories(aar.dir);
    try (ZipFile z = new ZipFile(aar.file.toFile())) {
      for (ZipEntry e : Collections.list(z.entries())) {
        String n = e.getName();
        // Names containing ".." are skipped, so every write stays inside aar.dir.
        if (e.isDirectory() || n.contains("..")) continue;
        boolean jar = n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"));
        if (jar) {
          // Every AAR unzips into the one classes dir with REPLACE_EXISTING, so a class found in
          // two AARs keeps the copy from the one listed later.
          try (InputStream in = z.getInputStream(e)) { unzipClasses(in, classesDir); }
        } else if (n.startsWith("res/") || n.equals("AndroidManifest.xml") || n.equals("R.txt")) {
          Path t = aar.dir.resolve(n);
          Files.createDirectories(t.getParent());
          try (InputStream in = z.getInputStream(e)) { Files.copy(in, t, StandardCopyOption.REPLACE_EXISTING); }
        }
      }
    }
    Path man = aar.dir.resolve("AndroidManifest.xml");
    if (Files.exists(man)) {
      // The first package attribute found is taken. If there is none, pkg stays null and step 5
      // writes no R for this AAR.
      Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(man));
      if (m.find()) aar.pkg = m.group(1);
    }
    Path rtxt = aar.dir.resolve("R.txt");
    // An empty R.txt counts as no symbols.
    aar.hasSymbols = Files.exists(rtxt) && Files.size(rtxt) > 0;
  }


  static void unzipClasses(InputStream in, Path dest) throws IOException {
    ZipInputStream zin = new ZipInputStream(in);
    for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
      String n = e.getName();
      // Each jar's manifest, module descriptors and multi-release versions are skipped, so the dir
      // holds only base-version classes.
      if (e.isDirectory() || n.contains("..") || n.equals("META-INF/MANIFEST.MF")
          || n.endsWith("module-info.class") || n.startsWith("META-INF/versions/")) continue;
      Path t = dest.resolve(n);
      Files.createDirectories(t.getParent());
      Files.copy(zin, t, StandardCopyOption.REPLACE_EXISTING);
    }
  }

  // ---------------------------------------------------------------- R.java <-> public.xml

  static class RClass {
    // type -> (field -> value); styleable arrays separately
    final Map<String, LinkedHashMap<String, Integer>> ints = new TreeMap<>();
    final Map<String, List<Integer>> arrays = new TreeMap<>();

    static final Pattern FIELD = Pattern.compile(
        "public\\s+static\\s+(?:final\\s+)?int(\\[\\])?\\s+(\\w+)\\s*=\\s*(\\{[^}]*\\}|[^;]+);");

    static RClass parse(String src) {
      // Comments are removed first so that a commented-out field is not parsed.
      src = src.replaceAll("(?s)/\\*.*?\\*/", "").replaceAll("//[^\n]*", "");
      RClass r = new RClass();
      Map<String, String> pendingArrays = new LinkedHashMap<>();
      // Each segment starts with a nested class's name. The package and outer class fail the brace
      // pattern below and are dropped.
      for (String seg : src.split("public\\s+static\\s+(?:final\\s+)?class\\s+")) {
        Matcher cm = Pattern.compile("^(\\w+)\\s*\\{").matcher(seg);
        if (!cm.find()) continue;
        String type = cm.group(1);
        Matcher m = FIELD.matcher(seg);
        while (m.find()) {
          // Arrays wait until every int has been read, because their elements can be R.attr.x
          // references to a class that comes later.
          if (m.group(1) != null) pendingArrays.put(m.group(2), m.group(3));
          else r.ints.computeIfAbsent(type, k -> new LinkedHashMap<>()).put(m.group(2), Integer.decode(m.group(3).trim()));
        }
      }
      for (Map.Entry<String, String> e : pendingArrays.entrySet()) {
        List<Integer> vals = new ArrayList<>();
        for (String tok : e.getValue().replaceAll("[{}\\s]", "").split(",")) {
          if (tok.isEmpty()) continue;
          Matcher rm = Pattern.compile("(?:\\w+\\.)*R\\.(\\w+)\\.(\\w+)").matcher(tok);
          // R.attr.x, or a qualified pkg.R.attr.x, takes the int already parsed. A literal is
          // decoded instead.
          if (rm.matches()) vals.add(r.ints.get(rm.group(1)).get(rm.group(2)));
          else vals.add(Integer.decode(tok));
        }
        r.arrays.put(e.getKey(), vals);
      }
      return r;
    }
  }

  /**
   * These types hold one resource per file, named by the file name without its extension.
   */
  static final Set<String> FILE_TYPES = Set.of("anim", "animator", "color", "drawable", "font",
      "interpolator", "layout", "menu", "mipmap", "navigation", "raw", "transition", "xml");

  /** Every resource name the app's res/ defines, per type (ids from @+id/ and <item type="id">). */
  static Map<String, Set<String>> declared(Path res) throws Exception {
    Map<String, Set<String>> d = new HashMap<>();
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    List<Path> files;
    try (Stream<Path> s = Files.walk(res)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
    Pattern plusId = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
    for (Path file : files) {
      String dir = file.getParent().getFileName().toString();
      // Only values/ is read, since dirs such as values-v21 or values-night repeat its names. A
      // name found only in a qualified values dir is therefore not counted.
      if (dir.startsWith("values") && !dir.equals("values")) continue;   // qualified values repeat the defaults
      // A dir named drawable-hdpi gives the type drawable.
      String type = dir.contains("-") ? dir.substring(0, dir.indexOf('-')) : dir;
      String name = file.getFileName().toString();
      if (name.endsWith(".xml")) {
        Matcher m = plusId.matcher(Files.readString(file));
        while (m.find()) d.computeIfAbsent("id", k -> new TreeSet<>()).add(m.group(1));
      }
      if (FILE_TYPES.contains(type)) {
        // btn.9.png gives btn, and icon.webp gives icon.
        String base = name.replaceAll("(\\.9)?\\.[^.]+$", "");
        d.computeIfAbsent(type, k -> new TreeSet<>()).add(base);
      } else if (type.equals("values") && name.endsWith(".xml")) {
        Element root = f.newDocumentBuilder().parse(file.toFile()).getDocumentElement();
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
          if (!(n instanceof Element)) continue;
          Element e = (Element) n;
          String tag = e.getTagName(), rn = e.getAttribute("name");
          // Existing <public> entries and nameless elements add no names.
          if (tag.equals("public") || rn.isEmpty()) continue;
          String t;
          switch (tag) {
            case "item": t = e.getAttribute("type"); break;
            case "string-array": case "integer-array": t = "array"; break;
            // A declare-styleable adds its own attrs, leaving out android: ones. The continue
            // keeps the styleable's own name out.
            case "declare-styleable":
              for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
                if (c instanceof Element && ((Element) c).getTagName().equals("attr")
                    && !((Element) c).getAttribute("name").startsWith("android:"))
                  d.computeIfAbsent("attr", k -> new TreeSet<>()).add(((Element) c).getAttribute("name"));
              continue;
            default: t = tag;
          }
          d.computeIfAbsent(t, k -> new TreeSet<>()).add(rn);
        }
      }
    }
    return d;
  }

  /**
   * R field names replace '.' and '-' with '_', so Theme.App.Dark gives Theme_App_Dark.
   */
  static String mangle(String resName) { return resName.replace('.', '_').replace('-', '_'); }

  static void writePublicXml(RClass r, Path res, List<Path> libRes, Path target) throws Exception {
    Map<String, Set<String>> decl = declared(res);
    // R.java also names library resources (ps_image_placeholder ...): pin those too
    for (Path l : libRes) declared(l).forEach((t, names) -> decl.computeIfAbsent(t, k -> new TreeSet<>()).addAll(names));
    StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- generated from the committed R.java -->\n<resources>\n");
    int pinned = 0;
    List<String> missing = new ArrayList<>();
    for (Map.Entry<String, LinkedHashMap<String, Integer>> t : r.ints.entrySet()) {
      String type = t.getKey();
      // Styleable values are derived from attr ids, which are pinned, so no <public> is written
      // for them.
      if (type.equals("styleable")) continue;
      Map<String, String> byMangled = new HashMap<>();
      // This maps each field name back to its resource name, e.g. Theme_App to Theme.App, since
      // <public> needs the resource name.
      for (String n : decl.getOrDefault(type, Set.of())) byMangled.put(mangle(n), n);
      for (Map.Entry<String, Integer> e : t.getValue().entrySet()) {
        String name = byMangled.get(e.getKey());
        if (name == null && type.equals("id")) {           // an id nobody declares: declare it
          name = e.getKey();
          sb.append(String.format("  <item type=\"id\" name=\"%s\"/>%n", name));
        }
        // Any other name found in no res is logged and left unpinned. verify then lists it as
        // absent.
        if (name == null) { missing.add(type + "/" + e.getKey()); continue; }
        // The id is written as eight hex digits: 2131230720 gives 0x7f080000.
        sb.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, name, e.getValue()));
        pinned++;
      }
    }
    sb.append("</resources>\n");
    Files.createDirectories(target.getParent());
    Files.writeString(target, sb.toString());
    log.printf("public.xml: %d resources pinned, %d in R.java but not in res/: %s%n", pinned, missing.size(), missing);
  }

  static void verify(RClass committed, RClass aapt) throws BuildFailure {
    List<String> bad = new ArrayList<>(), absent = new ArrayList<>();
    int n = 0;
    for (Map.Entry<String, LinkedHashMap<String, Integer>> t : committed.ints.entrySet()) {
      Map<String, Integer> g = aapt.ints.getOrDefault(t.getKey(), new LinkedHashMap<>());
      for (Map.Entry<String, Integer> e : t.getValue().entrySet()) {
        n++;
        Integer v = g.get(e.getKey());
        if (v == null) { absent.add(t.getKey() + "/" + e.getKey()); continue; }   // arrives with its screen
        // Only a differing value fails the build. An absent name is only reported.
        if (!e.getValue().equals(v))
          bad.add(String.format("R.%s.%s committed=0x%08x aapt=%s", t.getKey(), e.getKey(), e.getValue(),
              v == null ? "missing" : String.format("0x%08x", v)));
      }
    }
    for (Map.Entry<String, List<Integer>> e : committed.arrays.entrySet()) {
      n++;
      if (!aapt.arrays.containsKey(e.getKey())) { absent.add("styleable/" + e.getKey()); continue; }
      if (!e.getValue().equals(aapt.arrays.get(e.getKey())))
        bad.add("R.styleable." + e.getKey() + " committed=" + hex(e.getValue()) + " aapt=" + hex(aapt.arrays.get(e.getKey())));
    }
    log.printf("verified %d committed R fields against aapt: %d mismatches%n", n, bad.size());
    // This goes to stdout, so it shows in the Maven output on every build.
    System.out.printf("[android-build] %d of %d names in R.java have no resource in res/ yet: %s%n", absent.size(), n, absent);
    if (!bad.isEmpty()) {
      bad.forEach(log::println);
      throw new BuildFailure("committed R.java differs from the ids aapt assigned:\n  " + String.join("\n  ", bad));
    }
  }

  /** aapt2 --output-text-symbols: "int type name 0x7f..", "int[] styleable Name { .. }". */
  static class SymbolTable {
    final Map<String, String> values = new LinkedHashMap<>();   // "type/name" -> java initializer
    final Map<String, String> kinds = new HashMap<>();          // "type/name" -> "int" | "int[]"

    static SymbolTable parse(Path rTxt) throws IOException {
      SymbolTable t = new SymbolTable();
      for (String line : Files.readAllLines(rTxt)) {
        // "int[] styleable Foo { 0x7f010000, 0x7f010001 }" gives kind int[] and key styleable/Foo.
        // The value "{ 0x7f010000, 0x7f010001 }" is kept as Java initializer text.
        Matcher m = Pattern.compile("^(int(?:\\[\\])?) (\\w+) (\\w+) (.*)$").matcher(line.trim());
        if (!m.matches()) continue;
        String key = m.group(2) + "/" + m.group(3);
        t.kinds.put(key, m.group(1));
        t.values.put(key, m.group(4).trim());
      }
      return t;
    }

    RClass asRClass() {
      RClass r = new RClass();
      for (Map.Entry<String, String> e : values.entrySet()) {
        String[] tn = e.getKey().split("/", 2);
        if (kinds.get(e.getKey()).equals("int[]")) {
          List<Integer> l = new ArrayList<>();
          for (String v : e.getValue().replaceAll("[{}\\s]", "").split(",")) if (!v.isEmpty()) l.add(Integer.decode(v));
          // Arrays are keyed by name alone, matching RClass.arrays.
          r.arrays.put(tn[1], l);
        } else {
          r.ints.computeIfAbsent(tn[0], k -> new LinkedHashMap<>()).put(tn[1], Integer.decode(e.getValue()));
        }
      }
      return r;
    }
  }

  static int writeRJava(String pkg, Set<String> keys, SymbolTable table, Path root) throws IOException {
    Map<String, StringBuilder> byType = new TreeMap<>();
    int missing = 0;
    for (String key : keys) {
      String v = table.values.get(key);
      if (v == null) { missing++; continue; }
      String[] tn = key.split("/", 2);
      StringBuilder sb = byType.computeIfAbsent(tn[0], k -> new StringBuilder());
      // Values are pasted as R.txt gives them, as final constants.
      if (table.kinds.get(key).equals("int[]")) sb.append("    public static final int[] ").append(tn[1]).append(" = ").append(v).append(";\n");
      else sb.append("    public static final int ").append(tn[1]).append(" = ").append(v).append(";\n");
    }
    StringBuilder src = new StringBuilder("// generated from R.txt by AndroidBuild.java\npackage " + pkg + ";\n\npublic final class R {\n  private R() {}\n");
    for (Map.Entry<String, StringBuilder> t : byType.entrySet())
      src.append("  public static final class ").append(t.getKey()).append(" {\n    private ").append(t.getKey()).append("() {}\n")
         .append(t.getValue()).append("  }\n");
    src.append("}\n");
    // The file goes to r-gen/<package path>/R.java, so package a.b gives r-gen/a/b/R.java.
    Path f = root.resolve(pkg.replace('.', '/')).resolve("R.java");
    Files.createDirectories(f.getParent());
    Files.writeString(f, src);
    return missing;
  }

  static String hex(List<Integer> l) {
    return l == null ? "missing" : l.stream().map(v -> String.format("0x%08x", v)).collect(Collectors.joining(",", "{", "}"));
  }

  // ---------------------------------------------------------------- kotlin compiler plugins

  /**
   * The compiler-plugin jars on Maven Central (kotlin-android-extensions, kotlin-parcelize-compiler)
   * are built for kotlin-compiler-embeddable, whose IntelliJ classes live under
   * org.jetbrains.kotlin.com.intellij; kotlin-maven-plugin runs the unshaded kotlin-compiler
   * (com.intellij). JetBrains ships unshaded copies only for plugins that have a kotlin-maven-*
   * artifact (allopen, noarg, ...). So: rewrite the constant pools back to com.intellij.
   */
  static void unshadePlugins(Path fromDir, Path toDir) throws IOException {
    Files.createDirectories(toDir);
    try (DirectoryStream<Path> ds = Files.newDirectoryStream(fromDir, "*.jar")) {
      for (Path jar : ds) {
        Path target = toDir.resolve(jar.getFileName());
        // This is an up-to-date check by modification time. A jar is rewritten only when the input
        // is newer than its output.
        if (Files.exists(target) && Files.getLastModifiedTime(target).compareTo(Files.getLastModifiedTime(jar)) >= 0) continue;
        try (ZipFile z = new ZipFile(jar.toFile());
             ZipOutputStream zo = new ZipOutputStream(Files.newOutputStream(target))) {
          for (ZipEntry e : Collections.list(z.entries())) {
            if (e.isDirectory()) continue;
            byte[] data = z.getInputStream(e).readAllBytes();
            if (e.getName().endsWith(".class")) data = unshadeClass(data);
            // The new entry carries only the name, so the size and CRC are computed for the
            // rewritten bytes.
            zo.putNextEntry(new ZipEntry(e.getName()));
            zo.write(data);
            zo.closeEntry();
          }
        }
        log.println("unshaded " + jar + " -> " + target);
      }
    }
  }

  /**
   * Only Utf8 constants change. No entry is added or removed, so every pool index elsewhere in the
   * class stays valid.
   */
  static byte[] unshadeClass(byte[] c) throws IOException {
    ByteArrayOutputStream bo = new ByteArrayOutputStream(c.length);
    DataOutputStream out = new DataOutputStream(bo);
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(c));
    out.writeInt(in.readInt());               // magic
    out.writeInt(in.readInt());               // minor, major
    // count is the pool size plus one, as the class file stores it.
    int count = in.readUnsignedShort();
    out.writeShort(count);
    // Pool slots run from 1 to count - 1. A long or double takes two slots, so the loop skips the
    // index after it.
    for (int i = 1; i < count; i++) {
      int tag = in.readUnsignedByte();
      out.writeByte(tag);
      switch (tag) {
        case 1:                                // CONSTANT_Utf8 (modified UTF-8)
          String s = in.readUTF();
          // readUTF and writeUTF use the class file's own Utf8 form (modified UTF-8 behind a
          // two-byte length), so the length is rewritten for the shorter string. Both the slashed
          // and the dotted forms occur in the pool, so org/jetbrains/kotlin/com/intellij/X becomes
          // com/intellij/X.
          out.writeUTF(s.replace("org/jetbrains/kotlin/com/intellij/", "com/intellij/")
                        .replace("org.jetbrains.kotlin.com.intellij.", "com.intellij."));
          break;
        case 5: case 6: out.writeLong(in.readLong()); i++; break;          // long, double: 2 slots
        // These hold one two-byte index each: Class, String, MethodType, Module and Package.
        case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
        // MethodHandle holds a reference-kind byte and then an index.
        case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
        // These hold four bytes each: Integer, Float, the three member refs, NameAndType, Dynamic
        // and InvokeDynamic.
        case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: out.writeInt(in.readInt()); break;
        default: throw new IOException("unknown constant pool tag " + tag);
      }
    }
    in.transferTo(out);                        // the rest refers to the pool by index only
    out.flush();
    return bo.toByteArray();
  }

  // ---------------------------------------------------------------- small helpers

  static void exec(List<String> cmd, Path logFile) throws Exception {
    log.println("$ " + String.join(" ", cmd));
    // The command goes into the log first, and the process output is appended after it.
    Files.writeString(logFile, "$ " + String.join(" ", cmd) + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true)
        .redirectOutput(ProcessBuilder.Redirect.appendTo(logFile.toFile())).start();
    int rc = p.waitFor();
    if (rc != 0) {
      // On failure the whole log is printed, including the output of earlier commands that
      // appended to it.
      System.err.println(Files.readString(logFile));
      throw new BuildFailure(cmd.get(0) + " exited " + rc);
    }
  }

  static void copyTree(Path from, Path to) throws IOException {
    try (Stream<Path> s = Files.walk(from)) {
      for (Path p : (Iterable<Path>) s::iterator) {
        Path t = to.resolve(from.relativize(p).toString());
        // Files.walk is pre-order, so each directory exists before its files are copied.
        if (Files.isDirectory(p)) Files.createDirectories(t);
        else Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static void deleteTree(Path dir) throws IOException {
    // A missing directory is a no-op. Files are deleted before their directory.
    if (!Files.exists(dir)) return;
    Files.walkFileTree(dir, new SimpleFileVisitor<>() {
      @Override public FileVisitResult visitFile(Path f, BasicFileAttributes at) throws IOException { Files.delete(f); return FileVisitResult.CONTINUE; }
      @Override public FileVisitResult postVisitDirectory(Path d, IOException e) throws IOException { Files.delete(d); return FileVisitResult.CONTINUE; }
    });
  }
}
