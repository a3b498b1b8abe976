/*
 * Holds the content category table used by the reputation code. Each category carries a label,
 * used in rules and name lookups, and a short code of the form cN. Helpers translate codes to
 * labels, list all codes, and group related categories so that one code expands to the codes of
 * its whole group.
 */
package com.telteno.ms.reputation;

import java.util.ArrayList;
import java.util.HashMap;

public class OrspCommon {
   private OrspCommon() {
   }

   /**
    * The labels of SOCIAL_NETWORKING and ALCOHOL_AND_TOBACCO keep their underscores, but getName
    * returns a spaced form for them; for ABORTION through NEWS the label is the same string as the
    * code.
    */
   public static enum OrspCategory {
      SAFEBROWSING("safe", "c1"),
      UNKNOWN("unknown", "c2"),
      ADULT("adult", "c3"),
      CHAT("chat", "c4"),
      DATING("dating", "c5"),
      DRUGS("drugs", "c6"),
      GAMBLING("gambling", "c7"),
      WEAPONS("weapons", "c8"),
      WEBMAIL("webmail", "c9"),
      SOCIAL_NETWORKING("social_networking", "c10") {
         @Override
         final String getName() {
            return "social networking";
         }
      },
      FORUM("forum", "c11"),
      ANONYMIZERS("anonymizers", "c12"),
      WAREZ("warez", "c13"),
      CULTS("cults", "c14"),
      BLOGS("blogs", "c15"),
      ALCOHOL_AND_TOBACCO("alcohol_and_tobacco", "c16") {
         @Override
         final String getName() {
            return "alcohol and tobacco";
         }
      },
      HATE("hate", "c17"),
      VIOLENCE("violence", "c18"),
      SHOPPING("shopping", "c19"),
      AUCTIONS("auctions", "c20"),
      ABORTION("c21", "c21"),
      DISTURBING("c22", "c22"),
      OCCULTS("c23", "c23"),
      SELFHARM("c24", "c24"),
      ILLEGAL("c25", "c25"),
      HACKING("c26", "c26"),
      MILITARY("c27", "c27"),
      NEWS("c28", "c28"),
      SOFTWARE_DOWNLOAD("software download", "c99");

      private final String label;
      public final String code;

      private OrspCategory(String label, String code) {
         this.label = label;
         this.code = code;
      }

      String getName() {
         return this.label;
      }

      /**
       * Searches linearly by code and returns the raw label, not getName, so "c10" gives
       * "social_networking"; unknown codes and null give null.
       */
      public static String getNameByCode(String code) {
         for(OrspCommon.OrspCategory idx : values()) {
            if(idx.code.equals(code)) {
               return idx.label;
            }
         }

         return null;
      }

      /**
       * Maps each label to its group's codes; SAFEBROWSING, WEBMAIL, ANONYMIZERS and
       * SOFTWARE_DOWNLOAD belong to no group, so they map to null.
       */
      public static HashMap getRelatedMap() {
         HashMap<String, ArrayList<String>> relatedObjs = new HashMap<>();

         for(OrspCommon.OrspCategory co : values()) {
            ArrayList<String> items = getRelatedCategories(co.label, true);
            relatedObjs.put(co.label, items);
         }

         return relatedObjs;
      }

      public static ArrayList<String> getCodes() {
         ArrayList<String> codes = new ArrayList<>();

         for(OrspCommon.OrspCategory co : values()) {
            codes.add(co.code);
         }

         return codes;
      }

      /**
       * Matches data against labels when isName is true and against codes otherwise, and returns
       * every code in the first group holding a match, the matched one included; for example "c17"
       * with isName false gives [c17, c18].
       */
      public static ArrayList<String> getRelatedCategories(String data, boolean isName) {
         OrspCommon.OrspCategory[] vo;
         OrspCommon.OrspCategory[][] relatedObj = new OrspCommon.OrspCategory[][]{{ABORTION, CULTS, DISTURBING, OCCULTS, SELFHARM}, {HACKING, ILLEGAL, WAREZ}, {HATE, VIOLENCE}, {AUCTIONS, SHOPPING}, {MILITARY, WEAPONS}, {BLOGS, NEWS}, {CHAT, FORUM}, {ADULT}, {DRUGS}, {ALCOHOL_AND_TOBACCO}, {GAMBLING}, {DATING}, {SOCIAL_NETWORKING}, {UNKNOWN}};
         ArrayList<String> items = new ArrayList<>();

         // 14 is the number of groups in relatedObj and must change with it.
         for(int aix = 0; aix < 14; ++aix) {
            vo = relatedObj[aix];

            for(OrspCommon.OrspCategory co : vo) {
               if((isName?co.label:co.code).equals(data)) {
                  for(OrspCommon.OrspCategory item : vo) {
                     items.add(item.code);
                  }

                  return items;
               }
            }
         }

         // Reached when no group holds a match, which covers null data and ungrouped categories.
         return null;
      }
   }
}
