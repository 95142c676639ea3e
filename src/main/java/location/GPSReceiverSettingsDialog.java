/*
 * Shows a modal Swing dialog that collects a port name and a baud rate as text, checks them and
 * passes a GPSReceiverSettings to the GPSReceiverUser. The constructor builds the fields, adds the
 * buttons, centres the window and shows it. Because the dialog is modal, show() blocks, so the
 * caller can read the applied settings as soon as the constructor returns.
 */
package location;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This is the Dialog to Change the Settings for the GPS Receiver.
 */


public class GPSReceiverSettingsDialog extends JDialog {

	GPSReceiverUser user;

	/**
	 * These defaults prefill the text fields and stay in place until checkValidity accepts new
	 * text.
	 */
	String portName = "COM6";
	String baudRate = "4800";

	JTextField portTF;
	JTextField baudTF;

	public GPSReceiverSettingsDialog(Frame owner, GPSReceiverUser user) {
		super(owner, "GPS ReceiverSettings", true);
		
		this.user = user;
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(createOptionPanel(), BorderLayout.CENTER);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setResizable(false);
		

		JButton doneButton = new JButton("OK");
		doneButton.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Settings are applied and the dialog closed only when both fields pass; a failed
				// check leaves it open for another try.
				if (checkValidity()) {
					applyChanges();
					setVisible(false);
					dispose();
				}
			}
		});
		
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Cancel ends the whole JVM, not just the dialog, so the caller never regains
				// control.
				System.exit(0);
			}
		});

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(doneButton);
		buttonPanel.add(cancelButton);

		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		
		// pack() sizes the dialog first. The size is then clamped to the screen and centred; for
		// example, a 300x120 dialog on a 1920x1080 screen is placed at (810, 480).
		pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = this.getSize();
		if (frameSize.height > screenSize.height)
			frameSize.height = screenSize.height;
		if (frameSize.width > screenSize.width)
			frameSize.width = screenSize.width;
		setLocation((screenSize.width - frameSize.width) / 2,
			(screenSize.height - frameSize.height) / 2);
		
		show();
		
	}

	private void applyChanges() {
		user.setGPSReceiverSettings(new GPSReceiverSettings(baudRate, portName));
	}

	private boolean checkValidity() {
		// The prefix check is case-sensitive, so "com6" is rejected.
		if (!portTF.getText().startsWith("COM")) {
			JOptionPane.showMessageDialog(this, "Port name not valid!  Must start with \"COM\"", "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		} else {
			// portName is kept even if the baud check below fails.
			portName = portTF.getText();
		}
		
		

		try {
			// Non-numeric text throws NumberFormatException. A negative value is sent down the
			// same path, while zero is accepted.
			int baud = Integer.valueOf(baudTF.getText()).intValue();
			if (baud < 0) throw new NumberFormatException();
		} catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(this, "Invalid baud rate!", "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// The original text is stored, not the parsed int; GPSReceiverSettings.getBaud parses it
		// again.
		baudRate = baudTF.getText();
				
		return true;
	}

	private JPanel createOptionPanel() {
		int tfSize = 5;

		// The text given to the constructor is replaced at once by setText, so the field shows
		// portName.
		portTF = new JTextField("Port: ", tfSize);
		portTF.setText(portName);
		baudTF = new JTextField("Baud: ", tfSize);
		baudTF.setText(baudRate);

		JPanel wPanel = new JPanel();
		wPanel.setLayout(new BorderLayout());

		JPanel oPanel = new JPanel();
		oPanel.setLayout(new GridLayout(2,2));
		oPanel.add(new JLabel("Port: "));
		oPanel.add(portTF);
		oPanel.add(new JLabel("Baud: "));
		oPanel.add(baudTF);
		
		wPanel.add(oPanel, BorderLayout.CENTER);
		wPanel.add(new JLabel("Please enter the Receiver Settings:"), BorderLayout.NORTH);

		return wPanel;
	}
}
