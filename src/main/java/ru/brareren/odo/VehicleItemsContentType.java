/*
 * Adapts a per-item contentType function to the index-based form a lazy list asks for:
 * invoke(index) looks the element up in items and passes it to contentType.
 */
package ru.brareren.odo;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class VehicleItemsContentType implements Function1<Integer, Object> {
    private final Function1 contentType;
    private final List items;

    public VehicleItemsContentType(Function1 contentType, List items) {
        this.contentType = contentType;
        this.items = items;
    }

    @Override
    public Object invoke(Integer index) {
        return invoke(index.intValue());
    }

    public final Object invoke(int index) {
        return this.contentType.invoke(this.items.get(index));
    }
}
