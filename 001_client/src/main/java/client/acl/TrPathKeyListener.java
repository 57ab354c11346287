package client.acl;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Forwards keys typed on the question tree, also on a rebuilt one, to the evaluation frame.
 */
class TrPathKeyListener extends KeyAdapter {
    private aclgEvaluation adaptee;
    TrPathKeyListener(aclgEvaluation adaptee) {
        this.adaptee = adaptee;
    }
    public void keyTyped(KeyEvent e) {
        adaptee.trPath_keyTyped(e);
    }
}
