package client.acl;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards mouse presses on a rebuilt tree to the evaluation frame.
 */
class TrPathTreeMouseListener extends MouseAdapter {
    private aclgEvaluation adaptee;
    TrPathTreeMouseListener(aclgEvaluation adaptee) {
        this.adaptee = adaptee;
    }
    public void mousePressed(MouseEvent e) {
        adaptee.trPath_mousePressed(e);
    }
}
