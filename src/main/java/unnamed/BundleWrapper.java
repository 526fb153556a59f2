/*
 * Builds a Bundle of string extras through a chained Builder and wraps it in an object that
 * exposes it read-only.
 */
package unnamed;

import android.os.Bundle;

public class BundleWrapper
{
  public final Bundle extras;

  public static class Builder
  {
    public final Bundle bundle = new Bundle();

    public Builder putString(String key, String value)
    {
      // A null key is rejected before the Bundle is touched.
      if(null == key) throw new IllegalArgumentException("No key specified");

      bundle.putString(key, value);
      return this;
    }

    public Builder removeKey(String key)
    {
      if(null == key) throw new IllegalArgumentException("No key specified.");

      bundle.remove(key);
      return this;
    }

    public BundleWrapper build()
    {
      return new BundleWrapper(this);
    }
  }

  public BundleWrapper(Builder builder)
  {
    // The wrapper keeps the builder's own Bundle, not a copy, so builder calls made after build()
    // also change this wrapper's extras.
    this.extras = builder.bundle;
  }

  public Bundle getExtras()
  {
    return extras;
  }
}
