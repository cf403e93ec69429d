// Stand-in for the RDF store package: not the real store, only what this project calls.
package de.dfki.lt.hfc.db.rdfProxy;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads N-Triples lines with @prefix lines and answers queries of the form
 * {@code select ?n where ?n <rdf:type> <CLASS> ?_}. URIs are kept in their prefixed form.
 */
public class RdfProxy {
  private static final Pattern PREFIX = Pattern.compile("@prefix\\s+(\\w*):\\s*<([^>]*)>\\s*\\.");
  private static final Pattern TRIPLE = Pattern.compile("(<[^>]*>)\\s+(<[^>]*>)\\s+(.*?)\\s*\\.");
  private static final Pattern LITERAL = Pattern.compile("\"(.*)\"(?:\\^\\^(<[^>]*>))?");
  private static final Pattern QUERY =
      Pattern.compile("select\\s+\\?(\\w+)\\s+where\\s+\\?\\1\\s+(<[^>]*>)\\s+(<[^>]*>)\\s+\\?_");

  private final Map<String, String> prefixes = new LinkedHashMap<>();
  private final Map<String, Rdf> instances = new LinkedHashMap<>();
  private final Map<String, RdfClass> classes = new LinkedHashMap<>();

  public RdfProxy(File dataFile) throws IOException {
    for (String line : Files.readAllLines(dataFile.toPath())) {
      line = line.trim();
      Matcher m;
      if ((m = PREFIX.matcher(line)).matches()) {
        prefixes.put(m.group(1), m.group(2));
      } else if ((m = TRIPLE.matcher(line)).matches()) {
        add(shorten(m.group(1)), shorten(m.group(2)), shorten(m.group(3)));
      } else if (!line.isEmpty() && !line.startsWith("#")) {
        throw new IOException("Not a triple in " + dataFile + ": " + line);
      }
    }
  }

  /** Writes a full URI in its prefixed form, by the prefixes the data declares. */
  private String shorten(String uri) {
    for (Map.Entry<String, String> p : prefixes.entrySet()) {
      if (uri.startsWith("<" + p.getValue())) {
        return "<" + p.getKey() + ":" + uri.substring(p.getValue().length() + 1);
      }
    }
    return uri;
  }

  private RdfClass rdfClass(String uri) {
    return classes.computeIfAbsent(uri, RdfClass::new);
  }

  private Rdf node(String uri) {
    return instances.computeIfAbsent(uri, u -> new Rdf());
  }

  private void add(String subject, String predicate, String object) throws IOException {
    if (predicate.equals("<rdfs:subClassOf>")) {
      rdfClass(subject).superClasses.add(rdfClass(object));
      return;
    }
    Rdf node = node(subject);
    if (predicate.equals("<rdf:type>")) {
      node.clazz = rdfClass(object);
      return;
    }
    Object value;
    Matcher lit = LITERAL.matcher(object);
    if (object.startsWith("<")) {
      value = node(object);
    } else if (lit.matches()) {
      String type = lit.group(2) == null ? "" : shorten(lit.group(2));
      value = type.equals("<xsd:int>") || type.equals("<xsd:integer>")
          ? (Object) Integer.valueOf(lit.group(1)) : lit.group(1);
    } else {
      throw new IOException("Not an object: " + object);
    }
    node.getValue(predicate).add(value);
  }

  /** Every instance whose class is the query's class or a subclass of it. */
  public List<Object> query(String query) {
    Matcher m = QUERY.matcher(query.trim());
    if (!m.matches() || !shorten(m.group(2)).equals("<rdf:type>")) {
      throw new IllegalArgumentException("Unsupported query: " + query);
    }
    RdfClass clazz = classes.get(shorten(m.group(3)));
    List<Object> result = new ArrayList<>();
    for (Rdf node : instances.values()) {
      if (clazz != null && node.clazz != null && node.clazz.isSubclassOf(clazz)) {
        result.add(node);
      }
    }
    return result;
  }

  /** The class by its short name, such as "Supernode". */
  public RdfClass getRdfClass(String name) {
    for (RdfClass c : classes.values()) {
      if (c.uri.endsWith(":" + name + ">")) {
        return c;
      }
    }
    return null;
  }
}
