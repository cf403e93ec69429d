/*
 * Evaluates the rules for supernode nodes[10], the interrupt target chosen in S1_Interrupt, and
 * its two children. On entry nodes[10] activates nodes[11], which after a timeout of 100 moves to
 * nodes[12]; nodes[12] then exits and marks nodes[10] leavable. Returns 0 while nodes[10] is
 * active, otherwise 1.
 */
package de.dfki.interrupt;

import de.dfki.lt.hfc.db.rdfProxy.Rdf;

public class S2_Interrupt_End {
	private final interrupt owner;

	public S2_Interrupt_End(interrupt owner_agent) {
		owner = owner_agent;
	}

	public int process() {
		boolean[] rule15 = new boolean[2];
		rule15[0] = rule15[1] = owner.isActive(owner.nodes[10]);
		owner.logRule(15, rule15);
		if (rule15[0]) {
			if (owner.needsInit(owner.nodes[10])) {
				owner.initNode(owner.nodes[11]);
				owner.setIsInitiated(owner.nodes[10]);
			}
			boolean[] rule16 = new boolean[2];
			rule16[0] = rule16[1] = owner.canBeLeft(owner.nodes[10]);
			owner.logRule(16, rule16);
			if (rule16[0]) {
			}
			// nodes[10] is deactivated unless exists accepts its children collection. The child
			// rules below still run in this pass because the outer branch is already taken.
			if (owner.nodes[10] != null) {
				if (!interrupt.exists(owner.nodes[10].getValue("<autm:children>"))) {
					owner.setInactive(owner.nodes[10]);
				}
			} else {
				owner.setInactive(owner.nodes[10]);
			}
			boolean[] rule17 = new boolean[2];
			rule17[0] = rule17[1] = owner.isActive(owner.nodes[11]);
			owner.logRule(17, rule17);
			if (rule17[0]) {
				final Rdf node_a = owner.nodes[11];
				final Rdf node_b = owner.nodes[12];
				owner.timeout_transition(node_a, node_b, 100);
			}
			boolean[] rule18 = new boolean[2];
			rule18[0] = rule18[1] = owner.isActive(owner.nodes[12]);
			owner.logRule(18, rule18);
			if (rule18[0]) {
				final Rdf node_a = owner.nodes[12];
				final Rdf node_b = owner.nodes[10];
				owner.super_out_transition(node_a, node_b);
			}
			return 0;
		}
		return 1;
	}

}
