/*
 * Wraps one string, possibly null, so that equality and hash depend on that string alone.
 */
package com.alvoria.phone.im.holder;

import java.util.Objects;

public class StringHolder {
    private String value;

    public StringHolder(String value){
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The class must match exactly, so an instance of a subclass never equals a plain holder.
        if (obj == null || StringHolder.class != obj.getClass()) {
            return false;
        }
        StringHolder stringHolder = (StringHolder) obj;
        return Objects.equals(value, stringHolder.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value);
    }
}
