/* Stand-in for the OWT peer-to-peer SDK (not served by any registry): the obfuscated remote stream of a peer. */
package owt.p2p;

import owt.base.d0;

public class t extends d0 {
}
