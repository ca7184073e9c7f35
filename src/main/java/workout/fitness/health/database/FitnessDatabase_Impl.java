/*
 * Builds and manages the SQLite storage behind FitnessDatabase: it declares six tables, checks
 * that an upgraded file still has that layout, wipes rows on request and hands out lazily built
 * DAO objects. createOpenHelper wraps a RoomOpenHelper.Delegate inside the SupportSQLiteOpenHelper
 * made by the configured factory, so table creation, opening and migration checks run when that
 * helper opens the file. onOpen stores the connection in mDatabase, turns on foreign keys and
 * starts the invalidation tracker, whose table list must name the same six tables. The four DAO
 * getters share this instance's lock and each caches its object in a volatile field.
 */
package workout.fitness.health.database;

import android.arch.persistence.room.RoomOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import workout.fitness.health.database.dao.DoneProgramDayDao;
import workout.fitness.health.database.dao.WeightDao;
import workout.fitness.health.database.dao.WeightHistoryDao;
import workout.fitness.health.database.dao.WorkoutDaoImpl;

/**
 * Concrete database class; the DDL in createAllTables, the expected layouts in validateMigration,
 * the drop and delete lists and the tracker's table list all describe the same six tables and must
 * be changed together.
 */
public class FitnessDatabase_Impl extends FitnessDatabase {
    /**
     * Each of these four fields starts null and is set once by its getter below; volatile lets a
     * thread that skips the lock still see a fully assigned reference.
     */
    private volatile DoneProgramDayDao doneProgramDayDao;
    private volatile workout.fitness.health.database.dao.ProgramDao programDao;
    private volatile workout.fitness.health.database.dao.WorkoutDao workoutDao;
    private volatile WeightDao weightDao;

