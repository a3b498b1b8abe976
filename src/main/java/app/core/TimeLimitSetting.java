/*
 * Parses remotely delivered app-control settings from XML DOM nodes into typed values and, for
 * time limits, writes them through the shared app-access helper. IntegerSetting reads a node's
 * trimmed text as a flag. TimeLimitList reads a list of items, each naming a package or category
 * with a per-day schedule and seven daily limits, and validates every item fully. saveRules or
 * removeRules then pushes the parsed list into the usage tracker. Parsing is all-or-nothing: one
 * bad item empties the list.
 */
package app.core;

import android.annotation.SuppressLint;

import com.telteno.ms.settings.remote.FeatureRemoteSettingHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class TimeLimitSetting<E>
        extends FeatureRemoteSettingHandler.RemoteSettingItem<E> {
    /**
     * Resolved once per instance, from the FeatureSettings singleton, at construction.
     */
    protected final AppAccessManager store = FeatureSettings.getInstance()
                                                    .getAppControlHelper();

    public abstract boolean parseNode(Node paramNode, boolean paramBoolean);

    public static final class IntegerSetting
            extends TimeLimitSetting<Integer> {
        @Override
        protected final boolean applyValue(String paramString) {
            // The parsed value is stored even when it is null, replacing the previous one; the
            // result tells whether parsing succeeded.
            Integer localInteger = FeatureRemoteSettingHandler.parseFlag(paramString);
            value = localInteger;

            return localInteger != null;
        }

        @Override
        public final boolean parseNode(Node node, boolean paramBoolean) {
            String str = null;
            // The boolean argument is ignored, and a null node passes null on to applyValue.
            if (node != null) {
                str = node.getTextContent().trim();
                return applyValue(str);
            }
            return applyValue(str);
        }
    }

    public static final class TimeLimitList
            extends TimeLimitSetting<List<TimeLimitSetting.TimeLimitItem>> {
        /**
         * Used only as the initial capacity of the day map.
         */
        private final int dayCount = 7;
        /**
         * The prefix lengths, 8 here and 9 for the category prefix, are the offsets parseItem uses
         * when stripping them.
         */
        private final String packagePrefix = "package:";
        private final String categoryPrefix = "category:";
        private final String idKey = "id";
        private final String monKey = "limit_mon";
        private final String tueKey = "limit_tue";
        private final String wedKey = "limit_wed";
        private final String thuKey = "limit_thu";
        private final String friKey = "limit_fri";
        private final String satKey = "limit_sat";
        private final String sunKey = "limit_sun";
        private final String dailyLimitKey = "daily_limit";
        private final HashMap<String, Integer> dayIndexByKey;

        /**
         * Maps each day element name to a day number, Sunday 1 through Saturday 7, matching
         * java.util.Calendar DAY_OF_WEEK values; the i-th daily_limit value goes to day i+1.
         */
        public TimeLimitList() {
            value = new ArrayList();
            dayIndexByKey = new HashMap(dayCount);
            dayIndexByKey.put(sunKey, Integer.valueOf(1));
            dayIndexByKey.put(monKey, Integer.valueOf(2));
            dayIndexByKey.put(tueKey, Integer.valueOf(3));
            dayIndexByKey.put(wedKey, Integer.valueOf(4));
            dayIndexByKey.put(thuKey, Integer.valueOf(5));
            dayIndexByKey.put(friKey, Integer.valueOf(6));
            dayIndexByKey.put(satKey, Integer.valueOf(7));
        }

        @Override
        protected final boolean applyValue(String paramString) {
            // A list cannot be set from a single string, so this always reports failure.
            return false;
        }

        /**
         * Each element child (node type 1) is parsed as one item, and text or comment nodes
         * between them are skipped. The list is not cleared first, so a second call appends.
         * Returns true when at least one item was added. Any item that fails clears the whole
         * list, including earlier entries, and returns false. The boolean is passed through to
         * parseItem.
         */
        @Override
        public final boolean parseNode(Node node, boolean paramBoolean) {
            if (!node.hasChildNodes()) {
                return false;
            }
            boolean bool = false;
            NodeList childNodes = node.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); i++) {
                if (childNodes.item(i).getNodeType() == 1) {
                    TimeLimitItem timeLimitItem = parseItem(childNodes.item(i), paramBoolean);
                    if (timeLimitItem == null) {
                        ((List)value).clear();
                        return false;
                    }

                    bool = ((List)value).add(timeLimitItem);
                }
            }

            return bool;
        }

        /**
         * Removes every listed name from the usage tracker, category items included, and returns
         * true only when the list is non-empty.
         */
        public final boolean removeRules() {
            boolean bool = false;
            for (int i = 0; i < ((List)value).size(); i++) {
                TimeLimitItem localTimeLimitItem = (TimeLimitItem)((List)value).get(i);
                AppAccessManager localAppAccessManager = store;
                String str = localTimeLimitItem.packageName;
                localAppAccessManager.usageTracker.removeApp(str);
                bool = true;
            }

            return bool;
        }

        /**
         * Sets the access policy only for package items, but saves the seven day schedules of
         * every item, categories included. Returns true if anything was written; an empty list
         * writes nothing.
         */
        public final boolean saveRules() {
            boolean bool = false;
            for (int i = 0; i < ((List)value).size(); i++) {
                TimeLimitItem localTimeLimitItem = (TimeLimitItem)((List)value).get(i);
                if (!localTimeLimitItem.isCategory) {
                    AppAccessManager localAppAccessManager = store;
                    String str = localTimeLimitItem.packageName;
                    AppAccessManager.Policy localPolicy = localTimeLimitItem.mode;
                    localAppAccessManager.usageTracker.setPolicy(str, localPolicy);
                    bool = true;
                }

                Iterator localIterator = localTimeLimitItem.slots.values().iterator();
                while (localIterator.hasNext()) {
                    AppAccessManager localAppAccessManager1 = store;
                    UsageSchedule localUsageSchedule
                            = (UsageSchedule)localIterator.next();
                    localAppAccessManager1.usageTracker.saveUsageLimits(localUsageSchedule);
                    bool = true;
                }
            }

            return bool;
        }

        /**
         * Returns null on any violation: an id without the "package:" or "category:" prefix, a
         * repeated id, daily_limit or day element, an unknown element name, an empty day value, or
         * an unparsable schedule. When the boolean is true, the item is returned as soon as the id
         * is read, skipping the completeness checks, so only elements before the id are validated.
         */
        private TimeLimitItem parseItem(Node paramNode, boolean paramBoolean) {
            if (!paramNode.hasChildNodes()) {
                return null;
            }

            TimeLimitItem localTimeLimitItem = null;
            ArrayList<Integer> localArrayList = null;
            NodeList childNodes = paramNode.getChildNodes();
            int i = 0;
            for (i = 0; i < childNodes.getLength(); i++) {
                Node localNode = childNodes.item(i);
                if (localNode.getNodeType() == 1) {
                    if (localTimeLimitItem == null) {
                        localTimeLimitItem = new TimeLimitItem();
                    }

                    String str = localNode.getNodeName();
                    if (idKey.equals(str)) {
                        if (localTimeLimitItem.packageName != null) {
                            return null;
                        }
                        localTimeLimitItem.packageName = localNode.getTextContent();
                        if (localTimeLimitItem.packageName.startsWith(packagePrefix)) {
                            // Example: "package:com.example.app" becomes com.example.app with
                            // isCategory false.
                            localTimeLimitItem.packageName = localTimeLimitItem.packageName.substring(8);
                            localTimeLimitItem.isCategory = false;
                        } else {
                            if (localTimeLimitItem.packageName.startsWith(categoryPrefix)) {
                                localTimeLimitItem.packageName = localTimeLimitItem.packageName.substring(9);
                                localTimeLimitItem.isCategory = true;
                            } else {
                                return null;
                            }
                        }
                        if (paramBoolean) {
                            return localTimeLimitItem;
                        }
                    } else if (dailyLimitKey.equals(str)) {
                        if (localArrayList != null) {
                            return null;
                        }
                        localArrayList = new ArrayList();
                        // Fills the list with the seven daily limits and derives the mode; a null
                        // mode means the text was invalid.
                        localTimeLimitItem.mode = parseTimeLimit(localNode.getTextContent(), localArrayList);

                        if (localTimeLimitItem.mode == null) {
                            return null;
                        }
                    } else {
                        if (!dayIndexByKey.containsKey(str)) {
                            return null;
                        }

                        int j = ((Integer)dayIndexByKey.get(str)).intValue();
                        if (localTimeLimitItem.slots.containsKey(j)) {
                            return null;
                        }

                        String temp = localNode.getTextContent();
                        if ((temp == null) || (temp.isEmpty())) {
                            return null;
                        }

                        try {
                            ArrayList arrayList
                                    = UsageSchedule.parseTimeLimits(localNode.getTextContent());
                            UsageSchedule localUsageSchedule = new UsageSchedule(j);
                            localUsageSchedule.setTimeLimits(arrayList);
                            localTimeLimitItem.slots.put(Integer.valueOf(j), localUsageSchedule);
                        } catch (ScheduleException localScheduleException) {
                            return null;
                        }
                    }
                }
            }

            // A complete item needs all seven days, an id and a daily_limit.
            if ((localTimeLimitItem == null) || (localTimeLimitItem.slots.keySet().size() != 7)) {
                return null;
            }

            if ((localTimeLimitItem.packageName == null) || (localArrayList == null)) {
                return null;
            }

            // Once parseTimeLimit succeeds, the list holds exactly seven entries. Example: with
            // daily_limit "0,60,60,60,60,60,0", day 1 (Sunday) gets 0 and day 2 (Monday) gets
            // 60000.
            for (i = 0; i < localArrayList.size(); i++) {
                UsageSchedule localUsageSchedule1 = (UsageSchedule)localTimeLimitItem.slots.get(Integer.valueOf(i + 1));
                if (localUsageSchedule1 != null) {
                    try {
                        int k = ((Integer)localArrayList.get(i)).intValue();
                        localUsageSchedule1.setDailyLimit(k);
                    } catch (ScheduleException localScheduleException1) {
                        return null;
                    }
                }
            }

            return localTimeLimitItem;
        }

        /**
         * Requires exactly seven comma-separated integers, each trimmed and appended to the list
         * multiplied by 1000. A negative value, a non-integer or a null string returns null. All
         * zeros give BlockAlways, and any positive value gives AllowWithTimeLimits. Example:
         * "0,0,0,0,0,0,0" gives BlockAlways, while "0,30,0,0,0,0,0" gives AllowWithTimeLimits with
         * 30000 as the second entry. The multiplication is int arithmetic, so values above 2147483
         * wrap around. Values appended before a failure stay in the caller's list.
         */
        private static AppAccessManager.Policy parseTimeLimit(String paramString,
                ArrayList<Integer> paramArrayList) {
            AppAccessManager.Policy localPolicy = null;
            int i = 0;
            if (paramString != null) {
                try {
                    String[] arrayOfString = paramString.split(",");
                    if (arrayOfString.length != 7) {
                        return null;
                    }
                    for (String str : arrayOfString) {
                        int j = Integer.parseInt(str.trim());
                        paramArrayList.add(Integer.valueOf(j * 1000));
                        if (j > 0) {
                            localPolicy = AppAccessManager.Policy.AllowWithTimeLimits;
                            continue;
                        }

                        if (j != 0) {
                            return null;
                        }

                        i++;
                    }
                } catch (NumberFormatException localNumberFormatException) {
                    return null;
                }
            }

            if (i == 7) {
                localPolicy = AppAccessManager.Policy.BlockAlways;
            }

            return localPolicy;
        }
    }

    /**
     * One parsed list entry: packageName holds the id with its prefix removed, isCategory records
     * which prefix it had, mode comes from daily_limit, and slots maps day numbers 1 to 7 to their
     * schedules.
     */
    static final class TimeLimitItem {
        String packageName;
        boolean isCategory;
        AppAccessManager.Policy mode;
        @SuppressLint("UseSparseArrays")
        HashMap<Integer, UsageSchedule> slots
                = new HashMap(7);
    }
}
