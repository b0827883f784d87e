/*
 * Generates an aapt public.xml from a generated R.java and a resource directory. R.java is parsed
 * line by line into a map from resource type to field name to hex id. The resource tree is then
 * walked to collect "type/name" keys for everything actually defined. Finally every R entry is
 * emitted as a public declaration if its key was found, or unconditionally for ids, with style
 * names turned back into their dotted form.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Writes a public.xml that pins every resource defined under res/ to the id the committed R.java
 * gives it, so that aapt's resource table and R.java agree. Every id of R.id is declared too.
 * Usage: java tools/PublicIds.java R.java resDir out/values/public.xml
 */
public class PublicIds {
	public static void main(String[] args) throws IOException {
		Map<String, Map<String, String>> r = new LinkedHashMap<>();
		String type = null;
		Pattern cls = Pattern.compile("public static final class (\\w+)");
		Pattern field = Pattern.compile("public static final int (\\w+) = (0x[0-9a-fA-F]+);");
		for (String line : Files.readAllLines(Path.of(args[0]), StandardCharsets.UTF_8)) {
			Matcher c = cls.matcher(line);
			// Each class line opens a new type. The fields that follow belong to it until the next
			// class line.
			if (c.find()) {
				type = c.group(1);
				r.put(type, new LinkedHashMap<>());
				continue;
			}
			Matcher f = field.matcher(line);
			// Fields before the first class line are dropped, as is every field of styleable.
			if (f.find() && type != null && !type.equals("styleable")) {
				r.get(type).put(f.group(1), f.group(2));
			}
		}
		Set<String> defined = new TreeSet<>();
		Pattern value = Pattern.compile("<(string|color|dimen|style|attr|string-array|integer|bool|item)\\s+[^>]*name=\"([^\"]+)\"[^>]*>");
		Pattern itemType = Pattern.compile("type=\"(\\w+)\"");
		try (Stream<Path> files = Files.walk(Path.of(args[1]))) {
			for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				// The qualifier after the first dash is stripped, so "drawable-hdpi/icon.png"
				// yields directory "drawable".
				String dir = p.getParent().getFileName().toString().split("-")[0];
				// Everything from the first dot is removed, so "icon.9.png" becomes "icon" and the
				// key is "drawable/icon".
				String name = p.getFileName().toString().replaceAll("\\..*$", "");
				if (!dir.equals("values")) {
					defined.add(dir + "/" + name);
					continue;
				}
				Matcher m = value.matcher(Files.readString(p, StandardCharsets.UTF_8));
				while (m.find()) {
					String t = m.group(1);
					// An item takes its type from its own type attribute, and an item without one
					// is skipped.
					if (t.equals("item")) {
						Matcher it = itemType.matcher(m.group(0));
						if (!it.find()) {
							continue;
						}
						t = it.group(1);
					}
					if (t.equals("string-array")) {
						t = "array";
					}
					// Dots become underscores to match R field names, so style "Theme.App" is
					// recorded as "style/Theme_App".
					defined.add(t + "/" + m.group(2).replace('.', '_'));
				}
			}
		}
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		for (Map.Entry<String, Map<String, String>> t : r.entrySet()) {
			for (Map.Entry<String, String> e : t.getValue().entrySet()) {
				String key = t.getKey() + "/" + e.getKey();
				// Ids skip the defined check and get an item declaration ahead of their public
				// line.
				if (t.getKey().equals("id")) {
					out.append("    <item type=\"id\" name=\"").append(e.getKey()).append("\"/>\n");
				} else if (!defined.contains(key)) {
					continue;
				}
				String name = e.getKey();
				if (t.getKey().equals("style")) {
					name = styleName(args[1], name);
				}
				out.append("    <public type=\"").append(t.getKey()).append("\" name=\"").append(name)
						.append("\" id=\"").append(e.getValue()).append("\"/>\n");
			}
		}
		out.append("</resources>\n");
		Path target = Path.of(args[2]);
		Files.createDirectories(target.getParent());
		Files.writeString(target, out.toString(), StandardCharsets.UTF_8);
	}

	/** R.java writes a style's dots as underscores: find the name the style has in res/values. */
	private static String styleName(String res, String rName) throws IOException {
		Pattern style = Pattern.compile("<style\\s+name=\"([^\"]+)\"");
		try (Stream<Path> files = Files.walk(Path.of(res, "values"))) {
			for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				Matcher m = style.matcher(Files.readString(p, StandardCharsets.UTF_8));
				while (m.find()) {
					// The first style whose underscored name matches wins, in walk order. If none
					// matches, the R name is returned unchanged.
					if (m.group(1).replace('.', '_').equals(rName)) {
						return m.group(1);
					}
				}
			}
		}
		return rName;
	}
}
