package workout.fitness.health.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.RxRoom;
import android.database.Cursor;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import workout.fitness.health.database.entities.DoneProgramDay;
import workout.fitness.health.database.entities.WorkoutRecord;

/**
 * DAO for the workout history (SqlWorkout) and the done program days (SqlDoneProgramDay).
 */
public class WorkoutDaoImpl extends DoneProgramDayDao {
    private final android.arch.persistence.room.RoomDatabase database;

    private final android.arch.persistence.room.EntityInsertionAdapter<WorkoutRecord> workoutRecordInsertionAdapter;

    private final android.arch.persistence.room.EntityInsertionAdapter<DoneProgramDay> doneProgramDayInsertionAdapter;

    public WorkoutDaoImpl(android.arch.persistence.room.RoomDatabase database) {
        this.database = database;
        this.workoutRecordInsertionAdapter = new android.arch.persistence.room.EntityInsertionAdapter<WorkoutRecord>(database) {
            @Override
            public String createQuery() {
                // An id of 0 becomes NULL so SQLite assigns a new rowid.
                return "INSERT OR REPLACE INTO `SqlWorkout`(`id`,`name`,`bodyGroup`,`program`,`isCompleted`,`duration`,`calories`,`exercisesAmount`,`date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, WorkoutRecord value) {
                stmt.bindLong(1, value.getId());
                stmt.bindString(2, value.getWorkoutName());
                stmt.bindString(3, value.getBodyGroup());
                stmt.bindString(4, value.getProgramName());
                stmt.bindLong(5, value.getCompleted() ? 1 : 0);
                stmt.bindLong(6, value.getTotalDuration());
                stmt.bindDouble(7, value.getTotalCalories());
                stmt.bindLong(8, value.getExerciseCount());
                stmt.bindLong(9, value.getTimestamp());
            }
        };
        this.doneProgramDayInsertionAdapter = new android.arch.persistence.room.EntityInsertionAdapter<DoneProgramDay>(database) {
            @Override
            public String createQuery() {
                // Marking a day done again replaces the row instead of failing.
                return "INSERT OR REPLACE INTO `SqlDoneProgramDay`(`programName`,`workoutName`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DoneProgramDay value) {
                stmt.bindString(1, value.getProgramName());
                stmt.bindString(2, value.getWorkoutName());
            }
        };
    }

    @Override
    public long insertWorkoutRecord(WorkoutRecord workoutRecord) {
        this.database.beginTransaction();
        try {
            long id = workoutRecordInsertionAdapter.insertAndReturnId(workoutRecord);
            this.database.setTransactionSuccessful();
            return id;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public long insertDoneProgramDay(DoneProgramDay doneProgramDay) {
        this.database.beginTransaction();
        try {
            long id = doneProgramDayInsertionAdapter.insertAndReturnId(doneProgramDay);
            this.database.setTransactionSuccessful();
            return id;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public io.reactivex.Flowable<List<WorkoutRecord>> observeWorkoutRecords() {
        // Ascending dates, as the weekly grouping expects.
        final android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire("SELECT * FROM SqlWorkout ORDER BY date ASC", 0);
        return RxRoom.createFlowable(this.database, new String[]{"SqlWorkout"}, new Callable<List<WorkoutRecord>>() {
            @Override
            public List<WorkoutRecord> call() throws Exception {
                final Cursor cursor = database.query(_statement);
                try {
                    final int columnId = cursor.getColumnIndexOrThrow("id");
                    final int columnName = cursor.getColumnIndexOrThrow("name");
                    final int columnBodyGroup = cursor.getColumnIndexOrThrow("bodyGroup");
                    final int columnProgram = cursor.getColumnIndexOrThrow("program");
                    final int columnCompleted = cursor.getColumnIndexOrThrow("isCompleted");
                    final int columnDuration = cursor.getColumnIndexOrThrow("duration");
                    final int columnCalories = cursor.getColumnIndexOrThrow("calories");
                    final int columnExercises = cursor.getColumnIndexOrThrow("exercisesAmount");
                    final int columnDate = cursor.getColumnIndexOrThrow("date");
                    final List<WorkoutRecord> items = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final WorkoutRecord item = new WorkoutRecord();
                        item.setId(cursor.getLong(columnId));
                        item.setWorkoutName(cursor.getString(columnName));
                        item.setBodyGroup(cursor.getString(columnBodyGroup));
                        item.setProgramName(cursor.getString(columnProgram));
                        item.setCompleted(cursor.getInt(columnCompleted) != 0);
                        item.setTotalDuration(cursor.getLong(columnDuration));
                        item.setTotalCalories(cursor.getDouble(columnCalories));
                        item.setExerciseCount(cursor.getInt(columnExercises));
                        item.setTimestamp(cursor.getLong(columnDate));
                        items.add(item);
                    }
                    return items;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public io.reactivex.Flowable<List<WorkoutCount>> observeWorkoutCounts() {
        final android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire("SELECT programName AS name, COUNT(*) AS count FROM SqlDoneProgramDay GROUP BY programName", 0);
        return RxRoom.createFlowable(this.database, new String[]{"SqlDoneProgramDay"}, new Callable<List<WorkoutCount>>() {
            @Override
            public List<WorkoutCount> call() throws Exception {
                final Cursor cursor = database.query(_statement);
                try {
                    final int columnName = cursor.getColumnIndexOrThrow("name");
                    final int columnCount = cursor.getColumnIndexOrThrow("count");
                    final List<WorkoutCount> items = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final WorkoutCount item = new WorkoutCount();
                        item.setName(cursor.getString(columnName));
                        item.setCount(cursor.getInt(columnCount));
                        items.add(item);
                    }
                    return items;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Single<List<DoneProgramDay>> findDoneProgramDays(String name) {
        final android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire("SELECT * FROM SqlDoneProgramDay WHERE programName = ?", 1);
        _statement.bindString(1, name);
        return Single.fromCallable(new Callable<List<DoneProgramDay>>() {
            @Override
            public List<DoneProgramDay> call() throws Exception {
                final Cursor cursor = database.query(_statement);
                try {
                    final int columnProgramName = cursor.getColumnIndexOrThrow("programName");
                    final int columnWorkoutName = cursor.getColumnIndexOrThrow("workoutName");
                    final List<DoneProgramDay> items = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        items.add(new DoneProgramDay(cursor.getString(columnProgramName), cursor.getString(columnWorkoutName)));
                    }
                    return items;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }
}
