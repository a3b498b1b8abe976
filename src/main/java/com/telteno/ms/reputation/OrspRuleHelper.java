/*
 * Holds the process-wide rule state. buildRuleJson turns a list of category codes into the JSON
 * rule document for a session and records the active categories and strict mode, which
 * matchesCategories, isStrictMode and classifyRequest then read. All of these are synchronized on
 * the single instance, so a rebuild never interleaves with a classification.
 */
package com.telteno.ms.reputation;

import com.telteno.ms.engine.MobileSecurityApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

import app.core.AppState;
import app.core.SafeSearchRewriter;

final class OrspRuleHelper {
   private static OrspRuleHelper instance = new OrspRuleHelper();
   private final String rulePrefix = "{\"rule_sets\":[";
   private final String ruleSuffix = "],\"default_action\":\"NONE\"}";
   private final HashMap<String, OrspCommon.OrspCategory> categoriesByCode;
   private HashSet activeCategories;
   private boolean strictMode;

   private OrspRuleHelper() {
      this.categoriesByCode = new HashMap<>(OrspCommon.OrspCategory.values().length);
      this.activeCategories = new HashSet(OrspCommon.OrspCategory.values().length);

      for(OrspCommon.OrspCategory category : OrspCommon.OrspCategory.values()) {
         this.categoriesByCode.put(category.code, category);
      }

   }

   public static final OrspRuleHelper getInstance() {
      return instance;
   }

   /**
    * Clears the previous state first, so null domains, or codes with no known category, leave no
    * active categories and return null.
    */
   final synchronized String buildRuleJson(Collection<String> domains) {
      this.activeCategories.clear();
      this.strictMode = false;
      if(domains == null) {
         return null;
      } else {
         StringBuilder builder = new StringBuilder();

         AppState.getInstance();
         if(!"".isEmpty()) {
            this.activeCategories = new HashSet<>(domains);
            this.strictMode = this.activeCategories.size() > 1;
         } else {
            // Codes are stored as getName values and unknown codes are skipped; strict mode turns
            // on as soon as any category other than SAFEBROWSING appears.
            for(String code : domains) {
               OrspCommon.OrspCategory category = this.categoriesByCode.get(code);
               if(category != null) {
                  this.activeCategories.add(category.getName());
                  if(!this.strictMode) {
                     this.strictMode = category != OrspCommon.OrspCategory.SAFEBROWSING;
                  }
               }
            }
         }

         // Safe browsing blocks when the safe score is at most -20; every other category blocks
         // when its score is above 50 and uses its name, for example drugs, as the rule id.
         // HashSet order decides the order of the rule sets.
         for(String obj : (HashSet<String>)this.activeCategories) {
            if(builder.length() > 0) {
               builder.append(",");
            }

            if(obj.equals(OrspCommon.OrspCategory.SAFEBROWSING.getName())) {
               builder.append("{\"rules\":[{\"id\":\"safe\",\"op\":\"<=\",\"value\":-20}],\"action\":\"BLOCK\"}");
               MobileSecurityApplication.getInstance().getResources();
            } else {
               builder.append("{\"rules\":[{\"id\":\"").append(obj).append("\",\"op\":\">\",\"value\":50}],\"action\":\"BLOCK\"}");
            }
         }

         // The wrapper is added only when at least one rule set was written; otherwise null is
         // returned.
         if(builder.length() > 0) {
            builder.insert(0, "{\"rule_sets\":[").append("],\"default_action\":\"NONE\"}");
         }

         return builder.length() > 0?builder.toString():null;
      }
   }

   /**
    * Null matches only an empty rule set; otherwise the sizes must agree and each code must map to
    * a category whose name is active.
    */
   final synchronized boolean matchesCategories(ArrayList queryDomains) {
      if(queryDomains == null) {
         return this.activeCategories.isEmpty();
      } else if(queryDomains.size() != this.activeCategories.size()) {
         return false;
      } else {
         for(String obj : (ArrayList<String>)queryDomains) {
            AppState.getInstance();
            if(!"".isEmpty()) {
               if(!this.activeCategories.contains(obj)) {
                  return false;
               }
            } else if(this.categoriesByCode.get(obj) == null || !this.activeCategories.contains(this.categoriesByCode.get(obj).getName())) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * A null request gives 1, and with no active categories or a status of -7 or -8 the answer is
    * 5. With no reported level, strict mode gives 2; otherwise status 0 or 5 gives 4 and any other
    * status gives 1. Level 1 gives 7 for URLs starting with https and 4 otherwise. Level 2 gives 2
    * in strict mode and 3 otherwise, and any other level gives 4.
    */
   final synchronized int classifyRequest(OrspRequest request) {
      if(request == null) {
         return 1;
      } else {
         int status = request.status;
         if(!this.activeCategories.isEmpty() && status != -8 && status != -7) {
            int level = -1;
            if((level = request.level) == -1) {
               if(this.strictMode) {
                  level = 2;
               } else {
                  level = status != 0 && status != 5?1:4;
               }
            } else if(level == 1) {
               if(request.url.startsWith("https")) {
                  level = 7;
               } else {
                  level = 4;
               }
            } else if(level == 2) {
               if(this.strictMode) {
                  level = 2;
               } else {
                  level = 3;
               }
            } else {
               level = 4;
            }

            // In strict mode a level-4 result for a search URL becomes 6, unless webmail was among
            // the flagged categories.
            if(level == 4 && this.strictMode && (request.flaggedCategories == null || !request.flaggedCategories.contains(OrspCommon.OrspCategory.WEBMAIL.getName())) && SafeSearchRewriter.isSearchUrl(request.url)) {
               level = 6;
            }

            return level;
         } else {
            return 5;
         }
      }
   }

   final synchronized boolean isStrictMode() {
      return this.strictMode;
   }

   /**
    * Zero flags give 3. Otherwise bit 16 outranks 32, which outranks 8, and flags with none of
    * these bits give 0; for example 40 (8|32) gives 4 and 24 (8|16) gives 7.
    */
   static int mapFlagsToAction(int flags) {
      byte action = 0;
      if(flags != 0) {
         if((flags & 8) != 0) {
            action = 3;
         }

         if((flags & 32) != 0) {
            action = 4;
         }

         if((flags & 16) != 0) {
            action = 7;
         }
      } else {
         action = 3;
      }

      return action;
   }
}
