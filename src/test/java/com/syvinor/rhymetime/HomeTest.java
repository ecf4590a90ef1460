/*
 * Checks the launcher: HomeAct's category list holds 4 entries, and opening "Nursery Rhymes" shows
 * that title in the header with AllSongsFragment as the visible fragment.
 */
package com.syvinor.rhymetime;

import android.widget.ListView;
import android.widget.TextView;

import com.syvinor.rhymetime.activities.HomeAct;
import com.syvinor.rhymetime.activities.MainActivity;
import com.syvinor.rhymetime.fragments.AllSongsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void launcherListsSectionsAndOpensAllSongs() {
        HomeAct home = AppHost.startHome();
        ListView list = home.findViewById(R.id.home_categories);
        assertEquals(4, list.getCount());
        MainActivity main = AppHost.open("Nursery Rhymes");
        assertEquals("Nursery Rhymes", ((TextView) main.findViewById(R.id.xtxtvwHeaderTitle)).getText().toString());
        assertTrue(main.getVisibleFragment() instanceof AllSongsFragment);
    }
}
