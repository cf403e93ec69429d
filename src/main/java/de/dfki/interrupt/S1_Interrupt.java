/*
 * Runs one pass over the rules for supernode nodes[2] and nodes[3] to nodes[9], reading and
 * changing the owning interrupt agent's shared fields. Node 3 fans out into nodes 4 to 7. Nodes 4
 * and 8 loop, raising the counter i on each entry to node 4. Nodes 5, 6 and 7 wait for i to equal
 * 1, 2 or 3 and then move to node 9, which records i in l and marks nodes[2] leavable. Once i
 * exceeds 5, the supernode is interrupted in favour of nodes[10].
 */
package de.dfki.interrupt;

import de.dfki.lt.hfc.db.rdfProxy.Rdf;

public class S1_Interrupt {
	private final interrupt owner;
	public S1_Interrupt (interrupt owner_agent) {owner = owner_agent;}

	/**
	 * Returns 0 if nodes[2] was active when the pass began, and 1 otherwise or after the
	 * interrupt. Every later rule is nested inside the rule 2 branch, so none of them runs while
	 * nodes[2] is inactive.
	 */
	public int process() {
      boolean[] rule2 = new boolean[2];
      rule2[0] = rule2[1] = owner.isActive(owner.nodes[2]);
      owner.logRule(2, rule2);
      if (rule2[0]) {
        if (owner.needsInit(owner.nodes[2])) {
          owner.initNode(owner.nodes[3]);
          owner.setIsInitiated(owner.nodes[2]);
        }
    boolean[] rule3 = new boolean[2];
	rule3[0] = rule3[1] = owner.canBeLeft(owner.nodes[2]);
	owner.logRule(3, rule3);
	if (rule3[0]) {
	}
	if (owner.nodes[2] != null) {
	if (!interrupt.exists(owner.nodes[2].getValue("<autm:children>"))) {
		owner.setInactive(owner.nodes[2]);
	}
	}
	else {
		owner.setInactive(owner.nodes[2]);
	}
	boolean[] rule4 = new boolean[2];
	// This is checked before the counting rule 6 in the same pass, so when i reaches 6 the
	// interrupt fires on the next pass: nodes[2]'s subtree is cleared and nodes[10] is
	// initialised.
	rule4[0] = rule4[1] = owner.i > 5;
	owner.logRule(4, rule4);
	if (rule4[0]) {
	owner.interruptive_transition(owner.nodes[2], owner.nodes[10]);
	return 1;
	}
	boolean[] rule5 = new boolean[2];
	rule5[0] = rule5[1] = owner.isActive(owner.nodes[3]);
	owner.logRule(5, rule5);
	if (rule5[0]) {
		final Rdf node_a = owner.nodes[3];
		owner.initNode(owner.nodes[5]);
		owner.initNode(owner.nodes[4]);
		owner.initNode(owner.nodes[7]);
		owner.initNode(owner.nodes[6]);
	owner.setInactive(node_a);
	}
	boolean[] rule6 = new boolean[2];
	rule6[0] = rule6[1] = owner.isActive(owner.nodes[4]);
	owner.logRule(6, rule6);
	if (rule6[0]) {
		final Rdf node_a = owner.nodes[4];
		// Counting happens only on entry. The round trip through nodes[8] re-initialises nodes[4],
		// so i grows by one per cycle: 0, then 1, then 2, and so on.
		if (owner.needsInit(node_a)) {
			owner.i = owner.i + 1;
			interrupt.logger.info("{}", owner.i);
			owner.setIsInitiated(node_a);
		}
		final Rdf node_b = owner.nodes[8];
		owner.timeout_transition(node_a, node_b, 100);
	}
	boolean[] rule7 = new boolean[2];
	rule7[0] = rule7[1] = owner.isActive(owner.nodes[5]);
	owner.logRule(7, rule7);
	if (rule7[0]) {
		final Rdf node_a = owner.nodes[5];
		final Rdf node_b = owner.nodes[5];
		// This self-transition re-arms nodes[5] after each timeout, keeping it active until rule 8
		// sees i equal to 1.
		owner.timeout_transition(node_a, node_b, 1000);
		boolean[] rule8 = new boolean[2];
		rule8[0] = rule8[1] = owner.i == 1;
		owner.logRule(8, rule8);
		if (rule8[0]) {
			final Rdf node_a2 = owner.nodes[5];
			final Rdf node_b2 = owner.nodes[9];
			owner.transition(node_a2, node_b2);
		}
	}
	boolean[] rule9 = new boolean[2];
	rule9[0] = rule9[1] = owner.isActive(owner.nodes[6]);
	owner.logRule(9, rule9);
	if (rule9[0]) {
		final Rdf node_a = owner.nodes[6];
		final Rdf node_b = owner.nodes[6];
		owner.timeout_transition(node_a, node_b, 1000);
		boolean[] rule10 = new boolean[2];
		rule10[0] = rule10[1] = owner.i == 2;
		owner.logRule(10, rule10);
		if (rule10[0]) {
			final Rdf node_a2 = owner.nodes[6];
			final Rdf node_b2 = owner.nodes[9];
			owner.transition(node_a2, node_b2);
		}
	}
	boolean[] rule11 = new boolean[2];
	rule11[0] = rule11[1] = owner.isActive(owner.nodes[7]);
	owner.logRule(11, rule11);
	if (rule11[0]) {
		final Rdf node_a = owner.nodes[7];
		final Rdf node_b = owner.nodes[7];
		owner.timeout_transition(node_a, node_b, 1000);
		boolean[] rule12 = new boolean[2];
		rule12[0] = rule12[1] = owner.i == 3;
		owner.logRule(12, rule12);
		if (rule12[0]) {
			final Rdf node_a2 = owner.nodes[7];
			final Rdf node_b2 = owner.nodes[9];
			owner.transition(node_a2, node_b2);
		}
	}
	boolean[] rule13 = new boolean[2];
	rule13[0] = rule13[1] = owner.isActive(owner.nodes[8]);
	owner.logRule(13, rule13);
	if (rule13[0]) {
		final Rdf node_a = owner.nodes[8];
		final Rdf node_b = owner.nodes[4];
		owner.transition(node_a, node_b);
	}
	boolean[] rule14 = new boolean[2];
	rule14[0] = rule14[1] = owner.isActive(owner.nodes[9]);
	owner.logRule(14, rule14);
	if (rule14[0]) {
		final Rdf node_a = owner.nodes[9];
	if (owner.needsInit(node_a)) {
		owner.l.add(owner.i);
		owner.setIsInitiated(node_a);
	}
		final Rdf node_b = owner.nodes[2];
		// Leaves nodes[9] and marks nodes[2] leavable, but only when no timeout named after
		// nodes[9] is pending.
		owner.super_out_transition(node_a, node_b);
	}
    return 0;
    }
    return 1;
    }
}
