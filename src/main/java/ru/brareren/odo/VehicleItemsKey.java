/*
 * Turns an index into an item key by reading that element from items and applying the key
 * function; an index outside the list makes List.get throw.
 */
package ru.brareren.odo;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class VehicleItemsKey implements Function1<Integer, Object> {
    private final Function1 key;
    private final List items;

    public VehicleItemsKey(Function1 key, List items) {
        this.key = key;
        this.items = items;
    }

    @Override
    public Object invoke(Integer index) {
        return invoke(index.intValue());
    }

    public final Object invoke(int index) {
        return this.key.invoke(this.items.get(index));
    }
}
