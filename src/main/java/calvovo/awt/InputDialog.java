/*
 * Modal dialog that asks for one line of text under a label, with OK and Cancel buttons. The
 * caller constructs it, and the constructor blocks until a button closes the dialog. The caller
 * then reads isOK and getInput.
 */
package calvovo.awt;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public class InputDialog extends Dialog {
    /**
     * Stays null unless OK was pressed, so Cancel leaves getInput returning null.
     */
    String input = null;
    TextField field = new TextField(20);
    boolean isOK = false;
    
    public InputDialog (Frame f, String title, String msg) {
        super(f,title,true);
        
        Panel tPanel = new Panel();
        tPanel.add(new Label(msg));
        tPanel.add(this.field);
        this.add(tPanel, BorderLayout.NORTH);
        
        Panel bPanel = new Panel();
        final Button ok = new Button("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                InputDialog.this.input = InputDialog.this.field.getText();
                InputDialog.this.isOK = true;
                InputDialog.this.dispose();
            }
        });
        // Pressing Enter while the OK button has focus sends it an ACTION_PERFORMED event, so
        // Enter runs the same listener as a click.
        ok.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {
                if (ke.getKeyChar() == '\n') {
                    ok.dispatchEvent(
                        new ActionEvent(ok,
                                        ActionEvent.ACTION_PERFORMED,
                                        ""));
                }
            }
        });
        Button cancel = new Button("Cancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                isOK = false;
                InputDialog.this.dispose();
            }
        });
        bPanel.add(ok); bPanel.add(cancel);
        this.add(bPanel, BorderLayout.SOUTH);
        
        // The dialog is modal, so show blocks here until OK or Cancel calls dispose; the result
        // fields are set before the constructor returns.
        this.pack(); this.show();
    }
    
    public boolean isOK() { return this.isOK; }
    public String getInput() { return this.input; }
}
