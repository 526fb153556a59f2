/*
 * A marker interface with no members, so implementing types become Java-serializable.
 */
package unnamed;

import java.io.Serializable;

public interface SerializableMarker extends Serializable
{
}
