/*
 * Result flags a shape's mouse handler returns to the container's event loop.
 */
package com.fendatec.Visio.Viewer;

public class MouseHandleState {
  public boolean ifProcessed=false;
  public boolean ifDone=false;
  public boolean ifRepaint=false;
  public boolean ifNextProcess=false;
}
