/*
 * Holds a hierarchical state automaton whose nodes are RDF objects loaded from the store and
 * indexed by id, plus the counter i and list l that the rules use. Each node's state integer
 * carries flag bits: 4 for pending initialisation and 2 for leavable. A node is active when its id
 * sits in its parent's children collection. After start, each process call applies the root rules,
 * then S1_Interrupt and S2_Interrupt_End, which share this state through the public fields.
 */
package de.dfki.interrupt;

import de.dfki.lt.hfc.db.rdfProxy.Rdf;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class interrupt extends InterAgent {
    private final S1_Interrupt s1_Interrupt = new S1_Interrupt(this);
    private final S2_Interrupt_End s2_Interrupt_End = new S2_Interrupt_End(this);

    public int i;
    public List<Integer> l;
    public Rdf[] nodes;

    /**
     * Precondition: the returned ids run from 0 to size-1 with no gaps or duplicates, because each
     * node is stored at nodes[id]. An id outside that range throws, and a duplicate leaves a slot
     * null. Every node starts with state 0.
     */
    public Rdf[] init_nodes() {
        List<Object> nlist = query("select ?n where ?n <rdf:type> <http://www.dfki.de/beki/ontologies/2023/7/automaton#Basicnode> ?_");
        nodes = new Rdf[nlist.size()];
        for (Object o : nlist) { // loop applied to all solutions to the query
            Rdf n = (Rdf) o;
            n.setValue("<autm:state>", 0);
            int id = n.getInteger("<autm:id>");
            nodes[id] = n;
        }
        return nodes;
    }


    public void print(String s) {
        System.out.print(s);
    }

    // print nodes with ids from node's <autm:children>
    public void print_active(Rdf s, String pref) {
        print(pref);
        print(s.getString("<autm:name>"));
        for( Object childObj : s.getValue("<autm:children>")) {
            int c = (Integer) childObj;
            Rdf node = nodes[c];
            if (!node.getClazz().isSubclassOf(getRdfClass("Supernode"))) {
                print(" " + node.getString("<autm:name>"));
            }
        }
        print("\n");
        for( Object childObj : s.getValue("<autm:children>")) {
            int c = (Integer) childObj;
            Rdf node = nodes[c];
            // The self check prevents endless recursion, since start puts the root's own id 0 into
            // its children.
            if (node.getClazz().isSubclassOf(getRdfClass("Supernode")) &&
                    !node.equals(s)) {
                print_active(node, pref + " ");
            }
        }
    }

    public void print_active() {
        if (nodes[0] != null && exists(nodes[0].getValue("<autm:children>"))) {
            // Printing only happens while the root lists itself, which start sets up and rule 0 of
            // process undoes.
            if (nodes[0].getValue("<autm:children>").contains(0)) {
                print_active(nodes[0], "");
            }
        }
    }


    public boolean needsInit(Rdf node) {
        return (node.getInteger("<autm:state>") & 4) != 0;
    }

    public void setNeedsInit(Rdf node) {
        node.setValue("<autm:state>", node.getInteger("<autm:state>") | 4);
    }

    public void setIsInitiated(Rdf node) {
        // Masking with 251, binary 11111011, clears the init flag, so state 6 becomes 2; bits
        // above 255 are cleared too.
        node.setValue("<autm:state>", node.getInteger("<autm:state>") & 251);
    }

    public boolean canBeLeft(Rdf node) {
        // Besides answering, this logs an error when a leavable node still has active children.
        if ((node.getInteger("<autm:state>") & 2) != 0) {
            if (node.getValue("<autm:children>").size() != 0) {
                logger.error("Leaving active supernode: {}", node.getInteger("<autm:id>"));
            }
            return true;
        }
        return false;
    }

    public void setCanBeLeft(Rdf node) {
        node.setValue("<autm:state>", node.getInteger("<autm:state>") | 2);
    }

    public void setHasBeenLeft(Rdf node) {
        // Masking with 253 clears flag 2 the same way, so state 6 becomes 4.
        node.setValue("<autm:state>", node.getInteger("<autm:state>") & 253);
    }

    public boolean isActive(Rdf node) {
        return node.getRdf("<autm:parent>").getValue("<autm:children>").contains(node.getInteger("<autm:id>"));
    }

    public void setInactive(Rdf node) {
        node.getRdf("<autm:parent>").getValue("<autm:children>").remove(node.getInteger("<autm:id>"));
        setHasBeenLeft(node);
    }

    public void setActive(Rdf node) {
        node.getRdf("<autm:parent>").getValue("<autm:children>").add(node.getInteger("<autm:id>"));
    }

    // marks the node as needing initialization and makes it active
    public void initNode(Rdf newNode) {
        setNeedsInit(newNode); // initialization rules are applied only once, until setIsInitiated is called
        setActive(newNode);
    }

    /** a normal data driven transition from a to b
     * only taken if a is active
     */
    public void transition(Rdf source_a, Rdf target_b) {
        if (isActive(source_a)) {
            logger.info("{} --> {}", source_a.getString("<autm:name>"), target_b.getString("<autm:name>"));
            cancelTimeout(source_a.getString("<autm:name>"));
            setInactive(source_a);
            if (needsInit(source_a)) {
                setIsInitiated(source_a);
            }
            initNode(target_b);
            newData();
            print_active();
        } else {
            logger.warn("No {} --> {}, source not active", source_a.getString("<autm:name>"), target_b.getString("<autm:name>"));
        }
    }

    /** leaves node a if it is active and has no active timeout,
     * b is the super node that is then marked as leavable
     */
    public void super_out_transition(Rdf a, Rdf b) {
        if (isActive(a) && !hasActiveTimeout(a.getString("<autm:name>"))) {
            setInactive(a);
            setCanBeLeft(b);
        }
    }

    public void timeout_transition(Rdf node_a, Rdf node_b, int duration) {
        // Only one timeout is kept per node name, so rules that call this on every pass keep the
        // first schedule instead of restarting it.
        if (!hasActiveTimeout(node_a.getString("<autm:name>"))) {
            newTimeout(node_a.getString("<autm:name>"), duration, new Proposal() {
                public void run() {
                    transition(node_a, node_b);
                }});
        }
    }

    public void probability_transition(Rdf node_a, Rdf node_b, int probability) {
        // The id combines node name and probability; for example, node A with 30 gives
        // propose_A_30.
        final String propose_id = "propose_" + node_a.getString("<autm:name>") + "_" + probability;
        propose(propose_id, new Proposal() {
            public void run() {
                transition(node_a, node_b);
            }});
    }

    // recursively clears the children of m and removes the timeouts of its basic nodes
    public void force_inactive(Rdf m) {
        for( Object childObj : m.getValue("<autm:children>")) {
            int x = (Integer) childObj;
            Rdf child = nodes[x];
            if (child.getClazz().isSubclassOf(getRdfClass("Supernode"))) {
                force_inactive(child);
            } else {
                removeTimeout(child.getString("<autm:name>"));
            }
        }
        m.setValue("<autm:children>", new LinkedHashSet<>());
    }

    public void interruptive_transition(Rdf m, Rdf target_node) {
        // m itself is not deactivated here; only its subtree is cleared before target_node is
        // initialised.
        force_inactive(m);
        initNode(target_node);
    }

    /**
     * loads the nodes if needed and activates the root and the start node
     */
    public void start() {
        if (nodes == null) {
            init_nodes();
        }
        // Activation is skipped when the root already has children, so calling start again does
        // not restart the automaton.
        if (nodes[0] == null || !exists(nodes[0].getValue("<autm:children>"))) {
            nodes[0].getValue("<autm:children>").add(0);
            initNode(nodes[1]);
        }
    }


    public int process() {
        int res = 0;
        if (nodes == null) {
            return 1; // no nodes - nothing to do
        }
        boolean[] rule0 = new boolean[2];
        // Rule 0: when the root is leavable and has exactly one child, its flag is cleared and its
        // own id removed, which stops print_active from printing.
        rule0[0] = rule0[1] = canBeLeft(nodes[0]);
        logRule(0, rule0);
        if (rule0[0]) {
            Rdf node = nodes[0];
            if (node.getValue("<autm:children>").size() == 1) {
                setHasBeenLeft(node);
                node.getValue("<autm:children>").remove(node.getInteger("<autm:id>"));
            }
        }
        boolean[] rule1 = new boolean[2];
        rule1[0] = rule1[1] = isActive(nodes[1]);
        logRule(1, rule1);
        if (rule1[0]) {
        	Rdf node = nodes[1];
            // Entering nodes[1] resets i to 0 and l to an empty list once per entry. The
            // transition then activates nodes[2] in this same pass, before S1_Interrupt checks it.
            if (needsInit(node)) {
	                i = 0; l = new ArrayList<>();
	                setIsInitiated(node);
            }
            transition(nodes[1], nodes[2]);
        }
        // The sub-automata return only 0 or 1, so process returns 0 whenever nodes are loaded.
        res = s1_Interrupt.process();
        if (res < 0) return res;
        res = s2_Interrupt_End.process();
        if (res < 0) return res;
        return 0;
    }


}
