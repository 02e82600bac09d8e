// Stand-in for Realm's RealmConfiguration: which file a Realm opens, its schema version and migration.
package io.realm;

import java.io.File;
import java.io.IOException;

public class RealmConfiguration {

    final String path;
    final long schemaVersion;
    final RealmMigration migration;

    private RealmConfiguration(String path, long schemaVersion, RealmMigration migration) {
        this.path = path;
        this.schemaVersion = schemaVersion;
        this.migration = migration;
    }

    public static class Builder {

        private File directory;
        private String name = "default.realm";
        private long schemaVersion;
        private RealmMigration migration;

        public Builder directory(File directory) {
            this.directory = directory;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            File folder = directory != null ? directory : Realm.filesDir();
            // The check is made in build here, whereas Realm's Builder constructor itself throws
            // when Realm.init has not been called.
            if (folder == null) {
                throw new IllegalStateException("Call Realm.init(Context) before building a RealmConfiguration");
            }
            try {
                return new RealmConfiguration(new File(folder, name).getCanonicalPath(), schemaVersion, migration);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
