/*
 * Records body-weight entries keyed by calendar day (year, month, day in month) in one table and
 * streams them back in date order. Each insert runs in its own transaction and returns the row id.
 * observeWeights re-reads the whole table through a Flowable whenever it changes.
 */
package workout.fitness.health.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.RxRoom;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import workout.fitness.health.database.entities.WeightEntry;

public class WeightHistoryDao implements WeightDao {
    private final android.arch.persistence.room.RoomDatabase database;

    private final android.arch.persistence.room.EntityInsertionAdapter<WeightEntry> insertionAdapter;

    public WeightHistoryDao(android.arch.persistence.room.RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new android.arch.persistence.room.EntityInsertionAdapter<WeightEntry>(database) {
            @Override
            public String createQuery() {
                // REPLACE means a new entry that clashes with an existing row on a unique
                // constraint replaces that row instead of failing.
                return "INSERT OR REPLACE INTO `SqlWeightHistory`(`year`,`month`,`dayInMonth`,`weight`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, WeightEntry value) {
                stmt.bindLong(1, value.getYear());
                stmt.bindLong(2, value.getMonth());
                stmt.bindLong(3, value.getDayOfMonth());
                // The weight is bound as a double, so decimals are kept.
                stmt.bindDouble(4, value.getWeight());
            }
        };
    }

    @Override
    public long insertWeight(WeightEntry weightEntry) {
        this.database.beginTransaction();
        try {
            // Returns the row id of the stored entry; on failure endTransaction rolls back because
            // setTransactionSuccessful was skipped.
            long result = insertionAdapter.insertAndReturnId(weightEntry);
            this.database.setTransactionSuccessful();
            return result;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public io.reactivex.Flowable<List<WeightEntry>> observeWeights() {
        // Sorting by year, then month, then day puts entries in calendar order, e.g. a 2-1-5 entry
        // comes before 2-1-12.
        final android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire("SELECT * FROM SqlWeightHistory ORDER BY year asc, month asc, dayInMonth asc", 0);
        // Watches only the weight table, so each insertWeight pushes a freshly sorted list.
        return RxRoom.createFlowable(this.database, new String[]{"SqlWeightHistory"}, new Callable() {
            @Override
            public Object call() throws Exception {
                return queryWeights();
            }

            public List<WeightEntry> queryWeights() throws Exception {
                Cursor cursor = database.query(_statement);
                try {
                    final int columnYear = cursor.getColumnIndexOrThrow("year");
                    final int columnMonth = cursor.getColumnIndexOrThrow("month");
                    final int columnDay = cursor.getColumnIndexOrThrow("dayInMonth");
                    final int columnWeight = cursor.getColumnIndexOrThrow("weight");

                    final List<WeightEntry> items = new ArrayList<WeightEntry>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final WeightEntry item;
                        item = new WeightEntry();
                        item.setYear(cursor.getInt(columnYear));
                        item.setMonth(cursor.getInt(columnMonth));
                        item.setDayOfMonth(cursor.getInt(columnDay));
                        item.setWeight(cursor.getDouble(columnWeight));
                        items.add(item);
                    }
                    return items;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Gives the shared query back to Room's pool when the callable is garbage
                // collected.
                _statement.release();
            }
        });
    }
}
