/*
 * Formats floats with thousands grouping and exactly the given number of decimals, padding with
 * zeros.
 */
package app.core;

import java.text.DecimalFormat;

public final class ZeroPaddedFormatter implements FloatFormatter {
   private DecimalFormat formatter;

   public ZeroPaddedFormatter(int digits) {
      StringBuffer b = new StringBuffer();

      for(int i = 0; i < digits; ++i) {
         if(i == 0) {
            b.append(".");
         }

         b.append("0");
      }

      // With digits 3 the pattern is "###,###,###,##0.000", so 2.5 prints as "2.500"; digits of 0
      // or less print whole numbers.
      this.formatter = new DecimalFormat("###,###,###,##0" + b.toString());
   }

   @Override
   public final String format(float value) {
      return this.formatter.format(value);
   }
}
