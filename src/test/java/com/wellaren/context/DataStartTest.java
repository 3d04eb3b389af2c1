/*
 * Checks the database seeding done at application start: the expected module types, the Explore
 * feed and forum guids, and one module per metadata module. Closing the database and running
 * initData again must not add modules or feeds.
 */
package com.wellaren.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.wellaren.data.Feed;
import com.wellaren.data.Module;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationContext.class)
public class DataStartTest {

    @Test
    public void firstStartSeedsModulesSecondStartDoesNot() {
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        List<Module> modules = app.database.getModules();
        List<String> types = new ArrayList<String>();
        List<String> guids = new ArrayList<String>();
        for (Module m : modules) {
            types.add(m.getType());
            guids.add(m.getGuid());
        }
        // Each listed type must appear at least once; the type string doubles as the failure
        // message.
        for (String type : new String[]{"Home", "Explore", "Downloads", "Media", "Settings", "Forum", "Feed"}) {
            assertTrue(type, types.contains(type));
        }
        assertTrue(guids.contains(app.metadata.MetadataSetting.ExploreFeedModuleGuid));
        assertTrue(guids.contains(app.metadata.MetadataSetting.ExploreForumModuleGuid));
        // One database module per metadata module, so seeding neither skips nor duplicates
        // entries.
        assertEquals(app.metadata.modules.size(), modules.size());
        Feed feed = app.database.getFeeds().get(0);
        // The first seeded feed's metadata entry, looked up by feed id, must allow deletion.
        assertTrue(app.metadata.moduleFeeds.get(feed.getFeedId()).IsAllowDelete);
        assertNotNull(app.metadataManager.getModuleByGuid(modules.get(0).getGuid()));
        assertTrue(app.metadataAppSync.IsValid);

        app.database.close();
        // A second initData on the existing data keeps the module count unchanged and leaves
        // exactly one feed.
        app.initData();
        assertEquals(modules.size(), app.database.getModules().size());
        assertEquals(1, app.database.getFeeds().size());
    }
}
