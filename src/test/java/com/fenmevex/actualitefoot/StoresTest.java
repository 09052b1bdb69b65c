/*
 * Checks both SQLite stores against the test application's database. DatabaseHandler keeps per-tab
 * tables that are written with an int code and read either by name or by code plus link. DBConfig
 * creates, reads, updates, deletes and closes rows, read back by tab name.
 */
package com.fenmevex.actualitefoot;

import android.database.sqlite.SQLiteDatabase;

import com.fenmevex.actualitefoot.dbconfig.DBConfig;
import com.fenmevex.actualitefoot.dbmanager.DatabaseHandler;
import com.fenmevex.actualitefoot.model.AppEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** The offline cache (DatabaseHandler) and the entity store (DBConfig). */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    @Test
    public void cacheKeepsRowsInOrderByTable() {
        DatabaseHandler cache = new DatabaseHandler(RuntimeEnvironment.getApplication());
        cache.addEntity(new AppEntity("first", "http://img/1.png", "http://link/1"), DatabaseHandler.T_TRANSFERS);
        cache.addEntity(new AppEntity("second", "http://img/2.png", "http://link/2"), DatabaseHandler.T_TRANSFERS);

        // Rows come back in insert order. The lowercase "transfers" is expected to read what
        // T_TRANSFERS wrote, while "news" stays empty, so each code writes to its own table.
        List<AppEntity> rows = cache.getAllEntities("transfers");
        assertEquals(2, rows.size());
        assertEquals("first", rows.get(0).getTitle());
        assertEquals("http://img/2.png", rows.get(1).getImageURL());
        assertEquals("http://link/2", rows.get(1).getLink());
        assertEquals(0, cache.getAllEntities("news").size());
    }

    @Test
    public void getEntityReadsTheTableOfEachCode() {
        DatabaseHandler cache = new DatabaseHandler(RuntimeEnvironment.getApplication());
        int[] codes = {DatabaseHandler.T_NEWS, DatabaseHandler.T_TRANSFERS, DatabaseHandler.T_TOP, DatabaseHandler.T_VIDEOS};
        for (int code : codes) {
            // The title, image and link each carry the code, for example "title " + code, so a row
            // read through the wrong table would fail the equality checks.
            cache.addEntity(new AppEntity("title " + code, "http://img/" + code, "http://link/" + code), code);
        }
        for (int code : codes) {
            AppEntity entity = cache.getEntity("http://link/" + code, code);
            assertEquals("title " + code, entity.getTitle());
            assertEquals("http://img/" + code, entity.getImageURL());
            assertEquals("http://link/" + code, entity.getLink());
        }
        // A link that was never stored gives null rather than an empty entity.
        assertNull(cache.getEntity("http://link/0", 4));
    }

    @Test
    public void entityStoreCreatesUpdatesAndDeletes() {
        DBConfig store = new DBConfig(RuntimeEnvironment.getApplication());
        // The link is left null, so the store is expected to accept rows without one. createEntity
        // returns the new row's id, which getAllEntities is expected to put back on the entity.
        long first = store.createEntity(new AppEntity("first", "http://img/1.png", null), "top10Tab");
        store.createEntity(new AppEntity("second", "http://img/2.png", null), "top10Tab");

        List<AppEntity> rows = store.getAllEntities("top10Tab");
        assertEquals(2, rows.size());
        assertEquals(first, rows.get(0).getId());
        assertEquals("second", rows.get(1).getTitle());

        AppEntity changed = rows.get(0);
        changed.setTitle("changed");
        changed.setImageURL("http://img/3.png");
        // updateEntity returns the count of changed rows, 1 here, for an entity that carries the
        // id read back above.
        assertEquals(1, store.updateEntity(changed, "top10Tab"));
        store.deleteEntity(rows.get(1), "top10Tab");
        rows = store.getAllEntities("top10Tab");
        assertEquals(1, rows.size());
        assertEquals("changed", rows.get(0).getTitle());
        assertEquals("http://img/3.png", rows.get(0).getImageURL());
        assertEquals(0, store.getAllEntities("videosTab").size());

        // The database handed out here must be the same one that closeDB closes.
        SQLiteDatabase db = store.getReadableDatabase();
        store.closeDB();
        assertFalse(db.isOpen());
    }
}
