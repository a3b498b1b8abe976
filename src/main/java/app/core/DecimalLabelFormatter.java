/*
 * Formats floats with thousands grouping and a fixed number of decimal places chosen at
 * construction.
 */
package app.core;

import java.text.DecimalFormat;

public final class DecimalLabelFormatter implements FloatFormatter {
   private DecimalFormat formatter;

   public DecimalLabelFormatter(int digits) {
      StringBuffer b = new StringBuffer();

      // For digits 2 the loop yields ".00", giving "###,###,###,##0.00", so 1234.5 prints as
      // "1,234.50" in an English locale; digits 0 adds no decimal point.
      for(int i = 0; i < digits; ++i) {
         if(i == 0) {
            b.append(".");
         }

         b.append("0");
      }

      this.formatter = new DecimalFormat("###,###,###,##0" + b.toString());
   }

   @Override
   public final String format(float value) {
      return this.formatter.format(value);
   }
}
