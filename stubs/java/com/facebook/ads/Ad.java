/* Stand-in for Facebook Audience Network (not the real SDK): the common type of the ads passed to listeners. */
package com.facebook.ads;

/** An Audience Network ad; the project calls no members on it. */
public interface Ad {
}
