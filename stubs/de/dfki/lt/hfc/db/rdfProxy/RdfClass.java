// Stand-in for the RDF store package: not the real store, only what this project calls.
package de.dfki.lt.hfc.db.rdfProxy;

import java.util.HashSet;
import java.util.Set;

/** A class of the store with its direct superclasses by rdfs:subClassOf. */
public class RdfClass {
  final String uri;
  final Set<RdfClass> superClasses = new HashSet<>();

  RdfClass(String uri) {
    this.uri = uri;
  }

  /** True for the class itself and for each of its superclasses, transitively. */
  public boolean isSubclassOf(RdfClass other) {
    return this == other || superClasses.stream().anyMatch(s -> s.isSubclassOf(other));
  }
}
