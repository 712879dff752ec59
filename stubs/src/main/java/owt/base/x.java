/* Stand-in for the OWT conference SDK (not served by any registry): the obfuscated audio track constraints. */
package owt.base;

public class x {
}
