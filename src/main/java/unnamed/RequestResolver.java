/*
 * Maps an incoming servlet request to a single string value.
 */
package unnamed;

import javax.servlet.http.HttpServletRequest;

public interface RequestResolver {

    String resolve(HttpServletRequest req);
}
