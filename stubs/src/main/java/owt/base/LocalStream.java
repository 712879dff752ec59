/* Stand-in for the OWT conference SDK (not served by any registry): a local stream. */
package owt.base;

public abstract class LocalStream extends Stream {
}
