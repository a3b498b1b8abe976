/*
 * Millisecond duration that sorts by its value; compareTo throws ClassCastException for any object
 * that is not a TimeSpan.
 */
package app.core;

public final class TimeSpan implements Comparable
{
   public long milliseconds;

   public final int compareTo(Object obj)
   {
      TimeSpan timeSpan = (TimeSpan) obj;
      return (milliseconds > timeSpan.milliseconds) ? 1 : (milliseconds < timeSpan.milliseconds) ? -1 : 0;
   }

   public TimeSpan()
   {
      milliseconds = 0;
   }

   public TimeSpan(long milliseconds)
   {
      this.milliseconds = milliseconds;
   }

   /**
    * The byte argument is ignored; this constructor always stores 86399000.
    */
   public TimeSpan(byte b)
   {
      milliseconds = 86399000;
   }

   public final String toString()
   {
      return "TimeSpan = " + Long.toString(milliseconds) + "milliseconds";
   }
}
