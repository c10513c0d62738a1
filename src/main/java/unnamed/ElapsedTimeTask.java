/*
 * Timer task that, on each run, stores the milliseconds elapsed since the owning CalibrationForm's
 * start time and then calls its refreshTime.
 */
package unnamed;

import java.util.Date;
import java.util.TimerTask;

final class ElapsedTimeTask extends TimerTask
{
  private final CalibrationForm owner;

  ElapsedTimeTask(CalibrationForm cf)
  {
    this.owner = cf;
  }

  public final void run() {
    CalibrationForm.setElapsedMillis(this.owner, new Date().getTime() - CalibrationForm.getStartTime(this.owner).getTime());
    this.owner.refreshTime();
  }
}
