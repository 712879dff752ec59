/* Stand-in for the OWT conference SDK (not served by any registry): a conference remote stream. */
package owt.conference;

import owt.base.d0;

public abstract class RemoteStream extends d0 {
}
