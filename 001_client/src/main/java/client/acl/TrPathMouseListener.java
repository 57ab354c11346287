package client.acl;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards mouse presses on the question tree, also on a rebuilt one, to the evaluation frame.
 */
class TrPathMouseListener extends MouseAdapter {
    private aclgEvaluation adaptee;
    TrPathMouseListener(aclgEvaluation adaptee) {
        this.adaptee = adaptee;
    }
    public void mousePressed(MouseEvent e) {
        adaptee.trPath_mousePressed(e);
    }
}
