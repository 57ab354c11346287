/*
 * Forwards each key typed in the editor's text area to aclgQM_MultipleChoice.taText_keyTyped,
 * which stores the text.
 */
package client.acl;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class TextKeyAdapter extends KeyAdapter {
  private final aclgQM_MultipleChoice adaptee;

  TextKeyAdapter(aclgQM_MultipleChoice adaptee) {
    this.adaptee = adaptee;
  }
  public void keyTyped(KeyEvent e) {
    adaptee.taText_keyTyped(e);
  }
}
