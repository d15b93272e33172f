/*
 * Holds the state for a delay check. action reports that the timer is due when it is active and
 * the passed value plus the accumulated currentTag reaches delay, which defaults to 2000 ms.
 * setActive and setDelay both reset currentTag, while start and stop only toggle the flag. The
 * last-read, running and start times are plain stored values that the class itself never reads.
 */
package com.youku.luyoubao.speedmeter;

public class Timer
{
  private long currentTag;
  private long delay;
  private boolean isActive;
  private long lastReadTime;
  private long runingTime;
  private long startTime;
  
  public Timer(long delay)
  {
    this.isActive = true;
    // Stamped at construction; afterwards only setLastReadTime changes it.
    this.lastReadTime = System.currentTimeMillis();
    this.delay = delay;
  }

  public Timer()
  {
    this(2000L);
  }
  
  public boolean action(long current)
  {
    // Example: with delay 2000 and currentTag 500, current 1500 is due and 1400 is not. An
    // inactive timer is never due.
    return (this.isActive) && (current + this.currentTag >= this.delay);
  }
  
  public void refresh()
  {
      this.currentTag = 0L;
  }

  public boolean isActive()
  {
    return this.isActive;
  }

  public void start()
  {
    this.isActive = true;
  }
  
  public void stop()
  {
    this.isActive = false;
  }

  public void setActive(boolean active)
  {
    this.isActive = active;
    // Unlike start and stop, this also clears the accumulated tag.
    refresh();
  }

  public long getDelay()
  {
    return this.delay;
  }
 
  public void setDelay(long delay)
  {
      this.delay = delay;
      refresh();
  }

  public long getCurrentTag()
  {
    return this.currentTag;
  }
  
  public void setCurrentTag(long tag)
  {
      currentTag = tag;
  }
   
  public long getLastReadTime()
  {
    return this.lastReadTime;
  }
  
  public void setLastReadTime(long time)
  {
    this.lastReadTime = time;
  }
 
  public void setRunningTime(long time)
  {
    this.runingTime = time;
  }
 
  public long getRunningTime()
  {
    return this.runingTime;
  }
  
  public void setStartTime(long time)
  {
    this.startTime = time;
  }
  
  public long getStartTime()
  {
    return this.startTime;
  }
}
