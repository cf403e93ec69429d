/*
 * Checks the interrupt automaton against the shipped node data: one full run from start() to the
 * end of run(), and single transition kinds applied by hand to nodes loaded fresh before each
 * test. Assertions read node activity, init flags, the children sets and timeouts keyed by each
 * node's name.
 */
package de.dfki.interrupt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import de.dfki.lt.hfc.db.rdfProxy.Rdf;

/** Runs the shipped config and node data through InterAgent's init and run loop, as Main does. */
public class InterruptTest {
  private interrupt agent;
  private Rdf[] n;

  @Before
  public void load() throws Exception {
    agent = new interrupt();
    agent.init(new File("config.properties"));
    // The config path is relative, so the tests must run from the directory that holds
    // config.properties.
    n = agent.init_nodes();
  }

  private String name(int id) {
    // Timeouts are keyed by this name, which is why the timeout assertions look them up through
    // it; getString gives null when the node has no name.
    return n[id].getString("<autm:name>");
  }

  @Test
  public void fullRunEndsInInterruptEnd() throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // Captures everything the run prints so the final lines can be checked; the finally block
    // restores the real stream even if run throws.
    System.setOut(new PrintStream(printed, true));
    try {
      agent.start();
      agent.run();
    } finally {
      System.setOut(out);
    }
    assertEquals(6, agent.i);
    assertEquals(List.of(1, 2, 3), agent.l);
    assertTrue(agent.isActive(n[10]));
    assertFalse(agent.isActive(n[2]));
    assertTrue(printed.toString().endsWith("interrupt\n Interrupt_End end\n"));
  }

  @Test
  public void transitionLeavesOnlyAnActiveSource() {
    agent.transition(n[4], n[8]);
    assertFalse(agent.isActive(n[8]));

    agent.initNode(n[4]);
    agent.timeout_transition(n[4], n[5], 100);
    agent.transition(n[4], n[8]);
    assertFalse(agent.isActive(n[4]));
    assertFalse(agent.hasActiveTimeout(name(4)));
    assertTrue(agent.isActive(n[8]));
    assertTrue(agent.needsInit(n[8]));
  }

  @Test
  public void timeoutArmsOnceAndFiresInTheRun() throws Exception {
    agent.initNode(n[4]);
    agent.timeout_transition(n[4], n[8], 100);
    // The test expects this second call on the same source to leave the first timeout in place,
    // not replace it.
    agent.timeout_transition(n[4], n[9], 100);
    long begin = System.currentTimeMillis();
    agent.run();
    // run sleeps until the earliest due time, so at least the 100 ms passes before node 8 becomes
    // active.
    assertTrue(System.currentTimeMillis() - begin >= 100);
    assertTrue(agent.isActive(n[8]));
    assertFalse(agent.isActive(n[9]));
    assertFalse(agent.hasActiveTimeout(name(4)));
  }

  @Test
  public void probabilityTransitionIsDrawnAfterTheCycle() throws Exception {
    agent.initNode(n[4]);
    // runProposal draws 0 to 99 and runs a proposal once the draw is below the running sum, so a
    // share of 0 is never chosen and 100 always is.
    agent.probability_transition(n[4], n[8], 0);
    agent.run();
    assertTrue(agent.isActive(n[4]));
    assertFalse(agent.isActive(n[8]));

    agent.probability_transition(n[4], n[8], 100);
    agent.run();
    assertTrue(agent.isActive(n[8]));
  }

  @Test
  public void interruptiveTransitionClearsTheSubtree() {
    agent.initNode(n[2]);
    agent.initNode(n[4]);
    agent.initNode(n[5]);
    agent.timeout_transition(n[4], n[8], 100);
    agent.timeout_transition(n[5], n[5], 1000);
    agent.interruptive_transition(n[2], n[10]);
    // getValue returns the live set, so this sees the clearing done by the transition.
    assertTrue(n[2].getValue("<autm:children>").isEmpty());
    assertFalse(agent.hasActiveTimeout(name(4)));
    assertFalse(agent.hasActiveTimeout(name(5)));
    assertTrue(agent.isActive(n[10]));
    assertTrue(agent.needsInit(n[10]));
  }

  @Test
  public void leavingWaitsForTimeoutsAndTheRootsLastChild() {
    agent.initNode(n[9]);
    agent.timeout_transition(n[9], n[9], 100);
    agent.super_out_transition(n[9], n[2]);
    assertTrue(agent.isActive(n[9]));
    assertFalse(agent.canBeLeft(n[2]));
    agent.cancelTimeout(name(9));
    agent.super_out_transition(n[9], n[2]);
    assertFalse(agent.isActive(n[9]));
    assertTrue(agent.canBeLeft(n[2]));

    // The first cycle leaves node 10, whose children are empty, but not yet the root.
    n[0].getValue("<autm:children>").add(0);
    agent.initNode(n[10]);
    agent.setIsInitiated(n[10]);
    agent.setCanBeLeft(n[0]);
    agent.process();
    assertFalse(agent.isActive(n[10]));
    assertTrue(agent.isActive(n[0]));
    agent.process();
    assertFalse(agent.isActive(n[0]));
  }
}
