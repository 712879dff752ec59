/*
 * Two constant int ids with consecutive values, in a non-instantiable holder.
 */
package app.res.id;

public final class RingtoneIds {
    private RingtoneIds() {
    }
    public static final int reject = 2131689472;
    public static final int ring = 2131689473;
}
