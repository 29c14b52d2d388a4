/*
 * A stateless function that returns null for any argument; INSTANCE holds one shared copy.
 */
package ru.brareren.odo;

import kotlin.jvm.functions.Function1;

public final class VehicleItemsDefaultKey implements Function1<Object, Void> {
    public static final VehicleItemsDefaultKey INSTANCE = new VehicleItemsDefaultKey();

    @Override
    public final Void invoke(Object it) {
        return null;
    }
}
