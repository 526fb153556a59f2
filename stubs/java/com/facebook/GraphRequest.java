/* Stand-in for the Facebook SDK (not the real SDK): the Graph API request, used by the project as a type only. */
package com.facebook;

/** Empty type: the project only names it as a map key and parameter type. */
public final class GraphRequest {
    private GraphRequest() {
    }
}
