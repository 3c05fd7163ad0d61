/*
 * Reads and writes the essay, category and proverb tables of the pms.db database (version 2)
 * through DatabaseHolder, so all SQL runs on the database thread. Each public method queues a
 * DatabaseCreateListener and returns at once; results arrive later through callback.deliver,
 * except for updateEssayField, which delivers nothing. Essay titles, essay text and category names
 * are stored AES-encrypted with AppUtils.encodedKey and decrypted row by row on read, while
 * proverbs are stored as plain text. Essay rows map to EssayDetails with index as ID, pageCount as
 * CATEGORY_ID, title as the decrypted DESCRIPTION and subtitle as the decrypted TITLE.
 */
package com.galnonia.englishessays.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnonia.englishessays.database.async.MainThreadCallback;
import com.galnonia.englishessays.model.TextEntry;
import com.galnonia.englishessays.model.EssayDetails;
import com.galnonia.englishessays.util.AesCipher;
import com.galnonia.englishessays.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EssayDao {


    /**
     * Shared by every method; since all its work runs on one thread, queries and writes run in the
     * order the methods were called.
     */
    private final DatabaseHolder database;

    /**
     * build returns before the database is prepared, but queries issued right after construction
     * queue behind that preparation, so they still see a ready database.
     */
    public EssayDao(Context context) {
        DatabaseHolder.Builder builder = new DatabaseHolder.Builder(context, "pms.db");
        builder.setVersion(2);
        database = builder.build();

    }

    /**
     * Closing is queued after any work already submitted; an exception while queuing it is
     * swallowed.
     */
    public void close() {

        try {
            if (database != null)
                database.close();
        } catch (Exception e) {
        }
    }

    /**
     * Delivers every essay in random order without its body text: title is set to null and only
     * the decrypted TITLE is kept, in subtitle. An empty table delivers an empty list.
     */
    public void getAllEssays(MainThreadCallback<ArrayList<EssayDetails>> callback) {

        AppUtils.logDebug("englishessaysDatabase : getAllCategoryEssaysForSearch: ");

        database.read(new DatabaseCreateListener() {
            @Override
            public void create(SQLiteDatabase database) {

                ArrayList<EssayDetails> arrayList = new ArrayList<>();
                // Only these five columns are selected, so DESCRIPTION is never read or decrypted
                // here.
                Cursor cursor = database.rawQuery("select ID,CATEGORY_ID, TITLE, READ, FAVOURITE from ESSAY_DETAILS ORDER BY RANDOM()", null);
                // moveToFirst is false for an empty result, and the empty list is then delivered
                // unchanged.
                if (cursor != null && cursor.moveToFirst()) {
                    if (cursor.getCount() > 0) {

                        do {
                            int idColumnIndx = cursor.getColumnIndex("ID");
                            int categoryIdColumnIndx = cursor.getColumnIndex("CATEGORY_ID");
                            int titleColumnIndx = cursor.getColumnIndex("TITLE");
                            int readColumnIndx = cursor.getColumnIndex("READ");
                            int favColumnIndx = cursor.getColumnIndex("FAVOURITE");
                            EssayDetails messageDetails = new EssayDetails();
                            messageDetails.index = cursor.getInt(idColumnIndx);
                            // CATEGORY_ID is kept in pageCount, and the FAVOURITE flag in
                            // favouriteStatus; other screens read the category and favourite state
                            // from those fields.
                            messageDetails.pageCount = cursor.getInt(categoryIdColumnIndx);
                            messageDetails.readStatus = cursor.getString(readColumnIndx);
                            messageDetails.favouriteStatus = cursor.getString(favColumnIndx);
                            String encryptedTitle = cursor.getString(titleColumnIndx);
                            String title = null;

                            // A failed decryption is logged and leaves subtitle null, yet the row
                            // is still added, so receivers may get entries with a null subtitle.
                            try {
                                title = AesCipher.decryptAes(AppUtils.encodedKey, encryptedTitle);

                            } catch (Exception eq) {
                                AppUtils.logDebug("Exception:" + eq.getMessage());
                            }

                            messageDetails.title = null;
                            messageDetails.subtitle = title;

                            arrayList.add(messageDetails);
                        }
                        while (cursor.moveToNext());

                    }
                }
                cursor.close();
                // Called on the database thread after the cursor is closed; the list is not
                // touched again here.
                callback.deliver(arrayList);
            }
        });

    }

    /**
     * Delivers the rows whose ID equals id with both body and title decrypted; an id with no row
     * gives an empty list.
     */
    public void getEssayById(int id, MainThreadCallback<ArrayList<EssayDetails>> callback) {

        AppUtils.logDebug("englishessaysDatabase : getAllCategoryEssaysForSearch: ");

        database.read(new DatabaseCreateListener() {
            @Override
            public void create(SQLiteDatabase database) {

                ArrayList<EssayDetails> arrayList = new ArrayList<>();
                // With select *, the lookups below depend on the table having each named column,
                // since getColumnIndex gives -1 for a missing one.
                Cursor cursor = database.rawQuery("select * from ESSAY_DETAILS Where ID=" + id, null);
                if (cursor != null && cursor.moveToFirst()) {
                    if (cursor.getCount() > 0) {

                        do {
                            int idColumnIndx = cursor.getColumnIndex("ID");
                            int categoryIdColumnIndx = cursor.getColumnIndex("CATEGORY_ID");
                            int descriptionColumnIndx = cursor.getColumnIndex("DESCRIPTION");
                            int titleColumnIndx = cursor.getColumnIndex("TITLE");
                            int readColumnIndx = cursor.getColumnIndex("READ");
                            int favColumnIndx = cursor.getColumnIndex("FAVOURITE");
                            EssayDetails messageDetails = new EssayDetails();
                            messageDetails.index = cursor.getInt(idColumnIndx);
                            messageDetails.pageCount = cursor.getInt(categoryIdColumnIndx);
                            String body = null;
                            String description = cursor.getString(descriptionColumnIndx);
                            String title = cursor.getString(titleColumnIndx);
                            messageDetails.readStatus = cursor.getString(readColumnIndx);
                            messageDetails.favouriteStatus = cursor.getString(favColumnIndx);

                            // The body is decrypted first. If that throws, body stays null and
                            // title is set to null. If only the title fails, body keeps its text
                            // and title is null. In every case the row is still added.
                            try {
                                body = AesCipher.decryptAes(AppUtils.encodedKey, description);
                                title = AesCipher.decryptAes(AppUtils.encodedKey, title);

                            } catch (Exception eq) {
                                AppUtils.logDebug("Exception:" + eq.getMessage());
                                title = null;
                            }

                            messageDetails.title = body;
                            messageDetails.subtitle = title;
                            arrayList.add(messageDetails);
                        }
                        while (cursor.moveToNext());

                    }
                }
                cursor.close();
                callback.deliver(arrayList);
            }
        });

    }

    /**
     * categoryId goes into the SQL unquoted, so it must be a numeric string: "3" gives where
     * CATEGORY_ID = 3. Matching rows come back in random order, decrypted the same way as in
     * getEssayById.
     */
    public void getEssaysByCategory(String categoryId, MainThreadCallback<ArrayList<EssayDetails>> callback) {
        AppUtils.logDebug("getAllCategoryQuotesByType: " + categoryId);
        database.read(new DatabaseCreateListener() {
            @Override
            public void create(SQLiteDatabase db) {

                ArrayList<EssayDetails> arrayList = new ArrayList<>();

                Cursor cursor = db.rawQuery("select * from ESSAY_DETAILS where CATEGORY_ID = " + categoryId + " ORDER BY RANDOM()", null);

                if (cursor != null && cursor.moveToFirst()) {

                    if (cursor.getCount() > 0) {
                        do {
                            int idColumnIndx = cursor.getColumnIndex("ID");
                            int categoryIdColumnIndx = cursor.getColumnIndex("CATEGORY_ID");
                            int descriptionColumnIndx = cursor.getColumnIndex("DESCRIPTION");
                            int titleColumnIndx = cursor.getColumnIndex("TITLE");
                            int readColumnIndx = cursor.getColumnIndex("READ");
                            int favColumnIndx = cursor.getColumnIndex("FAVOURITE");
                            EssayDetails messageDetails = new EssayDetails();
                            messageDetails.index = cursor.getInt(idColumnIndx);
                            messageDetails.pageCount = cursor.getInt(categoryIdColumnIndx);
                            String body = null;
                            String description = cursor.getString(descriptionColumnIndx);
                            String title = cursor.getString(titleColumnIndx);
                            messageDetails.readStatus = cursor.getString(readColumnIndx);
                            messageDetails.favouriteStatus = cursor.getString(favColumnIndx);

                            try {
                                body = AesCipher.decryptAes(AppUtils.encodedKey, description);
                                title = AesCipher.decryptAes(AppUtils.encodedKey, title);

                            } catch (Exception eq) {
                                AppUtils.logDebug("Exception:" + eq.getMessage());
                                title = null;
                            }

                            messageDetails.title = body;
                            messageDetails.subtitle = title;

                            arrayList.add(messageDetails);
                        }
                        while (cursor.moveToNext());

                    }
                }

                cursor.close();
                callback.deliver(arrayList);
            }
        });
    }


    /**
     * Proverbs are read as stored, with no decryption. subtitle gets NAME and title gets MEANING,
     * mirroring how essays put TITLE in subtitle and the text in title. pageCount, readStatus and
     * favouriteStatus are not set.
     */
    public void getAllProverbs(MainThreadCallback<ArrayList<EssayDetails>> callback) {

        AppUtils.logDebug("getAllProverbs++++");

        database.read(new DatabaseCreateListener() {
            @Override
            public void create(SQLiteDatabase db) {
                ArrayList<EssayDetails> arrayList = new ArrayList<>();
                String strSql = "select * from PROVERBS";

                Cursor cursor = db.rawQuery(strSql, null);

                if (cursor != null && cursor.moveToFirst()) {

                    if (cursor.getCount() > 0) {
                        do {

                            int idColumnIndx = cursor.getColumnIndex("ID");
                            int nameColumnIndx = cursor.getColumnIndex("NAME");
                            int meaningIndx = cursor.getColumnIndex("MEANING");

                            EssayDetails messageDetails = new EssayDetails();
                            messageDetails.index = cursor.getInt(idColumnIndx);
                            messageDetails.title = cursor.getString(meaningIndx);
                            messageDetails.subtitle = cursor.getString(nameColumnIndx);

                            arrayList.add(messageDetails);
                        }
                        while (cursor.moveToNext());

                    }
                }

                cursor.close();
                callback.deliver(arrayList);
            }
        });
    }


    /**
     * Delivers the categories of one type as TextEntry items, with position holding CATEGORY_ID
     * and title the decrypted CATEGORY_NAME, or null when decryption fails. The SQL sorts on the
     * stored encrypted names, so the delivered order follows those stored values rather than the
     * readable names.
     */
    public void getCategoryListByType(int typeId, MainThreadCallback<ArrayList<TextEntry>> callback) {

        AppUtils.logDebug("getCategoryListByType :");
        database.read(new DatabaseCreateListener() {
            @Override
            public void create(SQLiteDatabase database) {

                ArrayList<TextEntry> arrayList = new ArrayList<>();
                Cursor cursor = database.rawQuery("select * from ESSAY_TYPE where TYPE_ID = " + typeId + " " + "order by CATEGORY_NAME", null);
                if (cursor != null && cursor.moveToFirst()) {
                    if (cursor.getCount() > 0) {
                        do {
                            int categoryIdColumnIndx = cursor.getColumnIndex("CATEGORY_ID");
                            int categoryNameColumnIndx = cursor.getColumnIndex("CATEGORY_NAME");

                            TextEntry textEntry = new TextEntry();
                            textEntry.position = cursor.getInt(categoryIdColumnIndx);

                            String categoryName = cursor.getString(categoryNameColumnIndx);
                            try {

                                categoryName = AesCipher.decryptAes(AppUtils.encodedKey, categoryName);

                            } catch (Exception eq) {
                                AppUtils.logDebug("Exception:" + eq.getMessage());
                                categoryName = null;
                            }

                            textEntry.title = categoryName;

                            arrayList.add(textEntry);
                        }
                        while (cursor.moveToNext());
                    }
                }
                cursor.close();
                callback.deliver(arrayList);
            }
        });
    }


    /**
     * Delivers essays whose FAVOURITE column equals 1, decrypted row by row as in getEssayById.
     */
    public void getFavouriteEssays(MainThreadCallback<ArrayList<EssayDetails>> callback) {

        AppUtils.logDebug(" getFavouriteQuotesList");

        database.read(new DatabaseCreateListener() {
            @Override
            public void create(SQLiteDatabase database) {
                ArrayList<EssayDetails> arrayList = new ArrayList<>();
                String strSql = "select * from ESSAY_DETAILS where FAVOURITE = 1";

                Cursor cursor = database.rawQuery(strSql, null);

                if (cursor != null && cursor.moveToFirst()) {

                    if (cursor.getCount() > 0) {
                        do {
                            int idColumnIndx = cursor.getColumnIndex("ID");
                            int categoryIdColumnIndx = cursor.getColumnIndex("CATEGORY_ID");
                            int descriptionColumnIndx = cursor.getColumnIndex("DESCRIPTION");
                            int titleColumnIndx = cursor.getColumnIndex("TITLE");
                            int readColumnIndx = cursor.getColumnIndex("READ");
                            int favColumnIndx = cursor.getColumnIndex("FAVOURITE");
                            EssayDetails messageDetails = new EssayDetails();
                            messageDetails.index = cursor.getInt(idColumnIndx);
                            messageDetails.pageCount = cursor.getInt(categoryIdColumnIndx);
                            String body = null;
                            String description = cursor.getString(descriptionColumnIndx);
                            String title = cursor.getString(titleColumnIndx);
                            messageDetails.readStatus = cursor.getString(readColumnIndx);
                            messageDetails.favouriteStatus = cursor.getString(favColumnIndx);

                            try {
                                body = AesCipher.decryptAes(AppUtils.encodedKey, description);
                                title = AesCipher.decryptAes(AppUtils.encodedKey, title);

                            } catch (Exception eq) {
                                AppUtils.logDebug("Exception:" + eq.getMessage());
                                title = null;
                            }

                            messageDetails.title = body;
                            messageDetails.subtitle = title;

                            // Rows whose body fails to decrypt are dropped here, unlike in
                            // getEssayById, so every delivered favourite has text. A row whose
                            // title alone fails is kept with a null subtitle.
                            if (body != null) {
                                arrayList.add(messageDetails);
                            }
                        }
                        while (cursor.moveToNext());

                    }
                }
                cursor.close();
                callback.deliver(arrayList);
            }
        });
    }

    /**
     * LIMIT 1 makes the delivered list hold at most one essay. In SQL, READ != 1 is not true when
     * READ is NULL, so only rows with a non-null READ other than 1 qualify. If none qualify, or
     * the chosen row's body fails to decrypt, an empty list is delivered.
     */
    public void getRandomUnreadEssay(MainThreadCallback<ArrayList<EssayDetails>> callback) {

        AppUtils.logDebug("getRandomMessage++++ ");
        database.read(new DatabaseCreateListener() {
            @Override
            public void create(SQLiteDatabase database) {
                ArrayList<EssayDetails> arrayList = new ArrayList<>();
                String strSql = "select * from ESSAY_DETAILS where READ != 1 order by RANDOM() LIMIT 1";

                Cursor cursor = database.rawQuery(strSql, null);

                if (cursor != null && cursor.moveToFirst()) {

                    if (cursor.getCount() > 0) {
                        do {
                            int idColumnIndx = cursor.getColumnIndex("ID");
                            int categoryIdColumnIndx = cursor.getColumnIndex("CATEGORY_ID");
                            int descriptionColumnIndx = cursor.getColumnIndex("DESCRIPTION");
                            int readColumnIndx = cursor.getColumnIndex("READ");
                            int titleColumnIndx = cursor.getColumnIndex("TITLE");
                            int favColumnIndx = cursor.getColumnIndex("FAVOURITE");
                            EssayDetails messageDetails = new EssayDetails();
                            messageDetails.index = cursor.getInt(idColumnIndx);
                            messageDetails.pageCount = cursor.getInt(categoryIdColumnIndx);
                            String body = null;
                            String description = cursor.getString(descriptionColumnIndx);
                            String title = cursor.getString(titleColumnIndx);
                            messageDetails.readStatus = cursor.getString(readColumnIndx);
                            messageDetails.favouriteStatus = cursor.getString(favColumnIndx);

                            try {
                                body = AesCipher.decryptAes(AppUtils.encodedKey, description);
                                title = AesCipher.decryptAes(AppUtils.encodedKey, title);

                            } catch (Exception eq) {
                                AppUtils.logDebug("Exception:" + eq.getMessage());
                                title = null;
                            }

                            messageDetails.title = body;
                            messageDetails.subtitle = title;

                            if (body != null) {
                                arrayList.add(messageDetails);
                            }
                        }
                        while (cursor.moveToNext());

                    }
                }
                cursor.close();
                callback.deliver(arrayList);
            }
        });
    }


    ///Insert Section
    public void insertProverbs(final JSONArray list, MainThreadCallback<Long> callback) {

        // All proverbs go in through one transaction. Each object must have the string keys
        // "Proverb" and "Meaning", and a missing key throws. In that case setTransactionSuccessful
        // is never reached, endTransaction rolls back every row from this call, and -1 is
        // delivered. On success the count is the number of objects processed: an array of 12
        // objects delivers 12.
        database.write(new DatabaseCreateListener() {
            @Override
            public void create(SQLiteDatabase database) {

                database.beginTransaction();
                long k = 0;
                try {

                    for (int i = 0, size = list.length(); i < size; i++) {
                        JSONObject object = list.getJSONObject(i);

                        String name = object.getString("Proverb");
                        String desc = object.getString("Meaning");

                        ContentValues insertValues = new ContentValues();
                        insertValues.putNull("ID");
                        insertValues.put("NAME", name);
                        insertValues.put("MEANING", desc);
                        insertValues.put("FAVOURITE", "0");

                        database.insert("PROVERBS", null, insertValues);
                        k++;

                    }

                    database.setTransactionSuccessful();
                    // deliver runs before endTransaction in the finally block, so the count is
                    // handed over before the commit is made.
                    callback.deliver(k);
                    AppUtils.logDebug("Total records inserted: " + k);

                } catch (Exception e) {
                    k = -1;
                    AppUtils.logDebug("insertMainTypeData ID: " + "");
                    AppUtils.logDebug("insertMainTypeData Exception++++++++" + e);
                    AppUtils.logError(e);
                    callback.deliver(k);
                } finally {

                    database.endTransaction();

                }
            }
        });
    }


    /**
     * Inserts downloaded essays one at a time with no enclosing transaction, so rows already
     * inserted stay even if later ones fail. New rows start unread, not favourite, and with an
     * empty LANG. Only rows whose insert returned a positive row ID are counted: 10 items of which
     * 2 inserts fail deliver 8.
     */
    public void insertRemoteEssays(final ArrayList<EssayDetails> list, MainThreadCallback<Long> callback) {

        try {

            AppUtils.logDebug("insertRemoteTypeDetails++++ ");

            database.write(new DatabaseCreateListener() {
                @Override
                public void create(SQLiteDatabase database) {

                    long recordCount = 0;

                    for (int i = 0, size = list.size(); i < size; i++) {

                        EssayDetails details = list.get(i);

                        // Essay text is stored encrypted
                        String desc = null;
                        String title = null;
                        // If encrypting the body throws, desc stays null and the item is skipped
                        // below. If only the subtitle fails, the row is inserted with a null
                        // TITLE.
                        try {

                            desc = AesCipher.encryptAes(AppUtils.encodedKey, details.title);
                            title = AesCipher.encryptAes(AppUtils.encodedKey, details.subtitle);
                        } catch (Exception e) {
                            AppUtils.logError(e);
                        }

                        if (desc != null) {

                            ContentValues insertValues = new ContentValues();
                            insertValues.putNull("ID");
                            // This replaces the null put just above, so the stored ID is
                            // details.index.
                            insertValues.put("ID", details.index);
                            insertValues.put("CATEGORY_ID", details.pageCount);
                            insertValues.put("TITLE", title);
                            insertValues.put("DESCRIPTION", desc);
                            insertValues.put("FAVOURITE", "0");
                            insertValues.put("READ", "0");
                            insertValues.put("LANG", "");

                            // insert returns the new row ID, or -1 when the insert fails without
                            // throwing, which is why only k > 0 is counted.
                            long k = database.insert("ESSAY_DETAILS", null, insertValues);

                            AppUtils.logDebug("insertRemoteTypeDetails k:" + k);
                            if (k > 0) {
                                recordCount++;
                            }

                        }
                    }
                    callback.deliver(recordCount);
                }

            });
        } catch (Exception e1) {
            // Catches only failures raised while queuing the work, or raised inside it when this
            // is called from the database thread, where the listener runs inline.
            AppUtils.logError(e1);
        }
    }


    ///Update Section
    public void updateEssayField(String id, String column, String val) {

        AppUtils.logDebug("updateQuoteDetailById id:" + id + ";column:" + column);
        // column and val are spliced into the SQL as written, so val must be an SQL literal:
        // updateEssayField("7", "FAVOURITE", "1") runs update ESSAY_DETAILS set FAVOURITE = 1
        // where ID= 7. No callback is given, so callers are not told when the write finishes.
        database.write(new DatabaseCreateListener() {
            @Override
            public void create(SQLiteDatabase database) {
                Cursor cursor = database.rawQuery("update ESSAY_DETAILS  set " + column + " = " + val
                                + " where ID= " + id
                        , null);
                // rawQuery only compiles the statement, and moveToFirst steps it, which is when
                // the update happens. An UPDATE returns no rows, so moveToFirst is false here.
                if (cursor != null && cursor.moveToFirst()) {

                    AppUtils.logDebug("updateQuoteDetailById " + id + " ; success:" + cursor.getCount());

                }
                cursor.close();
            }
        });
    }


    /**
     * Overwrites the stored text of existing essays matched by ID, with no transaction. Null items
     * are skipped, and nothing is inserted for an ID that is not in the table. The delivered count
     * is the number of items whose update changed at least one row.
     */
    public void updateRemoteEssays(ArrayList<EssayDetails> list, MainThreadCallback<Long> callback) {

        try {

            AppUtils.logDebug("updateRemoteQuoteDetailById size: " + list.size());

            database.write(new DatabaseCreateListener() {
                @Override
                public void create(SQLiteDatabase database) {

                    int recordCount = 0;

                    for (int i = 0, size = list.size(); i < size; i++) {

                        EssayDetails details = list.get(i);
                        if (details != null) {

                            AppUtils.logDebug("id:" + details.index + " : " + details.title);

                            String desc = null, title = null;
                            try {

                                // details.title holds the essay body, which goes to DESCRIPTION,
                                // while subtitle goes to TITLE.
                                desc = AesCipher.encryptAes(AppUtils.encodedKey, details.title);

                                // A null subtitle throws here, so desc stays set but title stays
                                // null, and only the body is updated below.
                                if (!details.subtitle.isEmpty()) {
                                    title = AesCipher.encryptAes(AppUtils.encodedKey, details.subtitle);
                                }

                            } catch (Exception e) {
                                AppUtils.logError(e);
                            }

                            // In this branch DESCRIPTION is always rewritten, but TITLE only when
                            // a non-empty subtitle was encrypted, so an empty subtitle keeps the
                            // stored title.
                            if (desc != null) {
                                ContentValues insertValues = new ContentValues();
                                insertValues.put("DESCRIPTION", desc);
                                if (title != null) {
                                    insertValues.put("TITLE", title);
                                }

                                // The index goes straight into the where clause, so index 42 gives
                                // ID=42. update returns the number of affected rows, which is 0
                                // when no row has that ID.
                                long k = database.update("ESSAY_DETAILS", insertValues, "ID=" + details.index, null);
                                AppUtils.logDebug("updateRemoteQuoteDetailById k:" + k);
                                if (k > 0) {
                                    recordCount++;
                                }
                            }
                        }

                    }
                    // The int count is widened to long to match the callback's type.
                    callback.deliver((long) recordCount);
                }
            });
        } catch (Exception e1) {
            AppUtils.logError(e1);
        }
    }


}
