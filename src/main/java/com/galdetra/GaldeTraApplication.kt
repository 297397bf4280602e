package com.galdetra

import android.app.Application
import com.galdetra.data.db.WarDatabase
import com.galdetra.data.repository.WarRepository

/** Builds the database and the repository once for the whole app. */
open class GaldeTraApplication : Application() {
    val database: WarDatabase by lazy { WarDatabase.build(this) }
    /**
     * The repository is handed this same lazy database, so the app holds a single instance.
     */
    val repository: WarRepository by lazy { WarRepository(this, database) }
}
