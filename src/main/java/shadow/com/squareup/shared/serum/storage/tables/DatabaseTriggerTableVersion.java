/*
 * Binds the table-name and version value type to its concrete constructor, and supplies the
 * migration that creates its backing table.
 */
package shadow.com.squareup.shared.serum.storage.tables;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.google.auto.value.AutoValue;

import shadow.com.squareup.shared.serum.storage.ddl.DDLMigration;

/**
 * A version number stored per table name in the database_trigger_database_versions table.
 */
@AutoValue
public abstract class DatabaseTriggerTableVersion implements DatabaseTriggerTableVersionModel {

    /**
     * The constructor reference is what makes this factory produce the concrete value class.
     */
    public static final Factory<DatabaseTriggerTableVersion> FACTORY = new Factory<>(AutoValue_DatabaseTriggerTableVersion::new);

    public static final DDLMigration MIGRATION = (SupportSQLiteDatabase database) -> {
        // A plain CREATE TABLE with no IF NOT EXISTS makes SQLite raise an error if the table
        // already exists. The primary key allows one row per table name.
        database.execSQL(
                "CREATE TABLE database_trigger_database_versions (\n" +
                "  table_name_ TEXT NOT NULL PRIMARY KEY, -- can't call it table_name thanks to sqldelight :(\n" +
                "  version INTEGER NOT NULL\n" +
                ")"
        );
    };
}
