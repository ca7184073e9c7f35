/*
 * Stores workouts and their ordered exercises in two tables, running every write in a transaction
 * that commits only if no exception escapes. Reads come in two steps: workout rows are read first
 * and each workout id gets an empty exercise list in a shared map, then loadExercises fills those
 * lists in place with one IN query per batch of ids. observeAllWorkouts re-runs the whole read
 * whenever either table changes, while findWorkoutByName reads once per subscription and fails
 * when nothing matches. updateWorkoutWithExercises wraps the superclass logic in this class's
 * transaction handling.
 */
package workout.fitness.health.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.RxRoom;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.v4.util.ArrayMap;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import workout.fitness.health.database.entities.Workout;
import workout.fitness.health.database.entities.WorkoutExercise;

@SuppressWarnings("unchecked")
public class MyWorkoutDao extends WorkoutDao {
    /**
     * Room database that supplies the transactions and runs every query in this class.
     */
    private final android.arch.persistence.room.RoomDatabase database;

    /**
     * Insert that replaces any existing workout row with the same id instead of failing.
     */
    private final android.arch.persistence.room.EntityInsertionAdapter<Workout> workoutReplaceAdapter;

    /**
     * Exercise insert with REPLACE, so an exercise whose id already exists overwrites that row.
     */
    private final android.arch.persistence.room.EntityInsertionAdapter<WorkoutExercise> exerciseInsertionAdapter;

    /**
     * Workout insert with FAIL, so an id that clashes with an existing row throws instead of
     * overwriting it.
     */
    private final android.arch.persistence.room.EntityInsertionAdapter<Workout> workoutInsertionAdapter;

    /**
     * Deletes by id only; the workout's name plays no part in matching.
     */
    private final android.arch.persistence.room.EntityDeletionOrUpdateAdapter<Workout> workoutDeletionAdapter;

    /**
     * Rewrites id and name of the row whose id equals the workout's id.
     */
    private final android.arch.persistence.room.EntityDeletionOrUpdateAdapter<Workout> workoutUpdateAdapter;

    /**
     * One reusable DELETE statement, handed out by acquire and given back by release on each call.
     */
    private final SharedSQLiteStatement deleteExercisesStatement;

