/*
 * Draws one row of a lazy vehicle list: it takes the Vehicle at the given index from items and
 * emits a Material 3 ListItem built from three remembered composable lambdas, the last of which
 * also holds the shared vehicleToDelete state. The boxed Function4 invoke unwraps its Integers
 * into the int overload, which lets the composer skip the row when scope and index are unchanged.
 */
package ru.brareren.odo;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.material3.ListItemKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;

import ru.brareren.odo.domain.Vehicle;

public final class VehicleItemContent implements Function4<LazyItemScope, Integer, Composer, Integer, Unit> {
    /**
     * The list the row index is read from; each element is cast to Vehicle.
     */
    private final List items;
    private final MutableState vehicleToDelete;

    public VehicleItemContent(List items, MutableState vehicleToDelete) {
        this.items = items;
        this.vehicleToDelete = vehicleToDelete;
    }

    @Override
    public Unit invoke(LazyItemScope scope, Integer index, Composer composer, Integer changed) {
        invoke(scope, index.intValue(), composer, changed.intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(LazyItemScope scope, int index, Composer composer, int changed) {
        ComposerKt.sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma");
        // Биты изменений для scope и index, чтобы Compose мог пропустить перекомпозицию
        int dirty;
        // A zero two-bit slot in changed means the caller knows nothing about scope, so it is
        // compared here: 4 if it changed, 2 if not. For example, changed 0 with both arguments new
        // gives dirty 4|32 = 36.
        if ((changed & 6) == 0) {
            dirty = changed | (composer.changed(scope) ? 4 : 2);
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composer.changed(index) ? 32 : 16;
        }
        // 36 & 0x93 is 0, not 146, so the row is drawn; 146 needs the unchanged markers 2 and 16
        // plus bit 128 from changed.
        if (!composer.shouldExecute((dirty & 0x93) != 146, dirty & 1)) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)");
            }
            Vehicle vehicle = (Vehicle) this.items.get(index);
            composer.startReplaceGroup(-2091048870);
            ComposerKt.sourceInformation(composer, "CN(car)*663@26822L25,664@26889L701,681@27630L208,662@26774L1083:SettingsScreen.kt#oe8ivx");
            // Following the ListItem parameter order, the lambdas fill the headline, supporting
            // and trailing slots, and the default mask 470 makes the null and 0.0F arguments take
            // library defaults.
            ListItemKt.ListItem_HXNGIdc(
                    (Function2) ComposableLambdaKt.rememberComposableLambda(1779801424, true,
                            new SettingsScreenKt$VehicleSettingsScreen$3$1$1$1$1(vehicle), composer, 54),
                    null, null,
                    (Function2) ComposableLambdaKt.rememberComposableLambda(-375572115, true,
                            new SettingsScreenKt$VehicleSettingsScreen$3$1$1$1$2(vehicle), composer, 54),
                    null,
                    (Function2) ComposableLambdaKt.rememberComposableLambda(1050823723, true,
                            new SettingsScreenKt$VehicleSettingsScreen$3$1$1$1$3(vehicle, this.vehicleToDelete), composer, 54),
                    null, 0.0F, 0.0F, composer, 199686, 470);
            composer.endReplaceGroup();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
    }
}
