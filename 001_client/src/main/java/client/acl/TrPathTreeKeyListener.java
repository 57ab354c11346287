package client.acl;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Forwards keys typed on a rebuilt tree to the evaluation frame.
 */
class TrPathTreeKeyListener extends KeyAdapter {
    private aclgEvaluation adaptee;
    TrPathTreeKeyListener(aclgEvaluation adaptee) {
        this.adaptee = adaptee;
    }
    public void keyTyped(KeyEvent e) {
        adaptee.trPath_keyTyped(e);
    }
}
