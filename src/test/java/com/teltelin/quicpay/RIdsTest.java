/*
 * Checks, by reflection, that each int field of each nested class of R equals the identifier the
 * packaged resources give for that type and name, and that the reverse lookup gives back the same
 * type and name. The styleable and navigation classes are skipped, and so is any name that
 * resolves to no resource under either spelling. The number of fields checked is printed.
 */
package com.teltelin.quicpay;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * R.java is the app's own R class: every field of a resource the app holds must name that resource
 * in the packaged resources (build/GenPublic.java pins them through res/values/public.xml).
 */
@RunWith(RobolectricTestRunner.class)
public class RIdsTest {

    @Test
    public void everyRFieldOfAPresentResourceResolvesToIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Resources res = context.getResources();
        int checked = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            String t = type.getSimpleName();
            // styleable fields are attribute indexes and int arrays rather than resource ids, so a
            // lookup by name does not apply to them.
            if (t.equals("styleable") || t.equals("navigation")) continue;
            for (Field f : type.getDeclaredFields()) {
                if (f.getType() != int.class) continue;
                String name = f.getName();
                int id = res.getIdentifier(name, t, context.getPackageName());
                // Resource names may contain dots that R spells as underscores, e.g. a style named
                // A.B is field A_B, so a second lookup tries the dotted form.
                if (id == 0) id = res.getIdentifier(name.replace('_', '.'), t, context.getPackageName());
                if (id == 0) continue; // not written (yet)
                int value = f.getInt(null);
                // Both ids are formatted as eight hex digits, so a failure shows package, type and
                // entry bytes side by side.
                assertEquals("R." + t + "." + name, String.format("0x%08x", id), String.format("0x%08x", value));
                // Looking the field's value up in the other direction must give the same type and
                // name, with the entry's dots turned into underscores.
                assertEquals("R." + t + "." + name, t + "/" + name,
                        res.getResourceTypeName(value) + "/" + res.getResourceEntryName(value).replace('.', '_'));
                checked++;
            }
        }
        System.out.println("RIdsTest: " + checked + " R fields checked");
    }
}
