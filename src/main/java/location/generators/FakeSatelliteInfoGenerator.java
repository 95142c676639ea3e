/*
 * Background thread that, every period milliseconds, builds a random GpsInfoEvent and hands it to
 * a FakeGPSMonitor, which passes it to its GPS info listeners on its next tick.
 */
package location.generators;

import java.io.Serializable;

import location.GpsInfoEvent;

public class FakeSatelliteInfoGenerator implements Serializable, Runnable{
   FakeGPSMonitor fgm;
   int period = 5000;
   GpsInfoEvent gpsinfo = new GpsInfoEvent(this,"1","1","10","5");
   
   public FakeSatelliteInfoGenerator(FakeGPSMonitor fgm){
      this.fgm = fgm;
      new Thread(this).start();
   }
   
   public void setPeriod(int period){
      this.period = period;
   }

   protected GpsInfoEvent genRandomGpsInfo(){
      // Satellites in view range from 5 to 15, and no more are used than are in view.
      double rand = 11*Math.random();
      int inView = 5+(int)rand;
      // Example: rand 3.7 gives 8 in view; (int)rand+1 is 4, so used is 5 plus 0 to 3, at most 8.
      int used = 5 + (int)(((int)rand+1)*Math.random());
      return new GpsInfoEvent(this,"1","1",String.valueOf(inView),String.valueOf(used));
   }
   
   public void run(){
      while(true){
         try{
            synchronized(this){
               // This works as a timed pause of period milliseconds; a value set through setPeriod
               // applies from the next wait.
               wait(period);
            }
         }catch(InterruptedException e){
            e.printStackTrace();
         }
         gpsinfo = genRandomGpsInfo();
         fgm.setGPSInfo(gpsinfo);
      }
   }
}
