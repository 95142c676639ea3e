/*
 * Swing window that drives a FakeGPSMonitor by hand: eight direction buttons call the monitor's
 * step methods, and a reset button restores its default position. Two labels show the pending
 * position, which the monitor writes after each step. Two labels show the position from the latest
 * LocationEvent, because the window registers itself as a location listener. Arrow keys work
 * through doClick on the four cardinal buttons, so keyboard and mouse share one action listener
 * that maps action command strings to step calls. Closing the window ends the whole application.
 */
package location.generators;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.Serializable;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import location.Latitude;
import location.Location;
import location.LocationEvent;
import location.LocationListener;
import location.Longitude;

class FakeGPSgui extends JFrame implements LocationListener, Serializable{
   JButton nb;
   JButton sb;
   JButton eb;
   JButton wb;
   JButton neb;
   JButton seb;
   JButton nwb;
   JButton swb;
   JButton ccb;

   /**
    * The next labels show the monitor's pending position through updateNxtLat and updateNxtLong;
    * the current labels show the last broadcast position, set in locationChanged.
    */
   JLabel nxtLatLabel;
   JLabel nxtLongLabel;
   JLabel currLatLabel;
   JLabel currLongLabel;
   
   FakeGPSMonitor fgm;
   //  Motions: North, South, East, West
   //           NorthEast, SouthEast, NorthWest, SouthWest
   
   FakeGPSguiActionListener fggal = new FakeGPSguiActionListener();
   
   public FakeGPSgui(FakeGPSMonitor fgm, Latitude nxtLat, Longitude nxtLong){
      super("Fake GPS Unit");
      this.fgm = fgm;
      // From here on, locationChanged is called on the monitor's timer thread at each tick.
      fgm.addLocationListener(this);
      
      JPanel centerPanel = createCenterPanel();
      // Both panels are built before updateNxtLat and updateNxtLong run below, because those
      // methods write to labels that createBottomPanel creates.
      JPanel bottomPanel = createBottomPanel();
      
      // The listener is attached to the frame, to both panels and to the buttons in them, which
      // take the focus, so arrow keys work whichever of them has focus.
      FakeGPSguiKeyListener keyListener = new FakeGPSguiKeyListener();
      addKeyListener(keyListener);
      centerPanel.addKeyListener(keyListener);
      bottomPanel.addKeyListener(keyListener);
      for(int i=0; i < centerPanel.getComponentCount(); i++)
         centerPanel.getComponent(i).addKeyListener(keyListener);
      for(int i=0; i < bottomPanel.getComponentCount(); i++)
         bottomPanel.getComponent(i).addKeyListener(keyListener);

      
      getContentPane().setLayout(new BorderLayout());
      
      JLabel instruction =  new JLabel("Use Arrow Keys to change  the location.");
      getContentPane().add(instruction, BorderLayout.NORTH);
      getContentPane().add(centerPanel, BorderLayout.CENTER);
      getContentPane().add(bottomPanel, BorderLayout.SOUTH);
      
      // Seeds the next labels with the starting position; the monitor passes its own currLat and
      // currLong objects here.
      updateNxtLat(nxtLat);
      updateNxtLong(nxtLong);
      
      // EXIT_ON_CLOSE ends the JVM when the window closes, even though the monitor's timer thread
      // is not a daemon.
      setDefaultCloseOperation(EXIT_ON_CLOSE);
      pack();
      show();
   }
   
   void updateNxtLat(Latitude lat){
      nxtLatLabel.setText(lat.toString());
   }
   
   void updateNxtLong(Longitude log){
      nxtLongLabel.setText(log.toString());
   }

   /**
    * Called once per tick to show the location of each broadcast event.
    */
   public void locationChanged(LocationEvent le){
      Location loc = le.getLocation();
      currLatLabel.setText(loc.getLatitude().toString());
      currLongLabel.setText(loc.getLongitude().toString());
   }
   
   /**
    * Resolves imgName against the classpath.
    */
   private ImageIcon getImageIcon(String imgName){
      // A leading slash makes the name absolute from the classpath root rather than relative to
      // this class's package.
      URL newURL = FakeGPSgui.class.getResource(imgName);
      Image newImage = Toolkit.getDefaultToolkit().getImage(newURL);
      return new ImageIcon(newImage);
   }
   
