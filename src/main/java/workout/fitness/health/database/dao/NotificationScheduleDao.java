/*
 * Stores notification schedule entries, each with an id, hour, minute, enabled flag and a days
 * string, in one table. Insert, delete and update each run in their own transaction that commits
 * only if no exception escapes. observePrograms gives back a Flowable that reads all rows again
 * whenever the table changes, turning the stored 1/0 enabled column back into a boolean.
 */
package workout.fitness.health.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.RxRoom;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import workout.fitness.health.database.entities.ProgramEntity;

public class NotificationScheduleDao implements ProgramDao {
    private final android.arch.persistence.room.RoomDatabase database;

    /**
     * REPLACE insert: an id of 0 becomes NULL through nullif, and an existing id overwrites its
     * row.
     */
    private final android.arch.persistence.room.EntityInsertionAdapter<ProgramEntity> insertionAdapter;

    /**
     * Deletes the row whose id equals the entity's id; the other fields are not compared.
     */
    private final android.arch.persistence.room.EntityDeletionOrUpdateAdapter<ProgramEntity> deletionAdapter;

    /**
     * Rewrites every column of the row that matches the entity's id, and throws on a constraint
     * clash because of ABORT.
     */
    private final android.arch.persistence.room.EntityDeletionOrUpdateAdapter<ProgramEntity> updateAdapter;

    public NotificationScheduleDao(android.arch.persistence.room.RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new android.arch.persistence.room.EntityInsertionAdapter<ProgramEntity>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `SqlNotificationSchedule`(`id`,`hours`,`minutes`,`enabled`,`daysString`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ProgramEntity value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getHour());
                stmt.bindLong(3, value.getMinute());
                final int _tmp;
                // The active flag is stored as 1 or 0; observePrograms reads it back as true for
                // any nonzero value.
                _tmp = value.getActive() ? 1 : 0;
                stmt.bindLong(4, _tmp);
                // A null days string is bound as SQL NULL rather than passed to bindString.
                if (value.getDaysText() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getDaysText());
                }
            }
        };
        this.deletionAdapter = new android.arch.persistence.room.EntityDeletionOrUpdateAdapter<ProgramEntity>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `SqlNotificationSchedule` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ProgramEntity value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.updateAdapter = new android.arch.persistence.room.EntityDeletionOrUpdateAdapter<ProgramEntity>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `SqlNotificationSchedule` SET `id` = ?,`hours` = ?,`minutes` = ?,`enabled` = ?,`daysString` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ProgramEntity value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getHour());
                stmt.bindLong(3, value.getMinute());
                final int _tmp;
                _tmp = value.getActive() ? 1 : 0;
                stmt.bindLong(4, _tmp);
                if (value.getDaysText() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getDaysText());
                }
                // The sixth argument is the WHERE id, taken from the same getter as the SET id, so
                // the row keeps its key.
                stmt.bindLong(6, value.getId());
            }
        };
    }

    @Override
    public void insertProgram(ProgramEntity programEntity) {
        this.database.beginTransaction();
        try {
            // The row id from the insert is discarded; callers get no key back.
            insertionAdapter.insert(programEntity);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteProgram(ProgramEntity item) {
        this.database.beginTransaction();
        try {
            // The affected-row count is dropped, so deleting an entity whose id is not stored
            // gives no sign to the caller.
            deletionAdapter.handle(item);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void updateProgram(ProgramEntity item) {
        this.database.beginTransaction();
        try {
            // As with delete, an update that matches no row finishes without error or count.
            updateAdapter.handle(item);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public io.reactivex.Flowable<List<ProgramEntity>> observePrograms() {
        // One query serves this Flowable for its lifetime and is released in finalize.
        final android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire("SELECT * FROM SqlNotificationSchedule", 0);
        // Only this table is watched, so a write through any of the three methods above re-runs
        // the query.
        return RxRoom.createFlowable(this.database, new String[]{"SqlNotificationSchedule"}, new Callable<List<ProgramEntity>>() {
            @Override
            public List<ProgramEntity> call() throws Exception {
                final Cursor cursor = database.query(_statement);
                try {
                    final int columnId = cursor.getColumnIndexOrThrow("id");
                    final int columnHour = cursor.getColumnIndexOrThrow("hours");
                    final int columnMinute = cursor.getColumnIndexOrThrow("minutes");
                    final int columnEnabled = cursor.getColumnIndexOrThrow("enabled");
                    final int columnDaysString = cursor.getColumnIndexOrThrow("daysString");
                    final List<ProgramEntity> items = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final ProgramEntity item;
                        item = new ProgramEntity();
                        item.setId(cursor.getLong(columnId));
                        item.setHour(cursor.getInt(columnHour));
                        item.setMinute(cursor.getInt(columnMinute));
                        final boolean _tmp;
                        // Any nonzero value counts as enabled, so 1 or 2 gives true and only 0
                        // gives false.
                        _tmp = cursor.getInt(columnEnabled) != 0;
                        item.setActive(_tmp);
                        item.setDaysText(cursor.getString(columnDaysString));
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
