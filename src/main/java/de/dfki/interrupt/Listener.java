/*
 * Generic callback interface that receives one value of type T per call.
 */
package de.dfki.interrupt;

public interface Listener<T>
{
  void listen(T data);
}
