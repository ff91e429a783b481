/*
 * Checks every id pinned in public.xml. Each must resolve at runtime to the same type and name,
 * and where a constant class exists for that type, it must equal the constant of that name. Also
 * checks that the MeterView styleable indexes point at the expected attributes.
 */
package com.telmeria.android.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.content.res.TypedArray;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each number that public.xml pins is the constant of that name in resources.* and reaches that resource. */
@RunWith(RobolectricTestRunner.class)
public class PinnedResourcesTest {

    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    @Test
    public void pinnedNumbersResolveToTheirNames() throws Exception {
        // Spot checks come first, so a broken resource table fails with a readable message before
        // the full scan.
        assertEquals("Phone Usage", res.getString(Strings.app_name));
        assertEquals("string/app_name", res.getResourceTypeName(Strings.app_name) + "/" + res.getResourceEntryName(Strings.app_name));
        assertEquals("fragment_meter", res.getResourceEntryName(Layout.fragment_meter));
        // Maps each public.xml type to its constant class. Types missing from the map are checked
        // only against Resources.
        Map<String, Class<?>> classes = new HashMap<>();
        classes.put("anim", Anim.class); classes.put("array", Arrays2.class); classes.put("color", Color2.class);
        classes.put("dimen", Dimen.class); classes.put("drawable", Drawable2.class); classes.put("id", Id.class);
        classes.put("layout", Layout.class); classes.put("menu", Menu2.class); classes.put("integer", MeterTextSize.class);
        classes.put("string", Strings.class);
        // The pattern requires type, name and hex id in that order within one tag. A tag written
        // in another order is not counted.
        Matcher m = Pattern.compile("<public type=\"(\\w+)\" name=\"(\\w+)\" id=\"0x(\\w+)\"")
                .matcher(new String(Files.readAllBytes(Paths.get("src/main/res/values/public.xml"))));
        int pinned = 0;
        while (m.find()) {
            // Parsing as a long and casting keeps the bit pattern of any eight-digit hex id, where
            // Integer.parseInt would reject values above 0x7fffffff.
            int id = (int) Long.parseLong(m.group(3), 16);
            assertEquals(m.group(1) + "/" + m.group(2), res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id));
            if (classes.containsKey(m.group(1))) {
                // The field name is the failure message. The constant read by reflection must
                // equal the pinned number.
                assertEquals(m.group(2), id, classes.get(m.group(1)).getField(m.group(2)).getInt(null));
            }
            pinned++;
        }
        // This guards against the pattern matching nothing, which would let every check above pass
        // without running.
        assertTrue("pinned " + pinned, pinned > 200);
    }

    @Test
    public void meterViewAttributesKeepTheirIndexes() {
        // Each index constant must select the attribute of the same name in the MeterView array.
        assertEquals("metercolor", res.getResourceEntryName(Styleable.MeterView[Styleable.MeterView_metercolor]));
        assertEquals("loadingText", res.getResourceEntryName(Styleable.MeterView[Styleable.MeterView_loadingText]));
        // With a null attribute set, the returned array still has one slot per styleable entry,
        // and the test expects 12.
        TypedArray a = RuntimeEnvironment.getApplication().obtainStyledAttributes(null, Styleable.MeterView);
        assertEquals(12, a.length());
        // TypedArrays are pooled and must be recycled after use.
        a.recycle();
    }
}