    /**
     * Returns a helper whose first open of the file runs creation, migration checks and onOpen
     * through the delegate built here.
     */
    @Override
    protected android.arch.persistence.db.SupportSQLiteOpenHelper createOpenHelper(android.arch.persistence.room.DatabaseConfiguration configuration) {
        // Schema version 6 goes to the delegate; the first hash string passed after it must equal
        // the identity_hash written into room_master_table, because the helper compares the stored
        // value with it when opening an existing file and throws if neither that string nor the
        // second one matches.
        final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
            @Override
            public void createAllTables(android.arch.persistence.db.SupportSQLiteDatabase _db) {
                // Every column is NOT NULL, and validateMigration below expects exactly these
                // names, types, flags, keys and indexes, so an edit here has to be mirrored there
                // or opening an upgraded file throws.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `SqlWorkout` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `bodyGroup` TEXT NOT NULL, `program` TEXT NOT NULL, `isCompleted` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `calories` REAL NOT NULL, `exercisesAmount` INTEGER NOT NULL, `date` INTEGER NOT NULL)");
                // The unique index allows at most one SqlWorkout row per date value; inserting a
                // second row with a date already present violates this constraint.
                _db.execSQL("CREATE UNIQUE INDEX `index_sql_workout_date` ON `SqlWorkout` (`date`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `SqlNotificationSchedule` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `hours` INTEGER NOT NULL, `minutes` INTEGER NOT NULL, `enabled` INTEGER NOT NULL, `daysString` TEXT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `SqlMyWorkout` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL)");
                // Names in SqlMyWorkout must be distinct; a second row with an existing name
                // violates this unique index.
                _db.execSQL("CREATE UNIQUE INDEX `index_SqlMyWorkout_name` ON `SqlMyWorkout` (`name`)");
                // Deleting a SqlMyWorkout row removes its SqlMyWorkoutExercise rows through ON
                // DELETE CASCADE, but only on connections where onOpen has switched foreign keys
                // on.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `SqlMyWorkoutExercise` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `myWorkoutId` INTEGER NOT NULL, `orderNumber` INTEGER NOT NULL, `name` TEXT NOT NULL, `repetitions` INTEGER NOT NULL, `time` INTEGER NOT NULL, FOREIGN KEY(`myWorkoutId`) REFERENCES `SqlMyWorkout`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                // The composite key means the table can never hold two rows with the same
                // programName and workoutName pair.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `SqlDoneProgramDay` (`programName` TEXT NOT NULL, `workoutName` TEXT NOT NULL, PRIMARY KEY(`programName`, `workoutName`))");
                // The key splits a day into year, month and dayInMonth, so at most one weight
                // value is kept per combination of the three.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `SqlWeightHistory` (`year` INTEGER NOT NULL, `month` INTEGER NOT NULL, `dayInMonth` INTEGER NOT NULL, `weight` REAL NOT NULL, PRIMARY KEY(`year`, `month`, `dayInMonth`))");
                // room_master_table is kept apart from the data tables and holds one row with id
                // 42 carrying the schema hash; INSERT OR REPLACE keeps it at one row if this runs
                // again.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"adb071649b1c4f44656a8c906b3905e7\")");
            }

            @Override
            public void dropAllTables(android.arch.persistence.db.SupportSQLiteDatabase _db) {
                // Drops only the six data tables; room_master_table survives and its row is
                // rewritten by createAllTables, and SQLite drops each table's indexes along with
                // it.
                _db.execSQL("DROP TABLE IF EXISTS `SqlWorkout`");
                _db.execSQL("DROP TABLE IF EXISTS `SqlNotificationSchedule`");
                _db.execSQL("DROP TABLE IF EXISTS `SqlMyWorkout`");
                _db.execSQL("DROP TABLE IF EXISTS `SqlMyWorkoutExercise`");
                _db.execSQL("DROP TABLE IF EXISTS `SqlDoneProgramDay`");
                _db.execSQL("DROP TABLE IF EXISTS `SqlWeightHistory`");
            }

            @Override
            protected void onCreate(android.arch.persistence.db.SupportSQLiteDatabase _db) {
                // mCallbacks is null when no RoomDatabase.Callback was registered, hence the
                // guard; registered callbacks are told in list order once the tables exist.
                if (FitnessDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = FitnessDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        ((android.arch.persistence.room.RoomDatabase.Callback) FitnessDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }
            }

            // Runs on every open of the file, after any creation or migration has finished.
            @Override
            public void onOpen(android.arch.persistence.db.SupportSQLiteDatabase _db) {
                // Stores the open connection so later base-class calls work against it.
                FitnessDatabase_Impl.this.mDatabase = _db;
                _db.execSQL("PRAGMA foreign_keys = ON");
                // Starts change tracking on this connection so writes to the tables named in
                // createInvalidationTracker reach their observers.
                FitnessDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (FitnessDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = FitnessDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        ((android.arch.persistence.room.RoomDatabase.Callback) FitnessDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }
            }

            // Runs after migration steps have changed an older file; it reads the real layout of
            // each of the six tables in turn and throws on the first one that differs from what
            // createAllTables would build.
            @Override
            protected void validateMigration(android.arch.persistence.db.SupportSQLiteDatabase _db) {
                // In each Column the boolean marks NOT NULL and the last number is the column's
                // 1-based place in the primary key, 0 meaning not part of it; here only id has 1.
                final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsSqlWorkout = new HashMap<>(9);
                _columnsSqlWorkout.put("id", new android.arch.persistence.room.util.TableInfo.Column("id", "INTEGER", true, 1));
                _columnsSqlWorkout.put("name", new android.arch.persistence.room.util.TableInfo.Column("name", "TEXT", true, 0));
                _columnsSqlWorkout.put("bodyGroup", new android.arch.persistence.room.util.TableInfo.Column("bodyGroup", "TEXT", true, 0));
                _columnsSqlWorkout.put("program", new android.arch.persistence.room.util.TableInfo.Column("program", "TEXT", true, 0));
                _columnsSqlWorkout.put("isCompleted", new android.arch.persistence.room.util.TableInfo.Column("isCompleted", "INTEGER", true, 0));
                _columnsSqlWorkout.put("duration", new android.arch.persistence.room.util.TableInfo.Column("duration", "INTEGER", true, 0));
                _columnsSqlWorkout.put("calories", new android.arch.persistence.room.util.TableInfo.Column("calories", "REAL", true, 0));
                _columnsSqlWorkout.put("exercisesAmount", new android.arch.persistence.room.util.TableInfo.Column("exercisesAmount", "INTEGER", true, 0));
                _columnsSqlWorkout.put("date", new android.arch.persistence.room.util.TableInfo.Column("date", "INTEGER", true, 0));
                final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysSqlWorkout = new HashSet<>(0);
                final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesSqlWorkout = new HashSet<>(1);
                _indicesSqlWorkout.add(new android.arch.persistence.room.util.TableInfo.Index("index_sql_workout_date", true, Arrays.asList("date")));
                final android.arch.persistence.room.util.TableInfo _infoSqlWorkout = new android.arch.persistence.room.util.TableInfo("SqlWorkout", _columnsSqlWorkout, _foreignKeysSqlWorkout, _indicesSqlWorkout);
                final android.arch.persistence.room.util.TableInfo _existingSqlWorkout = android.arch.persistence.room.util.TableInfo.read(_db, "SqlWorkout");
                // Any difference in columns, types, keys or indexes throws, printing both layouts,
                // so an upgrade that left SqlWorkout in an older shape stops the open instead of
                // running on it.
                if (!_infoSqlWorkout.equals(_existingSqlWorkout)) {
                    throw new IllegalStateException("Migration didn't properly handle SqlWorkout(workout.fitness.health.database.entities.SqlWorkout).\n"
                            + " Expected:\n" + _infoSqlWorkout + "\n"
                            + " Found:\n" + _existingSqlWorkout);
                }
                // SqlNotificationSchedule has no foreign keys and no indexes, so both expected
                // sets are empty and the table in the file must have none either.
                final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsSqlNotificationSchedule = new HashMap<>(5);
                _columnsSqlNotificationSchedule.put("id", new android.arch.persistence.room.util.TableInfo.Column("id", "INTEGER", true, 1));
                _columnsSqlNotificationSchedule.put("hours", new android.arch.persistence.room.util.TableInfo.Column("hours", "INTEGER", true, 0));
                _columnsSqlNotificationSchedule.put("minutes", new android.arch.persistence.room.util.TableInfo.Column("minutes", "INTEGER", true, 0));
                _columnsSqlNotificationSchedule.put("enabled", new android.arch.persistence.room.util.TableInfo.Column("enabled", "INTEGER", true, 0));
                _columnsSqlNotificationSchedule.put("daysString", new android.arch.persistence.room.util.TableInfo.Column("daysString", "TEXT", true, 0));
                final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysSqlNotificationSchedule = new HashSet<>(0);
                final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesSqlNotificationSchedule = new HashSet<>(0);
                final android.arch.persistence.room.util.TableInfo _infoSqlNotificationSchedule = new android.arch.persistence.room.util.TableInfo("SqlNotificationSchedule", _columnsSqlNotificationSchedule, _foreignKeysSqlNotificationSchedule, _indicesSqlNotificationSchedule);
                final android.arch.persistence.room.util.TableInfo _existingSqlNotificationSchedule = android.arch.persistence.room.util.TableInfo.read(_db, "SqlNotificationSchedule");
                if (!_infoSqlNotificationSchedule.equals(_existingSqlNotificationSchedule)) {
                    throw new IllegalStateException("Migration didn't properly handle SqlNotificationSchedule(workout.fitness.health.database.entities.SqlNotificationSchedule).\n"
                            + " Expected:\n" + _infoSqlNotificationSchedule + "\n"
                            + " Found:\n" + _existingSqlNotificationSchedule);
                }
                // The expected index name must match the one created in createAllTables exactly,
                // letter case included, or the comparison fails.
                final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsSqlMyWorkout = new HashMap<>(2);
                _columnsSqlMyWorkout.put("id", new android.arch.persistence.room.util.TableInfo.Column("id", "INTEGER", true, 1));
                _columnsSqlMyWorkout.put("name", new android.arch.persistence.room.util.TableInfo.Column("name", "TEXT", true, 0));
                final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysSqlMyWorkout = new HashSet<>(0);
                final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesSqlMyWorkout = new HashSet<>(1);
                _indicesSqlMyWorkout.add(new android.arch.persistence.room.util.TableInfo.Index("index_SqlMyWorkout_name", true, Arrays.asList("name")));
                final android.arch.persistence.room.util.TableInfo _infoSqlMyWorkout = new android.arch.persistence.room.util.TableInfo("SqlMyWorkout", _columnsSqlMyWorkout, _foreignKeysSqlMyWorkout, _indicesSqlMyWorkout);
                final android.arch.persistence.room.util.TableInfo _existingSqlMyWorkout = android.arch.persistence.room.util.TableInfo.read(_db, "SqlMyWorkout");
                if (!_infoSqlMyWorkout.equals(_existingSqlMyWorkout)) {
                    throw new IllegalStateException("Migration didn't properly handle SqlMyWorkout(workout.fitness.health.database.entities.SqlMyWorkout).\n"
                            + " Expected:\n" + _infoSqlMyWorkout + "\n"
                            + " Found:\n" + _existingSqlMyWorkout);
                }
                // No index on myWorkoutId is created or expected, so validation passes only while
                // the file has none on that column either.
                final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsSqlMyWorkoutExercise = new HashMap<>(6);
                _columnsSqlMyWorkoutExercise.put("id", new android.arch.persistence.room.util.TableInfo.Column("id", "INTEGER", true, 1));
                _columnsSqlMyWorkoutExercise.put("myWorkoutId", new android.arch.persistence.room.util.TableInfo.Column("myWorkoutId", "INTEGER", true, 0));
                _columnsSqlMyWorkoutExercise.put("orderNumber", new android.arch.persistence.room.util.TableInfo.Column("orderNumber", "INTEGER", true, 0));
                _columnsSqlMyWorkoutExercise.put("name", new android.arch.persistence.room.util.TableInfo.Column("name", "TEXT", true, 0));
                _columnsSqlMyWorkoutExercise.put("repetitions", new android.arch.persistence.room.util.TableInfo.Column("repetitions", "INTEGER", true, 0));
                _columnsSqlMyWorkoutExercise.put("time", new android.arch.persistence.room.util.TableInfo.Column("time", "INTEGER", true, 0));
                final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysSqlMyWorkoutExercise = new HashSet<>(1);
                // The two action strings are the delete action then the update action, matching ON
                // DELETE CASCADE and ON UPDATE NO ACTION in the CREATE statement; swapping them
                // would make this table fail validation.
                _foreignKeysSqlMyWorkoutExercise.add(new android.arch.persistence.room.util.TableInfo.ForeignKey("SqlMyWorkout", "CASCADE", "NO ACTION", Arrays.asList("myWorkoutId"), Arrays.asList("id")));
                final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesSqlMyWorkoutExercise = new HashSet<>(0);
                final android.arch.persistence.room.util.TableInfo _infoSqlMyWorkoutExercise = new android.arch.persistence.room.util.TableInfo("SqlMyWorkoutExercise", _columnsSqlMyWorkoutExercise, _foreignKeysSqlMyWorkoutExercise, _indicesSqlMyWorkoutExercise);
                final android.arch.persistence.room.util.TableInfo _existingSqlMyWorkoutExercise = android.arch.persistence.room.util.TableInfo.read(_db, "SqlMyWorkoutExercise");
                if (!_infoSqlMyWorkoutExercise.equals(_existingSqlMyWorkoutExercise)) {
                    throw new IllegalStateException("Migration didn't properly handle SqlMyWorkoutExercise(workout.fitness.health.database.entities.SqlMyWorkoutExercise).\n"
                            + " Expected:\n" + _infoSqlMyWorkoutExercise + "\n"
                            + " Found:\n" + _existingSqlMyWorkoutExercise);
                }
                final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsSqlDoneProgramDay = new HashMap<>(2);
                // Positions 1 and 2 follow the key order in PRIMARY KEY(programName, workoutName);
                // listing them the other way round would not match the file.
                _columnsSqlDoneProgramDay.put("programName", new android.arch.persistence.room.util.TableInfo.Column("programName", "TEXT", true, 1));
                _columnsSqlDoneProgramDay.put("workoutName", new android.arch.persistence.room.util.TableInfo.Column("workoutName", "TEXT", true, 2));
                final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysSqlDoneProgramDay = new HashSet<>(0);
                final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesSqlDoneProgramDay = new HashSet<>(0);
                final android.arch.persistence.room.util.TableInfo _infoSqlDoneProgramDay = new android.arch.persistence.room.util.TableInfo("SqlDoneProgramDay", _columnsSqlDoneProgramDay, _foreignKeysSqlDoneProgramDay, _indicesSqlDoneProgramDay);
                final android.arch.persistence.room.util.TableInfo _existingSqlDoneProgramDay = android.arch.persistence.room.util.TableInfo.read(_db, "SqlDoneProgramDay");
                if (!_infoSqlDoneProgramDay.equals(_existingSqlDoneProgramDay)) {
                    throw new IllegalStateException("Migration didn't properly handle SqlDoneProgramDay(workout.fitness.health.database.entities.SqlDoneProgramDay).\n"
                            + " Expected:\n" + _infoSqlDoneProgramDay + "\n"
                            + " Found:\n" + _existingSqlDoneProgramDay);
                }
                final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsSqlWeightHistory = new HashMap<>(4);
                // Positions 1, 2 and 3 follow PRIMARY KEY(year, month, dayInMonth), while weight
                // below gets 0 because it is not a key column.
                _columnsSqlWeightHistory.put("year", new android.arch.persistence.room.util.TableInfo.Column("year", "INTEGER", true, 1));
                _columnsSqlWeightHistory.put("month", new android.arch.persistence.room.util.TableInfo.Column("month", "INTEGER", true, 2));
                _columnsSqlWeightHistory.put("dayInMonth", new android.arch.persistence.room.util.TableInfo.Column("dayInMonth", "INTEGER", true, 3));
                _columnsSqlWeightHistory.put("weight", new android.arch.persistence.room.util.TableInfo.Column("weight", "REAL", true, 0));
                final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysSqlWeightHistory = new HashSet<>(0);
                final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesSqlWeightHistory = new HashSet<>(0);
                final android.arch.persistence.room.util.TableInfo _infoSqlWeightHistory = new android.arch.persistence.room.util.TableInfo("SqlWeightHistory", _columnsSqlWeightHistory, _foreignKeysSqlWeightHistory, _indicesSqlWeightHistory);
                final android.arch.persistence.room.util.TableInfo _existingSqlWeightHistory = android.arch.persistence.room.util.TableInfo.read(_db, "SqlWeightHistory");
                if (!_infoSqlWeightHistory.equals(_existingSqlWeightHistory)) {
                    throw new IllegalStateException("Migration didn't properly handle SqlWeightHistory(workout.fitness.health.database.entities.SqlWeightHistory).\n"
                            + " Expected:\n" + _infoSqlWeightHistory + "\n"
                            + " Found:\n" + _existingSqlWeightHistory);
                }
            }
        }, "adb071649b1c4f44656a8c906b3905e7", "907ea935f332d4e01620583180622e58");
        // The factory's helper gets the file name from the configuration and the RoomOpenHelper as
        // its callback, which is how the delegate methods above are reached.
        final android.arch.persistence.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = android.arch.persistence.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openHelper)
                .build();
        final android.arch.persistence.db.SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected android.arch.persistence.room.InvalidationTracker createInvalidationTracker() {
        // These six names must match the tables created above. A table left off this list is not
        // watched for changes, so its Flowables would not emit again.
        return new android.arch.persistence.room.InvalidationTracker(this, "SqlWorkout", "SqlNotificationSchedule", "SqlMyWorkout",
                "SqlMyWorkoutExercise", "SqlDoneProgramDay", "SqlWeightHistory");
    }

