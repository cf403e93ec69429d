/*
 * String keys shared across the package: configuration option names, slot names, and bracketed RDF
 * identifiers for the dialogue act type and the agent.
 */
package de.dfki.interrupt;

/**
 * Constants used in several classes/interfaces
 *
 */
public interface Constants 
{
  public static final String CFG_ONTOLOGY_FILE = "ontologyFile";
  public static final String CFG_VISUALISE = "visualise";

  public static final String CFG_SRGS_GRAMMAR = "grammar";

  public static final String CFG_SERVER_PORT = "port";

  public static final String DA_SLOT = "da";
  public static final String PROP_SLOT = "prop";


  public static final String DIALOGUE_ACT_TYPE = "<dial:DialogueAct>";

  public static final String AGENT_URI = "<coli:agent>";
}
