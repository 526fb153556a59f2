package unnamed;

import android.content.Context;
import android.os.Build;

import com.prilatra.ads.NameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The query parameters every Fi server request starts with: the app's licence, package and version, and the device's OS and language. */
public final class BaseParamsBuilder {
    private BaseParamsBuilder() {
    }

    /**
     * Always built in the order lc, pkg, vc, os, osv, lang. A null license is added as is.
     */
    public static List<NameValuePair> buildParams(Context context, String license) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("lc", license));
        params.add(new NameValuePair("pkg", context.getPackageName()));
        try {
            // If the package info cannot be read, "vc" is left out and five parameters remain.
            params.add(new NameValuePair("vc", String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode)));
        } catch (Exception e) {
        }
        params.add(new NameValuePair("os", "android"));
        params.add(new NameValuePair("osv", String.valueOf(Build.VERSION.SDK_INT)));
        // Language only, with no country: en_US gives "en".
        params.add(new NameValuePair("lang", Locale.getDefault().getLanguage()));
        return params;
    }
}
