package de.dfki.interrupt;

import java.io.File;

/** Runs the interrupt automaton to its end; the first argument names the config file. */
public class Main {
  public static void main(String[] args) throws Exception {
    interrupt agent = new interrupt();
    agent.init(new File(args.length > 0 ? args[0] : "config.properties"));
    agent.start();
    agent.run();
    InterAgent.logger.info("i = {}, l = {}", agent.i, agent.l);
  }
}
