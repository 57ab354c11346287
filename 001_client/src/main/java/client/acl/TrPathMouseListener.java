package client.acl;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse forwarder attached during construction; it calls the same frame handler.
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
