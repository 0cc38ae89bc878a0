/*
 * Walks every static field of each nested class of R and looks its id up in the packaged
 * resources. The packaged type and entry name, with dots turned into underscores, must equal the
 * nested class and field name. Ids that resolve to no resource are skipped, and at least 70 must
 * match, so a mostly empty resource table fails.
 */
package com.rennevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import org.robolectric.RuntimeEnvironment;
import com.rennevo.aos.stderp.uk.v80.R;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The packaged resources carry the ids of the committed R.java, under the same type and name. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void packagedResourcesHaveTheIdsOfR() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int packaged = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field f : type.getDeclaredFields()) {
                if (!java.lang.reflect.Modifier.isStatic(f.getModifiers()))
                    continue;
                int id = f.getInt(null);
                String name;
                try {
                    // Entry names may contain dots where R field names use underscores, so dots
                    // are replaced before comparing.
                    name = res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id).replace('.', '_');
                } catch (Resources.NotFoundException reservedOnly) {
                    continue;
                }
                assertEquals(type.getSimpleName() + "/" + f.getName(), name);
                packaged++;
            }
        }
        assertTrue("only " + packaged + " resources packaged", packaged >= 70);
    }
}
