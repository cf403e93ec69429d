package de.dfki.interrupt;

import de.dfki.lt.hfc.db.rdfProxy.RdfClass;
import de.dfki.lt.hfc.db.rdfProxy.RdfProxy;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Agent base: runs rule cycles ({@link #process()}), named timeouts and proposals on one thread,
 * over the nodes of the RDF store that the config names.
 */
public abstract class InterAgent {
  public static final Logger logger = LoggerFactory.getLogger(InterAgent.class);

  /** Something to do later: after a cycle, or when a timeout fires. */
  public interface Proposal {
    void run();
  }

  private record Timeout(long due, Proposal proposal) {}

  private final Map<String, Timeout> timeouts = new LinkedHashMap<>();
  private final Map<String, Proposal> proposals = new LinkedHashMap<>();
  private final Random random = new Random();
  private RdfProxy proxy;
  private boolean visualise;
  private boolean cycleDue;

  /** One rule cycle. */
  public abstract int process();

  /** Reads the config file (Java properties) and loads the node data it names. */
  public void init(File configFile) throws IOException {
    Properties config = new Properties();
    try (Reader in = new FileReader(configFile)) {
      config.load(in);
    }
    String dataFile = config.getProperty(Constants.CFG_ONTOLOGY_FILE);
    proxy = new RdfProxy(configFile.toPath().toAbsolutePath().getParent().resolve(dataFile).toFile());
    visualise = Boolean.parseBoolean(config.getProperty(Constants.CFG_VISUALISE));
  }

  public List<Object> query(String query) {
    return proxy.query(query);
  }

  public RdfClass getRdfClass(String name) {
    return proxy.getRdfClass(name);
  }

  public static boolean exists(Collection<?> values) {
    return values != null && !values.isEmpty();
  }

  public void logRule(int rule, boolean[] result) {
    if (visualise) {
      logger.info("rule {}: {}", rule, result[0]);
    }
  }

  /** Asks for another rule cycle. */
  public void newData() {
    cycleDue = true;
  }

  public void newTimeout(String name, int millis, Proposal proposal) {
    timeouts.put(name, new Timeout(System.currentTimeMillis() + millis, proposal));
  }

  public boolean hasActiveTimeout(String name) {
    return timeouts.containsKey(name);
  }

  public void cancelTimeout(String name) {
    timeouts.remove(name);
  }

  /** The same as cancelTimeout; force_inactive calls it by this name. */
  public void removeTimeout(String name) {
    cancelTimeout(name);
  }

  /** Gathers a proposal whose id ends with its probability in 100, as in "propose_A_30". */
  public void propose(String id, Proposal proposal) {
    proposals.put(id, proposal);
  }

  /** Runs at most one of the gathered proposals, drawn by their probabilities, and drops all. */
  private void runProposal() {
    List<Map.Entry<String, Proposal>> gathered = new ArrayList<>(proposals.entrySet());
    proposals.clear();
    int draw = random.nextInt(100);
    int sum = 0;
    for (Map.Entry<String, Proposal> p : gathered) {
      sum += Integer.parseInt(p.getKey().substring(p.getKey().lastIndexOf('_') + 1));
      if (draw < sum) {
        p.getValue().run();
        return;
      }
    }
  }

  /**
   * Runs a cycle at the start and after each newData(); when none is due, waits for the earliest
   * timeout and runs its proposal. Returns when no cycle is due and no timeout is pending.
   */
  public void run() throws InterruptedException {
    cycleDue = true;
    while (cycleDue || !timeouts.isEmpty()) {
      if (cycleDue) {
        cycleDue = false;
        process();
        runProposal();
      } else {
        Map.Entry<String, Timeout> next = timeouts.entrySet().stream()
            .min(Comparator.comparingLong(e -> e.getValue().due())).get();
        Thread.sleep(Math.max(0, next.getValue().due() - System.currentTimeMillis()));
        timeouts.remove(next.getKey());
        next.getValue().proposal().run();
      }
    }
  }
}
