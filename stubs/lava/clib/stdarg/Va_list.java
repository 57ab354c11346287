/*
 * Replacement for the C-printf library's argument list, which no registry serves.
 * Written from its callers (utility.datamgt.QuizSheet): it only collects the arguments for
 * lava.clib.stdio.Printf.
 */
package lava.clib.stdarg;

import java.util.ArrayList;

public class Va_list {

  private ArrayList args = new ArrayList();

  /** Appends an argument and returns this list, so that calls can be chained. */
  public Va_list add(Object arg) {
    args.add(arg);
    return this;
  }

  public Object[] toArray() {
    return args.toArray();
  }
}