   private JPanel createCenterPanel(){
      ImageIcon nI = getImageIcon("/location/generators/img/north.gif");
      ImageIcon sI = getImageIcon("/location/generators/img/south.gif");
      ImageIcon eI = getImageIcon("/location/generators/img/east.gif");
      ImageIcon wI = getImageIcon("/location/generators/img/west.gif");
      ImageIcon neI = getImageIcon("/location/generators/img/northeast.gif");
      ImageIcon seI = getImageIcon("/location/generators/img/southeast.gif");
      ImageIcon nwI = getImageIcon("/location/generators/img/northwest.gif");
      ImageIcon swI = getImageIcon("/location/generators/img/southwest.gif");
            
      nb = new JButton(nI);
      nb.setActionCommand("north");
      nb.addActionListener(fggal);
      
      sb = new JButton(sI);      
      sb.setActionCommand("south");
      sb.addActionListener(fggal);
      
      eb = new JButton(eI);
      eb.setActionCommand("east");
      eb.addActionListener(fggal);
      
      wb = new JButton(wI);
      wb.setActionCommand("west");
      wb.addActionListener(fggal);
      
      neb = new JButton(neI);
      neb.setActionCommand("northeast");
      neb.addActionListener(fggal);
      
      nwb = new JButton(nwI);
      nwb.setActionCommand("northwest");
      nwb.addActionListener(fggal);
      
      seb = new JButton(seI);
      seb.setActionCommand("southeast");
      seb.addActionListener(fggal);
      
      swb = new JButton(swI);
      swb.setActionCommand("southwest");
      swb.addActionListener(fggal);
      
      
      // GridLayout fills cells row by row in add order, so the sequence below places each button
      // at its compass point, with an empty label in the centre cell.
      JPanel mainPanel = new JPanel();
      mainPanel.setLayout(new GridLayout(3,3));
      mainPanel.add(nwb);
      mainPanel.add(nb);
      mainPanel.add(neb);
      
      mainPanel.add(wb);
      mainPanel.add(new JLabel(""));
      mainPanel.add(eb);
      
      mainPanel.add(swb);
      mainPanel.add(sb);
      mainPanel.add(seb);
      
      return mainPanel;
   }
   
   private JPanel createBottomPanel(){
      // Five rows filled in add order: current latitude, current longitude, next latitude, next
      // longitude, then the reset button.
      JPanel bottomPanel = new JPanel(new GridLayout(5,1));
      JButton resetButton = new JButton("Reset Position");
      resetButton.addActionListener(new ActionListener(){
         public void actionPerformed(ActionEvent ae){
            fgm.reset();
         }
      });
      JPanel nxtLatPanel = new JPanel(new BorderLayout());
      nxtLatPanel.add(new JLabel("Next Latitude: "),BorderLayout.WEST);
      nxtLatLabel = new JLabel();
      nxtLatPanel.add(nxtLatLabel,BorderLayout.CENTER);
      
      JPanel nxtLongPanel = new JPanel(new BorderLayout());
      nxtLongPanel.add(new JLabel("Next Longitude: "),BorderLayout.WEST);
      nxtLongLabel = new JLabel();
      nxtLongPanel.add(nxtLongLabel,BorderLayout.CENTER);
     
      JPanel currLatPanel = new JPanel(new BorderLayout());
      currLatPanel.add(new JLabel("Current Latitude: "),BorderLayout.WEST);
      currLatLabel = new JLabel();
      currLatPanel.add(currLatLabel,BorderLayout.CENTER);
      
      JPanel currLongPanel = new JPanel(new BorderLayout());
      currLongPanel.add(new JLabel("Current Longitude: "),BorderLayout.WEST);
      currLongLabel = new JLabel();
      currLongPanel.add(currLongLabel,BorderLayout.CENTER);
      

      bottomPanel.add(currLatPanel);
      bottomPanel.add(currLongPanel);
      bottomPanel.add(nxtLatPanel);
      bottomPanel.add(nxtLongPanel);
      bottomPanel.add(resetButton);
      return bottomPanel;
   }
   
   /**
    * Lets the frame itself take keyboard focus, so its key listener receives arrow keys when no
    * child component holds focus.
    */
   public boolean isFocusable(){
      return true;
   }
   
   private class FakeGPSguiKeyListener implements KeyListener{
      public FakeGPSguiKeyListener(){
      }
      
      public void keyPressed(KeyEvent ke){
         // Only the four arrow keys, on the main block or the keypad, are handled, so diagonal
         // moves need the buttons; doClick fires the same action listener a mouse click would.
         switch (ke.getKeyCode()) {
              case KeyEvent.VK_UP :
              case KeyEvent.VK_KP_UP :
                 nb.doClick();
                 break;

              case KeyEvent.VK_RIGHT :
              case KeyEvent.VK_KP_RIGHT :
                 eb.doClick();
                 break;

              case KeyEvent.VK_DOWN :
              case KeyEvent.VK_KP_DOWN :
                 sb.doClick();
                 break;

              case KeyEvent.VK_LEFT :
              case KeyEvent.VK_KP_LEFT :
                 wb.doClick();
                 break;

              default :
                 break;
          }
      }
      
      public void keyReleased(KeyEvent ke){
         
      }
      
      public void keyTyped(KeyEvent ke){
         
      }
   }
   
   private class FakeGPSguiActionListener implements ActionListener{
      
      public FakeGPSguiActionListener() {
      }

      public void actionPerformed(ActionEvent ae){
          // Each command maps to step calls on the monitor, and a diagonal makes one latitude step
          // and one longitude step; for example, northeast calls incLat then incLong. Unknown
          // commands are ignored.
          if(ae.getActionCommand().equals("north"))
             fgm.incLat();
          else if(ae.getActionCommand().equals("south"))
             fgm.decLat();
          else if(ae.getActionCommand().equals("east"))
             fgm.incLong();
          else if(ae.getActionCommand().equals("west"))
             fgm.decLong();
          else if(ae.getActionCommand().equals("northeast")){
             fgm.incLat();
             fgm.incLong();
          }else if(ae.getActionCommand().equals("northwest")){
             fgm.incLat();
             fgm.decLong();
          }else if(ae.getActionCommand().equals("southeast")){
             fgm.decLat();
             fgm.incLong();
          }else if(ae.getActionCommand().equals("southwest")){
             fgm.decLat();
             fgm.decLong();
          }
        }
   }
}