    /**
     * Empties all six data tables in one transaction while keeping the tables themselves and the
     * room_master_table row.
     */
    @Override
    public void clearAllTables() {
        // Deleting every row is disk work, so a call on the main thread is rejected here before
        // any transaction starts, unless the configuration allows main-thread queries.
        super.assertNotMainThread();
        final android.arch.persistence.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // Deferring foreign key checks until commit lets SqlMyWorkout rows be deleted before
            // their SqlMyWorkoutExercise rows without a constraint error partway through.
            _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            _db.execSQL("DELETE FROM `SqlWorkout`");
            _db.execSQL("DELETE FROM `SqlNotificationSchedule`");
            _db.execSQL("DELETE FROM `SqlMyWorkout`");
            _db.execSQL("DELETE FROM `SqlMyWorkoutExercise`");
            _db.execSQL("DELETE FROM `SqlDoneProgramDay`");
            _db.execSQL("DELETE FROM `SqlWeightHistory`");
            // Reached only when all six deletes succeed; if one throws, endTransaction in finally
            // ends the transaction without this mark, so it rolls back and every table keeps its
            // rows.
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public DoneProgramDayDao getDoneProgramDayDao() {
        // Double-checked lazy creation: the unlocked read serves later calls without locking, and
        // the second null check inside the lock stops two racing threads from each building an
        // instance.
        if (doneProgramDayDao != null) {
            return doneProgramDayDao;
        } else {
            synchronized (this) {
                if (doneProgramDayDao == null) {
                    doneProgramDayDao = new WorkoutDaoImpl(this);
                }
                return doneProgramDayDao;
            }
        }
    }

    @Override
    public workout.fitness.health.database.dao.ProgramDao getProgramDao() {
        // Same double-checked pattern, on the same lock as the other getters, so building one DAO
        // briefly blocks a first call to any other.
        if (programDao != null) {
            return programDao;
        } else {
            synchronized (this) {
                if (programDao == null) {
                    programDao = new workout.fitness.health.database.dao
                            .NotificationScheduleDao(this);
                }
                return programDao;
            }
        }
    }

    @Override
    public workout.fitness.health.database.dao.WorkoutDao getWorkoutDao() {
        // Once set, this field is never reset, so every later call returns the same instance.
        if (workoutDao != null) {
            return workoutDao;
        } else {
            synchronized (this) {
                if (workoutDao == null) {
                    workoutDao = new workout.fitness.health.database.dao.MyWorkoutDao(this);
                }
                return workoutDao;
            }
        }
    }

    @Override
    public WeightDao getWeightDao() {
        // The object is built with this database as its only argument and cached for the life of
        // this instance.
        if (weightDao != null) {
            return weightDao;
        } else {
            synchronized (this) {
                if (weightDao == null) {
                    weightDao = new WeightHistoryDao(this);
                }
                return weightDao;
            }
        }
    }
}