    public MyWorkoutDao(android.arch.persistence.room.RoomDatabase database) {
        this.database = database;
        this.workoutReplaceAdapter = new android.arch.persistence.room.EntityInsertionAdapter<Workout>(database) {
            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL for the insert, so a new Workout with id 0
                // carries no key, while id 5 is written as 5 and replaces row 5.
                return "INSERT OR REPLACE INTO `SqlMyWorkout`(`id`,`name`) VALUES (nullif(?, 0),?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Workout value) {
                stmt.bindLong(1, value.getId());
                // A null name is bound as SQL NULL through bindNull instead of going to
                // bindString.
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
            }
        };
        this.exerciseInsertionAdapter = new android.arch.persistence.room.EntityInsertionAdapter<WorkoutExercise>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `SqlMyWorkoutExercise`(`id`,`myWorkoutId`,`orderNumber`,`name`,`repetitions`,`time`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, WorkoutExercise value) {
                // Bind positions 1 to 6 follow the column list in the query, and an exercise id of
                // 0 becomes NULL through nullif.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getWorkoutId());
                stmt.bindLong(3, value.getOrderNumber());
                if (value.getExerciseName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getExerciseName());
                }
                stmt.bindLong(5, value.getRepetitions());
                stmt.bindLong(6, value.getTime());
            }
        };
        this.workoutInsertionAdapter = new android.arch.persistence.room.EntityInsertionAdapter<Workout>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR FAIL INTO `SqlMyWorkout`(`id`,`name`) VALUES (nullif(?, 0),?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Workout value) {
                stmt.bindLong(1, value.getId());
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
            }
        };
        this.workoutDeletionAdapter = new android.arch.persistence.room.EntityDeletionOrUpdateAdapter<Workout>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `SqlMyWorkout` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Workout value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.workoutUpdateAdapter = new android.arch.persistence.room.EntityDeletionOrUpdateAdapter<Workout>(database) {
            @Override
            public String createQuery() {
                // ABORT makes a constraint clash throw and undo this statement.
                return "UPDATE OR ABORT `SqlMyWorkout` SET `id` = ?,`name` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Workout value) {
                stmt.bindLong(1, value.getId());
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                // The WHERE id is bound from the same getter as the SET id, so the row keeps its
                // key and only the name changes.
                stmt.bindLong(3, value.getId());
            }
        };
        this.deleteExercisesStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Removes every exercise row that points at one workout id.
                return "DELETE from SqlMyWorkoutExercise WHERE myWorkoutId = (?)";
            }
        };
    }

    @Override
    public List<Long> insertExercises(List<WorkoutExercise> exercises) {
        this.database.beginTransaction();
        try {
            // Ids come back in the same order as the input list; because of the transaction, a
            // failure on any element leaves none of them stored.
            List<Long> ids = exerciseInsertionAdapter.insertAndReturnIdsList(exercises);
            this.database.setTransactionSuccessful();
            return ids;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public long insertWorkout(Workout workout) {
        this.database.beginTransaction();
        try {
            // Returns the new row id; with FAIL a clash throws, setTransactionSuccessful is
            // skipped and endTransaction rolls back.
            long id = workoutInsertionAdapter.insertAndReturnId(workout);
            this.database.setTransactionSuccessful();
            return id;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int deleteWorkout(Workout item) {
        int total = 0;
        this.database.beginTransaction();
        try {
            // handle returns the number of rows removed, 0 when no workout has that id and 1 when
            // one does.
            int count = workoutDeletionAdapter.handle(item);
            total += count;
            this.database.setTransactionSuccessful();
            return total;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int updateWorkout(Workout item) {
        int total = 0;
        this.database.beginTransaction();
        try {
            // The count is 0 when no row has the workout's id, so a caller can tell a missing row
            // from a real update.
            int count = workoutUpdateAdapter.handle(item);
            total += count;
            this.database.setTransactionSuccessful();
            return total;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int updateWorkoutWithExercises(Workout workout, List<WorkoutExercise> exercises) {
        int total = 0;
        this.database.beginTransaction();
        try {
            // All statements the superclass runs share this transaction and commit or roll back
            // together.
            int count = super.updateWorkoutWithExercises(workout, exercises);
            total += count;
            this.database.setTransactionSuccessful();
            return total;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int deleteExercisesByWorkoutId(long workoutId) {
        // The statement is taken before the transaction starts and given back in the finally after
        // it ends, so it is returned even when the delete throws.
        SupportSQLiteStatement stmt = deleteExercisesStatement.acquire();
        this.database.beginTransaction();
        try {
            stmt.bindLong(1, workoutId);
            // Returns how many exercise rows were deleted; a workout with no exercises gives 0.
            int result = stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return result;
        } finally {
            this.database.endTransaction();
            deleteExercisesStatement.release(stmt);
        }
    }

    @Override
    public io.reactivex.Flowable<List<WorkoutWithExercises>> observeAllWorkouts() {
        // One query object serves this Flowable for its whole life and is re-run on every table
        // change; finalize below gives it back.
        final android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire("SELECT * from SqlMyWorkout", 0);
        // Both tables are listed, so a change to exercises alone also pushes a fresh list of
        // workouts.
        return RxRoom.createFlowable(this.database, new String[]{"SqlMyWorkoutExercise", "SqlMyWorkout"}, new Callable() {
            @Override
            public Object call() throws Exception {
                return queryWorkouts();
            }

            public List<WorkoutWithExercises> queryWorkouts() throws Exception {
                // The transaction keeps the workout read and the exercise loads on the same
                // database state.
                MyWorkoutDao.this.database.beginTransaction();
                try {
                    Cursor cursor = MyWorkoutDao.this.database.query(_statement);
                    try {
                        // Maps each workout id to the list held by its item; loadExercises later
                        // adds into these same list objects, so the items see the exercises
                        // without being touched again.
                        ArrayMap<Long, ArrayList<WorkoutExercise>> exercisesMap = new ArrayMap<>();
                        final int columnWorkoutId = cursor.getColumnIndexOrThrow("id");
                        final int columnWorkoutName = cursor.getColumnIndexOrThrow("name");
                        List<WorkoutWithExercises> list = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            Workout workout;
                            // A workout is null only when both id and name are NULL; any other row
                            // builds a Workout.
                            if (cursor.isNull(columnWorkoutId) && cursor.isNull(columnWorkoutName)) {
                                workout = null;
                            } else {
                                workout = new Workout();
                                workout.setId(cursor.getLong(columnWorkoutId));
                                workout.setName(cursor.getString(columnWorkoutName));
                            }
                            final Long keyExercises;
                            if (cursor.isNull(columnWorkoutId)) {
                                keyExercises = null;
                            } else {
                                keyExercises = cursor.getLong(columnWorkoutId);
                            }
                            WorkoutWithExercises item;
                            item = new WorkoutWithExercises();
                            // A row with a NULL id gets no exercise list, so its item's exercises
                            // stay unset.
                            if (keyExercises != null) {
                                // Rows with the same id share one list, so both items end up with
                                // the same exercises.
                                ArrayList<WorkoutExercise> exercises = exercisesMap.get(keyExercises);
                                if (exercises == null) {
                                    exercises = new ArrayList<>();
                                    exercisesMap.put(keyExercises, exercises);
                                }
                                item.setExercises(exercises);
                            }
                            item.setWorkout(workout);
                            list.add(item);
                        }
                        // Exercises are loaded only after every workout row has been read, so one
                        // query covers all ids.
                        MyWorkoutDao.this.loadExercises(exercisesMap);
                        MyWorkoutDao.this.database.setTransactionSuccessful();
                        return list;
                    } finally {
                        cursor.close();
                    }
                } finally {
                    MyWorkoutDao.this.database.endTransaction();
                }
            }

            @Override
            protected void finalize() {
                // Gives the shared query back to Room's pool once the callable is garbage
                // collected.
                _statement.release();
            }
        });
    }

    @Override
    public Single<WorkoutWithExercises> findWorkoutByName(String name) {
        final android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire("SELECT * FROM SqlMyWorkout WHERE name = ?", 1);
        if (name == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, name);
        }
        // The name is bound right away, but the query only runs when the Single is subscribed, and
        // again on each new subscription.
        return Single.fromCallable(new Callable() {
            @Override
            public Object call() throws Exception {
                return queryWorkout();
            }

            public WorkoutWithExercises queryWorkout() throws Exception {
                Cursor cursor = MyWorkoutDao.this.database.query(_statement);
                try {
                    ArrayMap<Long, ArrayList<WorkoutExercise>> exercisesMap = new ArrayMap<>();
                    final int columnWorkoutId = cursor.getColumnIndexOrThrow("id");
                    final int columnWorkoutName = cursor.getColumnIndexOrThrow("name");
                    final WorkoutWithExercises item;
                    // Only the first matching row is used; any further rows with the same name are
                    // ignored.
                    if (cursor.moveToFirst()) {
                        Workout workout;
                        if (cursor.isNull(columnWorkoutId) && cursor.isNull(columnWorkoutName)) {
                            workout = null;
                        } else {
                            workout = new Workout();
                            workout.setId(cursor.getLong(columnWorkoutId));
                            workout.setName(cursor.getString(columnWorkoutName));
                        }
                        final Long keyExercises;
                        if (cursor.isNull(columnWorkoutId)) {
                            keyExercises = null;
                        } else {
                            keyExercises = cursor.getLong(columnWorkoutId);
                        }
                        item = new WorkoutWithExercises();
                        if (keyExercises != null) {
                            ArrayList<WorkoutExercise> value = exercisesMap.get(keyExercises);
                            if (value == null) {
                                value = new ArrayList<>();
                                exercisesMap.put(keyExercises, value);
                            }
                            item.setExercises(value);
                        }
                        item.setWorkout(workout);
                    } else {
                        item = null;
                    }
                    // With no match the map is empty and loadExercises returns at once.
                    MyWorkoutDao.this.loadExercises(exercisesMap);
                    if (item == null) {
                        // No row with that name makes the Single end with this error instead of a
                        // value.
                        throw new android.arch.persistence.room.EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
                    }
                    return item;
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

    /**
     * Fills each list in _map with the exercises whose myWorkoutId equals its key, adding to the
     * lists in place and returning nothing; an empty map queries nothing.
     */
    private void loadExercises(ArrayMap<Long, ArrayList<WorkoutExercise>> _map) {
        Set<Long> set = _map.keySet();
        if (set.isEmpty()) {
            return;
        }
        // SQLite limits the number of bound arguments, so large key sets are queried in batches
        if (_map.size() > 999) {
            // Keys are copied into sub-maps of 999 that share the original list objects, so 2500
            // keys run as batches of 999, 999 and 502, and each batch takes the small-map path
            // below.
            ArrayMap<Long, ArrayList<WorkoutExercise>> _tmpInnerMap = new ArrayMap<>(999);
            int _tmpInnerMapCount = 0;
            int _mapIndex = 0;
            while (_mapIndex < _map.size()) {
                _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
                _mapIndex++;
                if (++_tmpInnerMapCount == 999) {
                    loadExercises(_tmpInnerMap);
                    _tmpInnerMap = new ArrayMap<>(999);
                    _tmpInnerMapCount = 0;
                }
            }
            // Sends the last, partly filled batch, such as the 502 keys left over in the example
            // above.
            if (_tmpInnerMapCount > 0) {
                loadExercises(_tmpInnerMap);
            }
            return;
        }
        final StringBuilder StringBuilder = android.arch.persistence.room.util.StringUtil.newStringBuilder();
        StringBuilder.append("SELECT `id`,`myWorkoutId`,`orderNumber`,`name`,`repetitions`,`time` FROM `SqlMyWorkoutExercise` WHERE `myWorkoutId` IN (");
        final int _inputSize = set.size();
        // Adds one ? per key, so 3 keys give IN (?,?,?) and 3 bound arguments.
        android.arch.persistence.room.util.StringUtil.appendPlaceholders(StringBuilder, _inputSize);
        StringBuilder.append(")");
        final String _sql = StringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final android.arch.persistence.room.RoomSQLiteQuery _stmt = android.arch.persistence.room.RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Keys are bound in the set's iteration order; for an IN list the order does not change
        // the result.
        for (Long _item : set) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        Cursor cursor = this.database.query(_stmt);
        try {
            final int itemKeyIndex = cursor.getColumnIndex("myWorkoutId");
            // If the result has no myWorkoutId column, the method returns and the lists stay
            // empty.
            if (itemKeyIndex == -1) {
                return;
            }
            final int columnId = cursor.getColumnIndexOrThrow("id");
            final int columnWorkoutId = cursor.getColumnIndexOrThrow("myWorkoutId");
            final int columnOrder = cursor.getColumnIndexOrThrow("orderNumber");
            final int columnExerciseName = cursor.getColumnIndexOrThrow("name");
            final int columnRepetitions = cursor.getColumnIndexOrThrow("repetitions");
            final int columnTime = cursor.getColumnIndexOrThrow("time");
            while (cursor.moveToNext()) {
                if (!cursor.isNull(itemKeyIndex)) {
                    final Long _tmpKey;
                    _tmpKey = cursor.getLong(itemKeyIndex);
                    // Rows whose workout id is not a key in this map are skipped.
                    ArrayList<WorkoutExercise> _tmpRelation = _map.get(_tmpKey);
                    if (_tmpRelation != null) {
                        final WorkoutExercise _item_1;
                        _item_1 = new WorkoutExercise();
                        _item_1.setId(cursor.getLong(columnId));
                        _item_1.setWorkoutId(cursor.getLong(columnWorkoutId));
                        _item_1.setOrderNumber(cursor.getInt(columnOrder));
                        _item_1.setExerciseName(cursor.getString(columnExerciseName));
                        _item_1.setRepetitions(cursor.getInt(columnRepetitions));
                        _item_1.setTime(cursor.getInt(columnTime));
                        _tmpRelation.add(_item_1);
                    }
                }
            }
        } finally {
            cursor.close();
        }
    }
}
