/*
 * Builds the set of ad loaders for one ad slot. buildLoadPlan narrows the caller's network names
 * in three steps: first to names listed in networkNames, then to the slot's ad-type group through
 * filterNetworks, then to an override from FiAudience.slotNetworks. It then creates one loader for
 * each surviving name in the caller's map, using containsName for each check and getPriority for
 * the loaders that take a priority. It returns a LoadPlan holding the final names and the summed
 * timeouts. The static tables networkNames and networkGroups are shared input to these steps.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.SparseArray;

import com.prilatra.entity.strategy.Native;
import com.prilatra.stump.FiAudience;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AdSourceHelper {

    /**
     * Every name buildLoadPlan recognises; any other input name is dropped before grouping. Some
     * of these, such as "adx", "online", "download" and "dlh", belong to no group, so they survive
     * only when the slot's ad type has no group or the slot override lists them.
     */
    public static final String[] networkNames = { "facebook1", "facebook",
            "download", "admob1", "admob", "online", "dlh", "admobb", "adxb50",
            "adx", "admobis", "fbis", "alis", "isis", "adxis", "applovin",
            "mulis", "unityis", "vungleis" };
    /**
     * Allowed names for each ad type, keyed 0, 1 and 2. filterNetworks falls back to a group's
     * first entry when nothing matches, so each list must stay non-empty, and its first entry acts
     * as the default network for that type.
     */
    public static final SparseArray<List<String>> networkGroups = new SparseArray<List<String>>();
    static {
        networkGroups.put(
                0,
                Arrays.asList(new String[] { "applovin", "facebook" }));
        networkGroups.put(
                1,
                Arrays.asList(new String[] { "admobb", "adxb50" }));
        networkGroups
                .put(2,
                        Arrays.asList(new String[] { "admobis", "fbis", "alis",
                                "isis", "adxis", "admob", "admob1", "mulis",
                                "vungleis", "unityis" }));
    }

    /**
     * Returns the priority handed to a loader: 1, unless name is the first entry once "download"
     * and "dlh" are removed and index exceeds the remaining count, in which case it is index minus
     * (count - 1). For example, with networks {"facebook","admob","download"}, index 3 and name
     * "facebook", the list becomes {"facebook","admob"}; 3 > 2, so the result is 3 - 1 = 2. With
     * index 1 the result is 1. Null or empty networks, or a null name, give 0.
     */
    public static int getPriority(String[] networks, int index,
                                  String name) {
        if (networks == null || networks.length == 0 || name == null) {
            return 0;
        }
        // Indexes of zero or below count as 1.
        if (index <= 0) {
            index = 1;
        }
        // Caps index at 5 only when it is both past the last position of networks and above 5. So
        // index 7 with three names becomes 5, while index 7 with ten names is kept.
        if (index > networks.length - 1 && index > 5) {
            index = 5;
        }
        // Copies into an ArrayList because the Arrays.asList view cannot remove elements;
        // remove(Object) drops only the first occurrence of each name.
        List<String> list = new ArrayList<String>(Arrays.asList(networks));
        if (list.contains("download")) {
            list.remove("download");
        }
        if (list.contains("dlh")) {
            list.remove("dlh");
        }
        // The size check keeps list.get(0) from running on an empty list, for example when
        // networks held only "download" and "dlh".
        if (index <= list.size() || list.size() <= 0
                || !list.get(0).equals(name)) {
            return 1;
        }
        return index - (list.size() - 1);
    }

    public static Set<String> newNameSet() {
        return new HashSet<String>();
    }

    //加载序列
    public static LoadPlan buildLoadPlan(Context context, int slotId, int index, String[] networks, ConcurrentHashMap<String, AdCacheEntry<Native>> loaders) {
        // Returns null when context, networks or loaders is null or networks is empty. Otherwise
        // each loader it creates is put into loaders under its network name, replacing any loader
        // already stored under that name.
        if ((context == null) || (networks == null) || (networks.length == 0) || (loaders == null))
            return null;

        if ((networks == null) || (networks.length == 0) || (context == null)){
            networks = null;
        }else {
            List knownNetworks = new ArrayList();
            // keep only known networks; admob is skipped on API level 10
            List<String> adNames = Arrays.asList(networkNames);
            int i;
            for (i = 0; i < networks.length; i++) {
                // Each clause after the membership test is true unless the name is that entry and
                // SDK_INT is 10. The input's order and any duplicates carry through to the rebuilt
                // array.
                if ((adNames.contains(networks[i])) && (!("admob".equals(networks[i])) || (Build.VERSION.SDK_INT != 10))
                        && (!("admob1".equals(networks[i])) || (Build.VERSION.SDK_INT != 10)))
                    knownNetworks.add(networks[i]);
            }
            // The rebuilt array is empty when no name is recognised; filterNetworks then
            // substitutes the group's first entry.
            networks = new String[knownNetworks.size()];
            for (i = 0; i < knownNetworks.size(); i++)
                networks[i] = ((String)knownNetworks.get(i));
        }
        // ad type of the slot, group 2 when none is configured
        Integer configuredType=AdConfigManager.getInstance(context).adTypes.get(slotId);
        int adType=configuredType==null?2:configuredType.intValue();
        // Types outside 0 to 2 have no group, so the recognised list passes through unfiltered.
        // For type 0, {"facebook","admob","applovin"} becomes {"facebook","applovin"}, and
        // {"admob"} alone becomes {"applovin"}.
        List<String> adList = networkGroups.get(adType);
        if (adList != null)
            networks = filterNetworks(networks, adList);
        SparseArray<String[]> slotNetworks = FiAudience.slotNetworks;
        // A per-slot entry replaces the list wholesale, after both filters, so its names are used
        // exactly as given, even names absent from networkNames.
        if ((slotNetworks != null) && (slotNetworks.get(slotId) != null)){

            networks = slotNetworks.get(slotId);
        }
        if (networks == null)
            return null;

        // totalTimeout sums every created loader's timeout and becomes LoadPlan.delay; two networks at the
        // 2000 default give 4000.
        long totalTimeout = 0L;

        // Loaders are created in this fixed order whatever the list's order; only the LoadPlan
        // array keeps the list's order.
        if (containsName("facebook", networks))
        {
            int priority = getPriority(networks, index, "facebook");
            long timeout = PrefsStore.getInstance(context).getFilbert(slotId);
            loaders.put("facebook", new FacebookAdLoader(context, slotId, timeout, priority));
            totalTimeout = 0L + timeout;
        }
        if (containsName("admob", networks))
        {
            int priority = getPriority(networks, index, "admob");
            long timeout = PrefsStore.getInstance(context).getAlmond(slotId);
            loaders.put("admob", new AdmobAdLoader(context, slotId, timeout, priority));
            totalTimeout += timeout;
        }

        // The "download" and "dlh" loaders take no priority, matching getPriority's removal of
        // these two names from its count.
        if (containsName("download", networks))
        {
            long timeout = PrefsStore.getInstance(context).getDawn(slotId);
            totalTimeout += timeout;
            loaders.put("download", new DownloadLoader(context, slotId, timeout));
        }

        if (containsName("online", networks))
        {
            int priority = getPriority(networks, index, "online");
            long timeout = PrefsStore.getInstance(context).getOl(slotId);
            totalTimeout += timeout;
            loaders.put("online", new OnlineAdLoader(context, slotId, timeout, priority));
        }

        if (containsName("dlh", networks))
        {
            long timeout = PrefsStore.getInstance(context).getDawnh(slotId);
            totalTimeout += timeout;
            loaders.put("dlh", new DlhAdLoader(context, slotId, timeout));
        }

        if (containsName("admobb", networks))
        {
            getPriority(networks, index, "admobb");
            // Blocks without a dedicated PrefsStore getter read an int pref keyed by a prefix plus
            // the slot id, falling back to 2000 when the key is absent; slot 7 here reads
            // "almondb_7".
            long timeout = PrefsStore.getInstance(context).getPrefs().getInt("almondb_" + slotId, 2000);
            totalTimeout += timeout;
            loaders.put("admobb", new AdmobBAdLoader(context, slotId, timeout));
        }

        if (containsName("adxb50", networks))
        {
            int priority = getPriority(networks, index, "adxb50");
            long timeout = PrefsStore.getInstance(context).getPrefs().getInt("apricotb50_" + slotId, 2000);
            totalTimeout += timeout;
            loaders.put("adxb50", new BannerAdPool(context, slotId, timeout, priority));
        }

        if (containsName("adx", networks))
        {
            int priority = getPriority(networks, index, "adx");
            long timeout = PrefsStore.getInstance(context).getApricot(slotId);
            loaders.put("adx", new NativeAdLoader(context, slotId, timeout, priority));
            totalTimeout += timeout;
        }

        if (containsName("applovin", networks))
        {
            int priority = getPriority(networks, index, "applovin");
            long timeout = PrefsStore.getInstance(context).getPrefs().getInt("applovin_" + slotId, 2000);
            loaders.put("applovin", new ApplovinAdLoader(context, slotId, timeout, priority));
            totalTimeout += timeout;
        }

        if (containsName("admobis", networks))
        {
            long timeout = PrefsStore.getInstance(context).getPrefs().getInt("almondis_" + slotId, 2000);
            totalTimeout += timeout;
            loaders.put("admobis", new AdmobLoader(context, slotId, timeout));
        }

        if (containsName("mulis", networks))
        {
            long timeout = PrefsStore.getInstance(context).getPrefs().getInt("mulis_" + slotId, 2000);
            totalTimeout += timeout;
            loaders.put("mulis", new MulisAdLoader(context, slotId, timeout));
        }

        if (containsName("alis", networks))
        {
            long timeout = PrefsStore.getInstance(context).getPrefs().getInt("appleis_" + slotId, 2000);
            totalTimeout += timeout;
            loaders.put("alis", new AdPreloader(context, slotId, timeout));
        }

        if (containsName("isis", networks))
        {
            long timeout = PrefsStore.getInstance(context).getPrefs().getInt("lemonis_" + slotId, 2000);
            totalTimeout += timeout;
            loaders.put("isis", new IronSourceInterstitialLoader(context, slotId, timeout));
        }

        if (containsName("fbis", networks))
        {
            long timeout = PrefsStore.getInstance(context).getPrefs().getInt("filbertis_" + slotId, 2000);
            totalTimeout += timeout;
            loaders.put("fbis", new FbisAdLoader(context, slotId, timeout));
        }

        if (containsName("adxis", networks))
        {
            long timeout = PrefsStore.getInstance(context).getPrefs().getInt("apricotis_" + slotId, 2000);
            totalTimeout += timeout;
            loaders.put("adxis", new InterstitialAdLoader(context, slotId, timeout));
        }

        if (containsName("unityis", networks))
        {
            long timeout = PrefsStore.getInstance(context).getPrefs().getInt("unityis_" + slotId, 2000);
            totalTimeout += timeout;
            // These two loaders receive ActivityTracker.resumedActivity instead of context, so
            // they are built with whatever activity that field holds at this moment.
            loaders.put("unityis", new UnityIsAdLoader(ActivityTracker.resumedActivity, slotId, timeout));
        }

        if (containsName("vungleis", networks))
        {
            long timeout = PrefsStore.getInstance(context).getPrefs().getInt("vungleis_" + slotId, 2000);
            totalTimeout += timeout;
            loaders.put("vungleis", new VungleIsAdLoader(ActivityTracker.resumedActivity, slotId, timeout));
        }
        return new LoadPlan(networks, totalTimeout);
    }

    /**
     * Linear scan for an exact, case-sensitive match. Null or empty networks give false, and name
     * must be non-null whenever networks has entries.
     */
    public static boolean containsName(String name, String[] networks){
        boolean found=false;
        if ((networks == null) || (networks.length == 0)){

        } else
            for (int i = 0; i < networks.length; i++)
                if (name.equals(networks[i])) {
                    found=true;
                    break;
                }
        return found;
    }

    /**
     * Keeps the entries of networks that appear in allowed, in their original order and with
     * duplicates. When none match, it returns a one-element array holding allowed's first entry,
     * so the result is never empty; networks must be non-null and allowed non-empty.
     */
    public static String[] filterNetworks(String[] networks, List<String> allowed) {
        ArrayList filtered = new ArrayList();
        int count = networks.length;
        for (int j = 0; j < count; j++) {
            String name = networks[j];
            if (allowed.contains(name))
                filtered.add(name);
        }
        if (filtered.isEmpty())
            filtered.add(allowed.get(0));
        networks = new String[filtered.size()];
        filtered.toArray(networks);
        return networks;
    }

    /**
     * Result of buildLoadPlan: networks is the final list after filtering or the slot override,
     * and delay is the summed timeout of the loaders created.
     */
    public static final class LoadPlan {
        public String[] networks;
        public long delay;
        public LoadPlan(String[] names, long delay) {
            this.networks = names;
            this.delay = delay;
        }
    }

}
