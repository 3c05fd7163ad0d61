/*
 * Exercises EssayDao on a fresh database: proverbs round-trip through insert, read and
 * ProverbAdapter binding; remote essays count on insert only when their id is new and are
 * rewritten on update only when it exists; rows whose text does not decrypt are kept with null
 * fields or dropped, depending on the query. Each DAO call delivers through a MainThreadCallback,
 * which result() collects after the work settles.
 */
package com.galnonia.englishessays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentValues;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.englishessays.adapters.ProverbAdapter;
import com.galnonia.englishessays.database.DatabaseHolder;
import com.galnonia.englishessays.database.EssayDao;
import com.galnonia.englishessays.database.async.MainThreadCallback;
import com.galnonia.englishessays.model.EssayDetails;
import com.galnonia.englishessays.model.TextEntry;
import com.galnonia.englishessays.util.PrefsManager;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class EssayDaoTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private EssayDao dao;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        PrefsManager.getInstance(app).decodeApiKey(app);
        dao = new EssayDao(app);
    }

    /** The value a DAO call delivers to the main thread. */
    private <T> T result(Consumer<MainThreadCallback<T>> call) {
        // Deliveries are collected in a list so the test can assert exactly one result arrived,
        // not zero or several.
        List<T> delivered = new ArrayList<>();
        call.accept(new MainThreadCallback<T>() {
            @Override
            protected void onResult(T value) {
                delivered.add(value);
            }
        });
        TestSupport.settle();
        assertEquals(1, delivered.size());
        return delivered.get(0);
    }

    private ArrayList<EssayDetails> essays(int... ids) {
        ArrayList<EssayDetails> list = new ArrayList<>();
        for (int id : ids) {
            EssayDetails essay = new EssayDetails();
            essay.index = id;
            // All essays go to category 9, which TestSupport.essaysOf reads back keyed by id.
            essay.pageCount = 9;
            essay.subtitle = "Title " + id;
            essay.title = "Text " + id;
            list.add(essay);
        }
        return list;
    }

    @Test
    public void proverbsAreStoredReadBackAndBound() throws Exception {
        JSONArray proverbs = new JSONArray("[{\"Proverb\":\"Haste makes waste\",\"Meaning\":\"Hurry spoils work\"},"
                + "{\"Proverb\":\"Practice makes perfect\",\"Meaning\":\"Keep trying\"}]");
        assertEquals(2L, (long) this.<Long>result(callback -> dao.insertProverbs(proverbs, callback)));
        ArrayList<EssayDetails> stored = result(dao::getAllProverbs);
        assertEquals(2, stored.size());

        ProverbAdapter adapter = new ProverbAdapter(app, stored);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("Haste makes waste", ((TextView) holder.itemView.findViewById(R.id.pro_name_text_id)).getText().toString());
        assertEquals("Hurry spoils work", ((TextView) holder.itemView.findViewById(R.id.pro_meaning_text_id)).getText().toString());

        // An entry with no Meaning fails the whole insert with -1, and the stored count stays at
        // 2, so nothing from the failed batch is kept.
        JSONArray broken = new JSONArray("[{\"Proverb\":\"x\"}]");
        assertEquals(-1L, (long) this.<Long>result(callback -> dao.insertProverbs(broken, callback)));
        assertEquals(2, result(dao::getAllProverbs).size());
    }

    @Test
    public void insertCountsOnlyNewIdsAndUpdateRewritesExistingOnes() {
        // Ids 1 and 2 are both new, giving 2; then of ids 2 and 3 only 3 is inserted, giving 1,
        // and 2 is not duplicated.
        assertEquals(2L, (long) this.<Long>result(callback -> dao.insertRemoteEssays(essays(1, 2), callback)));
        assertEquals(1L, (long) this.<Long>result(callback -> dao.insertRemoteEssays(essays(2, 3), callback)));

        ArrayList<EssayDetails> changes = essays(2, 7, 3);
        changes.get(0).title = "New text";
        changes.get(0).subtitle = "";
        changes.get(2).title = "Third text";
        changes.get(2).subtitle = null;
        // The update of 2, 7 and 3 counts 2: id 7 has no row and is not added, so category 9 still
        // holds 3 essays. An empty or null subtitle leaves the stored title in place while the
        // text is replaced.
        assertEquals(2L, (long) this.<Long>result(callback -> dao.updateRemoteEssays(changes, callback)));
        EssayDetails two = TestSupport.essaysOf(app, 9).get(2);
        assertEquals("New text", two.title);
        assertEquals("Title 2", two.subtitle);
        assertEquals("Third text", TestSupport.essaysOf(app, 9).get(3).title);
        assertEquals("Title 3", TestSupport.essaysOf(app, 9).get(3).subtitle);
        assertEquals(3, TestSupport.essaysOf(app, 9).size());
    }

    @Test
    public void rowsThatFailToDecryptAreSkippedOrKeptEmpty() {
        this.<Long>result(callback -> dao.insertRemoteEssays(essays(1), callback));
        // A second handle on the same pms.db writes rows directly, bypassing the DAO, so their
        // text columns hold plain strings the DAO cannot decrypt.
        DatabaseHolder database = new DatabaseHolder.Builder(app, "pms.db").setVersion(2).build();
        database.write(db -> {
            ContentValues bad = new ContentValues();
            bad.put("ID", 2);
            bad.put("CATEGORY_ID", 9);
            bad.put("TITLE", "not cipher text");
            bad.put("DESCRIPTION", "not cipher text");
            bad.put("READ", 0);
            bad.put("FAVOURITE", 1);
            db.insert("ESSAY_DETAILS", null, bad);
            ContentValues category = new ContentValues();
            category.put("CATEGORY_ID", 4);
            category.put("TYPE_ID", 11);
            category.put("CATEGORY_NAME", "not cipher text");
            db.insert("ESSAY_TYPE", null, category);
        });
        database.close();
        // updateEssayField takes no callback; marking essay 1 makes both it and the bad row 2
        // favourites.
        dao.updateEssayField("1", "FAVOURITE", "1");

        // Of the two favourites only essay 1 comes back: getFavouriteEssays drops the row that
        // fails to decrypt, while essaysOf keeps row 2 with a null subtitle.
        ArrayList<EssayDetails> favourites = result(dao::getFavouriteEssays);
        assertEquals(1, favourites.size());
        assertEquals("Title 1", favourites.get(0).subtitle);
        assertNull(TestSupport.essaysOf(app, 9).get(2).subtitle);
        // The category query keeps the undecryptable row, with a null title.
        ArrayList<TextEntry> categories = result(callback -> dao.getCategoryListByType(11, callback));
        assertEquals(1, categories.size());
        assertNull(categories.get(0).title);
    }
}
