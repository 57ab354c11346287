/*
 * Forwards every key typed in the current-question field to the evaluation frame's
 * tD_CurrentQuestion_keyTyped handler.
 */
package client.acl;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class CurrentQuestionKeyListener extends KeyAdapter {
    private aclgEvaluation adaptee;
    CurrentQuestionKeyListener(aclgEvaluation adaptee) {
        this.adaptee = adaptee;
    }
    public void keyTyped(KeyEvent e) {
        adaptee.tD_CurrentQuestion_keyTyped(e);
    }
}
