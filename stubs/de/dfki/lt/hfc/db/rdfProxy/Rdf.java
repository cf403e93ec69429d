// Stand-in for the RDF store package: not the real store, only what this project calls.
package de.dfki.lt.hfc.db.rdfProxy;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** One node of the store with its property values, held as live sets. */
public class Rdf {
  private final Map<String, Set<Object>> values = new HashMap<>();
  RdfClass clazz;

  /** The live value set of the property; an empty set is kept when there is none yet. */
  public Set<Object> getValue(String property) {
    return values.computeIfAbsent(property, p -> new LinkedHashSet<>());
  }

  /** A Set becomes the property's value set, any other value its one value. */
  @SuppressWarnings("unchecked")
  public void setValue(String property, Object value) {
    values.put(property, value instanceof Set ? (Set<Object>) value : new LinkedHashSet<>(List.of(value)));
  }

  private Object single(String property) {
    Set<Object> set = getValue(property);
    return set.isEmpty() ? null : set.iterator().next();
  }

  public Integer getInteger(String property) {
    return (Integer) single(property);
  }

  public String getString(String property) {
    return (String) single(property);
  }

  public Rdf getRdf(String property) {
    return (Rdf) single(property);
  }

  public RdfClass getClazz() {
    return clazz;
  }
}
