package com.galdetra

import androidx.lifecycle.ViewModelProvider

/**
 * Robolectric makes a new Application (and database) for every test, but lifecycle's
 * AndroidViewModelFactory keeps the first one in a static: cleared here, so view models read the
 * current test's database. Set in robolectric.properties.
 */
class TestGaldeTraApplication : GaldeTraApplication() {
    override fun onCreate() {
        // Reflects on a private lifecycle field by name. It is cleared before super.onCreate so
        // this start never sees the previous app.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }
            .set(null, null)
        super.onCreate()
    }
}
