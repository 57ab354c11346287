package client.acl;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Key forwarder attached during construction; it calls the same frame handler.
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
